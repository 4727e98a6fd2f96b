package com.belsatro.FourPicsOneCartoon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
