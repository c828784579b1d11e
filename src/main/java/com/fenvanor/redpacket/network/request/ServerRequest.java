/*
 * Static entry points for the app's server calls. Each request method fills a HashMap of
 * parameters, wraps it in a JsonAuthRequest bound to the caller's ResponseListener and target
 * class, and hands it to the shared ServerRequester singleton. The query-style calls build a full
 * URL with RequestConfig.createApiWithToken, and getToken uses createApi. The calls routed like
 * getDataByPost pass RequestConfig.SERVER_RUL plus the method path together with a map from
 * createApiWithTokenFeedBack. Request methods return nothing, so results reach callers only
 * through the listener.
 */
package com.fenvanor.redpacket.network.request;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.utils.EnviromentUtil;

import java.util.HashMap;
import java.util.Map;

public class ServerRequest {

	public static final String REQUEST_ALL_APPS = "0";
	public static final String REQUEST_HOT_RECOMMEND = "100";
	public static final String REQUEST_STRONG_PUSH = "101";

	public static final String REQUEST_RECOMMEND_GAMES = "200";
	public static final String REQUEST_SORT_GAMES = "201";
	public static final String REQUEST_RECOMMEND_APPS = "300";
	public static final String REQUEST_SORT_APPS = "301";
	public static final String REQUEST_SEARCH_KW = "400";

