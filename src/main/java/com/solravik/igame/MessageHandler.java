/*
 * Routes integer-coded requests from the game to the Platform and SDKInterface singletons. Each
 * request arrives as a Message whose what field holds one of the MSG_CODE_ constants and whose obj
 * is a Bundle of string fields named "msg1" to "msg3". handleMessage runs on the Looper this
 * handler is bound to. It picks a case by code, turns JSON payloads into Java arrays, maps or
 * numbers, and then calls the matching platform or SDK method. Several cases report back through
 * IJavaInterface.nativeMsgCallback, using the same code and a "success" or "fail" string. A what
 * value that has no case falls to default and is ignored.
 */
package com.solravik.igame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solravik.igame.platform.Platform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.SDKHelper;

/**
 * Each case reads its payload straight from the Bundle, so the sender must fill the expected
 * "msgN" keys for that code.
 */
public class MessageHandler extends Handler {
	/**
	 * Log tag shared by every debug line this handler writes.
	 */
	private static final String TAG = "[D2Game]";
	// 1:login
	public static final int MSG_CODE_LOGIN = 1;
	// 2:pay
	public static final int MSG_CODE_PAY = 2;
	// 3:init success
	public static final int MSG_CODE_SDKINIT_SUCCEED = 3;
	// 4:show conversation
	public static final int MSG_CODE_CONVERSATION = 4;
	// 5:show terms of services
	public static final int MSG_CODE_TERMS_Of_SERVICE = 5;
	// 6:switch account or reLogin
	public static final int MSG_CODE_SWITCH_OR_LINK = 6;
	// 7:get device info
	public static final int MSG_CODE_GET_DEVICE_INFO = 7;
	// 8:report Revenue
	public static final int MSG_CODE_UA_REPROT_REVENUE = 8;
	// 9:report
	public static final int MSG_CODE_UA_REPROT = 9;
	// 11: GET PROTOCOL
	public static final int MSG_CODE_PROTOCOL = 11;
	// 12: SET LANGUAGE
	public static final int MSG_CODE_SET_LANGUAGE = 12;
	// 14: 获取是否有信息，如果有信息需要跳转到对话框
	public static final int MSG_CODE_CONVERSATION_EXTRA_INFO = 14;
    // 15: 查询商品信息
    public static final int MSG_CODE_QUERY_SKU = 15;

	// 20: share to friend
	public static final int MSG_CODE_SHARE_TO_FRIEND = 20;
	// 21: query mycard cash
	public static final int MSG_CODE_QUERY_MYCARD_CASH = 21;
	// 22: TP charge1
	public static final int MSG_CODE_THIRD_PARTY_CHARGE = 22;
	// 23:TP paid1
	public static final int MSG_CODE_THIRD_PARTY_PAY = 23;
	// 25:link Account
	public static final int MSG_CODE_LINK = 25;
	// 26:share to wechat
	public static final int MSG_CODE_SHARE_TO_WECHAT = 26;
	// 27: share photo type
	public static final int MSG_CODE_SHARE_MEDIA_MSG = 27;
	// 28: consume good on server
	public static final int MSG_CODE_CONSUME_GOODS = 28;
	// 29: upload data for generating qr code data
	public static final int MSG_CODE_GEN_SHARE_QRCODE = 29;
	// 30: MSG_SHOW_IDCER
	public static final int MSG_CODE_SHOW_IDCER = 30;
	// 31: MSG_REPORT_TO_ALI
	public static final int MSG_CODE_REPORT_TO_ALICLOUD = 31;
	// 32: MSG_CODE_LILITH_VIP_INFO
	public static final int MSG_CODE_LILITH_VIP_INFO = 32;

