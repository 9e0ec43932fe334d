package com.ralrebex.tv.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端校验：上报版本与设备，取升级信息、用户id与积分页面。
 */
public class ClientService {
	private static ClientService service;

	private ClientService() {
	}

	public static synchronized ClientService getService() {
		if (service == null) {
			service = new ClientService();
		}
		return service;
	}

	/**
	 * @return 服务器返回的JSON，失败为null
	 */
	public String clientVerify(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("app_version", Constants.APP_VERSION));
		list.add(new Parameter("channel", Constants.DISPATCH_CHANNEL));
		list.add(new Parameter("device_id", deviceId == null ? "" : deviceId));
		list.add(new Parameter("device_model", Build.MODEL));
		list.add(new Parameter("os_version", Build.VERSION.RELEASE));
		return new HttpClient().httpGet(URLHelper.HOST_TV_API + "clientVerify", URLHelper.getParamsString(context, list, true));
	}
}
