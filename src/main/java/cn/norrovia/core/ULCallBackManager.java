/*
 * Reports click results to the game as a /c/clickCallBack event whose data object holds the code,
 * the message and the extra data.
 */
package cn.norrovia.core;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/** Tells the game of SDK-side events that it may react to. */
public class ULCallBackManager {
    private static ULCallBackManager instance;

    /**
     * Creates the single instance on first use; the method is synchronized so that concurrent
     * first calls share that one instance.
     */
    public static synchronized ULCallBackManager getInstance() {
        if (instance == null) {
            instance = new ULCallBackManager();
        }
        return instance;
    }

    public void clickCallBack(int code, String msg, JsonValue data) {
        NorroViaManager.JsonRpcCall("/c/clickCallBack",
                new JsonObject().add("code", code).add("msg", msg).add("data", data));
    }
}
