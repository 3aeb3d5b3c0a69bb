/*
 * Hosts one WebView that loads the "url" extra of the launching Intent under the "title" extra.
 * Without extras only the layout and progress bar are set up, and no page loads. The WebViewClient
 * sorts every navigation: URLs containing "platformapi/startapp" are parsed as intent URIs and
 * handed to another app; http and https stay in the WebView, except home or login pages, which end
 * the screen; any other scheme goes through redirectToApp. Before the first load, cookies from the
 * HTTP client's PersistentCookieStore are copied into the shared CookieManager. File picks travel
 * from MyWebChromeClient through a stored callback to onActivityResult, and toggle, hide and show
 * switch between the action bar and fullscreen.
 */
package com.obraro.haowin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obraro.asynchttpclient.API;
import com.obraro.baseclass.AbsActivity;
import com.obraro.customview.EditTextDialog;
import com.obraro.util.Util;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class GeneralWebViewActivity extends AbsActivity{
	private View generalWebPageShowActionbarButton;
	private WebView generalWebPageWebview;
	/**
	 * Pending upload callbacks: uploadMessageOld comes from the openFileChooser overloads and
	 * uploadMessage from onShowFileChooser. onActivityResult answers each one once and then clears
	 * it.
	 */
	private ValueCallback<Uri> uploadMessageOld;
	private ValueCallback<Uri[]> uploadMessage;
	/**
	 * Every chooser path uses this one request code, so onActivityResult cannot tell them apart
	 * and checks both callbacks.
	 */
	public static final int REQUEST_SELECT_FILE = 100;
	/**
	 * Set when the Intent carries a "needTurn" extra, whatever its value; it makes the back button
	 * ask for confirmation.
	 */
	private boolean isGame = false;
	private String gameId = "";
	/**
	 * Set in onPageStarted and read in onPageFinished to log how long the page took to load.
	 */
	private long loadingTimer = 0;
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_general_web_view);
		Bundle bundle = getIntent().getExtras();
		setProgressBar((ProgressBar)findViewById(R.id.progressBar));
		if(bundle!=null){
			generalWebPageShowActionbarButton = findViewById(R.id.generalWebPageShowActionbarButton);
			generalWebPageShowActionbarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle();
				}
			});
			generalWebPageWebview = (WebView)findViewById(R.id.generalWebPageWebview);
			String url = bundle.getString("url");
			String title = bundle.getString("title", "");
			// Only the presence of the key decides game mode; gameId falls back to an empty
			// string.
			if(bundle.get("needTurn")!=null){
				isGame = true;
				bundle.getBoolean("needTurn", false);
				gameId = bundle.getString("gameId","");
			}else{
				isGame = false;
			}
			setTitle(title);
			Timber.d("url = "+url);
			generalWebPageWebview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String webUrl) {
					boolean result = false;
					onLoading();
					Timber.d("shouldOverrideLoading,url = "+webUrl);
					// This test runs before the http check, so a matching URL is handed off even
					// when it uses https.
					if(webUrl.contains("platformapi/startapp")){
						startAlipayActivity(webUrl);
						result = true;
					}else if(webUrl.startsWith("http:") || webUrl.startsWith("https:")){
						// Landing on a home or login page counts as a failed game launch: an alert
						// is raised and the screen is finished, and the method returns false.
						if (webUrl.contains("/home/index") || webUrl.contains("/account/login")) {
							setAlertDialog(getString(R.string.util_alert), getString(R.string.web_launch_game_fail), getString(R.string.util_confirm), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							finish();
						}
					}else{
						result = redirectToApp(webUrl);
					}
					return result;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					loadingTimer = System.currentTimeMillis();
					Timber.d("onPageStarted , url = "+url);
					onLoading();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					onFinishLoading();
					super.onPageFinished(view, url);
					// Elapsed time in seconds, e.g. a start at 1000 ms and a finish at 3500 ms
					// logs 2.5s. Each new onPageStarted resets the start time.
					double time = (System.currentTimeMillis() - loadingTimer)/1000.0;
					Timber.d("onPageFinished , url = "+url +" , Loading time = "+time+"s");
					printCookie();
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError er) {
					// Cancelling refuses any page with a certificate error without asking the
					// user.
					handler.cancel();
				}

			});

			generalWebPageWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null); 
			generalWebPageWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			generalWebPageWebview.setWebChromeClient(new MyWebChromeClient());
			generalWebPageWebview.getSettings().setLoadsImagesAutomatically(true);
			// JavaScript, automatic window opening and multiple windows work together with
			// onCreateWindow in MyWebChromeClient, which is what lets window.open create a child
			// WebView.
			generalWebPageWebview.getSettings().setJavaScriptEnabled(true);
			generalWebPageWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			generalWebPageWebview.getSettings().setUseWideViewPort(true);
			generalWebPageWebview.getSettings().setLoadWithOverviewMode(true);
			generalWebPageWebview.getSettings().setSupportMultipleWindows(true);
			generalWebPageWebview.getSettings().setSupportZoom(true);
			generalWebPageWebview.getSettings().setDisplayZoomControls(true);
			generalWebPageWebview.getSettings().setBuiltInZoomControls(true);
			generalWebPageWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);
			generalWebPageWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
			generalWebPageWebview.getSettings().setGeolocationEnabled(true);
			// Every download link is passed as its URL to an ACTION_VIEW activity rather than
			// saved by this screen.
			generalWebPageWebview.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});
			generalWebPageWebview.getSettings().setDomStorageEnabled(true);
			// The app cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes and lives in the app's
			// cache directory, which is created first if it is absent.
			generalWebPageWebview.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
			File appCacheDir = getCacheDir();
			if (!appCacheDir.exists()) {
				appCacheDir.mkdirs();
			}

			generalWebPageWebview.getSettings().setAppCachePath(appCacheDir.getPath());
			generalWebPageWebview.getSettings().setAllowFileAccess(true);
			generalWebPageWebview.getSettings().setAppCacheEnabled(true);
			generalWebPageWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// The third-party cookie setter exists only from Lollipop on, so older devices skip
			// it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				cookieManager.setAcceptThirdPartyCookies(generalWebPageWebview,true);
			}

			// Copy the HTTP client's stored cookies into the WebView
			PersistentCookieStore cookieStore = new PersistentCookieStore(this);
			List<Cookie> cookies = cookieStore.getCookies();
			for(Cookie c:cookies){
				// Each stored cookie becomes "name=value; domain=D" and is set against its domain.
				// For example, name "sid", value "abc" and domain ".example.com" give "sid=abc;
				// domain=.example.com".
				String CookieUrl = c.getName() + "="+c.getValue()+ "; domain="+c.getDomain();

				cookieManager.setCookie(c.getDomain(),CookieUrl);
				Timber.d("CookieUrl "+c.getName()+"; domain="+c.getDomain()+" ");
			}
			// The load comes last so that the clients, settings and cookies are all in place for
			// the first request.
			generalWebPageWebview.loadUrl(url);
		}
	}
	public boolean redirectToApp(String url) {
		boolean result = true;
		Timber.d("redirectToApp :" + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		PackageManager packageManager = this.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean isIntentSafe = activities.size() > 0;
		if(isIntentSafe){
			startActivity(intent);
		}else{
			String product = url.substring(0, url.indexOf(":"));
			String appName = Util.readRawJsonObject(this, R.raw.app_protocol_list).optString(product, "");
			if (appName.length() == 0) {
				setAlertDialog(getString(R.string.util_hint), getString(R.string.general_webpage_app_missing_unknown), getString(R.string.util_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}else{
				setAlertDialog(getString(R.string.util_hint), getString(R.string.general_webpage_app_missing, appName), getString(R.string.util_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
			result = false;
		}
		return result;

	}

	/**
	 * The URL is parsed with URI_INTENT_SCHEME. If an activity resolves it, the BROWSABLE category
	 * is added and the component and selector are cleared, so only action, data and categories
	 * choose the target; it is then launched and this screen finishes. If none resolves, a dialog
	 * offers a download. Its download button runs checkWriteFilePermission first, and when that
	 * returns false the download resumes in onRequestPermissionsResult. Any exception ends the
	 * method without a dialog.
	 */
	private void startAlipayActivity(String url){
		try {
			Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME );
			PackageManager packageManager = this.getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			boolean hasIntentSafe = activities.size() > 0;
			if (hasIntentSafe) {
				intent.addCategory("android.intent.category.BROWSABLE");
				intent.setComponent(null);
				intent.setSelector(null);
				startActivity(intent);
				finish();
			} else {
				final String appName = Util.readRawJsonObject(this, R.raw.app_protocol_list).optString("alipay", "");
				setAlertDialog(getString(R.string.util_hint), getString(R.string.general_webpage_app_missing, appName), getString(R.string.util_download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int id) {
						String downloadUrl = "https://t.alipayobjects.com/L1/71/100/and/alipay_wap_main.apk";
						if (!checkWriteFilePermission())
							return;

						Util.downloadApkService(GeneralWebViewActivity.this, appName, downloadUrl, "alipay.apk");
						finish();
					}
				}, getString(R.string.util_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int id) {
						finish();
					}
				});
			}
		} catch (Exception e) {
		}
	}

	private final int PERMISSIONS_REQUEST_WRITE_FILE = 1;
	/**
	 * Returns false only when the permission is missing on API 23 or later, after starting the
	 * runtime request. Below API 23 it returns true even when the check failed.
	 */
	private boolean checkWriteFilePermission(){
		boolean result = false;
		int permissionCheck = ContextCompat.checkSelfPermission(GeneralWebViewActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Timber.d("permissionCheck, No WRITE_EXTERNAL_STORAGE permission");
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_FILE);
		}else{
			Timber.d("permissionCheck, Has WRITE_EXTERNAL_STORAGE permission");
			result = true;
		}
		return result;
	}

	/**
	 * A grant for PERMISSIONS_REQUEST_WRITE_FILE starts the same APK download the dialog's
	 * download button would. A denial shows an alert whose grant button calls
	 * checkWriteFilePermission again, which prompts once more. Other request codes are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		switch (requestCode) {
		case PERMISSIONS_REQUEST_WRITE_FILE: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				String appName = Util.readRawJsonObject(this, R.raw.app_protocol_list).optString("alipay", "");
				String downloadUrl = "https://t.alipayobjects.com/L1/71/100/and/alipay_wap_main.apk";
				Util.downloadApkService(this, appName, downloadUrl, "alipay.apk");
			} else {
				setAlertDialog(getString(R.string.util_hint), getString(R.string.login_no_write_file_permission_cant_download), getString(R.string.login_give_permission), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkWriteFilePermission();
					}

				}, getString(R.string.util_cancel), null);
			}
			return;
		}
		}
	}

	/**
	 * Runs after each page finishes and logs the cookies the WebView now holds for API.domain.
	 */
	public void printCookie(){
		CookieManager cookieManager = CookieManager.getInstance();
		Timber.d("printCookie"+cookieManager.getCookie(API.domain));
	}


	/**
	 * Session cookies are removed first. Then each stored cookie is set with a one-hour lifetime
	 * and root path, e.g. "sid=abc;Max-Age=3600;Domain=.example.com;Path=/".
	 */
	public void syncCookie(){
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();

		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		List<Cookie> cookies = cookieStore.getCookies();
		if(!cookies.isEmpty()) {
			for (Cookie c : cookies) {
				StringBuilder sbCookie = new StringBuilder();
				sbCookie.append(c.getName());
				sbCookie.append("=");
				sbCookie.append(c.getValue());
				sbCookie.append(";Max-Age=3600");
				sbCookie.append(";Domain=");
				sbCookie.append(c.getDomain());
				sbCookie.append(";Path=/");
				cookieManager.setCookie(c.getDomain(),sbCookie.toString());
				Log.e("设置Cookie",c.getName()+";Domain="+c.getDomain());
			}
		}
	}

	@Override  
	protected void onDestroy() {  
		super.onDestroy();
		// The null check covers a start without extras, where the WebView was never assigned.
		// Loading about:blank first stops the current page before it is destroyed.
		if (generalWebPageWebview != null) {
			generalWebPageWebview.loadUrl("about:blank");
			generalWebPageWebview.destroy();
			generalWebPageWebview=null;
		}
	}
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
		switch(item.getItemId()) {
		case R.id.generalWebPageHiddenMenu:
			toggle();
			break;  
		case R.id.generalWebPageRefreshMenu:
			// The reload runs as JavaScript inside the page, so it depends on JavaScript being
			// enabled above.
			generalWebPageWebview.loadUrl("javascript:window.location.reload( true )");
			break;  
		}  

		return super.onOptionsItemSelected(item);  
	}

	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
		getMenuInflater().inflate(R.menu.general_webview_page, menu);

		return super.onCreateOptionsMenu(menu);  
	}  

	/**
	 * show() posts mShowPart2Runnable to this handler; the runnable shows the action bar again and
	 * hides the floating button.
	 */
	private final Handler mHideHandler = new Handler();
	private boolean mVisible = true;
	private final Runnable mShowPart2Runnable = new Runnable() {
		@Override
		public void run() {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.show();
			}
			generalWebPageShowActionbarButton.setVisibility(View.GONE);
		}
	};
	/**
	 * mVisible starts true, matching the action bar shown at launch.
	 */
	private void toggle() {
		if (mVisible) {
			hide();
		} else {
			show();
		}
	}
	/**
	 * The floating button becomes visible here so the user can tap it, which calls toggle, to
	 * leave fullscreen.
	 */
	private void hide() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		generalWebPageShowActionbarButton.setVisibility(View.VISIBLE);
		mVisible = false;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@SuppressLint("InlinedApi")
	private void show() {
		mVisible = true;
		mHideHandler.removeCallbacks(mShowPart2Runnable);
		mHideHandler.post(mShowPart2Runnable);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override 
	public void onBackPressed() {
		if(isGame){
			setCancelableAlertDialog(getString(R.string.util_hint), getString(R.string.general_webpage_confirm_back), getString(R.string.util_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			},getString(R.string.util_cancel), null);
		}else{
			super.onBackPressed();
		}
	}
	private EditTextDialog currentDialog;
	private boolean gameNeedBrowser = false;

	public class MyWebChromeClient extends WebChromeClient{
		/**
		 * The chooser accepts only images, whatever acceptType the page asks for.
		 */
		protected void openFileChooser(ValueCallback uploadMsg, String acceptType)

		{
			Timber.d("openFileChooser");

			uploadMessageOld = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);

			i.addCategory(Intent.CATEGORY_OPENABLE);

			i.setType("image/*");

			startActivityForResult(Intent.createChooser(i, getString(R.string.web_choose_file)), REQUEST_SELECT_FILE);

		}

		// 4.1 +
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)

		{
			Timber.d("openFileChooser 4.1");

			uploadMessageOld = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);

			i.addCategory(Intent.CATEGORY_OPENABLE);

			i.setType("image/*");

			startActivityForResult(Intent.createChooser(i, getString(R.string.web_choose_file)), REQUEST_SELECT_FILE);

		}

		// 5.0 +
		@Override
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			Timber.d("onShowFileChooser");

			// An earlier unanswered callback is resolved with null first, so the page is not left
			// waiting on it.
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
			uploadMessage = filePathCallback;

			boolean result = true;

			Intent intent =fileChooserParams.createIntent();
			try
			{
				startActivityForResult(intent, REQUEST_SELECT_FILE);
			} catch (ActivityNotFoundException e)
			{
				// When no activity handles the chooser intent, the callback is dropped and false
				// tells the WebView no chooser was shown.
				uploadMessage = null;
				result = false;
			}
			return result;

		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			Timber.d("onCreateWindow");
			// A child WebView is attached inside the parent and returned through the
			// WebViewTransport in resultMsg; sending the message lets the WebView load the new
			// window into it. Its client sends every URL to an external ACTION_VIEW activity and
			// returns true, so the child never renders pages itself.
			WebView newWebView = new WebView(GeneralWebViewActivity.this);
			view.addView(newWebView);
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();

			// Pages opened in a new window go to the external browser
			newWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(url));
					startActivity(browserIntent);
					return true;
				}
			});
			return true;
		}
	}

	/** Hands the file the user picked for the page's upload field back to the page. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both callbacks are checked because both paths share REQUEST_SELECT_FILE. parseResult
		// yields null on cancel, and the old callback likewise gets null when the result is not OK
		// or there is no data.
		if (requestCode == REQUEST_SELECT_FILE) {
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				uploadMessage = null;
			}
			if (uploadMessageOld != null) {
				uploadMessageOld.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
				uploadMessageOld = null;
			}
		}
	}
}
