/*
 * Configuration screen for a photo home-screen widget. onCreate marks the result canceled, shows a
 * two-column grid backed by the images list, reads the widget id from the launching intent and
 * loads the files in the private widget directory newest first, pre-selecting the one whose path
 * is stored for this widget. Taps select an image, the mode label toggles the adapter's selection
 * mode, and delete requests remove both the file and its list entry. Confirm stores the chosen
 * path, draws it rounded (or a placeholder) into the widget, returns RESULT_OK with the widget id
 * and finishes.
 */
package com.pelladex.app.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shell.BitmapRounder;

import listeners.ItemClickListener;
import listeners.RecyclerClickBinder;

import com.jalmerex.R;

import widgets.ImageAdapter;
import widgets.ImageItem;

import kotlin.Unit;

import kotlin.collections.ArraysKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

/**
 *  configuration activity for PhotoWidget app widget
 */
public final class PhotoWidgetConfigActivity extends Activity {
    public static final Companion Companion = new Companion(null);
    private ImageAdapter imageAdapter;
    /**
     * Index into images of the chosen item; applyWidgetImage treats any value outside 0..size-1 as
     * no selection and falls back to the placeholder.
     */
    private int selectedPosition;
    private SharedPreferences prefs;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * List of ImageItem objects; this same list object is given to the ImageAdapter, so each
     * change here is followed by a notifyDataSetChanged call.
     */
    private ArrayList images = new ArrayList();
    /**
     * Per-widget SharedPreferences key, built in onCreate as ImageUri_ plus the widget id.
     */
    private String prefKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_layout);
        // Canceled is set first so that leaving the screen by any route other than confirm reports
        // cancellation, which makes the widget host drop the new widget.
        setResult(RESULT_CANCELED);

        // initialize image adapter with images list and pass it to recycler view
        imageAdapter = new ImageAdapter(images, this);
        imageAdapter.setOnDeleteListener(new DeleteRequestHandler());
        RecyclerView recyclerView = findViewById(R.id.galleryRecycleView);
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // bind click listener to recycler view items
        RecyclerClickBinder.bind(recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Intrinsics.checkNotNullParameter(view, "view");
                PhotoWidgetConfigActivity.onImageSelected(PhotoWidgetConfigActivity.this, position);
            }
        });

        // set click listeners for confirm button and text view
        final PhotoWidgetConfigActivity activity = this;
        Button confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(view -> onConfirmClicked(activity, view));
        final TextView textView = findViewById(R.id.toggleModeText);
        textView.setOnClickListener(view -> onToggleModeClicked(activity, textView, view));

        // retrieve app widget id from intent and store it in variable
        Intent intent = getIntent();
        // The extra key matches AppWidgetManager.EXTRA_APPWIDGET_ID; a missing intent, missing
        // extras or missing key all yield INVALID_APPWIDGET_ID.
        appWidgetId = intent != null && intent.getExtras() != null ? intent.getExtras().getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID) : AppWidgetManager.INVALID_APPWIDGET_ID;

        // build the preference key for this widget and open the shared preferences
        prefKey = "ImageUri_" + appWidgetId;
        // Each widget gets its own key in the widget preferences file, e.g. id 42 gives
        // ImageUri_42, so several widgets keep separate choices.
        SharedPreferences prefs = getSharedPreferences("widget", MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(SHARED_PREFS, MODE_PRIVATE)");
        // prefs must be assigned before loadImages, which reads it and throws if it is still
        // unset.
        this.prefs = prefs;
        // load images from storage into the image adapter
        loadImages();
    }

    /**
     * Deletes the file behind the item at position, removes the item, then selects the first
     * remaining image; a position outside the list throws IndexOutOfBoundsException at the first
     * get.
     */
    private final void deleteImage(int position) {
        //get path of image to be deleted
        String path = ((ImageItem) images.get(position)).getPath();
        //create a new File object with the path
        File file = new File(path);
        try {
            //delete the file from the device
            file.delete();
        } catch (Exception e) {
            //log error message
            String localizedMessage = e.getLocalizedMessage();
            // Logs thrown exceptions under the activity tag, using toString when the exception has
            // no localized message.
            Log.d("PhotoWidgetConfigActivity", localizedMessage == null ? e.toString() : localizedMessage);
        }
        //remove the image from the list of images
        images.remove(position);

        //check if there are any images left, if yes then select the first image
        if (!images.isEmpty()) {
            // Selection moves to the first item after every delete; when the list becomes empty
            // selectedPosition keeps its old value, e.g. deleting the only image leaves 0 with
            // size 0, so confirm uses the placeholder.
            selectImage(0);
        }
        //notify the adapter that the list changed
        imageAdapter.notifyDataSetChanged();
    }

    public static final void onDeleteRequested(PhotoWidgetConfigActivity activity, int position) {
        activity.deleteImage(position);
    }

    /**
     * Builds images from the private widget directory, flagging the item whose path equals the
     * stored path for this widget. It appends without clearing, and if listing the directory fails
     * it returns before touching selectedPosition or the adapter.
     */
    private final void loadImages() {
        SharedPreferences sharedPrefs = prefs;
        if (sharedPrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            sharedPrefs = null;
        }
        String checkUri = sharedPrefs.getString(prefKey, "");
        File dir = getBaseContext().getDir("widget", MODE_PRIVATE);
        ImageAdapter adapter = null;
        File[] listFiles = dir.listFiles();
        if (listFiles == null) {
            return;
        }
        if (listFiles.length > 1) {
            // ModifiedTimeComparator orders newest first, so index 0 is the latest file.
            ArraysKt.sortWith(listFiles, new ModifiedTimeComparator());
        }
        selectedPosition = -1;
        int length = listFiles.length;
        // Each item gets its sorted index; e.g. if the stored path is the third newest file,
        // selectedPosition becomes 2 and only that item is flagged.
        for (int i = 0; i < length; i++) {
            if (Intrinsics.areEqual(checkUri, listFiles[i].getPath())) {
                selectedPosition = i;
                String path = listFiles[i].getPath();
                Intrinsics.checkNotNullExpressionValue(path, "listFiles[i].path");
                images.add(new ImageItem(i, path, true));
            } else {
                String path2 = listFiles[i].getPath();
                Intrinsics.checkNotNullExpressionValue(path2, "listFiles[i].path");
                images.add(new ImageItem(i, path2, false));
            }
        }
        // When files exist but none matches the stored path, the newest file at index 0 is
        // selected; with no files selectedPosition stays -1.
        if (selectedPosition != -1 || (listFiles.length == 0)) {
            //do nothing
        } else {
            // images are present but no previous selection
            selectedPosition = 0;
            ((ImageItem) images.get(0)).setSelected(true);
        }
        ImageAdapter adapter2 = imageAdapter;
        if (adapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageAdapter");
        } else {
            adapter = adapter2;
        }
        adapter.notifyDataSetChanged();
    }

    public static final void onImageSelected(PhotoWidgetConfigActivity activity, int position) {
        activity.selectImage(position);
    }

    private static final void onConfirmClicked(PhotoWidgetConfigActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.applyWidgetImage();
    }

    /**
     * Flips the adapter's selection mode, sets the label to the string for the new mode and
     * redraws the grid; each adapter read is checked for initialization separately.
     */
    private static final void onToggleModeClicked(PhotoWidgetConfigActivity activity, TextView textView, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ImageAdapter adapter = activity.imageAdapter;
        ImageAdapter adapter2 = null;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageAdapter");
            adapter = null;
        }
        ImageAdapter adapter3 = activity.imageAdapter;
        if (adapter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageAdapter");
            adapter3 = null;
        }
        adapter.setSelectionMode(!adapter3.isSelectionMode());
        ImageAdapter adapter4 = activity.imageAdapter;
        if (adapter4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageAdapter");
            adapter4 = null;
        }
        textView.setText(adapter4.isSelectionMode() ? R.string.selectModeLabel : R.string.normalModeLabel);
        ImageAdapter adapter5 = activity.imageAdapter;
        if (adapter5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageAdapter");
        } else {
            adapter2 = adapter5;
        }
        adapter2.notifyDataSetChanged();
    }

    /**
     * Clears every flag and then sets the one at index, so exactly one item is selected; indexes
     * outside 0..size-1 change nothing, not even the adapter.
     */
    private final void selectImage(int index) {
        if (index >= 0 && index < images.size()) {
            selectedPosition = index;
            int size = images.size();
            for (int i = 0; i < size; i++) {
                ((ImageItem) images.get(i)).setSelected(false);
            }
            ((ImageItem) images.get(index)).setSelected(true);
            ImageAdapter adapter = null;
            ImageAdapter adapter2 = imageAdapter;
            if (adapter2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("imageAdapter");
            } else {
                adapter = adapter2;
            }
            adapter.notifyDataSetChanged();
        }
    }

    private final void applyWidgetImage() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
        float scale = 1.0f;
        Resources resources = getResources();
        if (resources != null) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            if (metrics != null) {
                scale = metrics.density;
            }
        }
        // Corner radius is 16 dp in pixels, e.g. density 2.75 gives 44; density falls back to 1
        // when resources or metrics are null.
        int radiusPx = (int) (scale * 16);
        if (selectedPosition >= 0 && selectedPosition < images.size()) {
            String imagePath = ((ImageItem) images.get(selectedPosition)).getPath();
            SharedPreferences sharedPrefs = prefs;
            if (sharedPrefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                sharedPrefs = null;
            }
            // The path is stored under prefKey with apply, which writes asynchronously, before
            // decoding, so it is kept even if decoding fails.
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(prefKey, imagePath);
                editor.apply();
            }
            // valid selection, load the bitmap and update widget
            Bitmap original = BitmapFactory.decodeFile(imagePath);
            // decodeFile returns null for unreadable or non-image files; then the widget is left
            // unchanged but the result is still RESULT_OK.
            if (original != null) {
                Bitmap rounded = BitmapRounder.INSTANCE.round(original, radiusPx);
                views.setImageViewBitmap(R.id.widgetImage, rounded);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        } else {
            // no valid selection, load placeholder image and update widget
            Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
            if (placeholder != null) {
                Bitmap rounded2 = BitmapRounder.INSTANCE.round(placeholder, radiusPx);
                views.setImageViewBitmap(R.id.widgetImage, rounded2);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
        // The OK result carries the widget id, as the widget host expects for a confirmed
        // configuration.
        Intent resultValue = new Intent().putExtra("appWidgetId", appWidgetId);
        Intrinsics.checkNotNullExpressionValue(resultValue, "Intent().putExtra(AppWid…PPWIDGET_ID, appWidgetId)");
        setResult(RESULT_OK, resultValue);
        finish();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Receives the adapter's delete callback with the position as a Number and returns Unit.
     */
    private final class DeleteRequestHandler extends Lambda implements Function1 {
        @Override
        public Object invoke(Object arg) {
            // Lambda with arity 1 passed as a Kotlin Function1: invoke unboxes the position, which
            // arrives as a Number, and returns Unit.
            deleteAt(((Number) arg).intValue());
            return Unit.INSTANCE;
        }

        public final void deleteAt(int position) {
            PhotoWidgetConfigActivity.onDeleteRequested(PhotoWidgetConfigActivity.this, position);
        }

        DeleteRequestHandler() {
            super(1);
        }
    }
}
