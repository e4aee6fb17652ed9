package app.shell;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Base class for platform modules that need an Activity reference.
 * The Activity is held through a WeakReference.
 */
public abstract class ActivityBoundModule {

    /**
     * Held weakly so this module never keeps a finished Activity alive; every reader must expect
     * null.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Get the current Activity (may be null if not set or garbage collected).
     */
    public final Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Set the Activity reference.
     */
    public void setActivity(final Activity activity) {
        // Replaces any earlier reference; passing null makes getActivity return null from then on.
        this.activityRef = new WeakReference<>(activity);
    }
}
