/*
 * Runs a bet-history screen where the user picks a date range, a platform type and a platform from
 * two linked wheels, then searches and sees the matching bets with page totals. At set-up, a copy
 * of the app-wide platform containers is filtered by the cached statuses and used to build the
 * wheels. Then a fresh game list and status list are fetched and the wheels are rebuilt.
 * gamePlatformContainerList is shared state: updateGameStatus rewrites it, setupPicker reads it,
 * and its first entry must be the ALL container. The search button relies on that. Each search
 * replaces historyListItemList, which row taps later index into.
 */
package com.obraro.haowin;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.asynchttpclient.GetGameListRx;
import com.obraro.asynchttpclient.GetGameStatusRx;
import com.obraro.asynchttpclient.GetHistoryListRx;
import com.obraro.baseclass.AbsActivity;
import com.obraro.baseclass.AbsBaseAdapter;
import com.obraro.customview.DateTimeView;
import com.obraro.customview.StartEndDatePicker;
import com.obraro.gameplatform.GamePlatform;
import com.obraro.gameplatform.GamePlatformContainer;
import com.obraro.gameplatform.GamePlatformType;
import com.obraro.object.HistoryListItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.util.WheelUtils;
import com.wx.wheelview.widget.WheelView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

/**
 * Handles taps on its own history list through onItemClick, which opens a detail dialog for the
 * tapped bet.
 */
public class HistoryListActivity extends AbsActivity implements AdapterView.OnItemClickListener {

    private StartEndDatePicker historyDatePicker;
    private View historyPlatformToggler;
    private ExpandableRelativeLayout historyPlatformContainer;

    private CollapsingToolbarLayout historyCollapsingToolbarLayout;
    private ExpandableRelativeLayout historyListExpandableEmptyView;
    private ListView historyListListView;
    private TextView historyPageTotalWinTextView;
    private TextView historyPageTotalBetTextView;

    private WheelView historyPlatformTypeWheel;
    private WheelView historyPlatformWheel;

    private TextView historyPlatformNameTextView;
    private ImageView historyPlatformGpImageView;
    private TextView historyPlatformGpNameTextView;

    /**
     * Holds the latest search result; each success replaces the whole list, and the adapter is
     * given a copy with the same order, so list positions line up.
     */
    private ArrayList<HistoryListItem> historyListItemList = new ArrayList<>();
    private HistoryListAdapter historyListAdapter;

    /**
     * Starts as code "0" paired with the "all" label and is the first entry put in
     * codeNamePairList.
     */
    private BasicNameValuePair selectedGameSite;

    private ArrayList<BasicNameValuePair> codeNamePairList = new ArrayList<>();
    /**
     * This screen's own list of platform types; the type wheel's positions map straight onto it,
     * with ALL at position 0 after updateGameStatus.
     */
    private ArrayList<GamePlatformContainer> gamePlatformContainerList = new ArrayList<>();

    @Override
    protected void findViewByID() {

        setContentView(R.layout.activity_history_list);

        // ArrayList.clone is shallow: the list is new but the containers inside are the app-wide
        // ones, which is why updateGameStatus builds fresh containers rather than editing these.
        gamePlatformContainerList = (ArrayList<GamePlatformContainer>) MyApplication.gamePlatformContainerList.clone();

        setProgressBar((ProgressBar) findViewById(R.id.progressBar));

        historyCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.historyCollapsingToolbarLayout);
        historyDatePicker = (StartEndDatePicker) findViewById(R.id.historyDatePicker);
        historyPlatformToggler = findViewById(R.id.historyPlatformToggler);
        historyPlatformNameTextView = (TextView) findViewById(R.id.historyPlatformNameTextView);
        historyPlatformTypeWheel = (WheelView) findViewById(R.id.historyPlatformTypeWheel);
        historyPlatformWheel = (WheelView) findViewById(R.id.historyPlatformWheel);
        historyPlatformContainer = (ExpandableRelativeLayout) findViewById(R.id.historyPlatformContainer);
        historyListExpandableEmptyView = (ExpandableRelativeLayout) findViewById(R.id.historyListExpandableEmptyView);
        historyListListView = (ListView) findViewById(R.id.historyListListView);
        historyPageTotalWinTextView = (TextView) findViewById(R.id.historyPageTotalWinTextView);
        historyPageTotalBetTextView = (TextView) findViewById(R.id.historyPageTotalBetTextView);
        historyPlatformGpNameTextView = (TextView) findViewById(R.id.historyPlatformGpNameTextView);
        historyPlatformGpImageView = (ImageView) findViewById(R.id.historyPlatformGpImageView);

