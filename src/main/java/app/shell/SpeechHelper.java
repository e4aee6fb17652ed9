/*
 * Keeps one text-to-speech engine for the attached activity and speaks strings through it,
 * alongside a static helper object for small device and app queries. Attaching an activity shuts
 * down the previous engine and creates a new one. The new engine reports readiness asynchronously,
 * and language, pitch and rate are set only at that point. setActivity must have run before speak,
 * since the engine field starts out null.
 */
package app.shell;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.jalmerex.MainApplication;

import java.io.File;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.collections.ArraysKt;

import com.jalmerex.R;

import kotlin.text.StringsKt;

public final class SpeechHelper extends ActivityBoundModule {
    private TextToSpeech tts;
    public static final Companion Companion = new Companion(null);
    private static final SpeechHelper shared = new SpeechHelper();

    /**
     * Static helpers reached through SpeechHelper.Companion; those that read the application
     * instance return a fallback or do nothing when it is unavailable.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final SpeechHelper getShared() {
            return SpeechHelper.getShared();
        }

        /**
         * Returns the display density scale, such as 2.0 on an xhdpi screen, and 0.5 when the
         * application or its metrics are unavailable.
         */
        public final float getScreenDensity() {
            DisplayMetrics displayMetrics;
            Context context = MainApplication.Companion.getInstance();
            Resources resources = context == null ? null : context.getResources();
            if (resources == null || (displayMetrics = resources.getDisplayMetrics()) == null) {
                return 0.5f;
            }
            return displayMetrics.density;
        }

        public final boolean isTablet() {
            Resources resources;
            Context context = MainApplication.Companion.getInstance();
            if (context == null || (resources = context.getResources()) == null) {
                return false;
            }
            return resources.getBoolean(R.bool.isTablet);
        }

        public final void showToast(String text) {
            Context context = MainApplication.Companion.getInstance();
            Context applicationContext = context == null ? null : context.getApplicationContext();
            if (applicationContext == null) {
                return;
            }
            Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show();
        }

        public final void unlockInput() {
        }

        /**
         * Returns the paths of up to 99 system fonts, newest first, separated by '|'. Returns
         * "" when the directory cannot be listed.
         */
        public final String listFontPaths() {
            File[] listFiles = new File("/system/fonts").listFiles();
            if (listFiles == null) {
                return "";
            }
            if (listFiles.length > 1) {
                ArraysKt.sortWith(listFiles, new LastModifiedComparator());
            }
            // Keep the list to 99 entries
            if (listFiles.length > 99) {
                // After the newest-first sort, dropping the last length - 99 entries keeps the 99
                // newest: with 120 fonts the 21 oldest are removed.
                listFiles = (File[]) ArraysKt.dropLast(listFiles, listFiles.length - 99).toArray(new File[0]);
            }
            String str = "";
            for (File file : listFiles) {
                str = str + file.getAbsolutePath() + '|';
            }
            // Removes the single trailing separator, so paths a and b build a|b| and return a|b.
            // An empty directory leaves a blank string, which is returned as it is.
            if (!StringsKt.isBlank(str)) {
                str = StringsKt.removeSuffix(str, "|");
            }
            return str;
        }

        public final void lockInput() {
        }

        public final String getVersionName() {
            // Concatenates v, the version text, a hyphen and the build number, giving v1.3.7-17.
            return 'v' + "1.3.7" + '-' + 17;
        }

        public final boolean isAndroidQOrLater() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }

        public final void rateApp() {
            AppActions.Companion.getInstance().rateApp();
        }
    }

    /**
     * Runs when engine initialization finishes. On ERROR it prints a message and leaves the engine
     * unconfigured. Otherwise it sets US English and pitch 1.2, with speech rate 0.6 for one
     * manufacturer string compared ignoring case and 0.8 for all others.
     */
    private static final void onTtsInit(SpeechHelper speechHelper, String manufacturer, int status) {
        if (status == TextToSpeech.ERROR) {
            System.out.print("tts is not supported");
            return;
        }
        speechHelper.tts.setLanguage(Locale.US);
        speechHelper.tts.setPitch(1.2f);
        if (StringsKt.equals(manufacturer, "hmd global", true)) {
            speechHelper.tts.setSpeechRate(0.6f);
            return;
        }
        speechHelper.tts.setSpeechRate(0.8f);
    }

    public static final SpeechHelper getShared() {
        return shared;
    }

    /**
     * The old engine is shut down before it is replaced so it releases its connection. The
     * manufacturer is read here and passed on to the init callback.
     */
    @Override // app.shell.ActivityBoundModule
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        String manufacturer = Build.MANUFACTURER;
        if (this.tts != null) {
            this.tts.shutdown();
        }
        this.tts = new TextToSpeech(activity, status -> onTtsInit(this, manufacturer, status));
    }

    public final void speak(String text) {
        // Flushing anything still being spoken makes each call replace the previous utterance.
        this.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }
}
