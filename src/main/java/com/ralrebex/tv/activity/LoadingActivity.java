/*
 * Runs the start-up screen. It shows a start-page background, then checks the network and verifies
 * the client with the server on an AsyncTask. From the result it either offers an optional or
 * mandatory APK upgrade, downloaded on a worker thread, or moves on to a one-time three-page tips
 * pager or straight to TabActivity. Worker threads never touch views. They post messages to the
 * shared handler, which does all UI work on the main thread. The flags isClosed, isBeginDownload
 * and isBeginSetting, together with responseItem, carry state between the task, the checker
 * thread, the dialogs and onResume.
 */
package com.ralrebex.tv.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrebex.tv.R;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Account;
import com.ralrebex.tv.service.AlarmService;
import com.ralrebex.tv.service.ClientService;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.DensityUtil;
import com.ralrebex.tv.util.FileUtil;
import com.ralrebex.tv.util.PreferenceUtil;
import com.ralrebex.tv.util.StartPageManager;
import com.ralrebex.tv.util.URLHelper;
import com.ralrebex.tv.widget.RalrebexToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
	public static final String TAG = "LoadingActivity";
	private RelativeLayout mStartPageLayout;
	private StartPageManager mStartPageManager;

	private static final int DELAYED_TIME = 2000; // 启动页最短显示时间为2s。
	/**
	 * Set once in setInitBackground; stopLoading subtracts it from the current time to enforce
	 * DELAYED_TIME.
	 */
	private long startTime;
	/**
	 * At most one checker runs at a time; interrupting it ends the wait early, and it then decides
	 * whether to leave the splash.
	 */
	private Thread loadingCheckerThread;
	/**
	 * True between the first and second Back press on the tips screen; MSG_HANDLER_EXIT_NOT clears
	 * it after Constants.TIMEOUT_EXIT.
	 */
	private boolean isExit;
	/**
	 * Set when the upgrade check needs no user action (no response, or no new version) or when the
	 * checker times out; the interrupted checker calls stopLoading only if this is true, so a
	 * shown upgrade dialog keeps the splash up.
	 */
	private boolean isClosed;
	/**
	 * Set when the user leaves for system settings from the offline dialog, so onResume re-runs
	 * the network check.
	 */
	private boolean isBeginSetting;

	// 是否已开始下载升级包
	private boolean isBeginDownload;
	/**
	 * Last accepted server response; the upgrade dialogs, onResume and the download thread read
	 * it.
	 */
	private Response responseItem;
	private ProgressDialog progressDialogUpgrade;
	private static final int DIALOG_UPGRADE = 0;
	private static final int MSG_TIPS_ANIMATION = 1;

	private ViewPager features;
	private Thread upgradeDownloadThread;
	/**
	 * Mirrors the pager's scroll state so TipsAnimationListener can tell whether the user is still
	 * dragging.
	 */
	private int currentState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * False while a tips transition runs; listeners created with finishCallback set it back to
	 * true, and the current page's top image is only re-shown once it is true.
	 */
	private boolean finishAnimation = true;

	/**
	 * 自定义Handler，用于更新UI
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_TIPS_ANIMATION:
					// arg1 is the page being scrolled away from and obj says which way; the next
					// page is position + 1.
					final int position = msg.arg1;
					final boolean toRight = (Boolean) msg.obj;
					int nextPosition = position + 1;
					if (nextPosition >= 0 && nextPosition <= features.getChildCount()) {
						if (position < 0 || position > features.getChildCount()) {
							return;
						}
						// Pages can be found by id because the adapter gives each page its index
						// as its id.
						final View child = features.findViewById(position);
						final ImageView top = (ImageView) child.findViewById(R.id.top_view);
						final ImageView bottom = (ImageView) child.findViewById(R.id.bottom_text);

						final View nextChild = features.findViewById(nextPosition);
						if (nextChild != null) {
							final ImageView nextTop = (ImageView) nextChild.findViewById(R.id.top_view);
							final ImageView nextBottom = (ImageView) nextChild.findViewById(R.id.bottom_text);

							// Hides whichever top image is about to slide in, so it does not show
							// at its resting place before the animation starts.
							if (toRight) {
								nextTop.setVisibility(View.INVISIBLE);
							} else {
								top.setVisibility(View.INVISIBLE);
							}
							// Each view gets its own Animation instance so it can carry its own
							// listener; the current page uses the left-out/left-in pair and the
							// next page the right-in/right-out pair.
							final Animation animation1 = AnimationUtils.loadAnimation(LoadingActivity.this, toRight ? R.anim.translate_left_out : R.anim.translate_left_in);
							final Animation animation2 = AnimationUtils.loadAnimation(LoadingActivity.this, toRight ? R.anim.translate_left_out : R.anim.translate_left_in);
							final Animation animation3 = AnimationUtils.loadAnimation(LoadingActivity.this, toRight ? R.anim.translate_right_in : R.anim.translate_right_out);
							final Animation animation4 = AnimationUtils.loadAnimation(LoadingActivity.this, toRight ? R.anim.translate_right_in : R.anim.translate_right_out);

							bottom.startAnimation(animation1);
							// Views on the side that is leaving are hidden at the end, and views
							// on the side that is arriving are shown at the start; animation2 and
							// animation3 also set finishAnimation back to true.
							animation1.setAnimationListener(new TipsAnimationListener(bottom, !toRight));
							animation2.setAnimationListener(new TipsAnimationListener(top, !toRight, true));
							animation3.setAnimationListener(new TipsAnimationListener(nextBottom, toRight, true));
							animation4.setAnimationListener(new TipsAnimationListener(nextTop, toRight));

							// Staggers the motion: the bottom images start at once, the current
							// top after 100 ms and the next top after 200 ms.
							top.postDelayed(new Runnable() {

								@Override
								public void run() {
									top.startAnimation(animation2);
								}
							}, 100);
							nextBottom.startAnimation(animation3);
							nextTop.postDelayed(new Runnable() {

								@Override
								public void run() {
									nextTop.startAnimation(animation4);
								}
							}, 200);
						}
					}
					break;
				case Constants.MSG_HANDLER_LOADING_BLOCK_STOP: {
					// 显示Tips页面
					boolean isTips = PreferenceUtil.getInstance(LoadingActivity.this).getBoolean("user_start_epg_tips", false);
					showTips(!isTips);
				}
					break;
				case Constants.MSG_HANDLER_EXIT_NOT: { // 重置退出标记
					isExit = false;
				}
					break;
				case Constants.MSG_HANDLER_DOWNLOAD_UPDATE: // 更新下载进度
					// Safe to use without a null check because the download thread is only started
					// from onPrepareDialog, after onCreateDialog has built the dialog;
					// MSG_HANDLER_DOWNLOAD_TOTAL sets the maximum first.
					progressDialogUpgrade.setProgress(msg.arg1);
					break;
				case Constants.MSG_HANDLER_DOWNLOAD_FAILED: // 异常重新下载
					// Failure path: close the progress dialog, drop the running thread, then offer
					// a retry if there is still an update to fetch.
					if (progressDialogUpgrade != null && progressDialogUpgrade.isShowing()) {
						dismissDialog(DIALOG_UPGRADE);
					}
					if (upgradeDownloadThread != null && upgradeDownloadThread.isAlive()) {
						upgradeDownloadThread.interrupt();
						upgradeDownloadThread = null;
					}
					if (responseItem != null) {
						showReDownloadDialog();
					}
					break;
				case Constants.MSG_HANDLER_DOWNLOAD_TOTAL: // 设置文件大小事件
					progressDialogUpgrade.setMax(msg.arg1);
					break;
				case Constants.MSG_HANDLER_SYSTEM_EXIT: { // 退出进程
					Console.print("SYSTEM EXIT.");
					// Reached by the delayed message sent from the Back-key exit path, which gives
					// finish() a second to run first.
					System.exit(0);
				}
					break;
				case Constants.MSG_HANDLER_DOWNLOAD_FINISH: { // 下载完成事件
					Bundle bundle = msg.getData(); // 获得下载存放文件
					// The download thread passes the saved File under this key; its path is stored
					// in preferences before FileUtil.openFile is called on it.
					File file = (File) bundle.getSerializable("intent_name_download_file");

					if (progressDialogUpgrade != null && progressDialogUpgrade.isShowing()) {
						progressDialogUpgrade.setProgress(progressDialogUpgrade.getMax());
						dismissDialog(DIALOG_UPGRADE);
					}

					// 记录下载文件路径
					PreferenceUtil.getInstance(getActivity()).putString("intent_name_download_file", file.getAbsolutePath());
					FileUtil.openFile(file, getActivity());
				}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 初始化界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		PreferenceUtil.getInstance(LoadingActivity.this).getBoolean("key_notify_check", true);

		// findView must run before init, because init and the background setup use the views it
		// looks up.
		findView();
		setListener();
		init();
	}


	/**
	 * 展示Tips
	 *
	 * @param showTips
	 */
	protected void showTips(boolean showTips) {
		// true shows the pager and stores the shown flag right away, so the tips appear only once
		// even if the user leaves mid-way; false goes directly to TabActivity and finishes this
		// screen.
		if (showTips) {
			mStartPageLayout.setBackgroundResource(R.drawable.bg_features);
			features.setVisibility(View.VISIBLE);
			PreferenceUtil.getInstance(LoadingActivity.this).putBoolean("user_start_epg_tips", true);
			features.setAdapter(new ViewPagerAdapter(LoadingActivity.this));
			features.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				// startTrace allows one transition per swipe; goToNextActivity stops all further
				// handling once the pager is leaving.
				boolean startTrace = false;
				boolean goToNextActivity = false;

				@Override
				public void onPageScrollStateChanged(int state) {
					if (!goToNextActivity) {
						currentState = state;
						// Returning to idle re-arms startTrace so the next swipe can animate.
						if (state == ViewPager.SCROLL_STATE_IDLE) {
							startTrace = false;
						}
						// Once the finger lifts, it restores the current page's images in case an
						// interrupted transition left them hidden; the top image waits until
						// finishAnimation is true.
						if (state != ViewPager.SCROLL_STATE_DRAGGING) {
							final int currentItem = features.getCurrentItem();
							final View child = features.findViewById(currentItem);
							final ImageView top = (ImageView) child.findViewById(R.id.top_view);
							final ImageView bottom = (ImageView) child.findViewById(R.id.bottom_text);
							if (!top.isShown() && finishAnimation) {
								top.setVisibility(View.VISIBLE);
							}
							if (!bottom.isShown()) {
								bottom.setVisibility(View.VISIBLE);
							}
						}
					}
				}

				@Override
				public void onPageScrolled(final int position, final float positionOffset,
				                           final int positionOffsetPixels) {
					// Position 2 is the last of the three pages. An offset of 0 while still
					// dragging means the user is pulling past the end, which leaves for
					// TabActivity exactly once.
					if (currentState == ViewPager.SCROLL_STATE_DRAGGING && position == 2 && positionOffset == 0 && positionOffsetPixels == 0) {
						if (!goToNextActivity) {
							Console.d(TAG, "go to TabActivity");
							goToNextActivity = true;
							showTips(false);
						}
					} else if (startTrace || positionOffset < 0.1 || positionOffset > 0.9) {

					} else {
						// The thread only builds the message. An offset of 0.3 gives toRight true,
						// and 0.7 gives false. startTrace is set before start() so later scroll
						// callbacks are ignored at once.
						final Thread animationThread = new Thread() {
							@Override
							public void run() {
								startTrace = true;
								Message msg = new Message();
								boolean toRight = true;
								if (positionOffset > 0.5) {
									toRight = false;
								}
								msg.what = LoadingActivity.MSG_TIPS_ANIMATION;
								msg.arg1 = position;
								msg.obj = toRight;
								finishAnimation = false;
								handler.sendMessage(msg);
							}
						};
						startTrace = true;
						animationThread.start();
					}
				}

				@Override
				public void onPageSelected(final int position) {
					// Each page has its own dot row, so only the newly selected page's three dots
					// need updating.
					final View currentView = features.findViewById(position);
					final LinearLayout positionLayout = (LinearLayout) currentView.findViewById(R.id.position_layout);
					for (int k = 0; k < 3; k++) {
						final ImageView childView = (ImageView) positionLayout.getChildAt(k);
						childView.setImageResource(k == position ? R.drawable.dot_selected : R.drawable.dot_unselected);
					}

				}

			});
		} else {
			Console.d(TAG, "start TabActivity");
			startActivity(new Intent(getActivity(), TabActivity.class));
			finish();
		}

	}

	/**
	 * Tips动画监听，控制视图的显示与隐藏
	 */
	class TipsAnimationListener implements Animation.AnimationListener {
		private ImageView currentView;
		private boolean willShow = false;
		private boolean finishCallback = false;

		public TipsAnimationListener(final ImageView currentView, final boolean willShow) {
			this.currentView = currentView;
			this.willShow = willShow;
		}

		public TipsAnimationListener(final ImageView currentView, final boolean willShow,
		                             final boolean finishCallback) {
			this(currentView, willShow);
			this.finishCallback = finishCallback;
		}

		public TipsAnimationListener() {
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			if (!willShow && currentState == ViewPager.SCROLL_STATE_DRAGGING) {
				currentView.setVisibility(View.INVISIBLE);
			}
			if (finishCallback) {
				finishAnimation = true;
			}
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public void onAnimationStart(final Animation animation) {
			if (willShow) {
				currentView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds all three pages once in the constructor and reuses them. instantiateItem sets each
	 * page's images and attaches it, and destroyItem detaches the same view.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		private static final String TAG = "ViewPagerAdapter";
		private List<View> listviews = new ArrayList<View>();
		private int[] topResIDs = { R.drawable.features_1_1, R.drawable.features_2_1, R.drawable.features_3_1 };
		private int[] bottomResIDs = { R.drawable.features_1_2, R.drawable.features_2_2, R.drawable.features_3_2 };

		public ViewPagerAdapter(final Activity activity) {
			final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The bottom images fill 45% of screen height, aligned to the bottom; on a 1080 px
			// tall screen that gives 486 px.
			final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtil.getScreenHeightPX(activity) * 0.45));

			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			for (int k = 0; k < 3; k++) {
				final View viewTemp = inflater.inflate(R.layout.tips_pager_item, null);
				final ImageView bottom = (ImageView) viewTemp.findViewById(R.id.bottom_text);
				final ImageView bottom_bg = (ImageView) viewTemp.findViewById(R.id.bottom_text_bg);
				bottom.setLayoutParams(rlp);
				bottom_bg.setLayoutParams(rlp);

				final LinearLayout positionLayout = (LinearLayout) viewTemp.findViewById(R.id.position_layout);
				for (int i = 0; i < 3; i++) {
					final ImageView dot = new ImageView(activity);
					// Dot 0 starts as selected because the pager opens on page 0; onPageSelected
					// updates the dots afterwards.
					dot.setImageResource(i == 0 ? R.drawable.dot_selected : R.drawable.dot_unselected);
					dot.setPadding(DensityUtil.dp2px(activity, 6.0F), 0, DensityUtil.dp2px(activity, 6.0F), 0);
					positionLayout.addView(dot);
				}
				// The id equals the page index; the handler and page listeners rely on this when
				// they call findViewById(position).
				viewTemp.setId(k);
				listviews.add(viewTemp);
			}
		}

		@Override
		public int getCount() {
			return listviews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are their own keys, because instantiateItem returns the view itself.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listviews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View temp = listviews.get(position);
			final ImageView top = (ImageView) temp.findViewById(R.id.top_view);
			final ImageView bottom = (ImageView) temp.findViewById(R.id.bottom_text);

			top.setImageResource(topResIDs[position]);
			bottom.setImageResource(bottomResIDs[position]);
			container.addView(temp);
			return temp;
		}
	}

	/**
	 * 寻找控件
	 */
	@Override
	public void findView() {
		mStartPageLayout = (RelativeLayout) findViewById(R.id.relativelayout_startpage);
		features = (ViewPager) findViewById(R.id.features);
	}

	/**
	 * 监听事件
	 */
	@Override
	public void setListener() {

	}

	@Override
	protected void onResume() {
		// Coming back after a download began, for example from whatever FileUtil.openFile started,
		// with no progress dialog left: a mandatory or unknown update ends the process, while an
		// optional one continues to TabActivity.
		if (isBeginDownload) {
			if (progressDialogUpgrade == null || !progressDialogUpgrade.isShowing()) {
				if (responseItem == null || responseItem.mustUpdate != Response.TYPE_MUST_NO) {
					finish();
					System.exit(0);
				} else {
					startActivity(new Intent(getActivity(), TabActivity.class));
					finish();
				}
			}
		} else if (isBeginSetting) {
			// Coming back from settings: if still offline the dialog is shown again; otherwise the
			// upgrade check starts.
			isBeginSetting = false;
			if (!showSettings()) {
				UpgradeTask task = new UpgradeTask();
				task.execute();
			}
		}
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_UPGRADE:
				isBeginDownload = true;
				// 构造ProgressDialog对象
				progressDialogUpgrade = new ProgressDialog(LoadingActivity.this);
				progressDialogUpgrade.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialogUpgrade.setMessage("正在下载 请稍后...");
				progressDialogUpgrade.setCancelable(false);
				progressDialogUpgrade.show();
				dialog = progressDialogUpgrade;
				break;
		}
		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// Runs on every showDialog, so each show, including a retry, starts a fresh download
		// thread.
		if (id == DIALOG_UPGRADE) {
			// 下载APK任务线程
			upgradeDownloadThread = new Thread(new UpgradeDownloadRunnable());
			upgradeDownloadThread.start();
		}
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void init() {
		// The pager stays hidden until stopLoading's message decides to show the tips.
		features.setVisibility(View.GONE);
		setInitBackground();
	}

	/**
	 * 设置初始化页面背景
	 */
	private void setInitBackground() {
		// Starts the minimum-display clock here, before any network work.
		startTime = System.currentTimeMillis();

		mStartPageManager = new StartPageManager(LoadingActivity.this);
		NinePatchDrawable mNinePatchDrawable = mStartPageManager.getStartPage();
		if (mNinePatchDrawable != null)
			mStartPageLayout.setBackgroundDrawable(mNinePatchDrawable);

		// Shows the cached start page now and asks StartPageManager for a newer one; the upgrade
		// check only runs when showSettings finds the network up.
		mStartPageManager.getNewStartPageFromNet(mStartPageManager); // 获取新的图片
		if (!showSettings()) {
			UpgradeTask task = new UpgradeTask();
			task.execute();
		}
	}

	/**
	 * 版本升级验证
	 */
	private class UpgradeTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected void onPreExecute() {
			startLoadingChecker(60000L);
		}

		@Override
		protected Response doInBackground(Void... params) {
			String ret = ClientService.getService().clientVerify(
					LoadingActivity.this);
            Console.d(TAG,"ret="+ret);
			Response item = null;
			if (ret != null) {
				try {
					JSONObject res = new JSONObject(ret);
					JSONObject response = res.getJSONObject("Response");
					if (response != null) {
						String returnCode = response.getString("result-code");
						// Only result code "0" or Constants.VALUE_RESULT_CODE_APP_NO_APP_DATE
						// yields a response; any other code, a null reply or malformed JSON
						// returns null.
						if (returnCode != null && ("0".equals(returnCode) || Constants.VALUE_RESULT_CODE_APP_NO_APP_DATE.equals(returnCode))) {
							item = Response.json2Response(response);
							String uid = item.userId;
							try {
								Account mAccount = application.account;
								// A uid is stored only when it parses to more than 100000.
								// "100001" is saved, "500" is ignored, and a null or non-numeric
								// uid throws NumberFormatException, which is swallowed.
								if (!"".equals(uid) && Long.valueOf(uid) > 100000) {
									Console.d(TAG+"abc:","获取uid "+uid);
									mAccount.userId = uid;
									URLHelper.USER_ID = uid;
									PreferenceUtil.getInstance(getActivity()).putString("key_uid", uid);
								}
							} catch (NumberFormatException e) {
							}
							application.systemTime = item.time;
							Console.d(TAG, "item.scoreNew=" + item.scoreNew);
							Console.d(TAG, "item.scorePath=" + item.scorePath);
							PreferenceUtil.getInstance(getActivity()).putString("user_score_new", item.scoreNew);
							PreferenceUtil.getInstance(getActivity()).putString("user_score_path", item.scorePath);

						}
					}
				} catch (JSONException e) {
				}
			}
			return item;
		}

		@Override
		protected void onPostExecute(Response result) {
			// Only a new version keeps isClosed false, so the checker, once interrupted, does not
			// move on while an upgrade dialog waits for the user.
			if (result != null && !isClosed) {
				responseItem = result;
				if (Response.UPDATE_YES.equals(responseItem.newVersion)) {
					// mustUpdate equal to TYPE_MUST_NO gives the optional dialog; any other value
					// is treated as mandatory.
					if (responseItem.mustUpdate == Response.TYPE_MUST_NO) {
						showConfirmDialog();
					} else {
						showMustprogressDialogUpgrade();
					}
				} else {
					isClosed = true;
				}
			} else {
				isClosed = true;
			}
			stopLoadingChecker();
		}
	}

	/**
	 * 启动Loading关闭Checker
	 */
	private void startLoadingChecker(final long time) {
		// If the wait runs out, the screen is forced closable and moves on. If it is interrupted,
		// it moves on only when the task already set isClosed.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					isClosed = true;
					stopLoading();
				} catch (InterruptedException e) {
					if (isClosed) {
						stopLoading();
					}
				}
			}
		};
		// A call made while a checker is alive is ignored; it does not restart or extend the
		// timeout.
		if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		}
	}

	/**
	 * 停止Loading关闭Checker
	 */
	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
			loadingCheckerThread.interrupt();
		}
	}

	/**
	 * 关闭Loading，启动页至少显示DELAYED_TIME后发送显示Tips的消息。
	 */
	private void stopLoading() {
		Message msg = new Message();
		msg.what = Constants.MSG_HANDLER_LOADING_BLOCK_STOP;
		long currentTime = System.currentTimeMillis();
		// Example: after 800 ms the message is delayed by 1200 ms, and after 2500 ms it is sent at
		// once; exactly 2000 ms gives a zero delay.
		long interval = currentTime - startTime;
		if (interval > DELAYED_TIME) {
			handler.sendMessage(msg);
		} else {
			handler.sendMessageDelayed(msg, DELAYED_TIME - interval);
		}
	}


	/**
	 * Back during the splash does nothing; on the tips screen it never gets here, because
	 * dispatchKeyEvent handles it.
	 */
	@Override
	public void onBackPressed() {
		// NO BACK ALLOWED!
	}

	// 弹出式提示升级
	private void showConfirmDialog() {
		// Optional update: OK starts the download dialog, while Cancel or dismissing continues to
		// TabActivity.
		new AlertDialog.Builder(this).setTitle("升级提示").setMessage(responseItem.updateMessage)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialog(DIALOG_UPGRADE);
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				startActivity(new Intent(getActivity(), TabActivity.class));
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				arg0.dismiss();
				startActivity(new Intent(getActivity(), TabActivity.class));
				finish();
			}
		}).show();
	}

	/**
	 * 必须升级
	 */
	private void showMustprogressDialogUpgrade() {
		// Mandatory update: OK starts the download, and Cancel finishes and ends the process.
		new AlertDialog.Builder(this).setTitle("升级提示").setMessage(responseItem.updateMessage)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialog(DIALOG_UPGRADE);
						dialog.dismiss();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
				System.exit(0);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
			}
		}).show();
	}

	private void showReDownloadDialog() {
		// Retry interrupts any running thread, then showDialog reopens the progress dialog, whose
		// onPrepareDialog starts a new download.
		new AlertDialog.Builder(this).setTitle("升级失败").setMessage("请检查SD卡和网络设置").setPositiveButton("重试", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (upgradeDownloadThread != null && upgradeDownloadThread.isAlive()) {
					upgradeDownloadThread.interrupt();
					upgradeDownloadThread = null;
				}
				showDialog(DIALOG_UPGRADE);
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
				System.exit(0);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
			}
		}).show();
	}

	/**
	 * APK升级下载任务
	 *
	 */
	private class UpgradeDownloadRunnable implements Runnable {
		/**
		 * FileUtil.downloadInstall gets the handler to report total, progress and finish. Any
		 * exception becomes MSG_HANDLER_DOWNLOAD_FAILED, which offers a retry.
		 */
		@Override
		public void run() {
			try {
				FileUtil.downloadInstall(responseItem.updateURL, handler);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = Constants.MSG_HANDLER_DOWNLOAD_FAILED;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns true when offline and the dialog is shown, so callers skip the upgrade check. The
	 * dialog cannot be cancelled: Settings sets isBeginSetting for onResume, and the negative
	 * button ends the process.
	 */
	private boolean showSettings() {
		if (!URLHelper.networkIsEnable(LoadingActivity.this)) {
			new AlertDialog.Builder(this)
					.setMessage("联上网络，尽享" + getString(R.string.app_name) + "无限精彩！")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							isBeginSetting = true;
							Intent intent = new Intent("android.settings.SETTINGS");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							startActivity(intent);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					System.exit(0);
				}
			}).setCancelable(false).show();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		Console.d(TAG, "onDestroy");
		// Releases the start-page background held by StartPageManager and drops view references.
		if (mStartPageManager != null)
			mStartPageManager.recycleBg();
		mStartPageLayout = null;
		features = null;
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Keys are intercepted only while the tips pager is visible; otherwise normal dispatch
		// applies.
		if (!features.isShown()) {
			result = super.dispatchKeyEvent(event);
		} else {
			// Two Back releases within Constants.TIMEOUT_EXIT exit the app; the first only shows a
			// toast and arms isExit.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				if (isExit) {
					boolean isNotify = PreferenceUtil.getInstance(LoadingActivity.this).getBoolean("key_notify_check", true);
					if (isNotify) {
						// When the notify preference is on, AlarmService is scheduled to start at
						// the current time plus Constants.TIME_WAKEUP.
						PendingIntent sender = PendingIntent.getService(getApplicationContext(), 0,
								new Intent(getApplicationContext(), AlarmService.class), 0);
						// 获取AlarmManager系统服务
						AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						// 设置10分钟后重启消息服务
						am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Constants.TIME_WAKEUP, sender);
					}
					application.stopCleaningCache(); // 关闭后台清理
					application.savedMsgs.clear();
					finish();
					handler.sendEmptyMessageDelayed(Constants.MSG_HANDLER_SYSTEM_EXIT, 1000);

				} else {
					isExit = true;
					new RalrebexToast(this).showToast("再按一次退出程序");
					handler.sendEmptyMessageDelayed(Constants.MSG_HANDLER_EXIT_NOT, Constants.TIMEOUT_EXIT);
				}
			} else {
				result = super.dispatchKeyEvent(event);
			}
			return result;
		}
		return result;
	}

	/**
	 * Server verdict from the client-verify call; fields are public and filled only by
	 * json2Response.
	 */
	public static class Response {
		/**
		 * Only TYPE_MUST_NO counts as optional; onPostExecute and onResume treat every other
		 * mustUpdate value as mandatory.
		 */
		public final static int TYPE_MUST_NO = 0;
		public final static int TYPE_MUST_YES = 1;
		public static final String UPDATE_YES = "1";
		public String updateVersion;
		public String updateMessage;
		public String updateURL;
		public int mustUpdate;
		public String newVersion;
		public String appstoreURL;
		public String userId;
		public String scoreNew;
		public String scorePath;
		public String time;

		/**
		 * Optional string fields default to "". When newVersion equals "1", the four update fields
		 * are required and a missing one throws JSONException. userId stays null when absent, and
		 * optString leaves time as "" when TimeStamp is missing.
		 */
		public static Response json2Response(JSONObject jo) throws JSONException {
			Response item = new Response();

			if (jo.has("score_new")) {
				item.scoreNew = jo.getString("score_new");
			} else {
				item.scoreNew = "";
			}

			if (jo.has("score_path")) {
				item.scorePath = jo.getString("score_path");
			} else {
				item.scorePath = "";
			}

			if (jo.has("newVersion")) {
				item.newVersion = jo.getString("newVersion");
			} else {
				item.newVersion = "";
			}
			if (UPDATE_YES.equals(item.newVersion)) {
				item.updateVersion = jo.getString("updateVersion");
				item.updateURL = jo.getString("updateURL");
				item.updateMessage = jo.getString("updateMessage");
				item.mustUpdate = Integer.valueOf(jo.getString("mustUpdate"));
			}

			if (jo.has("appstoreURL")) {
				item.appstoreURL = jo.getString("appstoreURL");
			} else {
				item.appstoreURL = "";
			}
			if (jo.has("user_id")) {
				item.userId = jo.getString("user_id");
			}

			item.time = jo.optString("TimeStamp");
			return item;
		}
	}
}
