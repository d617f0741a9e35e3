/*
 * Queues native-ad requests for one ad slot so that at most one load is outstanding at a time.
 * Callers enqueue game JSON through load or loadAd. handleAdItemQueue takes the next item and
 * starts a NativeAdvanceAd load if at least OPPO_NATIVE_REQUEST_CD ms have passed since the last
 * load; otherwise it fails the item with "in cd". The load listener binds the first valid ad to a
 * container added over the splash or game activity and reports success or failure for the item
 * being loaded. It then clears the loading flag so the queue moves on.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULNativeAdvResponseDataItem;
import cn.norrovia.core.ULNativeAdvViewMaker;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.core.myinterface.ULINativeAdvItem;
import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;

import com.eclipsesource.json.JsonObject;
import com.opos.mobad.api.ad.NativeAdvanceAd;
import com.opos.mobad.api.listener.INativeAdvanceInteractListener;
import com.opos.mobad.api.listener.INativeAdvanceLoadListener;
import com.opos.mobad.api.params.INativeAdvanceData;
import com.opos.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ULOppoNativeAdvItem implements ULINativeAdvItem {
	private static final String TAG = "ULOppoNativeAdvItem";
	/**
	 * Minimum gap in milliseconds between two started loads. Requests that arrive sooner are
	 * failed, not delayed.
	 */
	public static final int OPPO_NATIVE_REQUEST_CD = 2100;
	/**
	 * Time the last load started. Starting at 0 lets the first request pass the cooldown check.
	 */
	public long oppoNativeRequestCD = 0;
	
	public Queue<MyAdDataItem> loadAdRequestQueue = new LinkedList<>();

	private NativeAdvanceAd nativeAdvanceAd = null;
	
	private INativeAdvanceData mINativeAdvanceData = null;
	
	/**
	 * True while a load is outstanding. handleAdItemQueue returns early while it is set, and each
	 * listener callback clears it through rehandleAdItemQueue.
	 */
	public boolean loadingAdItem = false;

	class MyAdDataItem{
		public JsonObject gameJson = null;
		MyAdDataItem(JsonObject _gameJson){
			gameJson = _gameJson;
		}
	}
	/**
	 * The item whose load is in progress; the listener reports results against its gameJson.
	 */
	public MyAdDataItem loadingAdDataItem = null;
	public ULINativeAdvItemCallback myNativeAdvCallback = null;

	public String advParam = null;

	public ULOppoNativeAdvItem(final Activity mActivity,final String _advParam,ULINativeAdvItemCallback callback) {
		advParam = _advParam;
		myNativeAdvCallback = callback;

		INativeAdvanceLoadListener iNativeAdvanceLoadListener = new INativeAdvanceLoadListener() {
			@Override
			public void onAdSuccess(List<INativeAdvanceData> iNativeAdvanceDataList) {
				// Only the first ad in the list is used, and only if isAdValid returns true.
				if(null !=iNativeAdvanceDataList&&iNativeAdvanceDataList.size()>0){
					mINativeAdvanceData = iNativeAdvanceDataList.get(0);
					if(null !=mINativeAdvanceData&&mINativeAdvanceData.isAdValid()) {
						Activity mActivity;
						// Ad views go onto the splash activity while one exists, and onto the game
						// activity otherwise.
						if(ULSplashActivity.splashActivity == null){
							mActivity = NorroViaManager.getGameActivity();
						}else{
							mActivity = ULSplashActivity.splashActivity;
						}
						NativeAdvanceContainer nativeExposureContainer = ULNativeAdvViewMaker.getViewGroup(mActivity,NativeAdvanceContainer.class);
						ViewGroup.LayoutParams containerParam = ULNativeAdvViewMaker.getViewGroupLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

						RelativeLayout nativeClickView = ULNativeAdvViewMaker.getViewGroup(mActivity,RelativeLayout.class);
						RelativeLayout.LayoutParams clickParam = ULNativeAdvViewMaker.getRelativeLayoutLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

						// The click view sits inside the exposure container, which is added over
						// the activity content. bindToView then uses the container for exposure
						// and the click view as the only clickable view.
						nativeExposureContainer.addView(nativeClickView,clickParam);
						mActivity.addContentView(nativeExposureContainer,containerParam);

						ULNativeAdvResponseDataItem ulNativeAdvItem = new ULNativeAdvResponseDataItem(mINativeAdvanceData,nativeExposureContainer,nativeClickView,myNativeAdvCallback);

						// Success is reported before the interaction listener and the view binding
						// are set up.
						myNativeAdvCallback.onGetItemSuccessed(loadingAdDataItem.gameJson,ulNativeAdvItem,advParam);
						mINativeAdvanceData.setInteractListener(new INativeAdvanceInteractListener() {
							@Override
							public void onClick() {
								ULLog.i(TAG,"onClick");
							}
							@Override
							public void onShow() {
								ULLog.i(TAG,"onShow");
							}

							@Override
							public void onError(int code, String msg) {
								ULLog.i(TAG,"onError:code=" + code + ";msg=" + msg);
							}
						});
						List<View> clickViewList = new ArrayList<View>();
						clickViewList.add(nativeClickView);
						//nativeExposureContainer是广告容器，clickViewList是可点击视图
						mINativeAdvanceData.bindToView(mActivity,nativeExposureContainer,clickViewList);
					}else{
						myNativeAdvCallback.onGetItemFailed(loadingAdDataItem.gameJson,null,advParam,"no ad");
					}
				}else{
					myNativeAdvCallback.onGetItemFailed(loadingAdDataItem.gameJson,null,advParam,"no ad");
				}
				// Runs after both the success and the no-ad branches, so the next queued request
				// is processed.
				rehandleAdItemQueue();
			}
			@Override
			public void onAdFailed(int code, String msg) {
				String errMsg = "code="+code+";msg="+msg;
				ULLog.e("ULOppoNativeAdv", "onAdFailed:"+errMsg);
				myNativeAdvCallback.onGetItemFailed(loadingAdDataItem.gameJson,null,advParam,errMsg);
				rehandleAdItemQueue();
			}
		};

		nativeAdvanceAd = new NativeAdvanceAd(mActivity, advParam, iNativeAdvanceLoadListener);
	}

	public void handleAdItemQueue() {
		if(loadingAdItem) return;

		MyAdDataItem item = loadAdRequestQueue.poll();
		if(item == null) return;
		long nowTick = System.currentTimeMillis();
		// Example: the last load started at 1000 and now is 2500. The gap of 1500 is below 2100,
		// so this item fails with "in cd". The method then recurses to the next item, which fails
		// the same way until the queue is empty or the window passes.
		if(nowTick - oppoNativeRequestCD >= OPPO_NATIVE_REQUEST_CD){
			loadingAdItem = true;
			loadingAdDataItem = item;
			nativeAdvanceAd.loadAd();
			oppoNativeRequestCD = nowTick;
		}
		else{
			myNativeAdvCallback.onGetItemFailed(item.gameJson,null,advParam,"in cd");
			handleAdItemQueue();
		}
	}

	public void rehandleAdItemQueue(){
		loadingAdItem = false;
		handleAdItemQueue();
	}

	public void loadAd(final JsonObject gameJson) {
		MyAdDataItem item = new MyAdDataItem(gameJson);
		loadAdRequestQueue.offer(item);
		handleAdItemQueue();
	}

	@Override
	public void load(JsonObject gameJson) {
		loadAd(gameJson);
	}
}
