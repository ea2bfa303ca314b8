/*
 * Turns pointer presses, drags, releases and double taps in an edit window into calls on the
 * controls under the pointer. handlePress decides what a gesture targets (a command button, a
 * draggable pivot or list item, or an ordinary control) and records it in dialog, dragging, anchor
 * and lastPos. handleDrag and handleRelease read those fields to continue and finish the gesture,
 * while state, set through setMode, decides how drags and releases are treated. setWindow must be
 * called before the handlers, since they reach the window. A small table of code and value pairs
 * holds integer settings.
 */
package app.query;

import app.common.Point2;
import app.draw.Context2;
import app.geom.Size;
import app.grid.ControlBase;
import app.grid.GridView;
import app.grid.PivotView;
import app.grid.ShapeUtil;
import app.layout.RectBox;
import app.tabs.ButtonControl;
import app.tabs.Cell;
import app.tabs.TextBoxView;
import app.tabs.TreeView;
import app.text.NoOpHooks;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.ui.EditWndKeyboard;
import com.calralix.core.object.CObjList;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;

public class EditInputHandler implements RunDefs, RunMacro {
   /**
    * The constructor points settings at this same array, so updateSetting on any handler that
    * still uses it changes the Size objects every such handler reads.
    */
   static Size[] defaultSettings;
   static double unusedRatio;
   public CEditWnd window;
   /**
    * Always 9, the length of the default table; getSetting and updateSetting scan exactly this
    * many slots, so settings needs at least 9 entries.
    */
   public final int maxSlots;
   public boolean clickPending;
   public Size[] settings;
   int level;
   public int state;
   public boolean dragging;
   public Point2 anchor;
   public Point2 lastPos;
   public ButtonControl dialog;
   public int minCode;
   public int timeStamp;

   static {
      // Each Size pairs a setting code (width) with its value (height), for codes 1280 to 1288.
      Size[] defaults = new Size[9];
      defaults[0] = new Size(1280, 100);
      defaults[1] = new Size(1281, 50);
      defaults[2] = new Size(1282, 200);
      defaults[3] = new Size(1283, 0);
      defaults[4] = new Size(1284, 0);
      defaults[5] = new Size(1285, 0);
      defaults[6] = new Size(1286, 400);
      defaults[7] = new Size(1287, 100);
      defaults[8] = new Size(1288, 100);
      defaultSettings = defaults;
      unusedRatio = 0.0;
   }

   public EditInputHandler() {
      this.maxSlots = 9;
      this.clickPending = false;
      // This new array is replaced by defaultSettings a few statements later.
      this.settings = new Size[this.maxSlots];
      this.level = 64;
      this.state = 0;
      this.dragging = false;
      this.anchor = new Point2(0, 0);
      this.lastPos = new Point2(0, 0);
      this.dialog = null;
      this.minCode = 1280;
      this.timeStamp = app.common.GridView.getDpi();
      this.settings = defaultSettings;
      // Slot 1286 already holds 400 in the defaults, so this call returns false and changes
      // nothing.
      this.updateSetting(1286, 400);
   }

   public boolean isActive() {
      return true;
   }

   public boolean isOverlay() {
      return false;
   }

   public Point2 getAnchor() {
      return new Point2(this.anchor);
   }

   public ControlBase getCurObj() {
      return this.window.GetCurObj();
   }

   public ControlBase getCurText() {
      return this.window.GetCurText();
   }

   public int getLevel() {
      return this.level;
   }

   public Point2 getLastPos() {
      return new Point2(this.lastPos);
   }

   public int getMinCode() {
      return this.minCode;
   }

   public CObjList getObjList() {
      return this.window.GetObjList();
   }

   /**
    * Finds the slot whose code matches; with the defaults getSetting(1286) returns 400,
    * getSetting(5) is redirected to 1287 and returns 100, and a code above 1288 finds no slot and
    * gives 0.
    */
   public int getSetting(int code) {
      // codes below the settings range fall back to the default slot
      if (code < 1280) {
         code = 1287;
      }

      for(int i = 0; i < this.maxSlots; ++i) {
         Size setting = this.settings[i];
         if (setting.width == code) {
            return setting.height;
         }
      }

      return 0;
   }

