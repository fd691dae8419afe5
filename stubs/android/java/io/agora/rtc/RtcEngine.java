// Stand-in for the Agora RTC SDK (a native engine with a cloud behind it, which cannot run here): the
// engines of this process meet in channels by name, and each hears the others join and leave.
package io.agora.rtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (channels) {
            leaveChannel();
            channel = channelName;
            uid = optionalUid;
            List<RtcEngine> members = channels.computeIfAbsent(channelName, k -> new ArrayList<>());
            for (RtcEngine other : members) {
                other.handler.onUserJoined(uid, 0);
                handler.onUserJoined(other.uid, 0);
            }
            members.add(this);
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (channels) {
            List<RtcEngine> members = channel == null ? null : channels.get(channel);
            if (members != null && members.remove(this)) {
                for (RtcEngine other : members) {
                    other.handler.onUserOffline(uid, 0);
                }
            }
            channel = null;
            return 0;
        }
    }
}
