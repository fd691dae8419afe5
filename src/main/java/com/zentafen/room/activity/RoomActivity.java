package com.zentafen.room.activity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.room.R;
import com.zentafen.room.presenter.RoomPresenter;

import java.util.Arrays;

/**
 * A video room of several users (extras "roomId" and "videoQuality"): entering it lists its
 * users, and once the camera and microphone are allowed the user joins its channel.
 */
public abstract class RoomActivity extends BaseMvpActivity<IBaseView, RoomPresenter> implements IBaseView, AgoraEngineManager.CallListener {
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String roomId;
    private GeneralRecyclerAdapter adapter;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_room);
        roomId = getIntent().getStringExtra("roomId");
        return roomId != null;
    }

    @Override
    protected void initViews() {
        RecyclerView usersView = findViewById(R.id.activity_room_users_view);
        usersView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = getRoomUserAdapter(this, roomId, getIntent().getIntExtra("videoQuality", 0));
        usersView.setAdapter(adapter);
        mPresenter.joinRoom(roomId);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.activity_room_leave_view).setOnClickListener(v -> finish());
    }

    protected abstract GeneralRecyclerAdapter getRoomUserAdapter(Context context, String roomId, int videoQuality);

    /**
     * The coins ran out before the user could enter.
     */
    protected abstract void showBuyCoinsDialog(BaseUserInfo userInfo);

    /**
     * The room was entered (result is the server's answer): its channel is joined now if the
     * camera and microphone are allowed, else once they are.
     */
    public void requestCallPermission(Object result) {
        joinChannel();
    }

    /**
     * Asks for the call permissions; 10040 is the code of the room's channel.
     */
    protected void requestPermission(int requestCode) {
        ActivityCompat.requestPermissions(this, CALL_PERMISSIONS, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10040) {
            joinChannel();
            if (!AgoraEngineManager.Instance().isCalling()) {
                finish();
            }
        }
    }

    /**
     * Storage is asked for with the others but is not needed to join (nor granted from API 33).
     */
    private void joinChannel() {
        if (!AgoraEngineManager.Instance().isCalling() && UIHelper.isHasPermission(this, Arrays.copyOf(CALL_PERMISSIONS, 2))) {
            AgoraEngineManager.Instance().joinChannel(roomId, this);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (!"joinRoom".equals(result.getTag())) {
            return;
        }
        if (result.isSuccess() && result.getCode() == 200) {
            ObjectUserInfo[] users = new Gson().fromJson(JsonParser.parseString(result.getData()).getAsJsonObject().get("users"), ObjectUserInfo[].class);
            adapter.setData(Arrays.asList(users), true);
            if (!AgoraEngineManager.Instance().isCalling()) {
                requestCallPermission(result);
            }
        } else if (result.getCode() == 20001) {
            showBuyCoinsDialog(AppUserManager.Instance().getBaseUserInfo());
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
            finish();
        }
    }

    /**
     * Someone came or went: the list is asked for again.
     */
    @Override
    public void onUserJoined(int uid) {
        mPresenter.joinRoom(roomId);
    }

    @Override
    public void onUserOffline(int uid) {
        mPresenter.joinRoom(roomId);
    }

    @Override
    public RoomPresenter createPresenter() {
        return new RoomPresenter();
    }

    @Override
    protected void onDestroy() {
        if (roomId != null) {
            AgoraEngineManager.Instance().leaveChannel();
            mPresenter.leaveRoom(roomId);
        }
        super.onDestroy();
    }
}