	/**
	 * 获取token
	 * @param responseListener
	 * @param clas
	 */
	public static void getToken(
			ResponseListener responseListener, Class<?> clas
			) {
		// Identifies the device by IMEI and Android ID, read through the application context
		// BoyaaApplication.THIS. It builds the URL with createApi, not with createApiWithToken as
		// the other query-style calls here do.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("imei", EnviromentUtil.getImei(BoyaaApplication.THIS));
		param.put("android_id", EnviromentUtil.getAndroidID(BoyaaApplication.THIS));
		String api = RequestConfig.createApi("access/token", param);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	
	/**
	 * 上传个推 Cid
	 * @param responseListener
	 * @param clas
	 * @param getuiCid
	 */
	public static void SendGetuiCid(
			ResponseListener responseListener, Class<?> clas, String getuiCid
			) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The push client id goes under the key client_id. A null id is stored as it is, since
		// HashMap accepts null values.
		param.put("client_id", getuiCid);
		String api = RequestConfig.createApiWithToken("access/getui-cid", param);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	/**
	 * 获取手机短信验证码
	 * @param responseListener
	 * @param phonenumber 手机号
	 */
	public static void getAuth(
			ResponseListener responseListener, Class<?> clas, String phonenumber) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phonenumber);
		String api = RequestConfig.createApiWithToken("access/sms", param);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}

	public static void getAuth(
			ResponseListener responseListener, Class<?> clas, String phonenumber, String event) {
		// Adds event=register only when event equals "register" exactly. Any other value, null
		// included, sends just the phone, the same as the three-argument getAuth. For example,
		// event "login" gives {phone}, and event "register" gives {phone, event=register}. Calling
		// equals on the constant keeps a null event from throwing.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phonenumber);
		if("register".equals(event)){
			param.put("event", "register");
		}
		String api = RequestConfig.createApiWithToken("access/sms", param);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	
	public static void userRegister(
			ResponseListener responseListener, Class<?> clas, String phonenumber, String smscode, String password, String promocode) {
		// All four fields are stored as given, so a null promocode is still put as a key with a
		// null value. The map is then sent through getDataByPost.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phonenumber);
		param.put("smscode", smscode);
		param.put("password", password);
		param.put("promocode", promocode);
		getDataByPost("access/register", param, responseListener, clas);
	}
	
	public static void userLogin(
			ResponseListener responseListener, Class<?> clas, String phonenumber, String password) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phonenumber);
		param.put("password", password);
		getDataByPost("access/login", param, responseListener, clas);
	}
	
	public static void getData(String method,HashMap<String, Object> param,
			ResponseListener responseListener, Class<?> clas) {
		// Generic query-style call: the caller supplies the path and the parameters, and the map
		// goes to createApiWithToken unchanged, with no null guard.
		String api = RequestConfig.createApiWithToken(method, param);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	public static void getDataByPost(String method,HashMap<String, Object> param,
			ResponseListener responseListener, Class<?> clas) {
		// A null map is replaced with an empty one, so createApiWithTokenFeedBack always receives
		// a map.
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		
		// The builder's result is cast to HashMap for the four-argument JsonAuthRequest, which
		// carries the map apart from the URL; a Map of any other class would throw
		// ClassCastException here. The URL is only SERVER_RUL followed by the method path, for
		// example SERVER_RUL + "access/login".
		HashMap<String, Object> map = (HashMap<String, Object>) RequestConfig.createApiWithTokenFeedBack(method,param );
		JsonAuthRequest request = new JsonAuthRequest(RequestConfig.SERVER_RUL + method , responseListener, clas, map);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	/** modifyType===0 旧密码验证修改   modifyType===其他整型值 原手机短信验证修改 */
	public static void modifyPassword(
			ResponseListener responseListener, Class<?> clas, String phonenumber,String newPswd, String oldPswOrSmsCode, int modifyType) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phonenumber);
		param.put("newpassword", newPswd);
		// For example, modifyType 0 sends the third string as oldpassword, while 1, -1 or any
		// other value sends it as smscode.
		if (modifyType == 0) {
			param.put("oldpassword", oldPswOrSmsCode);
		} else {
			param.put("smscode", oldPswOrSmsCode);
		}
		getDataByPost("access/password", param, responseListener, clas);
	}
	
	public static void feedBack(
			ResponseListener responseListener, Class<?> clas, String content) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("content", content);
		// Repeats the getDataByPost steps inline for user/feedback. No null check is needed,
		// because the map is built just above.
		HashMap<String, Object> map = (HashMap<String, Object>) RequestConfig.createApiWithTokenFeedBack("user/feedback",param );
		JsonAuthRequest request = new JsonAuthRequest(RequestConfig.SERVER_RUL + "user/feedback" , responseListener, clas, map);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	/** 获取红包列表 */
	public static void getRedPacketList(ResponseListener responseListener, Class<?> clas,
			int page, int perpage) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		// page and perpage are autoboxed to Integer values in the map. postStatisticData, by
		// contrast, turns its numbers into strings.
		param.put("perpage", perpage);
		param.put("page", page);
		String api = RequestConfig.createApiWithToken("user/red-packet", param);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	/** 抢红包的时间 */
	public static void getRedPacketTime(ResponseListener responseListener, Class<?> clas) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		// An empty map, not null, is passed, so this call adds no parameters of its own.
		String api = RequestConfig.createApiWithToken("reward/time", param);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	/** 抢红包 */
	public static void getRedPacketGet(ResponseListener responseListener, Class<?> clas) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		String api = RequestConfig.createApiWithToken("reward/get", param);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	
	/** 服务器检测新版本 */
	public static void updateApk(ResponseListener responseListener, Class<?> clas, String client_version) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("client_version", client_version);
		String api = RequestConfig.createApiWithToken("user/version-update", param);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	
	public static  void getExchangeToCall(String method,
			ResponseListener responseListener, Class<?> clas, String phone, String id, String smsCodeOrPassword) {
		// The caller picks the endpoint path. The phone goes under account and the SMS code or
		// password under password, then the map is posted through getDataByPost.
		HashMap<String ,Object>param=new HashMap<String, Object>();
		param.put("id", id);
		param.put("account", phone);
		param.put("password", smsCodeOrPassword);
		getDataByPost(method, param, responseListener, clas);
	}
	
	public static void getDepthTask(ResponseListener responseListener, Class<?> clas) {
		// Sends null rather than a map, so no parameters of its own are added here.
		String api = RequestConfig.createApiWithToken("package/mine", null);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	public static void getAppDetail(ResponseListener responseListener, Class<?> clas, String packageName) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("package", packageName);
		String api = RequestConfig.createApiWithToken("package/one", param);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	public static void packageDownloadComplete(ResponseListener responseListener, Class<?> clas, String packageName) {
		Log.d("ServerRequest", "packageDownloadComplete!!!!");
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("package", packageName);
		String api = RequestConfig.createApiWithToken("package/install", param);
		JsonAuthRequest request = new JsonAuthRequest(api, responseListener, clas);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	public static void postStatisticData(Context context, String postMethod, HashMap<String, Object> paramAdded) {
		
		// Base device fields are filled first. The version code and channel id are turned into
		// strings by concatenating an empty string.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("device_imei", EnviromentUtil.getImei(context));
		param.put("device_mac",EnviromentUtil.getLocalMacAddress(context));
		param.put("device_brand", Build.MANUFACTURER);
		param.put("device_name", Build.MODEL);
		param.put("client_version", EnviromentUtil.getVersionCode(context)+"");
		param.put("channel_id", Config.channelId+"");
		
		// paramAdded is merged after the base fields, so a caller key such as client_version
		// overrides the base value. A null or empty map adds nothing.
		if (paramAdded != null  && paramAdded.size() > 0) {
			param.putAll(paramAdded);
		}
		
		HashMap<String, Object> map = (HashMap<String, Object>) RequestConfig.createApiWithTokenFeedBack(postMethod , param);
		
		// Both listener callbacks do nothing and BaseEntity is the parse target, so callers get no
		// outcome from this report.
		JsonAuthRequest request = new JsonAuthRequest(RequestConfig.SERVER_RUL + postMethod, new ResponseListener<BaseEntity>() {

			@Override
			public void onSuccess(BaseEntity response) {
				//nothing to do
			}

			@Override
			public void onError(com.fenvanor.redpacket.network.Error error) {
				//nothing to do
			}
		}, BaseEntity.class, map);
		ServerRequester.getInstance().doServerConnect(request);
	
	}
	
	private static Map<String, String> turnStringIntoHash(String api){
		Map<String, String>stringAndString=new HashMap<String, String>();
		return stringAndString;
	}
	
	
	public static void doHttpThreadTask(Runnable command){
		// Runs any Runnable on the same ServerRequestEngine that executes requests, creating the
		// engine first if it does not exist yet.
		ServerRequester.getInstance().doNewThread(command);
	}

}
