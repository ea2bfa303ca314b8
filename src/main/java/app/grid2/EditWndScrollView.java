package app.grid2;

import android.content.Context;

import widget.BaseScrollView;

/**
 * Scroll container that EditWindow creates for itself; it keeps a reference back to its owner.
 */
public class EditWndScrollView extends BaseScrollView {
    EditWindow owner;
    boolean pending = false;

    public EditWndScrollView(Context context, EditWindow owner) {
        super(context);
        this.owner = owner;
        // id of the top scroll view
        setId(987699997);
    }
}
