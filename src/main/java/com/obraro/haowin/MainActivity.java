/*
 * Hosts the app's main screen: a four-tab pager of fragments driven by a tab indicator, a custom
 * action bar with the site logo and member balance, and a left drawer that holds the account
 * fragment. setupPager depends on the views that findViewByID assigns, so findViewByID must run
 * first. Each time the activity starts and a player id is present, it moves all game balances back
 * with TransferAllToGameRx and, once that completes, reloads member info to refresh the balance
 * shown. Back presses go to the game tab first, then close the drawer, and otherwise need a second
 * press within three seconds to exit.
 */
package com.obraro.haowin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.GetMemberInfoRx;
import com.obraro.asynchttpclient.TransferAllToGameRx;
import com.obraro.baseclass.AbsActivity;
import com.obraro.baseclass.AbsFragment;
import com.obraro.customview.CustomViewPager;
import com.obraro.object.MainPageInfo;
import com.obraro.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class MainActivity extends AbsActivity implements ViewPager.OnPageChangeListener, TabPageIndicator.OnTabClickListener {

	/**
	 * Pager pages in display order, where the index is the pager position: position 0 is the main
	 * fragment and 2 the game fragment, which onBackPressed, onTabClick and onPageSelected rely
	 * on.
	 */
	private ArrayList<AbsFragment> fragmentList = new ArrayList<AbsFragment>();
	private AbsFragment mainFragment;
	private AbsFragment gameFragment;
	private AbsFragment walletFragment;
	private AbsFragment helperFragment;
	private AbsFragment accountFragment;

	/**
	 * Tab title strings looked up by pager position in MainPageAdapter.getPageTitle, so there must
	 * be an entry for each of the four pages.
	 */
	private final int titleIds[] = { R.string.main_main_fragment_title,
			R.string.main_balance_fragment_title,
			R.string.main_sport_fragment_title,
			R.string.main_helper_fragment_title };

	/**
	 * Two spaces put in front of the site name when setTitle is called.
	 */
	private final String titleSpace = "  ";
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at zero,
	 * so the first press always shows the toast.
	 */
	private long backPressTimer = 0;

	private DrawerLayout mainViewDrawerLayout;
	private CustomViewPager mainViewPager;
	private ImageView mainPageIcon;
	private ImageButton mainPageMenu;
	private TextView mainPageMoney;
	private TabPageIndicator mainTabPageIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupPager uses mainViewPager and mainTabPageIndicator, so findViewByID must already
		// have assigned them.
		setupPager(savedInstanceState);
	}

	@Override
	protected void findViewByID() {
		// The custom action bar view is built before setContentView and reads
		// MyApplication.mainPageInfo for the login state and the balance.
		setupActionBar();
		setContentView(R.layout.activity_main);
		mainViewDrawerLayout = (DrawerLayout) findViewById(R.id.mainViewDrawerLayout);
		mainViewPager = (CustomViewPager) findViewById(R.id.mainViewPager);
		mainTabPageIndicator = (TabPageIndicator) findViewById(R.id.mainTabPageIndicator);

		// With no member info or an empty player id, the drawer is locked closed so it cannot be
		// swiped open; the menu button shows the login dialog instead.
		if (MyApplication.mainPageInfo == null || MyApplication.mainPageInfo.getPlayerId().length() == 0) {
			mainViewDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	private void setupActionBar() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Logged in means a non-empty player id; guests get the balance text hidden with GONE.
		boolean isLogined = MyApplication.mainPageInfo.getPlayerId().length() > 0;
		View v = inflater.inflate(R.layout.menu_main_page, null);
		mainPageIcon = (ImageView) v.findViewById(R.id.mainPageIcon);
		mainPageMenu = (ImageButton) v.findViewById(R.id.mainPageMenu);
		mainPageMoney = (TextView) v.findViewById(R.id.mainPageMoney);
		mainPageMoney.setVisibility(isLogined ? View.VISIBLE : View.GONE);
		mainPageMoney.setText(MyApplication.mainPageInfo.getBalance());
		mainPageMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked again on every click because MyApplication.mainPageInfo can be
				// replaced later, as reuqestGetMemberInfoRx does.
				if (MyApplication.mainPageInfo != null && MyApplication.mainPageInfo.getPlayerId().length() != 0) {
					if (mainViewDrawerLayout.isDrawerOpen(Gravity.LEFT))
						mainViewDrawerLayout.closeDrawer(Gravity.LEFT);
					else
						mainViewDrawerLayout.openDrawer(Gravity.LEFT);
				} else {
					Util.showRequestLoginDialog(MainActivity.this);
				}
			}
		});
		// The logo URL is the API domain plus the site's simple logo path, tried over plain HTTP
		// first; if that load fails, the listener retries the same path over HTTPS and has no
		// further fallback.
		String iconUrl = "http://" + API.domain + MyApplication.siteInfo.getSiteLogoSimple();
		ImageLoader.getInstance().displayImage(iconUrl, mainPageIcon, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				String iconUrl = "https://" + API.domain + MyApplication.siteInfo.getSiteLogoSimple();
				ImageLoader.getInstance().displayImage(iconUrl, mainPageIcon);
			}
		});
		// actionbar
		ActionBar actionBar = getSupportActionBar();
		// The standard title area is replaced with the inflated view only when the activity has a
		// support action bar.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setCustomView(v);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The account fragment sits in the drawer frame, not the pager, so a pager tag cannot find
		// it on restore; its reference is saved here under the class name and read back in
		// setupPager.
		getSupportFragmentManager().putFragment(outState, AccountFragment.class.getName(), accountFragment);
	}

	private void setupPager(Bundle savedInstanceState) {
		MainPageAdapter mainPageAdapter = new MainPageAdapter(getSupportFragmentManager());

		// 若不為空，取回account
		if (savedInstanceState != null) {
			// Pager fragments are found by the tag FragmentPagerAdapter gives them,
			// "android:switcher:" plus the pager id and the position, so reusing them depends on
			// the fragment order added below staying the same.
			accountFragment = (AccountFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, AccountFragment.class.getName());
			mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0");
			walletFragment = (WalletFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":1");
			gameFragment = (GameFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":2");
			helperFragment = (HelperFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":3");
		}
		// Each fragment that was not restored is created fresh; on a first launch all five are
		// new.
		if (mainFragment == null) {
			mainFragment = new MainFragment();
		}
		if (gameFragment == null) {
			gameFragment = new GameFragment();
		}
		if (walletFragment == null) {
			walletFragment = new WalletFragment();
		}
		if (helperFragment == null) {
			helperFragment = new HelperFragment();
		}
		if (accountFragment == null) {
			accountFragment = new AccountFragment();
		}

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Keeps a restored account fragment from being added to the drawer frame a second time.
		if (!accountFragment.isAdded()) {
			transaction.add(R.id.mainTabMenuFrameLayout, accountFragment);
		}
		// After committing, the drawer frame is sized to 85% of the screen width, truncated to
		// int, so a 1080 px wide screen gives 918 px.
		transaction.commit();
		((FrameLayout) findViewById(R.id.mainTabMenuFrameLayout))
				.getLayoutParams().width = (int) (Util
				.getScreenWidth(MainActivity.this) * 0.85);

		// This order sets the pager positions (main 0, wallet 1, game 2, helper 3) and must match
		// the restore tags above.
		fragmentList.add(mainFragment);
		fragmentList.add(walletFragment);
		fragmentList.add(gameFragment);
		fragmentList.add(helperFragment);
		mainPageAdapter.setFragmentList(fragmentList);
		mainViewPager.setAdapter(mainPageAdapter);
		// A limit of 4 with four pages keeps every page attached, so pages are not recreated when
		// the tab changes.
		mainViewPager.setOffscreenPageLimit(4);
		mainViewPager.setPagingEnabled(false);

		// The indicator takes the pager's page-change callback and forwards it, so this activity
		// registers its listeners with the indicator.
		mainTabPageIndicator.setViewPager(mainViewPager);
		// The title is the site name from MyApplication.siteInfo with titleSpace in front.
		setTitle(titleSpace + MyApplication.siteInfo.getSiteName());
		mainTabPageIndicator.setEnabled(true);
		mainTabPageIndicator.setEnabledAnime(false);
		mainTabPageIndicator.setCurrentItem(0);
		mainTabPageIndicator.setOnPageChangeListener(this);
		mainTabPageIndicator.setOnTabClickListener(this);
	}

	/**
	 * Serves the fixed fragment list to the pager and gives each position a title and an icon; the
	 * count stays 0 until setFragmentList is called.
	 */
	private class MainPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		private ArrayList<AbsFragment> fragmentList;
		/**
		 * Icons by pager position, which the tab indicator reads through getIconResId.
		 */
		private final int[] iconIds = { R.drawable.main_fragment_icon,
				R.drawable.account_fragment_icon,
				R.drawable.game_fragment_icon,
				R.drawable.helper_fragment_icon };

		private int size;

		public MainPageAdapter(FragmentManager fm) {
			super(fm);
			size = 0;
		}

		public void setFragmentList(ArrayList<AbsFragment> fragmentList) {
			this.fragmentList = fragmentList;
			// The size is read only once, so items added to the list later do not change getCount.
			size = fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(titleIds[position]);
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public int getIconResId(int index) {
			return iconIds[index];
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so each return to the activity pulls game balances back and
		// refreshes the balance shown.
		drawBalanceFromGames();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 撈下所有遊戲廠商彩金，回來時requestGetMemberInfo
	 */
	private void drawBalanceFromGames() {
		// Guests, who have an empty player id, skip both the transfer and the member refresh.
		if (MyApplication.mainPageInfo.getPlayerId().length() != 0) {
			TransferAllToGameRx transferAllToGameRx = new TransferAllToGameRx(this);
			// The result and error handlers do nothing. Member info is requested only from the
			// completion action, so a failed transfer leaves the balance as it was.
			Disposable d = transferAllToGameRx
					.execute()
					.subscribe(
							new Consumer<Response<String>>() {
								@Override
								public void accept(@NonNull Response<String> response) throws Exception {

								}
							},
							new Consumer<Throwable>() {
								@Override
								public void accept(@NonNull Throwable throwable)
										throws Exception {
								}
							},
							new Action() {
								@Override
								public void run() throws Exception {
									reuqestGetMemberInfoRx();
								}
							});
			disposableManager.add(d);
		}
	}

	@Override
	public void onBackPressed() {
		// listener for gamefragment
		if (mainViewPager.getCurrentItem() == 2) {
			// On the game tab the game fragment gets the press first, and if it returns true
			// nothing else happens.
			boolean handled = ((GameFragment) gameFragment).onBackPressed();
			if (handled) {
				return;
			}
		}

		// If the drawer is open, back only closes it.
		if (mainViewDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			// close account fragment
			mainViewDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			// press again within 3 sec to exit
			if (System.currentTimeMillis() - backPressTimer < 3000) {
				// A second press less than 3000 ms after the toast exits: pressing again at 2 s
				// finishes, while pressing at 4 s shows the toast again and restarts the timer.
				finish();
			} else {
				backPressTimer = System.currentTimeMillis();
				setToast(getString(R.string.util_press_again_to_exit), false);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key-down events are sent to onBackPressed and consumed by returning true; all other
		// keys and actions go to the base class.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					onBackPressed();
					return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches member info, stores it as the app-wide MyApplication.mainPageInfo and shows the new
	 * balance in the action bar.
	 */
	private void reuqestGetMemberInfoRx() {
		Disposable d = new GetMemberInfoRx(this)
				.execute().
						subscribe(
								new Consumer<MainPageInfo>() {
									@Override
									public void accept(@NonNull MainPageInfo mainPageInfo) throws Exception {
										MyApplication.mainPageInfo = mainPageInfo;
										// An empty balance string leaves the previous text in
										// place.
										if (!MyApplication.mainPageInfo.getBalance()
												.equals("")) {
											mainPageMoney.setText(MyApplication.mainPageInfo.getBalance());
										}
									}
								},
								new Consumer<Throwable>() {
									@Override
									public void accept(@NonNull Throwable throwable) throws Exception {
									}
								},
								new Action() {
									@Override
									public void run() throws Exception {
									}
								});
		disposableManager.add(d);
	}

	@Override
	public void onTabClick(int oldPosition, int newPosition, boolean enabled) {
		// Position 2 is the game tab. Tab clicks are blocked while the main fragment's
		// playFirstSport runs, then turned back on 200 ms later on the main thread.
		if (newPosition == 2) {
			mainTabPageIndicator.setEnabled(false);

			((MainFragment) mainFragment).playFirstSport();
			// re-enable the tabs after a short delay
			Observable.just("")
					.delay(200, TimeUnit.MILLISECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<String>() {
						@Override
						public void onSubscribe(@NonNull Disposable d) {
						}

						@Override
						public void onNext(@NonNull String s) {
							mainTabPageIndicator.setEnabled(true);
						}

						@Override
						public void onError(@NonNull Throwable e) {
						}

						@Override
						public void onComplete() {
						}
					});
		}
	}

	// resume the announcement scroll when the main page is shown
	@Override
	public void onPageSelected(int position) {
		// Position 0 is the main fragment.
		if (position == 0) {
			((MainFragment) mainFragment).resumeAnnouncementScroll();
		}
	}

	// doNothing
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	// doNothing
	@Override
	public void onPageScrollStateChanged(int position) {
	}
}
