/*
 * Shows native ads from the com.opos mobad library in splash, banner, interstitial and embedded
 * slots, getting ad items through a ULNativeAdvItemCacher and reporting every stage as a record.
 * initModuleAdv must run before anything else: it registers the event listeners that send show,
 * click and close requests here, builds the cacher and sets the show and click caps. A splash
 * request races a 3-second timer against the cacher callback, and stopTimer lets only the first
 * one go on. A loaded splash is drawn into the item's container with a 5-second countdown, and
 * mSplashCanJump combines dismissals with the splash pause and resume callbacks to decide when
 * ULSplashActivity.removeULSplash runs. Banner, interstitial and embedded requests instead return
 * the title, description and image URL as JSON, and clicks and closes for them come back later as
 * separate events.
 */
package cn.norrovia.module.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.core.ULCallBackManager;
import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULCountManager;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.ULNativeAdvItemCacher;
import cn.norrovia.core.ULNativeAdvResponseDataItem;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.core.myinterface.ULINativeAdvItem;
import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;
import cn.norrovia.core.myinterface.ULINativeAdvItemProvider;
import cn.norrovia.core.myinterface.ULISplashLifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.opos.mobad.api.params.INativeAdFile;
import com.opos.mobad.api.params.INativeAdvanceData;
import com.opos.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ad module whose splash flow also depends on the ULISplashLifeCycle callbacks it implements:
 * onSplashResume and onSplashPause change the same flag that the splash dismissal checks.
 */
public class ULOppoNativeAdv extends ULModuleBaseAdv implements ULISplashLifeCycle {
    private static final String TAG = "ULOppoNativeAdv";

    /**
     * Built in initModuleAdv, and every show path goes through it, so a show call made before
     * initModuleAdv reaches a null cacher.
     */
    private ULNativeAdvItemCacher nativeAdvItemCacher = null;
    /**
     * Two-step gate for leaving the splash. calcCanJump removes the splash only if this is already
     * true and otherwise sets it. onSplashResume sets it and onSplashPause clears it.
     */
    private boolean mSplashCanJump = false;

    /**
     * Non-null only between startSplashRequestTimer and the first stopTimer call; stopTimer reads
     * null as meaning the request is already settled.
     */
    private Timer splashRequestTimer;
    private TimerTask timerTask;
    /**
     * Seconds left on the splash label. countDownSplash lowers it once per second and puts it back
     * to 5 when it reaches 0.
     */
    private int splashCountdown = 5;
    /**
     * Countdown label, looked up in onSplashAdvShow and changed only from main-thread runnables in
     * countDownSplash.
     */
    private TextView textView;

    /**
     * Maps an advId to the "tag" of its latest banner, interstitial or embedded request.
     * showNativeAdvClick reads the click data only for advId, so it takes the event description
     * from here; a missing entry becomes "".
     */
    private HashMap<String, String> tagMap = new HashMap<>();
    private HashMap<String, NativeAdvanceContainer> nativeContainerMap = new HashMap<>();
    private HashMap<String, RelativeLayout> nativeClickMap = new HashMap<>();

    /**
     * Replaces a null or empty title on the splash layout, in the JSON given to the game and in
     * report records, where it is then cut to 6 characters.
     */
    private static final String DEFAULT_TITLE = "广告";
    /**
     * Replaces a null or empty description on the splash layout and in the JSON handed back for
     * the other slots.
     */
    private static final String DEFAULT_DESC = "哇!这个实在太棒啦!";

    @Override
    public void onInitModule() {

    }

