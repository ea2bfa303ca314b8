/*
 * Builds a full-screen PageLayout for a document page, tagged with the control's query text and
 * linked to that control. Four children are added in a fixed order: a thin progress bar, a hidden
 * label, the DocumentViewEx and a Gallery. RelativeLayout draws later children above earlier ones,
 * so the gallery overlaps the bottom of the document view and the document view covers the area of
 * the bar and label.
 */
package app.mink;

import android.content.Context;
import android.view.View;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.grid.ControlBase;
import app.view.PageLayout;

import com.dorvedex.DocumentViewEx;

public abstract class DocViewBuilder {

    public static PageLayout create(Context context, ControlBase control) {
        PageLayout layout = new PageLayout(context);
        String query_text = control.getQueryText();
        layout.setContentDescription("LorsaNixDocView " + query_text);
        layout.setPageControl(control);  // DocumentView 용 처리

        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Horizontal style with a height of 2 pixels makes the bar a thin strip across the top;
        // progress runs 0 to 100, with the secondary track reset to empty.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 2));
        progressBar.setMax(100);
        progressBar.setSecondaryProgress(0);
        layout.addView(progressBar);



        // The label starts empty and GONE, so it takes no space until other code fills and shows
        // it; its width is a fixed 300 pixels and its text size 14 sp.
        TextView label = new TextView(context);
        RelativeLayout.LayoutParams labelParam = new RelativeLayout.LayoutParams(300, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParam.setMargins(0, 10, 0, 0);
        label.setLayoutParams(labelParam);
        label.setText("");
        label.setTextSize(14);
        label.setVisibility(View.GONE);

        layout.addView(label);

        DocumentViewEx documentView = new DocumentViewEx(context);
        RelativeLayout.LayoutParams docParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        docParam.setMargins(0, 10, 0, 0);
        docParam.addRule(RelativeLayout.CENTER_VERTICAL);

        documentView.setLayoutParams(docParam);
        layout.addView(documentView);

        Gallery gallery = new Gallery(context);
        RelativeLayout.LayoutParams galleryParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_BOTTOM is an on/off rule, so any non-zero subject such as 9 turns it on and
        // pins the gallery to the parent's bottom edge; the 20 pixel bottom padding below keeps
        // its items off that edge.
        galleryParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 9);
        gallery.setLayoutParams(galleryParam);
        gallery.setPadding(0, 0, 0, 20);
        layout.addView(gallery);


        return layout;
    }
}
