// Stand-in for Baidu's ad SDK (com.baidu.mobads), which is not available here: only the members
// that com.norremex.app.cordova_plugin.BaiduAd calls.
package com.baidu.mobads;

public class AdSettings {
    private static String[] keys = new String[0];

    /** Keywords for ad targeting; the stand-in only keeps them. */
    public static void setKey(String[] keywords) {
        keys = keywords.clone();
    }
}
