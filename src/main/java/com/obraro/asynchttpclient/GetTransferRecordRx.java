/*
 * Fetches a page of transfer records in a date range by POSTing to /walletm/tHistory and builds
 * TransferRecord objects from the JSON array body. Callers set the start and end calendars, and
 * optionally offset and page size, with the setParam methods, then call execute; baseExecute in
 * the base class runs doRequest, which formats the calendars and sends all four values. The map
 * step parses the response, and onErrorReturn converts any error into an empty list.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.object.TransferRecord;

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

public class GetTransferRecordRx extends BaseRetrofit {
    private Calendar startDateCalendar;
    private Calendar endDateCalendar;
    /**
     * Pattern yields 19 characters with a 24-hour hour, so 2:07:09 PM becomes 14:07:09; it uses
     * the device's default locale and time zone.
     */
    private SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Sent as-is when the setters are not called: offset 0 and pageCount 100; calling
     * setParamPageCount(20) alone sends offset=0 and pageCount=20.
     */
    private int offSet = 0;
    private int pageCount = 100;

    public GetTransferRecordRx(Context context) {
        super(context);
    }


    @Override
    protected Observable<Response<String>> doRequest() {
        GetTransferRecordService getTransferRecordService = retrofit.create(GetTransferRecordService.class);
        // startDateCalendar and endDateCalendar have no default and are not null-checked, so both
        // date setters must be called before the request runs.
        Observable<Response<String>> result =
                getTransferRecordService.getGetTransferRecord(fullFormat.format(startDateCalendar.getTime()), fullFormat.format(endDateCalendar.getTime()), offSet, pageCount);
        return result;
    }

    public void setParamStartDateCalendar(Calendar start) {
        // Assigns the reference without copying, so mutating this Calendar before doRequest runs
        // shifts the requested start.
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
    public Observable<ArrayList<TransferRecord>> execute() {
        return super
                .baseExecute()
                .map(new Function<Response<String>, ArrayList<TransferRecord>>() {
                    @Override
                    public ArrayList<TransferRecord> apply(@NonNull Response<String> stringResponse) throws Exception {
                        // Requires the body to be a top-level JSON array; an object or unparsable
                        // text throws JSONException and lands in onErrorReturn.
                        JSONArray response = new JSONArray(stringResponse.body());
                        ArrayList<TransferRecord> transferRecordList = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            // For an array element that is not a JSON object, optJSONObject
                            // returns null and that null is handed to TransferRecord.newInstance.
                            transferRecordList.add(TransferRecord.newInstance(response.optJSONObject(i)));
                        }
                        return transferRecordList;
                    }
                })
                .onErrorReturn(new Function<Throwable, ArrayList<TransferRecord>>() {
                    @Override
                    public ArrayList<TransferRecord> apply(@NonNull Throwable throwable) throws Exception {
                        // Failures are not passed to onError; the subscriber gets an empty list,
                        // the same as for a range with no records.
                        return new ArrayList<TransferRecord>();
                    }
                });
    }


    /**
     * GetTransferRecordService is a retrofit interface for this particular api
     */
    interface GetTransferRecordService {
        /**
         * FormUrlEncoded makes Retrofit send the four fields form-encoded in the POST body.
         */
        @FormUrlEncoded
        @POST("/walletm/tHistory")
        Observable<Response<String>> getGetTransferRecord(
                @Field("start") String start,
                @Field("end") String end,
                @Field("offset") int offSet,
                @Field("pageCount") int pageCount
        );
    }
}
