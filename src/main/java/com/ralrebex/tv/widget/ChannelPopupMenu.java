/*
 * Builds a focusable PopupWindow around a ListView of categories from PopupMenuAdapter. A header
 * row's text is set on each showAsDropDown. The caller's listener gets raw list positions, so
 * position 0 is the header.
 */
package com.ralrebex.tv.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.adapter.PopupMenuAdapter;
import com.ralrebex.tv.model.HomeDataModel.SubjectDataModel;

import java.util.List;

/**
 * 首页分类弹出菜单。列表第一行是表头，显示当前分类，所以分类从位置 1 开始；
 * 点击外面或表头关闭菜单。
 */
public class ChannelPopupMenu {
	public PopupWindow mPopupWindow;
	private TextView header;

	public ChannelPopupMenu(Context context, List<SubjectDataModel> list, OnItemClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.channel_popup_menu, null);
		ListView listView = (ListView) view.findViewById(R.id.channel_popup_menu_list);
		header = (TextView) inflater.inflate(R.layout.channel_popup_menu_header, listView, false);
		// Older ListView versions require headers to be added before setAdapter. The header also
		// moves every category down one position.
		listView.addHeaderView(header);
		listView.setAdapter(new PopupMenuAdapter(context, list));
		listView.setOnItemClickListener(listener);

		int width = context.getResources().getDimensionPixelSize(R.dimen.epg_category_width);
		// The last argument makes the popup focusable, so key and remote events go to the list
		// while it shows.
		mPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点击窗口外面才会关闭
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.popup_menu_bg)));
		mPopupWindow.setOutsideTouchable(true);
	}

	/** 在 anchor 下方偏移 (xoff, yoff) 处弹出，表头显示 current。 */
	public void showAsDropDown(View anchor, int xoff, int yoff, String current) {
		// The header text is set before showing, so the popup never opens with an old current
		// category.
		header.setText(current);
		mPopupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
