/*
 * Gson fills the three fields by reflection from each reply body, so their names must match the
 * JSON keys. The getters then give the status, message and data.
 */
package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Every server answer: {"status": int, "message": String, "data": any JSON}.
 */
public class CommonResponse {

    private int status;
    private String message;
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The data as text: a JSON string gives its plain value (e.g. an uploaded file's URL), other
     * JSON its JSON text, no data null.
     */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // A number primitive also comes back as its text; for example, 5 gives "5".
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    /**
     * The data read into the given class (an array class for a JSON list).
     */
    public <T> T toResponseModel(Class<T> type) {
        // Null or JSON null data gives null.
        return new Gson().fromJson(data, type);
    }
}
