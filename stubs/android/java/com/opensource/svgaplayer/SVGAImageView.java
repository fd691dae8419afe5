// Stand-in for the SVGA player (SVGAPlayer-Android), which no registry here serves:
// plays an animation for its length (frames / fps, times the loops), showing a plain placeholder
// shape meanwhile, and then tells its callback.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private int loops = 1;

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setShape(GradientDrawable.OVAL);
        placeholder.setColor(0xFFE91E63);
        placeholder.setSize(240, 240);
        setScaleType(ScaleType.CENTER);
        setImageDrawable(placeholder);
        postDelayed(() -> {
            if (callback != null) {
                callback.onFinished();
            }
        }, 1000L * videoItem.frames * Math.max(loops, 1) / videoItem.fps);
    }
}
