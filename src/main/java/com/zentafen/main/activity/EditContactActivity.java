/*
 * Edits the user's contact handles, one text field per ContactDataID entry, matched by position
 * between EDIT_IDS and ContactDataID.values(). The fields start from the "sparseContactInfos"
 * extra, looked up by each type's id. Saving collects the trimmed, non-empty fields as {"type",
 * "value"} objects and sends them if there is at least one. A successful reply refreshes the Card
 * and Me tabs and closes the screen.
 */
package com.zentafen.main.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.data.ContactDataID;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.ProfilePresenter;

/**
 * Edits the four contacts of "sparseContactInfos" (keyed by type) and saves the filled ones; at
 * least one is needed.
 */
public class EditContactActivity extends BaseMvpActivity<IBaseView, ProfilePresenter> implements IBaseView {
    /** In the order of ContactDataID: Line, Facebook, WhatsApp, Instagram. */
    private static final int[] EDIT_IDS = {R.id.activity_edit_contact_line_et, R.id.activity_edit_contact_facebook_et,
            R.id.activity_edit_contact_whatsapp_et, R.id.activity_edit_contact_instagram_et};
    private View rightView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_contact);
        return true;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.header_layout_content_tv)).setText(R.string.lab_my_contacts);
        rightView = findViewById(R.id.header_layout_right_operate_view);
        Bundle extras = getIntent().getExtras();
        // Without extras or without the sparse array, the fields stay empty.
        SparseArray<ProfileContactInfo> contacts = extras == null ? null : extras.getSparseParcelableArray("sparseContactInfos");
        for (int i = 0; i < EDIT_IDS.length && contacts != null; i++) {
            // Index i pairs the i-th field with the i-th enum constant, so the enum's order and
            // EDIT_IDS must stay aligned.
            ProfileContactInfo contact = contacts.get(ContactDataID.values()[i].getId());
            if (contact != null) {
                ((EditText) findViewById(EDIT_IDS[i])).setText(contact.getValue());
            }
        }
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        JsonArray contacts = new JsonArray();
        for (int i = 0; i < EDIT_IDS.length; i++) {
            // After trimming, a field holding only spaces counts as empty and is left out.
            String value = ((EditText) findViewById(EDIT_IDS[i])).getText().toString().trim();
            if (!value.isEmpty()) {
                JsonObject contact = new JsonObject();
                // Example: if only WhatsApp is filled, with " 123 ", the result is [{"type":
                // WhatsApp's id, "value": "123"}].
                contact.addProperty("type", ContactDataID.values()[i].getId());
                contact.addProperty("value", value);
                contacts.add(contact);
            }
        }
        // If every field is empty, nothing is sent and a toast is shown instead.
        if (contacts.size() == 0) {
            UIHelper.showToast(R.string.not_submit_content);
        } else {
            mPresenter.updateContacts(contacts);
        }
    }

    @Override
    public ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            // Both the Card tab and the Me tab are notified of the change.
            EventBusManager.Instance().post(new MainTabType[]{MainTabType.Card, MainTabType.Me});
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
