/*
 * Drives the SocialModuleJni bridge from a created MainActivity. It checks the intents the bridge
 * starts, read from the activity's shadow, and its effects on MediaStore, the FileProvider and the
 * app's widget folder. Installed apps are simulated by registering intent filters with the shadow
 * package manager. That decides whether the bridge falls back to a web page or skips the chooser.
 */
package com.jalmerex.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.jalmerex.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocialModuleJniTest {
    private MainActivity activity;

    @Before
    public void start() {
        // A new activity for each test binds the bridge's modules to it, so started intents land
        // on this activity's shadow.
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
    }

    private Intent next() {
        // Removes and returns the next intent started from the activity, or null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private File picture() throws IOException {
        // A 100 by 50 red PNG in the files directory, so the widget copy can be seen to change
        // shape.
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(activity.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void installApp(String name, String action, String scheme) {
        // Registers an activity whose filter accepts the action and scheme, so intent resolution
        // finds it.
        ComponentName component = new ComponentName("app." + name, "app." + name + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void bridgeOpensPagesSharesAndSavesImages() throws Exception {
        SocialModuleJni.openPrivacy();
        assertEquals("https://apps.example/Privacy.html", next().getDataString());
        SocialModuleJni.openOurStore();
        assertEquals("market://details?id=com.jalmerex", next().getDataString());
        SocialModuleJni.openAppRating();
        // Idling the main looper lets queued work run before the PlayCore log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("requestInAppReview")));
        SocialModuleJni.shareApp();
        assertEquals("https://play.google.com/store/apps/details?id=com.jalmerex",
                chosen(next()).getStringExtra(Intent.EXTRA_TEXT));
        SocialModuleJni.openContactUs();
        assertEquals("mailto:support@apps.example", chosen(next()).getDataString());
        SocialModuleJni.openApp(2);
        assertEquals("market://details?id=com.example.app.girl", next().getDataString());
        assertTrue(SocialModuleJni.isPhotoAuthenticated());

        File picture = picture();
        assertTrue(SocialModuleJni.saveImage(picture.getPath()));
        // Reads the first MediaStore image row back by its id, and the saved copy must match the
        // source file's byte count.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            Uri saved = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendPath(row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media._ID))).build();
            try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
                assertEquals(picture.length(), in.readAllBytes().length);
            }
        }

        assertTrue(SocialModuleJni.shareImage(picture.getPath()));
        // The shared file goes out as a content URI from the app's FileProvider, not as a file
        // path.
        assertEquals("content://com.jalmerex.fileprovider/files/picture.png",
                chosen(next()).getParcelableExtra(Intent.EXTRA_STREAM).toString());

        assertTrue(SocialModuleJni.saveImageForWidget(picture.getPath(), "widget_7.jpg"));
        Bitmap widgetImage = BitmapFactory.decodeFile(new File(activity.getDir("widget", 0), "widget_7.jpg").getPath());
        // The widget copy is 800 by 800 whatever the source shape, here a 100 by 50 image.
        assertEquals(800, widgetImage.getWidth());
        assertEquals(800, widgetImage.getHeight());
    }

    @Test
    public void unreadableOrMissingFilesAreRefused() throws IOException {
        File notes = new File(activity.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not an image".getBytes());
        }
        // Text bytes do not decode as an image, so the call fails and must leave no widget file
        // behind.
        assertFalse(SocialModuleJni.saveImageForWidget(notes.getPath(), "widget_7.jpg"));
        assertFalse(new File(activity.getDir("widget", 0), "widget_7.jpg").exists());

        assertFalse(SocialModuleJni.shareImage(new File(activity.getFilesDir(), "missing.png").getPath()));
        // A missing file is refused before any chooser is started.
        assertNull(next());
    }

    @Test
    public void withNoStoreAppTheStorePageOpensOnTheWeb() {
        // With activity checks on, starting an intent that nothing handles fails. Only the
        // installed https handler can receive the store page, so the bridge must fall back to the
        // web address.
        shadowOf(activity.getApplication()).checkActivities(true);
        installApp("browser", Intent.ACTION_VIEW, "https");

        SocialModuleJni.openApp(3);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app.christmas", next().getDataString());
        SocialModuleJni.openApp(9);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app.animal", next().getDataString());
    }

    @Test
    public void contactGoesStraightToAnInstalledMailApp() {
        // With a mailto handler installed, the bridge is expected to send SENDTO directly instead
        // of wrapping it in a chooser as in the first test.
        installApp("mail", Intent.ACTION_SENDTO, "mailto");

        SocialModuleJni.openContactUs();

        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@apps.example", mail.getDataString());
    }
}