	// 33: get device soc info
	public static final int MSG_CODE_DEVICE_SOC = 33;
	// 34: get mobile measure score
	public static final int MSG_CODE_DEVICE_SOC_CACHE_TIME = 34;
	// 37: logoff
	public static final int MSG_CODE_LOGOUT = 37;
	// 38: get application info
	public static final int MSG_CODE_APPLICATIONINFO = 38;
	// 39: forbid login view
	public static final int MSG_CODE_FORBID_LOGIN_VIEW = 39;
	// 40:网络变化
	public static final int MSG_CODE_NETWORK_CHANGED = 40;
	// 41:网络诊断
	public static final int MSG_CODE_NETWORK_DIAGNOSIS = 41;
	// 43:获取自定义存储
	public static final int MSG_CODE_GET_CUSTOM_DATA = 43;
	// 45: get emu score
	public static final int MSG_CODE_EMU_SCORE = 45;
	// 47:LAB搜集数据
	public static final int MSG_CODE_LAB_DATA = 47;
	// 48: 动态权限
	public static final int MSG_CODE_REQ_PERMISSION = 48;
	// 49: 裁减图片
	public static final int MSG_CODE_CAPTURE_IMAGE = 49;
	// 50: 请求一盾的token
	public static final int MSG_CODE_YIDUN_TOKEN = 50;
	// 51: 收到一盾初始化的状态
	public static final int MSG_CODE_YIDUN_INIT_CALLBACK = 51;
	// 52: TDA接收上报的文件
	public static final int MSG_CODE_FAU_UPLOAD_FILE = 52;

	// 53: on received callback for forumSet thru activity_url.
	public static final int MSG_CODE_FORUMSET_CALLBACK = 53;

	// 54: onCreate
	public static final int MSG_CODE_BROWSER_OPENED = 54;
	// 55: onDestroy
	public static final int MSG_CODE_BROWSER_CLOSED = 55;

	// 58: set custom data
	public static final int MSG_CODE_SET_CUSTOM_DATA = 58;

	// 59: set graphic resolution
	public static final int MSG_CODE_SET_GRAPHIC_RESOLUTION = 59;

	// 60: 通知平台更新版本
	public static final int MSG_CODE_APP_UPDATE_MSG = 60;

	// 61: 通知平台刷新未处理订单
	public static final int MSG_CODE_REFRESH_UNHANDLED_PURCHASE = 61;
	// 62: 日志上报
	public static final int MSG_CODE_SEND_CLIENT_LOG = 62;

	// 63: 获取SLS的tag参数
	public static final int MSG_CODE_GET_SLS_TAG_PARAM = 63;

	// 64: 获取SLS的公共参数
	public static final int MSG_CODE_GET_SLS_COMMON_PARAM = 64;

	// 65: get facebook token
	public static final int MSG_CODE_GET_FACEBOOK_TOKEN = 65;

	// 66: 查询谷歌和facebook商店的Token以及用户信息
	public static final int MSG_CODE_QUERY_THIRD_USER_INFO = 66;

	// 67: 跳转到第三方页面的事件
	public static final int MSG_CODE_LINK_TO_THIRD_PARTY_DONE = 67;

	// 68: launch url updated
	public static final int MSG_CODE_LAUNCH_URL_UPDATED = 68;

	// 69: 获取Gm指令的参数
	public static final int MSG_CODE_GET_GM_COMMAND_PARAM = 69;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// msg.obj must be a Bundle or null, since any other type throws ClassCastException here.
		// Only the log line below checks for null, so every case that reads a field needs a
		// non-null Bundle.
		Bundle bundle = (Bundle) msg.obj;
		if (bundle != null) {
			Log.d(TAG, "handle message data:" + bundle.toString());
		}

