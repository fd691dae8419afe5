/*
 * Reflection puts this class into ARouter's internal Warehouse as the PretreatmentService
 * provider, so every navigation reaches onPretreatment. Each postcard is appended to a shared
 * static list, and true is returned so navigation continues. Tests call install first, then read
 * lastPath or last.
 */
package com.jalritec.pure;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.PretreatmentService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test helper: ARouter's pretreatment service, recording each navigation before ARouter performs
 * it; a path with no route yet (e.g. /app/MainActivity) is only recorded.
 */
public class RouteRecorder implements PretreatmentService {
    /**
     * Static and shared by all tests; install empties it.
     */
    public static final List<Postcard> postcards = new ArrayList<>();

    /**
     * Puts the recorder in ARouter's tables and forgets earlier navigations.
     */
    @SuppressWarnings("unchecked")
    public static void install() throws Exception {
        postcards.clear();
        // A provider route at /test/recorder in group test.
        RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, RouteRecorder.class, "/test/recorder", "test", -1, Integer.MIN_VALUE);
        Class<?> warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse");
        for (String table : new String[]{"providersIndex", "routes"}) {
            Field field = warehouse.getDeclaredField(table);
            field.setAccessible(true);
            ((Map<String, RouteMeta>) field.get(null)).put(table.equals("routes") ? meta.getPath() : PretreatmentService.class.getName(), meta);
        }
    }

    public static String lastPath() {
        return postcards.isEmpty() ? null : last().getPath();
    }

    public static Postcard last() {
        // Throws when empty, which lastPath guards against by returning null.
        return postcards.get(postcards.size() - 1);
    }

    @Override
    public boolean onPretreatment(Context context, Postcard postcard) {
        postcards.add(postcard);
        // Returning true lets ARouter go on with the navigation.
        return true;
    }

    @Override
    public void init(Context context) {
    }
}
