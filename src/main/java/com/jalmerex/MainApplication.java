/*
 * Application subclass that exposes the running instance through a static getter, also reachable
 * via Companion, and stores whatever activity is passed to setActivity.
 */
package com.jalmerex;

import android.app.Activity;
import android.app.Application;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MainApplication extends Application {
    public static final Companion Companion = new Companion(null);
    private Activity activity;
    private static MainApplication instance;

    public static final MainApplication getInstance() {
        return instance;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate; before this point the static getter returns null.
        instance = this;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final MainApplication getInstance() {
            return MainApplication.getInstance();
        }
    }
}
