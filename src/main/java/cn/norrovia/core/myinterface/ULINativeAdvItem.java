package cn.norrovia.core.myinterface;

import com.eclipsesource.json.JsonObject;

/** Loads the native ads of one ad position. */
public interface ULINativeAdvItem {
    void load(JsonObject gameJson);
}
