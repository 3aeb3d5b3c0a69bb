/*
 * Shows the messages for a date range picked in a day tab, in a list where at most one row at a
 * time shows its full text. The search button builds a request from the tab's start and end dates.
 * The response replaces the activity's list and is passed to the adapter as a copy. It also opens
 * or closes an empty-state panel and decides whether the collapsing toolbar may scroll away. A row
 * tap flips expand flags on the activity's list and hands it to the adapter again, so the adapter
 * always draws from its own snapshot.
 */
package com.obraro.haowin;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.obraro.asynchttpclient.GetMessageListRx;
import com.obraro.baseclass.AbsActivity;
import com.obraro.baseclass.AbsBaseAdapter;
import com.obraro.customview.DateTimeView;
import com.obraro.customview.FixedDaysTabLayout;
import com.obraro.object.Message;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * findViewByID overrides an AbsActivity method. setProgressBar, isLoading, onLoading,
 * onFinishLoading and disposableManager are all inherited from that base class.
 */
public class MessageListActivity extends AbsActivity implements AdapterView.OnItemClickListener {

    private CollapsingToolbarLayout messageCollapsingToolbarLayout;
    private ListView messageListView;
    private FixedDaysTabLayout messageDaysTab;
    private MessageListAdapter messageListAdapter;
    /**
     * Holds a shallow copy of the last response. onItemClick uses list positions as indexes into
     * it, which lines up with the adapter because the adapter copies this same list.
     */
    private ArrayList<Message> messageList = new ArrayList<>();
    /**
     * Expanded only after a response with no messages, or until the user taps its container.
     */
    private ExpandableRelativeLayout messageExpandableEmptyView;

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_message_list);
        setProgressBar((ProgressBar) findViewById(R.id.progressBar));
        messageCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.messageCollapsingToolbarLayout);
        messageListView = (ListView) findViewById(R.id.messageListView);
        messageDaysTab = (FixedDaysTabLayout) findViewById(R.id.messageDaysTab);
        messageExpandableEmptyView = (ExpandableRelativeLayout) findViewById(R.id.messageExpandableEmptyView);

        messageListView.setOnItemClickListener(this);
        messageListAdapter = new MessageListAdapter(this);
        messageListView.setAdapter(messageListAdapter);

        // setNestedScrollingEnabled exists only from API 21. It lets the ListView's scrolling
        // drive the AppBarLayout once scroll flags are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            messageListView.setNestedScrollingEnabled(true);
        }

        findViewById(R.id.messageSearchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is running. Loading is marked in
                // reuqestGetMessageListRx and cleared by its error or completion handler.
                if (!isLoading()) {
                    reuqestGetMessageListRx();
                }
            }
        });
        findViewById(R.id.messageEmptyViewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageExpandableEmptyView.isExpanded()) {
                    messageExpandableEmptyView.collapse();
                }
            }
        });
        // Keeps the empty panel closed before any search has run.
        if (messageExpandableEmptyView.isExpanded()) {
            messageExpandableEmptyView.collapse();
        }

        // Flags of 0 pin the toolbar until a response with more than three messages switches on
        // SCROLL.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) messageCollapsingToolbarLayout.getLayoutParams();
        params.setScrollFlags(0);
        messageCollapsingToolbarLayout.setLayoutParams(params);
    }

    private void reuqestGetMessageListRx() {
        GetMessageListRx getMessageListRx = new GetMessageListRx(this);
        // Asks for a single page from offset 0 with a page size of 1000, covering the dates
        // selected in messageDaysTab.
        getMessageListRx.setParamPageCount(1000);
        getMessageListRx.setParamOffSet(0);
        getMessageListRx.setParamStartDateCalendar(messageDaysTab.getSelectedStartDate());
        getMessageListRx.setParamEndDateCalendar(messageDaysTab.getEndDate());

        // The three handlers are success, error and completion. Only error and completion call
        // onFinishLoading, so loading clears whether the request fails or ends normally.
        Disposable d = getMessageListRx.execute().subscribe(new Consumer<ArrayList<Message>>() {
            @Override
            public void accept(@NonNull ArrayList<Message> response) throws Exception {
                // An empty response opens the panel. A non-empty one closes it only if it is open.
                if (response.size() == 0) {
                    messageExpandableEmptyView.expand();
                } else if (messageExpandableEmptyView.isExpanded()) {
                    messageExpandableEmptyView.collapse();
                }

                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) messageCollapsingToolbarLayout.getLayoutParams();
                // Example: 4 messages set SCROLL, so the toolbar scrolls off with the list. 3 or
                // fewer set 0, so it stays fixed.
                if (response.size() > 3) {

                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                } else {
                    params.setScrollFlags(0);
                }
                messageCollapsingToolbarLayout.setLayoutParams(params);

                // ArrayList.clone is shallow, so the Message objects are shared by the response,
                // messageList and the adapter's copy.
                messageList = (ArrayList<Message>) response.clone();
                // Any expand flags already set on the Message objects are shown as they stand.
                messageListAdapter.setContentList(messageList);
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
        onLoading();
        disposableManager.add(d);
    }

    /**
     * Accordion toggle. Example: row 2 is open and row 2 is tapped: alreadyExpand is true, every
     * flag is cleared, and row 2 is set to false, so all rows close. Tapping row 0 instead opens
     * row 0 and closes row 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean alreadyExpand = messageList.get(position).isExpand();
        for (Message item : messageList) {
            item.setExpand(false);
        }
        messageList.get(position).setExpand(!alreadyExpand);
        // Re-setting the list makes the adapter copy it and call notifyDataSetChanged, so the rows
        // redraw with the new flags.
        messageListAdapter.setContentList(messageList);
    }

    /**
     * Draws rows only from contentList. getItem and getItemId both return the position rather than
     * a Message.
     */
    private class MessageListAdapter extends AbsBaseAdapter {
        /**
         * Replaced on every getView call and used only within that call.
         */
        private ViewHolder holder;
        private ArrayList<Message> contentList = new ArrayList<>();

        public MessageListAdapter(Context context) {
            super(context);
        }

        public ArrayList<Message> getContentList() {
            return contentList;
        }

        public void setContentList(ArrayList<Message> contentList) {
            // The list itself is copied, so later adds or removes on the caller's list don't
            // change getCount until the next call. The elements stay shared.
            this.contentList = (ArrayList<Message>) contentList.clone();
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View vi;
            // With no recycled view, inflates a new row and caches its child views in a holder
            // stored as the view's tag. Otherwise it reads the holder back from the recycled
            // view's tag.
            if (convertView == null) {
                vi = layoutInflater.inflate(R.layout.viewholder_message_list, null);
                holder = new ViewHolder();
                holder.messageListName = (TextView) vi.findViewById(R.id.messageListName);
                holder.messageListContent = (TextView) vi.findViewById(R.id.messageListContent);
                holder.messageListContentFull = (TextView) vi.findViewById(R.id.messageListContentFull);
                holder.messageListContentContainer = vi.findViewById(R.id.messageListContentContainer);
                holder.messageListContentFullExpandableView = (ExpandableRelativeLayout) vi.findViewById(R.id.messageListContentFullExpandableView);
                holder.messageListDateTimeView = (DateTimeView) vi.findViewById(R.id.messageListDateTimeView);

                vi.setTag(holder);
            } else {
                vi = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            final Message item = contentList.get(position);

            holder.messageListName.setText(item.getTitle());
            holder.messageListContent.setText(item.getContent());
            holder.messageListContentFull.setText(item.getContent());
            // The short content and the full content both get the same text. Which one shows
            // depends on the expand state below.
            holder.messageListDateTimeView.setDateString(item.getCreated());

            // A duration of 0 sets the state at once, so a recycled row never animates from the
            // previous item's state. INVISIBLE hides the short text but keeps its space.
            if (item.isExpand()) {
                holder.messageListContentFullExpandableView.expand(0, null);
                holder.messageListContentContainer.setVisibility(View.INVISIBLE);
            } else {
                holder.messageListContentFullExpandableView.collapse(0, null);
                holder.messageListContentContainer.setVisibility(View.VISIBLE);
            }
            return vi;
        }

        private class ViewHolder {
            TextView messageListName;
            TextView messageListContent;
            TextView messageListContentFull;
            View messageListContentContainer;
            ExpandableRelativeLayout messageListContentFullExpandableView;
            DateTimeView messageListDateTimeView;
        }
    }


}
