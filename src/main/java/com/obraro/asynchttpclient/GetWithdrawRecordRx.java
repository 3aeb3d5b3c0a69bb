/*
 * Fetches a page of withdraw records in a date range by POSTing to /walletm/wHistory and builds
 * WithdrawRecord objects from the JSON array body. Callers set the start and end calendars, and
 * optionally offset and page size, through the setParam methods, then call execute; baseExecute in
 * the base class runs doRequest, which formats the calendars and sends the four values. The map
 * step parses the response, and onErrorReturn converts any error into an empty list.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.object.WithdrawRecord;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class GetWithdrawRecordRx extends BaseRetrofit {
    private Calendar startDateCalendar;
    private Calendar endDateCalendar;
    /**
     * Pattern yields 19 characters with a 24-hour hour, so 2:07:09 PM is sent as 14:07:09; it
     * follows the device's default locale and time zone.
     */
    private SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int offSet = 0;
    /**
     * Without setter calls the request carries offset 0 and pageCount 100; setParamOffSet(100)
     * alone sends offset=100 with pageCount=100.
     */
    private int pageCount = 100;

    public GetWithdrawRecordRx(Context context) {
        super(context);
    }


    @Override
    protected Observable<Response<String>> doRequest() {
        GetWithdrawRecordService getWithdrawRecordService = retrofit.create(GetWithdrawRecordService.class);
        // Neither calendar has a default or a null check, so both date setters must have been
        // called before the request runs.
        Observable<Response<String>> result =
                getWithdrawRecordService.getGetWithdrawRecord(fullFormat.format(startDateCalendar.getTime()), fullFormat.format(endDateCalendar.getTime()), offSet, pageCount);
        return result;
    }

    public void setParamStartDateCalendar(Calendar start) {
        // Holds the caller's Calendar itself, not a copy, so changing it before doRequest runs
        // changes the start that is sent.
        this.startDateCalendar = start;
    }

    public void setParamEndDateCalendar(Calendar end) {
        this.endDateCalendar = end;
    }

    public void setParamOffSet(int offset) {
        this.offSet = offset;
    }

    public void setParamPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
    /**
     * This execute method will be referenced by caller.
     *
     * @return a Observable of processed result. Caller will be able to simply subscribe to this
     * result without further processing.
     */
    public Observable<ArrayList<WithdrawRecord>> execute() {
        return super
                .baseExecute()
                .map(new Function<Response<String>, ArrayList<WithdrawRecord>>() {
                    @Override
                    public ArrayList<WithdrawRecord> apply(@NonNull Response<String> stringResponse) throws Exception {
                        // The body must be a top-level JSON array; an object or malformed text
                        // throws JSONException, which onErrorReturn then catches.
                        JSONArray response = new JSONArray(stringResponse.body());
                        ArrayList<WithdrawRecord> withdrawRecordList = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            // optJSONObject returns null for an element that is not an object, and
                            // WithdrawRecord.newInstance receives that null unchanged.
                            withdrawRecordList.add(WithdrawRecord.newInstance(response.optJSONObject(i)));
                        }
                        return withdrawRecordList;
                    }
                })
                .onErrorReturn(new Function<Throwable, ArrayList<WithdrawRecord>>() {
                    @Override
                    public ArrayList<WithdrawRecord> apply(@NonNull Throwable throwable) throws Exception {
                        // Errors from the request or parsing never reach onError; the subscriber
                        // sees an empty list, as it would for a range with no records.
                        return new ArrayList<WithdrawRecord>();
                    }
                });
    }


    /**
     * GetWithdrawRecordService is a retrofit interface for this particular api
     */
    interface GetWithdrawRecordService {
        /**
         * FormUrlEncoded makes Retrofit put the four fields in the POST body as form data, not in
         * the URL.
         */
        @FormUrlEncoded
        @POST("/walletm/wHistory")
        Observable<Response<String>> getGetWithdrawRecord(
                @Field("start") String start,
                @Field("end") String end,
                @Field("offset") int offset,
                @Field("pageCount") int pageCount
        );
    }
}
