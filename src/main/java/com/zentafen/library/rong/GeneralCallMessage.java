package com.zentafen.library.rong;

import android.os.Parcel;

import io.rong.imlib.model.MessageTag;

/**
 * The IM message of calls and of gifts sent during one (type 4); it has the fields of
 * {@link CustomizeMessage} and travels under its own name.
 */
@MessageTag("app:GeneralCallMsg")
public class GeneralCallMessage extends CustomizeMessage {

    public static final Creator<GeneralCallMessage> CREATOR = new Creator<GeneralCallMessage>() {
        @Override
        public GeneralCallMessage createFromParcel(Parcel source) {
            return new GeneralCallMessage(source.readInt(), source.readString(), source.readString());
        }

        @Override
        public GeneralCallMessage[] newArray(int size) {
            return new GeneralCallMessage[size];
        }
    };

    public GeneralCallMessage(int type, String content, String extra) {
        super(type, content, extra);
    }

    public GeneralCallMessage(byte[] data) {
        super(data);
    }
}
