/*
 * Signs the user in through one of three networks. Sina goes through the Weibo SDK's SSO: a valid
 * token is sent to loginWeibo on an AsyncTask, and the returned user is saved through
 * WebViewLoginActivity.saveAccount. Tencent Weibo and QZone open WebViewLoginActivity for a
 * result. Either way, a successful sign-in sets the login result code on this screen and finishes
 * it.
 */
package com.ralrebex.tv.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralrebex.tv.R;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.service.UserService;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;
import com.ralrebex.tv.widget.RalrebexToast;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in: Sina Weibo through SSO and loginWeibo, Tencent Weibo and QZone through the web login page.
 * A successful sign-in finishes with 3001.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";

	private Button mBtnSina, mBtnTencent, mBtnZone;
	/**
	 * Kept so onActivityResult can hand the SSO reply back to the same handler.
	 */
	private SsoHandler mSsoHandler;
	private RalrebexToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mBtnSina = (Button) findViewById(R.id.btn_login_sina);
		mBtnTencent = (Button) findViewById(R.id.btn_login_tencent);
		mBtnZone = (Button) findViewById(R.id.btn_login_qzone);
	}

	@Override
	public void setListener() {
		mBtnSina.setOnClickListener(this);
		mBtnTencent.setOnClickListener(this);
		mBtnZone.setOnClickListener(this);
	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_login_sina) {
			Weibo weibo = Weibo.getInstance("YOUR_SINA_APP_KEY", URLHelper.HOST_TV_API + "loginSina");
			mSsoHandler = new SsoHandler(this, weibo);
			mSsoHandler.authorize(new AuthDialogListener());
		} else {
			Intent intent = new Intent(this, WebViewLoginActivity.class);
			intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + (id == R.id.btn_login_tencent ? "loginQ?" : "loginQQ?")
					+ URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
			startActivityForResult(intent, 3001);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful web login is passed up unchanged; every other result goes to the SSO
		// handler once Sina sign-in has started.
		if (resultCode == Constants.RESULT_CODE_LOGIN_WEIBO) {
			setResult(Constants.RESULT_CODE_LOGIN_WEIBO);
			finish();
		} else if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** Signs in with a Sina token; the result is the reply's Response, or null on failure. */
	class LoginWeiboTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... args) {
			String result = UserService.getService().loginWeibo(LoginActivity.this, "1", args[0], null, null);
			Console.d(TAG, "login weibo ret " + result);
			if (result != null) {
				try {
					JSONObject response = new JSONObject(result).getJSONObject("Response");
					// Success needs result-code 0 and a non-empty user_id; anything else,
					// including a null or malformed reply, returns null.
					if ("0".equals(response.optString("result-code")) && response.optString("user_id").length() > 0) {
						return response;
					}
				} catch (JSONException e) {
					Console.printStackTrace(e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject r) {
			if (r == null) {
				toast.showToast(getString(R.string.login_failed));
				return;
			}
			// The Response fields are stored as the signed-in account before the result is set.
			WebViewLoginActivity.saveAccount(LoginActivity.this, r.optString("user_id"), r.optString("nick_name"),
					r.optString("is_sweibo_check"), r.optString("is_qweibo_check"), r.optString("is_qzweibo_check"));
			setResult(Constants.RESULT_CODE_LOGIN_WEIBO);
			finish();
		}
	}

	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			// A token that isSessionValid rejects ends the flow silently, with no toast.
			if (new Oauth2AccessToken(token, values.getString("expires_in")).isSessionValid()) {
				new LoginWeiboTask().execute(token);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Errors are only logged, and the screen stays open for another try.
			Console.e(TAG, e.getMessage());
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Console.e(TAG, e.getMessage());
		}
	}
}
