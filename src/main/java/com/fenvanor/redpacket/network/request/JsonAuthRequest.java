package com.fenvanor.redpacket.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvanor.redpacket.network.Error;
import com.fenvanor.redpacket.network.ResponseListener;

import java.util.HashMap;

/**
 * 一个服务器请求: the url, the POST form (null for GET), and the listener that gets the reply
 * parsed as clas. A reply with api_status 100 goes to onSuccess; any other status goes to onError
 * with the status and the server's msg.
 */
public class JsonAuthRequest {

	public static final int STATUS_OK = 100;

	private String mUrl;

	private HashMap<String, Object> mParams;

	private Class<?> mClass;

	private boolean mErrorFlag = false;

	ResponseListener mResponseListener;

	public JsonAuthRequest(String url, ResponseListener listener, Class<?> clas) {
		this(url, listener, clas, null);
	}

	public JsonAuthRequest(String url, ResponseListener listener, Class<?> clas, HashMap<String, Object> map) {
		mUrl = url;
		mResponseListener = listener;
		mClass = clas;
		mParams = map;
	}

	public String getUrl() {
		return mUrl;
	}

	public HashMap<String, Object> getParams() {
		return mParams;
	}

	public boolean isErrorFlag() {
		return mErrorFlag;
	}

	public void setErrorFlag(boolean errorFlag) {
		mErrorFlag = errorFlag;
	}

	public void parseResponseWithListenerType(byte[] body) throws Exception {
		String text = new String(body, "UTF-8");
		JSONObject json = JSON.parseObject(text);
		int status = json.getIntValue("api_status");
		if (status != STATUS_OK) {
			mResponseListener.onError(new Error(status, json.getString("msg")));
			return;
		}
		mResponseListener.onSuccess(JSON.parseObject(text, mClass));
	}
}
