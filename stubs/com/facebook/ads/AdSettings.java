// Stand-in for the ad SDK's AdSettings: a plain no-op that serves no ads.
package com.facebook.ads;

public class AdSettings {

    /**
     * Does nothing: there is no ad SDK to register a test device with.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
