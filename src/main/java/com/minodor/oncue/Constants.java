package com.minodor.oncue;

public final class Constants {

    // Preset colours of the colour picker; a new presentation gets the least used one.
    public static final int[] COLORS = new int[] {
            0xff33b5e5, 0xffaa66cc, 0xff99cc00,
            0xffffbb33, 0xffff4444, 0xff0099cc,
            0xff9933cc, 0xff669900, 0xffff8800
    };
}
