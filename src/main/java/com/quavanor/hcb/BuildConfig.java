package com.quavanor.hcb;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
