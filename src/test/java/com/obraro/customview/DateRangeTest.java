/*
 * Robolectric tests that drive the two date-range widgets through their views and check the
 * calendars they report. Expected dates are built from today with Calendar.add, and assertDay
 * compares the yyyy-MM-dd form plus hour, minute and second, so milliseconds are not checked.
 */
package com.obraro.customview;

import android.support.design.widget.TabLayout;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.obraro.haowin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateRangeTest {
    /**
     * Wrapping with AppTheme gives the inflated widgets the theme attributes they resolve.
     */
    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /** Records range: each day tab starts 0, 3, 7 or 30 days back at midnight and ends today at 23:59:59. */
    @Test
    public void dayTabsGiveTheirRange() {
        FixedDaysTabLayout days = new FixedDaysTabLayout(context);
        // The TabLayout's first child is its tab strip, whose children are the tab views in order,
        // so clicking child i selects tab i.
        ViewGroup strip = (ViewGroup) ((TabLayout) days.findViewById(R.id.fixedDaysTabLayout)).getChildAt(0);
        // Days back for tabs 0 to 3, checked in that order.
        int[] back = {0, 3, 7, 30};
        for (int i = 0; i < back.length; i++) {
            strip.getChildAt(i).performClick();
            assertDay(days.getSelectedStartDate(), back[i], 0, 0, 0);
            assertDay(days.getEndDate(), 0, 23, 59, 59);
        }
    }

    /** History/bonus range: picked dates give start at 00:00:00 and end at 23:59:59 of the picked days. */
    @Test
    public void pickedDatesGiveWholeDays() {
        StartEndDatePicker picker = new StartEndDatePicker(context);
        // Before any pick, both ends fall on today.
        assertDay(picker.getStartDateCalendar(), 0, 0, 0, 0);
        assertDay(picker.getEndDateCalendar(), 0, 23, 59, 59);
        pick(picker, R.id.startDatePicker, 5);
        pick(picker, R.id.endDatePicker, 2);
        assertDay(picker.getStartDateCalendar(), 5, 0, 0, 0);
        assertDay(picker.getEndDateCalendar(), 2, 23, 59, 59);
    }

    private static void pick(StartEndDatePicker picker, int id, int daysAgo) {
        Calendar c = Calendar.getInstance();
        // DAY_OF_YEAR rolls into the previous month or year as needed; Calendar's month is
        // zero-based like DatePicker's, so the fields pass to updateDate unchanged.
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        ((DatePicker) picker.findViewById(id)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static void assertDay(Calendar actual, int daysAgo, int h, int m, int s) {
        Calendar want = Calendar.getInstance();
        want.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // %tF formats as yyyy-MM-dd, so this compares the date alone.
        assertEquals(String.format("%tF", want), String.format("%tF", actual));
        assertEquals(h, actual.get(Calendar.HOUR_OF_DAY));
        assertEquals(m, actual.get(Calendar.MINUTE));
        assertEquals(s, actual.get(Calendar.SECOND));
    }
}
