/*
 * Keeps, per string key, the time of the last send in memory and reports how many whole seconds of
 * a cooldown remain. markSent starts a window and clearCooldown drops it. isReady is true once
 * remainingSeconds reaches zero. The window length is passed on each query rather than stored.
 */
package com.solririo.erp.employee.session;

import java.util.Date;
import java.util.HashMap;

/**
 * Tracks the last send time per key to enforce cooldowns
 */
public class CooldownManager {

    private static CooldownManager instance;

    public static synchronized CooldownManager getInstance() {
        if (instance == null) {
            instance = new CooldownManager();
        }
        return instance;
    }

    private HashMap<String, Long> lastSentTimes = new HashMap<>();

    public int remainingSeconds(String key, int cooldownSeconds) {
        int remainingSeconds = 0;
        if (lastSentTimes.containsKey(key)) {
            long lastSent = lastSentTimes.get(key);
            long cooldownEnd = lastSent + cooldownSeconds * 1000;
            Date now = new Date();
            if (now.getTime() < cooldownEnd) {
                // Rounds up, so a running cooldown never reports 0. With a 60 s cooldown, 59 400
                // ms left gives 59 + 1 = 60, and 400 ms left gives 0 + 1 = 1.
                remainingSeconds = (int) ((cooldownEnd - now.getTime()) / 1000) + 1;
            } else {
                // cooldownEnd reached
                remainingSeconds = 0;
            }
        } else {
            // key not found
            remainingSeconds = 0;
        }
        return remainingSeconds;
    }

    public void markSent(String key) {
        lastSentTimes.put(key, new Date().getTime());
    }

    public void clearCooldown(String key) {
        lastSentTimes.remove(key);
    }

    public boolean isReady(String key, int cooldownSeconds) {
        return remainingSeconds(key, cooldownSeconds) <= 0;
    }
}
