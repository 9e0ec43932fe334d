/*
 * A Dialog with no title that adds one full-width Button per vote option, each tagged with its
 * option id. A click dismisses the dialog and signals the activity's handler. It then posts the
 * vote on a new thread, which reports back through the same handler.
 */
package com.ralrebex.tv.widget;

import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.activity.ChatRoomsListActivity;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.model.Vote;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票对话框：列出投票的选项，点一项即关闭对话框并投出这一票。
 * 投票期间给聊天室列表发 216（等待），成功发 210（obj 为选项 id），失败发 217。
 */
public class VoteDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "VoteDialog";

	private ChatRoomsListActivity activity;
	private Vote vote;

	public VoteDialog(ChatRoomsListActivity activity, Vote vote) {
		super(activity);
		this.activity = activity;
		this.vote = vote;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vote_dialog);

		TextView title = (TextView) findViewById(R.id.vote_dialog_title);
		// A null or empty title leaves the layout's own title text.
		if (vote.title != null && vote.title.length() > 0) {
			title.setText(vote.title);
		}
		LinearLayout options = (LinearLayout) findViewById(R.id.vote_dialog_options);
		for (Vote.VoteItem item : vote.options) {
			Button button = new Button(activity);
			button.setText(item.content);
			// The tag carries the option id, which onClick reads back as a String.
			button.setTag(item.optionId);
			button.setOnClickListener(this);
			options.addView(button, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the request starts; nothing in it shows the result.
		dismiss();
		final String optionId = (String) v.getTag();
		activity.handler.sendEmptyMessage(Constants.MSG_HANDLER_WAIT_VOTE_RESULT);
		// The request runs on its own thread because it does network I/O; its outcome reaches the
		// activity only as a Message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = sendVote(optionId) ? Constants.MSG_HANDLER_VOTE_SUCCESS : Constants.MSG_HANDLER_VOTE_FAILED;
				// obj holds the option id for both success and failure.
				msg.obj = optionId;
				activity.handler.sendMessage(msg);
			}
		}).start();
	}

	private boolean sendVote(String optionId) {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("vote_id", vote.id));
		list.add(new Parameter("option_id", optionId));
		String ret = new HttpClient().httpPost(URLHelper.HOST_TV_API + "vote",
				URLHelper.getParamsString(activity, list, true));
		Console.d(TAG, "ret = " + ret);
		if (ret == null) {
			return false;
		}
		try {
			// Success requires Response.result-code to be exactly "0". A missing code reads as ""
			// and fails. A null reply, a body that is not JSON or a body without Response also
			// fails.
			return "0".equals(new JSONObject(ret).getJSONObject("Response").optString("result-code"));
		} catch (JSONException e) {
			Console.printStackTrace(e);
			return false;
		}
	}
}
