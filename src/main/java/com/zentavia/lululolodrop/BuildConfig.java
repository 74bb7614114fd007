package com.zentavia.lululolodrop;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
