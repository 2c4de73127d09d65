/*
 * Serializes a PaymentEventRecord into one JSON object. The event's own fields sit at the top
 * level, followed by arrays of its user events and its exceptions, each in list order. The body is
 * encoded as UTF-8 and paired with the endpoint read from the manifest meta-data.
 */
package com.cashfree.pg.cf_analytics.network.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cashfree.pg.cf_analytics.crash.ExceptionRecord;
import com.cashfree.pg.cf_analytics.database.PaymentEventRecord;
import com.cashfree.pg.cf_analytics.database.UserEventRecord;
import com.cashfree.pg.network.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Builds the upload of one payment event, with its user events and exceptions, as a JSON POST to
 * the endpoint the app's manifest names in its "cashfree_pg_analytics_url" meta-data.
 */
public final class RequestFactory {

    private RequestFactory() {
    }

    /**
     * The top-level id comes from the id argument, not from record.getId(). The nested events and
     * exceptions carry no id of their own.
     */
    public static HttpRequest create(PaymentEventRecord record, String id, Context context) {
        JSONObject json = new JSONObject();
        try {
            JSONArray userEvents = new JSONArray();
            // Each event's fields go in under the USER_EVENT column names, and timestamp stays a
            // number.
            for (UserEventRecord event : record.getUserEvents()) {
                userEvents.put(new JSONObject()
                        .put("name", event.getName())
                        .put("network_type", event.getNetworkType())
                        .put("free_ram", event.getFreeRam())
                        .put("extra_params", event.getExtraParams())
                        .put("timestamp", event.getTimestamp()));
            }
            JSONArray exceptions = new JSONArray();
            for (ExceptionRecord exception : record.getUserExceptions()) {
                exceptions.put(new JSONObject()
                        .put("exception_values", exception.getExceptionValues())
                        .put("exception_level", exception.getExceptionLevel())
                        .put("exception_culprit", exception.getExceptionCulprit())
                        .put("timestamp", exception.getTimestamp()));
            }
            // A null field leaves its key out of the JSON, because JSONObject.put with a null
            // value removes the key. An empty list still gives an empty array.
            json.put("id", id)
                    .put("environment", record.getEnvironment())
                    .put("sdk_version", record.getSdkVersion())
                    .put("release_version", record.getReleaseVersion())
                    .put("source", record.getSource())
                    .put("request_id", record.getRequestId())
                    .put("contexts", record.getContexts())
                    .put("timestamp", record.getTimestamp())
                    .put("user_events", userEvents)
                    .put("exceptions", exceptions);
        } catch (JSONException ignored) {
            // keys are never null
        }
        // The body is serialized here, so changes made to the record after create do not reach the
        // request.
        return new HttpRequest("POST", endpoint(context), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the URL from the app's own manifest meta-data, and returns null when the package
     * lookup fails.
     */
    private static String endpoint(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("cashfree_pg_analytics_url");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
