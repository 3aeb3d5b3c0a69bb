package com.obraro.baseclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Base class for list adapters: keeps the context and its LayoutInflater.
 */
public abstract class AbsBaseAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater layoutInflater;

    public AbsBaseAdapter(Context context) {
        this.context = context;
        // Fetched once here, so subclasses inflate rows without looking up the inflater each time.
        this.layoutInflater = LayoutInflater.from(context);
    }
}
