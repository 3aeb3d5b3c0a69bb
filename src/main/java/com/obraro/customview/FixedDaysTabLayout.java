/*
 * Row of four fixed tabs for picking a date range that ends today: today, 3 days, 7 days and a
 * month. getSelectedStartDate turns the selected tab into the start of the range at midnight, and
 * getEndDate gives the last second of today.
 */
package com.obraro.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obraro.haowin.R;

import java.util.Calendar;

public class FixedDaysTabLayout extends LinearLayout {
  private TabLayout fixedDaysTabLayout;

  public FixedDaysTabLayout(Context context) {
    super(context);
    initializeViews(context);
  }

  public FixedDaysTabLayout(Context context,
                       @Nullable AttributeSet attrs) {
    super(context, attrs);
    initializeViews(context);
  }

  public FixedDaysTabLayout(Context context,
                       @Nullable AttributeSet attrs,
                       int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initializeViews(context);
  }

  private void initializeViews(Context context) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.customview_fixed_days_tab_layout, this);
    fixedDaysTabLayout = (TabLayout) findViewById(R.id.fixedDaysTabLayout);
    // Tabs are added in this order, so positions 0 to 3 match the cases in getSelectedStartDate.
    fixedDaysTabLayout.addTab(fixedDaysTabLayout.newTab()
        .setText(context.getString(R.string.custom_view_fixed_days_tab_today)));
    fixedDaysTabLayout.addTab(fixedDaysTabLayout.newTab()
        .setText(context.getString(R.string.custom_view_fixed_days_tab_3days)));
    fixedDaysTabLayout.addTab(fixedDaysTabLayout.newTab()
        .setText(context.getString(R.string.custom_view_fixed_days_tab_7days)));
    fixedDaysTabLayout.addTab(fixedDaysTabLayout.newTab()
        .setText(context.getString(R.string.custom_view_fixed_days_tab_month)));
  }
  
  public Calendar getSelectedStartDate() {
    Calendar startCalendar = Calendar.getInstance();
    // Year, month and day are kept from now, and hour, minute and second are set to zero, giving
    // the start of today.
    startCalendar.set(startCalendar.get(Calendar.YEAR),
                      startCalendar.get(Calendar.MONTH), 
                      startCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    // Example: position 2 at any time today gives midnight seven days before today, and
    // Calendar.add carries across month and year ends. With no tab selected, position -1 matches
    // no case, so the result is midnight today.
    switch (fixedDaysTabLayout.getSelectedTabPosition()) {
      case 0: // today
        
        break;
      case 1: // 3 days
        startCalendar.add(Calendar.DAY_OF_YEAR, -3);
        break;
      case 2: // 7 days
        startCalendar.add(Calendar.DAY_OF_YEAR, -7);
        break;
      case 3: // month
        // The month tab counts back a fixed 30 days, not one calendar month.
        startCalendar.add(Calendar.DAY_OF_YEAR, -30);
        break;
    }
    return startCalendar;
  }
  
  public Calendar getEndDate() {
    Calendar endCalendar = Calendar.getInstance();
    // The end is today at 23:59:59, so the range covers whole days.
    endCalendar.set(endCalendar.get(Calendar.YEAR), 
                    endCalendar.get(Calendar.MONTH), 
                    endCalendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
    return endCalendar;
  }
}
