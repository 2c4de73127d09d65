package com.cashfree.pg.cf_analytics.event;

import android.app.ActivityManager;
import android.content.Context;

import com.cashfree.pg.cf_analytics.AnalyticsManager;
import com.cashfree.pg.cf_analytics.database.UserEventRecord;
import com.cashfree.pg.network.NetworkUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * A user event as tracked: stamped with the current payment session's id, the network type, the
 * free RAM and the time, its params kept as JSON text.
 */
public class AnalyticsEvent extends UserEventRecord {

    /**
     * Reads the session id at construction, so AnalyticsManager must be initialized first. Null
     * params become "{}". screenName is not stored.
     */
    public AnalyticsEvent(String name, Map<String, String> params, String screenName, Context context) {
        super(AnalyticsManager.getInstance().getSessionId(), name, NetworkUtils.getNetworkType(context),
                freeRam(context), params == null ? "{}" : new JSONObject(params).toString(),
                System.currentTimeMillis());
    }

    private static String freeRam(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // availMem is a byte count.
        return String.valueOf(memoryInfo.availMem);
    }
}
