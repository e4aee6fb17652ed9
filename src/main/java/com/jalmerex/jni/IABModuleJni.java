/*
 * Bridge between native code and billing: the native methods carry purchase results into the
 * native side, and the static methods forward availability, purchase, item-code, restore and
 * summary requests to the BillingPlatform singleton, with items named by integer index.
 */
package com.jalmerex.jni;

import app.shell.BillingPlatform;

public class IABModuleJni {

    /**
     * Calling any native method before its library is loaded throws UnsatisfiedLinkError.
     */
    public static native void iapHandleMultiPurchases(String itemList);
    public static native void iapHandlePurchased(int itemIndex);
    public static native void iapResetSubjects();
    public static native boolean isItemPurchased(String itemKey, int itemIndex);

    static boolean isAvailable() {
        return BillingPlatform.Companion.getInstance().isConnected();
    }

    static void purchaseItem(int itemIndex) {
        BillingPlatform.Companion.getInstance().launchPurchaseFlow(itemIndex, 0);
    }

    static String getItemCode(int itemIndex) {
        return BillingPlatform.Companion.getInstance().getEntitlementKey(itemIndex);
    }

    static void restorePurchases() {
        BillingPlatform.Companion.getInstance().refreshPurchases();
    }

    static String getProductString() {
        return BillingPlatform.Companion.getInstance().buildPurchaseSummary();
    }
}
