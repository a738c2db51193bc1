/*
 * Month-and-year chooser built as a DialogFragment. Callers set the listener and, if they want,
 * the starting month and year with setNumbers, then show it. onCreateDialog reads those fields
 * once to set up two NumberPickers, so a change made after the dialog is built is not shown.
 */
package ixlavik.astronomytools2023;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Picks a month and a year. OK hands them to the listener as onDateSet(null, year, month, 1),
 * with the month 1-based; Cancel changes nothing.
 */
public class MonthYearPickerDialog extends DialogFragment {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private DatePickerDialog.OnDateSetListener listener;
    // 1-based. Kept until the dialog is built, which happens after show() returns.
    private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    /**
     * Both defaults are read from the clock when the fragment is constructed, so a dialog that is
     * never given numbers opens on the current month.
     */
    private int year = Calendar.getInstance().get(Calendar.YEAR);

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setNumbers(int month, int year) {
        this.month = month;
        this.year = year;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_month_year, null);
        final NumberPicker monthPicker = view.findViewById(R.id.pickerMonth);
        final NumberPicker yearPicker = view.findViewById(R.id.pickerYear);

        // The choice is limited to months 1–12 and years MIN_YEAR–MAX_YEAR, and each starting
        // value is applied only after its limits are set.
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(month);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setValue(year);

        // No DatePicker is passed to onDateSet, so the listener must not rely on its view
        // argument.
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 1))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
