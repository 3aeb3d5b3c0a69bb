/*
 * Shows one of three record lists (deposits, withdrawals or transfers) for a date range picked on
 * a days tab, and loads it when the search button is pressed. findViewByID builds the tabs, the
 * list and the collapsible empty notice, and installs the deposit adapter first. requestTask sends
 * the request that matches the selected type tab. Each result handler updates the empty notice,
 * the toolbar scroll flags and the adapter together. Each inner adapter keeps its own copy of the
 * records and binds them through a tag-stored ViewHolder, colouring the status badge from the
 * record's status code.
 */
package com.obraro.haowin;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.asynchttpclient.GetDepositRecordRx;
import com.obraro.asynchttpclient.GetTransferRecordRx;
import com.obraro.asynchttpclient.GetWithdrawRecordRx;
import com.obraro.baseclass.AbsActivity;
import com.obraro.baseclass.AbsBaseAdapter;
import com.obraro.customview.DateTimeView;
import com.obraro.customview.FixedDaysTabLayout;
import com.obraro.object.DepositRecord;
import com.obraro.object.TransferRecord;
import com.obraro.object.WithdrawRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * The three adapters are created once and reused. Each search swaps the one matching the chosen
 * type onto the single shared ListView, so only one record type is shown at a time.
 */
public class TransferRecordListActivity extends AbsActivity {
    private TabLayout transferRecordTypeTab;
    private FixedDaysTabLayout transferRecordDaysTab;
    private CollapsingToolbarLayout transferCollapsingToolbarLayout;
    private ListView  transferRecordListView;
    private ExpandableRelativeLayout transferRecordExpandableEmptyView;

    /**
     * All three adapters stay alive for the life of the activity. Switching type only swaps which
     * one the list points at, so an earlier result stays in its adapter until that type is
     * searched again.
     */
    private DepositRecordListAdapter depositRecordListAdapter;
    private WithdrawRecordListAdapter withdrawRecordListAdapter;
    private TransferRecordListAdapter transferRecordListAdapter;

