/*
 * Shows a pull-to-refresh list of activity items fetched from the server, with a row of type
 * buttons above it that filters the list by type, and opens an item's detail screen when its row
 * is tapped. findViewByID builds the views, shows only the "all" button and starts the request.
 * Each successful response is copied into activityItemList, the distinct types and their buttons
 * are rebuilt, and the adapter gets the list filtered by clickedTypeId. A button touch changes
 * clickedTypeId and refilters from activityItemList, so filtering never alters the fetched list.
 * Row clicks read the adapter's own filtered copy, so positions match what is on screen.
 */
package com.obraro.haowin;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.asynchttpclient.GetActivityListRx;
import com.obraro.baseclass.AbsActivity;
import com.obraro.baseclass.AbsBaseAdapter;
import com.obraro.object.ActivityItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityListActivity extends AbsActivity implements SwipeRefreshLayout.OnRefreshListener,
                                                                 AdapterView.OnItemClickListener {
    private SwipeRefreshLayout activityListContainer;
    private LinearLayout activityListTypeContainer;
    private ListView activityListListView;

    private ActivityItemListAdapter activityItemListAdapter;

    /**
     * Full, unfiltered result of the last successful fetch; every filter is applied to this list,
     * and it stays empty until the first response arrives.
     */
    private ArrayList<ActivityItem> activityItemList = new ArrayList<>();
    private ArrayList<ActivityItem.ActivityType> activityTypeArrayList = new ArrayList<>();
    /**
     * One inflated button per entry of activityTypeArrayList, in the same order; each button's tag
     * holds its type id so the touch and lifecycle handlers can tell which one is selected.
     */
    private ArrayList<Button> activityTypeButtonArrayList = new ArrayList<>();

    /**
     * Id of the selected type; "-1" is the sentinel for the "all" entry and makes
     * getFilterActivityList return the list unfiltered.
     */
    private String clickedTypeId = "-1";

    @Override
    protected void findViewByID() {
        this.setContentView(R.layout.activity_activity_list);

        activityListContainer = (SwipeRefreshLayout) findViewById(R.id.activityListContainer);
        activityListTypeContainer = (LinearLayout) findViewById(R.id.activityListTypeContainer);
        activityListListView = (ListView) findViewById(R.id.activityListListView);

        activityListListView.setOnItemClickListener(this);
        activityListContainer.setOnRefreshListener(this);
        activityListContainer.setColorSchemeResources(R.color.obraro_blue, R.color.obraro_blue_clicked);

        activityItemListAdapter = new ActivityItemListAdapter(this);
        activityListListView.setAdapter(activityItemListAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            activityListListView.setNestedScrollingEnabled(true);
        }
        // Enables pull-to-refresh only while the list is at its very top, meaning the first
        // visible row is position 0 and its top edge is not above the list's top padding; anywhere
        // else a downward drag scrolls the list instead of refreshing. Returning false leaves the
        // event to the ListView's own scrolling.
        activityListListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        if (activityListListView.getFirstVisiblePosition() == 0 &&
                                activityListListView.getChildAt(0).getTop() >= activityListListView.getListPaddingTop()){
                            activityListContainer.setEnabled(true);
                        } else {
                            activityListContainer.setEnabled(false);
                        }
                        break;
                }
                return false;
            }
        });
        activityListListView.setEmptyView(findViewById(R.id.activityListEmptyView));

        // Seeds the type row with only the "all" button before any data exists, then starts the
        // first fetch, which rebuilds the row once the types are known.
        updateActivityTypeArrayList(new ArrayList<ActivityItem>());
        updateTypeContainer();
        reuqestGetActivityListRx();
    }

    /**
     * Rebuilds the type list as "all" followed by each distinct type id in the given items; for a
     * repeated id the first item's type object is kept. Because a HashMap supplies the order, the
     * buttons after "all" need not follow the order of the items: items of types A, B, A give
     * "all" plus A and B in the map's iteration order. An empty list leaves just "all".
     */
    private void updateActivityTypeArrayList(ArrayList<ActivityItem> activityItemList) {
        activityTypeArrayList.clear();
        ActivityItem.ActivityType allType = new ActivityItem.ActivityType();
        allType.setActTypeId("-1");
        allType.setActTypeName(getString(R.string.util_all));
        activityTypeArrayList.add(allType);

        HashMap<String, ActivityItem.ActivityType> typeMap = new HashMap<>();
        for (ActivityItem item : activityItemList) {
            if (typeMap.get(item.getActivityType().getActTypeId()) == null) {
                typeMap.put(item.getActivityType().getActTypeId(), item.getActivityType());
            }
        }
        for (String key : typeMap.keySet()){
            activityTypeArrayList.add(typeMap.get(key));
        }
    }

    /**
     * Recreates the button row from activityTypeArrayList and resets the filter to "all", so every
     * refresh drops the previous selection and the "all" button starts pressed.
     */
    private void updateTypeContainer() {
        clickedTypeId = "-1";

        LayoutInflater inflater = LayoutInflater.from(this);
        activityListTypeContainer.removeAllViews();
        activityTypeButtonArrayList.clear();
        for (ActivityItem.ActivityType typeItem : activityTypeArrayList) {
            // With no parent passed, the inflated button gets no layout params from its XML root,
            // so they are set here by hand, with 15-pixel left and right margins.
            final Button typeButton = (Button) inflater.inflate(R.layout.customview_activity_type_button, null, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(15, 0, 15, 0);
            layoutParams.height = layoutParams.height/2;
            typeButton.setLayoutParams(layoutParams);
            typeButton.setTag(typeItem.getActTypeId());
            typeButton.setText(typeItem.getActTypeName());
            if (typeItem.getActTypeId().equals(clickedTypeId)) {
                typeButton.setPressed(true);
            }

            // The listener consumes every event by returning true, so the button's own press
            // handling never runs. Instead the pressed look is set by hand on every button,
            // leaving only the touched one pressed, and the list is refiltered as soon as the
            // finger goes down.
            typeButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            clickedTypeId = v.getTag().toString();
                            for (Button button : activityTypeButtonArrayList){
                                button.setPressed(button.getTag().equals(clickedTypeId));
                            }
                            activityItemListAdapter.setContentList(getFilterActivityList(activityItemList, clickedTypeId));
                            break;
                    }
                    return true;
                }
            });

            activityTypeButtonArrayList.add(typeButton);
            activityListTypeContainer.addView(typeButton);
        }
    }

    /**
     * Returns the input list itself for "-1". For any other id it returns a new list holding only
     * the items of that type, in their original order; if that list is empty, the list's empty
     * view appears.
     */
    private ArrayList<ActivityItem> getFilterActivityList(ArrayList<ActivityItem> activityItemList, String clickedTypeId) {
        if (!clickedTypeId.equals("-1")) {
            ArrayList<ActivityItem> filteredActivityItemList = new ArrayList<>();
            for (ActivityItem item : activityItemList) {
                if (item.getActivityType().getActTypeId().equals(clickedTypeId)) {
                    filteredActivityItemList.add(item);
                }
            }
            activityItemList = filteredActivityItemList;
        }
        return activityItemList;
    }

    /**
     * Reapplies the pressed state from clickedTypeId to every button so the highlighted button
     * matches the active filter when the screen becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        for (Button button : activityTypeButtonArrayList){
            button.setPressed(button.getTag().equals(clickedTypeId));
        }
    }

    /**
     * Same pressed-state sync as onStart, applied as the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        for (Button button : activityTypeButtonArrayList){
            button.setPressed(button.getTag().equals(clickedTypeId));
        }
    }

    @Override
    public void onRefresh() {
        reuqestGetActivityListRx();
    }

    /**
     * Subscribes first and then turns the spinner on unless a swipe already did. Both the error
     * and the completion callbacks turn it off, and a failed fetch leaves the current list and
     * buttons unchanged. The subscription is handed to the base class's disposableManager.
     */
    private void reuqestGetActivityListRx() {
        Disposable d = new GetActivityListRx(this)
                .execute().subscribe(new Consumer<ArrayList<ActivityItem>>() {
                    @Override
                    public void accept(@NonNull ArrayList<ActivityItem> response) throws Exception {
                        // Keeps a private copy so later filtering works on this snapshot; the
                        // filter applied below is always "all", because updateTypeContainer has
                        // just reset clickedTypeId.
                        activityItemList = (ArrayList<ActivityItem>) response.clone();
                        updateActivityTypeArrayList(response);
                        updateTypeContainer();
                        activityItemListAdapter.setContentList(getFilterActivityList(response, clickedTypeId));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        activityListContainer.setRefreshing(false);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        activityListContainer.setRefreshing(false);
                    }
                });
        if (!activityListContainer.isRefreshing()){
            activityListContainer.setRefreshing(true);
        }
        disposableManager.add(d);
    }

    /**
     * pos indexes the adapter's filtered copy, not activityItemList, so the item matches the
     * tapped row under any filter. The item goes as a Parcelable into the inherited intent before
     * intentToNextClass is called for ActivityDetailActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        ActivityItem item = activityItemListAdapter.getContentList().get(pos);

        Bundle bundle = new Bundle();
        bundle.putParcelable(ActivityDetailActivity.EXTRA_ACTIVITY_ITEM, item);
        intent.putExtras(bundle);

        intentToNextClass(ActivityDetailActivity.class);
    }

    /**
     * Adapter over its own copy of the rows to display: setContentList clones the given list and
     * refreshes, so later changes to the caller's list don't reach the rows until it is called
     * again. getItem returns the position itself, not the item.
     */
    private class ActivityItemListAdapter extends AbsBaseAdapter {
        private ArrayList<ActivityItem> contentList = new ArrayList<>();
        private ViewHolder holder;

        public ActivityItemListAdapter(Context context) {
            super(context);
        }

        public ArrayList<ActivityItem> getContentList() {
            return contentList;
        }

        public void setContentList(ArrayList<ActivityItem> contentList) {
            this.contentList = (ArrayList<ActivityItem>) contentList.clone();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Inflates a row only when none is given to recycle, otherwise takes the ViewHolder from
         * its tag; holder is a single field overwritten on every call, not per-row state.
         */
        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            View vi = view;
            if (view == null) {
                vi = layoutInflater.inflate(R.layout.viewholder_activity_item_list, null);
                holder = new ViewHolder();
                holder.activityItemListBanner = (ImageView) vi.findViewById(R.id.activityItemListBanner);
                holder.activityItemListName = (TextView) vi.findViewById(R.id.activityItemListName);
                holder.activityItemListStatus = (TextView) vi.findViewById(R.id.activityItemListStatus);
                holder.activityItemListContent = (TextView) vi.findViewById(R.id.activityItemListContent);
                holder.activityItemListType = (TextView) vi.findViewById(R.id.activityItemListType);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ActivityItem item = contentList.get(pos);
            holder.activityItemListName.setText(item.getActName());
            holder.activityItemListContent.setText(item.getActDesc());

            // An empty show string falls back to the login/apply label.
            holder.activityItemListStatus.setText(item.getShow().length() > 0 ? item.getShow() :
                                                                                getString(R.string.activity_detail_login_apply));
            holder.activityItemListType.setText(item.getActivityType().getActTypeName());

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.img_default_banner)
                    .showImageForEmptyUri(R.drawable.img_default_banner)
                    .showImageOnFail(R.drawable.img_default_banner)
                    .build();
            //todo 是否不需使用api域名
            ImageLoader.getInstance().displayImage(
                    BaseRetrofit.getStaticProtocol() + "://" + API.domain + "/iimg/" + item.getCover(),
                    holder.activityItemListBanner, defaultOptions);
            return vi;
        }

        private class ViewHolder {
            ImageView activityItemListBanner;
            TextView activityItemListName;
            TextView activityItemListStatus;
            TextView activityItemListContent;
            TextView activityItemListType;
        }
    }
}
