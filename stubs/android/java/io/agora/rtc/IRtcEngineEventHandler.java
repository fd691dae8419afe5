// Stand-in for the Agora RTC SDK (a native engine with a cloud behind it, which cannot run here): the
// events of an engine's channel.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
