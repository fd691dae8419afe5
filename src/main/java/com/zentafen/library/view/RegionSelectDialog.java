/*
 * Parses the whole region file into a Gson tree and walks down it one level per tap, with level
 * pointing at the part whose names are listed. Each tap records the name in chosen and moves level
 * down. It then either refills the same adapter or reports the pick and closes. The pick ends
 * after three choices or once the new level lists nothing, so a country without states ends at the
 * first tap.
 */
package com.zentafen.library.view;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zentafen.library.R;
import com.zentafen.library.entity.KeyValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a country, then one of its states, then one of its cities, from the region data the app
 * ships (assets/regions.json: country → state → [city]). A level with no choices ends the pick.
 */
public class RegionSelectDialog extends DialogFragment {
    /**
     * The names picked so far, country first, with at most three entries.
     */
    private final List<KeyValue> chosen = new ArrayList<>();
    /**
     * The subtree now shown: an object whose keys are listed, an array of city names, or null
     * below the cities.
     */
    private JsonElement level;
    private OnRegionSelectListener regionSelectListener;

    public void setRegionSelectListener(OnRegionSelectListener regionSelectListener) {
        this.regionSelectListener = regionSelectListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try (Reader in = new InputStreamReader(requireContext().getAssets().open("regions.json"))) {
            level = JsonParser.parseReader(in);
        } catch (IOException e) {
            // A missing or unreadable file becomes an unchecked exception, so the dialog is never
            // shown without data.
            throw new IllegalStateException(e);
        }
        ListView listView = new ListView(requireContext());
        listView.setId(android.R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names(level));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String name = adapter.getItem(position);
            // The name serves as both the key and the value of the KeyValue.
            chosen.add(new KeyValue(name, name));
            // Only objects have children by name, so after a city is picked from an array the
            // level becomes null and its name list is empty. For example, country then state leads
            // to the city array, and a city tap ends the pick.
            level = level.isJsonObject() ? level.getAsJsonObject().get(name) : null;
            List<String> names = names(level);
            if (names.isEmpty() || chosen.size() == 3) {
                // A pick that ended after the country leaves state and city null.
                regionSelectListener.regionSelect(chosen.get(0), chosen.size() > 1 ? chosen.get(1) : null, chosen.size() > 2 ? chosen.get(2) : null);
                // Closes even if the host has already saved its state, where a plain dismiss would
                // throw.
                dismissAllowingStateLoss();
            } else {
                // The same adapter is refilled, so the list shows the next level in place.
                adapter.clear();
                adapter.addAll(names);
            }
        });
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.select_Manually).setView(listView).create();
    }

    private static List<String> names(JsonElement level) {
        List<String> names = new ArrayList<>();
        if (level != null && level.isJsonObject()) {
            // Gson's JsonObject keeps the key order of the file, so the list follows the file.
            names.addAll(level.getAsJsonObject().keySet());
        } else if (level != null && level.isJsonArray()) {
            // Each array element is read as a string; any other kind of node gives an empty list.
            level.getAsJsonArray().forEach(city -> names.add(city.getAsString()));
        }
        return names;
    }

    public interface OnRegionSelectListener {
        /**
         * The country, state and city; a level not chosen is null.
         */
        void regionSelect(KeyValue country, KeyValue state, KeyValue city);
    }
}
