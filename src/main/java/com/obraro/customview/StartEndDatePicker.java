/*
 * A compound view with two date pickers, each inside an expandable container that its own toggler
 * row opens. Picking a date writes it into the start or end Calendar and shows it in the matching
 * text view. Both calendars begin on the current day, and both pickers are limited to the range
 * from the minimum date set below up to today. Containers in a shared list act as an accordion:
 * toggling one collapses every other expanded one, and callers may register extra toggler and
 * container pairs to join it.
 */
package com.obraro.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.obraro.haowin.R;

import java.util.ArrayList;
import java.util.Calendar;

public class StartEndDatePicker extends LinearLayout {
    private View startDateToggler, endDateToggler;

    private TextView startDateTextView, endDateTextView;
    private ExpandableRelativeLayout startDateContainer, endDateContainer;
    private ImageView startDateArrow, endDateArrow;
    private DatePicker startDatePicker, endDatePicker;

    /**
     * Containers that take part in the accordion. It is filled with the two picker containers at
     * construction and grows through addToggleableView.
     */
    private ArrayList<ExpandableRelativeLayout> toggleableViewList = new ArrayList<ExpandableRelativeLayout>();

    /**
     * Calendar.getInstance gives the current moment, so the text views below show today's date
     * until a picker changes them.
     */
    private Calendar minDateCalendar = Calendar.getInstance();
    private Calendar startDateCalendar = Calendar.getInstance();
    private Calendar endDateCalendar = Calendar.getInstance();

    public StartEndDatePicker(Context context) {
        super(context);
        initializeViews(context);
    }

