package com.minodor.oncue;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
