package com.netease.msry.uc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
