/*
 * Builds the home screen from the shared MyApplication.mainPageInfo and
 * MyApplication.gamePlatformContainerList: a looping banner that advances itself, an announcement
 * line, four shortcut buttons and up to two game blocks for each platform type. Tapping a game
 * goes through onGameClick. It checks login, status and username length, then runs
 * doPlayGameProcess, which zips the register, transfer and (for web play) enter requests. Success
 * opens the game in a web view or hands it to an app game with an optional APK download. That
 * download may first need the storage permission, whose pending game is kept in
 * pendingPermissionGame until onRequestPermissionsResult. filterGamePlatform prunes the shared
 * containers in place, so everything that later reads MyApplication.gamePlatformContainerList sees
 * only platforms that have a status.
 */
package com.obraro.haowin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obraro.appgame.BaseAppGame;
import com.obraro.appgame.FromAppLinkApi;
import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.AppLinkInfoRx;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.asynchttpclient.EnterGameRx;
import com.obraro.asynchttpclient.RegGameRx;
import com.obraro.asynchttpclient.TransferAllToGameRx;
import com.obraro.baseclass.AbsFragment;
import com.obraro.customview.CustomInfinViewPager;
import com.obraro.customview.GameBlock;
import com.obraro.gameplatform.GamePlatform;
import com.obraro.gameplatform.GamePlatformContainer;
import com.obraro.gameplatform.GamePlatformCustom;
import com.obraro.gameplatform.GamePlatformType;
import com.obraro.object.ActivityItem;
import com.obraro.util.SharePrefUtil;
import com.obraro.util.Util;
import com.zyl.androidinfiniteloopviewpager.ViewPagerLoopAdapter;
import com.zyl.androidinfiniteloopviewpager.ViewPagerLoopIndicator;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Fragment for the home page; the view is built in findViewById, and the banner timer is stopped
 * in onDestroy.
 */