   public int getState() {
      return this.state;
   }

   public int getTimeStamp() {
      return this.timeStamp;
   }

   public void handleDoubleClick(int ncFlag, Point2 point2) {
      // ncFlag is passed on to the object search; nothing happens when no object is hit.
      ControlBase target = this.getObjList().searchObject(point2, 0, ncFlag);
      if (target != null) {
         target.onDoubleTap(point2);
      }

   }

   public void handleDrag(int ncFlag, Point2 point2) {
      new app.common.GridView(this.window);
      // A move to the point already recorded in lastPos is ignored.
      if (!point2.isSameAs(this.lastPos)) {
         if (this.isActive()) {
            // While a command button is captured, a drag only updates that button: its checked
            // state follows whether the pointer is inside its face rectangle, and when moveTo
            // rejects the local point the button is unchecked and reset.
            if (this.dialog != null) {
               RectBox bounds = this.dialog.getFaceRect();
               boolean wasInside = bounds.containsPoint(this.lastPos);
               boolean isInside = bounds.containsPoint(point2);
               if (wasInside != isInside) {
                  this.dialog.setChecked(isInside);
               }

               this.lastPos = new Point2(point2);
               Point2 localPoint = this.dialog.getDragState().toLocalPoint(point2);
               if (!this.dialog.moveTo(localPoint)) {
                  this.dialog.setChecked(false);
                  this.dialog.resetEditState();
               }

               return;
            }
         }

         if (this.isActive() || !this.dragging) {
            // With no current object, a drag in progress ends and the object under the pointer
            // gets onTouchMove. With one, it gets the move itself while dragging; otherwise the
            // object under the pointer does.
            ControlBase current = this.getCurObj();
            if (current == null) {
               if (this.dragging) {
                  NoOpHooks.noOp();
                  this.dragging = false;
               }

               if (this.isActive()) {
                  current = this.getObjList().findObjectAtIndex(point2, ncFlag);
                  if (current != null) {
                     current.onTouchMove(point2);
                  }
               }

            } else {
               if (!this.dragging) {
                  current = this.getObjList().findObjectAtIndex(point2, ncFlag);
               }

               // In state 2, when onTouchMove returns false and the object accepts a drop at the
               // point, lastPos moves to that point.
               if (current != null && !current.onTouchMove(point2) && this.getState() == 2) {
                  if (this.isDragging() && current.canDropAt(point2, 1)) {
                     this.lastPos = new Point2(point2);
                  }

               }
            }
         }
      }
   }

