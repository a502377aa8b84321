package com.unity3d.plugin.downloader.http;

/**
 * Settings for configuring logging. 
 */
final class LogSettings {
    /**
     * The logging tag to use.
     */
    String tag;
    /**
     * The logging level to use; e.g. {@link android.util.Log#DEBUG}.
     */
    int level;
}
