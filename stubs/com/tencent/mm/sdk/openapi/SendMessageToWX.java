// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.SendMessageToWX: a share request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		/** where the message goes; the app sends 0 */
		public int scene;
	}
}
