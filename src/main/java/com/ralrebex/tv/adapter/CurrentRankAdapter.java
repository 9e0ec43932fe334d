/*
 * Shows a list of ChatRankInfo rows, one current_rank_item view per rank, and reuses recycled
 * views.
 */
package com.ralrebex.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.model.ChatRankInfo;

import java.util.List;

/**
 * 互动当前排名：名次、昵称、积分。
 */
public class CurrentRankAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ChatRankInfo> ranks;

	public CurrentRankAdapter(Context context, List<ChatRankInfo> ranks) {
		inflater = LayoutInflater.from(context);
		this.ranks = ranks;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return ranks == null ? 0 : ranks.size();
	}

	@Override
	public Object getItem(int position) {
		return ranks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.current_rank_item, parent, false);
		}
		// rank, nickName and score are Strings, so setText shows them as text. All three fields
		// are set on every bind, so a recycled row never keeps another rank's values.
		ChatRankInfo info = ranks.get(position);
		((TextView) convertView.findViewById(R.id.current_rank_item_rank)).setText(info.rank);
		((TextView) convertView.findViewById(R.id.current_rank_item_name)).setText(info.nickName);
		((TextView) convertView.findViewById(R.id.current_rank_item_score)).setText(info.score);
		return convertView;
	}
}
