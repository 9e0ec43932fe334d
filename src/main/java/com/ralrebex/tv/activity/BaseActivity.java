/*
 * Gives every screen a typed reference to the shared application object, along with the three-step
 * setup contract its subclasses follow.
 */
package com.ralrebex.tv.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralrebex.tv.RalreBexApplication;

/**
 * 界面基类：子类在onCreate中依次调用findView、setListener、init。
 */
public abstract class BaseActivity extends Activity {

	protected RalreBexApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate first; otherwise application is still null when
		// their init reads it.
		application = (RalreBexApplication) getApplication();
	}

	/** 查找控件 */
	public abstract void findView();

	/** 设置监听 */
	public abstract void setListener();

	/** 初始化数据 */
	public abstract void init();

	/**
	 * Lets anonymous listeners reach the activity without a qualified this.
	 */
	public Activity getActivity() {
		return this;
	}
}