    @Override
    public void initModuleAdv() {
        // Listeners are registered first, so the show, click and close events reach this module
        // once initialisation has run.
        addListener();
        ULOppoAdv.initOppoAdv();
        // Per-group parameter object; showSplashAdv and onNativeAdvShow read it again at request
        // time to get the parameter string for a group id.
        JsonObject paramListObj = ULTool.getCopOrConfigObject("o_sdk_adv_oppo_native_parameter_list", null);
        JsonObject paramProbabilityListObj = ULTool.getCopOrConfigObject("o_sdk_adv_oppo_native_parameter_probability_list", null);
        JsonObject advInfoObj = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_common_base_adv_info", null);

        // The cacher gets its items through this provider, each one a ULOppoNativeAdvItem built
        // from the activity, parameter string and callback it is given.
        ULINativeAdvItemProvider nativeAdvItemProvider = new ULINativeAdvItemProvider() {
            @Override
            public ULINativeAdvItem getItem(Activity activity, String advParam, ULINativeAdvItemCallback callback) {
                return new ULOppoNativeAdvItem(activity, advParam, callback);
            }
        };

        nativeAdvItemCacher = new ULNativeAdvItemCacher(advInfoObj, paramListObj,
                paramProbabilityListObj, nativeAdvItemProvider);

        // Starts the countdown at 5 so it matches the "5s" that onSplashAdvShow writes on the
        // label.
        splashCountdown = 5;

        // Caps for each slot type, stored under the same keys that onExposureAdv and
        // showNativeAdvClick count against and that the show methods pass to checkOverload. "0" is
        // the default passed for a missing key; Integer.valueOf throws NumberFormatException on
        // text that is not a decimal integer.
        String oppoInterClickMaxNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_inter_click_num", "0");
        String oppoInterShowMaxNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_inter_show_num", "0");
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_inter_click_num", Integer.valueOf(oppoInterClickMaxNum));
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_inter_show_num", Integer.valueOf(oppoInterShowMaxNum));

        String oppoBannerClickMaxNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_banner_click_num", "0");
        String oppoBannerShowMaxNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_banner_show_num", "0");
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_banner_click_num", Integer.valueOf(oppoBannerClickMaxNum));
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_banner_show_num", Integer.valueOf(oppoBannerShowMaxNum));

        String oppoEmbeddedClickMaxNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_embedded_click_num", "0");
        String oppoEmbeddedShowMaxNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_embedded_show_num", "0");
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_embedded_click_num", Integer.valueOf(oppoEmbeddedClickMaxNum));
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_embedded_show_num", Integer.valueOf(oppoEmbeddedShowMaxNum));
    }

    @Override
    public void onConstructorAdv() {
        // Video, url, icon and gift are the types whose show methods here have empty bodies, and
        // these four are what is passed to setDisableAdvPriority.
        setDisableAdvPriority(ULModuleBaseAdv.advType.typeVideo, ULModuleBaseAdv.advType.typeUrl, ULModuleBaseAdv.advType.typeIcon, ULModuleBaseAdv.advType.typeGift);
    }

    @Override
    public void showVideoAdv(JsonValue json) {
    }

