package com.LanvoDex.StarView;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
