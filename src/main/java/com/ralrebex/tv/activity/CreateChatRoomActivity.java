/*
 * Posts a new chat room for the column passed in, from a worker thread, and reports the outcome on
 * a main-thread Handler. The button stays disabled while a request runs and is enabled again only
 * on failure; success closes the screen.
 */
package com.ralrebex.tv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrebex.tv.R;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;
import com.ralrebex.tv.widget.RalrebexToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建聊天室：名称和简介；成功后关闭，聊天室列表在onResume中重新加载。
 */
public class CreateChatRoomActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "CreateChatRoomActivity";

	private EditText mEtName, mEtDesc;
	private Button mBtnCreate;
	private RalrebexToast mToast;
	private String mColumnId;
	private Thread mCreateThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_chatroom);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mEtName = (EditText) findViewById(R.id.et_create_chatroom_name);
		mEtDesc = (EditText) findViewById(R.id.et_create_chatroom_desc);
		mBtnCreate = (Button) findViewById(R.id.btn_create_chatroom);
	}

	@Override
	public void setListener() {
		mBtnCreate.setOnClickListener(this);
	}

	@Override
	public void init() {
		mToast = new RalrebexToast(this);
		mColumnId = getIntent().getStringExtra("intent_name_column_id");
	}

	@Override
	public void onClick(View v) {
		final String name = mEtName.getText().toString().trim();
		final String desc = mEtDesc.getText().toString().trim();
		// An empty name is refused before any request is made; the description may be empty.
		if (name.length() == 0) {
			mToast.showToast(getString(R.string.create_chatroom_name_empty));
			return;
		}
		// A second tap while a request is still running is ignored.
		if (mCreateThread != null && mCreateThread.isAlive()) {
			return;
		}
		mBtnCreate.setEnabled(false);
		mCreateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<Parameter> params = new ArrayList<Parameter>();
				params.add(new Parameter("tv_column_id", mColumnId));
				params.add(new Parameter("name", name));
				params.add(new Parameter("description", desc));
				String ret = new HttpClient().httpPost(URLHelper.HOST_TV_API + "createChatRoom",
						URLHelper.getParamsString(CreateChatRoomActivity.this, params, true));
				Console.d(TAG, "createChatRoom ret " + ret);
				boolean ok = false;
				try {
					// Success needs result-code 0 in the Response object; a null or malformed
					// reply counts as a failure.
					ok = "0".equals(new JSONObject(ret).getJSONObject("Response").optString("result-code"));
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				handler.sendEmptyMessage(ok ? Constants.MSG_HANDLER_CREATE_CHATROOM_SUCCESS : Constants.MSG_HANDLER_CREATE_CHATROOM_FAILED);
			}
		});
		mCreateThread.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.MSG_HANDLER_CREATE_CHATROOM_SUCCESS) {
				mToast.showToast(getString(R.string.create_chatroom_success));
				finish();
			} else {
				// Re-enabling the button lets the user retry with the same text, which is still in
				// the fields.
				mBtnCreate.setEnabled(true);
				mToast.showToast(getString(R.string.create_chatroom_failed));
			}
		}
	};
}
