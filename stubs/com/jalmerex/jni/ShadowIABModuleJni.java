// Stand-in for the native game engine (a C++ library that is not part of this project): a
// Robolectric shadow of IABModuleJni's native methods. It answers ownership from the entitlement
// key and keeps the set of item ids the engine has been told it owns.
package com.jalmerex.jni;

import java.util.Set;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IABModuleJni.class)
public class ShadowIABModuleJni {
    /** Item ids the engine has been told it owns. */
    public static final Set<Integer> owned = new TreeSet<>();

    @Implementation
    protected static boolean isItemPurchased(String itemKey, int itemIndex) {
        return !"NULL".equals(itemKey);
    }

    @Implementation
    protected static void iapHandlePurchased(int itemIndex) {
        owned.add(itemIndex);
    }

    @Implementation
    protected static void iapHandleMultiPurchases(String itemList) {
        for (String id : itemList.split("\\|")) {
            owned.add(Integer.parseInt(id));
        }
    }

    /** The engine locks its subjects again: ids 10 to 22. */
    @Implementation
    protected static void iapResetSubjects() {
        owned.removeIf(id -> id >= 10 && id <= 22);
    }
}
