package com.valdanix.rkp;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
