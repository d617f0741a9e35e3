package cn.norrovia.core;

import com.eclipsesource.json.JsonObject;

/** A module of the SDK, created by NorroViaManager from the config's module list. */
public abstract class ULModuleBase {

    public abstract void onInitModule();

    public void onDisposeModule() {
    }

    public String onJsonAPI(String paramInJson) {
        return null;
    }

    public String onJsonRpcCall(String jsonRpcCallStr) {
        return null;
    }

    /** May change the channel info in place, or return a replacement (null: keep it). */
    public JsonObject onResultChannelInfo(JsonObject baseChannelInfo) {
        return null;
    }
}
