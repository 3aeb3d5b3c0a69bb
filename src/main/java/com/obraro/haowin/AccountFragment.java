/*
 * Builds the account drawer panel and shows the member name and balance from
 * MyApplication.mainPageInfo. Each time the drawer opens, it refreshes them and requests the bonus
 * and rebate. The detail button fetches the account info before opening AccountDetailActivity,
 * while the other buttons open their screens directly. The loading flag set for that fetch makes
 * onClick ignore further taps until it ends.
 */
package com.obraro.haowin;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obraro.asynchttpclient.GetBaseInfoRx;
import com.obraro.asynchttpclient.GetBounsInfoRx;
import com.obraro.baseclass.AbsFragment;
import com.obraro.object.AccountInfo;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * The account panel in MainActivity's drawer: member name, balance, last bonus and rebate, and
 * the way to the account screens. It refreshes each time the drawer opens.
 */
public class AccountFragment extends AbsFragment implements View.OnClickListener {

	private TextView accountFragmentName, accountFragmentBalance, accountFragmentLastBonus, accountFragmentLastReturn;

	@Override
	public View findViewById(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_account, container, false);
		accountFragmentName = (TextView) v.findViewById(R.id.accountFragmentName);
		accountFragmentBalance = (TextView) v.findViewById(R.id.accountFragmentBalance);
		accountFragmentLastBonus = (TextView) v.findViewById(R.id.accountFragmentLastBonus);
		accountFragmentLastReturn = (TextView) v.findViewById(R.id.accountFragmentLastReturn);
		// Every button shares this fragment as its listener, and onClick tells them apart by view
		// id.
		for (int id : new int[]{R.id.accountFragmentDetailButton, R.id.accountFragmentMessageButton,
				R.id.accountFragmentRecordButton, R.id.accountFragmentBonusReturnButton, R.id.accountFragmentAppDownloadButton}) {
			v.findViewById(id).setOnClickListener(this);
		}
		// Name and balance are filled at once; bonus and rebate keep their layout text until the
		// drawer first opens.
		updateMemberInfo();

		((DrawerLayout) getActivity().findViewById(R.id.mainViewDrawerLayout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				// Name and balance are re-read because mainPageInfo may have changed since the
				// panel was built, and bonus and rebate come from a new request.
				updateMemberInfo();
				requestGetBounsInfoRx();
			}
		});
		return v;
	}

	private void updateMemberInfo() {
		// Before login mainPageInfo is null, so the text views keep whatever they showed.
		if (MyApplication.mainPageInfo != null) {
			accountFragmentName.setText(MyApplication.mainPageInfo.getName());
			accountFragmentBalance.setText("$" + MyApplication.mainPageInfo.getBalance());
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while the detail fetch is loading, so it cannot start twice or race
		// another screen.
		if (isLoading()) return;
		switch (v.getId()) {
			case R.id.accountFragmentDetailButton:
				requestGetBaseInfoRx();
				break;
			case R.id.accountFragmentMessageButton:
				intentToNextClass(MessageListActivity.class);
				break;
			case R.id.accountFragmentRecordButton:
				intentToNextClass(TransferRecordListActivity.class);
				break;
			case R.id.accountFragmentBonusReturnButton:
				intentToNextClass(BonusReturnActivity.class);
				break;
			case R.id.accountFragmentAppDownloadButton:
				intentToNextClass(AppDownloadListActivity.class);
				break;
		}
	}

	private void requestGetBounsInfoRx() {
		// This refresh never calls onLoading, so it does not block clicks while it runs.
		Disposable d = new GetBounsInfoRx(getActivity()).execute().subscribe(new Consumer<GetBounsInfoRx.GetBounsInfoResponseHolder>() {
			@Override
			public void accept(@NonNull GetBounsInfoRx.GetBounsInfoResponseHolder response) throws Exception {
				accountFragmentLastBonus.setText(getString(R.string.account_fragment_last_bonus, response.getLastBonus()));
				accountFragmentLastReturn.setText(getString(R.string.account_fragment_last_return, response.getLastReturn()));
			}
		});
		disposableManager.add(d);
	}

	private void requestGetBaseInfoRx() {
		// Loading is set first, so onClick ignores every button until the error or complete
		// callback clears it.
		onLoading();
		Disposable d = new GetBaseInfoRx(getActivity()).execute().subscribe(new Consumer<AccountInfo>() {
			@Override
			public void accept(@NonNull AccountInfo accountInfo) throws Exception {
				Bundle bundle = new Bundle();
				bundle.putParcelable(AccountDetailActivity.EXTRA_ACCOUNT_INFO, accountInfo);
				// The account info is added to the inherited intent just before intentToNextClass
				// is called with the detail screen.
				intent.putExtras(bundle);
				intentToNextClass(AccountDetailActivity.class);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(@NonNull Throwable throwable) throws Exception {
				// Loading is cleared on error too, so a failed fetch does not leave the buttons
				// blocked.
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
