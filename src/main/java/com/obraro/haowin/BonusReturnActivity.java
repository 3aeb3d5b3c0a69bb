/*
 * Shows bonus-return records for a date range chosen in a StartEndDatePicker. The search button
 * and onRefresh both call reuqestGetBounsListRx, which builds a GetBounsListRx request from the
 * picker's start and end calendars and subscribes to it. A result replaces the list held by the
 * inner adapter. An empty result expands a collapsible empty view, and a non-empty one collapses
 * that view and, 500 ms later, collapses the picker. The loading indicator is switched with
 * onLoading and onFinishLoading, and each subscription is stored in disposableManager.
 */
package com.obraro.haowin;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.obraro.asynchttpclient.GetBounsListRx;
import com.obraro.baseclass.AbsActivity;
import com.obraro.baseclass.AbsBaseAdapter;
import com.obraro.customview.DateTimeView;
import com.obraro.customview.StartEndDatePicker;
import com.obraro.object.BonusReturnListItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BonusReturnActivity extends AbsActivity implements SwipeRefreshLayout.OnRefreshListener {

    private StartEndDatePicker bonusReturnDatePicker;
    private ListView bonusReturnListView;
    private BonusReturnListAdapter bonusReturnListAdapter;
    private ExpandableRelativeLayout bonusReturnExpandableEmptyView;

    /**
     * The activity's own copy of the records. setContentList clones whatever it receives, so
     * changing this list afterwards does not change the rows the adapter shows.
     */
    private ArrayList<BonusReturnListItem> bonusReturnListItemList = new ArrayList<>();
    @Override
    protected void findViewByID() {
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.activity_bonus_return);
        setProgressBar((ProgressBar) findViewById(R.id.progressBar));

        bonusReturnDatePicker = (StartEndDatePicker) findViewById(R.id.bonusReturnDatePicker);
        bonusReturnListView = (ListView) findViewById(R.id.bonusReturnListView);
        bonusReturnExpandableEmptyView = (ExpandableRelativeLayout) findViewById(R.id.bonusReturnExpandableEmptyView);

        bonusReturnListAdapter = new BonusReturnListAdapter(this);
        bonusReturnListView.setAdapter(bonusReturnListAdapter);
        // Starts with the empty list, so getCount is 0 and no rows are shown before the first
        // search.
        bonusReturnListAdapter.setContentList(bonusReturnListItemList);

        // setNestedScrollingEnabled only exists on View from API 21, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) bonusReturnListView.setNestedScrollingEnabled(true);

        findViewById(R.id.bonusReturnSearchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isLoading check stops a second request from starting while one is still
                // running; onRefresh does not make this check.
                if (!isLoading()) reuqestGetBounsListRx();
            }
        });

        findViewById(R.id.bonusReturnEmptyViewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-view area only ever collapses it; it is expanded again by an
                // empty search result.
                if (bonusReturnExpandableEmptyView.isExpanded()){
                    bonusReturnExpandableEmptyView.collapse();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        reuqestGetBounsListRx();
    }

    private void reuqestGetBounsListRx(){
        GetBounsListRx getBounsListRx = new GetBounsListRx(this);
        // The same paging values go out on every search: page count 1000 and offset 0. No later
        // offset is requested anywhere in this class.
        getBounsListRx.setParamPageCount(1000);
        getBounsListRx.setParamOffSet(0);
        getBounsListRx.setParamStartDateCalendar(bonusReturnDatePicker.getStartDateCalendar());
        getBounsListRx.setParamEndDateCalendar(bonusReturnDatePicker.getEndDateCalendar());

        // Three callbacks: each emitted list goes to the first, an error to the second and
        // completion to the third. The indicator is cleared only on error or completion, not when
        // a list arrives.
        Disposable d = getBounsListRx
                .execute()
                .subscribe(new Consumer<ArrayList<BonusReturnListItem>>() {
                    @Override
                    public void accept(@NonNull ArrayList<BonusReturnListItem> response) throws Exception {
                        // ArrayList.clone is a shallow copy: the record objects are shared, but
                        // the list itself is not. setContentList clones it again for the adapter.
                        bonusReturnListItemList = (ArrayList<BonusReturnListItem>) response.clone();
                        bonusReturnListAdapter.setContentList(bonusReturnListItemList);

                        boolean isSwitchRecordData = true;
                        // Example: zero records leaves isSwitchRecordData false, so the empty view
                        // opens and the picker stays as it is. Three records collapse the empty
                        // view and schedule the picker collapse.
                        if (response.size() == 0){
                            isSwitchRecordData = false;
                            bonusReturnExpandableEmptyView.expand();
                        }
                        else{
                            if (bonusReturnExpandableEmptyView.isExpanded()) bonusReturnExpandableEmptyView.collapse();
                        }

                        if (isSwitchRecordData) rxCollapseAllWithDelay(500);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        //Fail
                        onFinishLoading();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
//                        Success
                        onFinishLoading();
                    }
                });

        // The request disposable joins disposableManager with the delayed collapse, so both are
        // tracked by the same manager.
        onLoading();
        disposableManager.add(d);
    }

    /**
     * Waits ms milliseconds on the io scheduler, then collapses the date picker on the main
     * thread. The subscription is disposed with the screen.
     */
    public void rxCollapseAllWithDelay(int ms){
        // The single true value is ignored and only serves as a timer tick. observeOn moves
        // delivery to the main thread because collapseAll changes views.
        disposableManager.add(Observable.just(true)
                .delay(ms, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        bonusReturnDatePicker.collapseAll();
                    }
                }));
    }

    /**
     * Holds its own cloned list of records and binds one record to each row, reusing row views
     * through a ViewHolder stored in the view tag.
     */
    private class BonusReturnListAdapter extends AbsBaseAdapter {

        public BonusReturnListAdapter(Context context) {
            super(context);
        }

        private class ViewHolder {
            TextView bonusReturnListNumber;

            ImageView bonusReturnListImage;
            TextView bonusReturnListName;

            TextView bonusReturnListType;
            TextView bonusReturnListAmount;
            View bonusReturnListTypeContainer;

            DateTimeView bonusReturnListDateTimeView;
        }

        /**
         * Shared by all getView calls and reassigned on each one, so it only refers to the row
         * currently being bound.
         */
        private ViewHolder holder;

        private ArrayList<BonusReturnListItem> contentList = new ArrayList<>();

        public ArrayList<BonusReturnListItem> getContentList() {
            return contentList;
        }

        /**
         * The argument must not be null, because clone is called on it. notifyDataSetChanged makes
         * the ListView ask for its count and rows again.
         */
        public void setContentList(ArrayList<BonusReturnListItem> contentList) {
            this.contentList =  (ArrayList<BonusReturnListItem>) contentList.clone();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index as a boxed Integer rather than the record; the record is read
            // through contentList, as getView does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            // A new row is inflated and its child lookups are cached once. A recycled row gets its
            // holder back from the tag and skips the findViewById calls.
            if(convertView==null) {
                vi = layoutInflater.inflate(R.layout.viewholder_bonus_return_list, null);

                holder = new ViewHolder();

                holder.bonusReturnListNumber = (TextView) vi.findViewById(R.id.bonusReturnListNumber);

                holder.bonusReturnListImage = (ImageView) vi.findViewById(R.id.bonusReturnListImage);
                holder.bonusReturnListName = (TextView) vi.findViewById(R.id.bonusReturnListName);

                holder.bonusReturnListType = (TextView) vi.findViewById(R.id.bonusReturnListType);
                holder.bonusReturnListAmount = (TextView) vi.findViewById(R.id.bonusReturnListAmount);
                holder.bonusReturnListTypeContainer = vi.findViewById(R.id.bonusReturnListTypeContainer);

                holder.bonusReturnListDateTimeView = (DateTimeView) vi.findViewById(R.id.bonusReturnListDateTimeView);

                vi.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();

            BonusReturnListItem item = contentList.get(position);
            // The money string must parse as a number: a null value throws NullPointerException
            // and a non-numeric one throws NumberFormatException, either of which aborts drawing
            // the row.
            double money = Double.parseDouble(item.getMoney());
            holder.bonusReturnListNumber.setText(item.getDno());
            holder.bonusReturnListDateTimeView.setDateString(item.getTime());
            holder.bonusReturnListName.setText(getString(R.string.bonus_return_main_account));

            holder.bonusReturnListType.setText(item.getType());
            item.getType().equals(getString(R.string.bonus_return_red));
            // The type label is white whatever the type value is.
            holder.bonusReturnListType.setTextColor(ContextCompat.getColor(context, R.color.white));

            // "+" is added only for positive amounts because negative strings already carry their
            // "-". Example: "12.5" shows green "+12.5", "-3" shows red "-3", and "0" shows "0" in
            // black_text.
            if (money > 0){
                holder.bonusReturnListAmount.setText("+"+item.getMoney());
                holder.bonusReturnListAmount.setTextColor(ContextCompat.getColor(context, R.color.green));
            }
            else if (money < 0){
                holder.bonusReturnListAmount.setText(item.getMoney());
                holder.bonusReturnListAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
            }
            else{
                holder.bonusReturnListAmount.setText(item.getMoney());
                holder.bonusReturnListAmount.setTextColor(ContextCompat.getColor(context, R.color.black_text));
            }
            return vi;
        }
    }
}
