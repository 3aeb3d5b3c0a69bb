/*
 * Shows an account's details in a list, with the player name in a header and a logout button in a
 * footer. Rows come from a JSON array in a raw resource, one AccountListItem each, and six of them
 * take their content from the AccountInfo passed in the intent. The adapter draws each row by its
 * item type, and a tap on one fixed row opens a web page. Logout clears the stored session state
 * and moves to the login screen.
 */
package com.obraro.haowin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.CookieUtils;
import com.obraro.baseclass.AbsActivity;
import com.obraro.baseclass.AbsBaseAdapter;
import com.obraro.object.AccountInfo;
import com.obraro.object.AccountListItem;
import com.obraro.util.SharePrefUtil;
import com.loopj.android.http.PersistentCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountDetailActivity extends AbsActivity implements AdapterView.OnItemClickListener {

	/**
	 * Key under which callers put the AccountInfo parcelable in the intent extras.
	 */
	public static final String EXTRA_ACCOUNT_INFO	= "accountInfo";
	
	private ListView accountDetailListView;
	
	private AccountDetailListAdapter accountDetailListAdapter;
	/**
	 * Items are kept in JSON order, and onItemClick relies on this order when it looks up a row by
	 * index.
	 */
	private ArrayList<AccountListItem> accountDetailListItemList = new ArrayList<>();
	private AccountInfo accountInfo = null;

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_account_detail);
		
		accountDetailListView = (ListView)findViewById(R.id.accountDetailListView);
		
		// Callers must supply the extra, since accountInfo is used below without a null check.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			accountInfo = bundle.getParcelable(EXTRA_ACCOUNT_INFO);
		}
		
		// The resource must hold a valid JSON array, because on a parse failure the reader returns
		// null and length() here would throw.
		JSONArray accountDetailListRoot = readAccountListJsonRaw();
		for(int i = 0 ; i < accountDetailListRoot.length() ; i ++) {
			AccountListItem item = AccountListItem.newInstance(accountDetailListRoot.optJSONObject(i));
			
			// Indices follow the JSON order. Items 0, 1 and 2 take real name, registration date
			// and birthday; items 4, 5 and 6 take email, phone and the getQq value; item 3 and any
			// from 7 up stay as newInstance built them.
			switch (i) {
				case 0:
					item.setContent(accountInfo.getRealName());
					break;
				case 1:
					item.setContent(accountInfo.getRegDate());
					break;
				case 2:
					item.setContent(accountInfo.getBirthday());
					break;
				case 4:
					item.setContent(accountInfo.getEmail());
					break;
				case 5:
					item.setContent(accountInfo.getPhone());
					break;
				case 6:
					item.setContent(accountInfo.getQq());
					break;
				default:
			}
			
			accountDetailListItemList.add(item);
		}
		
		accountDetailListView.setOnItemClickListener(this);
		accountDetailListAdapter = new AccountDetailListAdapter(this);
		// The adapter works on a copy, so items added to the activity's list later would not show
		// without another setContentList.
		accountDetailListAdapter.setContentList(accountDetailListItemList);
		
		accountDetailListView.setAdapter(accountDetailListAdapter);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.viewholder_account_detail_list_footer, null, false);
		View logoutButton = footerView.findViewById(R.id.accountDetailListFooterButton);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		accountDetailListView.addFooterView(footerView);

		View headerView = inflater.inflate(R.layout.viewholder_account_detail_list_header, null, false);
		TextView accountDetailListHeaderAccountName = (TextView)headerView.findViewById(R.id.accountDetailListHeaderAccountName);
		accountDetailListHeaderAccountName.setText(accountInfo.getPlayerName());
		accountDetailListView.addHeaderView(headerView);
	}

	/**
	 * Reads the raw resource byte by byte into memory, decodes it with the platform default
	 * charset and parses the whole text as one JSON array. On a read error the bytes read so far
	 * are still parsed, and on a parse error it returns null.
	 */
	private JSONArray readAccountListJsonRaw(){
		InputStream inputStream = getResources().openRawResource(R.raw.account_detail_list);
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
		
		JSONArray root = null;
		try {
			root = new JSONArray(byteArrayOutputStream.toString());
		} catch (JSONException e) {
		}
		
		return root;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The header takes position 0, so each position is one more than its item index. Position
		// 9 is therefore item 8, which is why the title is read from index 8.
		switch (position) {
			case 9: {
				String title = accountDetailListItemList.get(8).getName();
				String url = "http://" + API.domain + "/walletmkz/pswset";
				// bundle and intent are inherited fields; the title and URL go on them before
				// intentToNextClass is called with the web view activity.
				bundle.putString("title", title);
				bundle.putString("url", url);
				intent.putExtras(bundle);
				intentToNextClass(GeneralWebViewActivity.class);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Clears the persisted cookie store, the cached main-page info and the cookies held by
	 * CookieUtils, and records auto-login as "false" in shared preferences. Only then does it move
	 * to LoginActivity through the finish-and-clear helper.
	 */
	private void logout() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(AccountDetailActivity.this);
		cookieStore.clear();
		MyApplication.mainPageInfo	= null;
		CookieUtils.setCookies(null);

		SharePrefUtil.putString(AccountDetailActivity.this, "PREF_com.obraro",
				"PREF_AUTO_LOGIN", "false");

		intentToNextClassAndFinishAndClear(LoginActivity.class);
	}
	
	private class AccountDetailListAdapter extends AbsBaseAdapter {

		private ArrayList<AccountListItem> contentList = new ArrayList<>();
		/**
		 * One holder field is shared by every getView call and overwritten each time, so it
		 * carries nothing between calls.
		 */
		private ViewHolder holder;

		public AccountDetailListAdapter(Context context) {
			super(context);
		}

		public ArrayList<AccountListItem> getContentList() {
			return contentList;
		}

		public void setContentList(ArrayList<AccountListItem> contentList) {
			// A shallow copy: the list is new, but the AccountListItem objects are shared with the
			// activity.
			this.contentList = (ArrayList<AccountListItem>) contentList.clone();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the item; onItemClick reads the activity's
			// list instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The type's ordinal is the view type. It stays below getViewTypeCount, the number of
			// Type constants, so ListView hands recycled views back only to rows of the same type.
			return contentList.get(position).getType().ordinal();
		}

		@Override
		public int getViewTypeCount() {
			return AccountListItem.Type.values().length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountListItem accountDetailListItem = contentList.get(position);
			View vi = convertView;

			switch (accountDetailListItem.getType()) {
				// Divider rows bind no data, so their holder has no fields set.
				case DIVIDER:
					vi = layoutInflater.inflate(R.layout.viewholder_account_list_divider, null);
					if(convertView == null) {
						vi = layoutInflater.inflate(R.layout.viewholder_account_list_divider, null);
						holder = new ViewHolder();
						vi.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					break;
				case ITEM:
					if(convertView == null) {
						vi = layoutInflater.inflate(R.layout.viewholder_account_detail_list_item, null);
						holder = new ViewHolder();
						holder.accountDetailListIcon = (ImageView)vi.findViewById(R.id.accountDetailListIcon);
						holder.accountDetailListArrow = (ImageView)vi.findViewById(R.id.accountDetailListArrow);
						holder.accountDetailListName = (TextView) vi.findViewById(R.id.accountDetailListName);
						holder.accountDetailListContent = (TextView) vi.findViewById(R.id.accountDetailListContent);
						vi.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					
					// Tappable rows blank the name column and show the item's name in the content
					// column, with the arrow visible.
					holder.accountDetailListName.setText("");
					holder.accountDetailListArrow.setVisibility(View.VISIBLE);
					holder.accountDetailListContent.setText(accountDetailListItem.getName());
					// Both branches set the icon's visibility because a recycled view keeps the
					// previous row's state. A non-empty image name is looked up as a drawable in
					// this app's package.
					if (accountDetailListItem.getImageName().length() > 0) {
						holder.accountDetailListIcon.setVisibility(View.VISIBLE);
						Resources res = context.getResources();
						int iconId = res.getIdentifier(accountDetailListItem.getImageName(), "drawable", context.getPackageName());
						holder.accountDetailListIcon.setImageDrawable(ResourcesCompat.getDrawable(res, iconId, null));
					} else {
						holder.accountDetailListIcon.setVisibility(View.GONE);
					}
					break;
				
				case ITEM_NO_ACTION:
					if(convertView == null) {
						vi = layoutInflater.inflate(R.layout.viewholder_account_detail_list_item, null);
						holder = new ViewHolder();
						holder.accountDetailListIcon = (ImageView)vi.findViewById(R.id.accountDetailListIcon);
						holder.accountDetailListArrow = (ImageView)vi.findViewById(R.id.accountDetailListArrow);
						holder.accountDetailListName = (TextView) vi.findViewById(R.id.accountDetailListName);
						holder.accountDetailListContent = (TextView) vi.findViewById(R.id.accountDetailListContent);
						vi.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					
					// Rows with no action show the name and the item's content side by side, with
					// the arrow hidden.
					holder.accountDetailListName.setText(accountDetailListItem.getName());
					holder.accountDetailListArrow.setVisibility(View.GONE);
					holder.accountDetailListContent.setText(accountDetailListItem.getContent());
					if (accountDetailListItem.getImageName().length() > 0) {
						holder.accountDetailListIcon.setVisibility(View.VISIBLE);
						Resources res = context.getResources();
						int iconId = res.getIdentifier(accountDetailListItem.getImageName(), "drawable", context.getPackageName());
						holder.accountDetailListIcon.setImageDrawable(ResourcesCompat.getDrawable(res, iconId, null));
					} else {
						holder.accountDetailListIcon.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
			
			return vi;
		}
		
		private class ViewHolder {
			ImageView accountDetailListIcon, accountDetailListArrow;
			View accountListButton;
			TextView accountDetailListName, accountDetailListContent;
		}
	}
}
