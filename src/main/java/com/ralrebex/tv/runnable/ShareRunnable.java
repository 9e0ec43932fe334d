/*
 * Posts the share once for each platform id in snsList, every time with the same image bytes and
 * parameters. The image is encoded only when hasImg is "1" and a bitmap exists; otherwise the body
 * is empty, while has_img still sends hasImg unchanged. Each platform is judged alone from its
 * Response result-code, so one failure does not stop the rest.
 */
package com.ralrebex.tv.runnable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.tv.activity.ActionActivity;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares a text, with the picture when there is one, to each chosen platform. 11 when every
 * platform took it; otherwise, per failed platform, 9999 with its id when its grant has expired
 * (result code 4113) or 12 with its id; on the quiz screen a failure of the latter kind also sends
 * it 103, which opens the sign-in screen.
 */
public class ShareRunnable implements Runnable {
	private static final String TAG = "ShareRunnable";

	private Activity activity;
	private String text;
	private List<Integer> snsList;
	private String imageUrl;
	private Bitmap bitmap;
	private String hasImg;
	private Handler handler;

	public ShareRunnable(Activity activity, String text, List<Integer> snsList, String imageUrl,
			Bitmap bitmap, String hasImg, Handler handler) {
		this.activity = activity;
		this.text = text;
		this.snsList = snsList;
		this.imageUrl = imageUrl;
		this.bitmap = bitmap;
		this.hasImg = hasImg;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Built once before the loop, so the bitmap is compressed a single time for all platforms.
		byte[] body = new byte[0];
		if ("1".equals(hasImg) && bitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			body = bos.toByteArray();
		}

		boolean allShared = true;
		for (Integer sns : snsList) {
			Map<String, String> params = new HashMap<String, String>();
			params.put(URLHelper.KEY_COPYRIGHT_ID, URLHelper.COPYRIGHT_ID);
			params.put("user_id", URLHelper.USER_ID);
			params.put("sns_id", String.valueOf(sns));
			params.put("content", text);
			params.put("has_img", hasImg);
			// A null imageUrl goes out as an empty value.
			params.put("image_url", imageUrl == null ? "" : imageUrl);
			String ret = new HttpClient().requestPost(URLHelper.HOST_TV_API + "share", params, body);
			Console.d(TAG, "sns " + sns + " ret = " + ret);

			// Stays null when the platform could not be reached or the reply did not parse, and
			// that counts as a plain failure (12).
			String code = null;
			if (ret != null) {
				try {
					code = new JSONObject(ret).getJSONObject("Response").optString("result-code");
				} catch (JSONException e) {
					Console.printStackTrace(e);
				}
			}
			if (!"0".equals(code)) {
				allShared = false;
				Message msg = Message.obtain();
				// Only code 4113 maps to the expired-grant message; every other code, null
				// included, gives 12.
				msg.what = "4113".equals(code) ? Constants.VALUE_RESULT_CODE_WEIBO_AUTH_TIMEOUT : 12;
				msg.obj = sns;
				handler.sendMessage(msg);
				// 分享失败：互动界面提示并打开登录（其消息103）
				if (msg.what == 12 && activity instanceof ActionActivity) {
					((ActionActivity) activity).H.sendEmptyMessage(Constants.MSG_HANDLER_FAILED_ACTION_SHARE);
				}
			}
		}
		// An empty snsList sends no request and still reports success.
		if (allShared) {
			handler.sendEmptyMessage(11);
		}
	}
}
