package com.obraro.customview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog. Starts on the "year", "month" (0-based) and "day" arguments when given,
 * otherwise on today, and hands the picked date to the listener.
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * Its own type, so callers pass a listener meant for this fragment; it adds no methods.
     */
    public interface OnDateSetListener extends DatePickerDialog.OnDateSetListener {
    }

    /**
     * A plain field, not kept in the arguments or the saved state.
     */
    private OnDateSetListener onDateSetListener;

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Bundle args = getArguments();
        // Each argument falls back to today's value on its own, so giving only "year" keeps
        // today's month and day.
        if (args != null) {
            year = args.getInt("year", year);
            month = args.getInt("month", month);
            day = args.getInt("day", day);
        }
        return new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);
    }
}
