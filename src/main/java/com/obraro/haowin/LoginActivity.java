/*
 * Drives the login screen. On start it resets cookies and cached session data, restores saved
 * credentials and checkbox choices from shared preferences, and wires the customer-service, login,
 * guest, sign-up and QR-scan buttons. Login and guest entry both first fetch the game list and
 * game statuses in parallel, merge them in updateGameStatus and keep a copy in MyApplication;
 * login then runs the encrypt-key, login and member-info chain, while guest entry fetches member
 * info alone, and either path ends in MainActivity. The site domain lives in API.domain and the
 * site info in MyApplication.siteInfo, and most buttons refuse to act until both are set, from a
 * build-flavor URL table or from a scanned QR code. Every request's Disposable goes into
 * disposableManager, and onLoading and onFinishLoading calls bracket the requests across their
 * handlers.
 */
package com.obraro.haowin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.asynchttpclient.CheckUpdateRx;
import com.obraro.asynchttpclient.CheckWebSiteRx;
import com.obraro.asynchttpclient.CookieUtils;
import com.obraro.asynchttpclient.GetEncryptKeyRx;
import com.obraro.asynchttpclient.GetGameListRx;
import com.obraro.asynchttpclient.GetGameStatusRx;
import com.obraro.asynchttpclient.GetMemberInfoRx;
import com.obraro.asynchttpclient.GetSiteInfoRx;
import com.obraro.asynchttpclient.LoginRx;
import com.obraro.asynchttpclient.MyRxException;
import com.obraro.baseclass.AbsActivity;
import com.obraro.gameplatform.GamePlatform;
import com.obraro.gameplatform.GamePlatformContainer;
import com.obraro.gameplatform.GamePlatformCustom;
import com.obraro.gameplatform.GamePlatformType;
import com.obraro.object.MainPageInfo;
import com.obraro.object.SiteInfo;
import com.obraro.util.Constant;
import com.obraro.util.MixpanelUtil;
import com.obraro.util.SharePrefUtil;
import com.obraro.util.Util;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * All setup happens in the overridden findViewByID, which also sets the content view, so the
 * fields below are only usable after it has run.
 */
public class LoginActivity extends AbsActivity {
    /**
     * Holds the download address from the last successful update check; downloadUpdateApk sends
     * whatever it holds, so the update check must have succeeded before a download starts.
     */
    private String downloadUrl = "";
    /**
     * File name handed to DownloadService for the downloaded update package.
     */
    private final String UPDATE_FILE_NAME = "ObraRo.apk";

    private AppCompatEditText loginUsernameEdittext, loginPasswordEdittext;
    private CheckBox loginRememberPasswordCheckbox;
    private CheckBox loginAutoLoginCheckbox;
    private ImageView loginLogoImageView;

    /**
     * Allows a single https retry per login attempt in doLoginProcess; the login button resets it
     * before each attempt, while the auto-login path at start relies on its initial false value.
     */
    boolean hasRetryLogin = false;

