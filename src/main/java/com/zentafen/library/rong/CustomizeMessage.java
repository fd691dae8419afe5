/*
 * Defines an IM message that carries an int type, a content text and an extra text. Within the app
 * it is passed as a Parcel in the field order type, content, extra, and CREATOR reads it back in
 * that order. Over the IM it travels as the UTF-8 JSON of its fields, which the byte[] constructor
 * reads back.
 */
package com.zentafen.library.rong;

import android.os.Parcel;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.MessageTag;

/**
 * The app's own IM message: a type (2 sends a gift, 3 asks for one), its content and an extra
 * mark. It travels as JSON.
 */
@MessageTag("app:CustomizeMsg")
public class CustomizeMessage extends MessageContent {

    public static final Creator<CustomizeMessage> CREATOR = new Creator<CustomizeMessage>() {
        @Override
        public CustomizeMessage createFromParcel(Parcel source) {
            // Reads in the order writeToParcel writes, so a change to one needs the same change to
            // the other.
            return new CustomizeMessage(source.readInt(), source.readString(), source.readString());
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };
    private int type;
    private String content;
    private String extra;

    public CustomizeMessage(int type, String content, String extra) {
        this.type = type;
        this.content = content;
        this.extra = extra;
    }

    /**
     * Reads a message from the bytes {@link #encode()} wrote.
     */
    public CustomizeMessage(byte[] data) {
        // Gson fills a temporary instance and its fields are copied, because a constructor cannot
        // replace this. Fields absent from the JSON stay 0 or null.
        CustomizeMessage message = new Gson().fromJson(new String(data, StandardCharsets.UTF_8), CustomizeMessage.class);
        this.type = message.type;
        this.content = message.content;
        this.extra = message.extra;
    }

    @Override
    public byte[] encode() {
        return new Gson().toJson(this).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }
}
