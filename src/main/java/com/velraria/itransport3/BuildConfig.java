package com.velraria.itransport3;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
