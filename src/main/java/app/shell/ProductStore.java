/*
 * Keeps one string per product SKU in the private "products" SharedPreferences file. Both getStore
 * methods return the same single instance. Each call fetches the preferences through
 * MainApplication.getInstance(), so the application object must exist before any read or write.
 */
package app.shell;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmerex.MainApplication;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Entitlements by SKU, kept in the app's SharedPreferences.
 */
public final class ProductStore {
    public static final Companion shared = new Companion(null);
    private static final ProductStore store = new ProductStore();

    public static final ProductStore getStore() {
        return store;
    }

    private SharedPreferences preferences() {
        return MainApplication.getInstance().getSharedPreferences("products", Context.MODE_PRIVATE);
    }

    public final String get(String key) {
        return preferences().getString(key, null);
    }

    public final void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after put already sees the value.
        preferences().edit().putString(key, value).apply();
    }

    public final void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ProductStore getStore() {
            return ProductStore.getStore();
        }
    }
}
