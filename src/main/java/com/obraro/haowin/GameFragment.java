/*
 * Shows a tabbed grid of games and launches the chosen one in a web view. Tab 0 lists a play
 * history kept as a JSON array in shared preferences. The later tabs are rebuilt from
 * MyApplication.gamePlatformContainerList, one per GAME-type platform that has a status. Selecting
 * a tab fills the grid through GameListAdapter or GameListCustomAdapter and rebuilds the group
 * tabs and the category spinner, and those two narrow the grid and feed the search dropdown. A
 * grid item, the big-game button or a search suggestion passes login, platform, name-length and
 * maintenance checks before doPlayGameProcess zips three requests and opens the game. tabGameMap,
 * which maps tab positions to platforms, is the state that all of these paths share.
 */
package com.obraro.haowin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.asynchttpclient.EnterGameRx;
import com.obraro.asynchttpclient.RegGameRx;
import com.obraro.asynchttpclient.TransferAllToGameRx;
import com.obraro.baseclass.AbsBaseAdapter;
import com.obraro.baseclass.AbsFragment;
import com.obraro.gameplatform.GamePlatform;
import com.obraro.gameplatform.GamePlatformCategory;
import com.obraro.gameplatform.GamePlatformChild;
import com.obraro.gameplatform.GamePlatformContainer;
import com.obraro.gameplatform.GamePlatformCustom;
import com.obraro.gameplatform.GamePlatformGroup;
import com.obraro.gameplatform.GamePlatformType;
import com.obraro.util.SharePrefUtil;
import com.obraro.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Serves as its own refresh, grid-click and platform-tab listener, so the refresh, tap and
 * tab-change callbacks below drive most changes of the screen's state.
 */
