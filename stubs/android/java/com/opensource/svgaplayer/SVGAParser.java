// Stand-in for the SVGA player (SVGAPlayer-Android), which no registry here serves:
// reads an SVGA 2 file (a zlib-packed protobuf MovieEntity) as far as its params: fps (3) and
// frames (4) of MovieParams (field 2).
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class SVGAParser {

    public SVGAParser(Context context) {
    }

    /**
     * Runs on the caller's thread and ignores cacheKey, whereas the library parses on a background
     * thread and caches by that key. Only fps and frames are kept. A zip-packed SVGA 1.x file
     * fails here, but the library reads it.
     */
    public void decodeFromInputStream(InputStream in, String cacheKey, ParseCompletion completion, boolean closeInputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            InflaterInputStream zin = new InflaterInputStream(in);
            for (int n; (n = zin.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            if (closeInputStream) {
                in.close();
            }
            int[] params = new int[5];
            byte[] movie = out.toByteArray();
            read(movie, 0, movie.length, params, true);
            if (params[3] <= 0 || params[4] <= 0) {
                throw new IOException("no movie params");
            }
            completion.onComplete(new SVGAVideoEntity(params[3], params[4]));
        } catch (IOException | RuntimeException e) {
            completion.onError();
        }
    }

    private static void read(byte[] data, int start, int end, int[] params, boolean top) {
        int[] pos = {start};
        while (pos[0] < end) {
            long key = varint(data, pos);
            int field = (int) (key >> 3);
            int wire = (int) (key & 7);
            if (wire == 0) {
                long value = varint(data, pos);
                if (!top && field < params.length) {
                    params[field] = (int) value;
                }
            } else if (wire == 2) {
                int length = (int) varint(data, pos);
                if (top && field == 2) {
                    read(data, pos[0], pos[0] + length, params, false);
                }
                pos[0] += length;
            } else {
                pos[0] += wire == 5 ? 4 : 8;
            }
        }
    }

    private static long varint(byte[] data, int[] pos) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = data[pos[0]++];
            value |= (long) (b & 0x7f) << shift;
            if (b >= 0) {
                return value;
            }
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
