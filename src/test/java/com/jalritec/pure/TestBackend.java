package com.jalritec.pure;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.OssUploadUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import io.rong.imlib.RongIMClient;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Test helper: the backend stand-in in-process, a signed-in user, and waiting for answers.
 */
public final class TestBackend {

    /**
     * Starts the backend on a free port, points the app at it and loads the dictionaries.
     */
    public static BackendServer start() throws Exception {
        // ARouter starts once a JVM, with the first test's application: give it this test's.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // The event bus outlives a test too: earlier tests' screens leave it.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        BackendServer server = BackendServer.start(0);
        Constants.SERVER_URL = server.getUrl();
        AppDataManager.Instance().refresh();
        idleUntil(() -> AppDataManager.Instance().findDataById(14, 1) != null);
        return server;
    }

    /**
     * Signs a seed user in as the login screen does: the server's answer goes to the user manager.
     */
    public static void signIn(String email, String password) throws Exception {
        String body = "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}";
        Request request = new Request.Builder().url(Constants.SERVER_URL + Constants.LOGIN_URL)
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String answer = response.body().string();
            AppUserManager.Instance().saveLogin(com.google.gson.JsonParser.parseString(answer).getAsJsonObject().get("data").toString());
        }
    }

    /**
     * Ends a test: stops the backend once the answers to the app's requests have run. The main
     * looper outlives the test, so an answer that came later would run in the next test's app.
     */
    public static void stop(BackendServer server) throws Exception {
        RongIMClient.getInstance().disconnect();
        settle();
        server.stop();
    }

    /**
     * Waits until no request is in flight (the app's calls, uploads, the IM's and background tasks)
     * and the main looper has run what they posted.
     */
    public static void settle() throws Exception {
        ((ExecutorService) field(RongIMClient.class, "worker")).submit(() -> { }).get();
        Dispatcher requests = ((OkHttpClient) field(RequestManager.class, "client")).dispatcher();
        Dispatcher uploads = ((OkHttpClient) field(OssUploadUtils.class, "client")).dispatcher();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> requests.runningCallsCount() + requests.queuedCallsCount() + uploads.runningCallsCount()
                + uploads.queuedCallsCount() + tasks.getActiveCount() + tasks.getQueue().size() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static Object field(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Runs the main looper until the condition holds (answers arrive from other threads).
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private TestBackend() {
    }
}
