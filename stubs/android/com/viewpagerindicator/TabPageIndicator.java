// Stand-in for com.viewpagerindicator.TabPageIndicator (the served one lacks OnTabClickListener and setEnabledAnime).
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tab per page (title, and icon for an IconPagerAdapter); a tap, unless disabled, shows the page and is reported. */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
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
            if (!isEnabled()) return;
            int oldPosition = viewPager.getCurrentItem();
            int newPosition = indexOfChild(tab);
            setCurrentItem(newPosition);
            if (tabClickListener != null) tabClickListener.onTabClick(oldPosition, newPosition, isEnabled());
        }
    };

    /**
     * A LinearLayout whose tabs share the width equally, whereas the library's indicator is a
     * HorizontalScrollView that scrolls to the selected tab.
     */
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

    public void setViewPager(ViewPager view) {
        viewPager = view;
        view.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A ViewPager with no adapter gives no tabs here, unlike the library, which throws
        // IllegalStateException.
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

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item, anime);
        selectTab(item);
    }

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
