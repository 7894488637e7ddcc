/*
 * Collects form fields with a Builder into the String map that ApiInterface's @FieldMap calls
 * take.
 */
package com.obvalin.retrofit2;

import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of a request. Every value is sent as its text (String.valueOf, so a JSONArray goes
 * as its JSON); a null value leaves the field out.
 */
public class CommonParams {

    private final Map<String, String> map;

    private CommonParams(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public static class Builder {

        private final Map<String, String> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                // A repeated key keeps only the last value; for example, add("id", 7) stores "7".
                map.put(key, String.valueOf(value));
            }
            return this;
        }

        public CommonParams build() {
            // The built params share the builder's map, so later add calls on the same builder
            // change them too.
            return new CommonParams(map);
        }
    }
}
