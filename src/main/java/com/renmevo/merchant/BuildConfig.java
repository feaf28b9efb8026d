package com.renmevo.merchant;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
