/*
 * Pages the home advertisements in a ViewPager. instantiateItem builds a full-size ImageView for
 * each Adv, adds it to the container and returns it as the page key. isViewFromObject compares
 * that key by identity, and destroyItem removes the view again. The caller fills the public
 * advsList; because getItemPosition always answers POSITION_NONE, every page is rebuilt after a
 * data change.
 */
package com.ralrebex.tv.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrebex.tv.activity.HomeActivity;
import com.ralrebex.tv.activity.WebViewActivity;
import com.ralrebex.tv.model.IndexAdvs;
import com.ralrebex.tv.util.ImageUtil;

import java.util.ArrayList;

/**
 * 首页顶部广告图，一页一张。点广告：有网页地址打开网页，否则打开它所指的栏目。
 */
public class IndexAdvsAdapter extends PagerAdapter {
	private HomeActivity activity;
	public ArrayList<IndexAdvs.Adv> advsList = new ArrayList<IndexAdvs.Adv>();

	public IndexAdvsAdapter(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return advsList == null ? 0 : advsList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final IndexAdvs.Adv adv = advsList.get(position);
		ImageView view = new ImageView(activity);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setContentDescription(adv.title);
		ImageUtil.getInstance().setImage(activity, null, view, adv.img);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// optString leaves a missing url as an empty string, so the length check sends
				// such ads to the column given by tvId and columnId.
				if (adv.url != null && adv.url.length() > 0) {
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("intent_url", adv.url);
					activity.startActivity(intent);
				} else {
					activity.openMainActivity(adv.tvId, adv.columnId);
				}
			}
		});
		// The page has to be added to the container here, since the pager shows only views added
		// in instantiateItem.
		container.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** 数据换过后所有页都重建。 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
