/*
 * Compound view that shows a date and a time in two text views of its inflated layout, both filled
 * by splitting one string. It also holds a Calendar that is only stored and returned.
 */
package com.obraro.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obraro.haowin.R;

import java.util.Calendar;

public class DateTimeView extends LinearLayout {
  private TextView dateTextview, timeTextview;
  private Calendar mCalendar = null;

  public DateTimeView(Context context) {
    super(context);
    initializeViews(context);
  }

  public DateTimeView(Context context,
                       @Nullable AttributeSet attrs) {
    super(context, attrs);
    initializeViews(context);
  }

  public DateTimeView(Context context,
                       @Nullable AttributeSet attrs,
                       int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initializeViews(context);
  }

  /**
   * Each constructor calls this. The layout is inflated with this view as its parent, so both text
   * views are found among its own children.
   */
  private void initializeViews(Context context) {
    LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.customview_date_time_view, this);
    dateTextview = (TextView) findViewById(R.id.dateTextview);
    timeTextview = (TextView) findViewById(R.id.timeTextview);
  }

  /**
   * 获取DateTimeView对象的日历坐标
   */
  public Calendar getCalendar() {
    return mCalendar;
  }

  /**
   * 设置DateTimeView对象的日历坐标
   */
  public void setCalendar(Calendar calendar) {
    mCalendar = calendar;
  }

  /**
   * Only a string that splits on single spaces into exactly two parts fills the views: "d t" shows
   * "d" and "t", while "d" or "d t x" clears both. A null string throws.
   */
  public void setDateString(String dateString) {
    String[] dateArray = dateString.split(" ");
    if(dateArray.length == 2) {
      dateTextview.setText(dateArray[0]);
      timeTextview.setText(dateArray[1]);
    } else {
      dateTextview.setText("");
      timeTextview.setText("");
    }
  }
}
