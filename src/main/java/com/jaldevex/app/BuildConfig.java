package com.jaldevex.app;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
