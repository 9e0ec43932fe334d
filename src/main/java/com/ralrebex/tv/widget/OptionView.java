/*
 * A vertical LinearLayout that inflates two TextViews for one answer option. setState maps a state
 * from 0 to 5 onto a background, a name color and a score color. Long names are shrunk to fit by a
 * per-view TextSizeUtil.
 */
package com.ralrebex.tv.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.util.TextSizeUtil;

/**
 * 互动答题的一个选项：选项名（或统计时的百分比）和积分（或统计时的说明）。
 * 状态：0 未选，1 已选待揭晓，2 正确答案未选，3 错误答案未选，4 选中且正确，5 选中但错误（与列表选项行的颜色相同）。
 */
public class OptionView extends LinearLayout {
	private TextView name;
	private TextView score;
	private TextSizeUtil textSizeUtil = new TextSizeUtil();

	public OptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.widget_option_view, this, true);
		name = (TextView) findViewById(R.id.option_view_name);
		score = (TextView) findViewById(R.id.option_view_score);
		// Applies the unpicked look, so a new view never shows the layout's own colors.
		setState(0);
	}

	public void setOptionName(String text, int width) {
		textSizeUtil.setTextFitSize(name, text, width);
	}

	public void setOptionScore(String text) {
		score.setText(text);
	}

	public void setState(int state) {
		// Picked states 1, 4 and 5 get the selected background; all other states are white.
		boolean picked = state == 1 || state == 4 || state == 5;
		setBackgroundColor(picked ? getResources().getColor(R.color.action_selected) : Color.WHITE);
		int color;
		if (state == 2 || state == 4) {
			color = getResources().getColor(R.color.action_correct);
		} else if (state == 5) {
			color = getResources().getColor(R.color.action_wrong);
		} else {
			color = Color.BLACK;
		}
		name.setTextColor(color);
		// States 0 and 1 keep the score orange. From state 2 on, the score follows the name color:
		// state 4 paints both in the correct color and state 3 paints both black.
		score.setTextColor(state < 2 ? getResources().getColor(R.color.text_orange) : color);
	}
}
