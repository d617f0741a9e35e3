package cn.norrovia.core.myinterface;

import com.eclipsesource.json.JsonObject;

/** The answer of an item's load for the game request gameJson. */
public interface ULINativeAdvItemCallback {
    void onGetItemSuccessed(JsonObject gameJson, Object item, String advParam);

    void onGetItemFailed(JsonObject gameJson, Object item, String advParam, String errMsg);
}
