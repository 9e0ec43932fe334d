// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI: the link to the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** Registers the app id with WeChat; requests are accepted only after this. */
	boolean registerApp(String appId);

	/** Hands a request to WeChat; false if it was not accepted. */
	boolean sendReq(SendMessageToWX.Req req);
}