    public StartEndDatePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public StartEndDatePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.customview_start_end_date_picker, this);

        startDateToggler = findViewById(R.id.startDateToggler);
        endDateToggler = findViewById(R.id.endDateToggler);

        startDateTextView = (TextView)findViewById(R.id.startDateTextView);
        endDateTextView = (TextView)findViewById(R.id.endDateTextView);

        startDateContainer = (ExpandableRelativeLayout) findViewById(R.id.startDateContainer);
        endDateContainer = (ExpandableRelativeLayout) findViewById(R.id.endDateContainer);

        startDateArrow = (ImageView)findViewById(R.id.startDateArrow);
        endDateArrow = (ImageView)findViewById(R.id.endDateArrow);

        startDatePicker = (DatePicker)findViewById(R.id.startDatePicker);
        endDatePicker = (DatePicker)findViewById(R.id.endDatePicker);

        startDateToggler.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStartDatePicker();
            }
        });

        endDateToggler.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEndDatePicker();
            }
        });

        startDateTextView.setText(context.getString(R.string.util_date_print_format,
                startDateCalendar.get(Calendar.YEAR),
                startDateCalendar.get(Calendar.MONTH) + 1,    //Calendar month starts from 0, need to +1 for display
                startDateCalendar.get(Calendar.DAY_OF_MONTH)));

        endDateTextView.setText(context.getString(R.string.util_date_print_format,
                endDateCalendar.get(Calendar.YEAR),
                endDateCalendar.get(Calendar.MONTH) + 1,    //Calendar month starts from 0, need to +1 for display
                endDateCalendar.get(Calendar.DAY_OF_MONTH)));

        //set up the date pickers
        minDateCalendar.set(2010, Calendar.JANUARY, 1);
        // The six-argument set keeps today's date and moves the start to the first second of the
        // day, and below, the end to the last second. These times then become the pickers' maximum
        // dates, so neither picker can go past today.
        startDateCalendar.set(
                startDateCalendar.get(Calendar.YEAR),
                startDateCalendar.get(Calendar.MONTH),
                startDateCalendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        endDateCalendar.set(
                startDateCalendar.get(Calendar.YEAR),
                startDateCalendar.get(Calendar.MONTH),
                startDateCalendar.get(Calendar.DAY_OF_MONTH),
                23, 59, 59);

        // The minimum keeps the time of day from when its calendar was created, because the
        // three-argument set leaves hour, minute and second untouched.
        startDatePicker.setMinDate(minDateCalendar.getTimeInMillis());
        endDatePicker.setMinDate(minDateCalendar.getTimeInMillis());

        startDatePicker.setMaxDate(startDateCalendar.getTimeInMillis());
        endDatePicker.setMaxDate(endDateCalendar.getTimeInMillis());

        startDatePicker.init(
                startDateCalendar.get(Calendar.YEAR),
                startDateCalendar.get(Calendar.MONTH),
                startDateCalendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // Only year, month and day change in these listeners, so the start
                        // calendar keeps its midnight time and the end calendar keeps 23:59:59,
                        // and readers get a full-day range.
                        startDateCalendar.set(year, month, dayOfMonth);
                        startDateTextView.setText(context.getString(R.string.util_date_print_format,
                                year,
                                month + 1, //Calendar month starts from 0, need to +1 for display
                                dayOfMonth));
                    }
                });
        endDatePicker.init(
                endDateCalendar.get(Calendar.YEAR),
                endDateCalendar.get(Calendar.MONTH),
                endDateCalendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        endDateCalendar.set(year, month, dayOfMonth);
                        endDateTextView.setText(context.getString(R.string.util_date_print_format,
                                year,
                                month + 1, //Calendar month starts from 0, need to +1 for display
                                dayOfMonth));
                    }
                });
        // Must run after the containers are found above; it starts both collapsed and puts them in
        // the accordion list.
        restoreDefaultToggleableViewList();
    }

    /**
     * Returns the live field, not a copy. A caller that changes it changes this view's state, yet
     * the text view keeps showing the last picked date.
     */
    public Calendar getStartDateCalendar() {
        return startDateCalendar;
    }

    public Calendar getEndDateCalendar() {
        return endDateCalendar;
    }

    /**
     * Goes through the accordion, so opening the start picker collapses the end picker and any
     * registered container.
     */
    public void toggleStartDatePicker() {
        onViewToggle(startDateContainer);
    }

    public void toggleEndDatePicker() {
        onViewToggle(endDateContainer);
    }

    /**
     * Unlike the toggles, the direct collapse and expand methods touch only their own container
     * and leave the others as they are.
     */
    public void collapseStartDatePicker() {
        if(startDateContainer.isExpanded()) {
            startDateContainer.collapse();
        }
    }

    public void collapseEndDatePicker() {
        if(endDateContainer.isExpanded()) {
            endDateContainer.collapse();
        }
    }

    /**
     * Returns true when no listed container is expanded, which includes the case of an empty list.
     */
    public boolean isAllCollapsed() {
        for (ExpandableRelativeLayout toCloseView : toggleableViewList) {
            if(toCloseView.isExpanded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collapses every listed container whatever its state, without the isExpanded check that the
     * single collapse methods make.
     */
    public void collapseAll() {
        for (ExpandableRelativeLayout toCloseView : toggleableViewList) {
            toCloseView.collapse();
        }
    }

    public void expandStartDatePicker() {
        if(!startDateContainer.isExpanded()) {
            startDateContainer.expand();
        }
    }

    public void expandEndDatePicker() {
        if(!endDateContainer.isExpanded()) {
            endDateContainer.expand();
        }
    }

    /**
     * Every expanded container other than the target collapses, and the target toggles once for
     * each time it stands in the list. With an empty list, nothing happens at all.
     */
    private void onViewToggle(ExpandableRelativeLayout view) {
        for (ExpandableRelativeLayout toCloseView : toggleableViewList) {
            // For example, with start expanded, a tap on the end toggler collapses start and
            // toggles end open. A second tap toggles end shut and leaves start collapsed.
            if (!toCloseView.equals(view) && toCloseView.isExpanded()) {
                toCloseView.collapse();
            } else if (toCloseView.equals(view)) {
                view.toggle();
            }
        }
    }

    /**
     * Replaces any click listener the toggler had and appends the container, so it now collapses
     * when a picker opens, and the reverse. Adding the same container twice makes one tap toggle
     * it twice.
     */
    public void addToggleableView(View toggleView, final ExpandableRelativeLayout expandView) {
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewToggle(expandView);
            }
        });
        toggleableViewList.add(expandView);
    }

    /**
     * This also drops the two picker containers, so their togglers do nothing until containers are
     * added again.
     */
    public void clearToggleableView() {
        toggleableViewList.clear();
    }

    private void restoreDefaultToggleableViewList() {
        startDateContainer.collapse();
        endDateContainer.collapse();
        toggleableViewList.add(startDateContainer);
        toggleableViewList.add(endDateContainer);
    }
}
