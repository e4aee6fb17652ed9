/*
 * Reads the file path stored for one widget id in the "widget" preferences, under "ImageUri_" plus
 * the id. It decodes the image, rounds its corners and pushes the result to that widget through
 * RemoteViews.
 */
package widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import app.shell.BitmapRounder;

import com.jalmerex.R;

/**
 * Draws the image stored for a widget, with rounded corners, or the placeholder when none is
 * stored or it cannot be decoded.
 */
public final class WidgetUpdater {
    private WidgetUpdater() {
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        String path = context.getSharedPreferences("widget", Context.MODE_PRIVATE).getString("ImageUri_" + appWidgetId, null);
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        // A missing key and a file that cannot be decoded both end up here.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
        }
        // This is 16 dp in pixels, truncated: density 1.5 gives 24, and density 2.0 gives 32.
        int radius = (int) (context.getResources().getDisplayMetrics().density * 16);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setImageViewBitmap(R.id.widgetImage, BitmapRounder.INSTANCE.round(bitmap, radius));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
