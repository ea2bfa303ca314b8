package app.grid3;

import android.content.Context;
import android.widget.AbsoluteLayout;

import app.grid.ControlBase;
import app.grid2.PageSource;
import app.layout.RectBox;

public class PageView extends AbsoluteLayout implements PageSource {

    ControlBase host;

    /**
     * GetPage reads the host's pageIndex on every call, so it follows later page changes.
     */
    public PageView(Context context, ControlBase host) {
        super(context);
        this.host = host;
    }

    @Override
    public int GetPage() {
        return this.host.pageIndex;
    }

    public RectBox getModel() {
        return host.getRectCopy();
    }



    /** The name of the list page the view shows (its items' native position ids start with it). */
    public String pageName = "";
}
