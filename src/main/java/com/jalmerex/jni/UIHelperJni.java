package com.jalmerex.jni;

import app.shell.SpeechHelper;

/**
 * Static bridge methods forwarding to SpeechHelper; only speakText goes through getShared, the
 * rest call the companion directly.
 */
public class UIHelperJni {

    static String getAppVersion() {
        return SpeechHelper.Companion.getVersionName();
    }

    static String getAllFontNames() {
        return SpeechHelper.Companion.listFontPaths();
    }

    static boolean isTablet() {
        return SpeechHelper.Companion.isTablet();
    }

    static float getDeviceScale() {
        return SpeechHelper.Companion.getScreenDensity();
    }

    static void speakText(String text) {
        // Goes through getShared, unlike the other methods, which call companion methods
        // directly.
        SpeechHelper.Companion.getShared().speak(text);
    }

    static void unlockInput() {
        SpeechHelper.Companion.unlockInput();
    }

    static void lockInput() {
        SpeechHelper.Companion.lockInput();
    }

    static void showToast(String message) {
        SpeechHelper.Companion.showToast(message);
    }

    static void askForReview() {
        SpeechHelper.Companion.rateApp();
    }

    static boolean hasForceTouchCapability() {
        return SpeechHelper.Companion.isAndroidQOrLater();
    }
}
