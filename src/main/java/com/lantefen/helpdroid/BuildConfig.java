package com.lantefen.helpdroid;

public final class BuildConfig {
}
