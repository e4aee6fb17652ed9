/*
 * Binds a list of ImageItem values to rows of the image_item layout. Each row shows the decoded
 * file or a placeholder, a mark when the item is selected, and a delete control in selection mode.
 * A delete only reports the row's position to the listener. The adapter never changes the list, so
 * its owner must update the list and notify the adapter.
 */
package widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmerex.R;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Shows each image with a mark when selected; in selection mode each item also shows a delete
 * control that hands its position to the delete listener.
 */
public final class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    /**
     * A raw list whose elements are cast to ImageItem at bind time, so any other element type
     * fails there.
     */
    private final List images;
    private final Context context;
    private boolean selectionMode;
    private Function1 onDeleteListener;

    public ImageAdapter(List images, Context context) {
        this.images = images;
        this.context = context;
    }

    public final boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Does not notify the adapter, so rows already bound keep their old delete visibility until
     * they are rebound.
     */
    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public final void setOnDeleteListener(Function1 onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageItem item = (ImageItem) images.get(position);
        // Decodes the whole file on every bind. A null result, as for a missing or non-image file,
        // falls back to the placeholder.
        Bitmap thumbnail = BitmapFactory.decodeFile(item.getPath());
        if (thumbnail != null) {
            holder.thumbnail.setImageBitmap(thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.placeholder);
        }
        holder.selectedMark.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.deleteButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // Both the listener field and the position are read at tap time, so a listener set after
        // binding still fires. The position can be NO_POSITION (-1) if the row no longer has one.
        holder.deleteButton.setOnClickListener(view -> {
            if (onDeleteListener != null) {
                onDeleteListener.invoke(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final View selectedMark;
        final View deleteButton;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageThumb);
            selectedMark = itemView.findViewById(R.id.selectedMark);
            deleteButton = itemView.findViewById(R.id.deleteButton);
        }
    }
}
