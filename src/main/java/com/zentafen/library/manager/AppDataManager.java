package com.zentafen.library.manager;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

/**
 * The server's dictionaries (genders, interests, heights...), fetched at start and kept in the
 * app's preferences.
 */
public class AppDataManager {
    private static final AppDataManager instance = new AppDataManager();

    public static AppDataManager Instance() {
        return instance;
    }

    public void refresh() {
        new RequestManager("dictionaries", null, result -> {
            if (result.isSuccess() && result.getCode() == 200) {
                App.mContext.getSharedPreferences("appData", Context.MODE_PRIVATE).edit()
                        .putString("dictionaries", result.getData()).apply();
            }
        }).postAsync(Tools.getCompleteUrl(Constants.DICTIONARIES_URL), "{}");
    }

    /**
     * The dictionary {dictionaryId, typeId}: its value is the JSON of its [label, id, extra] rows;
     * null while the dictionaries are not loaded.
     */
    public KeyValue findDataById(int... ids) {
        String json = App.mContext.getSharedPreferences("appData", Context.MODE_PRIVATE).getString("dictionaries", "[]");
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("id").getAsInt() == ids[0] && row.get("type").getAsInt() == ids[1]) {
                return new KeyValue(ids[0] + "," + ids[1], row.get("value").getAsString());
            }
        }
        return null;
    }
}
