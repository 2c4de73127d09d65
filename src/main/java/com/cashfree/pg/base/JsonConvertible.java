package com.cashfree.pg.base;

import org.json.JSONObject;

import java.util.Map;

// Expose method to get json object
public interface JsonConvertible {
    /**
     * Returns the JSON form of this object.
     */
    JSONObject toJSON();

    Map<String, String> toMap();
}
