package com.evvator.pad.apps.erge;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
