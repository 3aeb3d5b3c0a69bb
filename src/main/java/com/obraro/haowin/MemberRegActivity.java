/*
 * Runs the member registration screen: findViewByID builds and wires the form, then starts three
 * asynchronous requests. These are the registration parameters (username length bounds, which
 * optional fields appear, the agent code), a verify-code image, and a probe registration call that
 * only runs while the protocol is not https. Pressing the register button runs checkRegData and,
 * if it passes, reuqestRegAccountRx, which on success returns the login name to the caller and
 * finishes. The callbacks share state through nameMin/nameMax, agcCode and the birthday fields,
 * which are written by the responses and the date picker and read by validation and submission.
 */
package com.obraro.haowin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.asynchttpclient.MyRxException;
import com.obraro.asynchttpclient.RegAccountRx;
import com.obraro.asynchttpclient.RegParamRx;
import com.obraro.asynchttpclient.RegVerifyCodeRx;
import com.obraro.baseclass.AbsActivity;
import com.obraro.customview.DatePickerFragment;
import com.obraro.util.SharePrefUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;

import retrofit2.Response;

import timber.log.Timber;

public class MemberRegActivity extends AbsActivity {

    private AppCompatEditText memberRegUsernameEdittext;
    private AppCompatEditText memberRegPasswordEdittext;
    private AppCompatEditText memberRegPasswordConfirmEdittext;
    private AppCompatEditText memberRegRealnameEdittext;
    private AppCompatEditText memberRegRefEdittext;
    private AppCompatEditText memberRegEmailEdittext;
    private AppCompatEditText memberRegPhoneEdittext;
    private AppCompatEditText memberRegQQEdittext;
    private AppCompatEditText memberRegBirthdayEdittext;
    private AppCompatEditText memberRegWithdrawPasswordEdittext;
    private AppCompatEditText memberRegCodeEdittext;
    private ImageView memberRegCodeImageview;
    private CheckBox memberRegLegalAgeCheckbox;

    /**
     * Visibility of these containers is set from the registration parameters, and checkRegData
     * only requires the email, phone, QQ, birthday and withdraw password fields whose container is
     * VISIBLE.
     */
    private ViewGroup memberRegEmailContainer;
    private ViewGroup memberRegPhoneContainer;
    private ViewGroup memberRegQQContainer;
    private ViewGroup memberRegBirthdayContainer;
    private ViewGroup memberRegRefContainer;
    private ViewGroup memberRegWithdrawPasswordContainer;
    private View memberRegExtraDivider;

    /**
     * Zero until the date picker sets them; the month is stored 1-based. They are sent as strings,
     * so an unset birthday goes out as "0", "0", "0".
     */
    private int birthdayDay = 0;
    private int birthdayMonth = 0;
    private int birthdayYear = 0;
    /**
     * Agent code chosen in requestRegParamRx; when non-empty it is sent instead of the typed
     * referral code.
     */
    private String agcCode = "";

    // default values
    private int nameMin = 4;
    /**
     * Inclusive username length bounds. The 4 and 11 defaults apply only if validation runs before
     * requestRegParamRx has replaced them with server values.
     */
    private int nameMax = 11;

    // onSuccess result intent key
    public static final String INTENT_RESULT_LOGINNAME = "LOGINNAME";

