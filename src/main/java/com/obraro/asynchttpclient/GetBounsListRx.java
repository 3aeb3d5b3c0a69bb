/*
 * Pages through bonus records between two times and emits them as a list of BonusReturnListItem.
 * Before execute, callers set the start and end calendars, and optionally the offset and page
 * size. doRequest formats the calendars and sends all four values as query parameters. execute
 * parses the body as a JSON array, builds one item per element in order, and replaces any error
 * with an empty list.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.object.BonusReturnListItem;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GetBounsListRx extends BaseRetrofit {

    private Calendar startDateCalendar;
    private Calendar endDateCalendar;
    private int offSet;
    private int pageCount;
    /**
     * Uses the device's default locale and time zone, so each calendar is written as its instant
     * in that zone, whatever zone the Calendar itself carries.
     */
    private SimpleDateFormat fullFormat;

    public GetBounsListRx(Context context) {
        super(context);
        // With these defaults, and without setParamOffSet or setParamPageCount, the query carries
        // offset=0 and pageCount=100.
        this.offSet = 0;
        this.pageCount = 100;
        this.fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        GetBounsListService service = retrofit.create(GetBounsListService.class);

        // Both calendars must be set by this point; a null one throws NullPointerException while
        // the request is being built.
        Observable<Response<String>> observable = service.getGetBounsList(fullFormat.format(startDateCalendar.getTime()), fullFormat.format(endDateCalendar.getTime()),offSet, pageCount);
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

    public Observable<ArrayList<BonusReturnListItem>> execute () {
        return super.baseExecute()
                .map(new Function<Response<String>, ArrayList<BonusReturnListItem>>() {
                    @Override
                    public ArrayList<BonusReturnListItem> apply(@NonNull Response<String> stringResponse) throws Exception {
                        JSONArray rootObject = new JSONArray(stringResponse.body());

                        ArrayList<BonusReturnListItem> bonusReturnListItemList = new ArrayList<>();

                        for (int index = 0; index < rootObject.length(); index++) {
                            // A non-object element comes back as null and is passed to newInstance
                            // unchanged.
                            JSONObject recordObject = rootObject.optJSONObject(index);
                            BonusReturnListItem bonusReturnListItem = BonusReturnListItem.newInstance(recordObject);

                            bonusReturnListItemList.add(bonusReturnListItem);
                        }
                        return bonusReturnListItemList;
                    }
                }).onErrorReturn(new Function<Throwable, ArrayList<BonusReturnListItem>>() {
                    @Override
                    public ArrayList<BonusReturnListItem> apply(@NonNull Throwable throwable) throws Exception {
                        // An empty list stands for a failed request or parse as well as for no
                        // records, so the subscriber cannot tell them apart.
                        return new ArrayList<>();
                    }
                });
    }

    interface GetBounsListService {
        @GET("/walletm/bonus")
        Observable<Response<String>> getGetBounsList(@Query("start") String start, @Query("end") String end,@Query("offset") int offset, @Query("pageCount") int pageCount);
    }
}