   public void handlePress(int ncFlag, Point2 cursor) {
      // A locked UI ignores the press entirely.
      if (!this.window.IsLockUI()) {
         this.clickPending = false;
         new app.common.GridView(this.window);
         new Point2(cursor);
         if (!Context2.GetFocus(this.window)) {
            this.window.SetFocus();
         }

         // A command button under the pointer takes priority over every other control.
         this.dialog = (ButtonControl)this.window.GetCommandButton(cursor);
         if (this.dialog != null) {
            if (this.dialog.isGrabbable() && this.dialog.canFocus()) {
               int id = this.dialog.getCommandId();
               // Commands other than 2 first pause a current grid (type 75). For command 2826 on a
               // hidden view, the grid must find a next invalid entry or the press is dropped;
               // when it does, its rows are saved after the pause.
               if (id != 2) {
                  ControlBase current = this.window.GetCurObj();
                  if (current != null && current.getTypeCode() == 75) {
                     GridView grid = (GridView)current;
                     if (grid.getTypeCode() == 75) {
                        if (id == 2826 && grid.isHiddenView()) {
                           if (!grid.selectNextInvalid()) {
                              this.dialog = null;
                              return;
                           }

                           grid.onPause();
                           grid.saveRowsToProfile();
                        } else {
                           grid.onPause();
                        }
                     }
                  }
               }

               if (this.dialog == null) {
                  return;
               }

               // Capture: the button's drag state records the press point and button, the button
               // gets onArrowKey(32), the window captures the pointer, and anchor and lastPos
               // start at the press point for handleDrag and handleRelease.
               this.dialog.getDragState().attach(cursor, this.dialog);
               this.dialog.onArrowKey(32);
               this.dragging = true;
               this.window.SetCapture();
               this.anchor = new Point2(cursor);
               this.lastPos = new Point2(cursor);
               EditWndKeyboard.dismissEditWnd(false, true);
            } else {
               // A button that is not grabbable or cannot take focus is not captured.
               this.dialog = null;
            }
         } else {
            ControlBase current = this.getCurObj();
            ControlBase clicked = this.getObjList().searchObject(cursor, 0, ncFlag);
            String clickId = clicked != null ? clicked.getQueryText() : "";
            // Stored even when nothing is hit, as an empty string.
            this.window.AddItemData("_CLICKID_", new VData(clickId));
            // Type 52 starts a drag only with a drag item; types 50, 57 and 58 always do.
            if (clicked != null && clicked.getTypeCode() == 52 && clicked.hitTest(cursor)) {
               // The press picks the item under it (a click on its marker refreshes the view).
               clicked.onTouchDown(cursor);
               // A type-52 object is cast to PivotView, and a drag starts only when it has a drag
               // item.
               if (((PivotView) clicked).hasDragItem()) {
                  this.dragging = true;
                  this.window.SetCapture();
                  this.anchor = new Point2(cursor);
                  this.lastPos = new Point2(cursor);
               }

            } else if (clicked != null && (clicked.getTypeCode() == 58 || clicked.getTypeCode() == 57 || clicked.getTypeCode() == 50) && clicked.hitTest(cursor)) {
               // The press marks the item under it; the release (onTouchUp) completes the tap.
               clicked.onTouchDown(cursor);
               this.dragging = true;
               this.window.SetCapture();
               this.anchor = new Point2(cursor);
               this.lastPos = new Point2(cursor);
            } else {
               if (clicked != null) {
                  // Any other hit object gets this handler attached before the checks below.
                  clicked.inputHandler = this;
               }

               if (current != null) {
                  // The current object receives onDestroy on every ordinary press. A repeat press
                  // inside it then returns early, recording the anchor in state 6.
                  current.onDestroy();
                  if (current.equals(clicked) && current.hitTest(cursor)) {
                     if (this.getState() == 6) {
                        this.anchor = cursor;
                     }

                     return;
                  }
               }

               if (clicked != null && clicked.getTypeCode() == 75) {
                  GridView grid = (GridView)clicked;
                  Cell cell = grid.findCell(cursor);
                  // A text-box cell (type 14) gets touchForEdit when it cannot be edited through
                  // the grid: grid editing is blocked, the cell is not editable or is read-only,
                  // or the grid itself was not hit.
                  if (cell != null && cell.getType() == 14 && (grid.isEditBlocked() || !cell.isEditable() || cell.isReadOnly() || !clicked.hitTest(cursor))) {
                     ((TextBoxView) cell).touchForEdit(cursor);
                  }
               }

               // Repeat press on the current object: in state 5, a tree (type 78) that finds no
               // row at the point drops back to mode 0; in other states, a hit on any visible tab
               // object does.
               if (current != null && current.equals(clicked) && current.hitTest(cursor, 0)) {
                  if (this.getState() == 5) {
                     if (this.getCurObj() != null && this.getCurObj().getTypeCode() == 78 && !((TreeView) this.getCurObj()).selectRowAt(cursor)) {
                        this.setMode(0);
                     }
                  } else {
                     CWordArray pages = new CWordArray();
                     this.window.GetVisiblePage(pages);

                     for(int i = 0; i < pages.getCount(); ++i) {
                        ControlBase tabObj = this.window.GetTabObj(pages.getIntAt(i));
                        if (tabObj != null && tabObj.hitTest(cursor)) {
                           this.setMode(0);
                           return;
                        }
                     }

                  }
               } else if (clicked != null && !clicked.equals(current) && (clicked.getTypeCode() == 75 || clicked.getTypeCode() == 78 || clicked.getTypeCode() == 47)) {
                  // When switching to a different grid, tree or type-47 object, the old grid first
                  // sets a selected last cell to selection mode 2. Its data source must then allow
                  // runIfAllowed with 20, or the caret is shown and the switch stops.
                  if (current != null && current.getTypeCode() == 75) {
                     GridView grid = (GridView)current;
                     if (grid.getLastCell() != null) {
                        Cell lastCell = grid.getLastCell();
                        if (lastCell != null && lastCell.isSelected()) {
                           lastCell.setSelectionMode(2);
                        }
                     }

                     MacroScript source = grid.getDataSource();
                     if (source != null && !source.runIfAllowed(grid, 20)) {
                        this.window.ShowCaret();
                        return;
                     }
                  }

                  if (current != null && current instanceof GridView) {
                     GridView grid = (GridView)current;
                     // A design-mode grid with a hidden cursor scrolls to its focus when the newly
                     // hit object is one of its children.
                     if (grid.getTypeCode() == 75 && grid.isDesignMode() && !grid.isCursorVisible()) {
                        CObArray children = new CObArray();
                        this.window.GetChildren(grid, children, true);
                        if (ShapeUtil.indexOf(children, clicked) >= 0) {
                           grid.scrollToFocus();
                        }
                     }

                     current.refreshChildren();
                     current.onPause();
                  }

                  clicked.inputHandler = this;
                  // A hit object whose hitTest fails keeps this handler but receives no onTouch.
                  if (!clicked.hitTest(cursor)) {
                     this.window.ShowCaret();
                     return;
                  }

                  this.window.ShowCaret();
                  // A tab control takes the tap here (TabView.onTouch runs the tab's page).
                  clicked.onTouch(cursor);
                  if (this.getState() == 6) {
                     this.anchor = cursor;
                  }
               } else {
                  if (clicked != null) {
                     clicked.hitTest(cursor);
                  }

                  // Any other press dismisses the edit window; the second argument is true only
                  // when nothing was hit.
                  EditWndKeyboard.dismissEditWnd(true, clicked == null);
                  this.window.ShowCaret();
               }
            }
         }
      }
   }

