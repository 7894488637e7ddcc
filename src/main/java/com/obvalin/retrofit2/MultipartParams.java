/*
 * Collects text and file parts with a Builder into the RequestBody map that ApiInterface's
 * @PartMap calls take. The built params share the builder's map, so later adds change them.
 */
package com.obvalin.retrofit2;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Parts of a multipart request: text values (String.valueOf, null left out) and files. A file
 * part's key carries its file name ("name\"; filename=\"file.jpg"), which Retrofit's @PartMap
 * writes into the part's Content-Disposition.
 */
public class MultipartParams {

    private final Map<String, RequestBody> map;

    private MultipartParams(Map<String, RequestBody> map) {
        this.map = map;
    }

    public Map<String, RequestBody> getMap() {
        return map;
    }

    public static class Builder {

        private final Map<String, RequestBody> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                // Each text part is labelled text/plain; a repeated key keeps the last value.
                map.put(key, RequestBody.create(MediaType.parse("text/plain"), String.valueOf(value)));
            }
            return this;
        }

        /**
         * The content type is guessed from the file name, octet-stream when unknown.
         */
        public Builder addFile(String key, File file) {
            if (file != null) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                // For example, key "image" with photo.jpg gives the key image";
                // filename="photo.jpg, which Retrofit wraps as name="image"; filename="photo.jpg",
                // typed image/jpeg. The body reads the file when the request is written, so the
                // file must still exist then.
                map.put(key + "\"; filename=\"" + file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            }
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(map);
        }
    }
}
