/*
 * Lists help sites taken from the "helper" array of the raw "game" JSON resource, and opens the
 * tapped entry in GeneralWebViewActivity with its title and url. findViewById fills helperSiteList
 * and gives the adapter a clone of it, so the fragment and adapter hold separate lists with the
 * same entries. onItemClick indexes the fragment's list by the clicked row, which matches only
 * while both lists keep the same order.
 */
package com.obraro.haowin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obraro.baseclass.AbsBaseAdapter;
import com.obraro.baseclass.AbsFragment;
import com.obraro.object.GameSite;
import com.obraro.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelperFragment extends AbsFragment implements AdapterView.OnItemClickListener{
	private ArrayList<GameSite> helperSiteList = new ArrayList<GameSite>();
	private ListView helperFragmentListView;
	private HelperListAdapter helperSiteListAdapter;

	@Override
	public View findViewById(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_helper, container, false);
		helperFragmentListView = (ListView)v.findViewById(R.id.helperFragmentListView);
		helperFragmentListView.setOnItemClickListener(HelperFragment.this);
		helperSiteListAdapter = new HelperListAdapter(getActivity());
		helperFragmentListView.setAdapter(helperSiteListAdapter);
		initFromRaw();
		helperSiteListAdapter.setContentList(helperSiteList);

		return v;
	}

	private void initFromRaw() {
		helperSiteList = HelperFragment.initSiteList(Util.readRawJsonObject(getActivity(), R.raw.game), "helper");
	}

	/**
	 * Builds one GameSite for each element of the named array; three objects give three sites. A
	 * missing array makes optJSONArray return null, so length() throws inside the try and the
	 * result is empty. A failure partway through keeps the entries added before it.
	 */
	public static ArrayList<GameSite> initSiteList(JSONObject response, String arrayName) {
		ArrayList<GameSite> siteList = new ArrayList<GameSite>();
		try {
			JSONArray gameSiteJsonArray = response.optJSONArray(arrayName);
			for (int i = 0; i < gameSiteJsonArray.length(); i++) {
				siteList.add(GameSite.newInstance(gameSiteJsonArray.optJSONObject(i)));
			}
		}catch (Exception e){}
		return siteList;
	}

	private class HelperListAdapter extends AbsBaseAdapter {
		private ArrayList<GameSite> contentList = new ArrayList<GameSite>();
		private ViewHolder holder;

		public HelperListAdapter(Context context) {
			super(context);
		}

		public ArrayList<GameSite> getContentList() {
			return contentList;
		}

		public void setContentList(ArrayList<GameSite> contentList) {
			// The clone is a shallow copy: later changes to the caller's list do not reach the
			// adapter, but both share the GameSite objects.
			this.contentList = (ArrayList<GameSite>) contentList.clone();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;  
			// Rows are inflated only when no recycled view is offered. The holder is stored as the
			// view's tag and read back on reuse, and the holder field is only meaningful within
			// the current getView call.
			if(convertView==null) { 
				vi = layoutInflater.inflate(R.layout.viewholder_helper_site_list, null);
				holder = new ViewHolder();
				holder.helperSiteListIcon = (ImageView)vi.findViewById(R.id.helperSiteListIcon);
				holder.helperSiteListName = (TextView)vi.findViewById(R.id.helperSiteListName);
				holder.helperSiteListContent = (TextView)vi.findViewById(R.id.helperSiteListContent);
				vi.setTag(holder);
			}else 
				holder = (ViewHolder) convertView.getTag();
			GameSite helperSite = contentList.get(position);
			holder.helperSiteListName.setText(helperSite.getTitle());
			holder.helperSiteListContent.setText(helperSite.getContent());
			// ImageLoader fetches the icon from the site's image URL and sets it on the ImageView
			// when ready.
			ImageLoader.getInstance().displayImage(helperSite.getImgurl(), holder.helperSiteListIcon);
			return vi;
		}
		
		private class ViewHolder {
			ImageView helperSiteListIcon;
			TextView helperSiteListName, helperSiteListContent;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GameSite helperSite = helperSiteList.get(position);
		String url = helperSite.getUrl();
		Bundle bundle = new Bundle();
		bundle.putString("title", helperSite.getTitle());
		bundle.putString("url", url);
		// The extras match what GeneralWebViewActivity reads. Without "needTurn" the page is not
		// in game mode, so back leaves it directly.
		intent.putExtras(bundle);
		intentToNextClass(GeneralWebViewActivity.class);
	}
}