   public void handleRelease(int ncFlag, Point2 cursor) {
      // A current grid handles every release first, whether or not a drag is running.
      if (this.getCurObj() != null && this.getCurObj().getTypeCode() == 75) {
         ((GridView) this.getCurObj()).handleInput(cursor);
      }

      if (this.dragging) {
         // The rest runs only for a drag, and only when the window handle is non-zero and
         // accepted; a locked UI returns with dragging still set.
         if (this.window != null && this.window.GetSafeHwnd() != 0L && NoOpHooks.acceptAny(this.window.GetSafeHwnd())) {
            if (this.window.IsLockUI()) {
               return;
            }

            new app.common.GridView(this.window);
            if (this.isActive() && this.dialog != null) {
               this.dragging = false;
               NoOpHooks.noOp();
               ButtonControl button = this.dialog;
               CEditWnd ownerWindow = this.window;
               // dialog and the drag target are cleared before the final moveTo. A successful move
               // sends onKeyUp(32) and shows the caret again if the window is still valid; a
               // rejected one unchecks and resets the button.
               this.dialog = null;
               button.getDragState().target = null;
               if (button.moveTo(button.getDragState().toLocalPoint(cursor))) {
                  button.onKeyUp(32);
                  if (ownerWindow.GetSafeHwnd() != 0L && NoOpHooks.acceptAny(ownerWindow.GetSafeHwnd())) {
                     ownerWindow.ShowCaret();
                  }

                  return;
               } else {
                  button.setChecked(false);
                  button.resetEditState();
               }
            } else if (this.isActive() && this.getState() == 6) {
               this.dragging = false;
               NoOpHooks.noOp();
               GridView grid = (GridView)this.getCurObj();
               if (grid != null && grid.getTypeCode() == 75) {
                  // The grid is writable for onTouchUp only when compareCells returns 1, and is
                  // set read-only again afterwards. If onTouchUp did not take the release in that
                  // case, moveCell runs with the release point and anchor, the edit is finished
                  // and the grid redrawn.
                  int order = grid.compareCells(cursor, this.anchor);
                  grid.setReadOnly(order != 1);
                  boolean released = grid.onTouchUp(cursor);
                  grid.setReadOnly(true);
                  if (!released && order == 1) {
                     grid.moveCell(cursor, this.anchor);
                     grid.finishEdit(true, true);
                     grid.invalidate();
                  }

               }
            } else if (this.isActive() && this.getState() == 7) {
               this.dragging = false;
               NoOpHooks.noOp();
               // State 7 sends the release to the pivot (type 52) found at the press anchor, not
               // at the release point.
               if (!(this.getObjList().findObjectAtIndex(this.anchor, ncFlag) instanceof PivotView)) {
                  return;
               }

               PivotView pivot = (PivotView)this.getObjList().findObjectAtIndex(this.anchor, ncFlag);
               if (pivot != null && pivot.getTypeCode() == 52) {
                  pivot.onTouchUp(cursor);
               }

            } else {
               // In state 4 or 2, a release over any object while the current object is a grid
               // leaves dragging set, and only a design-mode grid gets onTouchUp.
               if (this.isActive() && (this.getState() == 4 || this.getState() == 2)) {
                  ControlBase current = this.getCurObj();
                  if (this.getObjList().searchObject(cursor, 0, ncFlag) != null && current != null && current.getTypeCode() == 75) {
                     GridView grid = (GridView)current;
                     if (grid.isDesignMode()) {
                        grid.onTouchUp(cursor);
                     }

                     return;
                  }
               }

               this.dragging = false;
               NoOpHooks.noOp();
               // Otherwise the drag ends, and a release that Context2.isSingleTouch accepts
               // relative to the anchor reaches the object under the pointer.
               if (Context2.isSingleTouch(this.anchor, cursor)) {
                  ControlBase target = this.getObjList().findObjectAt(cursor);
                  if (target != null) {
                     target.onTouchUp(cursor);
                  }
               }

            }
         }
      }
   }

