package com.am.unity;

/* Automatic generated class with build configuration */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
