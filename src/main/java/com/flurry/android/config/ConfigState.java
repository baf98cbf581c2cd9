package com.flurry.android.config;

/**
 * How loading a config document went.
 */
public enum ConfigState {
    NONE,
    SUCCEED,
    FAIL
}
