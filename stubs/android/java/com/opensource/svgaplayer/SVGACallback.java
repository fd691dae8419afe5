// Stand-in for the SVGA player (SVGAPlayer-Android), which no registry here serves:
// told when an animation has played to its end.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onFinished();
}