		switch (msg.what) {
		case MSG_CODE_LOGIN:
			Platform.getInstance().login();
			break;
		case MSG_CODE_PAY:
			// msg1 is the product and msg2 the role. msg3 is wrapped under key "extra" and handed
			// to SDKHelper before pay is called, so the extra data is already set when the payment
			// starts.
			String product = bundle.getString("msg1");
			String role = bundle.getString("msg2");
			Bundle extraData = new Bundle();
			extraData.putString("extra",
					bundle.getString("msg3"));
			SDKHelper.setExtraData(extraData);
			Platform.getInstance().pay(product, role);
			break;
		case MSG_CODE_UA_REPROT_REVENUE:
			// msg1 is a JSON object. Input
			// {"name":"buy","currency":"USD","revenue":4.99,"args":["x"]} yields
			// reportWithRevenue("buy","USD",4.99,"",["x"]).
			String data = bundle.getString("msg1");
			Log.d(TAG, "MSG_CODE_UA_REPROT_REVENUE info:" + data);
			try {
				JSONObject json = new JSONObject(data);
				String name = json.getString("name");
				String currency = json.getString("currency");
				double revenue = json.getDouble("revenue");
				// order_id is the only optional key and defaults to an empty string. A missing
				// name, currency, revenue or args throws JSONException, so no report or callback
				// is sent.
				String orderId = json.optString("order_id", "");
				JSONArray jArr = json.getJSONArray("args");
				String args[] = new String[jArr.length()];
				for (int i = 0; i < jArr.length(); ++i) {
					args[i] = jArr.getString(i);
				}
				SDKInterface.getInstance().reportWithRevenue(name, currency,
						revenue, orderId, args);
				// The success callback is sent only after reportWithRevenue returns without a JSON
				// error.
				IJavaInterface.nativeMsgCallback(
						MSG_CODE_UA_REPROT_REVENUE, "success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_CODE_UA_REPROT:
			data = bundle.getString("msg1");
			try {
				Log.d(TAG, "MSG_CODE_UA_REPROT info:" + data);
				JSONObject json = new JSONObject(data);
				String name = json.getString("name");
				JSONArray jArr = json.getJSONArray("args");
				int len = jArr.length();
				// An empty args array selects the single-argument report overload. Input
				// {"name":"open","args":[]} calls report("open").
				if (len == 0)
					SDKInterface.getInstance().report(name);
				else {
					String args[] = new String[len];
					for (int i = 0; i < len; ++i) {
						args[i] = jArr.getString(i);
					}
					SDKInterface.getInstance().report(name, args);
				}
				IJavaInterface.nativeMsgCallback(MSG_CODE_UA_REPROT,
						"success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_CODE_QUERY_SKU:
			// msg1 must be a JSON array of strings. Input ["sku.a","sku.b"] becomes a two-element
			// skuList.
			String param = bundle.getString("msg1");
			try {
				JSONArray jArr = new JSONArray(param);
				String[] skuList = new String[jArr.length()];
				for (int i = 0; i < jArr.length(); ++i) {
					skuList[i] = jArr.getString(i);
				}
				Platform.getInstance().querySku(skuList);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case MSG_CODE_LINK:
			Platform.getInstance().link();
			break;
		case MSG_CODE_GET_FACEBOOK_TOKEN:
			SDKInterface.getInstance().getFacebookToken();
			break;
		case MSG_CODE_QUERY_THIRD_USER_INFO:
		    SDKInterface.getInstance().queryThirdPartUserInfo();
		    break;
		case MSG_CODE_CONSUME_GOODS:
			// msg1 holds the purchase tokens and msg2 the receipts, each as a JSON array of
			// strings.
			String itemList1 = bundle.getString("msg1");
			String itemList2 = bundle.getString("msg2");
			Log.d(TAG, "itemList1:" + itemList1 + " itemList2:" + itemList2);
			try {
				JSONArray tokensJson = new JSONArray(itemList1);
				String[] tokens = new String[tokensJson.length()];
				for (int i = 0; i < tokensJson.length(); ++i) {
					tokens[i] = tokensJson.getString(i);
				}
				// The two arrays are converted on their own, and their lengths are not compared
				// before onConsumeGoods receives them.
				JSONArray receiptsJson = new JSONArray(itemList2);
				String[] receipts = new String[receiptsJson.length()];
				for (int i = 0; i < receiptsJson.length(); ++i) {
					receipts[i] = receiptsJson.getString(i);
				}
				Platform.getInstance().onConsumeGoods(tokens, receipts);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_CODE_DEVICE_SOC:
			Platform.getInstance().getDeviceSocInfo();
			break;
		case MSG_CODE_DEVICE_SOC_CACHE_TIME:
			// msg1 must be a JSON object with an integer "time". Input {"time":300} requests the
			// score with a cache time of 300.
			String type = bundle.getString("msg1");
			try {
				JSONObject json = new JSONObject(type);
				int sec = json.getInt("time");
				Platform.getInstance().getMobileScoreByDefineCachedTime(sec);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_CODE_LOGOUT:
			Platform.getInstance().logoff();
			break;
		case MSG_CODE_APPLICATIONINFO:
			Platform.getInstance().getExportApplicationInfo();
			break;
		case MSG_CODE_GET_CUSTOM_DATA:
			Platform.getInstance().loadCustomData();
			break;
		case MSG_CODE_LAB_DATA:
			String d2jsonStr = bundle.getString("msg1");
			String sndjsonStr = bundle.getString("msg2");
			String appkey = bundle.getString("msg3");
			// msg2 is passed as the first argument and msg1 as the second, with msg3 as the app
			// key.
			Platform.getInstance().getLabParams(sndjsonStr, d2jsonStr, appkey);
			break;
		case MSG_CODE_FAU_UPLOAD_FILE:
			String filePath = bundle.getString("msg1");
			// msg2 must be a decimal long. A null or non-numeric value throws
			// NumberFormatException, and no catch block here handles it.
			long fileSize = Long.parseLong(bundle.getString("msg2"));
			Platform.getInstance().uploadFile(filePath, fileSize);
			break;
		case MSG_CODE_SEND_CLIENT_LOG:
			try {
				// This case catches every Exception, not only JSONException, so any failure, such
				// as an unparsable msg2, skips the log call and the callback.
				String sendMessageStr = bundle.getString("msg1");
				HashMap<String, String> sendMap = new HashMap<String, String>();
				// msg2 is a flat JSON object. Each key is copied into sendMap with its value read
				// through getString, for example {"level":"warn"} gives level=warn.
				JSONObject sendJsonObj = new JSONObject(bundle.getString("msg2"));
				Iterator<String> sendKeyIter = sendJsonObj.keys();
				while(sendKeyIter.hasNext()) {
					String key= sendKeyIter.next();
					sendMap.put(key,sendJsonObj.getString(key));
				}
				Log.d(TAG,"===============SendClientLog1: " + sendMessageStr);
				SDKInterface.getInstance().SendClientLog(sendMessageStr,sendMap);
				IJavaInterface.nativeMsgCallback(
						MSG_CODE_SEND_CLIENT_LOG, "success");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MSG_CODE_GET_SLS_TAG_PARAM:
			// The tag parameters are built from the application context that Platform holds.
			Map<String, String> tagMap = SDKInterface.getInstance().GetSLSTagParams(Platform.getInstance().getApplication().getApplicationContext());
			try {
				JSONObject resultJson=new JSONObject();
				// Each map entry is copied into a flat JSON object that the three-argument
				// callback carries back.
				for (Map.Entry<String, String> dataMap:tagMap.entrySet()) {
					resultJson.put(dataMap.getKey(), dataMap.getValue());
				}
				// An empty map still sends "{}", but with status "fail". A non-empty map sends
				// "success" with the filled object.
				IJavaInterface.nativeMsgCallback(
						MSG_CODE_GET_SLS_TAG_PARAM,
						tagMap.size() <= 0 ? "fail" : "success",
						resultJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_CODE_GET_SLS_COMMON_PARAM:
			// Mirrors the tag-parameter case but takes no context. An empty map gives "fail" and
			// "{}".
			Map<String, String> commonMap = SDKInterface.getInstance().GetSLSCommonParams();
			try {
				JSONObject resultJson=new JSONObject();
				for (Map.Entry<String, String> dataMap:commonMap.entrySet()) {
					resultJson.put(dataMap.getKey(), dataMap.getValue());
				}
				IJavaInterface.nativeMsgCallback(
						MSG_CODE_GET_SLS_COMMON_PARAM,
						commonMap.size() <= 0 ? "fail" : "success",
						resultJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Unknown or unhandled codes are dropped without a log line or a callback.
		default:
			break;
		}
	}

}
