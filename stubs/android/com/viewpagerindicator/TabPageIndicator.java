// Stand-in for com.viewpagerindicator.TabPageIndicator (the served one lacks OnTabClickListener and setEnabledAnime).
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One equal-width tab per page showing the page title, and the icon above it when the adapter is
 * an IconPagerAdapter. Tabs are styled by the theme's vpiTabPageIndicatorStyle. A tap on a tab
 * switches the pager to that page (smoothly when anime is enabled), then reports the tap to the
 * OnTabClickListener; taps are ignored while the indicator is disabled.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {
    public interface OnTabClickListener {
        void onTabClick(int oldPosition, int newPosition, boolean enabled);
    }

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabClickListener tabClickListener;
    private boolean anime = true;

    private final OnClickListener tabClick = new OnClickListener() {
        @Override
        public void onClick(View tab) {
            if (!isEnabled() || viewPager == null) return;
            int oldPosition = viewPager.getCurrentItem();
            int newPosition = indexOfChild(tab);
            setCurrentItem(newPosition);
            if (tabClickListener != null) tabClickListener.onTabClick(oldPosition, newPosition, isEnabled());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setEnabledAnime(boolean enabled) {
        anime = enabled;
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext(), null, R.attr.vpiTabPageIndicatorStyle);
            tab.setText(adapter.getPageTitle(i));
            if (adapter instanceof IconPagerAdapter) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, ((IconPagerAdapter) adapter).getIconResId(i), 0, 0);
            }
            tab.setFocusable(true);
            tab.setOnClickListener(tabClick);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(viewPager.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item, anime);
        selectTab(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
    }
}
