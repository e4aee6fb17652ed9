package widgets;

/**
 * An image in the widget configuration list: its file path and whether it is selected.
 */
public final class ImageItem {
    private final int id;
    private final String path;
    /**
     * The only field that changes after construction. The adapter reads it on each bind to show
     * the mark.
     */
    private boolean selected;

    public ImageItem(int id, String path, boolean selected) {
        this.id = id;
        this.path = path;
        this.selected = selected;
    }

    public final String getPath() {
        return path;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
