/*
 * Shows one month as a grid of moon-phase cells and lets the user pick a day. onCreate reads the
 * date and coordinates from the intent extras and sets year, month (1-based) and day from them.
 * initMoon fills the moonArray list given to MoonAdapter with blank cells for the weekdays before
 * the 1st, then one MoonItem per day. The month-year picker calls onDateSet, which moves cal to
 * the 1st of the chosen month and rebuilds the grid. Tapping a dated cell returns its time as the
 * DATE result and finishes.
 */
package ixlavik.astronomytools2023;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import ixlavik.astronomytools2023.astrotools.AstroUtility;
import ixlavik.astronomytools2023.view.MoonAdapter;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MoonActivity2 extends RootActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    private Intent mActivity;
    Calendar cal;
    Date date;
    /**
     * Indexed by the moon age truncated to int, so an age of 14.7 picks moon_14dm; the first 30
     * entries are phase images 0 to 29.
     */
    static int[] MoonImages = {
            R.mipmap.moon_0dm, R.mipmap.moon_1dm, R.mipmap.moon_2dm, R.mipmap.moon_3dm,
            R.mipmap.moon_4dm, R.mipmap.moon_5dm, R.mipmap.moon_6dm, R.mipmap.moon_7dm,
            R.mipmap.moon_8dm, R.mipmap.moon_9dm, R.mipmap.moon_10dm, R.mipmap.moon_11dm,
            R.mipmap.moon_12dm, R.mipmap.moon_13dm, R.mipmap.moon_14dm, R.mipmap.moon_15dm,
            R.mipmap.moon_16dm, R.mipmap.moon_17dm, R.mipmap.moon_18dm, R.mipmap.moon_19dm,
            R.mipmap.moon_20dm, R.mipmap.moon_21dm, R.mipmap.moon_22dm, R.mipmap.moon_23dm,
            R.mipmap.moon_24dm, R.mipmap.moon_25dm, R.mipmap.moon_26dm, R.mipmap.moon_27dm,
            R.mipmap.moon_28dm, R.mipmap.moon_29dm, R.mipmap.empty,R.mipmap.empty_header};

    static double longitude;
    static double latitude;
    ArrayList<MoonItem> moonArray = new ArrayList<MoonItem>();
    int year;
    int month;
    int day;


    MoonAdapter madp;
    Button btnDate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_moon2);


        final Bundle bundle = getIntent().getExtras();

        this.date = new Date();
        // Missing extras fall back to -1: the time becomes one millisecond before the epoch, and
        // both coordinates become -1.
        this.date.setTime(bundle.getLong("date", -1));

        this.longitude = bundle.getDouble("longitude", -1);

        this.latitude = bundle.getDouble("latitude", -1);

        btnDate = findViewById(R.id.btnDate);

        cal = Calendar.getInstance();
        cal.setTime(this.date);
        year = cal.get(Calendar.YEAR);

        month = cal.get(Calendar.MONTH) + 1;

        day = cal.get(Calendar.DAY_OF_MONTH);

        btnDate.setOnClickListener(this);

        madp = new MoonAdapter(this, R.layout.cell_moon, moonArray);
        // The adapter holds the same Calendar that initMoon and onDateSet move from day to day.
        madp.cal = cal;
        initMoon();
        final GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(madp);
        gridView.setOnItemClickListener(this);

        setDayLabel();
    }

    /**
     * Labels the seven columns Sunday first, from the locale's short weekday names at indexes 1 to
     * 7 (Calendar.SUNDAY to SATURDAY), matching the Sunday-first blank count in initMoon.
     */
    private void setDayLabel() {
        String[] namesOfDays = DateFormatSymbols.getInstance().getShortWeekdays();
        TextView tv = findViewById(R.id.tvDim);
        tv.setText(namesOfDays[1]);
        tv = findViewById(R.id.tvLun);
        tv.setText(namesOfDays[2]);
        tv = findViewById(R.id.tvMar);
        tv.setText(namesOfDays[3]);
        tv = findViewById(R.id.tvMer);
        tv.setText(namesOfDays[4]);
        tv = findViewById(R.id.tvJeu);
        tv.setText(namesOfDays[5]);
        tv = findViewById(R.id.tvVen);
        tv.setText(namesOfDays[6]);
        tv = findViewById(R.id.tvSam);
        tv.setText(namesOfDays[7]);
    }

    /**
     * month is 1-based. Returns Calendar.DAY_OF_WEEK of the 1st (1 is Sunday). initMoon uses it to
     * add one blank cell fewer than that, so a month starting on Wednesday (4) gets 3 blanks.
     */
    private static int getFirstDayOfWeek(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month-1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.get(Calendar.DAY_OF_WEEK);
    }
    /**
     * @param month zero-based month, as java.util.Calendar expects
     */
    public static int getFirstMonday(final int year, final int month) {
        // WEEK_OF_MONTH follows the default locale's first day of week and minimal days in the
        // first week, so the returned day depends on the locale.
        Calendar cacheCalendar = Calendar.getInstance();
        cacheCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cacheCalendar.set(Calendar.WEEK_OF_MONTH, 1);
        cacheCalendar.set(Calendar.MONTH, month);
        cacheCalendar.set(Calendar.YEAR, year);

        return cacheCalendar.get(Calendar.DAY_OF_MONTH);
    }

    private void initMoon() {
        // One Moon object serves the whole month; its cache key includes the day, so every day is
        // computed.
        Moon objMoon = new Moon();

        madp.clear();

        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date));
        // Shows cal as it stands before the loop: the intent date at start-up, or the 1st of the
        // month after a picker choice.
        btnDate.setText(sdf.format(cal.getTime())); // convert display date

        moonArray.clear();

        int firstDayOfWeek = getFirstDayOfWeek(year, month);

        for (int i = 1; i < firstDayOfWeek; i++) {
            moonArray.add(new MoonItem());
        }
        // Read before the loop while cal is still in the shown month; the loop then leaves cal on
        // the month's last day.
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 1; i <= daysInMonth; i++) {
            objMoon.evaluateMoonInfos(year, month, i, longitude, latitude);

            // Sets cal to day i, keeping its time of day, so each item gets that day's date.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DAY_OF_MONTH, i);

            final String sDate = String.valueOf(i);
            final String sRise = AstroUtility.convert_time_to_string(objMoon.r.obRise);
            final String sSet = AstroUtility.convert_time_to_string(objMoon.r.obSet);
            // An illumination of 0.4567 becomes "45.67 %"; %% prints a literal percent sign.
            final String sIllum = String.format("%1$.2f %%", objMoon.m.illumin * 100);

            moonArray.add(new MoonItem(BitmapFactory.decodeResource(getResources(), MoonImages[(int) objMoon.m.age]),
                    cal.getTime(), sDate, sRise, sSet, sIllum));
        }
    }

    @Override
    public void onClick(final View v) {
        MonthYearPickerDialog pd = new MonthYearPickerDialog();

        pd.setListener(this);

        pd.show(getFragmentManager(), "MonthYearPickerDialog");
        // Passes the shown 1-based month and year to the picker, which reports back through
        // onDateSet.
        pd.setNumbers(month, year);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        Intent returnIntent = new Intent();
        MoonItem m = (MoonItem)parent.getItemAtPosition(position);
        // Padding cells have a null date, so taps on them do nothing.
        if (m.date == null) return;
        returnIntent.putExtra("DATE", m.date.getTime());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onDateSet(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
        // The picked day is ignored, and the grid always jumps to the 1st of the chosen month.
        // monthOfYear is 1-based: 3 sets Calendar.MONTH to 2 and month back to 3.
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, monthOfYear - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        year = cal.get(Calendar.YEAR);

        month = cal.get(Calendar.MONTH) + 1;

        day = cal.get(Calendar.DAY_OF_MONTH);

        initMoon();

    }
}
