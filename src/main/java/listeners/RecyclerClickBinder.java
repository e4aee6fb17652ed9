/*
 * Gives each RecyclerView child a click listener when it attaches to the window and removes it on
 * detach, so a recycled view never keeps a stale handler.
 */
package listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on any item of a RecyclerView, with the item's adapter position.
 */
public final class RecyclerClickBinder {
    private RecyclerClickBinder() {
    }

    public static void bind(final RecyclerView recyclerView, final ItemClickListener listener) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The position is read at tap time, and it is NO_POSITION (-1) if the child has
                // none by then.
                view.setOnClickListener(v -> listener.onItemClick(recyclerView.getChildAdapterPosition(v), v));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }
}
