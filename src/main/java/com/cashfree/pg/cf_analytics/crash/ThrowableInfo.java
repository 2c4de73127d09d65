/*
 * Turns one throwable of a cause chain into the JSON form sent with crash data. toMap gives the
 * text fields. toJSON copies those fields, then adds the culprit flag and a stacktrace object that
 * holds each StackFrameInfo's JSON in list order. The culprit flag starts false and is set
 * afterwards through setCulprit.
 */
package com.cashfree.pg.cf_analytics.crash;

import com.cashfree.pg.base.JsonConvertible;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One throwable of a cause chain with its frames, the throwing frame last.
 */
public class ThrowableInfo implements JsonConvertible {

    private final String type;
    private final String value;
    private final String module;
    private final List<StackFrameInfo> stackFrames;
    private final long threadId;
    private boolean culprit;

    public ThrowableInfo(String type, String value, String module, List<StackFrameInfo> stackFrames,
                         long threadId) {
        this.type = type;
        this.value = value;
        this.module = module;
        this.stackFrames = stackFrames;
        this.threadId = threadId;
    }

    public List<StackFrameInfo> getStackFrames() {
        return stackFrames;
    }

    public void setCulprit(boolean culprit) {
        this.culprit = culprit;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // Values from toMap go in as strings, so thread_id is text such as "1", not a number.
            // A null type, value or module leaves that key out, because JSONObject.put with a null
            // value removes the key.
            for (Map.Entry<String, String> entry : toMap().entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            JSONArray frames = new JSONArray();
            for (StackFrameInfo frame : stackFrames) {
                frames.put(frame.toJSON());
            }
            // culprit is written as a boolean. frames sits one level down, under stacktrace, not
            // at the top level.
            json.put("culprit", culprit).put("stacktrace", new JSONObject().put("frames", frames));
        } catch (JSONException ignored) {
            // keys are never null
        }
        return json;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("value", value);
        map.put("module", module);
        map.put("thread_id", String.valueOf(threadId));
        return map;
    }
}