        selectedGameSite = new BasicNameValuePair("0", getString(R.string.history_list_group_all));
        codeNamePairList.add(selectedGameSite);

        historyListListView.setOnItemClickListener(this);

        // Both totals show "0" until the first search returns.
        historyPageTotalWinTextView.setText("0");
        historyPageTotalBetTextView.setText("0");

        historyListAdapter = new HistoryListAdapter(this);
        historyListListView.setAdapter(historyListAdapter);
        // The adapter stores its own clone of this list, so later searches must pass each new list
        // in again to change the rows.
        historyListAdapter.setContentList(historyListItemList);

        // setNestedScrollingEnabled exists on View only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            historyListListView.setNestedScrollingEnabled(true);
        }

        findViewById(R.id.historyPlatformSearchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches are ignored while the base class reports a load in progress, so taps
                // can't stack overlapping requests.
                if (!isLoading()) {
                    // The first type entry is the "all platforms" container
                    if (historyPlatformTypeWheel.getCurrentPosition() == 0) {
                        // The ALL entry sends the fixed id "10000" in place of a single platform's
                        // gpid.
                        reuqestGetHistoryListRx("10000");
                    } else {
                        // Maps the platform wheel's position to its adapter list; for a type with
                        // no kept platforms this picks the dummy entry updateGameStatus added.
                        GamePlatform gamePlatform = ((HistoryWheelGpAdapter) historyPlatformWheel.getAdapter()).getContentList().get(historyPlatformWheel.getCurrentPosition());
                        reuqestGetHistoryListRx(gamePlatform.getGpid());
                    }

                }

            }
        });

        // Tapping the empty-result area folds the empty notice away if it is showing.
        findViewById(R.id.historyListEmptyViewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyListExpandableEmptyView.isExpanded()) {
                    historyListExpandableEmptyView.collapse();
                }
            }
        });

        // Scroll flags of 0 pin the collapsing toolbar; a search returning more than three rows
        // lets it scroll away.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) historyCollapsingToolbarLayout.getLayoutParams();
        params.setScrollFlags(0);
        historyCollapsingToolbarLayout.setLayoutParams(params);

        // Uses the statuses already cached in MyApplication so the wheels can be filled at once.
        // refreshGamesList then fetches both lists again and calls these two steps a second time.
        updateGameStatus(MyApplication.gamePlatformStatusList);
        setupPicker();
        refreshGamesList();

    }


    /**
     * Builds the type wheel over gamePlatformContainerList and the platform wheel over the
     * selected type's platforms. It hands the type wheel a map from each container to its
     * platforms so the second wheel can be fed the list for the chosen type. It also keeps the
     * header text and icon in step with both wheels.
     */
    private void setupPicker() {
        historyPlatformTypeWheel.setWheelAdapter(new HistoryWheelTypeAdapter(this));
        historyPlatformTypeWheel.setWheelData(gamePlatformContainerList);
        historyPlatformTypeWheel.setSkin(WheelView.Skin.Holo);
        // Each wheel shows five rows at a time.
        historyPlatformTypeWheel.setWheelSize(5);
        historyPlatformTypeWheel.setWheelClickable(true);

        historyPlatformWheel.setWheelAdapter(new HistoryWheelGpAdapter(this));

        HashMap<GamePlatformContainer, List<GamePlatform>> subDatas = createSubDatas();
        // The platform wheel starts on the list of whichever type is selected when set-up runs.
        historyPlatformWheel.setWheelData(subDatas.get(gamePlatformContainerList.get(historyPlatformTypeWheel.getSelection())));
        historyPlatformWheel.setSkin(WheelView.Skin.Holo);
        historyPlatformWheel.setWheelSize(5);
        historyPlatformWheel.setWheelClickable(true);

        // join and joinDatas link the wheels. The map is keyed by the same container objects the
        // type wheel holds, so a selected container finds its list.
        historyPlatformTypeWheel.join(historyPlatformWheel);
        historyPlatformTypeWheel.joinDatas(subDatas);

        historyPlatformTypeWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // For a real type the header shows the type's first platform, which is the
                // platform wheel's first row. updateGameStatus guarantees at least one entry, even
                // if only a dummy, so get(0) has something to read.
                GamePlatformContainer gamePlatformContainer = (GamePlatformContainer) o;
                historyPlatformNameTextView.setText(gamePlatformContainer.getType().getName());

                if (gamePlatformContainer.getType() == GamePlatformType.ALL) {
                    historyPlatformGpNameTextView.setText("");
                    historyPlatformGpImageView.setVisibility(View.INVISIBLE);
                } else {
                    historyPlatformGpNameTextView.setText(gamePlatformContainer.getGamePlatformList().get(0).getGpname());
                    historyPlatformGpImageView.setVisibility(View.VISIBLE);

                    // Icon URL is protocol, "://", domain, then the image path with every "normal"
                    // replaced by "smallest", e.g. "/img/normal/a.png" becomes
                    // "/img/smallest/a.png".
                    ImageLoader.getInstance().displayImage(
                            BaseRetrofit.getStaticProtocol() + "://" + API.domain + gamePlatformContainer.getGamePlatformList().get(0).getImage().replace("normal", "smallest"),
                            historyPlatformGpImageView);
                }
            }
        });

        historyPlatformWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // While the type wheel sits on ALL, platform picks leave the header blank, as the
                // type listener set it.
                if (historyPlatformTypeWheel.getCurrentPosition() != 0) {
                    GamePlatform gamePlatform = (GamePlatform) o;
                    historyPlatformGpNameTextView.setText(gamePlatform.getGpname());

                    ImageLoader.getInstance().displayImage(
                            BaseRetrofit.getStaticProtocol() + "://" + API.domain + gamePlatform.getImage().replace("normal", "smallest"),
                            historyPlatformGpImageView);
                }
            }
        });

        // Registers the platform toggler and its expandable panel with the date picker, alongside
        // the picker's own toggleable views.
        historyDatePicker.addToggleableView(historyPlatformToggler, historyPlatformContainer);
    }

    /**
     * Maps each container to a shallow clone of its platform list, so the wheels get list objects
     * separate from the containers' own lists.
     */
    private HashMap<GamePlatformContainer, List<GamePlatform>> createSubDatas() {
        HashMap<GamePlatformContainer, List<GamePlatform>> map = new HashMap<>();
        for (GamePlatformContainer gamePlatformContainer : gamePlatformContainerList) {
            map.put(gamePlatformContainer, (List<GamePlatform>) gamePlatformContainer.getGamePlatformList().clone());
        }
        return map;
    }

    /**
     * Rebuilds gamePlatformContainerList with ALL first and, per type, only platforms whose gpid
     * matches a status id. Matched platforms also get that status set. Example: a type with A, B,
     * C and statuses for A and C becomes a new container holding A and C. A type left with nothing
     * gets one dummy platform. The counter i tracks the new container created for the current loop
     * step.
     */
    private void updateGameStatus(ArrayList<GamePlatform.Status> gameSiteStatusList) {
        // Works from a copy because the live list is cleared just below and refilled from this
        // copy.
        ArrayList<GamePlatformContainer> toCheckContainer = (ArrayList<GamePlatformContainer>) gamePlatformContainerList.clone();
        // ALL is added only when missing. refreshGamesList already inserts it, so the second call
        // through that path still ends with a single ALL entry.
        if (toCheckContainer.get(0).getType() != GamePlatformType.ALL) {
            toCheckContainer.add(0, new GamePlatformContainer(GamePlatformType.ALL));
        }

        gamePlatformContainerList.clear();

        int i = 0;
        for (GamePlatformContainer gpContainer : toCheckContainer) {
            gamePlatformContainerList.add(new GamePlatformContainer(gpContainer.getType()));

            // The platforms are read from the shared container and the kept ones go to this
            // screen's own container, so the shared lists stay as they are.
            for (GamePlatform item : gpContainer.getGamePlatformList()) {
                // A platform missing from this status list is dropped here; the platform objects
                // are shared with MyApplication, so its own status is left as it is.
                GamePlatform.Status status = null;

                // Every status is checked; if two share an id, the later one is the status left on
                // the platform.
                for (GamePlatform.Status itemStatus : gameSiteStatusList) {
                    if (item.getGpid().equals(itemStatus.getId())) {
                        item.setStatus(status = itemStatus);
                    }
                }

                if (status != null) {
                    gamePlatformContainerList.get(i).getGamePlatformList().add(item);
                }
            }

            // An empty type gets a dummy row so each wheel list and the header's get(0) always
            // have an entry.
            if (gamePlatformContainerList.get(i).getGamePlatformList().size() == 0) {
                gamePlatformContainerList.get(i).getGamePlatformList().add(GamePlatform.createDummyInstance());
            }

            i++;
        }
    }

    /**
     * Chains two requests: the game list replaces gamePlatformContainerList, with ALL put at index
     * 0, and then the status request runs. Its result goes through updateGameStatus and
     * setupPicker. Either an error or normal completion ends the loading state.
     */
    private void refreshGamesList() {
        Disposable d = new GetGameListRx(this).execute()
                .flatMap(new Function<ArrayList<GamePlatformContainer>, Observable<ArrayList<GamePlatform.Status>>>() {
                    @Override
                    public Observable<ArrayList<GamePlatform.Status>> apply(@NonNull ArrayList<GamePlatformContainer> containerList) throws Exception {

                        // Clones the received list so inserting ALL does not change the list the
                        // request emitted.
                        gamePlatformContainerList = (ArrayList<GamePlatformContainer>) containerList.clone();
                        gamePlatformContainerList.add(0, new GamePlatformContainer(GamePlatformType.ALL));

                        return new GetGameStatusRx(HistoryListActivity.this).execute();
                    }
                })
                .subscribe(new Consumer<ArrayList<GamePlatform.Status>>() {
                    @Override
                    public void accept(@NonNull ArrayList<GamePlatform.Status> gameSiteStatusList) throws Exception {
                        updateGameStatus(gameSiteStatusList);
                        setupPicker();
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

        // Kept in the base class's disposableManager with this screen's other subscriptions.
        disposableManager.add(d);
    }

    /**
     * Builds a history request from the date picker's start and end calendars and the given gpid.
     * On success it fills the list, totals, empty notice and toolbar behaviour.
     */
    private void reuqestGetHistoryListRx(String gpid) {
        GetHistoryListRx getHistoryListRx = new GetHistoryListRx(this);
        getHistoryListRx.setParamStartDateCalendar(historyDatePicker.getStartDateCalendar());
        getHistoryListRx.setParamEndDateCalendar(historyDatePicker.getEndDateCalendar());
        getHistoryListRx.setParamGpId(gpid);

        Disposable d = getHistoryListRx.execute()
                .subscribe(new Consumer<ArrayList<HistoryListItem>>() {
                    @Override
                    public void accept(@NonNull ArrayList<HistoryListItem> historyItems) throws Exception {
                        // The field and the adapter are both updated; the adapter copies the list,
                        // keeping positions equal for onItemClick.
                        historyListItemList = historyItems;
                        historyListAdapter.setContentList(historyListItemList);

                        boolean notEmpty = true;

                        // An empty result opens the empty notice; a non-empty one closes it only
                        // if it is open.
                        if (historyItems.size() == 0) {
                            notEmpty = false;
                            historyListExpandableEmptyView.expand();
                        } else if (historyListExpandableEmptyView.isExpanded()) {
                            historyListExpandableEmptyView.collapse();
                        }

                        double totalWin = 0;
                        double totalBet = 0;

                        // Amounts come as strings that may hold thousands separators; commas are
                        // stripped before parsing, e.g. "1,234.50" becomes 1234.5.
                        for (HistoryListItem item : historyItems) {
                            totalWin += Double.parseDouble(item.getWin().replaceAll(",", ""));
                            totalBet += Double.parseDouble(item.getBetAmt().replaceAll(",", ""));
                        }

                        // Pattern "0.00#" prints two or three decimals, e.g. 1234.5 becomes
                        // "1234.50", 0.1234 becomes "0.123" and -3 becomes "-3.00".
                        DecimalFormat decimalFormat = new DecimalFormat("0.00#");

                        String totalWinString = decimalFormat.format(totalWin);
                        String totalBetString = decimalFormat.format(totalBet);

                        // A positive total gets a "+" prefix and green text, e.g. "+1234.50". Zero
                        // is black, and a negative total, which already carries its minus sign, is
                        // red.
                        if (totalWin > 0) {
                            totalWinString = "+" + totalWinString;
                            historyPageTotalWinTextView.setTextColor(ContextCompat.getColor(HistoryListActivity.this, R.color.green));
                        } else if (totalWin == 0) {
                            historyPageTotalWinTextView.setTextColor(ContextCompat.getColor(HistoryListActivity.this, R.color.black));
                        } else {
                            historyPageTotalWinTextView.setTextColor(ContextCompat.getColor(HistoryListActivity.this, R.color.red));
                        }

                        historyPageTotalWinTextView.setText(totalWinString);
                        historyPageTotalBetTextView.setText(totalBetString);

                        // With results on screen, the picker panels fold after half a second.
                        if (notEmpty) {
                            collapseAllWithDelayRx(500);
                        }

                        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) historyCollapsingToolbarLayout.getLayoutParams();
                        // More than three rows lets the toolbar scroll away with the list; three
                        // or fewer keep it pinned.
                        params.setScrollFlags(historyItems.size() > 3 ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL : 0);
                        historyCollapsingToolbarLayout.setLayoutParams(params);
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

        // The loading state is set here and cleared by the error or completion callback; until
        // then the search button ignores taps.
        onLoading();
        disposableManager.add(d);
    }

    /**
     * Emits once after ms milliseconds. delay waits off the main thread and observeOn brings the
     * callback back to it, where views may be changed. The subscription is tracked with the
     * others.
     */
    public void collapseAllWithDelayRx(int ms) {
        disposableManager.add(Observable.just(true)
                .delay(ms, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        historyDatePicker.collapseAll();
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // Back first folds any open picker panel and leaves the screen only once all are folded.
        if (!historyDatePicker.isAllCollapsed()) {
            historyDatePicker.collapseAll();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event goes through onBackPressed and is consumed; every other key
        // keeps the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onBackPressed();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads the activity's list rather than the adapter, since the adapter's getItem returns
        // only the position.
        HistoryListItem item = historyListItemList.get(position);
        String title = item.getGpType();

        // Each detail line is a localized label followed by the item's value and a newline; the
        // platform type serves as the dialog title.
        String content = getString(R.string.history_list_content_game) + item.getBetContent() + "\n" +
                getString(R.string.history_list_content_bet_no) + item.getBetNo() + "\n" +
                getString(R.string.history_list_content_bet) + item.getBetAmt() + "\n" +
                getString(R.string.history_list_content_win) + item.getWin() + "\n" +
                getString(R.string.history_list_content_status) + item.getSettleName() + "\n" +
                getString(R.string.history_list_content_time) + item.getBetTime() + "\n" +
                getString(R.string.history_list_content_water) + item.getValidAmt() + "\n" +
                getString(R.string.history_list_content_pay) + item.getPayout() + "\n";

        // Strips every "<br />" from the text, e.g. a bet content "A<br />B" shows as "AB".
        content = content.replace("<br />", "");

        setCancelableAlertDialog(title, content, getString(R.string.util_confirm), null);
    }

    /**
     * Wheel adapter for platform types. Each row is a WheelItem showing the type's name, drawn
     * from mList, the list set through setWheelData.
     */
    public class HistoryWheelTypeAdapter extends BaseWheelAdapter<GamePlatformContainer> {

        protected LayoutInflater layoutInflater;
        private Context context;
        private ViewHolder holder;

        public HistoryWheelTypeAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(this.context);
        }

        public List<GamePlatformContainer> getContentList() {
            return mList;
        }

        @Override
        public View bindView(int position, View view, ViewGroup viewGroup) {
            // Reuses the row passed in and creates a WheelItem only when there is none.
            if (view == null) {
                view = new WheelItem(context);
            }

            WheelItem item = (WheelItem) view;
            item.setText(mList.get(position).getType().getName());
            return view;
        }

        private class ViewHolder {
            TextView historyWheelTypeName;
        }
    }

    /**
     * Wheel row built in code: a centred horizontal LinearLayout 45dp high holding an icon and a
     * single line of text.
     */
    public class WheelItem extends FrameLayout {
        private TextView mText;
        private ImageView mImage;

        public WheelItem(Context context) {
            super(context);
            init();
        }

        public WheelItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public WheelItem(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {

            LinearLayout layout = new LinearLayout(getContext());
            // Converts 45dp to pixels with WheelUtils.dip2px so the row height scales with screen
            // density.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    WheelUtils.dip2px(getContext(), 45));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(20, 20, 20, 20);
            layout.setGravity(Gravity.CENTER);
            addView(layout, layoutParams);

            mImage = new ImageView(getContext());
            mImage.setTag(100);
            // The icon starts GONE, so type rows show text only; the platform adapter switches it
            // to VISIBLE or INVISIBLE.
            mImage.setVisibility(View.GONE);
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            imageParams.rightMargin = 5;
            layout.addView(mImage, imageParams);

            mText = new TextView(getContext());
            mText.setTag(101);
            // Long names are cut with an ellipsis at the end to stay on one line.
            mText.setEllipsize(TextUtils.TruncateAt.END);
            mText.setSingleLine();
            mText.setIncludeFontPadding(false);
            mText.setGravity(Gravity.CENTER);
            mText.setTextColor(Color.BLACK);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layout.addView(mText, textParams);
        }

        public void setText(CharSequence text) {
            mText.setText(text);
        }

        public ImageView getImageView() {
            return mImage;
        }
    }

    private class ViewHolder {
        ImageView historyWheelGpImage;
        TextView historyWheelGpName;
    }

    /**
     * Wheel adapter for the platforms of the chosen type; the search button reads getContentList
     * to turn the wheel position into a platform.
     */
    public class HistoryWheelGpAdapter extends BaseWheelAdapter<GamePlatform> {

        protected LayoutInflater layoutInflater;
        private Context context;
        private ViewHolder holder;

        public HistoryWheelGpAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(this.context);
        }

        public List<GamePlatform> getContentList() {
            return mList;
        }

        @Override
        public View bindView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new WheelItem(context);
            }

            WheelItem item = (WheelItem) view;

            GamePlatform gamePlatform = mList.get(position);

            // Dummy rows show no text and an INVISIBLE icon, which still takes up its space, so
            // the row keeps its size.
            if (gamePlatform.isDummy()) {
                item.getImageView().setVisibility(View.INVISIBLE);
                item.setText("");
            } else {
                item.setText(gamePlatform.getGpname());
                item.getImageView().setVisibility(View.VISIBLE);
            }

            // Uses the same icon URL scheme as the header: the "normal" path swapped for
            // "smallest".
            ImageLoader.getInstance().displayImage(
                    BaseRetrofit.getStaticProtocol() + "://" + API.domain + gamePlatform.getImage().replace("normal", "smallest"),
                    item.getImageView());

            return view;
        }

    }

    /**
     * ListView adapter over its own copy of the history items; rows are recycled and their child
     * views are cached in a ViewHolder kept as the row's tag.
     */
    private class HistoryListAdapter extends AbsBaseAdapter {

        private ArrayList<HistoryListItem> contentList = new ArrayList<>();
        private ViewHolder holder;

        public HistoryListAdapter(Context context) {
            super(context);
        }

        public ArrayList<HistoryListItem> getContentList() {
            return contentList;
        }

        public void setContentList(ArrayList<HistoryListItem> contentList) {
            // Stores a shallow clone, so the rows change only when a new list is passed in here,
            // which also triggers a redraw.
            this.contentList = (ArrayList<HistoryListItem>) contentList.clone();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the item, as the row's object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A new row is inflated and its child views are looked up once; a recycled row gets
            // them back from its tag.
            if (convertView == null) {
                vi = layoutInflater.inflate(R.layout.viewholder_history_list, null);
                holder = new ViewHolder();

                holder.historyListNumber = (TextView) vi.findViewById(R.id.historyListNumber);
                holder.historyListImage = (ImageView) vi.findViewById(R.id.historyListImage);
                holder.historyListName = (TextView) vi.findViewById(R.id.historyListName);
                holder.historyListDateTimeView = (DateTimeView) vi.findViewById(R.id.historyListDateTimeView);
                holder.historyListType = (TextView) vi.findViewById(R.id.historyListType);
                holder.historyListAmount = (TextView) vi.findViewById(R.id.historyListAmount);
                holder.historyListWin = (TextView) vi.findViewById(R.id.historyListWin);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HistoryListItem item = contentList.get(position);

            holder.historyListNumber.setText(item.getBetNo());
            holder.historyListName.setText(item.getGpType());
            holder.historyListDateTimeView.setDateString(item.getBetTime());
            holder.historyListType.setText(item.getSettleName());

            // The status text is orange when it equals either of the two finished-status strings
            // and gray otherwise.
            boolean isOrange = item.getSettleName().equals(getString(R.string.history_list_finish1)) || item.getSettleName().equals(getString(R.string.history_list_finish2));

            holder.historyListType.setTextColor(ContextCompat.getColor(context, isOrange ? R.color.orange : R.color.gray));

            holder.historyListAmount.setText(item.getBetAmt());
            // Strips commas as the totals do, e.g. "-1,000" parses to -1000.0 and shows in red as
            // given.
            double winAmount = Double.parseDouble(item.getWin().replaceAll(",", ""));

            if (winAmount > 0) {
                // Adds "+" to the server's own text without reformatting it, e.g. "1,200" shows as
                // "+1,200" in green.
                holder.historyListWin.setText("+" + item.getWin());
                holder.historyListWin.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else if (winAmount == 0) {
                holder.historyListWin.setText(item.getWin());
                holder.historyListWin.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else {
                holder.historyListWin.setText(item.getWin());
                holder.historyListWin.setTextColor(ContextCompat.getColor(context, R.color.red));
            }

            // gpOptions shows the all-platform icon while loading, for an empty URL and on
            // failure.
            ImageLoader.getInstance().displayImage(
                    BaseRetrofit.getStaticProtocol() + "://" + API.domain + item.getGpImage().replace("normal", "smallest"),
                    holder.historyListImage,
                    gpOptions
            );

            return vi;
        }

        private class ViewHolder {

            TextView historyListNumber;
            ImageView historyListImage;
            TextView historyListName;
            DateTimeView historyListDateTimeView;
            TextView historyListType;
            TextView historyListAmount;
            TextView historyListWin;
        }

    }

    /**
     * Shared by every history row's icon; images are cached both in memory and on disk.
     */
    DisplayImageOptions gpOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.betrecord_icon_all_platform)
            .showImageForEmptyUri(R.drawable.betrecord_icon_all_platform)
            .showImageOnFail(R.drawable.betrecord_icon_all_platform)
            .build();
}
