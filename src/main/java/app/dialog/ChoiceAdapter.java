/*
 * An ArrayAdapter that paints each row with the theme's list colors and gives the row at
 * selectedPosition the pressed color; the dialog builder sets selectedPosition when the list has a
 * preselected row.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.calralix.viewer.R;

public class ChoiceAdapter extends ArrayAdapter {
    /**
     * -1 matches no position, so every row then gets normalColor.
     */
    public int selectedPosition = -1;
    int normalColor;
    int pressedColor;

    /**
     * res0 and res go unchanged to ArrayAdapter as the row layout and the TextView id inside it;
     * colors are read once here from sdlDialogStyle, falling back to dark resources.
     */
    public ChoiceAdapter(Context context, int res0, int res, Object[] choices) {
        super(context, res0, res, choices);
        TypedArray a = context.getTheme().obtainStyledAttributes(null,
                R.styleable.DialogStyle,
                R.attr.sdlDialogStyle,
                0);
        Resources r = context.getResources();

        int defaultListItemNormal = r.getColor(R.color.sdl_button_normal_dark);
        int defaultListItemPressed = r.getColor(R.color.sdl_button_pressed_dark);
        normalColor = a.getColor(R.styleable.DialogStyle_listItemColorNormal, defaultListItemNormal);
        pressedColor = a.getColor(R.styleable.DialogStyle_listItemColorPressed, defaultListItemPressed);
    }

    /**
     * Recolors only rows currently attached to the AdapterView and leaves selectedPosition, which
     * later getView calls use, unchanged.
     */
    public void applyColors(AdapterView adapter, View selectedView) {

        for(int i = 0; i < adapter.getChildCount(); i++){
            View v = adapter.getChildAt(i);
            v.setBackgroundColor(normalColor);
        }
        selectedView.setBackgroundColor(pressedColor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup par){
        View v = super.getView(position, convertView, par);
        // Set on every call, so a recycled convertView never keeps an earlier row's color.
        v.setBackgroundColor(position == selectedPosition ? pressedColor : normalColor);
        return v;
    }
}
