package com.jalmerex.jni;

import app.shell.SpeechHelper;

/**
 * Static bridge methods forwarding to SpeechHelper; only speakText goes through getInstance, the
 * rest call the companion directly.
 */
public class UIHelperJni {

    static String getAppVersion() {
        return SpeechHelper.Companion.getAppVersion();
    }

    static String getAllFontNames() {
        return SpeechHelper.Companion.getAllFontNames();
    }

    static boolean isTablet() {
        return SpeechHelper.Companion.isTablet();
    }

    static float getDeviceScale() {
        return SpeechHelper.Companion.getDeviceScale();
    }

    static void speakText(String text) {
        // Goes through getInstance, unlike the other methods, which call companion methods
        // directly.
        SpeechHelper.Companion.getInstance().speak(text);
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
        SpeechHelper.Companion.askForReview();
    }

    static boolean hasForceTouchCapability() {
        return SpeechHelper.Companion.hasForceTouchCapability();
    }
}
