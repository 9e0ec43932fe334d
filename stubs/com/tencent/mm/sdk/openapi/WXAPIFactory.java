// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. WeChat cannot be had
// here, so the link it makes keeps the last request it accepted in lastReq.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/** the last request handed to WeChat, null before any */
	public static volatile SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = id != null && id.equals(appId);
				return registered;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!registered || req == null || req.message == null || req.message.mediaObject == null) {
					return false;
				}
				// Unlike the real SDK, no WeChat app is started; each accepted request overwrites
				// the one before it.
				lastReq = req;
				return true;
			}
		};
	}
}
