/*
 * Static entry points for native code that forward to the AppActions singleton: opening the
 * privacy policy, store pages, rating, sharing and contact screens, checking storage permission,
 * and saving or sharing image files by path. Each method returns the singleton's result unchanged.
 */
package com.jalmerex.jni;

import app.shell.AppActions;

import java.io.FileNotFoundException;

public class SocialModuleJni {

    static void openPrivacy() {
        AppActions.Companion.getInstance().openPrivacyPolicy();
    }

    static void openOurStore() {
        AppActions.Companion.getInstance().openOwnStoreListing();
    }

    static void openAppRating() {
        AppActions.Companion.getInstance().rateApp();
    }

    static void shareApp() {
        AppActions.Companion.getInstance().shareAppLink();
    }

    static void openContactUs() {
        AppActions.Companion.getInstance().contactSupport();
    }

    static boolean isPhotoAuthenticated() {
        return AppActions.Companion.getInstance().hasStoragePermission();
    }

    /**
     * A FileNotFoundException from the gallery save is not caught here and reaches the caller.
     */
    static boolean saveImage(String filePath) throws FileNotFoundException {
        return AppActions.Companion.getInstance().saveImageToGallery(filePath);
    }

    static boolean shareImage(String filePath) {
        return AppActions.Companion.getInstance().shareImageFile(filePath);
    }

    /**
     * The preference key is passed through together with the image path.
     */
    static boolean saveImageForWidget(String imagePath, String prefKey) {
        return AppActions.Companion.getInstance().saveWidgetImage(imagePath, prefKey);
    }

    static void openApp(int appId) {
        AppActions.Companion.getInstance().openStoreListing(appId);
    }
}
