// Stand-in for RongCloud's IM kit (not served): the providers that draw messages of one type.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        public abstract void bindView(View v, int position, T content, Message message);

        /**
         * The line the conversation list shows for the message.
         */
        public abstract Spannable getContentSummary(T data);
    }
}
