/*
 * Fills list rows from MoonItem entries, inflating a row from the given layout or reusing a
 * recycled one with its cached holder. Text and image come from the item, and the row dated today
 * gets a border. Each branch resets background, image and separator, so a recycled row keeps
 * nothing from its former item.
 */
package ixlavik.astronomytools2023.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixlavik.astronomytools2023.MoonItem;
import ixlavik.astronomytools2023.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MoonAdapter extends ArrayAdapter<MoonItem>
{
	public Calendar cal;

	private int			layoutResourceId;
	private Context		context;
	private ArrayList<MoonItem> data;

	/**
	 * The context is later cast to Activity for its inflater, so it must be an Activity.
	 */
	public MoonAdapter(Context context, int layoutResourceId, ArrayList<MoonItem> data)
	{
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		RecordHolder holder = null;
		MoonItem item = data.get(position);

		// Only a new row has its child views looked up; the holder kept in the tag spares reused
		// rows that lookup.
		if (row == null)
		{
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RecordHolder();
			holder.txtDate   = row.findViewById(R.id.tvDate);
			holder.txtRise   = row.findViewById(R.id.tvRise);
			holder.txtSet    = row.findViewById(R.id.tvSet);
			holder.txtIllum  = row.findViewById(R.id.tvIllu);
			holder.imageItem = row.findViewById(R.id.ivMoon);
			row.setTag(holder);
		}
		else
		{
			holder = (RecordHolder) row.getTag();
		}

		// Day of month, month and year are compared separately, so time of day is ignored; a null
		// date is never highlighted.
		if(item.getDate() != null &&
		   item.getDate().getDate() == ((new Date()).getDate()) &&
		   item.getDate().getMonth() == ((new Date()).getMonth()) &&
		   item.getDate().getYear() == ((new Date()).getYear()))
		{
			row.setBackgroundResource(R.drawable.moon_border_today);

		}
		else{
			// Resource 0 clears a border left by an earlier item.
			row.setBackgroundResource(0);
		}

		holder.txtDate.setText(item.getDatestring());
		holder.txtRise.setText(item.getRise());
		holder.txtSet.setText(item.getSet());
		holder.txtIllum.setText(item.getIllum());
		if(item.getImage()!= null)
		{
			holder.imageItem.setImageBitmap(item.getImage());
			row.findViewById(R.id.llSeparator).setVisibility(View.VISIBLE);
		} else
		{
			// INVISIBLE hides the separator but keeps its space.
			holder.imageItem.setImageBitmap(null);
			//hide the separator
			row.findViewById(R.id.llSeparator).setVisibility(View.INVISIBLE);
		}
		return row;
	}



	static class RecordHolder
	{
		TextView txtDate;
		TextView txtRise;
		TextView txtSet;
		TextView txtIllum;
		ImageView imageItem;
	}
}
