/*
 * Fetches an update descriptor over plain HTTP and turns it into a CheckUpdateResponseHolder.
 * doRequest builds the GET call from the Retrofit interface at the bottom of the class. execute
 * maps the Observable that baseExecute emits: it parses the body as a JSON object, swaps in a
 * per-version entry from ver_list when one matches the installed version, and passes the chosen
 * object to newInstance, which fills the holder with fallbacks for absent keys. Parse failures
 * reach the subscriber as errors.
 */
package com.obraro.asynchttpclient;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obraro.haowin.R;
import com.obraro.util.Util;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.GET;

public class CheckUpdateRx extends BaseRetrofit {

    public CheckUpdateRx(Context context) {
        super(context);
    }

    @Override
    protected String getDomain() {
        // Host name only, with no scheme or path; the path comes from the @GET annotation on
        // CheckUpdateService.
        return "appsite.example";
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.http;
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        // retrofit is the instance held by BaseRetrofit, and the service proxy is created anew on
        // each doRequest call.
        CheckUpdateService checkUpdateService = retrofit.create(CheckUpdateService.class);
        Observable<Response<String>> observable = checkUpdateService.checkUpdate();
        return observable;
    }

    public Observable<CheckUpdateResponseHolder> execute () {
        return super.baseExecute()
                .map(new Function<Response<String>, CheckUpdateResponseHolder>() {
                    @Override
                    public CheckUpdateResponseHolder apply(@NonNull Response<String> stringResponse) throws Exception {
                        try {
                            // A body that is not a JSON object throws JSONException here, and the
                            // catch below passes it on, so the Observable ends with an error.
                            JSONObject rootObject = new JSONObject(stringResponse.body());

                            JSONObject verList = rootObject.optJSONObject("ver_list");

                            if (verList != null) {
                                // If looking up the installed version throws
                                // NameNotFoundException, the exception is swallowed and the
                                // top-level object stays in use.
                                try {
                                    // a per-version entry overrides the top-level update info
                                    JSONObject version = verList.optJSONObject(Util.getAppsVersion(context));
                                    // The matching entry replaces rootObject entirely and is not
                                    // merged with it. For example, if the version string is "2.1"
                                    // and ver_list is {"2.1":{"version":"2.2"}}, then download
                                    // becomes "" and both flags become false, because those values
                                    // are read only from the chosen object.
                                    if (version != null) {
                                        rootObject = version;
                                    }
                                } catch(PackageManager.NameNotFoundException ne) {

                                }
                            }

                            // context is passed on because newInstance needs it to look up the
                            // fallback title and content strings.
                            CheckUpdateResponseHolder checkUpdateResponseHolder = CheckUpdateResponseHolder.newInstance(context, rootObject);
                            return checkUpdateResponseHolder;
                        } catch (JSONException ex) {
                            throw ex;
                        }
                    }
                });
    }

    /**
     * Mutable value object; newInstance sets every field once, and the setters allow later
     * changes.
     */
    public static class CheckUpdateResponseHolder {
        private String version;
        private String downloadUrl;
        private boolean canUpdate;
        private boolean mustUpdate;
        private String title;
        private String content;

        /**
         * Reads each key with opt accessors, so a missing key never throws: version and download
         * default to "", both flags default to false, and title and content default to the
         * util_hint and util_has_update_version_apk strings.
         */
        public static CheckUpdateResponseHolder newInstance(Context context, JSONObject rootObject) {
            CheckUpdateResponseHolder checkUpdateResponseHolder = new CheckUpdateResponseHolder();

            checkUpdateResponseHolder.setVersion(rootObject.optString("version"));
            checkUpdateResponseHolder.setDownloadUrl(rootObject.optString("download"));
            checkUpdateResponseHolder.setCanUpdate(rootObject.optBoolean("READY_TO_UPDATE", false));
            checkUpdateResponseHolder.setMustUpdate(rootObject.optBoolean("FORCE_TO_UPDATE", false));

            // context must be non-null even when TIP_TITLE is present, because the fallback string
            // is resolved as an argument before optString runs.
            checkUpdateResponseHolder.setTitle(rootObject.optString("TIP_TITLE", context.getString(R.string.util_hint)));
            checkUpdateResponseHolder.setContent(rootObject.optString("TIP_CONTENT", context.getString(R.string.util_has_update_version_apk)));

            return checkUpdateResponseHolder;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public boolean isCanUpdate() {
            return canUpdate;
        }

        public void setCanUpdate(boolean canUpdate) {
            this.canUpdate = canUpdate;
        }

        public boolean isMustUpdate() {
            return mustUpdate;
        }

        public void setMustUpdate(boolean mustUpdate) {
            this.mustUpdate = mustUpdate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String toString() {
            return "CheckUpdateResponseHolder{" +
                    "version='" + version + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", canUpdate=" + canUpdate +
                    ", mustUpdate=" + mustUpdate +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

    /**
     * The single parameterless GET returns the body as a String wrapped in Response, so the status
     * code and headers stay with it.
     */
    interface CheckUpdateService {
        @GET("/andVersion.json")
        Observable<Response<String>> checkUpdate();
    }
}