public class GameFragment extends AbsFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener,
        TabLayout.OnTabSelectedListener {

    /**
     * Holds the group tab strip; it is expanded only while a platform with groups is selected and
     * collapsed for custom platforms and the history tab.
     */
    private ExpandableRelativeLayout gameFragmentGroupExpandableView;

    /**
     * Widens on focus and shrinks back on blur through expand and collapse; its suggestion adapter
     * is replaced each time selectCategory runs for a platform.
     */
    private AutoCompleteTextView gameFragmentSearchEditText;

    /**
     * Acts as a "clear history" button; onTabSelected shows it only on the history tab and hides
     * it on platform tabs.
     */
    private EditText gameFragmentClearEditText;

    /**
     * Position 0 is the history tab added by addHistoryTab, and positions from 1 up are platform
     * tabs whose platforms are stored in tabGameMap under the same position.
     */
    private TabLayout gameFragmentTabs;

    /**
     * Each tab carries its GamePlatformGroup as its tag, which the group listener and
     * selectCategory read back.
     */
    private TabLayout gameFragmentGroupTabs;

    /**
     * Its current width is the target width that expand and collapse measure the search box
     * against.
     */
    private View gameFragmentCatagoryContainer;

    private TextView gameFragmentCatagoryTextView;

    /**
     * Item 0 of this spinner is always the "all" entry prepended by addAllCategoryDummyToList, so
     * real categories start at position 1.
     */
    private Spinner gameFragmentCatagorySpinner;

    private GridView gameFragmentGridView;

    /**
     * Shown instead of the grid only for a custom platform whose isBig is true; its button
     * launches the first custom entry.
     */
    private View gameFragmentBigGameContainer;

    private ImageView gameFragmentBigGameImageView;

    /**
     * Visible when the history tab has no entries, and hidden on platform tabs.
     */
    private View gameFragmentNoRecordContainer;

    /**
     * Replaced on every updateCategorySpinner call, and its content list positions match the
     * spinner positions that selectCategory receives.
     */
    private GamePlatformCategoryAdapter gamePlatformCategoryAdapter;

    /**
     * Assigned only in selectCategory, and the suggestion click handler reads its filtered list to
     * find the tapped child.
     */
    private GamePlatformSearchAdapter gamePlatformSearchAdapter;

    /**
     * Grid adapter for child lists: the history, a whole platform, a group, or one category of
     * either.
     */
    private GameListAdapter gameSiteListAdapter;

    /**
     * Grid adapter for a custom platform's sub-platforms, switched in by onTabSelected in place of
     * gameSiteListAdapter.
     */
    private GameListCustomAdapter gameListCustomAdapter;

    /**
     * Keys are positions in gameFragmentTabs and values are the platforms shown there; the history
     * tab has no entry, so a null lookup means the history tab.
     */
    private HashMap<Integer, GamePlatform> tabGameMap = new HashMap<>();

    /**
     * Pending platform to select after the next tab rebuild, set by moveToGamePlatform(String,
     * boolean) and matched in requestGetGameListRx.
     */
    private String toGoGPid = null;

    /**
     * Chooses whether toGoGPid is compared with a custom platform's custom gpid or with a plain
     * platform's gpid.
     */
    private boolean isCustom = false;

    /**
     * Last selected tab position, so the search text is cleared only when the selection moves to a
     * different tab.
     */
    private int currentTabPosition = 0;

    /**
     * Width of the search box before expand ran; collapse animates back to it.
     */
    private int oldWidth = 0;

    /**
     * Guards expand and collapse so each runs only on a real change of state, keeping oldWidth
     * from being overwritten by a second expand.
     */
    private boolean isExpanded = false;

    /**
     * Binds the widgets, wires the listeners and creates both grid adapters before adding the
     * history tab and building the platform tabs. That order matters because adding the first tab
     * to an empty TabLayout selects it and calls onTabSelected at once.
     */
    @Override
    public View findViewById(LayoutInflater inflater, ViewGroup container) {
        // Turns off every StrictMode thread check for the calling thread, so disk or network work
        // done on the main thread afterwards is neither flagged nor penalized.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        View v = inflater.inflate(R.layout.fragment_game, container, false);
        this.setProgressBar(((ProgressBar) v.findViewById(R.id.progressBar)));
        gameFragmentCatagoryContainer = v.findViewById(R.id.gameFragmentCatagoryContainer);
        gameFragmentNoRecordContainer = v.findViewById(R.id.gameFragmentNoRecordContainer);
        gameFragmentBigGameContainer = v.findViewById(R.id.gameFragmentBigGameContainer);
        gameFragmentGroupExpandableView = (ExpandableRelativeLayout) v.findViewById(R.id.gameFragmentGroupExpandableView);
        // Sets the group strip to expand and collapse over 200 ms.
        gameFragmentGroupExpandableView.setDuration(200);

        gameFragmentSearchEditText = (AutoCompleteTextView) v.findViewById(R.id.gameFragmentSearchEditText);
        gameFragmentClearEditText = (EditText) v.findViewById(R.id.gameFragmentClearEditText);

        gameFragmentGridView = (GridView) v.findViewById(R.id.gameFragmentGridView);
        gameFragmentBigGameImageView = (ImageView) v.findViewById(R.id.gameFragmentBigGameImageView);

        gameFragmentGridView.setOnItemClickListener(this);

        gameFragmentTabs = (TabLayout) v.findViewById(R.id.gameFragmentTabs);
        gameFragmentGroupTabs = (TabLayout) v.findViewById(R.id.gameFragmentGroupTabs);
        gameFragmentCatagoryTextView = (TextView) v.findViewById(R.id.gameFragmentCatagoryTextView);
        gameFragmentCatagorySpinner = (Spinner) v.findViewById(R.id.gameFragmentCatagorySpinner);
        // Makes the category drop-down as wide as the screen instead of as wide as the spinner.
        gameFragmentCatagorySpinner.setDropDownWidth(Util.getScreenWidth(getActivity()));
        // Called with an empty list, so the adapter holds only the "all" item (count 1) and no
        // delayed selectCategory is posted before a platform exists.
        updateCategorySpinner(new ArrayList<GamePlatformCategory>());

        // Suggestions start after the first typed character.
        gameFragmentSearchEditText.setThreshold(1);
        gameFragmentSearchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gameFragmentSearchEditText.setText("");
                collapse(gameFragmentSearchEditText);
                Util.hideKeyboard(gameFragmentSearchEditText, getActivity());
                // The search dropdown applies the same login, platform lookup, name-length and
                // maintenance checks as the grid click.
                if (MyApplication.mainPageInfo.getPlayerId().length() == 0) {
                    Util.showRequestLoginDialog(getActivity());
                    return;
                }

                GamePlatform gamePlatform = null;
                // The position refers to the search adapter's filtered list, which is the list the
                // dropdown shows.
                GamePlatformChild gameChild = gamePlatformSearchAdapter.getContentList().get(position);
                // On the history tab the platform is found by matching the child's gpid against
                // the tabs; on a platform tab the selected tab's platform is used and the child is
                // added to the history.
                if (gameFragmentTabs.getSelectedTabPosition() == 0) {
                    for (Integer tabPosition : tabGameMap.keySet()) {
                        if (tabGameMap.get(tabPosition).getGpid().equals(gameChild.getGpid())) {
                            gamePlatform = tabGameMap.get(tabPosition);
                            break;
                        }
                    }
                } else {
                    gamePlatform = tabGameMap.get(gameFragmentTabs.getSelectedTabPosition());
                    addHistory(gameChild);
                }
                // Reads the saved user name; a missing value falls back to the empty default,
                // whose length is 0.
                String username = SharePrefUtil.getString(getActivity(), "PREF_com.obraro", "PREF_USER_NAME", "");
                // For the platform with this gpid, a user name of 10 or more characters stops the
                // launch and shows the name-too-long hint.
                if (gamePlatform.getGpid().equals("11964220589608960") && username.length() > 9) {
                    setAlertDialog(getString(R.string.util_hint),
                            getString(R.string.main_fragment_game_mg_name_too_long), null);
                    return;
                }
                // A null status lets the launch go ahead; only a status that exists and is not
                // open shows the maintenance hint.
                if (gamePlatform.getStatus() != null && !gamePlatform.getStatus().isOpenStatus()) {
                    setAlertDialog(getString(R.string.util_hint), getString(R.string.main_fragment_game_error), null);
                    return;
                }
                doPlayGameProcess(gamePlatform, gameChild);
            }
        });

        // Gaining focus widens the box. Losing focus clears the text, shrinks the box and hides
        // the keyboard, and onBackPressed relies on this by clearing focus.
        gameFragmentSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    expand(gameFragmentSearchEditText);
                } else {
                    gameFragmentSearchEditText.setText("");
                    collapse(gameFragmentSearchEditText);
                    Util.hideKeyboard(gameFragmentSearchEditText, getActivity());
                }
            }
        });

        gameFragmentCatagorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the spinner position unchanged, so 0 means "all" and higher positions
                // mean real categories.
                selectCategory(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        v.findViewById(R.id.gameFragmentBigGameButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the grid click with position 0. onItemClick never reads its parent or
                // view arguments, and while the banner shows the grid holds gameListCustomAdapter,
                // so the first custom entry is launched.
                GameFragment.this.onItemClick(null, null, 0, 0);
            }
        });

        gameFragmentClearEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Erases the stored history, reloads the now empty list into the grid and shows
                // the no-record view.
                clearHistory();
                gameSiteListAdapter.setContentList(loadHistory());
                gameFragmentNoRecordContainer.setVisibility(View.VISIBLE);
            }
        });

        // Enable nested scrolling for the game grid on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gameFragmentGridView.setNestedScrollingEnabled(true);
        }

        // Registered before addHistoryTab, so the automatic selection of the first tab reaches
        // onTabSelected.
        gameFragmentTabs.addOnTabSelectedListener(this);
        gameFragmentGroupTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Groups with no children get no tab, so each tab carries its own group.
                GamePlatformGroup group = (GamePlatformGroup) tab.getTag();
                // Shows the whole group first; if the group has categories, updateCategorySpinner
                // then posts selectCategory(1) after 200 ms, which narrows the grid to the first
                // category.
                ArrayList<GamePlatformChild> childList = group.getChildArrayList();
                gameSiteListAdapter.setContentList(childList);
                updateCategorySpinner(group.getCategoryArrayList());
                // Reattaches the child adapter because a custom tab may have left
                // gameListCustomAdapter on the grid.
                gameFragmentGridView.setAdapter(gameSiteListAdapter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The adapters must exist before addHistoryTab, because the first added tab is selected
        // right away and onTabSelected fills gameSiteListAdapter.
        gameSiteListAdapter = new GameListAdapter(getActivity());
        gameSiteListAdapter.setContentList(loadHistory());
        gameListCustomAdapter = new GameListCustomAdapter(getActivity());
        // The history is read a second time only to decide whether the no-record view shows.
        gameFragmentNoRecordContainer.setVisibility(loadHistory().size() == 0 ? View.VISIBLE : View.INVISIBLE);
        gameFragmentGridView.setAdapter(gameSiteListAdapter);
        addHistoryTab();
        // Builds the platform tabs from the platform list already in memory and applies any
        // pending moveToGamePlatform target.
        requestGetGameListRx();
        return v;
    }

    /**
     * Adds the clock-icon tab at position 0. It gets no tabGameMap entry, which is how the other
     * methods tell the history tab apart from platform tabs.
     */
    private void addHistoryTab() {
        gameFragmentTabs.addTab(gameFragmentTabs.newTab());
        setTabIcon(gameFragmentTabs,
                "http://app-images.example/image_an/game_logo_clock_normal2.png",
                "http://app-images.example/image_an/game_logo_clock_selected2.png",
                0);
    }

    /**
     * Returns a shallow copy with an "all" item prepended, so the caller's list is not changed:
     * for example [A, B] becomes [all, A, B] and spinner position 1 maps to A. Only the dummy's
     * name is set.
     */
    private ArrayList<GamePlatformCategory> addAllCategoryDummyToList(ArrayList<GamePlatformCategory> contentList) {
        ArrayList<GamePlatformCategory> contentListClone = (ArrayList<GamePlatformCategory>) contentList.clone();
        GamePlatformCategory allDummy = new GamePlatformCategory();
        allDummy.setCategoryName(getString(R.string.game_fragment_all));
        contentListClone.add(0, allDummy);
        return contentListClone;
    }

    /**
     * Builds a fresh adapter each time, which resets the selection. When at least one real
     * category exists, selectCategory(1) runs 200 ms later: [A] gives a count of 2 and A gets
     * selected, while an empty list gives a count of 1 and nothing is posted.
     */
    private void updateCategorySpinner(ArrayList<GamePlatformCategory> contentList) {
        gamePlatformCategoryAdapter = new GamePlatformCategoryAdapter(
                getActivity(),
                R.layout.viewholder_game_catagory_spinner,
                addAllCategoryDummyToList(contentList));
        gamePlatformCategoryAdapter.setDropDownViewResource(R.layout.viewholder_game_catagory_spinner_dropdown);
        gameFragmentCatagorySpinner.setAdapter(gamePlatformCategoryAdapter);

        // Select the first real category (after "all") by default.
        if (gamePlatformCategoryAdapter.getCount() > 1)
            postHandlerUi(new Runnable() {
                @Override
                public void run() {
                    selectCategory(1);
                }
            }, 200);
    }

    /**
     * Appends a platform tab and records the platform under the new tab's index. The tab is added
     * before setTabIcon because the icon callback looks the tab up by that index. The unselected
     * icon swaps "normal" for "bnw" in the image path, so "x_normal.png" becomes "x_bnw.png".
     */
    private void addGameTab(GamePlatform gamePlatform) {
        gameFragmentTabs.addTab(gameFragmentTabs.newTab());
        int position = gameFragmentTabs.getTabCount() - 1;
        setTabIcon(gameFragmentTabs,
                BaseRetrofit.getStaticProtocol() + "://" + API.domain + gamePlatform.getImage().replace("normal", "bnw"),
                BaseRetrofit.getStaticProtocol() + "://" + API.domain + gamePlatform.getImage(), position);
        tabGameMap.put(position, gamePlatform);
    }

    /**
     * Removes tabs from the last index down so the indices still to be removed stay valid.
     */
    private void removeGameGroupTab() {
        for (int i = gameFragmentGroupTabs.getTabCount() - 1; i >= 0; i--) {
            gameFragmentGroupTabs.removeTabAt(i);
        }
    }

    /**
     * Tags the tab with its group. Adding the first tab to an emptied strip selects it, which
     * fires the group listener and fills the grid with that group's children.
     */
    private void addGameGroupTab(GamePlatformGroup gamePlatformGroup) {
        gameFragmentGroupTabs.addTab(gameFragmentGroupTabs.newTab().setTag(gamePlatformGroup));
        setTabIcon(gameFragmentGroupTabs,
                BaseRetrofit.getStaticProtocol() + "://" + API.domain + gamePlatformGroup.getImage().replace("normal", "bnw"),
                BaseRetrofit.getStaticProtocol() + "://" + API.domain + gamePlatformGroup.getImage(),
                gameFragmentGroupTabs.getTabCount() - 1);
    }

    /**
     * Shows the category at the given spinner position, where 0 means all children. When the
     * selected platform has groups, the children come from the selected group tab's group,
     * otherwise from the platform itself. The search adapter is rebuilt from the same list so
     * suggestions match the grid. On the history tab the platform is null, and only the spinner
     * and its label change.
     */
    private void selectCategory(int position) {
        GamePlatform gamePlatform = tabGameMap.get(gameFragmentTabs.getSelectedTabPosition());
        GamePlatformCategory gamePlatformCategory = gamePlatformCategoryAdapter.getContentList().get(position);
        gamePlatformCategoryAdapter.setSelectedPosition(position);
        gameFragmentCatagorySpinner.setSelection(position);
        gameFragmentCatagoryTextView.setText(gamePlatformCategory.getCategoryName());
        if (gamePlatform != null) {
            ArrayList<GamePlatformChild> childList;
            if (gamePlatform.getGroupArrayList().size() > 0) {
                // Uses the selected group tab's group, so it relies on the group tabs having been
                // rebuilt for the currently selected platform tab.
                GamePlatformGroup group = (GamePlatformGroup) gameFragmentGroupTabs.getTabAt(gameFragmentGroupTabs.getSelectedTabPosition()).getTag();
                if (position == 0) {
                    childList = group.getChildArrayList();
                } else {
                    childList = group.getChildListByCategory(gamePlatformCategory);
                }
            } else {
                if (position == 0) {
                    childList = gamePlatform.getChildArrayList();
                } else {
                    childList = gamePlatform.getChildListByCategory(gamePlatformCategory);
                }
            }
            gameSiteListAdapter.setContentList(childList);
            gamePlatformSearchAdapter = new GamePlatformSearchAdapter(getActivity(), R.layout.viewholder_game_catagory_search_dropdown, childList);
            gameFragmentSearchEditText.setAdapter(gamePlatformSearchAdapter);
        }
    }

    /**
     * Downloads both icons off the main thread and builds a drawable that shows one icon when the
     * tab is unselected and the other when it is selected. It then inflates a custom tab view on
     * the main thread and puts it on the tab at the given position. The subscription goes into
     * disposableManager.
     */
    private void setTabIcon(final TabLayout tab, String normalUrl, String selectedUrl, final int position) {
        Consumer<StateListDrawable> updateTabIcon = new Consumer<StateListDrawable>() {
            @Override
            public void accept(StateListDrawable stateListDrawable) throws Exception {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.viewholder_game_fragment_tab, null);
                ImageView icon = (ImageView) v.findViewById(R.id.gameFragmentTabIcon);
                icon.setImageDrawable(stateListDrawable);
                tab.getTabAt(position).setCustomView(v);
            }
        };

        // zip emits only when both downloads have produced a bitmap; an error in either one goes
        // to onErrorReturn, which replaces the whole result.
        Disposable d = Observable.zip(loadTabImageBitmap(normalUrl),
                loadTabImageBitmap(selectedUrl),
                new BiFunction<Bitmap, Bitmap, StateListDrawable>() {
                    @Override
                    public StateListDrawable apply(Bitmap normalBitmap, Bitmap selectedBitmap) throws Exception {
                        Drawable normal = new BitmapDrawable(getResources(), normalBitmap);
                        Drawable selected = new BitmapDrawable(getResources(), selectedBitmap);
                        StateListDrawable stateList = new StateListDrawable();
                        stateList.addState(new int[] { -android.R.attr.state_selected }, normal);
                        stateList.addState(new int[] { android.R.attr.state_selected }, selected);
                        return stateList;
                    }
                }).onErrorReturn(new Function<Throwable, StateListDrawable>() {
                    @Override
                    public StateListDrawable apply(@NonNull Throwable throwable) throws Exception {
                        // Below Lollipop the fallback state list has no states, so the tab shows
                        // no icon.
                        StateListDrawable stateList = new StateListDrawable();
                        Timber.d("onErrorReturn :" + throwable.getMessage());
                        // If cant get drawable, set the default image.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            stateList.addState(new int[] { -android.R.attr.state_selected }, getActivity().getDrawable(R.drawable.betrecord_icon_all_platform));
                            stateList.addState(new int[] { android.R.attr.state_selected }, getActivity().getDrawable(R.drawable.betrecord_icon_all_platform));
                        }
                        return stateList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateTabIcon);
        disposableManager.add(d);

    }

    /**
     * The download happens inside flatMap, so it runs only on subscription and therefore on the io
     * scheduler chosen in setTabIcon. If both attempts return null, Observable.just rejects the
     * null with an error, which sends setTabIcon to its fallback icon.
     */
    private Observable<Bitmap> loadTabImageBitmap(String url) {
        return Observable.just(url).flatMap(new Function<String, ObservableSource<Bitmap>>() {
            @Override
            public ObservableSource<Bitmap> apply(@NonNull String s) throws Exception {
                Bitmap bitmap = Util.getBitmapFromURL(s);
                // If loading over http failed, try https.
                if (bitmap == null && s.startsWith("http://"))
                    bitmap = Util.getBitmapFromURL(s.replace("http://", "https://"));
                return Observable.just(bitmap);
            }
        });
    }

    /**
     * Only records the target; nothing moves until requestGetGameListRx runs again, on view
     * creation or on refresh.
     */
    public void moveToGamePlatform(String gpid, boolean isCustom) {
        toGoGPid = gpid;
        this.isCustom = isCustom;
    }

    /**
     * Selects the first tab whose platform matches, which triggers onTabSelected. Custom platforms
     * are compared by custom gpid; when either side is not custom, plain gpids are compared. It
     * returns at once if the view has not been built.
     */
    public void moveToGamePlatform(GamePlatform gamePlatform) {
        if (gameFragmentTabs == null || tabGameMap == null) return;

        for (int i = 0; i < gameFragmentTabs.getTabCount(); i++) {
            if (gamePlatform instanceof GamePlatformCustom && tabGameMap.get(i) instanceof GamePlatformCustom) {
                if (tabGameMap.get(i) != null && ((GamePlatformCustom) tabGameMap.get(i)).getCustomgpid().equals(((GamePlatformCustom) gamePlatform).getCustomgpid())) {
                    gameFragmentTabs.getTabAt(i).select();
                    return;
                }
            } else {
                if (tabGameMap.get(i) != null && tabGameMap.get(i).getGpid().equals(gamePlatform.getGpid())) {
                    gameFragmentTabs.getTabAt(i).select();
                    return;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Rebuilds the tabs from the in-memory platform list without fetching anything here.
        requestGetGameListRx();
    }

    /**
     * Keeps only platforms with a non-null status and drops containers left with none. For
     * example, a container holding P (with a status) and Q (null status) is kept with only P, and
     * a container holding only Q is dropped.
     */
    private ArrayList<GamePlatformContainer> filterGamePlatform() {
        // Filter the game with no status.
        ArrayList<GamePlatformContainer> gamePlatformContainerList = new ArrayList<>();
        for (GamePlatformContainer gpContainer : MyApplication.gamePlatformContainerList) {
            ArrayList<GamePlatform> gamePlatformList = new ArrayList<>();
            for (GamePlatform item : gpContainer.getGamePlatformList()) {
                if (item.getStatus() != null)
                    gamePlatformList.add(item);
            }
            if (gamePlatformList.size() > 0) {
                // The kept container's own platform list is cleared and refilled with the filtered
                // platforms.
                gamePlatformContainerList.add(gpContainer);
                gamePlatformContainerList.get(gamePlatformContainerList.size() - 1).getGamePlatformList().clear();
                gamePlatformContainerList.get(gamePlatformContainerList.size() - 1).getGamePlatformList().addAll(gamePlatformList);
            }
        }
        return gamePlatformContainerList;
    }

    /**
     * Rebuilds every platform tab and resets the grid to the history. The loop stops at index 1 so
     * the history tab at 0 survives, and the map is emptied so new tabs re-key from position 1.
     * Custom platforms in GAME containers always get a tab; plain ones need children or groups.
     */
    private void requestGetGameListRx() {
        ArrayList<GamePlatformContainer> gamePlatformContainerList = filterGamePlatform();
        for (int i = gameFragmentTabs.getTabCount() - 1; i > 0; i--) {
            gameFragmentTabs.removeTabAt(i);
            tabGameMap.clear();
        }

        // Holds the platform matching the pending toGoGPid, if any, for selection once all tabs
        // exist.
        GamePlatform toGoGP = null;
        for (GamePlatformContainer gamePlatformContainer : gamePlatformContainerList) {
            // Only containers of type GAME become tabs, one per platform.
            if (gamePlatformContainer.getType().getId() == GamePlatformType.GAME.getId()) {
                for (GamePlatform gamePlatform : gamePlatformContainer.getGamePlatformList()) {
                    if (gamePlatform instanceof GamePlatformCustom) {
                        if (isCustom && ((GamePlatformCustom) gamePlatform).getCustomgpid().equals(toGoGPid))
                            toGoGP = gamePlatform;
                        addGameTab(gamePlatform);
                        continue;
                    }
                    if (!isCustom && gamePlatform.getGpid().equals(toGoGPid))
                        toGoGP = gamePlatform;
                    // Skip platforms that have neither children nor groups.
                    if (gamePlatform.getChildArrayList() == null && gamePlatform.getGroupArrayList() == null)
                        continue;
                    if ((gamePlatform.getChildArrayList().size() != 0 || gamePlatform.getGroupArrayList().size() != 0))
                        addGameTab(gamePlatform);
                }
            }
        }
        if (tabGameMap.get(0) != null)
            updateCategorySpinner(tabGameMap.get(0).getCategoryArrayList());
        gameSiteListAdapter.setContentList(loadHistory());
        // Item 0 always exists because addAllCategoryDummyToList prepends the "all" entry, so the
        // label shows the first spinner entry.
        gameFragmentCatagoryTextView.setText(gamePlatformCategoryAdapter.getContentList().get(0).getCategoryName());
        gameFragmentNoRecordContainer.setVisibility(loadHistory().size() == 0 ? View.VISIBLE : View.INVISIBLE);

        // Runs after every tab is added so the target's tab can be found and selected.
        if (toGoGP != null)
            moveToGamePlatform(toGoGP);
    }

    /**
     * Starts registration, a transfer of everything to the game account and game entry together,
     * with the first two keyed by the platform's account id and entry by its gpid. The isLoading
     * check drops taps while a launch is running.
     */
    private void doPlayGameProcess(final GamePlatform gameSite, final GamePlatformChild gameChild) {
        if (isLoading()) return;
        onLoading();
        TransferAllToGameRx transferAllToGameRx = new TransferAllToGameRx(getActivity());
        transferAllToGameRx.setParamToId(gameSite.getGpaccountid());
        RegGameRx regGamerx = new RegGameRx(getActivity());
        regGamerx.setParamGpid(gameSite.getGpaccountid());
        EnterGameRx enterGameRx = new EnterGameRx(getActivity());
        enterGameRx.setParamId(gameSite.getGpid());

        // zip subscribes to all three requests and emits once each has emitted a response; the
        // combined value is only the first response.
        Observable<Response<String>> regAndTranTask = Observable.zip(regGamerx.execute(), transferAllToGameRx.execute(), enterGameRx.execute(),
                new Function3<Response<String>, Response<String>, Response<String>, Response<String>>() {
                    @Override
                    public Response<String> apply(@NonNull Response<String> stringResponse,
                                                  @NonNull Response<String> stringResponse2,
                                                  @NonNull Response<String> stringResponse3) throws Exception {
                        return stringResponse;
                    }
                });

        // The success path opens the game and completion ends the loading state. An error ends
        // loading without opening anything, and with zip an error in any one request ends the
        // whole launch.
        Disposable d = regAndTranTask.subscribe(new Consumer<Response<String>>() {
            @Override
            public void accept(@NonNull Response<String> response) throws Exception {
                startGame(gameSite, gameChild);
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

    private void startGame(GamePlatform gameSite, GamePlatformChild gameChild) {
        // The game URL uses the site's protocol, like the images.
        String url = BaseRetrofit.getStaticProtocol() + "://" + API.domain + gameSite.getUrl();
        String title;
        if (gameChild == null) {
            title = gameSite.getGpname();
        } else {
            title = gameChild.getChildName();
        }
        String gameId = gameSite.getGpaccountid();
        Bundle bundle = new Bundle();
        bundle.putString("url", url + (gameChild == null ? "" : gameChild.getUrlSuffix()));
        bundle.putString("title", title);
        bundle.putBoolean("needTurn", true);
        bundle.putString("gameId", gameId);
        intent.putExtras(bundle);
        intentToNextClass(GeneralWebViewActivity.class);
    }

    /**
     * Keeps the history newest-last. The oldest entry is dropped only when the array already holds
     * more than 50, so it peaks at 51: 50 grows to 51, and the next call trims it back to 50
     * before appending.
     */
    private void addHistory(GamePlatformChild child) {
        // Insert tab content url to history json array.
        String childStringArray = SharePrefUtil.getString(getActivity(), "PREF_com.obraro", "PREF_GAME_PLATFORM_CHILD_HISTORY", "");
        JSONArray childJSONArray;
        try {
            childJSONArray = new JSONArray(childStringArray);
        } catch (JSONException e) {
            // Stored text that cannot be parsed starts a new empty history instead of failing the
            // click.
            childJSONArray = new JSONArray();
        }

        // If length of json is greater than 50, remove the oldest one.
        if (childJSONArray.length() > 50) childJSONArray.remove(0);

        // Remove duplicated content if existed.
        for (int i = 0; i < childJSONArray.length(); i++) {
            // A child counts as the same entry when both its gpid and its URL suffix match.
            // Removing the earlier copy and appending moves a replayed game to the newest slot.
            if (childJSONArray.optJSONObject(i).optString("gpid").equals(child.getGpid()) &&
                    childJSONArray.optJSONObject(i).optString("appurl_suffix").equals(child.getUrlSuffix())) {
                childJSONArray.remove(i);
                break;
            }
        }

        // Insert data.
        childJSONArray.put(child.getRawObject());

        // Save to share preference.
        SharePrefUtil.putString(getActivity(), "PREF_com.obraro", "PREF_GAME_PLATFORM_CHILD_HISTORY", childJSONArray.toString());
    }

    /**
     * Reads the history from the last stored entry to the first, so the most recently played child
     * comes first in the grid. Text that cannot be parsed yields an empty list.
     */
    private ArrayList<GamePlatformChild> loadHistory() {
        ArrayList<GamePlatformChild> list = new ArrayList<>();
        String childStringArray = SharePrefUtil.getString(getActivity(), "PREF_com.obraro", "PREF_GAME_PLATFORM_CHILD_HISTORY", "");
        try {
            JSONArray childJSONArray = new JSONArray(childStringArray);
            for (int i = childJSONArray.length() - 1; i >= 0; i--) {
                list.add(GamePlatformChild.newInstance(childJSONArray.optJSONObject(i)));
            }
        } catch (JSONException e) {
            list = new ArrayList<>();
        }
        return list;
    }

    private void clearHistory() {
        // Overwrites the history with the value the readers use as their default, so later reads
        // act as if nothing had been saved.
        SharePrefUtil.putString(getActivity(), "PREF_com.obraro", "PREF_GAME_PLATFORM_CHILD_HISTORY", "");
    }

    /**
     * Handles both grid adapters and the big-game button. A tap is ignored while a launch is
     * loading, and a logged-out player gets the login dialog instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (MyApplication.mainPageInfo.getPlayerId().length() == 0) {
            Util.showRequestLoginDialog(getActivity());
        } else {
            if (isLoading()) return;
            GamePlatform gamePlatform = null;
            if (gameFragmentGridView.getAdapter() instanceof GameListCustomAdapter) {
                // For a custom sub-platform, the first child is launched and recorded in the
                // history; with no children the platform itself is launched with a null child, so
                // startGame uses its name and no suffix.
                GamePlatform game = gameListCustomAdapter.getContentList().get(position);
                if (game.getChildArrayList().size() > 0) {
                    doPlayGameProcess(game, game.getChildArrayList().get(0));
                    addHistory(game.getChildArrayList().get(0));
                } else {
                    doPlayGameProcess(game, null);
                }
            } else {
                GamePlatformChild gameChild = gameSiteListAdapter.getContentList().get(position);
                // On the history tab the platform is found by matching the child's gpid against
                // the tabs; if no tab carries that gpid the game can't be played. History is
                // recorded only from platform tabs.
                if (gameFragmentTabs.getSelectedTabPosition() == 0) {
                    for (Integer tabPosition : tabGameMap.keySet()) {
                        if (tabGameMap.get(tabPosition).getGpid().equals(gameChild.getGpid())) {
                            gamePlatform = tabGameMap.get(tabPosition);
                            break;
                        }
                    }
                } else {
                    gamePlatform = tabGameMap.get(gameFragmentTabs.getSelectedTabPosition());
                    addHistory(gameChild);
                }
                if (gamePlatform == null) {
                    setAlertDialog(getString(R.string.util_hint), getString(R.string.main_fragment_game_error), null);
                    return;
                }
                String username = SharePrefUtil.getString(getActivity(), "PREF_com.obraro", "PREF_USER_NAME", "");
                // Same user-name length rule as the search path: for this gpid, names of 10 or
                // more characters are refused.
                if (gamePlatform.getGpid().equals("11964220589608960") && username.length() > 9) {
                    setAlertDialog(getString(R.string.util_hint),
                            getString(R.string.main_fragment_game_mg_name_too_long), null);
                    return;
                }
                // Only a status that exists and is not open blocks the launch; a null status
                // passes.
                String maintainMsg = gamePlatform.getStatus() != null && !gamePlatform.getStatus().isOpenStatus() ? getString(R.string.main_fragment_game_error) : null;
                if (maintainMsg != null) {
                    setAlertDialog(getString(R.string.util_hint),
                            maintainMsg, null);
                    return;
                }
                doPlayGameProcess(gamePlatform, gameChild);
            }
        }
    }

    /**
     * Has three branches: a custom platform tab, a plain platform tab with or without groups, and
     * the history tab, which is recognised by the missing tabGameMap entry. Each branch chooses
     * the grid adapter and what shows around it.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        GamePlatform gamePlatform = tabGameMap.get(tab.getPosition());

        // currentTabPosition starts at 0, so the automatic first selection of the history tab
        // leaves the search text as it is.
        if (currentTabPosition != tab.getPosition())
            gameFragmentSearchEditText.setText("");
        currentTabPosition = tab.getPosition();

        if (gamePlatform != null) {
            gameFragmentClearEditText.setVisibility(View.GONE);
            gameFragmentSearchEditText.setVisibility(View.VISIBLE);
            gameFragmentNoRecordContainer.setVisibility(View.INVISIBLE);
            if (gamePlatform instanceof GamePlatformCustom) {
                gameFragmentSearchEditText.clearFocus();
                GamePlatformCustom gamePlatformcustom = (GamePlatformCustom) gamePlatform;
                if (gamePlatformcustom.isBig()) {
                    gameFragmentBigGameContainer.setVisibility(View.VISIBLE);
                    gameFragmentGridView.setVisibility(View.INVISIBLE);
                    ImageLoader.getInstance().displayImage(BaseRetrofit.getStaticProtocol() + "://" + API.domain + gamePlatformcustom.getBanner(), gameFragmentBigGameImageView);
                } else {
                    gameFragmentBigGameContainer.setVisibility(View.INVISIBLE);
                    gameFragmentGridView.setVisibility(View.VISIBLE);
                }
                // The spinner is emptied to just "all", and the grid switches to the sub-platform
                // adapter, whose clicks take the custom path in onItemClick.
                gameListCustomAdapter.setContentList(gamePlatformcustom.getChildGpArrayList());
                updateCategorySpinner(new ArrayList<GamePlatformCategory>());
                gameFragmentGridView.setAdapter(gameListCustomAdapter);
                Timber.d("onTabSelected : " + gamePlatformcustom.toString());
                if (gameFragmentGroupExpandableView.isExpanded()) {
                    gameFragmentGroupExpandableView.collapse();
                }
            } else {
                Timber.d("onTabSelected : " + gamePlatform.toString());
                gameFragmentBigGameContainer.setVisibility(View.GONE);
                gameFragmentGridView.setVisibility(View.VISIBLE);
                if (gamePlatform.getGroupArrayList().size() > 0) {
                    // The group strip is rebuilt from scratch, and only groups with children get a
                    // tab. The first one is auto-selected, and its listener fills the grid.
                    removeGameGroupTab();
                    for (GamePlatformGroup gamePlatformGroup : gamePlatform.getGroupArrayList()) {
                        if (gamePlatformGroup.getChildArrayList().size() > 0) {
                            addGameGroupTab(gamePlatformGroup);
                        }
                    }
                    gameFragmentGroupExpandableView.expand();
                    // Checks again after 500 ms and expands the group strip only if this same
                    // platform is still selected and the strip is not already expanded.
                    postHandlerUi(new Runnable() {
                        @Override
                        public void run() {
                            GamePlatform gamePlatformCheck = tabGameMap.get(gameFragmentTabs.getSelectedTabPosition());
                            // gamePlatformCheck is null when the history tab was selected within
                            // the delay.
                            if (gamePlatformCheck != null && gamePlatform.getGpid().equals(gamePlatformCheck.getGpid())) {
                                if (!gameFragmentGroupExpandableView.isExpanded()) {
                                    gameFragmentGroupExpandableView.expand();
                                }
                            }
                        }
                    }, 500);
                } else {
                    if (gameFragmentGroupExpandableView.isExpanded()) {
                        gameFragmentGroupExpandableView.collapse();
                    }
                    // For a platform without groups, the grid shows all its children and the
                    // spinner lists its categories.
                    gameSiteListAdapter.setContentList(gamePlatform.getChildArrayList());
                    updateCategorySpinner(gamePlatform.getCategoryArrayList());
                    gameFragmentGridView.setAdapter(gameSiteListAdapter);
                }
            }
        } else {
            if (gameFragmentGroupExpandableView.isExpanded()) {
                gameFragmentGroupExpandableView.collapse();
            }
            // The search box is shrunk and hidden because search only works on platform tabs.
            collapse(gameFragmentSearchEditText);
            Util.hideKeyboard(gameFragmentSearchEditText, getActivity());
            gameFragmentClearEditText.setVisibility(View.VISIBLE);
            gameFragmentSearchEditText.setVisibility(View.GONE);
            gameFragmentBigGameContainer.setVisibility(View.GONE);
            gameFragmentGridView.setVisibility(View.VISIBLE);
            gameSiteListAdapter.setContentList(loadHistory());
            // History has no categories, so the spinner holds only "all".
            updateCategorySpinner(new ArrayList<GamePlatformCategory>());
            gameFragmentNoRecordContainer.setVisibility(loadHistory().size() == 0 ? View.VISIBLE : View.INVISIBLE);
            gameFragmentGridView.setAdapter(gameSiteListAdapter);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Returns true when the back press was used to clear focus from the search box; the focus
     * listener then clears and shrinks it.
     */
    public boolean onBackPressed() {
        if (gameFragmentSearchEditText.hasFocus()) {
            gameFragmentSearchEditText.clearFocus();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Widens the view from its current width to the category container's width, then leaves it at
     * MATCH_PARENT. The height is fixed first so the row does not jump. With oldWidth 200 and
     * targetWidth 720, the width at halfway is 360 + 100 = 460. The duration in ms equals the
     * target width in dp: 720 px at density 2 gives 360 ms.
     */
    public void expand(final View v) {
        if (!this.isExpanded) {
            this.isExpanded = true;
            oldWidth = v.getMeasuredWidth();
            v.measure(View.MeasureSpec.makeMeasureSpec(gameFragmentCatagoryContainer.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
            final int targetWidth = v.getMeasuredWidth();
            final int viewHeight = v.getMeasuredHeight();
            v.getLayoutParams().height = viewHeight;
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    v.getLayoutParams().width = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.MATCH_PARENT
                            : (int) (targetWidth * interpolatedTime) + (int) (oldWidth * (1 - interpolatedTime));
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            a.setDuration((int) (targetWidth / v.getContext().getResources().getDisplayMetrics().density));
            v.startAnimation(a);
        }
    }

    /**
     * Shrinks the view from the category container's width back to the oldWidth saved by expand,
     * ending exactly on it. With a start width of 720 and oldWidth 200, a quarter of the way in
     * gives 720 - 180 + 50 = 590. The duration is the start width in dp.
     */
    public void collapse(final View v) {
        if (this.isExpanded) {
            this.isExpanded = false;

            v.measure(View.MeasureSpec.makeMeasureSpec(gameFragmentCatagoryContainer.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), View.MeasureSpec.AT_MOST));

            final int startWidth = v.getMeasuredWidth();
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int viewHeight = v.getMeasuredHeight();
            v.getLayoutParams().height = viewHeight;

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        v.getLayoutParams().width = oldWidth;
                    } else {
                        v.getLayoutParams().width = startWidth - (int) (startWidth * interpolatedTime) + (int) (oldWidth * interpolatedTime);
                    }
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            a.setDuration((int) (startWidth / v.getContext().getResources().getDisplayMetrics().density));
            v.startAnimation(a);
        }
    }

    /**
     * Shows categories in the spinner while its own cloned contentList supplies the count and the
     * rows. The closed spinner view is a blank inflated layout, and the visible label is
     * gameFragmentCatagoryTextView, which selectCategory sets.
     */
    private class GamePlatformCategoryAdapter extends ArrayAdapter<String> {

        private ViewHolder holder;

        private int selectedPosition = 0;

        private ArrayList<GamePlatformCategory> contentList = new ArrayList<>();

        private LayoutInflater layoutInflater;

        private Context context;

        public GamePlatformCategoryAdapter(@NonNull Context context, int res, ArrayList objects) {
            super(context, res, objects);
            this.context = context;
            // Copies the list shallowly, so the adapter's positions stay fixed even if the
            // caller's list changes later.
            contentList = (ArrayList<GamePlatformCategory>) objects.clone();
            this.layoutInflater = LayoutInflater.from(context);
        }

        public List<GamePlatformCategory> getContentList() {
            return contentList;
        }

        @Override
        public int getCount() {
            return contentList.size();
        }

        /**
         * Only changes which row is drawn with the tick and the gold text; the spinner itself is
         * moved by selectCategory.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A recycled row reuses its tagged holder; the holder field is overwritten on every
            // call before it is used.
            View vi = convertView;
            if (convertView == null) {
                vi = layoutInflater.inflate(R.layout.viewholder_game_catagory_spinner_dropdown, null);
                holder = new ViewHolder();
                holder.gameCatagorySpinnerName = (TextView) vi.findViewById(R.id.gameCatagorySpinnerName);
                holder.gameCatagorySpinnerTickImage = (ImageView) vi.findViewById(R.id.gameCatagorySpinnerTickImage);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GamePlatformCategory category = contentList.get(position);
            holder.gameCatagorySpinnerName.setText(category.getCategoryName());
            holder.gameCatagorySpinnerTickImage.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

            int colorID = position == selectedPosition ? R.color.gold : R.color.black;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.gameCatagorySpinnerName.setTextColor(context.getResources().getColor(colorID, context.getTheme()));
            } else {
                holder.gameCatagorySpinnerName.setTextColor(context.getResources().getColor(colorID));
            }
            return vi;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh, unbound layout for every call, ignoring convertView and position.
            return layoutInflater.inflate(R.layout.viewholder_game_catagory_spinner, null);
        }

        private class ViewHolder {
            TextView gameCatagorySpinnerName;
            ImageView gameCatagorySpinnerTickImage;
        }
    }

    /**
     * Supplies the search box's suggestions from one list of children. The three copies and the
     * Filter below replace the shown list in place on each query.
     */
    private class GamePlatformSearchAdapter extends ArrayAdapter<GamePlatformChild> {

        private ViewHolder holder;

        private ArrayList<GamePlatformChild> contentListSuggestion = new ArrayList<>();

        private ArrayList<GamePlatformChild> contentListAll = new ArrayList<>();

        private ArrayList<GamePlatformChild> contentList = new ArrayList<>();

        private LayoutInflater layoutInflater;

        public GamePlatformSearchAdapter(@NonNull Context context, int res, ArrayList objects) {
            super(context, res, objects);
            // Three copies: contentList is what is shown, contentListAll is searched and restores
            // a null query, and contentListSuggestion holds matches.
            contentList = (ArrayList<GamePlatformChild>) objects.clone();
            contentListAll = (ArrayList<GamePlatformChild>) objects.clone();
            contentListSuggestion = (ArrayList<GamePlatformChild>) objects.clone();
            this.layoutInflater = LayoutInflater.from(context);
        }

        public List<GamePlatformChild> getContentList() {
            return contentList;
        }

        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) {
                vi = layoutInflater.inflate(R.layout.viewholder_game_catagory_search_dropdown, null);
                holder = new ViewHolder();
                holder.gameCatagorySearchName = (TextView) vi.findViewById(R.id.gameCatagorySearchName);
                holder.gameCatagorySearchImage = (ImageView) vi.findViewById(R.id.gameCatagorySearchImage);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GamePlatformChild child = contentList.get(position);
            holder.gameCatagorySearchName.setText(child.getChildName());
            String imageString = BaseRetrofit.getStaticProtocol() + "://" + API.domain + child.getImage();
            ImageLoader.getInstance().displayImage(imageString, holder.gameCatagorySearchImage);
            return vi;
        }

        @Override
        public Filter getFilter() {
            // Matching runs on the Filter's worker thread and publishing on the UI thread. With
            // names "Poker" and "Slots", the query "o" keeps both, "P" keeps Poker, and "p" keeps
            // neither, because the match is case-sensitive.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results;

                    if (constraint != null) {

                        contentListSuggestion.clear();

                        // Matching is case-sensitive and runs over the full list, so each query
                        // starts afresh.
                        for (GamePlatformChild gamePlatformChild : contentListAll) {
                            if (gamePlatformChild.getChildName().contains(constraint)) {
                                contentListSuggestion.add(gamePlatformChild);
                            }
                        }

                        results = new FilterResults();
                        results.values = contentListSuggestion;
                        results.count = contentListSuggestion.size();
                    } else {
                        results = new FilterResults();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A non-null query with no matches leaves the shown list empty; only a null
                    // query restores the full list.
                    contentList.clear();
                    if (results != null && results.count > 0) {
                        List<?> result = (List<?>) results.values;
                        for (Object object : result) {
                            if (object instanceof GamePlatformChild) {
                                contentList.add((GamePlatformChild) object);
                            }
                        }
                    } else if (constraint == null) {
                        contentList.addAll(contentListAll);
                    }
                    notifyDataSetChanged();
                }

                @Override
                public String convertResultToString(Object resultValue) {
                    // The suggestion's child name is what the box would show, though the click
                    // handler clears the text right afterwards.
                    return ((GamePlatformChild) resultValue).getChildName();
                }
            };
        }

        private class ViewHolder {
            TextView gameCatagorySearchName;
            ImageView gameCatagorySearchImage;
        }
    }

    /**
     * Grid adapter over GamePlatformChild items. setContentList stores a shallow copy, so later
     * changes to the caller's list do not show until it is called again. getItem returns the
     * position itself, so clicks look items up through getContentList.
     */
    private class GameListAdapter extends AbsBaseAdapter {

        private ViewHolder holder;

        private ArrayList<GamePlatformChild> contentList = new ArrayList<>();

        public GameListAdapter(Context context) {
            super(context);
        }

        public ArrayList<GamePlatformChild> getContentList() {
            return contentList;
        }

        public void setContentList(ArrayList<GamePlatformChild> contentList) {
            this.contentList = (ArrayList<GamePlatformChild>) contentList.clone();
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
            View vi = convertView;
            if (convertView == null) {
                // layoutInflater comes from AbsBaseAdapter; rows are recycled through the tagged
                // holder.
                vi = layoutInflater.inflate(R.layout.viewholder_game_grid, null);
                holder = new ViewHolder();
                holder.gameSiteListIcon = (ImageView) vi.findViewById(R.id.gameSiteListIcon);
                holder.gameSiteListName = (TextView) vi.findViewById(R.id.gameSiteListName);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GamePlatformChild game = contentList.get(position);
            holder.gameSiteListName.setText(game.getChildName());
            // Icons load asynchronously from the site domain with the same protocol as the API
            // calls.
            ImageLoader.getInstance().displayImage(BaseRetrofit.getStaticProtocol() + "://" + API.domain + game.getImage(), holder.gameSiteListIcon);
            return vi;
        }

        private class ViewHolder {
            ImageView gameSiteListIcon;
            TextView gameSiteListName;
        }

    }

    /**
     * Grid adapter over custom sub-platforms. Each cell shows its first child when one exists and
     * the platform itself otherwise, which matches the item onItemClick launches.
     */
    private class GameListCustomAdapter extends AbsBaseAdapter {

        private ViewHolder holder;

        private ArrayList<GamePlatform> contentList = new ArrayList<>();

        public GameListCustomAdapter(Context context) {
            super(context);
        }

        public ArrayList<GamePlatform> getContentList() {
            return contentList;
        }

        public void setContentList(ArrayList<GamePlatform> contentList) {
            this.contentList = (ArrayList<GamePlatform>) contentList.clone();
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
            View vi = convertView;
            if (convertView == null) {
                vi = layoutInflater.inflate(R.layout.viewholder_game_grid, null);
                holder = new ViewHolder();
                holder.gameSiteListIcon = (ImageView) vi.findViewById(R.id.gameSiteListIcon);
                holder.gameSiteListName = (TextView) vi.findViewById(R.id.gameSiteListName);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GamePlatform game = contentList.get(position);
            if (game.getChildArrayList().size() > 0) {
                GamePlatformChild child = game.getChildArrayList().get(0);
                holder.gameSiteListName.setText(child.getChildName());
                // Uses the "selected" image variant by replacing "normal" in the path, so
                // "x_normal.png" becomes "x_selected.png".
                String imageString = BaseRetrofit.getStaticProtocol() + "://" + API.domain + child.getImage().replace("normal", "selected");
                ImageLoader.getInstance().displayImage(imageString, holder.gameSiteListIcon);
            } else {
                holder.gameSiteListName.setText(game.getGpname());
                String imageString = BaseRetrofit.getStaticProtocol() + "://" + API.domain + game.getImage().replace("normal", "selected");
                ImageLoader.getInstance().displayImage(imageString, holder.gameSiteListIcon);
            }

            return vi;
        }

        private class ViewHolder {
            ImageView gameSiteListIcon;
            TextView gameSiteListName;
        }

    }

}
