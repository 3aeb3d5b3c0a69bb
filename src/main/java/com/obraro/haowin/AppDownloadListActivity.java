package com.obraro.haowin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.asynchttpclient.GetDownloadAppListRx;
import com.obraro.baseclass.AbsActivity;
import com.obraro.baseclass.AbsBaseAdapter;
import com.obraro.object.DownloadAppItem;
import com.obraro.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class AppDownloadListActivity extends AbsActivity implements SwipeRefreshLayout.OnRefreshListener,
                                                                    AdapterView.OnItemClickListener {
    private SwipeRefreshLayout appDownloadContainer;
    private ListView appDownloadListView;

    private DownloadAppItemListAdapter downloadAppItemListAdapter;

    /**
     * Image options shared by every row and built once per activity: the generic platform icon
     * shows while loading, for an empty path and when loading fails, and images are cached in
     * memory and on disk.
     */
    DisplayImageOptions gpOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.betrecord_icon_all_platform)
            .showImageForEmptyUri(R.drawable.betrecord_icon_all_platform)
            .showImageOnFail(R.drawable.betrecord_icon_all_platform)
            .build();

    /**
     * The item last tapped; it carries the choice from the confirmation dialog over to
     * onRequestPermissionsResult, which downloads it once the write permission is granted.
     */
    private DownloadAppItem toDownloadItem = null;

    @Override
    protected void findViewByID() {
        this.setContentView(R.layout.activity_app_download_list);

        appDownloadContainer = (SwipeRefreshLayout) findViewById(R.id.appDownloadContainer);
        appDownloadListView = (ListView) findViewById(R.id.appDownloadListView);

        appDownloadListView.setOnItemClickListener(this);
        appDownloadContainer.setOnRefreshListener(this);
        appDownloadContainer.setColorSchemeResources(R.color.obraro_blue, R.color.obraro_blue_clicked);

        downloadAppItemListAdapter = new DownloadAppItemListAdapter(this);
        appDownloadListView.setAdapter(downloadAppItemListAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            appDownloadListView.setNestedScrollingEnabled(true);
        }
        // Pull-to-refresh is enabled only while row 0 sits at the top of the list; returning false
        // keeps the ListView's own scrolling.
        appDownloadListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        if (appDownloadListView.getFirstVisiblePosition() == 0 &&
                            appDownloadListView.getChildAt(0).getTop() >= appDownloadListView.getListPaddingTop()){
                            appDownloadContainer.setEnabled(true);
                        } else {
                            appDownloadContainer.setEnabled(false);
                        }
                        break;
                }
                return false;
            }
        });
        appDownloadListView.setEmptyView(findViewById(R.id.appDownloadEmptyView));

        reuqestGetDownloadAppListRx();
    }

    @Override
    public void onRefresh() {
        reuqestGetDownloadAppListRx();
    }

    /**
     * Turns the spinner on after subscribing unless a swipe already did. Success replaces the
     * adapter's rows with a copy of the response; error and completion both stop the spinner, and
     * a failure leaves the old rows in place.
     */
    private void reuqestGetDownloadAppListRx() {
        Disposable d = new GetDownloadAppListRx(this)
                .execute().subscribe(new Consumer<ArrayList<DownloadAppItem>>() {
                    @Override
                    public void accept(@NonNull ArrayList<DownloadAppItem> response) throws Exception {
                        downloadAppItemListAdapter.setContentList(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        appDownloadContainer.setRefreshing(false);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        appDownloadContainer.setRefreshing(false);
                    }
                });
        if (!appDownloadContainer.isRefreshing()){
            appDownloadContainer.setRefreshing(true);
        }
        disposableManager.add(d);
    }

    /**
     * Remembers the tapped item and asks for confirmation. On confirm, the download starts at once
     * when Util.checkWriteFilePermission returns true; otherwise it is left to
     * onRequestPermissionsResult. The cancel button gets no listener.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
        toDownloadItem = downloadAppItemListAdapter.getContentList().get(position);
        setCancelableAlertDialog(getString(R.string.util_hint),
                                 getString(R.string.util_ask_confirm_download_app, toDownloadItem.getGpName()),
                                 getString(R.string.util_download),
                                 new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialogInterface, int i) {
                                         if (Util.checkWriteFilePermission(AppDownloadListActivity.this)){
                                             downloadApk(toDownloadItem);
                                         }
                                     }
                                 },
                                 getString(R.string.util_cancel),
                                 null);
    }

    private void downloadApk(DownloadAppItem item) {
        String[] splitDownloadUrl = item.getUrl().split("/");
        String apkName = splitDownloadUrl[splitDownloadUrl.length-1];
        setToast(getString(R.string.util_downloading), false);

        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra(DownloadService.EXTRA_DOWNLOAD_URL, item.getUrl());
        intent.putExtra(DownloadService.EXTRA_DOWNLOAD_FILE_NAME, apkName);
        intent.putExtra(DownloadService.EXTRA_DOWNLOAD_NOTI_TITLE, getString(R.string.util_downloading_app, item.getGpName()));
        startService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            // write file permission request
            case Util.PERMISSIONS_REQUEST_WRITE_FILE:{
                // An empty grantResults array (a cancelled request) is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // 執行下載邏輯
                    downloadApk(toDownloadItem);
                } else {
                    // On denial, the alert's button only re-runs the permission check; the
                    // download happens only if a later result for this request code reports a
                    // grant.
                    setAlertDialog(getString(R.string.util_alert),
                            getString(R.string.login_no_write_file_permission_cant_download),
                            getString(R.string.login_give_permission),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Util.checkWriteFilePermission(AppDownloadListActivity.this);
                                }
                            });
                }
                break;
            }
        }
    }

    /**
     * Adapter over its own clone of the app list: setContentList copies and refreshes,
     * getContentList serves onItemClick by position, and getItem returns the position rather than
     * the item.
     */
    private class DownloadAppItemListAdapter extends AbsBaseAdapter {
        private ArrayList<DownloadAppItem> contentList = new ArrayList<>();
        private ViewHolder holder;

        public DownloadAppItemListAdapter(Context context) {
            super(context);
        }

        public ArrayList<DownloadAppItem> getContentList() {
            return contentList;
        }

        public void setContentList(ArrayList<DownloadAppItem> contentList) {
            this.contentList = (ArrayList<DownloadAppItem>) contentList.clone();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            View vi = view;
            if (view == null) {
                vi = layoutInflater.inflate(R.layout.viewholder_app_download_list, null);
                holder = new ViewHolder();
                holder.appDownloadListAppIcon = (ImageView)vi.findViewById(R.id.appDownloadListAppIcon);
                holder.appDownloadListAppName = (TextView)vi.findViewById(R.id.appDownloadListAppName);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            DownloadAppItem item = contentList.get(pos);
            holder.appDownloadListAppName.setText(item.getGpName());

            ImageLoader.getInstance().displayImage(BaseRetrofit.getStaticProtocol() + "://" + API.domain + item.getImage(),
                                                   holder.appDownloadListAppIcon, gpOptions);
            return vi;
        }

        private class ViewHolder {
            ImageView appDownloadListAppIcon;
            TextView appDownloadListAppName;
        }
    }
}
