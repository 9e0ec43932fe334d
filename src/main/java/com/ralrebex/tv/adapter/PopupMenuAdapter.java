/*
 * Binds SubjectDataModel entries to popup_menu_item rows. Each row's text colour comes from its
 * entry's selected flag, so the current subject is marked through that flag.
 */
package com.ralrebex.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.model.HomeDataModel.SubjectDataModel;

import java.util.List;

/**
 * 首页分类弹出菜单的选项，当前选中的分类高亮。
 */
public class PopupMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SubjectDataModel> list;

	public PopupMenuAdapter(Context context, List<SubjectDataModel> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem uses this count for its bounds.
		return list == null ? 0 : list.size();
	}

	/** 位置越界（例如表头换算出的 -1）时返回 null。 */
	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= getCount()) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popup_menu_item, parent, false);
		}
		SubjectDataModel data = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.popup_menu_item_name);
		name.setText(data.name);
		// The colour is set on every bind, for selected and normal entries alike, because a
		// recycled row would otherwise keep the highlight of the entry it showed before.
		name.setTextColor(convertView.getResources().getColor(
				data.selected ? R.color.popup_menu_text_selected : R.color.popup_menu_text_normal));
		return convertView;
	}
}
