package com.ralrebex.tv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页图片：显示本地缓存的图片，并从服务器（startPage）取新图片供下次启动使用。
 */
public class StartPageManager {
	private static final String TAG = "StartPageManager";
	private static final String FILE_NAME = "start_page.png";
	private static final String KEY_URL = "start_page_url";
	private final Context context;
	private Bitmap bitmap;

	public StartPageManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 本地缓存的启动图，没有时返回null。
	 */
	public NinePatchDrawable getStartPage() {
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists()) {
			return null;
		}
		try {
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bm == null) {
				return null;
			}
			byte[] chunk = bm.getNinePatchChunk();
			if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
				chunk = stretchChunk(bm.getWidth(), bm.getHeight());
			}
			bitmap = bm;
			return new NinePatchDrawable(context.getResources(), bm, chunk, new Rect(), null);
		} catch (RuntimeException e) {
			Console.printStackTrace(e);
			return null;
		}
	}

	/**
	 * 后台取服务器的启动图地址，地址有变化时下载并由manager保存。
	 */
	public void getNewStartPageFromNet(final StartPageManager manager) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "startPage",
						URLHelper.getParamsString(context, new ArrayList<Parameter>(), true));
				if (ret == null) {
					return;
				}
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					if (!"0".equals(response.optString("result-code"))) {
						return;
					}
					String url = response.optString("img_url");
					String old = PreferenceUtil.getInstance(context).getString(KEY_URL, "");
					if (url.length() > 0 && !url.equals(old)) {
						manager.save(url, new HttpClient().getBytes(url));
					}
				} catch (JSONException e) {
					Console.printStackTrace(e);
				} catch (IOException e) {
					Console.e(TAG, "save start page failed: " + e);
				}
			}
		}).start();
	}

	public void recycleBg() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	private void save(String url, byte[] data) throws IOException {
		if (data == null || BitmapFactory.decodeByteArray(data, 0, data.length) == null) {
			return;
		}
		File tmp = new File(context.getFilesDir(), FILE_NAME + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		out.write(data);
		out.close();
		if (tmp.renameTo(new File(context.getFilesDir(), FILE_NAME))) {
			PreferenceUtil.getInstance(context).putString(KEY_URL, url);
		}
	}

	/**
	 * 普通图片没有.9信息时，构造整幅拉伸的chunk（Res_png_9patch序列化格式）。
	 */
	private static byte[] stretchChunk(int width, int height) {
		ByteBuffer buf = ByteBuffer.allocate(32 + 2 * 4 + 2 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
		buf.put((byte) 1); // wasDeserialized
		buf.put((byte) 2); // numXDivs
		buf.put((byte) 2); // numYDivs
		buf.put((byte) 9); // numColors
		buf.putInt(0); // xDivsOffset
		buf.putInt(0); // yDivsOffset
		buf.putInt(0).putInt(0).putInt(0).putInt(0); // padding
		buf.putInt(0); // colorsOffset
		buf.putInt(0).putInt(width);
		buf.putInt(0).putInt(height);
		for (int i = 0; i < 9; i++) {
			buf.putInt(1); // NO_COLOR
		}
		return buf.array();
	}
}
