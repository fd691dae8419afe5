package com.zentafen.library.utils;

import android.os.AsyncTask;

import com.zentafen.library.application.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a gift animation to {@code <cacheDir>/svga/<md5 of url><extension>} and hands the file,
 * or null when the download failed, to its listener on the main thread.
 */
public class AsyncGiftCache extends AsyncTask<String, Void, File> {
    private final OnGiftCacheListener listener;

    public AsyncGiftCache(OnGiftCacheListener listener) {
        this.listener = listener;
    }

    @Override
    protected File doInBackground(String... urls) {
        String url = urls[0];
        File file = new File(new File(App.mContext.getCacheDir(), "svga"), Tools.md5(url) + url.substring(url.lastIndexOf('.')));
        try {
            // written beside the cache first, so that a broken download never looks cached
            File part = File.createTempFile("gift", null, App.mContext.getCacheDir());
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            file.getParentFile().mkdirs();
            return part.renameTo(file) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        listener.onPostExecute(file);
    }

    public interface OnGiftCacheListener {
        void onPostExecute(File file);
    }
}