public class MainFragment extends AbsFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Result of filterGamePlatform; it holds the same container objects as the global list, not
     * copies.
     */
    private ArrayList<GamePlatformContainer> gamePlatformContainerList = new ArrayList<>();
    private GameTypePagerAdapter gameTypeAdapter;
    private CustomInfinViewPager mainFragmentBanner;
    private ViewPagerLoopIndicator mainFragmentBannerIndicator;
    private View mainFragmentBannerError;
    private View mainFragmentBannerContainer;
    private Timer timer;
    /**
     * Set once in onDestroy and never cleared, so banner runnables that were already posted do
     * nothing after the fragment is gone.
     */
    private boolean stopPaging = false;
    /**
     * Tick counter for the banner auto-advance; it starts at 0, grows by one per shown page and is
     * never reset, so the modulo in pageSwitcher keeps it in range.
     */
    private int page;
    private MainFragmentRefreshListener mainFragmentRefreshListener;
    private MainFragmentGameClickListener mainFragmentGameClickListener;
    private TextView mainFragmentAnnouncementTextview;
    private View mainFragmentGameSportContainer;
    private View mainFragmentGameLotteryContainer;
    private View mainFragmentGameLiveContainer;
    private View mainFragmentGameGameContainer;
    private GameBlock mainFragmentGameBlockSport1;
    private GameBlock mainFragmentGameBlockSport2;
    private GameBlock mainFragmentGameBlockLottery1;
    private GameBlock mainFragmentGameBlockLottery2;
    private GameBlock mainFragmentGameBlockLive1;
    private GameBlock mainFragmentGameBlockLive2;
    private GameBlock mainFragmentGameBlockGame1;
    private GameBlock mainFragmentGameBlockGame2;
    private ImageView mainFragmentRainbowBar1;
    private ImageView mainFragmentRainbowBar2;
    /**
     * Request code given to requestPermissions for the storage permission and handed back to
     * onRequestPermissionsResult.
     */
    private final int APP_GAME_DOWNLOAD_REQUEST = 2;
    /**
     * Filled in findViewById with one entry for each of SPORT, LOTTERY, LIVE and GAME, so
     * setupGameBlocks can find the section for a container by its type.
     */
    private HashMap<GamePlatformType, GameBlockViewHolder> gameBlockContainerMap = new HashMap<GamePlatformType, GameBlockViewHolder>();
    /**
     * One shared listener for all eight game blocks; each block reports its own GamePlatform, so
     * they all route into onGameClick.
     */
    private GameBlock.OnGameBlockClickListener onGameBlockClickListener = new GameBlock.OnGameBlockClickListener() {
        @Override
        public void onClick(View v, GamePlatform gamePlatform) {
            onGameClick(gamePlatform);
        }
    };
    private GamePlatform pendingPermissionGame = null; // Game whose APK download waits for the storage permission

    public MainFragment() {
        super();
        page = 0;
    }

    /**
     * Each call cancels the previous Timer and creates a new one, which onDestroy cancels. pages is
     * the number of banner images.
     */
    public void pageSwitcher(int seconds, final int pages) {
        // Cancelling the old timer first keeps a second call from leaving two timers that both
        // advance the banner.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // The first tick runs at once (delay 0) and then every seconds * 1000 ms; with seconds = 5
        // the banner moves every 5000 ms. The TimerTask runs on the Timer's own thread, so the
        // page change is handed to postHandlerUi rather than touching the view here.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                postHandlerUi(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the posted runnable, not in the TimerTask, so a runnable
                        // queued just before onDestroy still sees the flag.
                        if (!stopPaging) {
                            if (MyApplication.mainPageInfo != null && mainFragmentBanner != null) {
                                // The loop pager holds the real pages at adapter positions 1..n,
                                // so page % n + 1 cycles 1, 2, ..., n; with 3 banners and page = 4
                                // it selects position 2. pages is never 0 here because
                                // pageSwitcher is only started when more than one banner image
                                // exists.
                                mainFragmentBanner.setCurrentItem(page % pages + 1, false);
                                page++;
                            }
                        }
                    }
                });
            }
        }, 0, seconds * 1000);
    }

    /**
     * Gives the announcement TextView focus; findViewById calls it once, and it is public so the
     * hosting screen can call it again.
     */
    public void resumeAnnouncementScroll() {
        mainFragmentAnnouncementTextview.requestFocus();
    }

    @Override
    public View findViewById(LayoutInflater inflater, ViewGroup container) {
        // Inflation goes through a clone of the inflater wrapped in AppThemeGameType, so theme
        // attributes inside fragment_main resolve against that style instead of the activity
        // theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppThemeGameType);
        LayoutInflater lfContextWrapper = inflater.cloneInContext(contextThemeWrapper);

        View v = lfContextWrapper.inflate(R.layout.fragment_main, container, false);

        setProgressBar((ProgressBar) v.findViewById(R.id.progressBar));

        mainFragmentGameSportContainer = v.findViewById(R.id.mainFragmentGameSportContainer);
        mainFragmentGameLotteryContainer = v.findViewById(R.id.mainFragmentGameLotteryContainer);
        mainFragmentGameLiveContainer = v.findViewById(R.id.mainFragmentGameLiveContainer);
        mainFragmentGameGameContainer = v.findViewById(R.id.mainFragmentGameGameContainer);
        mainFragmentGameBlockSport1 = (GameBlock) v.findViewById(R.id.mainFragmentGameBlockSport1);
        mainFragmentGameBlockSport2 = (GameBlock) v.findViewById(R.id.mainFragmentGameBlockSport2);
        mainFragmentGameBlockLottery1 = (GameBlock) v.findViewById(R.id.mainFragmentGameBlockLottery1);
        mainFragmentGameBlockLottery2 = (GameBlock) v.findViewById(R.id.mainFragmentGameBlockLottery2);
        mainFragmentGameBlockLive1 = (GameBlock) v.findViewById(R.id.mainFragmentGameBlockLive1);
        mainFragmentGameBlockLive2 = (GameBlock) v.findViewById(R.id.mainFragmentGameBlockLive2);
        mainFragmentGameBlockGame1 = (GameBlock) v.findViewById(R.id.mainFragmentGameBlockGame1);
        mainFragmentGameBlockGame2 = (GameBlock) v.findViewById(R.id.mainFragmentGameBlockGame2);
        // Each type's section container and its two blocks go together into one holder keyed by
        // platform type; setupGameBlocks relies on these four keys.
        gameBlockContainerMap.put(GamePlatformType.SPORT, new GameBlockViewHolder(mainFragmentGameSportContainer, mainFragmentGameBlockSport1, mainFragmentGameBlockSport2));
        gameBlockContainerMap.put(GamePlatformType.LOTTERY, new GameBlockViewHolder(mainFragmentGameLotteryContainer, mainFragmentGameBlockLottery1, mainFragmentGameBlockLottery2));
        gameBlockContainerMap.put(GamePlatformType.LIVE, new GameBlockViewHolder(mainFragmentGameLiveContainer, mainFragmentGameBlockLive1, mainFragmentGameBlockLive2));
        gameBlockContainerMap.put(GamePlatformType.GAME, new GameBlockViewHolder(mainFragmentGameGameContainer, mainFragmentGameBlockGame1, mainFragmentGameBlockGame2));

        mainFragmentAnnouncementTextview = (TextView) v.findViewById(R.id.mainFragmentAnnouncementTextview);
        mainFragmentBannerError = v.findViewById(R.id.mainFragmentBannerError);
        mainFragmentBannerContainer = v.findViewById(R.id.mainFragmentBannerContainer);
        mainFragmentBanner = (CustomInfinViewPager) v.findViewById(R.id.mainFragmentBanner);
        mainFragmentBannerIndicator = (ViewPagerLoopIndicator) v.findViewById(R.id.mainFragmentBannerIndicator);
        mainFragmentRainbowBar1 = (ImageView) v.findViewById(R.id.mainFragmentRainbowBar1);
        mainFragmentRainbowBar2 = (ImageView) v.findViewById(R.id.mainFragmentRainbowBar2);

        // mainPageInfo must already be loaded when this view is built, since its announcement is
        // read here without a null check; the text is set only this once.
        updateAnnouncementText(MyApplication.mainPageInfo.getAnnouncement());
        resumeAnnouncementScroll();
        mainFragmentAnnouncementTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the announcement shows its full current text in a cancelable dialog,
                // with the confirm string as the button label.
                setCancelableAlertDialog(getString(R.string.main_fragment_announcement), mainFragmentAnnouncementTextview.getText().toString(), getString(R.string.util_confirm), null);
            }
        });

        // Must run before setupGameBlocks: filterGamePlatform empties or trims the shared
        // containers in place, and setupGameBlocks reads those same containers to decide what to
        // show.
        gamePlatformContainerList = filterGamePlatform();

        setupTopFourButton(v);
        setupBannerPager();
        setupGameBlocks();

        // Two separate drawables with the same seven-stop left-to-right gradient, one per bar; a
        // Drawable keeps a single set of bounds, so each ImageView gets its own instance.
        GradientDrawable rainbow = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED}
        );
        GradientDrawable rainbow2 = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED}
        );
        mainFragmentRainbowBar1.setImageDrawable(rainbow);
        mainFragmentRainbowBar2.setImageDrawable(rainbow2);

        return v;
    }

    private void setupGameBlocks() {
        // ArrayList.clone is shallow: the loop walks a new list but the same container objects, so
        // it sees the lists as pruned by filterGamePlatform.
        ArrayList<GamePlatformContainer> gamePlatformContainerList = (ArrayList<GamePlatformContainer>) MyApplication.gamePlatformContainerList.clone();
        for (GamePlatformContainer gamePlatformContainer : gamePlatformContainerList) {
            GameBlockViewHolder viewHolder = gameBlockContainerMap.get(gamePlatformContainer.getType());
            // A type with no platforms left hides its whole section with GONE, so it takes no
            // space.
            viewHolder.container.setVisibility(gamePlatformContainer.getGamePlatformList().size() == 0 ? View.GONE : View.VISIBLE);
            viewHolder.gameBlock1.setOnGameBlockClickListener(onGameBlockClickListener);
            viewHolder.gameBlock2.setOnGameBlockClickListener(onGameBlockClickListener);
            // With one platform the second block becomes INVISIBLE, not GONE, so the first block
            // keeps its half-width place; with three or more platforms only the first two are
            // shown.
            if (gamePlatformContainer.getGamePlatformList().size() == 1) {
                viewHolder.gameBlock1.setGamePlatform(gamePlatformContainer.getGamePlatformList().get(0));
                viewHolder.gameBlock2.setVisibility(View.INVISIBLE);
            } else if (gamePlatformContainer.getGamePlatformList().size() >= 2) {
                viewHolder.gameBlock1.setGamePlatform(gamePlatformContainer.getGamePlatformList().get(0));
                viewHolder.gameBlock2.setGamePlatform(gamePlatformContainer.getGamePlatformList().get(1));
            }
        }
    }

    private void setupBannerPager() {
        final ViewPagerLoopAdapter mainPageAdapter;
        final HashMap<String, ActivityItem> urlToActivityMap = new HashMap<String, ActivityItem>();
        // Height follows screen width; a 1080 px wide screen gives (int)(1080 * 0.234375) + 1 =
        // 253 + 1 = 254 px. It is set on the container's existing layout params before the pager
        // is filled.
        mainFragmentBannerContainer.getLayoutParams().height = (int) (Util.getScreenWidth(getActivity()) * 0.234375) + 1;
        // No activities at all shows the error view in place of the pager; the same happens below
        // when none of them has a usable cover.
        if (MyApplication.mainPageInfo.getActivityList().size() == 0) {
            mainFragmentBannerError.setVisibility(View.VISIBLE);
            mainFragmentBanner.setVisibility(View.GONE);
        } else {
            final ArrayList<String> imageList = new ArrayList<>();
            for (final ActivityItem activityItem: MyApplication.mainPageInfo.getActivityList()) {
                // Covers of length 0 or 1 are skipped, so imageList can be shorter than the
                // activity list and its indexes don't match it.
                if (activityItem.getCover().length() > 1) {
                    imageList.add(BaseRetrofit.getStaticProtocol() + "://" + API.domain + "/iimg/" + activityItem.getCover());
                    // The same URL string is the key for the click lookup; if two activities share
                    // a cover, the later one overwrites the earlier, and both pages open that
                    // later activity.
                    urlToActivityMap.put(BaseRetrofit.getStaticProtocol() + "://" + API.domain + "/iimg/" + activityItem.getCover(), activityItem);
                }
            }
            if (imageList.size() == 0) {
                mainFragmentBannerError.setVisibility(View.VISIBLE);
                mainFragmentBanner.setVisibility(View.GONE);
            } else {
                mainPageAdapter = new ViewPagerLoopAdapter();
                mainFragmentBannerError.setVisibility(View.GONE);
                mainFragmentBanner.setVisibility(View.VISIBLE);
                // With one image the indicator is hidden and swiping is turned off, so a single
                // banner stays still.
                mainFragmentBannerIndicator.setVisibility(imageList.size() > 1 ? View.VISIBLE : View.GONE);
                mainFragmentBanner.setPagingEnabled(imageList.size() > 1);
                mainPageAdapter.setDataList(imageList, getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while a request is running, as for every other button
                        // on this screen.
                        if (!isLoading()) {
                            // The adapter puts the page's index in imageList into the view's tag;
                            // the index gives the URL and the URL gives the ActivityItem.
                            ActivityItem item = urlToActivityMap.get(imageList.get((Integer)v.getTag()));
                            // ACTIVITY opens the detail screen with the item as a Parcelable; WEB
                            // opens the redirect URL in an external viewer through ACTION_VIEW;
                            // any other redirect type does nothing.
                            if (item.getRedirectType() == ActivityItem.RedirectType.ACTIVITY) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(ActivityDetailActivity.EXTRA_ACTIVITY_ITEM, item);
                                intent.putExtras(bundle);
                                intentToNextClass(ActivityDetailActivity.class);
                            } else if (item.getRedirectType() == ActivityItem.RedirectType.WEB) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getSafeRedirectUrl()));
                                startActivity(intent);
                            }
                        }
                    }
                }, R.drawable.home_banner_default);
                mainFragmentBanner.setAdapter(mainPageAdapter, mainFragmentBannerIndicator);
                // Auto-advance runs only with more than one image, which keeps pages above 0 for
                // the modulo in pageSwitcher.
                if (imageList.size() > 1) {
                    pageSwitcher(5, imageList.size());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the timer is cancelled so a runnable already posted by the last tick does not
        // move the banner.
        stopPaging = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void updateAnnouncementText(String text) {
        mainFragmentAnnouncementTextview.setText(text);
    }

    private void setupTopFourButton(View v) {
        v.findViewById(R.id.mainFragmentDepositContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading()) {
                    // An empty player id means no one is logged in, so a login prompt is shown
                    // instead of opening the wallet page.
                    if (MyApplication.mainPageInfo.getPlayerId().length() == 0) {
                        Util.showRequestLoginDialog(getActivity());
                    } else {
                        // The deposit page is a server page on the API domain, opened in
                        // GeneralWebViewActivity with its title and URL passed through bundle and
                        // intent.
                        String url = BaseRetrofit.getStaticProtocol() + "://" + API.domain + "/walletmkz/deposit";

                        bundle.putString("title", getString(R.string.main_fragment_deposit));
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        intentToNextClass(GeneralWebViewActivity.class);
                    }
                }
            }
        });

        v.findViewById(R.id.mainFragmentPromotionsContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading()) {
                    // Promotions open without a login check, unlike the other three buttons.
                    intentToNextClass(ActivityListActivity.class);
                }
            }
        });

        v.findViewById(R.id.mainFragmentWithdrawContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading()) {
                    if (MyApplication.mainPageInfo.getPlayerId().length() == 0) {
                        Util.showRequestLoginDialog(getActivity());
                    } else {
                        // Same flow as deposit, with the withdraw path and title.
                        String url = BaseRetrofit.getStaticProtocol() + "://" + API.domain + "/walletmkz/withdraw";

                        bundle.putString("title", getString(R.string.main_fragment_withdraw));
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        intentToNextClass(GeneralWebViewActivity.class);
                    }
                }
            }
        });

        v.findViewById(R.id.mainFragmentOrderContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading()) {
                    if (MyApplication.mainPageInfo.getPlayerId().length() == 0) {
                        Util.showRequestLoginDialog(getActivity());
                    } else {
                        // Order history needs a login as well; it opens a native screen rather
                        // than a web page.
                        intentToNextClass(HistoryListActivity.class);
                    }
                }
            }
        });
    }

    /**
     * Keeps, per container, only the platforms whose status is non-null. It returns just the
     * containers that still have at least one such platform.
     */
    private ArrayList<GamePlatformContainer> filterGamePlatform() {
        ArrayList<GamePlatformContainer> gamePlatformContainerList = new ArrayList<GamePlatformContainer>();
        for (GamePlatformContainer gpContainer : MyApplication.gamePlatformContainerList) {
            ArrayList<GamePlatform> gamePlatformList = new ArrayList<GamePlatform>();
            for (GamePlatform item : gpContainer.getGamePlatformList()) {
                // Only platforms with a status are kept, and a container is kept only if at least
                // one survives; otherwise its list is emptied.
                if (item.getStatus() != null) {
                    gamePlatformList.add(item);
                }
            }
            // The kept container is the shared object itself, so clearing and refilling its list
            // also changes MyApplication's data; a container holding A (with status) and B (null
            // status) ends up holding only A in both places.
            if (gamePlatformList.size() > 0) {
                gamePlatformContainerList.add(gpContainer); // Add one container
                gamePlatformContainerList.get(gamePlatformContainerList.size() - 1).getGamePlatformList().clear(); // Clear the list
                gamePlatformContainerList.get(gamePlatformContainerList.size() - 1).getGamePlatformList().addAll(gamePlatformList); // Add filtered list
            } else {
                // A container with no surviving platform is left out of the result but still
                // emptied in the global list, which makes setupGameBlocks hide its section.
                gpContainer.getGamePlatformList().clear();
            }
        }
        return gamePlatformContainerList;
    }

    /**
     * Plays whatever platform the first sport block shows, if the view exists and that block was
     * bound; otherwise it does nothing.
     */
    public void playFirstSport() {
        if (mainFragmentGameBlockSport1 != null && mainFragmentGameBlockSport1.getGamePlatform() != null) {
            onGameClick(mainFragmentGameBlockSport1.getGamePlatform());
        }
    }

    public void onGameClick(GamePlatform gameSite) {
        if (!isLoading()) {
            // GAME-type and custom platforms skip the login and status checks and open
            // GameActivity; a custom platform passes its custom gpid and isCustom = true, any
            // other passes its gpid and false.
            if (gameSite.getGamePlatformType() == GamePlatformType.GAME || gameSite instanceof GamePlatformCustom) {
                Bundle bundle = new Bundle();
                bundle.putString("toGoGpid", gameSite instanceof GamePlatformCustom ? ((GamePlatformCustom)gameSite).getCustomgpid() : gameSite.getGpid());
                bundle.putBoolean("isCustom", gameSite instanceof GamePlatformCustom);
                intent.putExtras(bundle);
                intentToNextClass(GameActivity.class);
            } else {
                // Every other type needs a login first.
                if (MyApplication.mainPageInfo.getPlayerId().length() == 0) {
                    Util.showRequestLoginDialog(getActivity());
                } else if (!(gameSite.getStatus() != null && !gameSite.getStatus().isOpenStatus())) {
                    String username = SharePrefUtil.getString(getActivity(), "PREF_com.obraro", "PREF_USER_NAME", "");
                    // A platform whose URL contains "/mg" cannot be entered with a stored username
                    // longer than 9 characters; a 10-character name gets the name-too-long hint
                    // and no request is sent.
                    if (gameSite.getUrl().contains("/mg") && username.length() > 9) {
                        setAlertDialog(getString(R.string.util_hint), getString(R.string.main_fragment_game_mg_name_too_long), null);
                    } else {
                        if (gameSite.getStatus() != null && !gameSite.getStatus().isOpenStatus()) {
                            setAlertDialog(getString(R.string.util_hint), getString(R.string.main_fragment_game_error), getString(R.string.util_confirm));
                        } else {
                            Timber.d(gameSite.getPlayStatus().toString());
                            // Platforms whose play status includes ENABLE_APP go the app route
                            // after registering and transferring; the rest go straight to web
                            // play.
                            if (gameSite.getPlayStatus().contains(GamePlatform.PlayStatus.ENABLE_APP)) {
                                doPlayGameProcess(gameSite, true);
                            } else {
                                doPlayGameProcess(gameSite, false);
                            }
                        }
                    }
                } else {
                    String maintainMsg = getString(R.string.main_fragment_game_error);
                    setAlertDialog(getString(R.string.util_hint), maintainMsg, null);
                }

            }
        }
    }

    private void playAppGame(final GamePlatform gameSite) {
        // A null instance means no app game is known for this platform, which ends in the error
        // dialog below.
        final BaseAppGame appGame = BaseAppGame.getInstance(getActivity(), gameSite); // Get represent AppGame
        if (appGame != null) {
            // App-link games need a username and password from the server first, so they take the
            // requestAppLinkInfoRx route instead of playing at once.
            if (appGame instanceof FromAppLinkApi) {
                requestAppLinkInfoRx(appGame);
            } else {
                appGame.play(this, new DialogInterface.OnClickListener() {
                    // Click download button
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Stored before the permission check because, if a request is needed, the
                        // result callback only gets the request code and must find the game here.
                        pendingPermissionGame = appGame.getGameParam();
                        if (checkWriteFilePermission(APP_GAME_DOWNLOAD_REQUEST)) {
                            // Download starts here only when permission was already granted;
                            // otherwise it starts from onRequestPermissionsResult.
                            Util.downloadApkService(getActivity(), appGame.getDownloadingMsg(), appGame.getDownloadUrl(), appGame.getFileName());
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    // Click cancel button
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!appGame.getGameParam().isAppOnly()) { // If it is AppOnly game, don't play it
                            doPlayGameProcess(appGame.getGameParam(), false);
                        }
                    }
                });
            }
        } else {
            setAlertDialog(getString(R.string.util_hint), getString(R.string.main_fragment_app_game_error), getString(R.string.util_confirm), null);
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the
     * system request and returns false, and the answer arrives later in this fragment's
     * onRequestPermissionsResult.
     */
    private boolean checkWriteFilePermission(int requestCode) {
        boolean checkReturnByPrompter = false;
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Timber.d("No WRITE_EXTERNAL_STORAGE permission");
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            Timber.d("Has WRITE_EXTERNAL_STORAGE permission");
            checkReturnByPrompter = true;
        }
        return checkReturnByPrompter;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Read and cleared first so the pending game is used by one result only.
        final GamePlatform downloadingGame = pendingPermissionGame; // For AppGame
        pendingPermissionGame = null;
        final BaseAppGame appGame = BaseAppGame.getInstance(getActivity(), downloadingGame);

        if (appGame != null) {
            // grantResults can be empty when the request is interrupted, which counts as denied
            // here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Util.downloadApkService(getActivity(), appGame.getDownloadingMsg(), appGame.getDownloadUrl(), appGame.getFileName());
            } else {
                // On denial a dialog offers to ask again; its positive button restores the game
                // and repeats the request with the same code, and cancel drops the download.
                setAlertDialog(getString(R.string.util_hint),
                        getString(R.string.login_no_write_file_permission_cant_download),
                        getString(R.string.login_give_permission),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The pending game cleared above is restored for the new request.
                                pendingPermissionGame = downloadingGame;
                                checkWriteFilePermission(requestCode);
                            }
                        },
                        getString(R.string.util_cancel), null);
            }
        }
    }

    /**
     * Registers the player on the platform and moves the whole balance to it, then either hands
     * off to an app game (isApp) or also enters the game and opens it in a web view.
     */
    private void doPlayGameProcess(final GamePlatform gameSite, final boolean isApp) {
        Disposable d;

        TransferAllToGameRx transferAllToGameRx = new TransferAllToGameRx(getActivity());
        // Register and transfer both take the platform account id, while enter below takes the
        // gpid.
        transferAllToGameRx.setParamToId(gameSite.getGpaccountid());
        RegGameRx regGameRx = new RegGameRx(getActivity());
        regGameRx.setParamGpid(gameSite.getGpaccountid());
        if (isApp) {
            // zip waits for one response from each request and keeps only the register response;
            // the value is not inspected, so any successful emission leads to playAppGame. An
            // error from either request goes to the error consumer, which just ends loading.
            d = Observable.zip(regGameRx.execute(), transferAllToGameRx.execute(), new BiFunction<Response<String>, Response<String>, Response<String>>() {
                @Override
                public Response<String> apply(@NonNull Response<String> stringResponse, @NonNull Response<String> stringResponse2) throws Exception {
                    return stringResponse;
                }
            }).subscribe((new Consumer<Response<String>>() {
                @Override
                public void accept(Response<String> stringResponse) throws Exception {
                    // The app game only plays after both the register and transfer requests have
                    // succeeded.
                    playAppGame(gameSite);
                }
            }), new Consumer<Throwable>() {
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
        } else {
            EnterGameRx enterGameRx = new EnterGameRx(getActivity());
            enterGameRx.setParamId(gameSite.getGpid());

            // Same as above with the enter request as a third source; success opens the web game
            // through startGame.
            d = Observable.zip(regGameRx.execute(), transferAllToGameRx.execute(), enterGameRx.execute(),
                    new Function3<Response<String>, Response<String>, Response<String>, Response<String>>() {
                        @Override
                        public Response<String> apply(@NonNull Response<String> stringResponse, @NonNull Response<String> stringResponse2, @NonNull Response<String> stringResponse3) throws Exception {
                            return stringResponse;
                        }
                    }).subscribe(new Consumer<Response<String>>() {
                @Override
                public void accept(@NonNull Response<String> response) throws Exception {
                    startGame(gameSite);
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
        }

        // Shown after subscribing, and only if loading is not already showing; isLoading also
        // blocks further game taps until onFinishLoading runs.
        if (!isLoading()) {
            onLoading();
        }
        // Registered with disposableManager so the requests can be disposed together with this
        // screen.
        disposableManager.add(d);
    }

    /**
     * Fetches login details for an app-link game. It then finds the platform with the returned
     * gpid in the shared list and plays that game with the details set on it.
     */
    private void requestAppLinkInfoRx(final BaseAppGame appGame) {
        AppLinkInfoRx appLinkInfoRx = new AppLinkInfoRx(getActivity());
        appLinkInfoRx.setParamGpid(appGame.getGameParam().getGpid());
        Disposable d = appLinkInfoRx.execute().subscribe(new Consumer<AppLinkInfoRx.AppLinkInfoResponseHolder>() {
            @Override
            public void accept(@NonNull AppLinkInfoRx.AppLinkInfoResponseHolder response) throws Exception {
                String gpid = response.getGpid();
                String username = response.getUsername();
                String pwd = response.getPwd();
                BaseAppGame foundAppGame = null;
                // Every container is searched for a platform whose gpid equals the one in the
                // response; the break leaves only the inner loop.
                for (GamePlatformContainer gpContainer : MyApplication.gamePlatformContainerList) {
                    for (GamePlatform gamePlatform : gpContainer.getGamePlatformList()) {
                        if (gamePlatform.getGpid().equals(gpid)) {
                            foundAppGame = BaseAppGame.getInstance(getActivity(), gamePlatform);
                            break;
                        }
                    }
                }
                final BaseAppGame appGame = foundAppGame;
                // The found instance must also be an app-link game to take credentials; otherwise
                // the same error dialog as in playAppGame appears.
                if (appGame != null && appGame instanceof FromAppLinkApi) {
                    ((FromAppLinkApi)appGame).setUsername(username);
                    ((FromAppLinkApi)appGame).setPassword(pwd);

                    // Same download and cancel handling as in playAppGame, now with the username
                    // and password applied.
                    appGame.play(MainFragment.this, new DialogInterface.OnClickListener() {
                        // Click download button
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            pendingPermissionGame = appGame.getGameParam();
                            if (checkWriteFilePermission(APP_GAME_DOWNLOAD_REQUEST)) {
                                Util.downloadApkService(getActivity(), appGame.getDownloadingMsg(), appGame.getDownloadUrl(), appGame.getFileName());
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        // Click cancel button
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!appGame.getGameParam().isAppOnly()) { // If it is AppOnly game, don't play it
                                doPlayGameProcess(appGame.getGameParam(), false);
                            }
                        }
                    });
                } else {
                    setAlertDialog(getString(R.string.util_hint), getString(R.string.main_fragment_app_game_error), getString(R.string.util_confirm), null);
                }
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
        // Loading is shown while the app-link request runs and ends on error or completion.
        if (!isLoading()) {
            onLoading();
        }
        disposableManager.add(d);
    }

    private void startGame(GamePlatform gameSite) {
        // The platform's URL is a path on the API domain; a path "/x" becomes protocol + "://" +
        // domain + "/x".
        String url = BaseRetrofit.getStaticProtocol() + "://" + API.domain + gameSite.getUrl();
        String name;
        // The status name is preferred as the page title, with gpname as fallback when there is no
        // status.
        if (gameSite.getStatus() != null) {
            name = gameSite.getStatus().getName();
        } else {
            name = gameSite.getGpname();
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putString("url", url);
        // needTurn and gameId are passed to GeneralWebViewActivity together with the account id of
        // the platform the balance went to.
        bundle.putBoolean("needTurn", true);
        bundle.putString("gameId", gameSite.getGpaccountid());
        intent.putExtras(bundle);
        intentToNextClass(GeneralWebViewActivity.class);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Stores the refresh listener; nothing in this class calls it.
     */
    public void setOnMainFragmentRefreshListener(MainFragmentRefreshListener mainFragmentRefreshListener) {
        this.mainFragmentRefreshListener = mainFragmentRefreshListener;
    }

    /**
     * Stores the game-click listener; this class handles taps itself in onGameClick.
     */
    public void setOnMainFragmentGameClickListener(MainFragmentGameClickListener mainFragmentGameClickListener) {
        this.mainFragmentGameClickListener = mainFragmentGameClickListener;
    }

    /**
     * Callback for a host that wants to know when the home page asks to refresh.
     */
    public interface MainFragmentRefreshListener {
        public void onMainFragmentRefresh();
    }

    /**
     * Callback for a host that wants to handle game taps.
     */
    public interface MainFragmentGameClickListener {
        public void onGameClick(GamePlatform gameSite);
    }

    /**
     * Pager adapter over a fixed list of fragments, with tab titles taken from each fragment's
     * getTitle.
     */
    private class GameTypePagerAdapter extends FragmentPagerAdapter {

        private ArrayList<AbsFragment> fragmentList;
        /**
         * Cached when the list is set, so getCount stays 0 until setFragmentList is called and
         * does not follow later changes to that list.
         */
        private int size = 0;

        public GameTypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Holds the given list itself; size is read only here.
         */
        public void setFragmentList(ArrayList<AbsFragment> fragmentList) {
            this.fragmentList = fragmentList;
            size = fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentList.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return size;
        }
    }

    /**
     * One type's section view and its two game blocks, so setupGameBlocks can show or hide them
     * together.
     */
    private class GameBlockViewHolder {
        View container;
        GameBlock gameBlock1;
        GameBlock gameBlock2;

        public GameBlockViewHolder(View container, GameBlock gameBlock1, GameBlock gameBlock2) {
            this.container = container;
            this.gameBlock1 = gameBlock1;
            this.gameBlock2 = gameBlock2;
        }
    }
}
