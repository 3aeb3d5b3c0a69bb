/*
 * Feeds a grid with one cell per GamePlatform, taken from a private copy of the list given to
 * setContentList. getView reuses recycled cells through a ViewHolder kept in the view tag. For
 * dummy entries it blanks every widget. For other entries it shows a name, an icon that
 * ImageLoader fetches from the shared protocol plus API.domain, and a down marker when the
 * platform has a status that is not open. getItem returns the position rather than the platform,
 * so callers look platforms up through getContentList.
 */
package com.obraro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.baseclass.AbsBaseAdapter;
import com.obraro.gameplatform.GamePlatform;
import com.obraro.gameplatform.GamePlatformCustom;
import com.obraro.haowin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GameGridAdapter extends AbsBaseAdapter {
    /**
     * Caches the four child views of one inflated cell so that binding a recycled cell skips
     * findViewById.
     */
    private class ViewHolder {
        ImageView gameSiteGridIcon, gameSiteGridSiteDownIcon, gameSiteGridSiteComingSoonIcon;
        TextView gameSiteGridName;
    }

    private ArrayList<GamePlatform> contentList = new ArrayList<GamePlatform>();
    /**
     * Kept as a field but reassigned at the start of every getView call, so it always points at
     * the holder of the cell currently being bound.
     */
    private ViewHolder holder;

    public GameGridAdapter(Context context) {
        super(context);
    }

    public ArrayList<GamePlatform> getContentList() {
        return contentList;
    }

    public void setContentList(ArrayList<GamePlatform> contentList) {
        // The clone is shallow: the list object is new but the GamePlatform elements are shared.
        // Later changes to the caller's list do not reach the grid until it is set again, and
        // notifyDataSetChanged then redraws it.
        this.contentList = (ArrayList<GamePlatform>) contentList.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The cell count follows the copied list, so an empty list gives an empty grid.
        return contentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the GamePlatform at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A null convertView means no recycled cell is available. The holder is then built once
        // and stored with setTag so that the else branch can recover it later.
        if (convertView == null) {
            vi = layoutInflater.inflate(R.layout.viewholder_game_site_grid, null);

            holder = new ViewHolder();

            holder.gameSiteGridIcon = (ImageView) vi.findViewById(R.id.gameSiteGridIcon);
            holder.gameSiteGridName = (TextView) vi.findViewById(R.id.gameSiteGridName);
            holder.gameSiteGridSiteDownIcon = (ImageView) vi.findViewById(R.id.gameSiteGridSiteDownIcon);
            holder.gameSiteGridSiteComingSoonIcon = (ImageView) vi.findViewById(R.id.gameSiteGridSiteComingSoonIcon);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position must be below getCount, because the value goes straight into ArrayList.get.
        GamePlatform groupGameSiteItem = contentList.get(position);

        // Dummy entries keep their grid slot but draw nothing. The text is cleared as well because
        // a recycled cell may still carry an earlier name.
        if (groupGameSiteItem.isDummy()) {
            holder.gameSiteGridIcon.setVisibility(View.INVISIBLE);
            holder.gameSiteGridName.setVisibility(View.INVISIBLE);
            holder.gameSiteGridName.setText("");

            holder.gameSiteGridSiteDownIcon.setVisibility(View.INVISIBLE);
            holder.gameSiteGridSiteComingSoonIcon.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is set back explicitly because a recycled cell may last have been used
            // for a dummy entry.
            holder.gameSiteGridIcon.setVisibility(View.VISIBLE);
            holder.gameSiteGridName.setVisibility(View.VISIBLE);

            // The name is chosen in order: a non-empty status name, then the custom name for
            // GamePlatformCustom, then gpname. For example, a custom platform whose status name is
            // "A" shows "A".
            if (groupGameSiteItem.getStatus() != null && groupGameSiteItem.getStatus().getName().length() > 0) {
                holder.gameSiteGridName.setText(groupGameSiteItem.getStatus().getName());
            } else if (groupGameSiteItem instanceof GamePlatformCustom) {
                //CustomGameSiteItem
                holder.gameSiteGridName.setText(((GamePlatformCustom) groupGameSiteItem).getCustomgpname());
            } else {
                //GamePlatform
                holder.gameSiteGridName.setText(groupGameSiteItem.getGpname());
            }

            ImageLoader.getInstance().displayImage(BaseRetrofit.getStaticProtocol() + "://" + API.domain + groupGameSiteItem.getImage(), holder.gameSiteGridIcon);

            //maintain
            holder.gameSiteGridSiteDownIcon.setVisibility(groupGameSiteItem.getStatus() != null && !groupGameSiteItem.getStatus().isOpenStatus() ? View.VISIBLE : View.GONE);
        }

        return vi;
    }
}
