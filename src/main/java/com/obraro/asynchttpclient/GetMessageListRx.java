/*
 * Fetches a page of messages in a date range by POSTing to /walletm/message and turns the JSON
 * array body into Message objects. The caller sets both calendars, and optionally the offset and
 * page size, through the setParam methods before calling execute; baseExecute in the base class
 * runs doRequest, which reads these fields. The map step parses each array element, and
 * onErrorReturn replaces any failure with an empty list.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.object.Message;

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

public class GetMessageListRx extends BaseRetrofit {
    private Calendar startDateCalendar;
    private Calendar endDateCalendar;
    /**
     * HH is the 24-hour field, so 2:07:09 PM is sent as 14:07:09; the format uses the device's
     * default locale and time zone.
     */
    private SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * With neither setter called, the request sends offset=0 and pageCount=100;
     * setParamOffSet(200) alone gives offset=200 and pageCount=100.
     */
    private int offSet = 0;
    private int pageCount = 100;

    public GetMessageListRx(Context context) {
        super(context);
    }


    @Override
    protected Observable<Response<String>> doRequest() {
        GetMessageListService getMessageListService = retrofit.create(GetMessageListService.class);
        // Both calendars are dereferenced with no null check, so the two date setters must run
        // before the request is made.
        Observable<Response<String>> result =
                getMessageListService.getGetMessageList(fullFormat.format(startDateCalendar.getTime()), fullFormat.format(endDateCalendar.getTime()), offSet, pageCount);
        return result;
    }

    public void setParamStartDateCalendar(Calendar start) {
        // Keeps the caller's Calendar reference, so later changes to it before doRequest runs
        // alter the start that is sent.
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
    public Observable<ArrayList<Message>> execute() {
        return super
                .baseExecute()
                .map(new Function<Response<String>, ArrayList<Message>>() {
                    @Override
                    public ArrayList<Message> apply(@NonNull Response<String> stringResponse) throws Exception {
                        // A body that is not a top-level JSON array throws JSONException here,
                        // which the onErrorReturn below catches.
                        JSONArray response = new JSONArray(stringResponse.body());
                        ArrayList<Message> messageList = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            // optJSONObject gives null for any element that is not an object; that
                            // null goes unchanged into Message.newInstance.
                            messageList.add(Message.newInstance(response.optJSONObject(i)));
                        }
                        return messageList;
                    }
                })
                .onErrorReturn(new Function<Throwable, ArrayList<Message>>() {
                    @Override
                    public ArrayList<Message> apply(@NonNull Throwable throwable) throws Exception {
                        // Any error, from the network call or from parsing, becomes an empty list,
                        // so subscribers cannot tell a failure from an empty page.
                        return new ArrayList<Message>();
                    }
                });
    }


    /**
     * GetMessageListService is a retrofit interface for this particular api
     */
    interface GetMessageListService {
        /**
         * The four fields travel form-encoded in the POST body rather than in the URL.
         */
        @FormUrlEncoded
        @POST("/walletm/message")
        Observable<Response<String>> getGetMessageList(
                @Field("start") String start,
                @Field("end") String end,
                @Field("offset") int offset,
                @Field("pageCount") int pagecount
        );
    }
}
