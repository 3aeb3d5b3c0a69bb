/*
 * Fetches registration settings with a GET and maps the JSON body into a holder. The holder gives
 * the name length limits, the "dcode" value and flags for which optional form fields are enabled.
 * execute chains that parsing onto the base observable, so a JSON parse failure ends the stream
 * with an error instead of emitting a holder.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.GET;

public class RegParamRx extends BaseRetrofit {

    public RegParamRx(Context context) {
        super(context);
    }

    interface RegParamService {
        @GET("/account/regParam")
        Observable<Response<String>> RegParam();
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        RegParamService service = retrofit.create(RegParamService.class);
        Observable<Response<String>> observable = service.RegParam();
        return observable;
    }

    public Observable<RegParamRxResponseHolder> execute() {
        // The mapping runs once per emitted response and parses the body string.
        return super.baseExecute().map(new Function<Response<String>, RegParamRxResponseHolder>() {
            @Override
            public RegParamRxResponseHolder apply(@NonNull Response<String> stringResponse) throws Exception {
                RegParamRxResponseHolder reveiveData;
                try {
                    reveiveData = RegParamRxResponseHolder.newInstance(new JSONObject(stringResponse.body()));
                } catch (JSONException e) {
                    throw e;
                }
                return reveiveData;
            }
        });
    }

    public static class RegParamRxResponseHolder {
        /**
         * These defaults apply when the no-arg constructor is used; newInstance falls back to the
         * same 4 and 11 when a key is missing or not numeric.
         */
        private int nameMin = 4;
        private int nameMax = 11;

        /**
         * Holds the "dcode" value; it stays null unless set, while newInstance sets "" when the
         * key is absent.
         */
        private String agc;
        private boolean regBirthday;
        private boolean regQQ;
        private boolean reqPhone;
        private boolean regEmail;
        private boolean withdrawPassword;

        public RegParamRxResponseHolder() {

        }

        public static RegParamRxResponseHolder newInstance(JSONObject rootObject) {
            RegParamRxResponseHolder regParamRxResponseHolder = new RegParamRxResponseHolder();
            regParamRxResponseHolder.setAgc(rootObject.optString("dcode", ""));
            regParamRxResponseHolder.setNameMin(rootObject.optInt("regnamemin", 4));
            regParamRxResponseHolder.setNameMax(rootObject.optInt("regnamemax", 11));
            // optString returns "" for a missing key, so absent settings become false. The
            // comparison is case-sensitive, so "on" is also false.
            regParamRxResponseHolder.setRegBirthday(rootObject.optString("regbirthday").equals("ON"));
            regParamRxResponseHolder.setRegEmail(rootObject.optString("regemail").equals("ON"));
            regParamRxResponseHolder.setRegQQ(rootObject.optString("regqq").equals("ON"));
            regParamRxResponseHolder.setReqPhone(rootObject.optString("reqphone").equals("ON"));
            regParamRxResponseHolder.setWithdrawPassword(rootObject.optString("withdrawpassword").equals("ON"));
            return regParamRxResponseHolder;
        }
        public int getNameMin() {
            return nameMin;
        }

        public void setNameMin(int nameMin) {
            this.nameMin = nameMin;
        }

        public int getNameMax() {
            return nameMax;
        }

        public void setNameMax(int nameMax) {
            this.nameMax = nameMax;
        }

        public boolean isRegBirthday() {
            return regBirthday;
        }

        public void setRegBirthday(boolean regBirthday) {
            this.regBirthday = regBirthday;
        }

        public boolean isRegQQ() {
            return regQQ;
        }

        public void setRegQQ(boolean regQQ) {
            this.regQQ = regQQ;
        }

        public boolean isReqPhone() {
            return reqPhone;
        }

        public void setReqPhone(boolean reqPhone) {
            this.reqPhone = reqPhone;
        }

        public boolean isRegEmail() {
            return regEmail;
        }

        /**
         * Ignores withdrawPassword: it is true when birthday, QQ, phone and email are all
         * disabled, even if withdrawPassword is on.
         */
        public boolean isAllExtraOff() {
            return !regBirthday && !regQQ && !reqPhone && !regEmail;
        }

        public void setRegEmail(boolean regEmail) {
            this.regEmail = regEmail;
        }

        public boolean isWithdrawPassword() {
            return withdrawPassword;
        }

        public void setWithdrawPassword(boolean withdrawPassword) {
            this.withdrawPassword = withdrawPassword;
        }

        public String getAgc() {
            return agc;
        }

        public void setAgc(String agc) {
            this.agc = agc;
        }
    }
}
