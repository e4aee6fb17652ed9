package listeners;

import android.view.View;

/**
 * Told the adapter position of a tapped list item.
 */
public interface ItemClickListener {
    /**
     * position may be RecyclerView.NO_POSITION (-1) when the tapped view has no adapter position.
     */
    void onItemClick(int position, View view);
}
