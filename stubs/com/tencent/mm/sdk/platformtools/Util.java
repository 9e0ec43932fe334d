// Stand-in for the WeChat SDK's com.tencent.mm.sdk.platformtools.Util: bitmap to the bytes of a
// message thumbnail.
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/** PNG bytes of bmp; needRecycle frees the bitmap afterwards. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
