// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage: the shared message.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String description;
	public byte[] thumbData;

	/** What a message carries: text, a web page, ... */
	public interface IMediaObject {
	}
}
