/*
 * Collects registration form fields through setters and posts them as a form to one account
 * endpoint. Fields start as "" (gender as "0"), so any field left unset is still sent, with an
 * empty value. doRequest chooses between two otherwise identical calls so that "uphone" is left
 * out entirely when no phone was given. execute returns the base class's observable of the raw
 * string response.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class RegAccountRx extends BaseRetrofit {
    private String loginName = "";
    private String password = "";
    private String realName = "";
    private String refCode = "";
    private String code = "";
    /**
     * No setter exists for gender, so "0" is always sent.
     */
    private String gender = "0";
    private String email = "";
    private String phone = "";
    private String qq = "";
    private String birthdayDay = "";
    private String birthdayMonth = "";
    private String birthdayYear = "";
    private String wdpassword = "";
    private String verifycode = "";

    public RegAccountRx(Context context) {
        super(context);
    }

    public void setParamLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Stored and sent exactly as given, with no encryption step.
     */
    public void setParamPassword(String password) {
        this.password = password;
    }

    public void setParamRealName(String realName) {
        this.realName = realName;
    }

    public void setParamRefCode(String refCode) {
        this.refCode = refCode;
    }

    public void setParamQq(String qq) {
        this.qq = qq;
    }

    public void setParamPhone(String phone) {
        this.phone = phone;
    }

    public void setParamEmail(String email) {
        this.email = email;
    }

    public void setParamBirthdayYear(String year) {
        this.birthdayYear = year;
    }

    public void setParamBirthdayMonth(String month) {
        this.birthdayMonth = month;
    }

    public void setParamBirthdayDay(String day) {
        this.birthdayDay = day;
    }

    public void setParamWithdrawPassword(String wdpassword) {
        this.wdpassword = wdpassword;
    }

    public void setParamVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    /**
     * The two methods share a path and differ only in the "uphone" field. Note the form keys: the
     * day-of-month value goes out as "birthday" and the login name as "joiname".
     */
    interface RegAccountService {
        @FormUrlEncoded
        @POST("/kz/member/account")
        Observable<Response<String>> regAccount(
                @Field("joiname") String loginName,
                @Field("joinpwd") String password,
                @Field("fullname") String realName,
                @Field("agc") String refCode,
                @Field("verifycode") String verifycode,
                @Field("gender") String gender,
                @Field("email") String email,
                @Field("uphone") String phone,
                @Field("qq") String qq,
                @Field("birthday") String birthdayDay,
                @Field("birthmonth") String birthdayMonth,
                @Field("birthyear") String birthdayYear,
                @Field("wdpassword") String wdpassword
        );

        @FormUrlEncoded
        @POST("/kz/member/account")
        Observable<Response<String>> regAccountNoPhone(
                @Field("joiname") String loginName,
                @Field("joinpwd") String password,
                @Field("fullname") String realName,
                @Field("agc") String refCode,
                @Field("verifycode") String verifycode,
                @Field("gender") String gender,
                @Field("email") String email,
                @Field("qq") String qq,
                @Field("birthday") String birthdayDay,
                @Field("birthmonth") String birthdayMonth,
                @Field("birthyear") String birthdayYear,
                @Field("wdpassword") String wdpassword
        );
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        RegAccountService service = retrofit.create(RegAccountService.class);
        Observable<Response<String>> observable;
        // An empty phone selects the variant without "uphone". A null phone passed to
        // setParamPhone would throw NullPointerException here.
        if ( phone.length() == 0 ){
            // Arguments are matched by position, so their order must follow the interface's
            // parameter list; swapping two strings would still compile but send values under the
            // wrong form keys.
            observable = service.regAccountNoPhone(
                    loginName,
                    password,
                    realName,
                    refCode,
                    verifycode,
                    gender,
                    email,
                    qq,
                    birthdayDay,
                    birthdayMonth,
                    birthdayYear,
                    wdpassword
            );
        }else{
            // Same order as above, with phone inserted between email and qq to match regAccount's
            // parameters.
            observable = service.regAccount(
                    loginName,
                    password,
                    realName,
                    refCode,
                    verifycode,
                    gender,
                    email,
                    phone,
                    qq,
                    birthdayDay,
                    birthdayMonth,
                    birthdayYear,
                    wdpassword
            );
        }

        return observable;
    }

    public Observable<Response<String>> execute() {
        return super.baseExecute();
    }

}
