package cn.norrovia.core;

import java.util.HashMap;
import java.util.List;

/**
 * Counts shows and clicks in memory against their caps. A cap of 0 or less means no limit.
 */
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
        countMap.put(key, get(countMap, key) + count);
    }

    /**
     * True when any key's count has reached its cap.
     */
    public synchronized boolean checkOverload(List<String> keys) {
        for (String key : keys) {
            int max = get(maxMap, key);
            if (max > 0 && get(countMap, key) >= max) {
                return true;
            }
        }
        return false;
    }

    private static int get(HashMap<String, Integer> map, String key) {
        Integer value = map.get(key);
        return value == null ? 0 : value;
    }
}
