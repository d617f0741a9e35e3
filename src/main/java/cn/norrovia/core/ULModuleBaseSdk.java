/*
 * Base for channel modules that handle pay and exit. NorroViaManager sends /c/pay and /c/exitGame
 * to the module whose ULPriority value is highest. It also orders the lifecycle calls by
 * getSortLevel. payResult and exitGameResult run the module's hook, then report to the game; a
 * confirmed exit finishes the game activity.
 */
package cn.norrovia.core;

import android.app.Activity;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * A channel module for pay and exit. /c/pay and /c/exitGame go to the module with the highest pay
 * or exit priority.
 */
public abstract class ULModuleBaseSdk extends ULModuleBase {
    protected static final int PAY_PRIORITY_CHANNEL = 1;
    protected static final int EXIT_PRIORITY_CHANNEL = 1;

    public enum payState {paySuccess, payFailed, payCancel}

    public enum exitState {exitConfirm}

    /**
     * NorroViaManager sorts by ordinal, so levelFirst modules get lifecycle calls before
     * levelSecond and levelThird.
     */
    public enum sortLoopLevel {levelFirst, levelSecond, levelThird}

    /**
     * Both values start at 0; NorroViaManager reads the package-private fields directly when it
     * picks the pay or exit module.
     */
    public static class ULPriority {
        int payPriority = 0;
        int exitPriority = 0;

        public void setPayPriority(int payPriority) {
            this.payPriority = payPriority;
        }

        public void setExitPriority(int exitPriority) {
            this.exitPriority = exitPriority;
        }
    }

    /**
     * Each module has its own priorities and sets them through this object.
     */
    protected final ULPriority ulPriority = new ULPriority();

    public abstract void onOpenPay(JsonValue parms);

    public abstract JsonObject getPayInfoObj();

    public abstract void onOpenMoreGame(JsonValue parms);

    public abstract void onExitGame(JsonValue parms);

    public abstract void onPayResult(payState state);

    public abstract void onExitGameResult(exitState state);

    /** The order in which the game's lifecycle reaches the sdk modules. */
    public abstract sortLoopLevel getSortLevel();

    /** The config's s_sdk_common_base_pay_info: {payId: {price (in fen), proName, payPolicy}}. */
    public static JsonObject getBasePayInfo() {
        return ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_common_base_pay_info", null);
    }

    public void payResult(payState state, JsonObject params, boolean isStopDispatch) {
        onPayResult(state);
        if (!isStopDispatch) {
            // The game receives the enum name, for example "paySuccess", together with the
            // request's payId, which is "" when missing.
            NorroViaManager.JsonRpcCall("/c/payResult", new JsonObject()
                    .add("payId", ULTool.GetJsonVal(params, "payId", "")).add("state", state.name()));
        }
    }

    public void exitGameResult(exitState state, JsonValue params) {
        onExitGameResult(state);
        // The result is sent to the game for every state, before the activity is finished.
        NorroViaManager.JsonRpcCall("/c/exitGameResult", new JsonObject().add("state", state.name()));
        if (state == exitState.exitConfirm) {
            final Activity gameActivity = NorroViaManager.getGameActivity();
            // finish is posted to the UI thread, so this may be called from another thread.
            gameActivity.runOnUiThread(gameActivity::finish);
        }
    }
}
