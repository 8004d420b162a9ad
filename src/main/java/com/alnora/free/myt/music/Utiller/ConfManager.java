/*
 * Holds process-wide ad and UI settings as public static strings with static getters and setters.
 * Values stay null until a setter or a direct field write runs.
 */
package com.alnora.free.myt.music.Utiller;

public class ConfManager
{
    public static String adsFrequency;
    /**
     * FacebookInterstitialManager reads this through Boolean.valueOf, so only "true" in any case
     * enables ads there.
     */
    public static String adsStatus;
    public static String buttonStatus;
    public static String isRelease;

    public static String getButtonStatus() {
        return buttonStatus;
    }
    public static void setButtonStatus(String buttonStatus) {
        ConfManager.buttonStatus = buttonStatus;
    }

    public static String getAdsFrequency() {
        return adsFrequency;
    }

    public static void setAdsFrequency(String adsFrequency) {
        ConfManager.adsFrequency = adsFrequency;
    }

    public static String getAdsStatus() {
        return adsStatus;
    }

    public static void setAdsStatus(String adsStatus) {
        ConfManager.adsStatus = adsStatus;
    }

    public static String getIsRelease() {
        return isRelease;
    }

    public static void setIsRelease(String isRelease) {
        ConfManager.isRelease = isRelease;
    }


}
