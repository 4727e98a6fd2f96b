package com.welmerio.FourPicsOneCartoon;

/* Automatic generated class with build configuration */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
