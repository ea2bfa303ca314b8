/*
 * Routes a control to the builder for its native view, chosen by its type code: grids by their
 * searchable, locked and record-count state, tree views, tab views that use a view pager, file
 * views and menu panels. dispatch covers top-level controls, dispatchForView builds grids only
 * when their parent is the given FileView, and dispatchAndClear attaches panels for queued
 * FileViews and then empties the queue.
 */
package app.grid3;

import com.calralix.core.jcore.mb.CEditWnd;

import app.grid.ControlBase;
import app.grid.FileView;
import app.grid.GridView;
import app.grid.MenuPanel;
import app.grid2.GridOverlay;
import app.grid2.ListOverlay;
import app.grid2.PageController;
import app.tabs.TabView;
import app.tabs.TreeView;

import java.util.Vector;

/**
 * Holds only static methods and is never instantiated.
 */
public abstract class PageEvents {

    /**
     * Every queued element is cast to FileView; a null vector is ignored, and the vector is
     * emptied afterwards so a second call does not attach the same panels again.
     */
    public static void dispatchAndClear(CEditWnd editWnd, Vector pending) {
        if (pending != null) {
            for (Object obj : pending) {
                FileView fileView = (FileView) obj;
                PopoverPanel.attachPanel(editWnd, fileView);
            }
            pending.removeAllElements();
        }
    }

    /**
     * Returns true when the control was handled or deliberately left alone. Returns false when it
     * was skipped: a grid outside design mode, a tab view without usesViewPager, a popup menu, or an
     * unknown type code.
     */
    public static boolean dispatch(CEditWnd editWnd, ControlBase control) {
        // The grid branches are checked in order: searchable first, then unlocked with a record
        // count of 64, then locked, then the rest, so a searchable locked grid goes to
        // CustomViewHost.
        if (control.getTypeCode() == 75) {
            GridView gridView = (GridView) control;

            if (!gridView.isDesignMode()) {
                return false;
            }
            // A grid with a parent control is not built here; dispatchForView builds grids whose
            // parent is the given FileView.
            if (gridView.getParentControl() != null) {
                return true;
            }
            if (gridView.isSearchable()) {
                CustomViewHost.addToActivity(gridView);
            } else if (!gridView.isLocked2() && gridView.getRecordCount() == 64) {
                GridPager.attach(editWnd, gridView);
            } else if (gridView.isLocked2()) {
                PageController.ensureView(editWnd, gridView);
            } else if (!gridView.isLocked2()) {
                GridOverlay.updateGridView(editWnd, gridView);
            }
            return true;
        }
        if (control.getTypeCode() == 78) {
            ListOverlay.ensureListView(editWnd, (TreeView) control);
            return true;
        }
        if (control.getTypeCode() == 47) {
            TabView tabView = (TabView) control;

            if (!tabView.usesViewPager) {
                return false;
            }
            NativeViewPager.attach(editWnd, tabView);
            return true;
        }
        if (control.getTypeCode() == 81) {
            FileView fileView = (FileView) control;
            PopoverPanel.attachPanel(editWnd, fileView);
            // After attaching, an auto-sized file view that has a peer view has its panel brought
            // in front of its siblings.
            if (fileView.peerView != null && control.isAutoSize()) {
                fileView.peerView.panelView.bringToFront();
            }
            return true;
        } else {
            if (control.getTypeCode() == 57) {
                MenuPanel menuPanel = (MenuPanel) control;

                if (menuPanel.isPopup()) {
                    return false;
                }
                NativeMenuOverlay.createIfNeeded(editWnd, menuPanel);
                return true;
            }
            return false;
        }

    }

    /**
     * Same routing as dispatch, except that a design-mode grid is built only when its parent
     * equals fileView and returns true either way, and the file view branch does not bring the
     * panel to the front.
     */
    public static boolean dispatchForView(CEditWnd editWnd, ControlBase control, FileView fileView) {
        if (control.getTypeCode() == 75) {
            GridView gridView = (GridView) control;

            if (!gridView.isDesignMode()) {
                return false;
            }
            if (gridView.getParentControl() != null && gridView.getParentControl().equals(fileView)) {
                if (gridView.isSearchable()) {
                    CustomViewHost.addToActivity(gridView);
                } else if (!gridView.isLocked2() && gridView.getRecordCount() == 64) {
                    GridPager.attach(editWnd, gridView);
                } else if (gridView.isLocked2()) {
                    PageController.ensureView(editWnd, gridView);
                } else {
                    GridOverlay.updateGridView(editWnd, gridView);
                }
            }
            return true;
        }
        if (control.getTypeCode() == 78) {
            ListOverlay.ensureListView(editWnd, (TreeView) control);
            return true;
        }
        if (control.getTypeCode() == 47) {
            TabView tabView = (TabView) control;

            if (!tabView.usesViewPager) {
                return false;
            }
            NativeViewPager.attach(editWnd, tabView);
            return true;
        }
        if (control.getTypeCode() == 81) {
            PopoverPanel.attachPanel(editWnd, (FileView) control);
            return true;
        } else {
            if (control.getTypeCode() == 57) {
                MenuPanel menuPanel = (MenuPanel) control;

                if (menuPanel.isPopup()) {
                    return false;
                }
                NativeMenuOverlay.createIfNeeded(editWnd, menuPanel);
                return true;
            }
            return false;
        }
    }

}
