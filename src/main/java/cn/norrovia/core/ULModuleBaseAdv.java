/*
 * Base for ad modules, plus the static routing of /c/showAdv among them. A request's advId is
 * looked up in the config's s_sdk_common_base_adv_info to get a type string, which getAdvType maps
 * to an advType. dispatchShowAdv then walks NorroViaManager.advModules, skips modules that
 * disabled that type, and calls the matching show method on the first one left. The chosen module
 * answers through showAdv, showFailed or showClose, or through showNextAdv, which moves the
 * request on to the next eligible module. Results reach the game as /c/showAdvResult or the
 * native-ad result events, unless the request carries isStopDispatch.
 */
package cn.norrovia.core;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * An ad module. /c/showAdv goes to the first ad module, in creation order, that is not disabled
 * for the adv's type; showNextAdv hands it on to the next one.
 */
public abstract class ULModuleBaseAdv extends ULModuleBase {

    /**
     * Every constant name begins with the four letters "type", which getAdvType and typeName
     * strip, so renaming a constant changes the string used in the config and in results.
     */
    public enum advType {typeSplash, typeBanner, typeInterstitial, typeEmbedded, typeVideo, typeUrl, typeIcon, typeGift}

    /**
     * Kept per instance; each ad module keeps its own set of types it refuses.
     */
    private final EnumSet<advType> disabledTypes = EnumSet.noneOf(advType.class);

    public ULModuleBaseAdv() {
        // This runs from the base constructor, before the subclass's own field initializers and
        // constructor body, so it sees the subclass's fields at their default values.
        onConstructorAdv();
    }

    public abstract void initModuleAdv();

    public abstract void onConstructorAdv();

    public abstract void showSplashAdv(JsonValue json);

    public abstract void showBannerAdv(JsonValue json);

    public abstract void showInterstitialAdv(JsonValue json);

    public abstract void showEmbeddedAdv(JsonValue json);

    public abstract void showVideoAdv(JsonValue json);

    public abstract void showUrlAdv(JsonValue json);

    public abstract void showIconAdv(JsonValue json);

    public abstract void showGiftAdv(JsonValue json);

    public abstract void closeAdv(JsonValue json);

    public abstract void onShowSuccess(advType type);

    public abstract void onShowFailed(advType type);

    public abstract void onShowCancel(advType type);

    /** Keeps this module out of the dispatch of these types. */
    public void setDisableAdvPriority(advType... types) {
        // Types only accumulate; nothing here takes a type out of the set again.
        disabledTypes.addAll(Arrays.asList(types));
    }

    public static String getBaseAdvInfoTypeById(String advId) {
        return ULTool.GetJsonVal(getBaseAdvInfo(advId), "type", "");
    }

    public static String getBaseAdvInfoGroupIdById(String advId) {
        return ULTool.GetJsonVal(getBaseAdvInfo(advId), "groupId", "");
    }

    private static JsonObject getBaseAdvInfo(String advId) {
        // Reads the entry for advId under s_sdk_common_base_adv_info.
        JsonObject advInfo = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_common_base_adv_info", null);
        return ULTool.GetJsonValObject(advInfo, advId, null);
    }