    @Override // AbsActivity
    protected void findViewByID() {
        // The layout has to be set before the lookups below, or findViewById finds none of these
        // views.
        setContentView(R.layout.activity_member_reg);

        setProgressBar((ProgressBar) findViewById(R.id.progressBar));

        memberRegUsernameEdittext = (AppCompatEditText) findViewById(R.id.memberRegUsernameEdittext);
        memberRegPasswordEdittext = (AppCompatEditText) findViewById(R.id.memberRegPasswordEdittext);
        memberRegPasswordConfirmEdittext = (AppCompatEditText) findViewById(R.id.memberRegPasswordConfirmEdittext);
        memberRegRealnameEdittext = (AppCompatEditText) findViewById(R.id.memberRegRealnameEdittext);
        memberRegRefEdittext = (AppCompatEditText) findViewById(R.id.memberRegRefEdittext);
        memberRegEmailEdittext = (AppCompatEditText) findViewById(R.id.memberRegEmailEdittext);
        memberRegPhoneEdittext = (AppCompatEditText) findViewById(R.id.memberRegPhoneEdittext);
        memberRegQQEdittext = (AppCompatEditText) findViewById(R.id.memberRegQQEdittext);
        memberRegBirthdayEdittext = (AppCompatEditText) findViewById(R.id.memberRegBirthdayEdittext);
        memberRegWithdrawPasswordEdittext = (AppCompatEditText) findViewById(R.id.memberRegWithdrawPasswordEdittext);
        memberRegCodeEdittext = (AppCompatEditText) findViewById(R.id.memberRegCodeEdittext);
        memberRegCodeImageview = (ImageView) findViewById(R.id.memberRegCodeImageview);
        memberRegLegalAgeCheckbox = (CheckBox) findViewById(R.id.memberRegLegalAgeCheckbox);
        memberRegEmailContainer = (ViewGroup) findViewById(R.id.memberRegEmailContainer);
        memberRegPhoneContainer = (ViewGroup) findViewById(R.id.memberRegPhoneContainer);
        memberRegQQContainer = (ViewGroup) findViewById(R.id.memberRegQQContainer);
        memberRegBirthdayContainer = (ViewGroup) findViewById(R.id.memberRegBirthdayContainer);
        memberRegRefContainer = (ViewGroup) findViewById(R.id.memberRegRefContainer);
        memberRegWithdrawPasswordContainer = (ViewGroup) findViewById(R.id.memberRegWithdrawPasswordContainer);
        memberRegExtraDivider = findViewById(R.id.memberRegExtraDivider);

        // Tapping either the code image or its refresh control fetches a new code image, and the
        // success handler clears the typed code.
        memberRegCodeImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCodeRx();
            }
        });

        findViewById(R.id.memberRegCodeImageviewRef).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCodeRx();
            }
        });

        memberRegBirthdayEdittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });

        findViewById(R.id.memberRegButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes; checkRegData has already shown a
                // toast for the first failure.
                if (checkRegData()) {
                    hasRetryReg = false;
                    reuqestRegAccountRx(false);
                }
            }
        });

        // All three requests are asynchronous and nothing orders their completion, so the verify
        // code may arrive before the visibility of the optional fields is set.
        requestRegParamRx();
        requestVerifyCodeRx();

        // check HTTPS
        reuqestRegAccountRx(true);
    }

    /**
     * Checks the fields in a fixed order, shows a toast for the first failure only and returns
     * true only when all pass. The legal-age checkbox is always required; the optional fields are
     * required only when visible.
     */
    private boolean checkRegData() {
        boolean isPass = false;
        String memberRegUsernameEdittextText = memberRegUsernameEdittext.getText().toString();
        if (memberRegUsernameEdittextText.length() < nameMin || memberRegUsernameEdittextText.length() > nameMax) {
            setToast(getString(R.string.member_reg_username_length_fail), false);
        } else if (!memberRegUsernameEdittextText.matches("^([a-zA-Z]+[0-9][a-zA-Z0-9]*)|([0-9]+[a-zA-Z][a-zA-Z0-9]*)$")) {
            setToast(getString(R.string.member_reg_username_character_fail), false);
        } else {
            String memberRegPasswordEdittextText = memberRegPasswordEdittext.getText().toString();
            String memberRegPasswordConfirmEdittextText = memberRegPasswordConfirmEdittext.getText().toString();
            // Same 6 to 16 character inclusive range and letter-plus-digit rule as the username
            // pattern. The confirmation must then equal the password exactly.
            if (memberRegPasswordEdittextText.length() < 6 || memberRegPasswordEdittextText.length() > 16) {
                setToast(getString(R.string.member_reg_password_length_fail), false);
            } else if (!memberRegPasswordEdittextText.matches("^([a-zA-Z]+[0-9][a-zA-Z0-9]*)|([0-9]+[a-zA-Z][a-zA-Z0-9]*)$")) {
                setToast(getString(R.string.member_reg_password_character_fail), false);
            } else if (!memberRegPasswordEdittextText.equals(memberRegPasswordConfirmEdittextText)) {
                setToast(getString(R.string.member_reg_password_not_match), false);
            } else {
                String memberRegEmailEdittextText = memberRegEmailEdittext.getText().toString();

                if (memberRegEmailContainer.getVisibility() == View.VISIBLE &&
                        (memberRegEmailEdittextText.length() == 0 ||
                                !memberRegEmailEdittextText.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$"))) {
                    setToast(getString(R.string.member_reg_email_fail), false);

                } else {
                    String memberRegPhoneEdittextText = memberRegPhoneEdittext.getText().toString();
                    // An optional leading plus sign followed only by digits: "+85212345678"
                    // passes, while "123-456" and "+" fail.
                    if (memberRegPhoneContainer.getVisibility() == View.VISIBLE &&
                            (memberRegPhoneEdittextText.length() == 0 ||
                                    !memberRegPhoneEdittextText.matches("\\+?[0-9]+"))) {
                        setToast(getString(R.string.member_reg_phone_fail), false);

                    } else if (!memberRegLegalAgeCheckbox.isChecked()) {
                        setToast(getString(R.string.member_need_legal_age), false);

                    } else if (memberRegQQContainer.getVisibility() == View.VISIBLE &&
                            memberRegQQEdittext.getText().length() == 0) {
                        setToast(getString(R.string.member_reg_qq_fail), false);

                    } else if (memberRegBirthdayContainer.getVisibility() == View.VISIBLE &&
                            memberRegBirthdayEdittext.getText().length() == 0) {
                        setToast(getString(R.string.member_reg_birthday_fail), false);

                    } else {
                        String memberRegWithdrawPasswordEdittextText = memberRegWithdrawPasswordEdittext.getText().toString();
                        // The withdraw password gets its own messages for empty, length and
                        // character failures, using the same rules as the login password. The
                        // early returns leave isPass false.
                        if (memberRegWithdrawPasswordContainer.getVisibility() == View.VISIBLE) {
                            if (memberRegWithdrawPasswordEdittextText.length() == 0) {
                                setToast(getString(R.string.member_reg_withdraw_password_fail), false);
                                return false;
                            }
                            if (memberRegWithdrawPasswordEdittextText.length() < 6 ||
                                    memberRegWithdrawPasswordEdittextText.length() > 16) {
                                setToast(getString(R.string.member_reg_withdraw_password_length_fail), false);
                                return false;
                            }
                            if (!memberRegWithdrawPasswordEdittextText.matches("^([a-zA-Z]+[0-9][a-zA-Z0-9]*)|([0-9]+[a-zA-Z][a-zA-Z0-9]*)$")) {
                                setToast(getString(R.string.member_reg_withdraw_password_character_fail), false);
                                return false;
                            }
                        }
                        isPass = true;
                    }
                }
            }
        }
        return isPass;
    }

    /**
     * Builds one RegAccountRx from every form field, whether or not its container is visible, and
     * subscribes. The isDetectHttps flag selects probe mode, as described where findViewByID calls
     * it.
     */
    private void reuqestRegAccountRx(boolean isDetectHttps) {
        RegAccountRx regAccountRx = new RegAccountRx(this);
        if (isDetectHttps && regAccountRx.getProtocol() == BaseRetrofit.Protocol.https) {
            return; // do nth
        }

        onLoading();
        regAccountRx.setSuppressError(isDetectHttps);

        // Captured as final so the success callback returns the name exactly as submitted, even if
        // the field changes afterwards.
        final String loginName = memberRegUsernameEdittext.getText().toString();
        String password = memberRegPasswordEdittext.getText().toString();
        String realName = memberRegRealnameEdittext.getText().toString();
        String ref = memberRegRefEdittext.getText().toString();
        // An empty referral field is sent as "10000", the same code that makes requestRegParamRx
        // show the referral field.
        if (ref.length() == 0) {
            ref = "10000";
        }
        String verifycode = memberRegCodeEdittext.getText().toString();

        regAccountRx.setParamLoginName(loginName);
        regAccountRx.setParamPassword(password);
        regAccountRx.setParamRealName(realName);
        // A non-empty agcCode takes precedence over anything typed in the referral field.
        if (agcCode.length() > 0) {
            regAccountRx.setParamRefCode(agcCode);
        } else {
            regAccountRx.setParamRefCode(ref);
        }
        regAccountRx.setParamVerifycode(verifycode);

        String email = memberRegEmailEdittext.getText().toString();
        String phone = memberRegPhoneEdittext.getText().toString();
        String qq = memberRegQQEdittext.getText().toString();
        String withdrawPassword = memberRegWithdrawPasswordEdittext.getText().toString();

        regAccountRx.setParamEmail(email);
        regAccountRx.setParamPhone(phone);
        regAccountRx.setParamQq(qq);
        regAccountRx.setParamWithdrawPassword(withdrawPassword);
        regAccountRx.setParamBirthdayDay(birthdayDay + "");
        regAccountRx.setParamBirthdayMonth(birthdayMonth + "");
        regAccountRx.setParamBirthdayYear(birthdayYear + "");

        Disposable d = regAccountRx.execute().subscribe(new Consumer<Response<String>>() {
            @Override
            public void accept(@NonNull Response<String> response) throws Exception {
                // Success: toast, then the login name is put in the result intent under
                // INTENT_RESULT_LOGINNAME, then RESULT_OK is set and the activity finishes.
                setToast(getString(R.string.member_reg_success), false);

                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString(INTENT_RESULT_LOGINNAME, loginName);
                intent.putExtras(extras);

                setResult(RESULT_OK, intent);
                finish();

                onFinishLoading();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                onFinishLoading();
                // Only MyRxException is handled further; any other error just ends the loading
                // state.
                if (throwable instanceof MyRxException) {
                    int statusCode = ((MyRxException) throwable).getStatusCode();
                    // A 301, 302 or 405 status stores "https" under PREF_PROTOCOL and sets the
                    // BaseRetrofit protocol to https for later requests.
                    if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_BAD_METHOD) {
                        Timber.d("subscribe throwable switch to HTTPS: " + throwable.getMessage());
                        SharePrefUtil.putString(MemberRegActivity.this, "PREF_com.obraro", "PREF_PROTOCOL", "https");
                        BaseRetrofit.setProtocol(BaseRetrofit.Protocol.https);
                    }
                    // Any MyRxException fetches a fresh code image, and its success handler clears
                    // the typed code before the next attempt.
                    requestVerifyCodeRx(); // reset verify code
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                onFinishLoading();
            }
        });

        disposableManager.add(d);
    }

    /**
     * Loads the registration parameters that drive validation and layout. On failure, a dialog is
     * shown whose confirm button closes the activity, so the form is never used without them.
     */
    private void requestRegParamRx() {
        onLoading();
        Disposable d = new RegParamRx(this).execute().subscribe(new Consumer<RegParamRx.RegParamRxResponseHolder>() {
            @Override
            public void accept(@NonNull RegParamRx.RegParamRxResponseHolder regParamResponseHolder) throws Exception {
                nameMin = regParamResponseHolder.getNameMin();
                nameMax = regParamResponseHolder.getNameMax();
                // The hint is formatted with the new bounds, e.g. nameMin 5 and nameMax 12 pass
                // "5" and "12" to member_reg_username_hint.
                memberRegUsernameEdittext.setHint(getString(R.string.member_reg_username_hint, nameMin + "", nameMax+ ""));
                memberRegEmailContainer.setVisibility(regParamResponseHolder.isRegEmail() ? View.VISIBLE : View.GONE);
                memberRegPhoneContainer.setVisibility(regParamResponseHolder.isReqPhone() ? View.VISIBLE : View.GONE);
                memberRegQQContainer.setVisibility(regParamResponseHolder.isRegQQ() ? View.VISIBLE : View.GONE);
                memberRegBirthdayContainer.setVisibility(regParamResponseHolder.isRegBirthday() ? View.VISIBLE : View.GONE);
                memberRegWithdrawPasswordContainer.setVisibility(regParamResponseHolder.isWithdrawPassword() ? View.VISIBLE : View.GONE);

                // Priority: the server's agent code, then the one saved under PREF_AGENT_CODE,
                // else empty.
                String agentCode = "";
                String agentCodeRxParam = regParamResponseHolder.getAgc();
                String agentCodePref = SharePrefUtil.getString(MemberRegActivity.this, "PREF_com.obraro", "PREF_AGENT_CODE", "");
                if (agentCodeRxParam.length() > 0) {
                    agentCode = agentCodeRxParam;
                } else if (agentCodePref.length() > 0) {
                    agentCode = agentCodePref;
                }

                // With "10000" the referral field is shown and agcCode is empty, so the typed
                // value (or "10000") is sent. With "A1" the field is hidden and "A1" is sent. With
                // an empty code the field is hidden and agcCode is empty, so "10000" is sent.
                if (agentCode.equals("10000")) {
                    memberRegRefEdittext.setVisibility(View.VISIBLE);
                    agcCode = "";

                } else {
                    memberRegRefEdittext.setVisibility(View.GONE);
                    agcCode = agentCode;
                }

                // The divider is hidden when the parameters report all extra fields off.
                memberRegExtraDivider.setVisibility(regParamResponseHolder.isAllExtraOff() ? View.GONE : View.VISIBLE);
                // The referral container is visible only while the referral text is empty.
                memberRegRefContainer.setVisibility(memberRegRefEdittext.getText().toString().length() != 0 ? View.GONE : View.VISIBLE);

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                setAlertDialog(getString(R.string.util_hint), getString(R.string.member_reg_param_fail), getString(R.string.util_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MemberRegActivity.this.finish();
                    }
                });
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                onFinishLoading();
            }
        });

        disposableManager.add(d);
    }

    /**
     * Once hasRetryVerifyCode becomes true it stays true, so at most one automatic verify-code
     * retry happens while the activity lives.
     */
    boolean hasRetryReg = false;
    boolean hasRetryVerifyCode = false;

    private void requestVerifyCodeRx() {
        onLoading();
        // The image is fetched on the io scheduler and delivered on the main thread, because
        // setImageBitmap must run on the UI thread.
        Disposable d = new RegVerifyCodeRx(this).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(@NonNull Bitmap bitmap) throws Exception {
                memberRegCodeImageview.setImageBitmap(bitmap);
                memberRegCodeEdittext.setText("");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // The first failure retries once, calling onLoading again; onFinishLoading runs
                // here only when the retry has already been used.
                if (!hasRetryVerifyCode) {
                    hasRetryVerifyCode = true;
                    requestVerifyCodeRx();
                } else {
                    onFinishLoading();
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                onFinishLoading();
            }
        });

        disposableManager.add(d);
    }


    /**
     * Opens a DatePickerFragment whose callback stores the chosen date. DatePicker months are
     * 0-based, so picking 5 March 1990 gives month 2, stored as 3, with the text "5/3/1990".
     */
    private void showBirthdayPicker(){
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setOnDateSetListener(new DatePickerFragment.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                birthdayDay = day;
                birthdayMonth = month + 1;
                birthdayYear = year;

                memberRegBirthdayEdittext.setText(birthdayDay + "/" + birthdayMonth + "/" + birthdayYear);
            }
        });

        // The previous choice is preselected only when all three parts are set, with the month
        // converted back to 0-based (3 becomes 2).
        if (birthdayYear != 0 && birthdayMonth != 0 && birthdayDay != 0) {

            Bundle args = new Bundle();
            args.putInt("year", birthdayYear);
            args.putInt("month", birthdayMonth - 1);
            args.putInt("day", birthdayDay);

            newFragment.setArguments(args);
        }

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

}
