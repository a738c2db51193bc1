/*
 * Robolectric tests of the moon month grid in MoonActivity2 at one fixed position. They check the
 * blank cells before the 1st, the cell texts and today's border, the month/year picker, and the
 * result that a tapped day returns. open builds the screen from the same extras MoonActivity
 * sends, and pick drives the picker dialog through the main looper.
 */
package ixlavik.astronomytools2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MoonActivity2Test {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static MoonActivity2 open(long date) {
        // These are the keys MoonActivity puts in its intent: the date in milliseconds, then
        // longitude and latitude.
        Intent intent = new Intent().putExtra("date", date).putExtra("longitude", 2.3522).putExtra("latitude", 48.8566);
        return Robolectric.buildActivity(MoonActivity2.class, intent).setup().get();
    }

    /** Opens the month/year picker from the date button and answers it. */
    private static void pick(MoonActivity2 grid, int month, int year, int button) {
        grid.findViewById(R.id.btnDate).performClick();
        // Idling lets the fragment's pending show run, so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker months = dialog.findViewById(R.id.pickerMonth);
        NumberPicker years = dialog.findViewById(R.id.pickerYear);
        // Shown on the grid's month.
        assertEquals(grid.month, months.getValue());
        assertEquals(grid.year, years.getValue());
        months.setValue(month);
        years.setValue(year);
        dialog.getButton(button).performClick();
        // Idled again so that any update of the grid from the answer has run before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monthGridHasBlanksBeforeTheFirstAndBordersToday() {
        LocalDate today = LocalDate.now();
        MoonActivity2 grid = open(System.currentTimeMillis());
        GridView cells = grid.findViewById(R.id.gridview);

        // getValue counts Monday as 1 and Sunday as 7, so % 7 turns Sunday into 0 blanks, and a
        // month starting on a Wednesday (3) has 3 blanks.
        int blanks = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7; // Sunday first
        // The adapter holds the blanks plus one cell per day, so a 31-day month starting on a
        // Wednesday has 3 + 31 = 34 cells.
        assertEquals(blanks + today.lengthOfMonth(), cells.getAdapter().getCount());
        for (int i = 0; i < blanks; i++) assertEquals("", text(cells.getAdapter().getView(i, null, cells), R.id.tvDate));

        View first = cells.getAdapter().getView(blanks, null, cells);
        assertEquals("1", text(first, R.id.tvDate));
        assertTrue(text(first, R.id.tvRise).matches("\\d\\d:\\d\\d"));
        assertTrue(text(first, R.id.tvSet).matches("\\d\\d:\\d\\d"));
        assertTrue(text(first, R.id.tvIllu).matches("\\d+\\.\\d\\d %"));

        View todayCell = cells.getAdapter().getView(blanks + today.getDayOfMonth() - 1, null, cells);
        assertEquals(String.valueOf(today.getDayOfMonth()), text(todayCell, R.id.tvDate));
        assertNotNull(todayCell.getBackground());
        // The cell compared is the 1st, or the 2nd when today is the 1st, so it is never today's
        // cell.
        View otherDay = cells.getAdapter().getView(blanks + (today.getDayOfMonth() == 1 ? 1 : 0), null, cells);
        assertNull(otherDay.getBackground());

        assertEquals("Sun", text(grid.getWindow().getDecorView(), R.id.tvDim));
        assertEquals("Sat", text(grid.getWindow().getDecorView(), R.id.tvSam));
    }

    @Test
    public void pickedMonthFillsTheGridAndATapReturnsTheDay() {
        MoonActivity2 grid = open(System.currentTimeMillis());
        GridView cells = grid.findViewById(R.id.gridview);
        int shown = cells.getAdapter().getCount();

        pick(grid, 1, 2025, AlertDialog.BUTTON_NEGATIVE);
        // Cancel leaves the grid's month, and so its cell count, unchanged.
        assertEquals(shown, cells.getAdapter().getCount());

        // 1 January 2025 was a Wednesday: three blanks, then 31 days.
        pick(grid, 1, 2025, AlertDialog.BUTTON_POSITIVE);
        assertEquals("01/01/2025", text(grid.getWindow().getDecorView(), R.id.btnDate));
        assertEquals(3 + 31, cells.getAdapter().getCount());
        // Index 2 is the last blank and index 3 holds the 1st.
        assertEquals("", text(cells.getAdapter().getView(2, null, cells), R.id.tvDate));
        assertEquals("1", text(cells.getAdapter().getView(3, null, cells), R.id.tvDate));
        // Rise and set stay within their own day, also on the day without a moonrise or moonset.
        for (int i = 3; i < 3 + 31; i++) {
            View cell = cells.getAdapter().getView(i, null, cells);
            // The pattern allows hours 00–23 and minutes 00–59, so a time rounded up can never
            // show as 24:00 or :60.
            assertTrue(text(cell, R.id.tvRise).matches("([01]\\d|2[0-3]):[0-5]\\d"));
            assertTrue(text(cell, R.id.tvSet).matches("([01]\\d|2[0-3]):[0-5]\\d"));
        }

        // A blank cell holds no day: a tap on it keeps the grid open.
        cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
        assertFalse(grid.isFinishing());

        // Day n sits at blanks + n − 1, so the 15th is at 3 + 14.
        int position = 3 + 14; // the 15th
        cells.performItemClick(cells.getAdapter().getView(position, null, cells), position, position);
        // A tap on a day sets RESULT_OK with that day's milliseconds under "DATE", which
        // MoonActivity's launcher reads, and then finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(shadowOf(grid).getResultIntent().getLongExtra("DATE", 0));
        assertEquals(2025, day.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, day.get(Calendar.MONTH));
        assertEquals(15, day.get(Calendar.DAY_OF_MONTH));
        assertTrue(grid.isFinishing());
    }
}
