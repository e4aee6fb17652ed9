/*
 * Tests the photo widget end to end under Robolectric. A widget instance is placed through the
 * shadow AppWidgetManager, images are written into the app's "widget" folder with set modification
 * times, and PhotoWidgetConfigActivity is driven by taps. Results are read from three places: the
 * config list's rows, the path stored under "ImageUri_" plus the widget id, and the bitmap on the
 * widget's image view.
 */
package com.pelladex.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmerex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PhotoWidgetTest {
    private Application app;
    private AppWidgetManager manager;
    private int widgetId;

    @Before
    public void placeWidget() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // Placing the widget runs the provider's update, so the placeholder is already drawn
        // before any test step.
        widgetId = shadowOf(manager).createWidget(PhotoWidget.class, R.layout.widget_layout);
    }

    private File picture(String name, long modified) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Files go in the folder the config screen lists, and the set time decides their order
        // there.
        File file = new File(app.getDir("widget", Context.MODE_PRIVATE), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private PhotoWidgetConfigActivity open() {
        Intent intent = new Intent(app, PhotoWidgetConfigActivity.class).putExtra("appWidgetId", widgetId);
        // setup runs the activity up to resumed, and idling then lets any posted loading finish.
        PhotoWidgetConfigActivity activity = Robolectric.buildActivity(PhotoWidgetConfigActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    private static View item(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.galleryRecycleView);
        // Only rows that have been laid out have a holder, which holds for the few rows these
        // tests create.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int itemCount(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.galleryRecycleView)).getAdapter().getItemCount();
    }

    /**
     * Returns the single row whose selected mark is visible, or -1 if none is, and a second marked
     * row fails the test.
     */
    private static int selected(Activity activity) {
        int found = -1;
        for (int i = 0; i < itemCount(activity); i++) {
            if (item(activity, i).findViewById(R.id.selectedMark).getVisibility() == View.VISIBLE) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    private String storedPath() {
        return app.getSharedPreferences("widget", Context.MODE_PRIVATE).getString("ImageUri_" + widgetId, null);
    }

    private Bitmap widgetImage() {
        ImageView image = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widgetImage);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private void assertConfirmed(Activity activity) {
        // Confirmation means RESULT_OK, the widget id echoed in the result intent, and the
        // activity finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra("appWidgetId", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configScreenSelectsDeletesAndConfirms() throws IOException {
        File oldest = picture("oldest.png", 1_000_000L);
        File middle = picture("middle.png", 2_000_000L);
        picture("newest.png", 3_000_000L);
        PhotoWidgetConfigActivity activity = open();
        // Rows run newest first, so the oldest file is at position 2.
        assertEquals(3, itemCount(activity));

        item(activity, 2).performClick();
        idle();
        assertEquals(2, selected(activity));

        tap(activity, R.id.toggleModeText);
        // In edit mode the delete control on row 1 removes the middle file, and the mark is then
        // expected on row 0.
        item(activity, 1).findViewById(R.id.deleteButton).performClick();
        idle();
        assertFalse(middle.exists());
        assertEquals(2, itemCount(activity));
        assertEquals(0, selected(activity));

        item(activity, 1).performClick();
        tap(activity, R.id.confirmButton);

        // Tapping row 1, which is now the oldest file, and then confirming stores its path and
        // draws it, red at the centre.
        assertEquals(oldest.getPath(), storedPath());
        assertEquals(Color.RED, widgetImage().getPixel(50, 50));
        assertConfirmed(activity);
    }

    @Test
    public void storedChoiceIsRestoredAndOtherwiseTheNewestIsChosen() throws IOException {
        File oldest = picture("oldest.png", 1_000_000L);
        File newest = picture("newest.png", 3_000_000L);
        picture("middle.png", 2_000_000L);
        app.getSharedPreferences("widget", Context.MODE_PRIVATE).edit().putString("ImageUri_" + widgetId, oldest.getPath()).commit();
        // A stored path selects that file on reopening: the oldest, at position 2.
        assertEquals(2, selected(open()));

        app.getSharedPreferences("widget", Context.MODE_PRIVATE).edit().clear().commit();
        PhotoWidgetConfigActivity activity = open();
        // With nothing stored, the newest file at row 0 is preselected, and confirming stores it.
        assertEquals(0, selected(activity));
        tap(activity, R.id.confirmButton);
        assertEquals(newest.getPath(), storedPath());
    }

    @Test
    public void editModeLabelAndDeleteControlsToggle() throws IOException {
        picture("picture.png", 1_000_000L);
        PhotoWidgetConfigActivity activity = open();
        TextView label = activity.findViewById(R.id.toggleModeText);
        View delete = item(activity, 0).findViewById(R.id.deleteButton);
        assertEquals(View.GONE, delete.getVisibility());

        tap(activity, R.id.toggleModeText);
        // The label flips to selectModeLabel and the delete controls show, and a second tap
        // restores normalModeLabel and hides them.
        assertEquals(app.getString(R.string.selectModeLabel), label.getText().toString());
        assertEquals(View.VISIBLE, item(activity, 0).findViewById(R.id.deleteButton).getVisibility());

        tap(activity, R.id.toggleModeText);
        assertEquals(app.getString(R.string.normalModeLabel), label.getText().toString());
        assertEquals(View.GONE, item(activity, 0).findViewById(R.id.deleteButton).getVisibility());
    }

    @Test
    public void confirmingWithNoImageDrawsThePlaceholder() {
        PhotoWidgetConfigActivity activity = open();
        tap(activity, R.id.confirmButton);

        // With no images nothing is stored, yet confirming still draws the placeholder and
        // finishes.
        assertNull(storedPath());
        assertEquals(0xFF9E9E9E, widgetImage().getPixel(32, 32));
        assertConfirmed(activity);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void cornerRadiusIsSixteenDpScaledByDensity() throws IOException {
        picture("picture.png", 1_000_000L);
        tap(open(), R.id.confirmButton);

        // 1.5 * 16 = 24 px: (5, 5) lies outside a 24 px corner but inside a 16 px one.
        assertEquals(0, Color.alpha(widgetImage().getPixel(5, 5)));
        // The point (8, 8) is 16·√2 ≈ 22.6 px from the corner arc's centre at (24, 24), within the
        // 24 px radius, so it stays red.
        assertEquals(Color.RED, widgetImage().getPixel(8, 8));
    }

    @Test
    public void updateDrawsEachWidgetsStoredImageRounded() throws IOException {
        // The placeholder is already drawn by the update that ran when the widget was placed.
        assertEquals(0xFF9E9E9E, widgetImage().getPixel(32, 32));
        File picture = picture("picture.png", 1_000_000L);
        app.getSharedPreferences("widget", Context.MODE_PRIVATE).edit().putString("ImageUri_" + widgetId, picture.getPath()).commit();

        // An update broadcast aimed at the provider with this widget id redraws the widget from
        // the stored path, and idling delivers it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, PhotoWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        idle();

        Bitmap drawn = widgetImage();
        assertEquals(100, drawn.getWidth());
        // At the default density of 1.0 the radius is 16 px, and the drawn bitmap keeps the
        // source's 100 px width. The point (0, 0) is 16·√2 ≈ 22.6 px from the arc centre at (16,
        // 16), beyond the radius, so it is transparent.
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));
        assertEquals(Color.RED, drawn.getPixel(50, 50));
    }
}
