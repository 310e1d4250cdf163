package com.obbero.players.view;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
