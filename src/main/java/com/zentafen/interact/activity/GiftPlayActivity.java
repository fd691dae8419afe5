/*
 * Finds the cached animation whose file name starts with the "svgaName" extra and a dot, parses it
 * with SVGAParser and plays it once. The screen closes when playback ends, when parsing fails or
 * when the file cannot be opened. onMyCreate returns whether a file was found.
 */
package com.zentafen.interact.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zentafen.library.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays the cached gift animation {@code <cacheDir>/svga/<svgaName>.<ext>} once and closes when it
 * ends, or at once when there is none to play.
 */
@Route(path = "/interact/GiftPlayActivity")
public class GiftPlayActivity extends BaseActivity {
    private SVGAImageView svgaImageView;
    private File giftFile;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        String svgaName = getIntent().getStringExtra("svgaName");
        // listFiles gives null when the svga folder is absent; "rose" matches rose.svga but not
        // roses.svga.
        File[] files = new File(getCacheDir(), "svga").listFiles((dir, name) -> name.startsWith(svgaName + "."));
        svgaImageView = new SVGAImageView(this);
        setContentView(svgaImageView);
        // With several matches the first listed is used, and listFiles gives them in no set order.
        giftFile = files == null || files.length == 0 ? null : files[0];
        return giftFile != null;
    }

    @Override
    protected void initViews() {
        try {
            new SVGAParser(this).decodeFromInputStream(new FileInputStream(giftFile), giftFile.getName(), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    svgaImageView.setVideoItem(videoItem);
                    // With one loop, the callback set in initListener fires after a single play.
                    svgaImageView.setLoops(1);
                    svgaImageView.startAnimation();
                }

                @Override
                public void onError() {
                    finish();
                }
            }, true);
        } catch (IOException e) {
            // The file could not be opened.
            finish();
        }
    }

    @Override
    protected void initListener() {
        // Runs when the animation stops, closing the screen.
        svgaImageView.setCallback(this::finish);
    }
}
