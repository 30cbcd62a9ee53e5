package com.bh.cig;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
