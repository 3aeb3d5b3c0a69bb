// Stand-in for the unserved com.zyl.androidinfiniteloopviewpager library: image pages for the looping pager.
package com.zyl.androidinfiniteloopviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One image page per URL. The real pages sit at positions 1..n; position 0 repeats the last page
 * and n + 1 the first, so the pager can jump between copies and loop. Each page view is tagged
 * with its index into the URL list and gets the click listener.
 */
public class ViewPagerLoopAdapter extends PagerAdapter {
    private List<String> urls = new ArrayList<>();
    private Context context;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    public void setDataList(List<String> urls, Context context, View.OnClickListener onClickListener, int defaultImageRes) {
        this.urls = urls;
        this.context = context;
        this.onClickListener = onClickListener;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(defaultImageRes)
                .showImageForEmptyUri(defaultImageRes)
                .showImageOnFail(defaultImageRes)
                .build();
        notifyDataSetChanged();
    }

    public int getRealCount() {
        return urls.size();
    }

    /** Index into the URL list shown at a pager position. */
    public int toRealPosition(int position) {
        int n = urls.size();
        return n == 0 ? 0 : ((position - 1) % n + n) % n;
    }

    @Override
    public int getCount() {
        return urls.isEmpty() ? 0 : urls.size() + 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int real = toRealPosition(position);
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setTag(real);
        view.setOnClickListener(onClickListener);
        ImageLoader.getInstance().displayImage(urls.get(real), view, options);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
