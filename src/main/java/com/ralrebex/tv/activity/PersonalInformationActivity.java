/*
 * Edits the user's nickname. init prefills it from the application account, and a tap on save
 * trims and checks the name, then runs SaveTask, which posts saveUserInfo off the main thread. On
 * success onPostExecute writes the new name to the in-memory account and to preferences, then
 * finishes with RESULT_CODE_ACCOUNT_INFO; on failure the screen stays open for another try.
 */
package com.ralrebex.tv.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrebex.tv.R;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.PreferenceUtil;
import com.ralrebex.tv.util.URLHelper;
import com.ralrebex.tv.widget.RalrebexToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Personal information: shows the user's nickname and saves a new one on the server; a save finishes with
 * 3009.
 */
public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PersonalInformationActivity";

	private EditText mEtNickname;
	private Button mBtnSave;
	private RalrebexToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mEtNickname = (EditText) findViewById(R.id.et_nickname);
		mBtnSave = (Button) findViewById(R.id.btn_save_nickname);
	}

	@Override
	public void setListener() {
		mBtnSave.setOnClickListener(this);
	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);
		mEtNickname.setText(application.account.nickName);
	}

	@Override
	public void onClick(View v) {
		// Input that is only whitespace counts as empty and sends nothing.
		String nickName = mEtNickname.getText().toString().trim();
		if (nickName.length() == 0) {
			toast.showToast(getString(R.string.nickname_empty));
			return;
		}
		// Disabled while the task runs so one tap sends one request; onPostExecute enables it
		// again whatever the outcome.
		mBtnSave.setEnabled(false);
		new SaveTask().execute(nickName);
	}

	class SaveTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			List<Parameter> params = new ArrayList<Parameter>();
			params.add(new Parameter("nick_name", args[0]));
			String ret = new HttpClient().httpPost(URLHelper.HOST_TV_API + "saveUserInfo", URLHelper.getParamsString(PersonalInformationActivity.this, params, true));
			Console.d(TAG, "saveUserInfo ret " + ret);
			try {
				// Returning the sent name signals success; null covers a missing reply, a parse
				// error or any other result-code.
				if (ret != null && "0".equals(new JSONObject(ret).getJSONObject("Response").optString("result-code"))) {
					return args[0];
				}
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String nickName) {
			mBtnSave.setEnabled(true);
			if (nickName == null) {
				toast.showToast(getString(R.string.save_failed));
				return;
			}
			application.account.nickName = nickName;
			// Also stored under key_nickname, so the new name is kept outside the in-memory
			// account as well.
			PreferenceUtil.getInstance(PersonalInformationActivity.this).putString("key_nickname", nickName);
			toast.showToast(getString(R.string.save_success));
			setResult(Constants.RESULT_CODE_ACCOUNT_INFO);
			finish();
		}
	}
}
