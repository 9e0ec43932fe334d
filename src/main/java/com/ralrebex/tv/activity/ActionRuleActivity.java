/*
 * Shows an action's title and rule text, both taken from intent extras, over an optional tiled
 * background read from the action's preloaded directory.
 */
package com.ralrebex.tv.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.util.ContextUtil;

/**
 * 互动规则：显示互动名称和规则文字。
 */
public class ActionRuleActivity extends BaseActivity {

	private TextView mTvTitle, mTvRule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_rule);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mTvTitle = (TextView) findViewById(R.id.tv_action_rule_title);
		mTvRule = (TextView) findViewById(R.id.tv_action_rule_text);
	}

	@Override
	public void setListener() {
	}

	@Override
	public void init() {
		mTvTitle.setText(getIntent().getStringExtra("name"));
		mTvRule.setText(getIntent().getStringExtra("rule"));
		// A missing "data" extra leaves the layout's own background in place.
		setTemplateBackground(this, findViewById(R.id.ll_action_rule), getIntent().getStringExtra("data"));
	}

	/**
	 * 以互动预加载目录（data，以分隔符结尾）中的平铺图作背景；没有则保持默认。
	 */
	static void setTemplateBackground(Context context, View view, String dir) {
		// Also used by CurrentRankActivity; the file name is appended straight to dir, so a null
		// or empty dir has nothing to look in.
		if (dir == null || dir.length() == 0) {
			return;
		}
		Bitmap tile = ActionActivity.getImageFromFiles(dir + "templet_tile.png");
		// If no tile file can be read, the view keeps its default background.
		if (tile != null) {
			view.setBackgroundDrawable(ContextUtil.getRepeatBg(context, tile));
		}
	}
}