    /**
     * Shared by both platform images in the transfer rows. The same platform icon is shown while
     * loading, when the URL is empty and when loading fails. Loaded images are cached in memory
     * and on disk, so repeated rows for the same platform skip the network.
     */
    DisplayImageOptions gpOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.betrecord_icon_all_platform).showImageForEmptyUri(R.drawable.betrecord_icon_all_platform).showImageOnFail(R.drawable.betrecord_icon_all_platform)
            .build();

    @Override
    protected void findViewByID() {
        // The layout must be inflated here, before any findViewById below, or every lookup in this
        // method would return null.
        setContentView(R.layout.activity_transfer_record_list);
        setProgressBar((ProgressBar)findViewById(R.id.progressBar));
        transferRecordTypeTab = (TabLayout)findViewById(R.id.transferRecordTypeTab);
        transferRecordDaysTab = (FixedDaysTabLayout)findViewById(R.id.transferRecordDaysTab);
        transferCollapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.transferCollapsingToolbarLayout) ;
        transferRecordListView = (ListView)findViewById(R.id.transferRecordListView);
        transferRecordExpandableEmptyView = (ExpandableRelativeLayout)findViewById(R.id.transferRecordExpandableEmptyView);
        // The empty notice starts collapsed so nothing is shown before the first search; the
        // result handlers expand it only when a response has zero records.
        transferRecordExpandableEmptyView.collapse();

        // The order these tabs are added fixes their positions at 0, 1 and 2, which requestTask
        // maps to deposit, withdraw and transfer. Reordering these lines without changing that
        // switch would send the wrong request.
        transferRecordTypeTab.addTab(transferRecordTypeTab.newTab().setText(getString(R.string.transfer_record_type_deposit)));
        transferRecordTypeTab.addTab(transferRecordTypeTab.newTab().setText(getString(R.string.transfer_record_type_withdraw)));
        transferRecordTypeTab.addTab(transferRecordTypeTab.newTab().setText(getString(R.string.transfer_record_type_trans)));

        // View.setNestedScrollingEnabled exists only from API 21 (Lollipop). The guard avoids
        // calling it on older devices, where the list does not take part in the app bar's nested
        // scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            transferRecordListView.setNestedScrollingEnabled(true);
        depositRecordListAdapter = new DepositRecordListAdapter(this);
        withdrawRecordListAdapter = new WithdrawRecordListAdapter(this);
        transferRecordListAdapter = new TransferRecordListAdapter(this);
        // The deposit adapter matches tab position 0 and gives the list an adapter before any data
        // arrives; its list starts empty, so nothing is drawn yet.
        transferRecordListView.setAdapter(depositRecordListAdapter);

        // The isLoading check drops taps while a request is in flight, so repeated presses cannot
        // start overlapping requests that would race to set the adapter.
        findViewById(R.id.transferRecordSearchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading())
                    requestTask();

            }
        });
        // Tapping the notice area hides the empty notice. The isExpanded check makes a tap on an
        // already collapsed notice do nothing.
        findViewById(R.id.transferRecordEmptyViewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transferRecordExpandableEmptyView.isExpanded())
                    transferRecordExpandableEmptyView.collapse();
            }
        });

        // Scroll flag 0 pins the collapsing toolbar so it does not scroll away while the list is
        // empty. The result handlers turn scrolling on once enough rows arrive.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) transferCollapsingToolbarLayout.getLayoutParams();
        params.setScrollFlags(0);
        transferCollapsingToolbarLayout.setLayoutParams(params);

    }

    /**
     * onLoading is called before branching so the search button guard sees the loading state at
     * once. If the selected position is none of 0, 1 or 2 (for example -1 with no selection), no
     * request is sent and nothing here calls onFinishLoading.
     */
    private void requestTask(){
        onLoading();
        // The type tab is read only at search time. Changing tabs alone sends no request and
        // leaves the previous list on screen.
        switch (transferRecordTypeTab.getSelectedTabPosition()){
            case 0:
                reuqestGetDepositRecordRx();
                break;
            case 1:
                reuqestGetWithdrawRecordRx();
                break;
            case 2:
                reuqestGetTransferRecordRx();
                break;
        }
    }

    /**
     * Fetches deposit records for the selected day range and shows them with
     * depositRecordListAdapter. The withdraw and transfer methods below follow the same steps with
     * their own request class, record type and adapter.
     */
    private void reuqestGetDepositRecordRx(){
        GetDepositRecordRx getDepositRecordRx = new GetDepositRecordRx(this);
        // A single request with a count of 1000 at offset 0. This screen never asks for a later
        // offset, so whatever the first page returns is all that is shown.
        getDepositRecordRx.setParamPageCount(1000);
        getDepositRecordRx.setParamOffSet(0);
        // Start and end dates come from the days tab: the start follows the selected tab and the
        // end is read from getEndDate. Both are taken when the request is built, not when the
        // response arrives.
        getDepositRecordRx.setParamStartDateCalendar(transferRecordDaysTab.getSelectedStartDate());
        getDepositRecordRx.setParamEndDateCalendar(transferRecordDaysTab.getEndDate());
        // The three callbacks handle the records, an error and completion. Both the error handler
        // and the completion action end the loading state, so the search button becomes usable
        // again after either outcome.
        Disposable d = getDepositRecordRx.execute().subscribe(new Consumer<ArrayList<DepositRecord>>() {
            @Override
            public void accept(@NonNull ArrayList<DepositRecord> response)  throws Exception {
                // With zero records the empty notice expands; with any records it collapses if
                // open. The notice state therefore always follows the latest response.
                if (response.size() == 0)
                    transferRecordExpandableEmptyView.expand();
                else
                if (transferRecordExpandableEmptyView.isExpanded())
                        transferRecordExpandableEmptyView.collapse();

                // The toolbar may scroll away only when there are more than two rows. For example,
                // 3 records set SCROLL_FLAG_SCROLL, while 2 records (or 0) set 0 and keep it
                // pinned. The params are set again so the layout applies the change.
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) transferCollapsingToolbarLayout.getLayoutParams();
                params.setScrollFlags(response.size() > 2? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL : 0);
                transferCollapsingToolbarLayout.setLayoutParams(params);

                // The adapter is put on the list before its data is replaced, so the
                // notifyDataSetChanged inside setContentList reaches the list now showing it.
                transferRecordListView.setAdapter(depositRecordListAdapter);
                depositRecordListAdapter.setContentList(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable)  throws Exception {
                // On an error the list, the empty notice and the toolbar flags keep their previous
                // state; only the loading state ends.
                onFinishLoading();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                onFinishLoading();
            }
        });
        // Registers the subscription with disposableManager so it is held alongside the screen's
        // other subscriptions instead of being dropped here.
        disposableManager.add(d);
    }

    /**
     * Withdraw counterpart of the deposit request. It uses the same 1000-count and offset-0
     * paging, the same day-range source, and the same empty-notice and toolbar rules, but binds
     * withdrawRecordListAdapter.
     */
    private void reuqestGetWithdrawRecordRx(){
        GetWithdrawRecordRx getWithdrawRecordRx = new GetWithdrawRecordRx(this);
        getWithdrawRecordRx.setParamPageCount(1000);
        getWithdrawRecordRx.setParamOffSet(0);
        getWithdrawRecordRx.setParamStartDateCalendar(transferRecordDaysTab.getSelectedStartDate());
        getWithdrawRecordRx.setParamEndDateCalendar(transferRecordDaysTab.getEndDate());
        // The error handler and the completion action both call onFinishLoading, as in the deposit
        // request.
        Disposable d = getWithdrawRecordRx.execute().subscribe(new Consumer<ArrayList<WithdrawRecord>>() {
            @Override
            public void accept(@NonNull ArrayList<WithdrawRecord> response) throws Exception {
                if (response.size() == 0)
                    transferRecordExpandableEmptyView.expand();
                else
                if (transferRecordExpandableEmptyView.isExpanded())
                        transferRecordExpandableEmptyView.collapse();
                
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) transferCollapsingToolbarLayout.getLayoutParams();
                params.setScrollFlags(response.size() > 2? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL : 0);
                transferCollapsingToolbarLayout.setLayoutParams(params);

                transferRecordListView.setAdapter(withdrawRecordListAdapter);
                withdrawRecordListAdapter.setContentList(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable)  throws Exception {
                onFinishLoading();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                onFinishLoading();
            }
        });
        disposableManager.add(d);
    }

    /**
     * Transfer counterpart of the deposit request. It uses the same paging, date range and UI
     * rules, and binds transferRecordListAdapter, whose rows also load two platform images.
     */
    private void reuqestGetTransferRecordRx(){
        GetTransferRecordRx getTransferRecordRx = new GetTransferRecordRx(this);
        getTransferRecordRx.setParamPageCount(1000);
        getTransferRecordRx.setParamOffSet(0);
        getTransferRecordRx.setParamStartDateCalendar(transferRecordDaysTab.getSelectedStartDate());
        getTransferRecordRx.setParamEndDateCalendar(transferRecordDaysTab.getEndDate());
        Disposable d = getTransferRecordRx.execute().subscribe(new Consumer<ArrayList<TransferRecord>>() {
            @Override
            public void accept(@NonNull ArrayList<TransferRecord> response) throws Exception {
                if (response.size() == 0)
                    transferRecordExpandableEmptyView.expand();
                else
                if (transferRecordExpandableEmptyView.isExpanded())
                        transferRecordExpandableEmptyView.collapse();

                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) transferCollapsingToolbarLayout.getLayoutParams();
                params.setScrollFlags(response.size() > 2? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL : 0);
                transferCollapsingToolbarLayout.setLayoutParams(params);


                transferRecordListView.setAdapter(transferRecordListAdapter);
                transferRecordListAdapter.setContentList(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                onFinishLoading();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                onFinishLoading();
            }
        });
        disposableManager.add(d);
    }

    /**
     * Binds DepositRecord rows into viewholder_deposit_record_list. Its context and layoutInflater
     * fields come from AbsBaseAdapter.
     */
    private class DepositRecordListAdapter extends AbsBaseAdapter{
        private ArrayList<DepositRecord> contentList = new ArrayList<DepositRecord>();
        /**
         * Kept as a field but reassigned on every getView call, so it only ever holds the holder
         * of the row being bound at that moment.
         */
        private ViewHolder holder;
        public DepositRecordListAdapter(Context context) {
            super(context);
        }

        public ArrayList<DepositRecord> getContentList() {
            return contentList;
        }

        /**
         * ArrayList.clone makes a shallow copy. Later changes to the caller's list do not change
         * what the adapter shows, but the record objects themselves are shared. A null argument
         * throws here.
         */
        public void setContentList(ArrayList<DepositRecord> contentList) {
            this.contentList = (ArrayList<DepositRecord>)contentList.clone();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contentList.size();
        }

        /**
         * Returns the position itself, not the record. Callers that need the DepositRecord must
         * read getContentList().get(position).
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Only a freshly inflated row gets its views looked up. A recycled convertView carries
            // its ViewHolder in its tag, so rebinding avoids repeated findViewById calls.
            if (convertView == null) {
                vi = layoutInflater.inflate(R.layout.viewholder_deposit_record_list, null);
                holder = new ViewHolder();
                holder.depositListNumber = (TextView)vi.findViewById(R.id.depositListNumber);
                holder.depositListName = (TextView)vi.findViewById(R.id.depositListName);
                holder.depositListName = (TextView)vi.findViewById(R.id.depositListName);
                holder.depositListStatus = (TextView)vi.findViewById(R.id.depositListStatus);
                holder.depositListAmount = (TextView)vi.findViewById(R.id.depositListAmount);
                holder.depositListFee = (TextView)vi.findViewById(R.id.depositListFee);
                holder.depositListDateTimeView = (DateTimeView) vi.findViewById(R.id.depositListDateTimeView);
                holder.depositListStatusIcon = (ImageView)vi.findViewById(R.id.depositListStatusIcon);
                holder.depositListStatusContainer = vi.findViewById(R.id.depositListStatusContainer);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is rewritten on each bind because a recycled row still shows the
            // previous record's text until it is overwritten.
            DepositRecord item = contentList.get(position);
            holder.depositListDateTimeView.setDateString(item.getCreated());
            holder.depositListName.setText(item.getTransType());
            holder.depositListAmount.setText(item.getAmount());
            holder.depositListFee.setText(item.getActual());
            holder.depositListStatus.setText(item.getStatus());
            holder.depositListNumber.setText(item.getDno());
            // Awaiting and processing share the grey badge with a circle icon, failure is red with
            // an X, and success is green with a tick. Each case sets both the background and the
            // icon so a recycled row does not keep the other half from an earlier status.
            switch (item.getStatusCode()){
                case DEPOSIT_AWAIT:
                case DEPOSIT_PROCESS:
                    holder.depositListStatusContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_backround_gray));
                    holder.depositListStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_circle_white));
                    break;
                case DEPOSIT_FAIL:
                    holder.depositListStatusContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_backround_red));
                    holder.depositListStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_x_white));
                    break;
                case DEPOSIT_SUCCESS:
                    holder.depositListStatusContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_backround_green));
                    holder.depositListStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_tick_white));
                    break;
            }
            return vi;
        }
        private class ViewHolder{
            DateTimeView depositListDateTimeView;
            TextView depositListNumber;
            TextView depositListName;
            TextView depositListAmount;
            TextView depositListFee;
            TextView depositListStatus;
            ImageView depositListStatusIcon;
            View depositListStatusContainer;
        }
    }

    /**
     * Same structure and copying rules as the deposit adapter, for WithdrawRecord rows in
     * viewholder_withdraw_record_list.
     */
    private class WithdrawRecordListAdapter extends AbsBaseAdapter {
        private ArrayList<WithdrawRecord> contentList = new ArrayList<WithdrawRecord>();
        private ViewHolder holder;

        public WithdrawRecordListAdapter(Context context) {
            super(context);
        }

        public ArrayList<WithdrawRecord> getContentList() {
            return contentList;
        }

        /**
         * Shallow copy as in the deposit adapter, followed by a refresh of the list.
         */
        public void setContentList(ArrayList<WithdrawRecord> contentList) {
            this.contentList = (ArrayList<WithdrawRecord>) contentList.clone();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The same recycle-and-bind pattern as the deposit rows: inflate and tag a ViewHolder for
         * a new row, or read it back from the tag of a recycled one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) {
                vi = layoutInflater.inflate(R.layout.viewholder_withdraw_record_list, null);
                holder = new ViewHolder();
                holder.withdrawListNumber = (TextView)vi.findViewById(R.id.withdrawListNumber);
                holder.withdrawListName = (TextView)vi.findViewById(R.id.withdrawListName);
                holder.withdrawListStatus = (TextView)vi.findViewById(R.id.withdrawListStatus);
                holder.withdrawListAmount = (TextView)vi.findViewById(R.id.withdrawListAmount);
                holder.withdrawListFee = (TextView)vi.findViewById(R.id.withdrawListFee);
                holder.withdrawListDateTimeView = (DateTimeView) vi.findViewById(R.id.withdrawListDateTimeView);
                holder.withdrawListStatusIcon = (ImageView)vi.findViewById(R.id.withdrawListStatusIcon);
                holder.withdrawListStatusContainer = vi.findViewById(R.id.withdrawListStatusContainer);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WithdrawRecord item = contentList.get(position);
            holder.withdrawListDateTimeView.setDateString(item.getCreated());
            // The title is the withdraw label string joined directly to the amount with no
            // separator. For example, a label "Withdraw" and amount "100" give "Withdraw100".
            holder.withdrawListName.setText(getString(R.string.main_fragment_withdraw)+item.getAmount());
            holder.withdrawListAmount.setText(item.getAmount());
            // The fee column shows getWfee here, while the deposit rows fill the same kind of
            // column from getActual.
            holder.withdrawListFee.setText(item.getWfee());
            holder.withdrawListStatus.setText(item.getStatus());
            holder.withdrawListNumber.setText(item.getDno());
            // Two status codes map to the green tick here, WITHDRAW_SUCCESS and WITHDRAW_COMPLETE.
            // Awaiting and processing share grey, and failure is red.
            switch (item.getStatusCode()){
                case WITHDRAW_AWAIT:
                case WITHDRAW_PROCESS:
                    holder.withdrawListStatusContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_backround_gray));
                    holder.withdrawListStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_circle_white));
                    break;
                case WITHDRAW_FAIL:
                    holder.withdrawListStatusContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_backround_red));
                    holder.withdrawListStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_x_white));
                    break;
                case WITHDRAW_SUCCESS:
                case WITHDRAW_COMPLETE:
                    holder.withdrawListStatusContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_backround_green));
                    holder.withdrawListStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_tick_white));
                    break;
            }

            return vi;
        }
        private class ViewHolder{
            DateTimeView withdrawListDateTimeView;
            TextView withdrawListNumber;
            TextView withdrawListName;
            TextView withdrawListAmount;
            TextView withdrawListFee;
            TextView withdrawListStatus;
            ImageView withdrawListStatusIcon;
            View withdrawListStatusContainer;
        }
    }

    /**
     * Binds TransferRecord rows into viewholder_transfer_record_list, showing the source and
     * target platform names and images alongside the amount and status.
     */
    private class TransferRecordListAdapter extends AbsBaseAdapter {
        private ArrayList<TransferRecord> contentList = new ArrayList<TransferRecord>();
        private ViewHolder holder;

        public TransferRecordListAdapter(Context context) {
            super(context);
        }

        public ArrayList<TransferRecord> getContentList() {
            return contentList;
        }

        public void setContentList(ArrayList<TransferRecord> contentList) {
            this.contentList = (ArrayList<TransferRecord>)contentList.clone();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Besides the text fields, each bind starts two image loads into the row's ImageViews
         * through the shared ImageLoader instance.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) {
                vi = layoutInflater.inflate(R.layout.viewholder_transfer_record_list, null);
                holder = new ViewHolder();
                holder.transferListOutGpName = (TextView)vi.findViewById(R.id.transferListOutGpName);
                holder.transferListInGpName = (TextView)vi.findViewById(R.id.transferListInGpName);
                holder.transferListStatus = (TextView)vi.findViewById(R.id.transferListStatus);
                holder.transferListAmount = (TextView)vi.findViewById(R.id.transferListAmount);
                holder.transferListNumber = (TextView)vi.findViewById(R.id.transferListNumber);
                holder.transferListOutGpImage = (ImageView) vi.findViewById(R.id.transferListOutGpImage);
                holder.transferListInGpImage = (ImageView) vi.findViewById(R.id.transferListInGpImage);
                holder.transferListDateTimeView = (DateTimeView) vi.findViewById(R.id.transferListDateTimeView);
                holder.transferListStatusIcon = (ImageView)vi.findViewById(R.id.transferListStatusIcon);
                holder.transferListStatusContainer = vi.findViewById(R.id.transferListStatusContainer);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getFinalResult supplies the status text for transfers, while the colour below comes
            // from getStatusCode.
            TransferRecord item = contentList.get(position);
            holder.transferListDateTimeView.setDateString(item.getCreated());
            holder.transferListOutGpName.setText(item.getOutgpname());
            holder.transferListInGpName.setText(item.getIngpname());
            holder.transferListAmount.setText(item.getTransAmount());
            holder.transferListStatus.setText(item.getFinalResult());
            holder.transferListNumber.setText(item.getDno());
            holder.transferListStatusIcon = (ImageView)vi.findViewById(R.id.transferListStatusIcon);
            holder.transferListStatusContainer = vi.findViewById(R.id.transferListStatusContainer);

            ImageLoader.getInstance().displayImage(BaseRetrofit.getStaticProtocol() + "://" + API.domain + item.getOutgpimage().replace("normal", "smallest"), holder.transferListOutGpImage, gpOptions);
            ImageLoader.getInstance().displayImage(BaseRetrofit.getStaticProtocol() + "://" + API.domain + item.getIngpimage().replace("normal", "smallest"), holder.transferListInGpImage, gpOptions);

            // Pending is grey with a circle, success green with a tick, and failure red with an X,
            // the same colour scheme as the other two adapters.
            switch (item.getStatusCode()){
                case STATUS_PENDING:
                    holder.transferListStatusContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_backround_gray));
                    holder.transferListStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_circle_white));
                    break;
                case STATUS_SUCCESS:
                    holder.transferListStatusContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_backround_green));
                    holder.transferListStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_tick_white));
                    break;
                case STATUS_FAIL:
                    holder.transferListStatusContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_backround_red));
                    holder.transferListStatusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_x_white));
                    break;
            }
            return vi;
        }
        /**
         * Holds both platform ImageViews in addition to the text views, so the image loads above
         * can target a recycled row without looking its views up again.
         */
        private class ViewHolder{
            DateTimeView transferListDateTimeView;
            TextView transferListNumber;
            TextView transferListOutGpName;
            TextView transferListInGpName;
            TextView transferListAmount;
            TextView transferListStatus;
            ImageView transferListOutGpImage;
            ImageView transferListInGpImage;
            ImageView transferListStatusIcon;
            View transferListStatusContainer;
        }
    }
}