    @Override
    protected void findViewByID() {
        // Start-up analytics event built from the device info JSON plus a Platform key; failing to
        // build or send it is swallowed so the screen still loads.
        try {
            JSONObject props = new JSONObject(MixpanelUtil.getMixPanel().getDeviceInfo());
            props.put("Platform", "Android");
            MixpanelUtil.trackAction("App Started", props);
        } catch (MixpanelUtil.MixPanelException | JSONException ignored) {
        }

        // getSupportActionBar can return null, hence the check before hiding the up arrow.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // setContentView must come before every findViewById below, or those lookups find no
        // views.
        setContentView(R.layout.activity_login);
        // Starts each visit from a blank session: stored cookies, the CookieUtils cookie holder
        // and the cached member page info are all reset before any request runs.
        clearCookie();
        CookieUtils.setCookies(null);
        MyApplication.mainPageInfo = null;
        setProgressBar((ProgressBar) findViewById(R.id.progressBar));
        loginUsernameEdittext = (AppCompatEditText) findViewById(R.id.loginUsernameEdittext);
        loginPasswordEdittext = (AppCompatEditText) findViewById(R.id.loginPasswordEdittext);
        loginRememberPasswordCheckbox = (CheckBox) findViewById(R.id.loginRememberPasswordCheckbox);
        loginAutoLoginCheckbox = (CheckBox) findViewById(R.id.loginAutoLoginCheckbox);
        loginLogoImageView = (ImageView) findViewById(R.id.loginLogoImageView);
        if (MyApplication.siteInfo != null && API.domain.length() > 0) {
            String imageUrl = "http://" + API.domain + MyApplication.siteInfo.getSiteLogoB();
            ImageLoader.getInstance().displayImage(imageUrl, loginLogoImageView);
        } else {
            // Without site info, builds other than the "obraro" flavor look up a fixed domain for
            // their flavor, persist it as PREF_DOMAIN and fetch site info, so those builds need no
            // scan; the "obraro" flavor, or a flavor with no map entry, leaves the domain
            // untouched and waits for a scan.
            if (!BuildConfig.FLAVOR.equals("obraro") && Constant.clientUrlMap.get(BuildConfig.FLAVOR) != null) {
                API.domain = Constant.clientUrlMap.get(BuildConfig.FLAVOR);
                SharePrefUtil.putString(this, "PREF_com.obraro", "PREF_DOMAIN", API.domain);
                requestGetSiteInfoRx();
            }
        }

        // Order matters here: the edit texts must be filled from preferences before the auto-login
        // check below reads them, and the checkboxes get their saved state before their listeners
        // are attached.
        setupEditTexts();
        setupCheckboxes();

        // Every button below ignores taps while a request is loading; all except the scan and logo
        // buttons also need a scanned site, and show a scan prompt instead when none is set.
        findViewById(R.id.loginCsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkScannedSite()) {
                    if (!isLoading()) {
                        intentToNextClass(CsActivity.class);
                    }
                }
            }
        });

        findViewById(R.id.loginLoginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && short-circuits, so with no site only the scan prompt shows and the
                // empty-field toasts do not; resetting hasRetryLogin gives each tap one fresh
                // https retry.
                if (checkScannedSite() && checkLoginData()) {
                    if (!isLoading()) {
                        hasRetryLogin = false;
                        // With isGuest false the game list is loaded first, and the full login
                        // chain runs only once it succeeds.
                        loadGameList(false);
                    }
                }
            }
        });

        findViewById(R.id.loginAsGuessLoginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkScannedSite()) {
                    if (!isLoading()) {
                        // Guest entry drops stored cookies and cached member info before loading,
                        // so the member-info request is made without an earlier login's cookies.
                        clearCookie();
                        MyApplication.mainPageInfo = null;
                        loadGameList(true);
                    }
                }
            }
        });

        findViewById(R.id.loginSignUpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkScannedSite()) {
                    if (!isLoading()) {
                        // Request code 2 is matched in onActivityResult, which puts the new
                        // member's login name into the form.
                        intentToNextClassForResult(MemberRegActivity.class, 2);
                    }
                }
            }
        });

        // Only the "obraro" flavor offers QR scanning from this button; other flavors hide it,
        // since their domain comes from Constant.clientUrlMap.
        if (BuildConfig.FLAVOR.equals("obraro")) {
            findViewById(R.id.loginScanQrcodeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLoading()) {
                        clickToScanner();
                    }
                }
            });
        } else {
            findViewById(R.id.loginScanQrcodeButton).setVisibility(View.GONE);
        }

        // Tapping the logo opens the scanner only while no site info is loaded, so an already
        // loaded site cannot be replaced this way.
        findViewById(R.id.loginLogoImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading() && MyApplication.siteInfo == null) {
                    clickToScanner();
                }
            }
        });

        // Auto-login at start needs the saved flag and at least four characters in each restored
        // field; a saved username "abc", for example, skips it. This path does not go through
        // checkScannedSite.
        boolean isAutoLogin = SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_AUTO_LOGIN", "").equals("true");
        if (isAutoLogin) {
            String username = loginUsernameEdittext.getText().toString();
            String password = loginPasswordEdittext.getText().toString();
            if (username.length() >= 4 && password.length() >= 4) {
                loadGameList(false);
            }
        }

        // Both checks run on every start whether or not a login follows; the update check's
        // success handler resets cookies and member info again.
        requestCheckUpdateRx();
        requestCheckWebSiteRx();
    }

    /**
     * Request code 1 is handled in onActivityResult. When Util.checkCameraPermission returns false
     * the scanner is not opened here; onRequestPermissionsResult calls this again once the camera
     * grant arrives.
     */
    private void clickToScanner() {
        if (Util.checkCameraPermission(LoginActivity.this)) {
            intentToNextClassForResult(QrcodeScannerActivity.class, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result decides, and an empty results array, as Android delivers for
        // an interrupted request, counts as denied.
        switch (requestCode) {
            case Util.PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    clickToScanner();
                } else {
                    // Denial offers a retry that goes back through clickToScanner and its
                    // permission check, or a cancel button with no action.
                    setAlertDialog(
                            getString(R.string.util_alert),
                            getString(R.string.login_no_camera_permission),
                            getString(R.string.login_give_permission),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    clickToScanner();
                                }
                            },
                            getString(R.string.util_cancel),
                            null
                    );
                }
                break;
            }

            case Util.PERMISSIONS_REQUEST_WRITE_FILE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the download the user asked for before the permission prompt, using
                    // the downloadUrl saved by the update check.
                    downloadUpdateApk();
                } else {
                    // This dialog is given only one button, and that button re-runs the write-file
                    // permission check.
                    setAlertDialog(
                            getString(R.string.util_alert),
                            getString(R.string.login_no_write_file_permission_must_accept),
                            getString(R.string.login_give_permission),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Util.checkWriteFilePermission(LoginActivity.this);
                                }
                            }
                    );
                }
                break;
            }
        }
    }

    /**
     * Fills both fields from preferences; the password preference is written only by
     * doLoginProcess while the remember box is checked.
     */
    private void setupEditTexts() {
        String username = SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_USER_NAME", "");
        String password = SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_USER_PASSWORD", "");

        loginUsernameEdittext.setText(username);
        loginPasswordEdittext.setText(password);
    }

    private void setupCheckboxes() {
        // Flags are stored as the strings "true" and "false"; any other value, including the
        // missing-key default, reads as false.
        boolean isRememberPassword = SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_REMEMBER_PW", "").equals("true");
        boolean isAutoLogin = SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_AUTO_LOGIN", "").equals("true");

        loginRememberPasswordCheckbox.setChecked(isRememberPassword);
        loginAutoLoginCheckbox.setChecked(isAutoLogin);

        // Listeners are attached after the setChecked calls above, so restoring saved state does
        // not write it back. Unchecking remember also unchecks auto-login, which fires that box's
        // listener and saves "false" for it.
        loginRememberPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePrefUtil.putString(LoginActivity.this, "PREF_com.obraro", "PREF_REMEMBER_PW", isChecked ? "true" : "false");
                if (!isChecked) {
                    loginAutoLoginCheckbox.setChecked(false);
                }
            }
        });

        // Checking auto-login forces remember on, and that box's listener saves "true". The two
        // cannot loop: remember only cascades when turned off, auto-login only when turned on, and
        // each cascaded change is the direction the other box ignores.
        loginAutoLoginCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePrefUtil.putString(LoginActivity.this, "PREF_com.obraro", "PREF_AUTO_LOGIN", isChecked ? "true" : "false");
                if (isChecked) {
                    loginRememberPasswordCheckbox.setChecked(true);
                }
            }
        });

    }

    private void downloadUpdateApk() {
        // The download itself runs in DownloadService; this method only shows a toast and passes
        // the URL, the file name and a notification title as extras.
        setToast(getString(R.string.util_downloading), false);
        Intent downloadIntent = new Intent(LoginActivity.this, DownloadService.class);
        downloadIntent.putExtra(DownloadService.EXTRA_DOWNLOAD_URL, downloadUrl);
        downloadIntent.putExtra(DownloadService.EXTRA_DOWNLOAD_FILE_NAME, UPDATE_FILE_NAME);
        downloadIntent.putExtra(DownloadService.EXTRA_DOWNLOAD_NOTI_TITLE, getString(R.string.util_downloading_new_version));
        startService(downloadIntent);
    }

    private void requestCheckUpdateRx() {
        // Loading starts here and ends only in the error or completion handler, not in the success
        // handler, which may be showing a dialog.
        onLoading();
        Disposable d = new CheckUpdateRx(LoginActivity.this).execute().subscribe(new Consumer<CheckUpdateRx.CheckUpdateResponseHolder>() {
                                                                                     @Override
                                                                                     public void accept(@NonNull CheckUpdateRx.CheckUpdateResponseHolder checkUpdateResponseHolder) throws Exception {
                                                                                         // Kept in the field so that a permission grant
                                                                                         // arriving later can still start the download.
                                                                                         downloadUrl = checkUpdateResponseHolder.getDownloadUrl();

                                                                                         clearCookie();
                                                                                         CookieUtils.setCookies(null);
                                                                                         MyApplication.mainPageInfo = null;

                                                                                         try {
                                                                                             String currentVersion = Util.getAppsVersion(LoginActivity.this);
                                                                                             // Only a negative result from Util.versionCompare,
                                                                                             // installed version against the server's, leads to a
                                                                                             // dialog; zero or positive shows nothing.
                                                                                             if (Util.versionCompare(currentVersion, checkUpdateResponseHolder.getVersion()) < 0) {
                                                                                                 // A mandatory update gets a single download button
                                                                                                 // through setAlertDialog, while an optional one,
                                                                                                 // flagged by isCanUpdate, gets
                                                                                                 // setCancelableAlertDialog with a cancel button;
                                                                                                 // with neither flag nothing is shown. A download tap
                                                                                                 // starts at once only if write permission is already
                                                                                                 // granted; otherwise a grant reported with
                                                                                                 // PERMISSIONS_REQUEST_WRITE_FILE starts it in
                                                                                                 // onRequestPermissionsResult.
                                                                                                 if (checkUpdateResponseHolder.isMustUpdate()) {
                                                                                                     setAlertDialog(
                                                                                                             checkUpdateResponseHolder.getTitle(),
                                                                                                             checkUpdateResponseHolder.getContent(),
                                                                                                             getString(R.string.util_download),
                                                                                                             new DialogInterface.OnClickListener() {
                                                                                                                 @Override
                                                                                                                 public void onClick(DialogInterface dialog, int which) {
                                                                                                                     if (Util.checkWriteFilePermission(LoginActivity.this)) {
                                                                                                                         downloadUpdateApk();
                                                                                                                     }
                                                                                                                 }
                                                                                                             }
                                                                                                     );
                                                                                                 } else {
                                                                                                     if (checkUpdateResponseHolder.isCanUpdate()) {
                                                                                                         setCancelableAlertDialog(
                                                                                                                 checkUpdateResponseHolder.getTitle(),
                                                                                                                 checkUpdateResponseHolder.getContent(),
                                                                                                                 getString(R.string.util_download),
                                                                                                                 new DialogInterface.OnClickListener() {
                                                                                                                     @Override
                                                                                                                     public void onClick(DialogInterface dialog, int which) {
                                                                                                                         if (Util.checkWriteFilePermission(LoginActivity.this)) {
                                                                                                                             downloadUpdateApk();
                                                                                                                         }
                                                                                                                     }
                                                                                                                 },
                                                                                                                 getString(R.string.util_cancel),
                                                                                                                 null
                                                                                                         );
                                                                                                     }
                                                                                                 }
                                                                                             }
                                                                                         } catch (PackageManager.NameNotFoundException e) {
                                                                                             // Rethrowing inside the success consumer makes
                                                                                             // RxJava dispose the subscription and pass the
                                                                                             // exception to the error consumer, which ends
                                                                                             // loading.
                                                                                             throw e;
                                                                                         }
                                                                                     }
                                                                                 }, new Consumer<Throwable>() {
                                                                                     @Override
                                                                                     public void accept(@NonNull Throwable throwable) throws Exception {
                                                                                         onFinishLoading();
                                                                                     }
                                                                                 },
                new Action() {
                    @Override
                    public void run() throws Exception {
                        onFinishLoading();
                    }
                }
        );

        disposableManager.add(d);
    }

    /**
     * Guest path: member info is fetched without logging in, and success opens MainActivity and
     * finishes this activity.
     */
    private void reuqestGetMemberInfoRx() {
        onLoading();
        Disposable d = new GetMemberInfoRx(LoginActivity.this).execute().subscribe(new Consumer<MainPageInfo>() {
                                                                                            @Override
                                                                                            public void accept(@NonNull MainPageInfo mainPageInfo) throws Exception {
                                                                                                // Any emitted MainPageInfo is enough to move on; its
                                                                                                // contents are not read here.
                                                                                                intentToNextClassAndFinish(MainActivity.class);
                                                                                            }
                                                                                        }, new Consumer<Throwable>() {
                                                                                            @Override
                                                                                            public void accept(@NonNull Throwable throwable) throws Exception {
                                                                                                // On failure this falls back to member info cached
                                                                                                // as JSON under PREF_MEMBER_INFO; when that does not
                                                                                                // parse, mainPageInfo is set to null.
                                                                                                String mainPageInfoJsonString = SharePrefUtil.getString(LoginActivity.this, "PREF_com.obraro", "PREF_MEMBER_INFO", "");
                                                                                                try {
                                                                                                    JSONObject mainPageInfoJson = new JSONObject(mainPageInfoJsonString);
                                                                                                    MyApplication.mainPageInfo = MainPageInfo.newInstance(mainPageInfoJson);
                                                                                                } catch (JSONException e) {
                                                                                                    MyApplication.mainPageInfo = null;
                                                                                                }

                                                                                                // Null means neither the request nor the cache
                                                                                                // produced member info, so the user stays here with
                                                                                                // a toast; otherwise MainActivity opens with the
                                                                                                // cached copy.
                                                                                                if (MyApplication.mainPageInfo == null) {
                                                                                                    setToast(getString(R.string.login_cannot_get_info), false);
                                                                                                    onFinishLoading();
                                                                                                } else {
                                                                                                    intentToNextClassAndFinish(MainActivity.class);
                                                                                                }
                                                                                            }
                                                                                        }, new Action() {
                                                                                            @Override
                                                                                            public void run() throws Exception {
                                                                                                onFinishLoading();
                                                                                            }
                                                                                        }
        );

        disposableManager.add(d);
    }

    private void requestCheckWebSiteRx() {
        // All three handlers are empty, so nothing here reacts to the result or to an error and no
        // loading state is shown; the Disposable is still tracked so it is disposed with the
        // others.
        Disposable d = new CheckWebSiteRx(LoginActivity.this).execute()
                .subscribe(new Consumer<HashMap<String, String>>() {
                    @Override
                    public void accept(@NonNull HashMap<String, String> siteMap) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
        disposableManager.add(d);
    }

    /**
     * Sign-in chain: encryption key, then login with that key response attached, then member info.
     * Each step starts only when the previous one emits, and any failure skips the remaining steps
     * and lands in the error consumer.
     */
    private void doLoginProcess() {
        onLoading();
        Disposable d = new GetEncryptKeyRx(LoginActivity.this).execute()
                .flatMap(new Function<GetEncryptKeyRx.GetEncryptKeyResponseHolder, ObservableSource<Response<String>>>() {
                    @Override
                    public ObservableSource<Response<String>> apply(@NonNull GetEncryptKeyRx.GetEncryptKeyResponseHolder getEncryptKeyResponseHolder)
                            throws Exception {
                        LoginRx loginRx = new LoginRx(LoginActivity.this);

                        // Field values are read when the key response arrives, not when the button
                        // was tapped, so edits made in between are the ones sent.
                        String loginName = loginUsernameEdittext.getText().toString();
                        String password = loginPasswordEdittext.getText().toString();

                        loginRx.setEncryptionInfo(getEncryptKeyResponseHolder);
                        loginRx.setParamLoginName(loginName);
                        loginRx.setParamPassword(password);

                        return loginRx.execute();
                    }
                })
                .flatMap(new Function<Response<String>, ObservableSource<MainPageInfo>>() {
                    @Override
                    public ObservableSource<MainPageInfo> apply(@NonNull Response<String> loginResponse) throws Exception {
                        // Reaching this step means the login request emitted a response; the
                        // username is saved for the next start in every case, the password only
                        // while remember is checked.
                        String loginName = loginUsernameEdittext.getText().toString();
                        SharePrefUtil.putString(LoginActivity.this, "PREF_com.obraro", "PREF_USER_NAME", loginName);
                        if (loginRememberPasswordCheckbox.isChecked()) {
                            String password = loginPasswordEdittext.getText().toString();
                            SharePrefUtil.putString(LoginActivity.this, "PREF_com.obraro", "PREF_USER_PASSWORD", password);
                        }

                        // Its MainPageInfo becomes the chain's final value, and the subscriber
                        // below opens MainActivity without reading it.
                        return new GetMemberInfoRx(LoginActivity.this).execute();
                    }
                })
                .subscribe(new Consumer<MainPageInfo>() {
                               @Override
                               public void accept(@NonNull MainPageInfo response) throws Exception {
                                   intentToNextClassAndFinish(MainActivity.class);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                // Only a MyRxException with status 301, 302 or 405 gets special
                                // handling; every other failure just ends loading, with no
                                // message.
                                if (throwable instanceof MyRxException) {
                                    int statusCode = ((MyRxException) throwable).getStatusCode();
                                    if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_BAD_METHOD) {
                                        // Retry once over https after a redirect or method-not-allowed response
                                        if (!hasRetryLogin) {
                                            // Switches to https for this and later sessions by
                                            // saving PREF_PROTOCOL and setting BaseRetrofit, then
                                            // restarts the whole chain; loading is not ended
                                            // because the new call starts it again. A first 302
                                            // therefore retries over https, and a second 302 shows
                                            // the retry toast.
                                            hasRetryLogin = true;
                                            SharePrefUtil.putString(LoginActivity.this, "PREF_com.obraro", "PREF_PROTOCOL", "https");
                                            BaseRetrofit.setProtocol(BaseRetrofit.Protocol.https);
                                            doLoginProcess();
                                            return;
                                        }
                                        setToast(getString(R.string.login_fail_please_retry), false);
                                        onFinishLoading();
                                        return;
                                    }
                                }

                                onFinishLoading();
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                onFinishLoading();
                            }
                        }
                );

        disposableManager.add(d);
    }

    /**
     * Called only at start for non-"obraro" flavors with a mapped domain; it fills
     * MyApplication.siteInfo, which checkScannedSite requires before most buttons act.
     */
    private void requestGetSiteInfoRx() {
        onLoading();
        Disposable d = new GetSiteInfoRx(this).execute()
                .subscribe(new Consumer<SiteInfo>() {
                               @Override
                               public void accept(@NonNull SiteInfo siteInfo) throws Exception {
                                   // Storing siteInfo globally is what lets checkScannedSite pass;
                                   // the logo URL has the same form as at start, loaded with
                                   // default display options.
                                   MyApplication.siteInfo = siteInfo;
                                   String imageUrl = "http://" + API.domain + MyApplication.siteInfo.getSiteLogoB();
                                   DisplayImageOptions customOptions = new DisplayImageOptions.Builder()
                                           .build();
                                   ImageLoader.getInstance().displayImage(imageUrl, loginLogoImageView, customOptions);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                onFinishLoading();
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                onFinishLoading();
                            }
                        });

        disposableManager.add(d);
    }

    private boolean checkScannedSite() {
        // A site counts as set only when site info is loaded and the domain is non-empty; a domain
        // on its own does not pass.
        if (MyApplication.siteInfo == null || API.domain.length() == 0) {
            setAlertDialog(
                    getString(R.string.util_hint),
                    getString(R.string.login_not_scan_qrcode_yet),
                    getString(R.string.login_scan),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clickToScanner();
                        }
                    },
                    getString(R.string.util_later),
                    null
            );
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only empty fields are rejected here, with a toast for the first empty one; the
     * four-character minimum applies just to auto-login at start.
     */
    private boolean checkLoginData() {
        String loginName = loginUsernameEdittext.getText().toString();
        if (loginName.length() == 0) {
            setToast(getString(R.string.login_please_input_username), false);
            return false;
        }

        String password = loginPasswordEdittext.getText().toString();
        if (password.length() == 0) {
            setToast(getString(R.string.login_please_input_password), false);
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the QR scanner and code 2 member registration, matching the codes passed by
        // clickToScanner and the sign-up button.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // A newly scanned site replaces the old one, so stored cookies are cleared
                    // before the domain changes.
                    clearCookie();

                    String url = bundle.getString(QrcodeScannerActivity.INTENT_RESULT_URL);
                    String agentCode = bundle.getString(QrcodeScannerActivity.INTENT_RESULT_AGENT_CODE);
                    String qrcodeType = bundle.getString(QrcodeScannerActivity.INTENT_RESULT_CODE_TYPE);

                    if (url.contains("https://")) {
                        url = url.substring(8);
                    }

                    if (url.contains("http://")) {
                        url = url.substring(7);
                    }

                    // Domain, agent code and QR code type are persisted so later starts reuse
                    // them.
                    API.domain = url;
                    SharePrefUtil.putString(LoginActivity.this, "PREF_com.obraro", "PREF_DOMAIN", API.domain);
                    SharePrefUtil.putString(LoginActivity.this, "PREF_com.obraro", "PREF_AGENT_CODE", agentCode);
                    SharePrefUtil.putString(LoginActivity.this, "PREF_com.obraro", "PREF_QRCODE_TYPE", qrcodeType);

                    postHandlerUi(new Runnable() {
                        @Override
                        public void run() {
                            String imageUrl = "http://" + API.domain + MyApplication.siteInfo.getSiteLogoB();
                            ImageLoader.getInstance().displayImage(imageUrl, loginLogoImageView);
                        }
                    });
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String loginName = bundle.getString(MemberRegActivity.INTENT_RESULT_LOGINNAME);
                    // After sign-up the new login name is filled in and the password field
                    // emptied.
                    loginUsernameEdittext.setText(loginName);
                    loginPasswordEdittext.setText("");
                }
            }
        }
    }

    /**
     * Public; a new PersistentCookieStore over this context reads the same stored cookies, so
     * clearing it removes the cookies kept from earlier sessions.
     */
    public void clearCookie() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(LoginActivity.this);
        cookieStore.clear();
    }


    /**
     * isGuest picks the follow-up request once the game list is ready: false runs doLoginProcess,
     * true runs reuqestGetMemberInfoRx.
     */
    private void loadGameList(final boolean isGuest) {
        onLoading();
        // zip waits for both the list and the statuses and pairs their first emissions; if either
        // request fails, the error consumer ends loading and no follow-up runs.
        Disposable d = Observable.zip(
                new GetGameListRx(LoginActivity.this).execute(),
                new GetGameStatusRx(LoginActivity.this).execute(),
                new BiFunction<ArrayList<GamePlatformContainer>, ArrayList<GamePlatform.Status>, ArrayList<GamePlatformContainer>>() {
                    @Override
                    public ArrayList<GamePlatformContainer> apply(@NonNull ArrayList<GamePlatformContainer> gamePlatformContainerList
                            , @NonNull ArrayList<GamePlatform.Status> gameSiteStatusList) throws Exception {
                        return updateGameStatus(gamePlatformContainerList, gameSiteStatusList);
                    }
                }
        ).subscribe(new Consumer<ArrayList<GamePlatformContainer>>() {
            @Override
            public void accept(@NonNull ArrayList<GamePlatformContainer> gamePlatformContainerList) throws Exception {
                // The clone is shallow: the global gets its own list object, but the containers
                // and platforms, with the statuses just set on them, are shared.
                MyApplication.gamePlatformContainerList = (ArrayList<GamePlatformContainer>) gamePlatformContainerList.clone();
                if (!isGuest) {
                    doLoginProcess();
                } else {
                    reuqestGetMemberInfoRx();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                onFinishLoading();
            }
        }, new Action() {
            // Loading is not ended here; the follow-up request started by the success consumer
            // calls onLoading itself and ends loading in its own handlers.
            @Override
            public void run() throws Exception {
            }
        });

        disposableManager.add(d);
    }

    /**
     * Merges statuses into the list in place and returns that same list. Each top-level platform's
     * status is cleared first, so one with no matching id ends up null; when several statuses
     * share an id, the last one in the list wins because the loops never break.
     */
    private ArrayList<GamePlatformContainer> updateGameStatus(ArrayList<GamePlatformContainer> gamePlatformContainerList
            , ArrayList<GamePlatform.Status> gameSiteStatusList) {
        for (GamePlatformContainer gpContainer : gamePlatformContainerList) {
            for (GamePlatform item : gpContainer.getGamePlatformList()) {
                item.setStatus(null);
                // Three cases follow: a custom platform inside a GAME container, any other
                // platform inside a GAME container, and a platform in a container of any other
                // type.
                if (gpContainer.getType() == GamePlatformType.GAME) {
                    if (item instanceof GamePlatformCustom) {
                        // A custom platform is marked enabled with an empty Status when at least
                        // one child gpid matches a status id, and each matching child gets its own
                        // status. With children "A" and "B" and a status only for "B", B gets that
                        // status and the parent an empty Status; with no match the parent stays
                        // null.
                        boolean hasEnabledGp = false;

                        for (GamePlatform customGp : ((GamePlatformCustom) item).getChildGpArrayList()) {
                            for (GamePlatform.Status itemStatus : gameSiteStatusList) {
                                if (customGp.getGpid().equals(itemStatus.getId())) {
                                    hasEnabledGp = true;
                                    customGp.setStatus(itemStatus);
                                }
                            }
                        }

                        if (hasEnabledGp) {
                            item.setStatus(new GamePlatform.Status() /*enable*/);
                        }

                    } else {
                        // A non-custom game platform takes a status only if it has children or
                        // groups; one with neither stays null even when its id matches.
                        if (item.getChildArrayList().size() != 0 || item.getGroupArrayList().size() != 0) {
                            for (GamePlatform.Status itemStatus : gameSiteStatusList) {
                                if (item.getGpid().equals(itemStatus.getId())) {
                                    item.setStatus(itemStatus);
                                }
                            }
                        }
                    }
                } else {
                    // Platforms outside GAME containers are matched on gpid directly, with no
                    // child or group condition.
                    for (GamePlatform.Status itemStatus : gameSiteStatusList) {
                        if (item.getGpid().equals(itemStatus.getId())) {
                            item.setStatus(itemStatus);
                        }
                    }
                }
            }
        }

        return gamePlatformContainerList;
    }
}