    /**
     * Reverses the prefix stripping done by typeName and by ULOppoNativeAdv.onNativeAdvShow, so
     * "banner" gives typeBanner. An unknown string gives null, and that null is passed on to
     * showNextAdv and showClose.
     */
    protected static ULModuleBaseAdv.advType getAdvType(String type) {
        ULModuleBaseAdv.advType enumType = null;
        try {
            advType[] enums = advType.values();
            for (advType value : enums) {
                String advTypeStr = value.name();
                // For example, "typeInterstitial" becomes "interstitial", which then matches the
                // config's type string exactly, case included.
                String typeStr = advTypeStr.substring(4, advTypeStr.length()).toLowerCase();
                if (typeStr.equals(type)) {
                    enumType = value;
                    return enumType;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enumType;
    }

    private static String typeName(advType type) {
        return type == null ? "" : type.name().substring(4).toLowerCase();
    }

    /**
     * Gives the request to the first ad module after the given one (null: from the first) that is
     * not disabled for the type; false when none is left.
     */
    static boolean dispatchShowAdv(advType type, JsonObject json, ULModuleBaseAdv after) {
        List<ULModuleBaseAdv> modules = NorroViaManager.advModules;
        // indexOf(null) is -1, so the walk starts at index 0. For modules [A, B, C] with B
        // disabled for typeVideo, A's showNextAdv starts at index 1, skips B and hands the request
        // to C. A null type skips the loop and returns false.
        for (int i = modules.indexOf(after) + 1; type != null && i < modules.size(); i++) {
            ULModuleBaseAdv module = modules.get(i);
            if (!module.disabledTypes.contains(type)) {
                // The chosen module must later answer through showAdv, showFailed, showClose or
                // showNextAdv; this call only starts the show.
                module.show(type, json);
                return true;
            }
        }
        return false;
    }

    private void show(advType type, JsonObject json) {
        // The type is never null here, because dispatchShowAdv checks it before calling.
        switch (type) {
            case typeSplash: showSplashAdv(json); break;
            case typeBanner: showBannerAdv(json); break;
            case typeInterstitial: showInterstitialAdv(json); break;
            case typeEmbedded: showEmbeddedAdv(json); break;
            case typeVideo: showVideoAdv(json); break;
            case typeUrl: showUrlAdv(json); break;
            case typeIcon: showIconAdv(json); break;
            case typeGift: showGiftAdv(json); break;
        }
    }

    public void showNextAdv(advType type, JsonObject json, boolean isStopDispatch) {
        // With isStopDispatch the request is not passed on; it fails at once from this module.
        if (isStopDispatch || !dispatchShowAdv(type, json, this)) {
            showFailed(type, json);
        }
    }

    public void showAdv(advType type, JsonObject json) {
        // The game is told before the module's own onShowSuccess hook runs.
        sendShowAdvResult(type, json, "success");
        onShowSuccess(type);
    }

    /** The adv failed for good; a splash is removed. */
    public void showFailed(advType type, JsonObject json) {
        sendShowAdvResult(type, json, "failed");
        onShowFailed(type);
        if (type == advType.typeSplash) {
            // Without this the splash activity would stay over the game after a failed splash.
            ULSplashActivity.removeULSplash();
        }
    }

    public void showClose(advType type, JsonObject json) {
        sendShowAdvResult(type, json, "close");
        onShowCancel(type);
    }

    static void sendShowAdvResult(advType type, JsonValue json, String state) {
        // Sends {advId, state, type}, where type is the lowercase name without its prefix, or ""
        // for a null type.
        callGame("/c/showAdvResult", json, result(json, state).add("type", typeName(type)));
    }

    public void showNativeAdvResultSuccess(JsonObject data, JsonObject json) {
        callGame("/c/showNativeAdvResult", json, result(json, "success").add("data", data));
    }

    public void showNativeAdvResultFailed(JsonObject data, JsonObject json) {
        callGame("/c/showNativeAdvResult", json, result(json, "failed").add("data", data));
    }

    public void showNativeClickResultSuccess(JsonValue json) {
        callGame("/c/clickNativeAdvResult", json, result(json, "success"));
    }

    public void showNativeClickResultFailed(JsonValue json) {
        callGame("/c/clickNativeAdvResult", json, result(json, "failed"));
    }

    public void showNativeCloseResultSuccess(JsonValue json) {
        callGame("/c/closeNativeAdvResult", json, result(json, "success"));
    }

    private static JsonObject result(JsonValue json, String state) {
        // json must be an object; a missing advId is sent as "".
        return new JsonObject().add("advId", ULTool.GetJsonVal(json.asObject(), "advId", "")).add("state", state);
    }

    /** A request made inside the SDK (isStopDispatch) gets no result call to the game. */
    private static void callGame(String method, JsonValue json, JsonObject result) {
        // A missing isStopDispatch counts as false, so the game is told by default.
        if (!ULTool.GetJsonValBoolean(json.asObject(), "isStopDispatch", false)) {
            NorroViaManager.JsonRpcCall(method, result);
        }
    }
}
