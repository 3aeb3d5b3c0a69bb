/*
 * Shows a customer-support web page in a WebView. findViewByID takes the URL from
 * MyApplication.siteInfo's support value, or from maintainCsUrl while maintenance mode is on and
 * that URL is non-empty. It then configures the WebView, copies cookies from the loopj
 * PersistentCookieStore into the WebView CookieManager, and loads the page. MyWebChromeClient
 * handles file inputs by launching a chooser with REQUEST_SELECT_FILE and keeping the page's
 * callback until onActivityResult hands back the picked file. Both back paths ask for confirmation
 * before finishing.
 */
package com.obraro.haowin;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obraro.baseclass.AbsActivity;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;

public class CsActivity extends AbsActivity {

    //WebView intent Flag
    public static final int REQUEST_SELECT_FILE = 100;

    private WebView csWebview;
    private View csErrorContainer;
    private String csUrl = "";

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_cs);
        setProgressBar((ProgressBar) findViewById(R.id.progressBar));

        csErrorContainer = findViewById(R.id.csErrorContainer);
        csWebview = (WebView) findViewById(R.id.csWebview);

        csUrl = MyApplication.siteInfo.getSupport();
        // The error area is hidden only when the support URL starts with http: or https:. This
        // check runs before the maintenance override, so it reflects the support URL and not
        // maintainCsUrl.
        if (csUrl.startsWith("http:") || csUrl.startsWith("https:")){csErrorContainer.setVisibility(View.GONE);}
        if (MyApplication.isMaintain && MyApplication.maintainCsUrl.length()>0) csUrl = MyApplication.maintainCsUrl;

        findViewById(R.id.csRetryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        csWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself; the call only shows the
                // indicator, which onPageFinished clears.
                onLoading();
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onFinishLoading();
            }
        });
        csWebview.setWebChromeClient(new MyWebChromeClient());
        csWebview.getSettings().setLoadsImagesAutomatically(true);
        csWebview.getSettings().setJavaScriptEnabled(true);
        csWebview.getSettings().setDomStorageEnabled(true);
        csWebview.getSettings().setUseWideViewPort(true);
        csWebview.getSettings().setLoadWithOverviewMode(true);
        csWebview.getSettings().setSupportMultipleWindows(true);
        csWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //step1
        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookie acceptance is set per WebView and only exists from API 21, so older
        // devices rely on setAcceptCookie alone.
        cookieManager.setAcceptCookie(true);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            cookieManager.setAcceptThirdPartyCookies(csWebview, true);
        }
        //step2
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        //step3
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie cookie : cookies) {
            // Example: a cookie named sid with value abc on example.com becomes "sid=abc;
            // domain=example.com", set under that domain. These cookies are copied before loadUrl
            // so the first request carries them.
            String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
            cookieManager.setCookie(cookie.getDomain(), cookieString);
        }
        //step4
        csWebview.loadUrl(csUrl);
    }

    public class MyWebChromeClient extends WebChromeClient {

        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessageOld = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, getString(R.string.web_choose_file)), REQUEST_SELECT_FILE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessageOld = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, getString(R.string.web_choose_file)), REQUEST_SELECT_FILE);
        }

        // Andriod 5.0+
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // A callback still waiting is answered with null first, so the page's earlier file
            // request is released before a new one replaces it.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            // If no activity can handle the intent, the stored callback is cleared, and returning
            // false tells the WebView that no chooser was shown.
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
                return true;
            } catch (ActivityNotFoundException e) {
                uploadMessage = null;
                return false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // The version branches match where the callback was stored: API 21 and later fill
        // uploadMessage, and older versions fill uploadMessageOld.
        if (requestCode == REQUEST_SELECT_FILE){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                if (uploadMessage != null){
                    // parseResult gives null when the user cancels, and the callback is cleared
                    // afterwards so the next chooser starts clean.
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    uploadMessage = null;
                }
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                if (uploadMessageOld != null){

                    // Cancelling, or a result with no data, hands the page null so its file input
                    // is not left waiting.
                    Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                    uploadMessageOld.onReceiveValue(result);
                    uploadMessageOld = null;
                }
            }
        }
    }

    public String getCurrentWebViewUrl(){
        // Returns the page currently shown, which can differ from csUrl once the user has followed
        // links.
        return csWebview.getUrl();
    }

    @Override
    public void onBackPressed() {
        // Confirm finishes the activity. Cancel passes no listener, so choosing it leaves the page
        // open.
        setCancelableAlertDialog(getString(R.string.util_hint), getString(R.string.cs_page_confirm_exit)
                , getString(R.string.util_confirm),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, getString(R.string.util_cancel), null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and sent to the confirmation dialog, so back never
        // steps through the WebView's history.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onBackPressed();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    //----------------------------------- OpenFileChooser  -----------------------------------
    private ValueCallback<Uri> uploadMessageOld;
    /**
     * Pending file-chooser callbacks: uploadMessage for API 21 and later, uploadMessageOld for
     * older versions. Each is null while no chooser is open.
     */
    private ValueCallback<Uri[]> uploadMessage;
}
