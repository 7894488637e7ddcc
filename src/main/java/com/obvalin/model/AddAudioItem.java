/*
 * Wraps one audio entry of a task's history so it can travel between Android components as a
 * Parcelable, together with an ActionEvent that tracks its state. It is built from a TaskHistory,
 * whose description supplies the audio value, and turns back into a TaskHistory of type
 * "audio_added" with the same id. The parcel holds the id, the audio and the event as a
 * Serializable, and the Parcel constructor must read them in that order.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.appdata.Constants;
import com.obvalin.utility.Utils;

public class AddAudioItem implements Parcelable {
    public static final Creator<AddAudioItem> CREATOR = new Creator<AddAudioItem>() {
        @Override
        public AddAudioItem createFromParcel(Parcel in) {
            return new AddAudioItem(in);
        }

        @Override
        public AddAudioItem[] newArray(int size) {
            return new AddAudioItem[size];
        }
    };
    private String id;
    private String audio;
    private Constants.ActionEvent event;

    {
        // This instance initializer runs before every constructor body, so an item made with the
        // no-arg constructor starts at NONE. The other two constructors overwrite it.
        event = Constants.ActionEvent.NONE;
    }

    public AddAudioItem() {
    }

    public AddAudioItem(TaskHistory history) {
        this.id = history.getId();
        this.audio = Utils.assign(history.getDescription());
        this.event = Constants.ActionEvent.LOADING;
    }

    protected AddAudioItem(Parcel in) {
        this.id = in.readString();
        this.audio = in.readString();
        this.event = (Constants.ActionEvent) in.readSerializable();
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }

    public TaskHistory toTaskHistory() {
        TaskHistory history = new TaskHistory();
        history.setId(this.id);
        history.setType("audio_added");
        history.setDescription(this.audio);
        return history;
    }

    public String getId() {
        // A null id reads as an empty string, as for an item made with the no-arg constructor
        // whose id was never set.
        return this.id != null ? this.id : "";
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getaudio() {
        return audio;
    }

    public void setaudio(String audio) {
        this.audio = audio;
        this.event = Constants.ActionEvent.UPLOADING;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.audio);
        dest.writeSerializable(this.event);
    }
}
