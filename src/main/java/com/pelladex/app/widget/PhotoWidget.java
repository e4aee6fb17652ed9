package com.pelladex.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import widgets.WidgetUpdater;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each widget is drawn by WidgetUpdater; onEnabled and onDisabled only check their argument.
 */
public final class PhotoWidget extends AppWidgetProvider {

    @Override
    // override onUpdate method to update widget views
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        // iterate over each widget instance and update its views
        for (int id : appWidgetIds) {
            // Every id is updated separately, so an empty array updates nothing.
            WidgetUpdater.updateWidget(context, appWidgetManager, id);
        }
    }

    @Override
    // called when the first widget instance is created
    public void onEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    // called when the last widget instance is removed
    public void onDisabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
