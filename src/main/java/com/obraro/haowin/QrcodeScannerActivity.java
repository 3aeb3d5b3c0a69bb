/*
 * Lets the user choose a site in one of three ways: scanning a QR code with the camera, decoding
 * one from a gallery image, or typing a code looked up in a map of valid sites. Every successful
 * path ends in requestGetSiteInfoRx. That switches the network protocol to http and fetches site
 * info for a normalised host string. On success it stores the site info in MyApplication, sets
 * API.domain and returns the URL and agent code as the activity result. The valid-site map is
 * first read from preferences, then replaced by a server fetch. Failures show a dialog that stops
 * the camera and restarts it when confirmed.
 */
package com.obraro.haowin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.asynchttpclient.CheckWebSiteRx;
import com.obraro.asynchttpclient.GetSiteInfoRx;
import com.obraro.baseclass.AbsActivity;
import com.obraro.customview.EditTextDialog;
import com.obraro.object.SiteInfo;
import com.obraro.util.SharePrefUtil;
import com.obraro.util.Util;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class QrcodeScannerActivity extends AbsActivity implements ZXingScannerView.ResultHandler {

    public static final String INTENT_RESULT_CODE_TYPE = "CODE_TYPE";
    /**
     * Keys of the result extras. URL gets the string passed to requestGetSiteInfoRx and AGENT_CODE
     * gets the agentCode field.
     */
    public static final String INTENT_RESULT_URL = "URL";
    public static final String INTENT_RESULT_AGENT_CODE = "AGENT_CODE";
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    public static final int SELECT_FILE = 1;

    private ZXingScannerView qrcodeScannerPageScannerView;
    /**
     * Maps a code the user types to a site URL. Lookups need an exact key match.
     */
    private HashMap<String, String> validSiteMap = new HashMap<>();
    /**
     * Cleared before each attempt. handleResultString fills it only from a "code" query parameter.
     */
    private String agentCode = "";

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_qrcode_scanner);
        setProgressBar((ProgressBar) findViewById(R.id.progressBar));

        // Loads the stored map first so typed codes work before requestCheckWebSiteRx answers. A
        // parse error keeps whatever entries were added before it failed.
        String webSiteString = SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_WEB_SITE_JSON", "");
        if (webSiteString.length() > 0) {
            try {
                JSONObject response = new JSONObject(webSiteString);
                validSiteMap.clear();
                Iterator<?> keys = response.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = response.optString(key);
                    validSiteMap.put(key, value);
                }
            } catch (JSONException e) {
            }
        }

        qrcodeScannerPageScannerView = (ZXingScannerView) findViewById(R.id.qrcodeScannerPageScannerView);
        findViewById(R.id.qrcodeScannerPageCodeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditTextDialog editTextDialog = new EditTextDialog(QrcodeScannerActivity.this);
                editTextDialog.setTitle(getString(R.string.qrcode_scanner_input_code_title));
                editTextDialog.setEditTextHint(getString(R.string.qrcode_scanner_input_code_hint));
                editTextDialog.setOnYesButtonClickListener(new EditTextDialog.OnYesButtonClickListener() {
                    @Override
                    public void onYesButtonClick(String text) {
                        Util.hideKeyboard(getCurrentFocus(), QrcodeScannerActivity.this);
                        if (validSiteMap.containsKey(text)) {
                            editTextDialog.dismiss();
                            String siteUrl = validSiteMap.get(text);
                            // Cleared here. handleResultString sets it again only if the site URL
                            // itself has a code parameter.
                            agentCode = "";
                            requestGetSiteInfoRx(siteUrl);
                        } else {
                            showQrcodeErrorDialog();
                        }
                    }
                });
                editTextDialog.show();
            }
        });

        findViewById(R.id.qrcodeScannerPageFromImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
            }
        });

        requestCheckWebSiteRx();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing, so no error dialog appears.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
        }
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                // Copies the image's ARGB pixels into one int per pixel (a 400x300 image needs
                // 120000). The luminance source and HybridBinarizer turn them into the binary
                // image that MultiFormatReader searches.
                Bitmap generatedQRCode = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                int width = generatedQRCode.getWidth();
                int height = generatedQRCode.getHeight();
                int[] pixels = new int[width * height];
                generatedQRCode.getPixels(pixels, 0, width, 0, 0, width, height);
                RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                Reader reader = new MultiFormatReader();
                Result result;
                try {
                    result = reader.decode(binaryBitmap);
                } catch (NotFoundException | ChecksumException | FormatException e1) {
                    showQrcodeErrorDialog();
                    return;
                }
                if (result == null) {
                    showQrcodeErrorDialog();
                } else {
                    checkQrcodeValue(result.getText());

                }
            } catch (IOException e) {
                showQrcodeErrorDialog();
            }
        } else {
            showQrcodeErrorDialog();
        }
    }

    private void showQrcodeErrorDialog() {
        // Stops the camera so no more scan results arrive while the dialog is open. Confirming
        // re-attaches this activity as the handler and restarts the camera.
        qrcodeScannerPageScannerView.stopCamera();
        setAlertDialog(getString(R.string.qrcode_scanner_invalid_code_title), getString(R.string.qrcode_scanner_invalid_code_msg), getString(R.string.util_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                qrcodeScannerPageScannerView.setResultHandler(QrcodeScannerActivity.this);
                qrcodeScannerPageScannerView.startCamera();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is attached before the camera starts. onPause stops the camera again.
        qrcodeScannerPageScannerView.setResultHandler(this);
        qrcodeScannerPageScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        qrcodeScannerPageScannerView.stopCamera();
    }

    /**
     * Replaces the whole map with the server's on success. On error the map read from preferences
     * stays. This method doesn't call onLoading, but both end handlers call onFinishLoading.
     */
    private void requestCheckWebSiteRx() {
        Disposable d = new CheckWebSiteRx(this).execute().subscribe(new Consumer<HashMap<String, String>>() {
            @Override
            public void accept(@NonNull HashMap<String, String> siteMap) throws Exception {
                validSiteMap = siteMap;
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

    private void requestGetSiteInfoRx(final String result) {
        onLoading();
        // Forces http in memory and in preferences. MyApplication reads PREF_PROTOCOL at its next
        // startup, so later launches use http as well.
        SharePrefUtil.putString(this, "PREF_com.obraro", "PREF_PROTOCOL", "http");
        BaseRetrofit.setProtocol(BaseRetrofit.Protocol.http);
        // The string is normalised again here, which may also set agentCode. For the scan and
        // image paths it was already normalised in checkQrcodeValue. The URL extra below gets
        // result itself, not this normalised form.
        Disposable d = new GetSiteInfoRx(this, handleResultString(result)).execute().subscribe(new Consumer<SiteInfo>() {
            @Override
            public void accept(@NonNull SiteInfo siteInfo) throws Exception {
                // On success the site info and domain go into the static state, and the activity
                // closes with RESULT_OK.
                MyApplication.siteInfo = siteInfo;
                API.domain = handleResultString(result);
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString(QrcodeScannerActivity.INTENT_RESULT_URL, result);
                extras.putString(QrcodeScannerActivity.INTENT_RESULT_AGENT_CODE, agentCode);
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // Logs the error, shows the dialog, which stops the camera, and clears the loading
                // state.
                Timber.d("subscribe throwable : " + throwable.getMessage() + throwable.getCause());
                showQrcodeErrorDialog();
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

    @Override
    public void handleResult(Result rawResult) {
        // Called by the scanner view with the decoded code.
        checkQrcodeValue(rawResult.getText());
    }

    public String handleResultString(String result) {
        Timber.d(result);
        result = result.replace("http://", "").replace("https://", "");
        if (result.contains("?")) {
            String query = result.substring(result.indexOf("?") + 1);
            Map<String, String> queryMap = getQueryMap(query);
            if (queryMap.containsKey("clientsite")) {
                result = queryMap.get("clientsite");
            }
            if (queryMap.containsKey("code")) {
                agentCode = queryMap.get("code");
            }
        } else {
            while (result.endsWith("/")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        Timber.d("processed : " + result);
        return result;
    }

    /**
     * Splits on "&" then "=", with no URL decoding. A repeated name keeps its last value, and text
     * after a second "=" is dropped. Example: "a=1&b&c=2=3" gives {a=1, c=2}.
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            String[] pair = param.split("=");
            // skip parameters without a value
            if (pair.length < 2) {
                continue;
            }
            String name = pair[0];
            String value = pair[1];
            map.put(name, value);
        }
        return map;
    }

    private void checkQrcodeValue(String result) {
        // Reset first so the result carries only the agent code from this scan.
        agentCode = "";
        requestGetSiteInfoRx(handleResultString(result));
    }

}
