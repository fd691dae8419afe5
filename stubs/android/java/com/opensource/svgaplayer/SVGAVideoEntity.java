// Stand-in for the SVGA player (SVGAPlayer-Android), which no registry here serves:
// one decoded animation: its frame rate and frame count.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    final int fps;
    final int frames;

    SVGAVideoEntity(int fps, int frames) {
        this.fps = fps;
        this.frames = frames;
    }
}
