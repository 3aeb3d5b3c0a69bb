/*
 * Retrieves deposit history between two times, one page at a time, and emits it as a list of
 * DepositRecord. Before execute, callers set the start and end calendars, and optionally offset
 * and pageCount. doRequest formats the calendars and posts all four values as form-encoded fields.
 * execute parses the body as a JSON array, keeps element order, and turns any error, whether from
 * the request or from parsing, into an empty list.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.object.DepositRecord;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class GetDepositRecordRx extends BaseRetrofit {

    private Calendar startDateCalendar;
    private Calendar endDateCalendar;
    private int offSet;
    private int pageCount;
    /**
     * Formats with the device's default locale and time zone, so the text shows each calendar's
     * instant in that zone.
     */
    private SimpleDateFormat fullFormat;

    public GetDepositRecordRx(Context context) {
        super(context);
        // Defaults of 0 and 100 mean that, unless the setters are called, the form body carries
        // offset=0 and pageCount=100.
        this.offSet = 0;
        this.pageCount = 100;
        this.fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        GetDepositRecordService service = retrofit.create(GetDepositRecordService.class);

        // startDateCalendar and endDateCalendar have no defaults; if either is unset, getTime
        // throws NullPointerException here.
        Observable<Response<String>> observable = service.getGetDepositRecord(fullFormat.format(startDateCalendar.getTime()), fullFormat.format(endDateCalendar.getTime()),offSet, pageCount);
        return observable;
    }

    public void setParamStartDateCalendar(Calendar startDateCalendar) {
        this.startDateCalendar = startDateCalendar;
    }

    public void setParamEndDateCalendar(Calendar endDateCalendar) {
        this.endDateCalendar = endDateCalendar;
    }

    public void setParamOffSet(int offSet) {
        this.offSet = offSet;
    }

    public void setParamPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public Observable<ArrayList<DepositRecord>> execute () {
        return super.baseExecute()
                .map(new Function<Response<String>, ArrayList<DepositRecord>>() {
                    @Override
                    public ArrayList<DepositRecord> apply(@NonNull Response<String> stringResponse) throws Exception {
                        JSONArray rootObject = new JSONArray(stringResponse.body());

                        ArrayList<DepositRecord> depositRecordList = new ArrayList<>();

                        for (int index = 0; index < rootObject.length(); index++) {
                            // optJSONObject gives null for an element that is not an object, and
                            // DepositRecord.newInstance receives it as it is.
                            JSONObject recordObject = rootObject.optJSONObject(index);
                            DepositRecord depositRecord = DepositRecord.newInstance(recordObject);

                            depositRecordList.add(depositRecord);
                        }
                        return depositRecordList;
                    }
                }).onErrorReturn(new Function<Throwable, ArrayList<DepositRecord>>() {
                    @Override
                    public ArrayList<DepositRecord> apply(@NonNull Throwable throwable) throws Exception {
                        // An empty list is emitted on any failure, just as for a range with no
                        // deposits, so the two cases look the same downstream.
                        return new ArrayList<>();
                    }
                });
    }

    interface GetDepositRecordService {
        /**
         * Unlike the bonus list, these parameters travel in a form-encoded POST body and not in
         * the query string.
         */
        @POST("/walletm/dHistory")
        @FormUrlEncoded
        Observable<Response<String>> getGetDepositRecord(@Field("start") String start, @Field("end") String end,@Field("offset") int offset, @Field("pageCount") int pageCount);
    }
}
