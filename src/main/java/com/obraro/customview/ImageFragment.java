/*
 * Fragment page that shows one image from imageUrl. Universal Image Loader loads it with memory
 * and disk caching, and a default banner is shown while loading, on failure or for an empty URL.
 */
package com.obraro.customview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obraro.baseclass.AbsFragment;
import com.obraro.haowin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageFragment extends AbsFragment {
  private String imageUrl = "";
  private ImageView imageFragmentImageView;

  /**
   * The URL is read only while the view is built, so setImageUrl has to come before the view is
   * created. Later changes show only when the view is built again.
   */
  @Override public View findViewById(LayoutInflater inflater, ViewGroup container) {
    View v = inflater.inflate(R.layout.fragment_imageview, container, false);
    imageFragmentImageView = (ImageView) v.findViewById(R.id.imageFragmentImageView);

    /** imageLoader 顯示圖片 */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.home_banner_default)
            .showImageForEmptyUri(R.drawable.home_banner_default)
            .showImageOnFail(R.drawable.home_banner_default)
            .build();

    ImageLoader.getInstance().displayImage(imageUrl, imageFragmentImageView, options);

    return v;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }
}
