package com.jalmerex;

import android.app.Activity;
import android.os.Bundle;

import app.shell.AppActions;
import app.shell.BillingPlatform;
import app.shell.SpeechHelper;

/**
 * The launcher activity: binds the process-wide modules to itself, as the engine's activity does.
 */
public final class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs on every create, so each new instance of this activity is handed to all four
        // modules.
        super.onCreate(savedInstanceState);
        MainApplication.Companion.getInstance().setActivity(this);
        BillingPlatform.Companion.getInstance().setActivity(this);
        AppActions.Companion.getInstance().setActivity(this);
        SpeechHelper.Companion.getShared().setActivity(this);
    }
}
