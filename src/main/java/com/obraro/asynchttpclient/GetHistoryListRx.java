/*
 * Fetches history entries for one gpId and date range from /walletm/history and turns the JSON
 * array body into HistoryListItem objects. The caller sets gpId and both calendars through the
 * setParam methods, then calls execute; baseExecute in the base class runs doRequest, which
 * formats the calendars into query strings. The map step parses the body, and onErrorReturn turns
 * any error from the request or the parse into an empty list.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.object.HistoryListItem;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GetHistoryListRx extends BaseRetrofit {
    /**
     * Starts as an empty string, not null, so doRequest has a value to send as realgpid even when
     * setParamGpId is never called.
     */
    private String gpId = "";
    private Calendar startDateCalendar;
    private Calendar endDateCalendar;
    /**
     * HH is the 24-hour field, so 2:07:09 PM formats as 14:07:09; the one-argument constructor
     * uses the device's default locale and time zone.
     */
    private SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public GetHistoryListRx(Context context) {
        super(context);
    }


    @Override
    protected Observable<Response<String>> doRequest() {
        GetHistoryListService getHistoryListService = retrofit.create(GetHistoryListService.class);
        // Both calendars are read here with no null check, so setParamStartDateCalendar and
        // setParamEndDateCalendar must be called before the request runs.
        Observable<Response<String>> result =
                getHistoryListService.getGetHistoryList(gpId, fullFormat.format(startDateCalendar.getTime()), fullFormat.format(endDateCalendar.getTime()));
        return result;
    }

    public void setParamGpId(String gpId) {
        this.gpId = gpId;
    }

    public void setParamStartDateCalendar(Calendar start) {
        // Stores the reference, not a copy, so any change to this Calendar before doRequest runs
        // changes the range that is sent.
        this.startDateCalendar = start;
    }

    public void setParamEndDateCalendar(Calendar end) {
        this.endDateCalendar = end;
    }

    /**
     * This execute method will be referenced by caller.
     *
     * @return a Observable of processed result. Caller will be able to simply subscribe to this
     * result without further processing.
     */
    public Observable<ArrayList<HistoryListItem>> execute() {
        return super
                .baseExecute()
                .map(new Function<Response<String>, ArrayList<HistoryListItem>>() {
                    @Override
                    public ArrayList<HistoryListItem> apply(@NonNull Response<String> stringResponse) throws Exception {
                        // The body must be a top-level JSON array; an object or malformed text
                        // throws JSONException, which the onErrorReturn below turns into an empty
                        // list.
                        JSONArray response = new JSONArray(stringResponse.body());
                        ArrayList<HistoryListItem> historyListItemList = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            // optJSONObject yields null for an element that is not an object, and
                            // that null is passed straight to newInstance.
                            historyListItemList.add(HistoryListItem.newInstance(response.optJSONObject(i)));
                        }
                        return historyListItemList;
                    }
                })
                .onErrorReturn(new Function<Throwable, ArrayList<HistoryListItem>>() {
                    @Override
                    public ArrayList<HistoryListItem> apply(@NonNull Throwable throwable) throws Exception {
                        // A failed call and a range with no entries both reach the subscriber as
                        // an empty list, and onError is not signalled.
                        return new ArrayList<HistoryListItem>();
                    }
                });
    }


    /**
     * GetHistoryListService is a retrofit interface for this particular api
     */
    interface GetHistoryListService {
        @GET("/walletm/history")
        Observable<Response<String>> getGetHistoryList(
                @Query("realgpid") String realgpid,
                @Query("start") String start,
                @Query("end") String end
        );
    }
}
