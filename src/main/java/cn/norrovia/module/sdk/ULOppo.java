/*
 * Adapts GameCenterSDK to the module framework as the channel for login, payment and exit.
 * onInitModule makes this module the pay and exit handler, registers event listeners, initializes
 * the SDK with the configured app secret and starts login. A successful login triggers the
 * verified-info lookup, the game-info report and the token/ssoid fetch; the token/ssoid callback
 * then requests user info. Pay requests arrive through events or onOpenPay, run on the main
 * thread, and look up their product in the pay table that getPayInfoObj builds lazily. Static
 * fields mParms, mPrice and isPaying carry the one in-flight payment from the request to its SDK
 * callbacks and to onPayResult.
 */
package cn.norrovia.module.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseSdk;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ULOppo extends ULModuleBaseSdk implements ULILifeCycle{
	private static final String TAG = "ULOppo";

	
	/**
	 * Parameters of the payment in flight. Set only when a pay request is accepted, and read again
	 * by the SDK callbacks to report the result.
	 */
	private static JsonObject mParms;

	/**
	 * Blocks a second pay request while one is pending. Set before doSinglePay and cleared in each
	 * of its three callbacks.
	 */
	private static boolean isPaying = false;
	/**
	 * Cached pay table. Built on the first getPayInfoObj call and cleared in onDisposeModule, so
	 * the next call rebuilds it.
	 */
	private static JsonObject oppoPayInfoObj = null;

	/**
	 * Price string of the current product as read from the pay table. It is parsed as an integer
	 * amount for PayInfo and divided by 100 when reported in onPayResult.
	 */
	private static String mPrice = "";
	/**
	 * Holds the token and ssoid filled in by getUserTokenAndSsoid. getUserInfo reads them, so it
	 * only makes sense after that callback.
	 */
	private User user = new User();

	class User {
		private String token;
		private String ssoid;
		
		public User() {
			super();
		}

		public User(String token, String ssoid) {
			this.token = token;
			this.ssoid = ssoid;
		}
		
		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getSsoid() {
			return ssoid;
		}

		public void setSsoid(String ssoid) {
			this.ssoid = ssoid;
		}

	}

	@Override
	public void onCreate() {
		System.out.println("ULOppo onCreate");
	}
	
	@Override
	public void onStart() {
		System.out.println("ULOppo onStart");
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onRestart() {
		
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onAttachedToWindow() {

	}

	@Override
	public void onInitModule() {
		//设置支付渠道为本渠道，//设置退出渠道为本渠道
		ULLog.i(TAG, "onInitModule");
		// Makes this channel the handler for both payment and exit requests.
		ulPriority.setPayPriority(PAY_PRIORITY_CHANNEL);
		ulPriority.setExitPriority(EXIT_PRIORITY_CHANNEL);

		// Listeners are registered before the SDK is initialized and login starts, so pay events
		// raised after that point reach onOpenPay.
		addListener();

		// Falls back to the literal default when the config key is absent.
		String appSecret = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(),"s_sdk_pay_oppo_app_secret", "000000");
		GameCenterSDK.init(appSecret, NorroViaManager.getGameActivity());
		login(NorroViaManager.getGameActivity());
	}

	private void login(final Context context) {
		GameCenterSDK.getInstance().doLogin(context, new ApiCallback() {
			@Override
			public void onSuccess(String resultMsg) {
				ULLog.i(TAG,"login----onSuccess:" + resultMsg);
				// These three follow-up calls are issued back to back without waiting for one
				// another; each reports through its own callback.
				getVerifiedInfo();
				onPostGameUserInfo();
				getUserTokenAndSsoid();
			}

			@Override
			public void onFailure(String resultMsg, int resultCode) {
				ULLog.i(TAG,"login----onFailure: msg = " + resultMsg
                        + "; code = " + resultCode);
			}
		});
	}

	private void getUserInfo() {
		// Uses the token and ssoid stored on user, which is why this is only called from the token
		// callback.
		ReqUserInfoParam infoParam = new ReqUserInfoParam(user.getToken(), user.getSsoid());
		GameCenterSDK.getInstance().doGetUserInfo(infoParam, new ApiCallback() {
			@Override
			public void onSuccess(String resultMsg) {
				ULLog.i(TAG,"getUserInfo----onSuccess: " + resultMsg);
			}

			@Override
			public void onFailure(String resultMsg, int resultCode) {
				ULLog.i(TAG,"getUserInfo----onFailure: msg = " + resultMsg
                        + "; code = " + resultCode);
			}
		});
	}
	
	/**
	 * Returns true only on the first call after install. The flag defaults to true when absent and
	 * is then written as false, so every later call returns false.
	 */
	private boolean checkIsFirstInstalled(){
		SharedPreferences sharedPreferences = NorroViaManager.getGameActivity().getSharedPreferences("installed_sp", Context.MODE_PRIVATE);
		boolean isFirstInstalled = sharedPreferences.getBoolean("isFirstInstalled", true);
		if (isFirstInstalled) {
			ULLog.i(TAG,"应用第一次安装");
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isFirstInstalled", false);
			editor.apply();
		} else {
			ULLog.i(TAG,"应用非第一次安装");
		}
		return isFirstInstalled;
	}
	
	/**
	 * Defaults to false when nothing has been stored. changeVerifiedStatus writes the same key in
	 * the same preferences file.
	 */
	private boolean checkIsVerified(){
		SharedPreferences sharedPreferences = NorroViaManager.getGameActivity().getSharedPreferences("verified_sp", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("isVerified", false);
	}
	
	private void changeVerifiedStatus(boolean isVerified){
		SharedPreferences sharedPreferences = NorroViaManager.getGameActivity().getSharedPreferences("verified_sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isVerified", isVerified);
		editor.apply();
	}
	
	private void getUserTokenAndSsoid() {
		GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
			@Override
			public void onSuccess(String resultMsg) {
				ULLog.i(TAG,"getUserTokenAndSsoid----onSuccess:" + resultMsg);
				// Parses the success message as JSON. A missing token or ssoid becomes an empty
				// string before getUserInfo is requested.
				JsonObject members = JsonObject.readFrom(resultMsg);
				String token = ULTool.GetJsonVal(members,"token","");
				String ssoid = ULTool.GetJsonVal(members,"ssoid","");
				user.setToken(token);
				user.setSsoid(ssoid);
				getUserInfo();
			}
			@Override
			public void onFailure(String resultMsg, int resultCode) {
				ULLog.i(TAG,"getUserTokenAndSsoid----onFailure: msg = " + resultMsg
                        + "; code = " + resultCode);
			}
		});
	}
	
	private void onPostGameUserInfo(){
		// Reports placeholder values ("default" strings, a 0 and a null) instead of player data.
		GameCenterSDK.getInstance().doReportUserGameInfoData(new ReportUserGameInfoParam("default",
				"default", 0, "default", "default", "default", null),
				new ApiCallback() {
					@Override
					public void onSuccess(String resultMsg) {
						ULLog.i(TAG,"onPostGameUserInfo----onSuccess");
					}

					@Override
					public void onFailure(String resultMsg, int code) {
						ULLog.i(TAG,"onPostGameUserInfo----onFailure: msg = " + resultMsg
                                + "; code = " + code);
					}
				});
	}

	/**
	 * 异步获取实名认证信息，成功时记录返回的年龄
	 */
	private void getVerifiedInfo() {
		GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {

			@Override
			public void onSuccess(String resultMsg) {
				int age = 0;
				try {
					// The success message must be a plain integer. A non-numeric message is
					// caught, only its stack trace is printed, and age stays 0.
					age = Integer.parseInt(resultMsg);
					ULLog.i(TAG,"getVerifiedInfo----age:" + age);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg, int resultCode) {
				ULLog.i(TAG,"getVerifiedInfo----onFailure: msg = " + msg
                        + "; code = " + resultCode);
			}
		});
	}

	private void addListener() {
		// Both pay events are registered with priority -1 and call stopImmediatePropagation before
		// handing the event data to onOpenPay.
		ULEventDispatcher.getInstance().addEventListener("eventShowChannelPay", -1, new ULEvent.EventCallBack() {
			@Override
			public void callEvent(ULEvent event) {
				event.stopImmediatePropagation();
				// event.data must be a JsonValue; onOpenPay later reads its object form for payId.
				JsonValue parms = (JsonValue) event.data;
				onOpenPay(parms);
			}
		});
		ULEventDispatcher.getInstance().addEventListener("eventOpenOppoPay", -1, new ULEvent.EventCallBack() {
			@Override
			public void callEvent(ULEvent event) {
				event.stopImmediatePropagation();
				JsonValue parms = (JsonValue) event.data;
				onOpenPay(parms);
			}
		});
		// Registered with an empty callback, so this event is received but has no effect.
		ULEventDispatcher.getInstance().addEventListener("eventHasThirdExit", -1, new ULEvent.EventCallBack() {
			@Override
			public void callEvent(ULEvent event) {

			}
		});
	}

	@Override
	public void onDisposeModule() {
		ULLog.e(TAG, "onDisposeModule");
		// Clearing the cache makes getPayInfoObj rebuild the pay table from config on its next
		// call.
		oppoPayInfoObj = null;
	}

	@Override
	public String onJsonAPI(String paramInJson) {
		return null;
	}
	@Override
	public String onJsonRpcCall(String jsonRpcCallStr) {
		return null;
	}
	@Override
	public JsonObject onResultChannelInfo(JsonObject baseChannelInfo) {
		// Modifies the passed object in place. It sets isThirdExit, then merges an existing
		// payInfo with this channel's table (mergeJson with false), or inserts the channel table
		// when no payInfo exists and the table is non-null.
		baseChannelInfo.set("isThirdExit", true);
		JsonObject payInfoJson = ULTool.GetJsonValObject(baseChannelInfo, "payInfo", null);
		if(payInfoJson != null){
			JsonObject targetJson = ULTool.mergeJson(payInfoJson, getPayInfoObj(), false);
			baseChannelInfo.set("payInfo",targetJson);
		}else if(getPayInfoObj() != null){
			baseChannelInfo.set("payInfo", getPayInfoObj());
		}
		return null;
	}

	@Override
	public void onOpenPay(final JsonValue parms) {
		ULLog.i("thrChannel", "pay!!");
		// All pay work is posted to the main looper, so the isPaying check and its update happen
		// on one thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				// This requestPay account task is dispatched before the isPaying check, so it
				// fires even for a request that is then rejected.
				ULEventDispatcher
						.getInstance()
						.dispatchEventWith(
								"eventULAccountTask",
								ULTool.getStrArray(String.valueOf(2), "",
										"", "", "requestPay"));
				if (isPaying) {

					Toast.makeText(NorroViaManager.getGameActivity(),
							"已有支付请求进行中", Toast.LENGTH_SHORT).show();
					return;
				}
				// mParms is replaced only after the request passes the busy check, so a rejected
				// duplicate leaves the pending payment's parameters intact.
				mParms = parms.asObject();
				isPaying = true;

				// payId selects an entry of the pay table. Price defaults to "0" and proName to an
				// empty string when they are absent.
				String payId = mParms.get("payId").asString();
				JsonObject payInfoDataObj = ULTool.GetJsonValObject(
						getPayInfoObj(), payId, null);
				mPrice = ULTool.GetJsonVal(payInfoDataObj, "price", "0");
				String goodsName = ULTool.GetJsonVal(payInfoDataObj, "proName",
						"");

				// The order id is the current millis plus a random 0-999 offset, e.g. 1000 + 42
				// gives "1042". The price string is parsed as an integer, e.g. "600" gives 600.
				PayInfo payInfo = new PayInfo("" + (System.currentTimeMillis() + new Random().nextInt(1000)), "extinfo", Integer.parseInt(mPrice));
				payInfo.setProductDesc("商品描述");
				payInfo.setProductName(goodsName);
				payInfo.setCallbackUrl("http://gamecenter.wanyol.com:8080/gamecenter/callback_test_url");

				payInfo.setShowCpSmsChannel(false); // 不显示运营商计费点
				payInfo.setUseCachedChannel(true); // 是否使用sim运营商缓存
				// Read once before paying and passed to every payResult call; defaults to false.
				final boolean isStopDispatch = ULTool.GetJsonValBoolean(mParms,"isStopDispatch",false);
				GameCenterSDK.getInstance().doSinglePay(NorroViaManager.getGameActivity(), payInfo, new SinglePayCallback() {

					@Override
					public void onSuccess(String resultMsg) {
						isPaying = false;
						payResult(payState.paySuccess, mParms, isStopDispatch);
						Toast.makeText(NorroViaManager.getGameActivity(), "支付成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(String resultMsg, int resultCode) {
						isPaying = false;
						// Result code 1004 is reported as a cancel. Any other code is reported as
						// failed, and its message is also forwarded as eventOpenOppoPayCallBack.
						if (1004 != resultCode) {
							payResult(payState.payFailed, mParms, isStopDispatch);
							ULEventDispatcher.getInstance().dispatchEventWith("eventOpenOppoPayCallBack", resultMsg);
						} else {
							payResult(payState.payCancel, mParms, isStopDispatch);
						}
					}

					@Override
					public void onCallCarrierPay(PayInfo payInfo, boolean isCarrierPay) {
						// Only clears the in-flight flag; this path reports no pay result.
						isPaying = false;
					}

				});

			}
		});
	}

	@Override
	public JsonObject getPayInfoObj() {
		// Builds the table once. It starts from the config entry s_sdk_pay_oppo_pay_info and, when
		// base pay info exists, prepares a copy of it without the products whose payPolicy is "2".
		if (oppoPayInfoObj == null) {
			oppoPayInfoObj = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_pay_oppo_pay_info", null);
			JsonObject basePayInfo = getBasePayInfo();
			if(basePayInfo == null){
				// Without base info, the config entry (possibly null) is cached and returned as
				// is.
				return oppoPayInfoObj;
			}
			// Re-parsing the serialized base info yields a separate object, so the removals below
			// do not touch the base pay info.
			JsonObject object = JsonObject.readFrom(basePayInfo.toString());
			List<String> keyList = new ArrayList<String>();
			Iterator<JsonObject.Member> iterator = object.iterator();
			while (iterator.hasNext()) {
				JsonObject.Member member = iterator.next();
				JsonValue jsonValue = member.getValue();
				String payPolicy = ULTool.GetJsonVal(jsonValue.asObject(), "payPolicy", "");
				if("2".equals(payPolicy))
					keyList.add(member.getName());
			}
			// Removal happens after the loop, outside the iterator.
			for (String key:keyList) {
				object.remove(key);
			}

			// The filtered base copy replaces the config table when that table is null, empty, or
			// has "0" as its first key. For example, a config table {"0":{...}} is discarded in
			// favour of the base copy.
			if(oppoPayInfoObj == null || oppoPayInfoObj.names().size() < 1 || "0".equals(oppoPayInfoObj.names().get(0))){
				oppoPayInfoObj = object;
			}
		}
		return oppoPayInfoObj;
	}

	@Override
	public void onOpenMoreGame(JsonValue parms) {

	}

	@Override
	public void onExitGame(final JsonValue parms) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Runs the SDK exit flow on the main thread. Only the exitGame callback continues:
				// it pauses sound through a JSON-RPC call, then schedules the exit result.
				GameCenterSDK.getInstance().onExit(NorroViaManager.getGameActivity(), new GameExitCallback(){

					@Override
					public void exitGame() {
						JsonObject exitInfo = new JsonObject();
						NorroViaManager.JsonRpcCall("/c/pauseSound", exitInfo);
						delayExit(parms);
					}
				 });
			}
		});
	}

	private void delayExit(final JsonValue parms) {
		// Cancelling any pending job with the same name first keeps repeated exits from queuing
		// two results.
		ScheduledManager.getInstance().cancel("delayExit1");
		// Fires once about 100 ms later, reports exitConfirm with the original params, then
		// cancels its own trigger by name.
		SimpleTrigger task = new SimpleTrigger("delayExit1", new Date(
				System.currentTimeMillis() + 100L), new Job() {
			@Override
			public void execute(Trigger trigger) {
				exitGameResult(exitState.exitConfirm,parms);
				ScheduledManager.getInstance().cancel(trigger.getName());
			}
		});
		ScheduledManager.getInstance().schedule(task);
	}

	@Override
	public void onPayResult(payState state) {
		// Each pay state dispatches the same account-task event with mPrice divided by 100 (e.g.
		// "600" becomes "6.0") and a success, failed or cancel tag. Any other state sends nothing.
		switch (state) {
		case paySuccess:
			ULEventDispatcher
					.getInstance()
					.dispatchEventWith(
							"eventULAccountTask",
							ULTool.getStrArray(
									String.valueOf(2), "ULOppo",
									"",
									String.valueOf(Float.parseFloat(mPrice) / 100),
									"success"));
			break;

		case payFailed:
			ULEventDispatcher
					.getInstance()
					.dispatchEventWith(
							"eventULAccountTask",
							ULTool.getStrArray(
									String.valueOf(2), "ULOppo",
									"",
									String.valueOf(Float.parseFloat(mPrice) / 100),
									"failed"));
			break;
		case payCancel:
			ULEventDispatcher
					.getInstance()
					.dispatchEventWith(
							"eventULAccountTask",
							ULTool.getStrArray(
									String.valueOf(2), "ULOppo",
									"",
									String.valueOf(Float.parseFloat(mPrice) / 100),
									"cancel"));
			break;
		default:
			break;
		}
	}
	@Override
	public void onExitGameResult(exitState state) {
	}

	@Override
	public sortLoopLevel getSortLevel() {
		System.out.println("ULOppo getSortLevel");
		return sortLoopLevel.levelThird;
	}
}
