package cn.norrovia.core;

import java.util.HashMap;
import java.util.List;

/** In-memory counts with caps; a cap of 0 means no cap. */
public class ULCountManager {
    private static ULCountManager instance;

    private final HashMap<String, Integer> maxMap = new HashMap<>();
    private final HashMap<String, Integer> countMap = new HashMap<>();

    public static synchronized ULCountManager getInstance() {
        if (instance == null) {
            instance = new ULCountManager();
        }
        return instance;
    }

    public synchronized void setMax(String key, int max) {
        maxMap.put(key, max);
    }

    public synchronized void post(String key, int count) {
        countMap.merge(key, count, Integer::sum);
    }

    /** True when one of the keys has a cap above 0 and has reached it. */
    public synchronized boolean checkOverload(List<String> keys) {
        for (String key : keys) {
            int max = maxMap.getOrDefault(key, 0);
            if (max > 0 && countMap.getOrDefault(key, 0) >= max) {
                return true;
            }
        }
        return false;
    }
}
