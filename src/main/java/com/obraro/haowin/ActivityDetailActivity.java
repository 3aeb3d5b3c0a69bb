/*
 * Shows one promotion from the parcelable extra: it sets the title, loads the cover from the
 * site's /iimg/ path and requests the content HTML for the web view. The apply button asks a
 * logged-out user to log in, and otherwise sends an apply request for the same activity id. Both
 * requests go through subscribe, which sets loading and clears it on error or completion.
 */
package com.obraro.haowin;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.ActivityApplyRx;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.asynchttpclient.GetActivityListContentRx;
import com.obraro.baseclass.AbsActivity;
import com.obraro.object.ActivityItem;
import com.obraro.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * One activity (the EXTRA_ACTIVITY_ITEM parcelable): its banner, its content (the HTML in "content"
 * of /walletm/activityContent) and the apply button.
 */
public class ActivityDetailActivity extends AbsActivity {

	public static final String EXTRA_ACTIVITY_ITEM = "EXTRA_ACTIVITY_ITEM";

	private WebView activityDetailWebView;
	private ActivityItem activityItem;

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_activity_detail);
		setProgressBar((ProgressBar) findViewById(R.id.progressBar));
		activityDetailWebView = (WebView) findViewById(R.id.activityDetailWebView);
		Button applyButton = (Button) findViewById(R.id.activityDetailApplyButton);

		// The extra must be present, because activityItem is used unguarded here and by both
		// requests.
		activityItem = getIntent().getParcelableExtra(EXTRA_ACTIVITY_ITEM);
		setTitle(activityItem.getActName());
		ImageLoader.getInstance().displayImage(siteUrl() + "/iimg/" + activityItem.getCover(),
				(ImageView) findViewById(R.id.activityDetailBanner));
		// An empty show text falls back to the login-and-apply string.
		applyButton.setText(activityItem.getShow().length() > 0 ? activityItem.getShow() : getString(R.string.activity_detail_login_apply));
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user counts as logged in only when mainPageInfo exists and its player id is
				// non-empty.
				if (MyApplication.mainPageInfo == null || MyApplication.mainPageInfo.getPlayerId().length() == 0) {
					Util.showRequestLoginDialog(ActivityDetailActivity.this);
				} else if (!isLoading()) {
					requestActivityApplyRx();
				}
			}
		});
		requestGetActivityListContentRx();
	}

	private String siteUrl() {
		return BaseRetrofit.getStaticProtocol() + "://" + API.domain;
	}

	private void requestGetActivityListContentRx() {
		GetActivityListContentRx getActivityListContentRx = new GetActivityListContentRx(this);
		getActivityListContentRx.setParamActid(activityItem.getActId());
		subscribe(getActivityListContentRx.execute(), new Consumer<Response<String>>() {
			@Override
			public void accept(@NonNull Response<String> response) throws Exception {
				// The base URL lets relative links and images in the HTML resolve against the
				// site; a missing "content" key loads an empty page.
				activityDetailWebView.loadDataWithBaseURL(siteUrl(), new JSONObject(response.body()).optString("content"), "text/html", "UTF-8", null);
			}
		});
	}

	private void requestActivityApplyRx() {
		ActivityApplyRx activityApplyRx = new ActivityApplyRx(this);
		activityApplyRx.setParamActid(activityItem.getActId());
		subscribe(activityApplyRx.execute(), new Consumer<Response<String>>() {
			@Override
			public void accept(@NonNull Response<String> response) throws Exception {
				// Success only shows a hint dialog, and the response body is not read.
				setAlertDialog(getString(R.string.util_hint), getString(R.string.activity_detail_apply_success), getString(R.string.util_confirm));
			}
		});
	}

	/**
	 * Shared by both requests: loading is set before subscribing and is cleared by either the
	 * error or the completion callback, and the disposable goes to disposableManager.
	 */
	private void subscribe(Observable<Response<String>> observable, Consumer<Response<String>> onNext) {
		onLoading();
		Disposable d = observable.subscribe(onNext, new Consumer<Throwable>() {
			@Override
			public void accept(@NonNull Throwable throwable) throws Exception {
				onFinishLoading();
			}
		}, new Action() {
			@Override
			public void run() throws Exception {
				onFinishLoading();
			}
		});
		disposableManager.add(d);
	}
}
