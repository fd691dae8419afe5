/*
 * Lists the recommended users through the shared user list screen, which loads them from the
 * recommended-users address. Each row shows the avatar with a gender default, the nickname, and
 * the age plus location. Tapping a row opens that user's detail screen through an app deep link.
 */
package com.zentafen.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.adapter.UserItemAdapter;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

/**
 * The users the server recommends near the signed-in user; a tap opens the user's card. Apps name
 * their gender dictionary for the default avatars.
 */
public abstract class RecommendUsersActivity extends UserListActivity {

    public RecommendUsersActivity() {
        super(Constants.FIND_RECOMMEND_USERS_URL, R.string.recommend_users_title);
    }

    @Override
    protected GeneralRecyclerAdapter getUsersAdapter() {
        return new UserItemAdapter<ObjectUserInfo>(this, R.layout.user_list_item) {
            @Override
            protected void bindItem(View item, ObjectUserInfo user) {
                // The gender parameters choose which default avatar loadAvatar uses for this user.
                Tools.loadAvatar(item.findViewById(R.id.user_item_avatar_iv), user, getGenderParams());
                ((TextView) item.findViewById(R.id.user_item_name_tv)).setText(user.getNickName());
                ((TextView) item.findViewById(R.id.user_item_info_tv)).setText(Tools.getAgeByBirth(user.getBirthday()) + " · "
                        + UIHelper.getLocationParallelStr(user.getCountryName(), user.getStateName(), user.getCityName()));
                item.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("yohoo://" + getPackageName() + "/UserDetail/params").buildUpon()
                        .appendQueryParameter("nickName", user.getNickName()).appendQueryParameter("userId", user.getUserId()).build())));
            }
        };
    }

    protected abstract int[] getGenderParams();
}
