/*
 * Lets a model class become Parcelable with two lines: extending this class supplies
 * writeToParcel, which writes the whole object as one Gson JSON string. The subclass then declares
 * CREATOR = creator(ItsClass.class), so unparcelling parses that string back into the same type.
 * Both directions pass through that single string value.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/**
 * Base of the models that travel in bundles. A model is parcelled as its Gson JSON text, so the
 * parcel carries exactly the fields the server sends (transient fields stay behind) and the read
 * side can never drift out of order with the write side.
 */
public abstract class GsonParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson serialises the runtime class of this, so the fields of the subclass are written,
        // not only those of this base class.
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * The CREATOR of a model class: reads back the JSON text that writeToParcel wrote.
     */
    protected static <T> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                // Reads the one string that writeToParcel wrote and parses it into the class given
                // to creator.
                return new Gson().fromJson(in.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Array.newInstance builds a real array of the given class, so the cast holds at
                // run time; this is why creator takes the Class and not only the type parameter.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
