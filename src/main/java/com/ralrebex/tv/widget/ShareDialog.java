/*
 * Shows a dialog where the user edits up to 140 characters of text, picks which social channels
 * receive it, and starts the share. Each channel row is an inflated share_stub whose checkmark
 * ImageView keeps its selection in its tag ("1" chosen, "0" not). resetIcon sets those tags from
 * the shared account's bind flags, sortShareActionView orders the rows, and shareAction reads the
 * tags to build the target list for a ShareRunnable thread, whose results come back through
 * mHandler. A channel that still needs authorization goes through schemeAuth; SHARE_SINA
 * authorizes through an SsoHandler that must receive the host's activity results via authResult,
 * then logs in or binds with an AsyncTask. The dialog must be shown, so that onCreate runs init,
 * before refreshDialog is called, because refreshDialog uses the views that init finds.
 */
package com.ralrebex.tv.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.tv.RalreBexApplication;
import com.ralrebex.tv.R;
import com.ralrebex.tv.activity.BindWeiboActivity;
import com.ralrebex.tv.activity.WebViewLoginActivity;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Account;
import com.ralrebex.tv.runnable.ShareRunnable;
import com.ralrebex.tv.service.UserService;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.LogRecord;
import com.ralrebex.tv.util.PreferenceUtil;
import com.ralrebex.tv.util.URLHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the four channel rows and both buttons, telling them apart by object
 * identity.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private Button buttonCancel;
	private Button buttonShare;

	private ImageView ivSina;
	private ImageView ivTencent;
	private ImageView ivQQZone;
	private ImageView ivWeiXin;

	/**
	 * The tag on each checkmark is the only record of whether its channel is selected; a null tag
	 * means resetIcon has not yet given that channel a default.
	 */
	private ImageView ivSinaCh;
	private ImageView ivTencentCh;
	private ImageView ivQQZoneCh;
	private ImageView ivWeiXinCh;

	private EditText etInput;
	private TextView tvNumber;
	private ImageView ivBitmap;

	private LinearLayout shareLayout;
	private RelativeLayout rlSina;
	private RelativeLayout rlTencent;
	private RelativeLayout rlQQZone;
	private RelativeLayout rlWeixin;

	/**
	 * Set by schemeAuth so that authResult knows which channel a returning activity result belongs
	 * to.
	 */
	private int snsType;
	public static final String VIEWTAG_CHOOSE_Y = "1";
	public static final String VIEWTAG_CHOOSE_N = "0";

	// 分享sns的ID，1：分享到新浪；2：分享到腾讯；5：分享到空间。
	public static final int SHARE_SINA = 1;
	public static final int SHARE_TENCENT = 2;
	public static final int SHARE_QQZONE = 5;
	public static final int SHARE_WEIXIN = 10;
	
	/**
	 * Cleared when a share thread starts and set again by mHandler on a result, so a second share
	 * tap before a result arrives starts no new thread.
	 */
	private boolean canSendRequest = true;
	/**
	 * Enforced by the LengthFilter set in refreshDialog; the counter shows what is left, e.g. 20
	 * typed characters leave 120.
	 */
	private static final int MAX_INPUT = 140;
	private Activity activity;

	private Oauth2AccessToken accessToken;

	// 以下用于微信
	private IWXAPI api;
	private String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
	/**
	 * The bitmap and the URL together decide whether the preview image shows and which message
	 * type weixinShareAction builds; an empty URL means none.
	 */
	private Bitmap wxBitmap = null;
	private String wxImageUrl = "";
	/**
	 * The thumbnail is scaled to a 150 by 150 pixel square, whatever the bitmap's aspect ratio.
	 */
	private int thumbSize = 150;

	private RalrebexToast ralrebexToast;

	public ShareDialog(Activity context) {
		super(context, R.style.comment_send_dialog);
		// The Activity is kept because the auth flows need startActivityForResult, and the
		// inflater, toast and broadcasts use it as context.
		activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		init();
	}

	private Weibo weibo;
	/**
	 * All four rows come from the same share_stub layout, so btn_action and btn_ch must be looked
	 * up inside each row, not on the dialog.
	 */
	private void init() {
		
		weibo = Weibo.getInstance(
				"YOUR_SINA_APP_KEY", "http://api.example/tv_api/loginSina");
		ralrebexToast = new RalrebexToast(activity);

		shareLayout = (LinearLayout) findViewById(R.id.linearlayout_share_mainlayout);

		// Inflated with no parent, so the rows stay detached until sortShareActionView adds them
		// to shareLayout.
		rlSina = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.share_stub, null);
		ivSina = (ImageView) rlSina.findViewById(R.id.btn_action);
		ivSinaCh = (ImageView) rlSina.findViewById(R.id.btn_ch);

		rlTencent = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.share_stub, null);
		ivTencent = (ImageView) rlTencent.findViewById(R.id.btn_action);
		ivTencentCh = (ImageView) rlTencent.findViewById(R.id.btn_ch);

		rlQQZone = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.share_stub, null);
		ivQQZone = (ImageView) rlQQZone.findViewById(R.id.btn_action);
		ivQQZoneCh = (ImageView) rlQQZone.findViewById(R.id.btn_ch);

		rlWeixin = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.share_stub, null);
		// The WeChat row is hidden, and sortShareActionView never adds it to the layout.
		rlWeixin.setVisibility(View.GONE);
		ivWeiXin = (ImageView) rlWeixin.findViewById(R.id.btn_action);
		ivWeiXinCh = (ImageView) rlWeixin.findViewById(R.id.btn_ch);

		buttonCancel = (Button) findViewById(R.id.button_cancel);
		buttonShare = (Button) findViewById(R.id.button_share);
		etInput = (EditText) findViewById(R.id.edit_input);
		tvNumber = (TextView) findViewById(R.id.text_mark);
		ivBitmap = (ImageView) findViewById(R.id.imageview_bitmap);

		rlSina.setOnClickListener(this);
		rlTencent.setOnClickListener(this);
		rlQQZone.setOnClickListener(this);
		rlWeixin.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		buttonShare.setOnClickListener(this);

		// 初始化界面上图标的样式
		resetIcon(SHARE_SINA);
		resetIcon(SHARE_TENCENT);
		resetIcon(SHARE_QQZONE);
		resetIcon(SHARE_WEIXIN);
	}

	/**
	 * Returns true only for SHARE_SINA, SHARE_TENCENT or SHARE_QQZONE when the matching account
	 * flag is false; SHARE_WEIXIN and any other id return false.
	 */
	private boolean isNeedAuth(int sns) {
		boolean isNeedAuth = true;
		switch (sns) {
		case SHARE_SINA:
			if (getApplication().account.isSweiboCheck)
				isNeedAuth = false;
			break;
		case SHARE_TENCENT:
			if (getApplication().account.isQweibocheck)
				isNeedAuth = false;
			break;
		case SHARE_QQZONE:
			if (getApplication().account.isQZonecheck)
				isNeedAuth = false;
			break;
		default:
			isNeedAuth = false;
			break;
		}
		return isNeedAuth;
	}

	/**
	 * 根据平台不同判断是否已经授权过，初始化图标
	 * 
	 * @param sns
	 */
	private void resetIcon(int sns) {
		// An unbound channel is forced to unchecked. A bound one is checked only while its tag is
		// still null, so a bound channel the user has unticked stays unticked across refreshDialog
		// calls.
		switch (sns) {
		case SHARE_SINA:
			if (isNeedAuth(SHARE_SINA)) {
				ivSina.setBackgroundResource(R.drawable.sina_unbind);
				ivSinaCh.setBackgroundResource(R.drawable.share_ch);
				ivSinaCh.setTag(VIEWTAG_CHOOSE_N);
			} else {
				ivSina.setBackgroundResource(R.drawable.sina_binded);
				if (ivSinaCh.getTag() == null) {
					ivSinaCh.setBackgroundResource(R.drawable.share_ch_ok);
					ivSinaCh.setTag(VIEWTAG_CHOOSE_Y);
				}
			}
			break;
		case SHARE_TENCENT:
			if (isNeedAuth(SHARE_TENCENT)) {
				ivTencent.setBackgroundResource(R.drawable.tencent_unbind);
				ivTencentCh.setBackgroundResource(R.drawable.share_ch);
				ivTencentCh.setTag(VIEWTAG_CHOOSE_N);
			} else {
				ivTencent.setBackgroundResource(R.drawable.tencent_binded);
				if (ivTencentCh.getTag() == null) {
					ivTencentCh.setBackgroundResource(R.drawable.share_ch_ok);
					ivTencentCh.setTag(VIEWTAG_CHOOSE_Y);
				}
			}
			break;
		case SHARE_QQZONE:
			if (isNeedAuth(SHARE_QQZONE)) {
				ivQQZone.setBackgroundResource(R.drawable.zone_unbind);
				ivQQZoneCh.setBackgroundResource(R.drawable.share_ch);
				ivQQZoneCh.setTag(VIEWTAG_CHOOSE_N);
			} else {
				ivQQZone.setBackgroundResource(R.drawable.zone_binded);
				if (ivQQZoneCh.getTag() == null) {
					ivQQZoneCh.setBackgroundResource(R.drawable.share_ch_ok);
					ivQQZoneCh.setTag(VIEWTAG_CHOOSE_Y);
				}
			}
			break;
		case SHARE_WEIXIN:
			// The WeChat checkmark is always invisible, and its tag defaults to "0" so later
			// getTag calls find a value.
			ivWeiXin.setBackgroundResource(R.drawable.share_weixin);
			ivWeiXinCh.setVisibility(View.INVISIBLE);
			if (ivWeiXinCh.getTag() == null) {
				ivWeiXinCh.setTag(VIEWTAG_CHOOSE_N);
			}
			break;

		}
	}

	/**
	 * 完成Dialog动态初始化
	 * 
	 * @param topText
	 *            编辑框的预设文字
	 */
	public void refreshDialog(String topText) {
		// topText must not be null, since its length places the cursor at the end and seeds the
		// counter.
		etInput.setText(topText);
		etInput.requestFocus();
		etInput.setSelection(topText.length());
		etInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_INPUT) });

		// Updates the remaining-character counter on each edit; the length check keeps it from
		// being set once the text exceeds MAX_INPUT.
		etInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (etInput.getText().length() <= MAX_INPUT) {
					tvNumber.setText(activity.getString(R.string.share_text)
							+ (MAX_INPUT - etInput.getText().length()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Seeds the counter from the preset text, e.g. a 30-character preset shows 110.
		tvNumber.setText(activity.getString(R.string.share_text)
				+ (MAX_INPUT - topText.length()));

		resetIcon(SHARE_SINA);
		resetIcon(SHARE_TENCENT);
		resetIcon(SHARE_QQZONE);
		resetIcon(SHARE_WEIXIN);

		// The preview shows when either a bitmap or a non-empty URL has been set.
		if (null == wxBitmap && wxImageUrl.equals(""))
			ivBitmap.setVisibility(View.INVISIBLE);
		else
			ivBitmap.setVisibility(View.VISIBLE);

		sortShareActionView();// 对分享渠道进行排序，将已经选择的和可以选择的放到布局里

	}

	private View createSeparaterView() {
		View v = new View(activity);
		v.setBackgroundColor(Color.LTGRAY);
		return v;
	}
	/**
	 * 对分享的渠道进行排序，放到布局中。已经选择的渠道放在最左边，已绑定未选择的渠道放在中间，未绑定的渠道放在最后。
	 */
	private void sortShareActionView() {
		// Rows are removed and re-added on each call; the three passes below add each of the three
		// rows exactly once.
		shareLayout.removeAllViews();

		boolean isSinaAdded = false;
		boolean isTencentAdded = false;
		boolean isQQZoneAdded = false;
		int width = activity.getResources().getDimensionPixelSize(
				R.dimen.share_sub_width);
		int height = activity.getResources().getDimensionPixelSize(
				R.dimen.share_sub_heigh);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width,
				height);
		p.gravity = Gravity.TOP;
		// Margins are raw pixels: 30 to the left and 10 above each row.
		p.setMargins(30, 10, 0, 0);

		// Selected rows go first. For example, with Sina bound but unticked, Tencent ticked and
		// QQZone unbound, the order is Tencent, Sina, QQZone.
		if (ivSinaCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y)) {
			isSinaAdded = true;
			shareLayout.addView(rlSina, p);
		}
		if (ivTencentCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y)) {
			isTencentAdded = true;
			shareLayout.addView(rlTencent, p);
		}
		if (ivQQZoneCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y)) {
			isQQZoneAdded = true;
			shareLayout.addView(rlQQZone, p);
		}

		// Second pass: bound channels the user has not selected.
		if (!isSinaAdded && !isNeedAuth(SHARE_SINA)) {
			isSinaAdded = true;
			shareLayout.addView(rlSina, p);
		}
		if (!isTencentAdded && !isNeedAuth(SHARE_TENCENT)) {
			isTencentAdded = true;
			shareLayout.addView(rlTencent, p);
		}
		if (!isQQZoneAdded && !isNeedAuth(SHARE_QQZONE)) {
			isQQZoneAdded = true;
			shareLayout.addView(rlQQZone, p);
		}

		// Last pass: whatever is left, which can only be unbound channels.
		if (!isSinaAdded)
			shareLayout.addView(rlSina, p);
		if (!isTencentAdded)
			shareLayout.addView(rlTencent, p);
		if (!isQQZoneAdded)
			shareLayout.addView(rlQQZone, p);

	}

	public void setBitmap(Bitmap bitmap) {
		wxBitmap = bitmap;
	}

	public void setUrl(String url) {
		wxImageUrl = url;
	}

	private void schemeAuth(int sns) {
		this.snsType = sns;
		Intent intent = null;
		
		if (getApplication().account.nickName.equals("")) {// 没有登录过账号，要登录
			intent = new Intent(activity, WebViewLoginActivity.class);
		} else {// 已经登录过了，微博授权后绑定到该账号上。
			intent = new Intent(activity, BindWeiboActivity.class);
		}

		switch (sns) {
		case SHARE_SINA:
			ssoHandler = new SsoHandler(activity, weibo);
			ssoHandler.authorize(new AuthDialogListener());
			break;
		case SHARE_TENCENT:
			intent.putExtra(
					"intent_url_weibo_bind",
					URLHelper.HOST_TV_API + "loginQ?"
							+ URLHelper.KEY_COPYRIGHT_ID + "="
							+ URLHelper.COPYRIGHT_ID);
			activity.startActivityForResult(intent, Constants.REQUEST_CODE_BIND_WEIBO);
			break;
		case SHARE_QQZONE:
			intent.putExtra(
					"intent_url_weibo_bind",
					URLHelper.HOST_TV_API + "loginQQ?"
							+ URLHelper.KEY_COPYRIGHT_ID + "="
							+ URLHelper.COPYRIGHT_ID);
			activity.startActivityForResult(intent, Constants.REQUEST_CODE_BIND_WEIBO);
			break;
		}
	}

	/**
	 * Holds the fields parsed in doInBackground so onPostExecute can copy them into the account on
	 * the UI thread.
	 */
	class LoginResponse {
		public String nickName;
		public String userId;
		public boolean isSweiboCheck;
		public boolean isQweibocheck;
		public boolean isQZonecheck;
	}

	class BindWeiboTask extends AsyncTask<String, Void, String> {
		private static final String TAG = "BindWeiboTask";

		protected void onPreExecute() {
		}

		/**
		 * Returns an empty string when the service returns null or the JSON can't be parsed, so
		 * onPostExecute treats both as failure.
		 */
		protected String doInBackground(String... arg) {
			String token = arg[0];
			Console.d(TAG, "response token received");
			String ret = UserService.getService().bindWeibo(activity, "1",
					token, null, null);
			String resultCode = "";
			if (null != ret) {
				Console.d(TAG, "bind weibo ret" + ret);
				try {
					JSONObject object = new JSONObject(ret);
					JSONObject response = object.getJSONObject("Response");
					if (null != response) {
						resultCode = response.getString("result-code");
					}
				} catch (JSONException err) {
					Console.printStackTrace(err);
				}
			}
			return resultCode;
		}

		protected void onPostExecute(String result) {
			// Only "0" counts as success; the Sina flag is then written to the account and to
			// preferences, and the Sina icon is refreshed.
			if (result != null && "0".equals(result)) {// 绑定成功。
				Account account = getApplication().account;
				account.isSweiboCheck = true;
				PreferenceUtil.getInstance(activity).putBoolean(
						"key_is_sweibo_check", account.isSweiboCheck);
				resetIcon(SHARE_SINA);
			} else {
				ralrebexToast.showToast("绑定新浪微博失败");
			}

		}
	}

	class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {
		private static final String TAG = "LoginWeiboTask";

		protected void onPreExecute() {
		}

		/**
		 * lr is created before the fields are read, so a missing field throws after creation and
		 * leaves a partly filled object; onPostExecute guards against this by requiring a non-null
		 * userId.
		 */
		protected LoginResponse doInBackground(String... arg) {
			String token = arg[0];
			LoginResponse lr = null;
			Console.d(TAG, "response token received");
			String ret = UserService.getService().loginWeibo(activity, "1",
					token, null, null);
			if (null != ret) {
				Console.d(TAG, "login weibo ret" + ret);
				try {
					JSONObject object = new JSONObject(ret);
					JSONObject response = object.getJSONObject("Response");
					if (null != response) {
						String returnCode = response.getString("result-code");
						if (null != returnCode && "0".equals(returnCode)) {
							lr = new LoginResponse();

							lr.nickName = response.getString("nick_name");
							lr.userId = response.getString("user_id");
							String sw = response.getString("is_sweibo_check");
							String qw = response.getString("is_qweibo_check");
							String qz = response.getString("is_qzweibo_check");

							// Any value other than "0", including an empty string, counts as
							// bound.
							if ("0".equals(sw))
								lr.isSweiboCheck = false;
							else
								lr.isSweiboCheck = true;

							if ("0".equals(qw))
								lr.isQweibocheck = false;
							else
								lr.isQweibocheck = true;

							if ("0".equals(qz))
								lr.isQZonecheck = false;
							else
								lr.isQZonecheck = true;
						}
					}
				} catch (JSONException err) {
					Console.printStackTrace(err);
				}
			}
			return lr;
		}

		protected void onPostExecute(LoginResponse result) {
			if (result != null && result.userId != null) {
				Console.d(TAG, "user id " + result.userId);
				// Login results go into the shared account, URLHelper.USER_ID and preferences, so
				// later sessions and requests see the new user; then all icons are refreshed and a
				// broadcast is sent.
				Account account = getApplication().account;
				account.userId = result.userId;
				account.nickName = result.nickName;
				account.isSweiboCheck = result.isSweiboCheck;
				account.isQweibocheck = result.isQweibocheck;
				account.isQZonecheck = result.isQZonecheck;
				URLHelper.USER_ID = account.userId;
				PreferenceUtil.getInstance(activity).putString(
						"key_uid", account.userId);
				PreferenceUtil.getInstance(activity).putString(
						"key_nickname", account.nickName);
				PreferenceUtil.getInstance(activity).putBoolean(
						"key_is_sweibo_check", account.isSweiboCheck);
				PreferenceUtil.getInstance(activity).putBoolean(
						"key_is_qweibo_check", account.isQweibocheck);
				PreferenceUtil.getInstance(activity).putBoolean(
						"key_is_qzweibo_check", account.isQZonecheck);

				resetIcon(SHARE_SINA);
				resetIcon(SHARE_TENCENT);
				resetIcon(SHARE_QQZONE);
				resetIcon(SHARE_WEIXIN);
				sendUserBindBroadcast();
			} else {
				ralrebexToast.showToast("登录失败");
			}

		}
	}

	/**
	 * Sends "action.user.binded" with no extras so other components can react to a login or bind.
	 */
	public void sendUserBindBroadcast() {
		Intent intent = new Intent();
		intent.setAction("action.user.binded");
		activity.sendBroadcast(intent);
	}

	/*---------------------*
	 * 新浪微博授权结果处理
	 *--------------------*/
	
	private SsoHandler ssoHandler;

	/**
	 * For SHARE_SINA the result goes to the SSO handler, which reports through AuthDialogListener.
	 * For the others, a login result refreshes all three channels, because one login can bind
	 * several; a bind result refreshes only the remembered channel. Other result codes are
	 * ignored.
	 */
	public void authResult(int requestCode, int resultCode, Intent data) {
		if (this.snsType == SHARE_SINA) {// 当且仅当绑定新浪时需要回调
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} else {
			if (resultCode == Constants.RESULT_CODE_LOGIN_WEIBO) {
				// 需要对界面所有渠道进行刷新
				resetIcon(SHARE_SINA);
				resetIcon(SHARE_TENCENT);
				resetIcon(SHARE_QQZONE);
			} else if (resultCode == Constants.RESULT_CODE_SYS_BIND_WEIBO) {
				resetIcon(this.snsType);
			}
		}
	}

	/**
	 * 授权过期时提示重新授权
	 * 
	 * @param sns
	 */
	private void extendScheme(final int sns) {
		// Lets the user restart authorization for an expired channel; an unknown id shows no
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle("授权过期");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("授权", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				schemeAuth(sns);
			}
		});
		switch (sns) {
		case SHARE_SINA:
			builder.setMessage(R.string.sinaweibo_timeout);
			builder.show();
			break;
		case SHARE_TENCENT:
			builder.setMessage(R.string.tencentweibo_timeout);
			builder.show();
			break;
		case SHARE_QQZONE:
			builder.setMessage(R.string.qqzoneweibo_timeout);
			builder.show();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == rlSina) {
			commonClick(SHARE_SINA);
		} else if (v == rlTencent) {
			commonClick(SHARE_TENCENT);
		} else if (v == rlQQZone) {
			commonClick(SHARE_QQZONE);
		} else if (v == rlWeixin) {
			// Logs the WeChat tap before the share request is built.
			LogRecord.getInstance(this.getContext()).setLogData(this.getContext(),
					"52", "", "", "", "", "", "", "", "");
			weixinShareAction();
		} else if (v == buttonShare) {
			shareAction();
		} else if (v == buttonCancel) {
			this.cancel();
		}
	}

	/**
	 * An unbound channel goes to authorization; a bound one flips between chosen and not chosen,
	 * keeping drawable and tag in step. Callers pass only the three bindable ids.
	 */
	private void commonClick(final int snsId) {
		if (this.isNeedAuth(snsId)) {
			this.schemeAuth(snsId);
		} else {
			ImageView imgChoose = null;
			switch (snsId) {
			case SHARE_SINA:
				imgChoose = ivSinaCh;
				break;
			case SHARE_TENCENT:
				imgChoose = ivTencentCh;
				break;
			case SHARE_QQZONE:
				imgChoose = ivQQZoneCh;
				break;
			}
			if (imgChoose.getTag().equals(VIEWTAG_CHOOSE_Y)) {
				imgChoose.setBackgroundResource(R.drawable.share_ch);
				imgChoose.setTag(VIEWTAG_CHOOSE_N);
			} else {
				imgChoose.setBackgroundResource(R.drawable.share_ch_ok);
				imgChoose.setTag(VIEWTAG_CHOOSE_Y);
			}
		}
	}

	/**
	 * Empty text shows a toast and returns with the dialog still open. No selected channel also
	 * returns, after restoring canSendRequest. Otherwise the thread starts and the dialog is
	 * cancelled, and results arrive later through mHandler.
	 */
	private void shareAction() {
		String text = etInput.getText().toString();
		if ("".equals(text)) {
			ralrebexToast.showToast(this.activity
					.getString(R.string.ralrebex_input_none));
			return;
		}
		if (canSendRequest) {
			canSendRequest = false;
			ArrayList<Integer> list = new ArrayList<Integer>();
			if (ivSinaCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y)) {
				list.add(SHARE_SINA);
			}
			if (ivTencentCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y)) {
				list.add(SHARE_TENCENT);
			}
			if (ivQQZoneCh.getTag().toString().equals(VIEWTAG_CHOOSE_Y)) {
				list.add(SHARE_QQZONE);
			}
			if (list.isEmpty()) {
				ralrebexToast.showToast(this.activity
						.getString(R.string.share_nochoice));
				canSendRequest = true;
				return;
			}

			// hasImg is "1" only when a bitmap is set; a URL without a bitmap gives "0".
			String hasImg = (wxBitmap != null) ? "1" : "0";
			Runnable runnable = new ShareRunnable(activity, text, list,
					wxImageUrl, wxBitmap, hasImg, mHandler);
			// 直接开启一个新线程来进行分享
			Thread t = new Thread(runnable);
			t.start();
		}
		this.cancel();
	}

	/**
	 * 把View转换成Bitmap
	 * 
	 * @param view
	 */
	public void convertViewToBitmap(View view) {
		// Keeps the view's drawing-cache bitmap as the share image; a null view leaves the current
		// bitmap unchanged.
		if (view == null)
			return;
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		wxBitmap = view.getDrawingCache();
	}

	/**
	 * 对分享后的结果进行回调处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String obj = null;
			int share = 0;
			int res = 0;
			switch (msg.what) {
			case 11:// 分享成功
				canSendRequest = true;
				ralrebexToast.showToast(activity
						.getString(R.string.share_sucsess));
				break;
			case 12:// 分享失败
				canSendRequest = true;
				obj = msg.obj.toString();
				share = Integer.parseInt(obj);
				
				switch (share) {
				case SHARE_SINA:
					res = R.string.weibo_sina;
					break;
				case SHARE_TENCENT:
					res = R.string.weibo_tencent;
					break;
				case SHARE_QQZONE:
					res = R.string.qq_zone;
					break;
				}
				
				ralrebexToast.showToast(activity.getString(res)
						+ activity.getString(R.string.share_error));
				break;
			case Constants.VALUE_RESULT_CODE_WEIBO_AUTH_TIMEOUT:// 授权过期
				canSendRequest = true;
				obj = msg.obj.toString();
				share = Integer.parseInt(obj);
				extendScheme(share);
				break;
			}
		}
	};

	private RalreBexApplication getApplication() {
		// Assumes the application class is RalreBexApplication.
		return (RalreBexApplication) this.activity.getApplication();
	}

	/**
	 * The WeChat API object is created and registered on first use and then reused. Without an
	 * image, a text message is sent. With a bitmap, a webpage message is sent, using the
	 * share_webpage URL and a 150-pixel thumbnail. The current time in milliseconds serves as the
	 * transaction id for each request.
	 */
	private void weixinShareAction() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(activity, WEIXIN_APPID);
			api.registerApp(WEIXIN_APPID);
		}

		String text = etInput.getText().toString();
		// 纯文字分享
		if (null == wxBitmap && wxImageUrl.equals("")) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = text;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = 0;
			api.sendReq(req);
		} else if (wxBitmap != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = getContext().getResources().getString(
					R.string.share_webpage);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpage;
			Bitmap thumb = Bitmap.createScaledBitmap(wxBitmap, thumbSize, thumbSize,
					true);
			msg.thumbData = Util.bmpToByteArray(thumb, true);
			msg.description = text;

			// 进行分享
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = 0;
			api.sendReq(req);
		} else if (!wxImageUrl.equals("")) {

		}
		// The WeChat tag is set to chosen after every attempt, whichever branch ran.
		ivWeiXinCh.setTag(VIEWTAG_CHOOSE_Y);
	}

	// 新浪微博授权回调
	@SuppressWarnings("deprecation")
	private class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The token and expiry are wrapped and checked first; an invalid session does nothing.
			// Otherwise, as in schemeAuth, an empty nickname means log in with the token, and a
			// known user means bind Sina to that account.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");

			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {

				if (getApplication().account.nickName.equals("")) {
					LoginWeiboTask task = new LoginWeiboTask();
					task.execute(token);
				} else {
					BindWeiboTask task = new BindWeiboTask();
					task.execute(token);
				}
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

}