   public boolean isDragging() {
      return this.dragging;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public void setMode(int mode) {
      // Leaving state 2 refreshes the current text object, lays it out again and hides the caret.
      if (this.state == 2 && mode != 2) {
         ControlBase text = this.getCurText();
         if (text != null) {
            text.refreshChildren();
            text.onLayout();
         }

         this.window.HideCaret();
      }

      this.state = mode;
      // Mode 6 starts a drag and captures the pointer at once, so the next release takes the state
      // 6 path in handleRelease.
      if (mode == 6) {
         this.dragging = true;
         this.window.SetCapture();
      }

   }

   public void setWindow(CEditWnd window) {
      this.window = window;
   }

   public boolean updateSetting(int code, int value) {
      // Codes 1280 to 1282 cannot be updated. Otherwise the result is true only when a matching
      // slot changes: updateSetting(1288, 150) returns true once and false on a repeat with 150.
      switch(code) {
      case 1280:
      case 1281:
      case 1282:
         return false;
      default:
         for(int i = 0; i < this.maxSlots; ++i) {
            Size setting = this.settings[i];
            if (setting.width == code) {
               if (setting.height == value) {
                  return false;
               }

               setting.height = value;
               return  true;
            }
         }

         return false;
      }
   }

   /**
    * Copies the window, level, state, dragging, codes and settings, but not the press geometry:
    * anchor and lastPos restart at the origin, and dialog and clickPending keep their current
    * values.
    */
   public void copyFrom(EditInputHandler other) {
      this.window = other.window;
      this.level = other.level;
      this.state = other.state;
      this.dragging = other.dragging;
      this.anchor = new Point2(0, 0);
      this.lastPos = new Point2(0, 0);
      this.minCode = other.minCode;
      this.timeStamp = other.timeStamp;
      // Copies the Size references of the other handler into this handler's settings array.
      System.arraycopy(other.settings, 0, this.settings, 0, other.settings.length);
   }
}
