/*
 * Lists the channels of an EPGIdentify so the user can pick one. getView loads each channel's logo
 * through ImageUtil and shows its name and the name of its first programme. The adapter reads
 * epgIdentify.list directly, so it shows whatever that list holds when the view redraws.
 */
package com.ralrebex.tv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.model.EPGIdentify;
import com.ralrebex.tv.model.EPGTV;
import com.ralrebex.tv.util.ImageUtil;

/**
 * 识别出多个频道时供用户挑选：每行是频道台标、台名和它的第一个节目（点选后打开的栏目）。
 */
public class EPGIdentityAdapter extends BaseAdapter {
	private Activity activity;
	private EPGIdentify epgIdentify;

	public EPGIdentityAdapter(Activity activity, EPGIdentify epgIdentify) {
		this.activity = activity;
		this.epgIdentify = epgIdentify;
	}

	@Override
	public int getCount() {
		// epgIdentify must not be null. Its list is created with the object, so an empty result
		// gives zero rows.
		return epgIdentify.list.size();
	}

	@Override
	public EPGTV getItem(int position) {
		return epgIdentify.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.epg_identity_item, parent, false);
		}
		EPGTV tv = getItem(position);
		ImageView logo = (ImageView) convertView.findViewById(R.id.epg_identity_item_logo);
		TextView name = (TextView) convertView.findViewById(R.id.epg_identity_item_name);
		TextView column = (TextView) convertView.findViewById(R.id.epg_identity_item_column);
		ImageUtil.getInstance().setImage(activity, null, logo, tv.img);
		name.setText(tv.name);
		// The column text is cleared for a channel with no programmes; otherwise a recycled row
		// would keep the previous channel's programme name.
		if (tv.columns.columns.isEmpty()) {
			column.setText("");
		} else {
			column.setText(tv.columns.columns.get(0).name);
		}
		return convertView;
	}
}
