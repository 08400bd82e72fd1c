package com.brivino.widget.cat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
