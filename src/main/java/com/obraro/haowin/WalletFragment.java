/*
 * Shows the wallet screen. When the view is created it picks the guest or logged-in layout from
 * MyApplication.mainPageInfo, fills in the name and balance, and builds the menu rows from a
 * bundled JSON raw resource through WalletListAdapter. Tapping a row while logged in opens a web
 * view activity, with a URL built from API.domain and the row position. The reload button and
 * onRefresh both go through requestGetMemberInfoRx, whose loading flag lets only one balance
 * request run at a time.
 */
package com.obraro.haowin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.GetMemberInfoRx;
import com.obraro.baseclass.AbsBaseAdapter;
import com.obraro.baseclass.AbsFragment;
import com.obraro.object.MainPageInfo;
import com.obraro.object.WalletListItem;
import com.obraro.util.Util;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class WalletFragment extends AbsFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private View walletFragmentLoginedContainer;
	private ListView walletFragmentListview;
	private TextView walletFragmentUsername, walletFragmentBalance;
	private WalletListAdapter walletListAdapter;
	
	/**
	 * Holds the menu rows after filtering; onItemClick looks up the tapped row in this list by its
	 * position.
	 */
	private ArrayList<WalletListItem> walletListItemList = new ArrayList<>();

	@Override
	public View findViewById(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_wallet, container, false);
		
		setProgressBar((ProgressBar) v.findViewById(R.id.progressBar));

		walletFragmentLoginedContainer = v.findViewById(R.id.walletFragmentLoginedContainer);
		walletFragmentListview = (ListView) v.findViewById(R.id.walletFragmentListview);
		walletFragmentUsername = (TextView) v.findViewById(R.id.walletFragmentUsername);
		walletFragmentBalance = (TextView) v.findViewById(R.id.walletFragmentBalance);
		
		// A member counts as logged in only when mainPageInfo exists and its player id is
		// non-empty; onItemClick uses the same test.
		if (MyApplication.mainPageInfo == null || MyApplication.mainPageInfo.getPlayerId().length() == 0) {
			walletFragmentLoginedContainer.setVisibility(View.GONE);
			v.findViewById(R.id.walletFragmentGuestContainer).setVisibility(View.VISIBLE);
		} else {
			walletFragmentUsername.setText(MyApplication.mainPageInfo.getName());
			// The balance text is shown with a "$" prefix, so a balance of "120.5" appears as
			// "$120.5".
			walletFragmentBalance.setText("$" + MyApplication.mainPageInfo.getBalance());
			walletFragmentLoginedContainer.setVisibility(View.VISIBLE);
			v.findViewById(R.id.walletFragmentGuestContainer).setVisibility(View.GONE);
		}
		
		v.findViewById(R.id.walletFragmentReloadBalanceButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestGetMemberInfoRx();
			}
		});
		
		v.findViewById(R.id.walletFragmentLoginButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes every activity in the current task,
                // so the login screen starts as the only one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
			}
		});
		
		v.findViewById(R.id.walletFragmentCsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intentToNextClass(CsActivity.class);
			}
		});
		
		walletFragmentListview.setOnItemClickListener(this);
		
		
		
		JSONArray accountListRoot = readAccountListJsonRaw();
		// The list is a field and this method runs each time the view is created, so clearing it
		// first keeps rows from being added twice.
		walletListItemList.clear();
		for (int i = 0; i < accountListRoot.length(); i++) {
			WalletListItem item = WalletListItem.newInstance(accountListRoot.optJSONObject(i));
			// The password entry is only listed for members who already have a withdrawal password
			if ((MyApplication.mainPageInfo != null && MyApplication.mainPageInfo.hasWdPassword()) || !item.getImageName().equals("wallet_icon_password")) {
				walletListItemList.add(item);
			}
		}

		// The adapter keeps its own shallow copy, so later changes to walletListItemList only
		// appear after another setContentList call.
		walletListAdapter = new WalletListAdapter(getActivity());
		walletListAdapter.setContentList(walletListItemList);
		walletFragmentListview.setAdapter(walletListAdapter);

		return v;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (MyApplication.mainPageInfo == null || MyApplication.mainPageInfo.getPlayerId().length() == 0) {
			Util.showRequestLoginDialog(getActivity());
		} else {
			WalletListItem walletListItem = walletListItemList.get(position);
			bundle.putString("title", walletListItem.getName());
			String url;
			
			switch(position) {
				case 0:
					url = "https://" + API.domain + "/walletmkz/deposit";
					bundle.putString("url", url);
			        intent.putExtras(bundle);
					intentToNextClass(DepositWebViewActivity.class);
					break;

				case 1:
					url = "https://" + API.domain + "/walletmkz/withdraw";
					bundle.putString("url", url);
			        intent.putExtras(bundle);
					intentToNextClass(GeneralWebViewActivity.class);
					break;

				case 2:
					url = "https://" + API.domain + "/walletmkz/transfer";
					bundle.putString("url", url);
			        intent.putExtras(bundle);
					intentToNextClass(GeneralWebViewActivity.class);
					break;

				case 3:
					url = "https://" + API.domain + "/walletmkz/wtdCards";
					bundle.putString("url", url);
			        intent.putExtras(bundle);
					intentToNextClass(GeneralWebViewActivity.class);
					break;

				case 4:
					url = "https://" + API.domain + "/walletmkz/wdPassword";
					bundle.putString("url", url);
			        intent.putExtras(bundle);
					intentToNextClass(GeneralWebViewActivity.class);
					break;
			}
		}
	}
	
	private JSONArray readAccountListJsonRaw() {
		// Reads the bundled list into memory one byte at a time; on an IOException the stack trace
		// is printed and whatever was read so far is still parsed.
		InputStream inputStream = getResources().openRawResource(R.raw.wallet_fragment_list);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int nextByte;
		try {
			nextByte = inputStream.read();
			while (nextByte != -1) {
				byteArrayOutputStream.write(nextByte);
				nextByte = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		JSONArray array = null;
		try {
			// toString decodes with the platform default charset; if the text is not a JSON array,
			// the exception is swallowed and null is returned.
			array = new JSONArray(byteArrayOutputStream.toString());
		} catch (JSONException e) {}
		return array;
	}
	
	@Override
	public void onRefresh() {
		requestGetMemberInfoRx();
	}
	
	private void requestGetMemberInfoRx() {
		// While a request is in flight, isLoading is true, so another tap or refresh does nothing.
		if (!isLoading()) {
			onLoading();
			Disposable d = new GetMemberInfoRx(getActivity())
					.execute()
					.subscribe(new Consumer<MainPageInfo>() {
								   @Override
								   public void accept(@NonNull MainPageInfo mainPageInfo) throws Exception {
									   // On success only the balance text changes.
									   walletFragmentBalance.setText("$" + mainPageInfo.getBalance());
								   }
							   },
							   new Consumer<Throwable>() {
								   @Override
								   public void accept(@NonNull Throwable throwable) throws Exception {
									   walletFragmentBalance.setText("$0");
									   // An RxJava stream ends with either an error or a
									   // completion, never both, so this path clears the loading
									   // state itself; the Action below does it after a normal
									   // completion.
									   onFinishLoading();
								   }
							   },
							   new Action() {
								   @Override
								   public void run() throws Exception {
									   onFinishLoading();
								   }
							   }
					);
			disposableManager.add(d);
		}
	}

	/**
	 * Supplies the wallet menu rows to the ListView from its own copy of the list, inflating
	 * viewholder_wallet_list rows and caching their child views in each row's tag.
	 */
	private class WalletListAdapter extends AbsBaseAdapter {

		private ArrayList<WalletListItem> contentList = new ArrayList<WalletListItem>();

		public ArrayList<WalletListItem> getContentList() {
			return contentList;
		}

		public void setContentList(ArrayList<WalletListItem> contentList) {
			this.contentList = (ArrayList<WalletListItem>) contentList.clone();
			notifyDataSetChanged();
		}

		/**
		 * Each getView call overwrites this field, so it only refers to the row being bound during
		 * that call.
		 */
		private ViewHolder holder;

		public WalletListAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the WalletListItem; onItemClick reads the
			// item from walletListItemList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A null convertView means a new row must be inflated and its ViewHolder stored as the
			// tag; recycled rows reuse that tag, so findViewById runs once per row view.
			if (convertView == null) {
				vi = layoutInflater.inflate(R.layout.viewholder_wallet_list, null);

				holder = new ViewHolder();

				holder.walletListIcon = (ImageView) vi.findViewById(R.id.walletListIcon);
				holder.walletListName = (TextView) vi.findViewById(R.id.walletListName);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WalletListItem walletListItem = contentList.get(position);
			holder.walletListName.setText(walletListItem.getName());
			
			if (walletListItem.getImageName().length() > 0) {
				holder.walletListIcon.setVisibility(View.VISIBLE);
				Resources resources = context.getResources();
				// getIdentifier looks up the drawable by name in this package at runtime, so the
				// image name "wallet_icon_password" resolves to the drawable of that name.
				final int resourceId = resources.getIdentifier(walletListItem.getImageName(), "drawable", context.getPackageName());
				
				holder.walletListIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, resourceId, null));
			} else {
				// Recycled rows may still show a previous row's icon, so an empty image name must
				// hide it explicitly.
				holder.walletListIcon.setVisibility(View.GONE);
			}

			return vi;
		}

		private class ViewHolder {
			ImageView walletListIcon;
			TextView walletListName;
		}
	}
}
