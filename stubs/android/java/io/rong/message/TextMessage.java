// Stand-in for RongCloud's IM library (not served): a text message; it travels as {"content": text}.
package io.rong.message;

import android.os.Parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.MessageTag;

@MessageTag("RC:TxtMsg")
public class TextMessage extends MessageContent {
    private final String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public TextMessage(byte[] data) {
        this(JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject().get("content").getAsString());
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        // Only the text is encoded here; the library's TextMessage also encodes fields such as
        // extra and user info.
        JsonObject json = new JsonObject();
        json.addProperty("content", content);
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
