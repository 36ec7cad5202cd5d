package com.norremex.app;

import android.os.Bundle;

/**
 * App-wide values read at start. MetaData holds the application's manifest meta-data; AppActivity
 * fills it in onCreate.
 */
public class AppInfo {
    /**
     * Null until AppActivity.onCreate, and still null if the manifest declares no meta-data.
     */
    public static Bundle MetaData;
}
