package cn.norrovia.core;

import android.app.Activity;

import cn.norrovia.core.myinterface.ULINativeAdvItem;
import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;
import cn.norrovia.core.myinterface.ULINativeAdvItemProvider;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

/**
 * Loads native ads for advert groups. A group's entry in the parameter list names one ad position
 * id, or several split by commas, which its entry in the probability list may weigh. Each
 * position's item is made once by the provider and reused; loaded items stay in use for their
 * group until polled.
 */
public class ULNativeAdvItemCacher implements ULINativeAdvItemCallback {

    public interface CacheCallback {
        void onGetAdItem(JsonObject gameJson, Object item);

        void onGetAdItemFailed(JsonObject gameJson, Object item, Object error);
    }

    private static class Request {
        final String groupId;
        final CacheCallback callback;

        Request(String groupId, CacheCallback callback) {
            this.groupId = groupId;
            this.callback = callback;
        }
    }

    /** A loaded item, to the ad position id it came from. */
    public final HashMap<Object, String> nativeItemParamsMap = new HashMap<>();

    private final JsonObject paramList;
    private final JsonObject probabilityList;
    private final ULINativeAdvItemProvider provider;
    private final Random random = new Random();
    private final HashMap<String, ULINativeAdvItem> items = new HashMap<>();
    private final HashMap<String, LinkedList<Request>> requests = new HashMap<>();
    private final HashMap<String, LinkedList<Object>> usingItems = new HashMap<>();
    private Activity activity;

    public ULNativeAdvItemCacher(JsonObject advInfo, JsonObject paramList, JsonObject probabilityList,
                                 ULINativeAdvItemProvider provider) {
        this.paramList = paramList;
        this.probabilityList = probabilityList;
        this.provider = provider;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void getAdvItem(String groupId, JsonObject gameJson, CacheCallback callback) {
        String param = pickParam(groupId);
        ULINativeAdvItem item = items.get(param);
        if (item == null) {
            item = provider.getItem(activity, param, this);
            items.put(param, item);
        }
        requests.computeIfAbsent(param, k -> new LinkedList<>()).offer(new Request(groupId, callback));
        item.load(gameJson);
    }

    /** The oldest item in use for the group, taken out of use; null when none. */
    public Object pollUsingItem(String groupId) {
        LinkedList<Object> using = usingItems.get(groupId);
        return using == null ? null : using.poll();
    }

    @Override
    public void onGetItemSuccessed(JsonObject gameJson, Object item, String advParam) {
        Request request = requests.get(advParam).poll();
        nativeItemParamsMap.put(item, advParam);
        usingItems.computeIfAbsent(request.groupId, k -> new LinkedList<>()).offer(item);
        request.callback.onGetAdItem(gameJson, item);
    }

    @Override
    public void onGetItemFailed(JsonObject gameJson, Object item, String advParam, String errMsg) {
        requests.get(advParam).poll().callback.onGetAdItemFailed(gameJson, item, errMsg);
    }

    void forget(Object item) {
        nativeItemParamsMap.remove(item);
        for (LinkedList<Object> using : usingItems.values()) {
            using.remove(item);
        }
    }

    /** One of the group's ad position ids, picked at random by weight. */
    private String pickParam(String groupId) {
        String[] params = ULTool.GetJsonVal(paramList, groupId, "").split(",");
        String[] weights = ULTool.GetJsonVal(probabilityList, groupId, "").split(",");
        int[] weightOf = new int[params.length];
        int total = 0;
        for (int i = 0; i < params.length; i++) {
            weightOf[i] = i < weights.length && !weights[i].trim().isEmpty() ? Integer.parseInt(weights[i].trim()) : 1;
            total += weightOf[i];
        }
        int pick = total > 0 ? random.nextInt(total) : 0;
        for (int i = 0; i < params.length; i++) {
            pick -= weightOf[i];
            if (pick < 0) {
                return params[i].trim();
            }
        }
        return params[0].trim();
    }
}
