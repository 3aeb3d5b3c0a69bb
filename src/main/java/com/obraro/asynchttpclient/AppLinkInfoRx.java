/*
 * Requests app-link login data for a gpid and turns the JSON reply into an
 * AppLinkInfoResponseHolder. execute adds a parsing map after baseExecute's status checks, so
 * parsing runs only for responses those checks accept. Set gpid before execute, because doRequest
 * reads it as soon as execute runs.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class AppLinkInfoRx extends BaseRetrofit {
    /**
     * Starts empty, so the field is sent as an empty string if setParamGpid is never called.
     */
    private String gpid = "";

    public AppLinkInfoRx(Context context) {
        super(context);
    }

    public void setParamGpid(String gpid) {
        this.gpid = gpid;
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        AppLinkInfoRxService service = retrofit.create(AppLinkInfoRxService.class);
        final Observable<Response<String>> observable = service.appLinkInfo(gpid);
        return observable;
    }

    public Observable<AppLinkInfoResponseHolder> execute() {
        return super.baseExecute()
                .map(new Function<Response<String>, AppLinkInfoResponseHolder>() {
                    @Override
                    public AppLinkInfoResponseHolder apply(@NonNull Response<String> stringResponse) throws Exception {
                        // A body that cannot be parsed as a JSON object makes JSONObject throw,
                        // and the Observable then ends in error.
                        return AppLinkInfoResponseHolder.newInstance(new JSONObject(stringResponse.body()));
                    }
                });
    }

    interface AppLinkInfoRxService {

        @FormUrlEncoded
        @POST(API.appLinkInfo)
        Observable<Response<String>> appLinkInfo(
                @Field("gpid") String gpid);
    }

    /**
     * Plain holder for the three string fields of the reply.
     */
    public static class AppLinkInfoResponseHolder {
        private String gpid, username, pwd;

        /**
         * optString gives an empty string for absent keys, so a reply such as {"gpid":"1"} gives
         * an empty username and an empty pwd.
         */
        public static AppLinkInfoResponseHolder newInstance(JSONObject rootObject) {
            AppLinkInfoResponseHolder appLinkInfoResponseHolder = new AppLinkInfoResponseHolder();

            appLinkInfoResponseHolder.setGpid(rootObject.optString("gpid"));
            appLinkInfoResponseHolder.setUsername(rootObject.optString("username"));
            appLinkInfoResponseHolder.setPwd(rootObject.optString("pwd"));

            return appLinkInfoResponseHolder;
        }

        public String getGpid() {
            return gpid;
        }

        public void setGpid(String gpid) {
            this.gpid = gpid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        @Override
        public String toString() {
            return "AppLinkInfoResponseHolder{" +
                    "gpid='" + gpid + '\'' +
                    ", username='" + username + '\'' +
                    ", pwd='" + pwd + '\'' +
                    '}';
        }
    }
}
