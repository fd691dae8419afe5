// Stand-in for RongCloud's IM library (not served): the content of a message, which travels as
// the bytes encode() writes.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();
}
