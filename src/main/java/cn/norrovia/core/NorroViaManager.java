/*
 * Creates, wires and drives the SDK's modules from the game activity. onCreate stores the activity
 * first, because ULConfig reads the config through it. It then builds the module list from the
 * config's class names, sorts the modules into the sdk, ad and lifecycle lists, and initialises
 * them. After that it registers the /c/showAdv, /c/pay, /c/exitGame and /c/getChannelInfo
 * listeners and starts the splash screen. Later lifecycle calls go out in the stored lifecycle
 * order, and onDestroy also disposes every module. The static lists are shared with
 * ULModuleBaseAdv and ULSplashActivity, so onCreate must run before either of them uses the lists.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/**
 * The SDK's start. The game activity hands itself to onCreate, which creates the modules named in
 * the config, connects them and registers the game's requests; the game forwards its lifecycle
 * here.
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";

    /**
     * Null until onCreate runs; ULConfig opens the asset file through this activity.
     */
    private static Activity gameActivity;
    /**
     * Holds the modules in the order their class names appear in s_sdk_module_list; the sdk and ad
     * lists are filled from it in the same order.
     */
    static final List<ULModuleBase> modules = new ArrayList<>();
    static final List<ULModuleBaseSdk> sdkModules = new ArrayList<>();
    static final List<ULModuleBaseAdv> advModules = new ArrayList<>();
    /**
     * Filled by onCreate in the sorted order built there, not in creation order.
     */
    private static final List<ULILifeCycle> lifeCycleModules = new ArrayList<>();

    public static Activity getGameActivity() {
        return gameActivity;
    }

    /** Dispatches the event named method with params as its data: the game and the SDK talk so. */
    public static void JsonRpcCall(String method, JsonObject params) {
        // The dispatch is synchronous, so every listener of method has run on the caller's thread
        // before this returns.
        ULEventDispatcher.getInstance().dispatchEventWith(method, params);
    }

    public static void onCreate(Activity activity) {
        // Must be set before the config is read on the next line, since
        // ULConfig.getConfigJsonObject opens the asset through getGameActivity().
        gameActivity = activity;
        for (JsonValue className : ULConfig.getConfigJsonObject().get("s_sdk_module_list").asArray()) {
            try {
                // Each class needs a public no-argument constructor; if loading or constructing it
                // fails reflectively, the error is logged and the module is skipped while the rest
                // keep their order.
                modules.add((ULModuleBase) Class.forName(className.asString()).getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                ULLog.e(TAG, "cannot create module " + className + ": " + e);
            }
        }
        // A module that extends both bases lands in both lists.
        for (ULModuleBase module : modules) {
            if (module instanceof ULModuleBaseSdk) {
                sdkModules.add((ULModuleBaseSdk) module);
            }
            if (module instanceof ULModuleBaseAdv) {
                advModules.add((ULModuleBaseAdv) module);
            }
        }
        // The lifecycle reaches the sdk modules by their sort level, then the other modules.
        List<ULModuleBase> lifeCycleOrder = new ArrayList<>(modules);
        // List.sort is stable, so for modules created as [adv X, sdk A (levelSecond), sdk B
        // (levelFirst)] the keys are MAX_VALUE, 1 and 0, which gives [B, A, X]; equal keys keep
        // their creation order.
        lifeCycleOrder.sort(Comparator.comparingInt(module -> module instanceof ULModuleBaseSdk
                ? ((ULModuleBaseSdk) module).getSortLevel().ordinal() : Integer.MAX_VALUE));
        for (ULModuleBase module : lifeCycleOrder) {
            if (module instanceof ULILifeCycle) {
                lifeCycleModules.add((ULILifeCycle) module);
            }
        }
        // Every module is initialised before any ad module's initModuleAdv, and both happen before
        // the listeners exist and before any lifecycle onCreate.
        for (ULModuleBase module : modules) {
            module.onInitModule();
        }
        for (ULModuleBaseAdv module : advModules) {
            module.initModuleAdv();
        }
        addListeners();
        forEachLifeCycle(ULILifeCycle::onCreate);
        // The splash starts last, because its onCreate calls showAdv, which needs advModules
        // filled and the ad modules initialised.
        activity.startActivity(new Intent(activity, ULSplashActivity.class));
    }

    private static void addListeners() {
        ULEventDispatcher dispatcher = ULEventDispatcher.getInstance();
        // The event data must be a JSON object, since asObject is called on it.
        dispatcher.addEventListener("/c/showAdv", 0, event -> showAdv(((JsonValue) event.data).asObject()));
        // The module with the highest payPriority takes the request; every priority is 0 unless a
        // module sets it. Collections.max throws when sdkModules is empty.
        dispatcher.addEventListener("/c/pay", 0, event -> Collections.max(sdkModules,
                Comparator.comparingInt(module -> module.ulPriority.payPriority)).onOpenPay((JsonValue) event.data));
        dispatcher.addEventListener("/c/exitGame", 0, event -> Collections.max(sdkModules,
                Comparator.comparingInt(module -> module.ulPriority.exitPriority)).onExitGame((JsonValue) event.data));
        // The reply arrives as a separate /c/getChannelInfoResult event, dispatched synchronously
        // from inside this listener.
        dispatcher.addEventListener("/c/getChannelInfo", 0, event -> {
            JsonObject channelInfo = new JsonObject();
            // payInfo is added only when the config has s_sdk_common_base_pay_info.
            JsonObject basePayInfo = ULModuleBaseSdk.getBasePayInfo();
            if (basePayInfo != null) {
                channelInfo.add("payInfo", basePayInfo);
            }
            for (ULModuleBase module : modules) {
                JsonObject result = module.onResultChannelInfo(channelInfo);
                // Modules see the object in creation order, and each one gets whatever the
                // previous one returned, or the unchanged object when it returned null.
                channelInfo = result != null ? result : channelInfo;
            }
            JsonRpcCall("/c/getChannelInfoResult", channelInfo);
        });
    }

    /** /c/showAdv {advId, tag, isStopDispatch}: to the first ad module that takes the adv's type. */
    static void showAdv(JsonObject json) {
        // An advId whose type string matches no adv type yields a null type; dispatchShowAdv then
        // returns false, and the game gets a failed result whose type is "".
        String advId = ULTool.GetJsonVal(json, "advId", "");
        ULModuleBaseAdv.advType type = ULModuleBaseAdv.getAdvType(ULModuleBaseAdv.getBaseAdvInfoTypeById(advId));
        // Passing null as the starting module makes the dispatch begin at the first ad module.
        if (!ULModuleBaseAdv.dispatchShowAdv(type, json, null)) {
            ULModuleBaseAdv.sendShowAdvResult(type, json, "failed");
        }
    }

    /**
     * Runs the call on every lifecycle module in lifeCycleModules order, on the caller's thread.
     */
    private static void forEachLifeCycle(Consumer<ULILifeCycle> call) {
        for (ULILifeCycle module : lifeCycleModules) {
            call.accept(module);
        }
    }

    public static void onStart() {
        forEachLifeCycle(ULILifeCycle::onStart);
    }

    public static void onResume() {
        forEachLifeCycle(ULILifeCycle::onResume);
    }

    public static void onPause() {
        forEachLifeCycle(ULILifeCycle::onPause);
    }

    public static void onStop() {
        forEachLifeCycle(ULILifeCycle::onStop);
    }

    public static void onRestart() {
        forEachLifeCycle(ULILifeCycle::onRestart);
    }

    public static void onDestroy() {
        forEachLifeCycle(ULILifeCycle::onDestroy);
        // Disposal runs in creation order, after every lifecycle module has had onDestroy.
        for (ULModuleBase module : modules) {
            module.onDisposeModule();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        forEachLifeCycle(module -> module.onActivityResult(requestCode, resultCode, data));
    }

    public static void onBackPressed() {
        forEachLifeCycle(ULILifeCycle::onBackPressed);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        forEachLifeCycle(module -> module.onConfigurationChanged(newConfig));
    }

    public static void onNewIntent(Intent intent) {
        forEachLifeCycle(module -> module.onNewIntent(intent));
    }

    public static void onAttachedToWindow() {
        forEachLifeCycle(ULILifeCycle::onAttachedToWindow);
    }
}
