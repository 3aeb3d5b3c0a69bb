// Stand-in for the unserved com.wx.wheelview library: the item source a WheelView shows.
package com.wx.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseWheelAdapter<T> {
    protected List<T> mList;

    /** Returns the row view for position, reusing convertView when it is not null. */
    public abstract View bindView(int position, View convertView, ViewGroup parent);

    public void setData(List<T> list) {
        mList = list;
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public T getItem(int position) {
        return mList.get(position);
    }
}