    @Override
    public void showSplashAdv(JsonValue json) {
        // The conversion happens before posting, so a JsonValue that is not an object throws here
        // on the caller's thread instead of on the main thread.
        final JsonObject jsonObject = json.asObject();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String advId = jsonObject.get("advId").asString();
                String advGroupId = getBaseAdvInfoGroupIdById(advId);
                String advEventDesc = ULTool.GetJsonVal(jsonObject, "tag", "");
                JsonObject paramListObj = ULTool.getCopOrConfigObject("o_sdk_adv_oppo_native_parameter_list", null);
                // The config must hold a parameter string for this group. JsonObject.get returns
                // null for a missing key, and asString would then fail.
                final String param = paramListObj.get(advGroupId).asString();
                // Record fields: the leading "3" and TAG, then slot, stage, error text, group id,
                // advId, event description, ad title and parameter. Later records for the same
                // request use the same positions.
                ULAccountTask.postData(new String[]{String.valueOf(3), TAG, "splash", "branchAdvRequest", "", advGroupId, advId, advEventDesc, "", param});

                // The timer starts before the load call. If the cacher answered synchronously and
                // the timer started afterwards, stopTimer would find no timer, return false, and
                // the loaded splash would never show.
                startSplashRequestTimer(jsonObject);
                // Splash items are built against the splash activity, while onNativeAdvShow
                // switches the cacher to the game activity.
                nativeAdvItemCacher.setActivity(ULSplashActivity.splashActivity);
                nativeAdvItemCacher.getAdvItem(advGroupId, jsonObject, new ULNativeAdvItemCacher.CacheCallback() {
                    @Override
                    public void onGetAdItem(JsonObject gameJson, Object response) {
                        ULLog.e(TAG, "onGetAdItem");

                        // stopTimer() is true only while the 3-second timeout has not fired yet.
                        // Whichever of this callback and the timeout comes first clears the timer, so the
                        // later one does nothing and the splash is either shown or skipped, never
                        // both.
                        if (stopTimer()) {
                            ULLog.d(TAG, "定时任务内有回调，取消定时");
                            onSplashAdvShow(gameJson, response);
                        }
                    }

                    @Override
                    public void onGetAdItemFailed(JsonObject gameJson, Object response, Object error) {
                        // A null error is reported as an empty message, and any other error as its
                        // toString text.
                        String errorMsg = "";
                        if (error != null) {
                            errorMsg = error.toString();
                        }

                        if (stopTimer()) {
                            ULLog.d(TAG, "定时任务内有回调，取消定时");
                            boolean isStopDispatch = ULTool.GetJsonValBoolean(jsonObject, "isStopDispatch", false);
                            // A failure inside the time window moves the splash chain on to the
                            // next adv. isStopDispatch comes from the request JSON, defaults to
                            // false, and is passed to showNextAdv.
                            showNextAdv(advType.typeSplash, jsonObject, isStopDispatch);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", errorMsg);
                            ULAccountTask.postData(new String[]{String.valueOf(3), TAG, "splash", "failed", errorMsg, advGroupId, advId, advEventDesc, "", param});

                        }
                    }
                });
            }
        });
    }


    // Gives up on the splash request and moves on to the next adv if no callback arrives within 3 seconds
    private void startSplashRequestTimer(final JsonObject splashJson) {
        ULLog.i(TAG, "startSplashRequestTimer: 启动一个定时");
        // A new Timer is made for each splash request, and stopTimer cancels it together with its
        // task.
        splashRequestTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // If the load callback has already called stopTimer, this returns at once, so the
                // request is never reported as both shown and failed.
                if (!stopTimer()) return;
                ULLog.i(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                boolean isStopDispatch = ULTool.GetJsonValBoolean(splashJson, "isStopDispatch", false);
                showNextAdv(advType.typeSplash, splashJson, isStopDispatch);
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", "request time is too lang");
                String advId = splashJson.get("advId").asString();
                String advGroupId = getBaseAdvInfoGroupIdById(advId);
                String advEventDesc = ULTool.GetJsonVal(splashJson, "tag", "");
                JsonObject paramListObj = ULTool.getCopOrConfigObject("o_sdk_adv_oppo_native_parameter_list", null);
                String param = paramListObj.get(advGroupId).asString();
                ULAccountTask.postData(new String[]{String.valueOf(3), TAG, "splash", "failed", "request time is too lang", advGroupId, advId, advEventDesc, "", param});
            }
        };
        // First run comes after 3000 ms, with a 1 ms period after that. The first run clears the
        // timer through stopTimer, so the body runs at most once.
        splashRequestTimer.schedule(timerTask, 3000, 1);
    }

    /**
     * Stops the timer and returns true for the first caller only, so the load callback on the main
     * thread and the timeout on the timer's thread can't both go on.
     */
    private synchronized boolean stopTimer() {
        if (splashRequestTimer == null) return false;
        splashRequestTimer.cancel();
        timerTask.cancel();
        splashRequestTimer = null;
        timerTask = null;
        return true;
    }

    public void onSplashAdvShow(final JsonObject gameJson, Object item) {
        final String advId = gameJson.get("advId").asString();
        String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
        String advEventDesc = ULTool.GetJsonVal(gameJson, "tag", "");
        // The item must be the ULNativeAdvResponseDataItem the cacher produced, and its response
        // must be the SDK's INativeAdvanceData; either cast fails otherwise.
        final ULNativeAdvResponseDataItem nativeItem = (ULNativeAdvResponseDataItem) item;
        final INativeAdvanceData nativeResponse = (INativeAdvanceData) nativeItem.getResponse();
        final Activity splashActivity = ULSplashActivity.splashActivity;
        // If the splash activity is already gone, nothing is drawn, no countdown starts and no
        // success record is sent, so no dismissal comes from this path.
        if(splashActivity != null) {
            LayoutInflater inflater = LayoutInflater.from(splashActivity);
            RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Only the exact value "landscape" selects the landscape layout; any other value, or
            // no value, gives portrait.
            String orientation = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "screen_orientation", "");
            String splashLayoutName;
            if("landscape".equals(orientation)){
                splashLayoutName = "ul_native_splash_layout_landscape";
            }else{
                splashLayoutName = "ul_native_splash_layout_portrait";
            }
            final View parentSplashLayout = inflater.inflate(CPResourceUtil.getLayoutId(splashActivity, splashLayoutName), null);
            ((ViewGroup) nativeItem.getContainerView()).addView(parentSplashLayout, relLayoutParams);
            // Activity.findViewById searches the activity's window, so these lookups depend on the
            // container being inside the splash activity's layout.
            textView = splashActivity.findViewById(CPResourceUtil.getId(splashActivity, "ul_native_time_text"));
            // Label starts at "5s" to match splashCountdown = 5; the first tick, one second later,
            // shows "4s".
            textView.setText("5s");
            countDownSplash();
            TextView skipText = splashActivity.findViewById(CPResourceUtil.getId(splashActivity, "ul_native_skip_text"));
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling by the shared name stops the pending tick, so the countdown
                    // cannot dismiss a second time after a skip.
                    ScheduledManager.getInstance().cancel("countDownSplash");
                    // Skip uses the same 200 ms delayed dismissal as an ad click, not
                    // onNativeSplashAdDismissed directly.
                    onNativeSplashAdDismissedDelay();
                }
            });

            // Creative type 2 shows one large image; any other type shows the icon, title and
            // description block. Only the first image or icon file is used, and Glide gets an
            // empty URL when that file has none.
            int adType = nativeResponse.getCreativeType();
            if (2 == adType) {
                ImageView nativeImage = ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_image"));
                nativeImage.setVisibility(View.VISIBLE);
                if (nativeResponse.getImgFiles() != null && nativeResponse.getImgFiles().size() > 0) {
                    INativeAdFile iNativeAdFile = nativeResponse.getImgFiles().get(0);
                    if (iNativeAdFile != null) {
                        String url = iNativeAdFile.getUrl() != null ? iNativeAdFile.getUrl() : "";
                        Glide.with(splashActivity).load(url).into(nativeImage);
                    }
                }
            } else {
                RelativeLayout contentParentLayout = ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_content_layout"));
                contentParentLayout.setVisibility(View.VISIBLE);
                ImageView logoImage = ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_logo_image"));
                if (nativeResponse.getIconFiles() != null && nativeResponse.getIconFiles().size() > 0) {
                    INativeAdFile iNativeAdFile = nativeResponse.getIconFiles().get(0);
                    if (iNativeAdFile != null) {
                        String url = iNativeAdFile.getUrl() != null ? iNativeAdFile.getUrl() : "";
                        Glide.with(splashActivity).load(url).into(logoImage);
                    }
                }
                TextView titleText = splashActivity.findViewById(CPResourceUtil.getId(splashActivity, "ul_native_title"));
                String title = nativeResponse.getTitle();
                if (title == null || title.isEmpty()) {
                    title = DEFAULT_TITLE;
                }
                titleText.setText(title);

                TextView descText = splashActivity.findViewById(CPResourceUtil.getId(splashActivity, "ul_native_desc"));
                String desc = nativeResponse.getDesc();
                if (desc == null || desc.isEmpty()) {
                    desc = DEFAULT_DESC;
                }
                descText.setText(desc);

            }

            // This item's parameter string from the cacher's map, added to both the success and
            // the click record.
            final String param = nativeAdvItemCacher.nativeItemParamsMap.get(item);
            parentSplashLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole inflated layout is the click target, so a tap anywhere outside the
                    // skip text counts as an ad click.
                    ULLog.i(TAG, "onClick:" + nativeResponse.getTitle() + "点击");
                    nativeItem.onClick();
                    String nativeAdvTitle = nativeResponse.getTitle();
                    if (nativeAdvTitle == null || nativeAdvTitle.isEmpty()) {
                        nativeAdvTitle = DEFAULT_TITLE;
                    }
                    // Titles longer than 6 characters are cut for the record, so "Adventure" is
                    // reported as "Advent"; shorter titles stay as they are.
                    if (nativeAdvTitle.length() > 6) {
                        nativeAdvTitle = nativeAdvTitle.substring(0, 6);
                    }
                    ULAccountTask.postData(new String[]{String.valueOf(3), TAG, "splash", "clicked", "", advGroupId, advId, advEventDesc, nativeAdvTitle, param});
                    // Stops the countdown so the delayed dismissal below is the only one that runs
                    // for this click.
                    ScheduledManager.getInstance().cancel("countDownSplash");
                    onNativeSplashAdDismissedDelay();
                }
            });
            ULLog.i(TAG, "onShow:" + nativeResponse.getTitle() + "展示");
            String nativeAdvTitle = nativeResponse.getTitle();
            if (nativeAdvTitle == null || nativeAdvTitle.isEmpty()) {
                nativeAdvTitle = DEFAULT_TITLE;
            }
            if (nativeAdvTitle.length() > 6) {
                nativeAdvTitle = nativeAdvTitle.substring(0, 6);
            }
            // Success is reported once the views are filled in; Glide keeps loading the image
            // after this point.
            ULAccountTask.postData(new String[]{String.valueOf(3), TAG, "splash", "success", "", advGroupId, advId, advEventDesc, nativeAdvTitle, param});
        }
    }

    /**
     * The countdown reschedules itself once a second under the fixed name "countDownSplash".
     * Cancelling that name first keeps only one chain alive, and a skip or a click stops it by the
     * same name. Starting at 5, the label reads 4s, 3s, 2s, 1s, 0s and then dismisses.
     */
    private void countDownSplash() {
        ScheduledManager.getInstance().cancel("countDownSplash");
        SimpleTrigger task = new SimpleTrigger("countDownSplash", new Date(System.currentTimeMillis() + 1000),
                new Job() {
                    @Override
                    public void execute(Trigger trigger) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread, so splashCountdown and textView are
                                // changed only there.
                                splashCountdown--;
                                textView.setText(splashCountdown + "s");
                                if (splashCountdown > 0) {
                                    countDownSplash();
                                } else {
                                    // Reset before dismissing so that the next splash counts down
                                    // from 5 again.
                                    splashCountdown = 5;
                                    onNativeSplashAdDismissed();
                                }
                            }
                        });
                    }
                });
        ScheduledManager.getInstance().schedule(task);
    }

    /**
     * Reached when the countdown runs out, or 200 ms after a skip or click. Whether the splash is
     * removed now depends on mSplashCanJump.
     */
    public void onNativeSplashAdDismissed() {
        calcCanJump();
    }

    /**
     * Scheduling under a fixed name means a quick second tap replaces the pending dismissal
     * instead of adding another. If onSplashPause runs within the 200 ms, the dismissal only sets
     * the flag, and the next onSplashResume removes the splash.
     */
    private void onNativeSplashAdDismissedDelay() {
        ScheduledManager.getInstance().cancel("onNativeSplashAdDismissedDelay");
        SimpleTrigger task = new SimpleTrigger("onNativeSplashAdDismissedDelay", new Date(System.currentTimeMillis() + 200),
                new Job() {
                    @Override
                    public void execute(Trigger trigger) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onNativeSplashAdDismissed();
                            }
                        });
                    }
                });
        ScheduledManager.getInstance().schedule(task);

    }

    /**
     * While the splash is resumed (flag true), the end of the countdown calls removeULSplash at
     * once. While it is paused (flag false), the call only sets the flag, and the next
     * onSplashResume sees true and calls back in here to remove it.
     */
    private void calcCanJump() {
        if (mSplashCanJump) {
            ULSplashActivity.removeULSplash();
        } else {
            mSplashCanJump = true;
        }
    }

    /**
     * The cap keys go in click key first, then show key, and onNativeAdvShow hands them to
     * checkOverload before any load is requested.
     */
    @Override
    public void showBannerAdv(JsonValue json) {
        List<String> list = new ArrayList<>();
        list.add("s_sdk_adv_oppo_banner_click_num");
        list.add("s_sdk_adv_oppo_banner_show_num");
        onNativeAdvShow(advType.typeBanner, json.asObject(), list);
    }

    @Override
    public void showInterstitialAdv(JsonValue json) {
        List<String> list = new ArrayList<>();
        list.add("s_sdk_adv_oppo_inter_click_num");
        list.add("s_sdk_adv_oppo_inter_show_num");
        onNativeAdvShow(advType.typeInterstitial, json.asObject(), list);
    }

    @Override
    public void showGiftAdv(JsonValue json) {
    }

    @Override
    public void showIconAdv(JsonValue json) {
    }

    @Override
    public void showUrlAdv(JsonValue json) {
    }

    @Override
    public void showEmbeddedAdv(JsonValue json) {
        List<String> list = new ArrayList<>();
        list.add("s_sdk_adv_oppo_embedded_click_num");
        list.add("s_sdk_adv_oppo_embedded_show_num");
        onNativeAdvShow(advType.typeEmbedded, json.asObject(), list);
    }

    @SuppressLint("DefaultLocale")
    private void onNativeAdvShow(final advType enumType, final JsonObject gameJson, final List<String> list) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String advTypeStr = enumType.name();
                // Drops the "type" prefix of the enum name: typeBanner gives "banner",
                // typeInterstitial gives "interstitial" and typeEmbedded gives "embedded". This
                // string is used only in the request and over-cap records.
                final String typeStr = advTypeStr.substring(4, advTypeStr.length()).toLowerCase();

                final String advId = gameJson.get("advId").asString();
                final String advGroupId = getBaseAdvInfoGroupIdById(advId);
                final String advEventDesc = ULTool.GetJsonVal(gameJson, "tag", "");
                JsonObject paramListObj = ULTool.getCopOrConfigObject("o_sdk_adv_oppo_native_parameter_list", null);
                final String param = paramListObj.get(advGroupId).asString();
                // Unlike the splash path, these records go out as "eventULAccountTask" events
                // instead of direct ULAccountTask.postData calls.
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), TAG, typeStr, "branchAdvRequest", "", advGroupId, advId, advEventDesc, "", param));
                // Over the cap, no load is requested: the type gets showFailed, an
                // "eventShowOppoAdvCallBack" event is sent and a failed record follows.
                boolean advOverLoad = ULCountManager.getInstance().checkOverload(list);
                if (advOverLoad) {
                    ULLog.e(TAG, "已达到广告限制上限,不再展示广告");
                    showFailed(enumType, gameJson);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "已达到广告限制上限,不再展示广告");
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                            ULTool.getStrArray(String.valueOf(3), TAG, typeStr, "failed", "已达到广告限制上限,不再展示广告", advGroupId, advId, advEventDesc, "", param));
                    return;
                }
                // Stored only after the cap check passes, so a request that hits the cap leaves
                // the earlier tag for this advId in place.
                tagMap.put(advId, advEventDesc);
                final boolean isStopDispatch = ULTool.GetJsonValBoolean(gameJson, "isStopDispatch", false);
                // Switched back to the game activity on each request, because a splash request
                // points the cacher at the splash activity.
                nativeAdvItemCacher.setActivity(NorroViaManager.getGameActivity());
                nativeAdvItemCacher.getAdvItem(advGroupId, gameJson, new ULNativeAdvItemCacher.CacheCallback() {
                    @Override
                    public void onGetAdItem(final JsonObject gameJson, final Object _response) {
                        ULNativeAdvResponseDataItem item = (ULNativeAdvResponseDataItem) _response;
                        INativeAdvanceData response = (INativeAdvanceData) item.getResponse();
                        INativeAdFile iNativeAdFile = null;
                        JsonObject nativeDataJson = new JsonObject();
                        // Takes the first image file and sets fileMode to "img". If there is none,
                        // it falls back to the first icon file and leaves fileMode unset. With
                        // neither, the response is handled as "no ad".
                        if (response.getImgFiles() != null && response.getImgFiles().size() > 0) {
                            iNativeAdFile = response.getImgFiles().get(0);
                        }

                        if (iNativeAdFile != null) {
                            nativeDataJson.set("fileMode", "img");
                        } else if(response.getIconFiles() != null && response.getIconFiles().size() > 0){
                            iNativeAdFile = response.getIconFiles().get(0);
                        }

                        if (iNativeAdFile != null) {
                            String url = iNativeAdFile.getUrl() != null ? iNativeAdFile.getUrl() : "";
                            String title = response.getTitle();
                            if (title == null || title.isEmpty()) {
                                title = DEFAULT_TITLE;
                            }
                            String desc = response.getDesc();
                            if (desc == null || desc.isEmpty()) {
                                desc = DEFAULT_DESC;
                            }
                            nativeDataJson.set("url", url);
                            nativeDataJson.set("title", title);
                            nativeDataJson.set("desc", desc);
                            nativeDataJson.set("targetTitle", "查看详情");
                            // The game gets url, title, desc and targetTitle. Exposure counting
                            // and the success record then happen right away on load, not on a
                            // separate display event.
                            showNativeAdvResultSuccess(nativeDataJson, gameJson);
                            onExposureAdv(gameJson, _response);

                        } else {
                            // The type here comes from the config through getBaseAdvInfoTypeById,
                            // not from typeStr, and it is used both for showNextAdv and for the
                            // record.
                            String advId = gameJson.get("advId").asString();
                            String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                            String advEventDesc = ULTool.GetJsonVal(gameJson, "tag", "");
                            String type = ULModuleBaseAdv.getBaseAdvInfoTypeById(advId);
                            showNextAdv(getAdvType(type), gameJson, isStopDispatch);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", "no ad");
                            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                                    ULTool.getStrArray(String.valueOf(3), TAG, type, "failed", "no ad", advGroupId, advId, advEventDesc, "", param));

                        }
                    }

                    @Override
                    public void onGetAdItemFailed(JsonObject gameJson, Object response, Object error) {
                        String errorMsg = "";
                        if (error != null) {
                            errorMsg = error.toString();
                        }
                        // The failure result carries the same four keys as success, each one
                        // empty, so the receiver always sees the same shape.
                        JsonObject nativeDataJson = new JsonObject();
                        nativeDataJson.set("url", "");
                        nativeDataJson.set("title", "");
                        nativeDataJson.set("desc", "");
                        nativeDataJson.set("targetTitle", "");
                        showNativeAdvResultFailed(nativeDataJson, gameJson);
                        String advId = gameJson.get("advId").asString();
                        String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                        String advEventDesc = ULTool.GetJsonVal(gameJson, "tag", "");
                        String type = ULModuleBaseAdv.getBaseAdvInfoTypeById(advId);
                        showNextAdv(getAdvType(type), gameJson, isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", errorMsg);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                                ULTool.getStrArray(String.valueOf(3), TAG, type, "failed", errorMsg, advGroupId, advId, advEventDesc, "", param));
                    }
                });
            }
        });
    }

    /**
     * Calls showAdv, then adds one to the show count for the configured type. Only "interstitial",
     * "banner" and "embedded" are counted, and these are the keys whose caps were set in
     * initModuleAdv.
     */
    private void onExposureAdv(JsonObject gameJson, Object response) {
        String advId = gameJson.get("advId").asString();
        String type = getBaseAdvInfoTypeById(advId);
        String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
        String advEventDesc = ULTool.GetJsonVal(gameJson, "tag", "");
        showAdv(getAdvType(type), gameJson);
        switch (type) {
            case "interstitial":
                ULCountManager.getInstance().post("s_sdk_adv_oppo_inter_show_num", 1);
                break;
            case "banner":
                ULCountManager.getInstance().post("s_sdk_adv_oppo_banner_show_num", 1);
                break;
            case "embedded":
                ULCountManager.getInstance().post("s_sdk_adv_oppo_embedded_show_num", 1);
                break;
            default:
                break;
        }

        ULNativeAdvResponseDataItem item = (ULNativeAdvResponseDataItem) response;
        INativeAdvanceData nativeResponse = (INativeAdvanceData) item.getResponse();
        String nativeAdvTitle = nativeResponse.getTitle();
        if (nativeAdvTitle == null || nativeAdvTitle.isEmpty()) {
            nativeAdvTitle = DEFAULT_TITLE;
        }
        if (nativeAdvTitle.length() > 6) {
            nativeAdvTitle = nativeAdvTitle.substring(0, 6);
        }
        // Parameter looked up in the cacher's map by the response object handed to the load
        // callback; an absent entry is sent in the record as null.
        String advParam = nativeAdvItemCacher.nativeItemParamsMap.get(response);
        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                ULTool.getStrArray(String.valueOf(3), TAG, type, "success", "", advGroupId, advId, advEventDesc, nativeAdvTitle, advParam));
    }

    /**
     * Handles a click that the game reports for a banner, interstitial or embedded ad; the click
     * data is read only for advId.
     */
    private void showNativeAdvClick(final JsonValue data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonObject dataJson = data.asObject();
                String advId = dataJson.get("advId").asString();
                String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                String type = ULModuleBaseAdv.getBaseAdvInfoTypeById(advId);
                String advEventDesc = tagMap.get(advId);
                advEventDesc = advEventDesc == null ? "" : advEventDesc;
                // Takes the item the cacher returns for this group. Null means there is nothing to
                // click, and a "clickfailed" record with empty title and parameter is sent.
                ULNativeAdvResponseDataItem item = (ULNativeAdvResponseDataItem) nativeAdvItemCacher.pollUsingItem(advGroupId);
                if (item == null) {
                    showNativeClickResultFailed(data);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                            ULTool.getStrArray(String.valueOf(3), TAG, type, "clickfailed", "", advGroupId, advId, advEventDesc, "", ""));
                } else {
                    // Order of a successful click: the item's own click, the result for the game,
                    // the click callback, the click count, the record, and then disposal.
                    item.onClick();
                    showNativeClickResultSuccess(dataJson);
                    ULCallBackManager.getInstance().clickCallBack(1, "show adv clicked", dataJson);
                    switch (type) {
                        case "interstitial":
                            ULCountManager.getInstance().post("s_sdk_adv_oppo_inter_click_num", 1);
                            break;
                        case "banner":
                            ULCountManager.getInstance().post("s_sdk_adv_oppo_banner_click_num", 1);
                            break;
                        case "embedded":
                            ULCountManager.getInstance().post("s_sdk_adv_oppo_embedded_click_num", 1);
                            break;
                        default:
                            break;
                    }
                    INativeAdvanceData nativeResponse = (INativeAdvanceData) item.getResponse();
                    String nativeAdvTitle = nativeResponse.getTitle();
                    if (nativeAdvTitle == null || nativeAdvTitle.isEmpty()) {
                        nativeAdvTitle = DEFAULT_TITLE;
                    }
                    if (nativeAdvTitle.length() > 6) {
                        nativeAdvTitle = nativeAdvTitle.substring(0, 6);
                    }
                    String advParam = nativeAdvItemCacher.nativeItemParamsMap.get(item);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                            ULTool.getStrArray(String.valueOf(3), TAG, type, "clicked", "", advGroupId, advId, advEventDesc, nativeAdvTitle, advParam));
                    // Disposed last, after its title and parameter have been read for the record,
                    // so each item polled here serves one click.
                    item.onDispose();
                }
            }
        });
    }

    /**
     * Close from the game: sends the close result and calls showClose for the configured type. No
     * cached item is touched here.
     */
    private void showNativeAdvClose(final JsonValue data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonObject dataJson = data.asObject();
                String advId = dataJson.get("advId").asString();
                final String type = ULModuleBaseAdv.getBaseAdvInfoTypeById(advId);
                showNativeCloseResultSuccess(data);
                showClose(getAdvType(type), data.asObject());
            }
        });
    }

    @Override
    public void closeAdv(JsonValue json) {
    }

    @Override
    public void onShowSuccess(advType type) {

    }

    @Override
    public void onShowFailed(advType type) {

    }

    @Override
    public void onShowCancel(advType type) {

    }

    private void addListener() {
        // All four show listeners stop propagation before handling the event; the close and click
        // listeners below do not.
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeSplashAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showSplashAdv((JsonValue) event.data);
            }
        });

        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeInterAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showInterstitialAdv((JsonValue) event.data);
            }
        });

        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeBannerAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showBannerAdv((JsonValue) event.data);
            }
        });

        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeEmbeddedAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showEmbeddedAdv((JsonValue) event.data);
            }
        });

        // Close and click come in under "/c/closeNativeAdv" and "/c/clickNativeAdv", with the
        // advId in the event data.
        ULEventDispatcher.getInstance().addEventListener("/c/closeNativeAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                showNativeAdvClose((JsonValue) event.data);
            }
        });

        ULEventDispatcher.getInstance().addEventListener("/c/clickNativeAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                showNativeAdvClick((JsonValue) event.data);
            }
        });
    }

    @Override
    public void onDisposeModule() {

    }

    /**
     * This module handles no JSON API, RPC or channel-info calls, and all three methods return
     * null.
     */
    @Override
    public String onJsonAPI(String paramInJson) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject baseChannelInfo) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonRpcCallStr) {
        return null;
    }

    @Override
    public void onSplashCreate() {
    }

    @Override
    public void onSplashStart() {
    }

    /**
     * A resume that finds the flag already set means a dismissal happened while the splash was
     * paused, so calcCanJump removes the splash now. Otherwise the flag is set so that the next
     * dismissal removes it directly.
     */
    @Override
    public void onSplashResume() {
        if (mSplashCanJump) {
            calcCanJump();
        }
        mSplashCanJump = true;
    }

    @Override
    public void onSplashPause() {
        // Clearing the flag means a dismissal that arrives while the splash is paused only sets it
        // again, and removal waits for onSplashResume.
        mSplashCanJump = false;
    }

    @Override
    public void onSplashStop() {
    }

    @Override
    public void onSplashRestart() {
    }

    @Override
    public void onSplashDestroy() {
    }

    @Override
    public void onSplashActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSplashDispatchTouchEvent(MotionEvent event) {
    }
}
