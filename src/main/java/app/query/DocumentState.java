/*
 * Gathers the mutable state of one open document: an input handler, hover, drag and click variable
 * stores, tool and object lists, the current and next pages, selection bounds, page size, three
 * colour points, scale and a run stack. It has no behaviour of its own. Fields not initialised
 * here start as null or zero until other code fills them.
 */
package app.query;

import app.geom.Point2;
import app.grid.ControlBase;
import app.grid.ItemList;
import app.grid.PageGroup;
import com.calralix.core.object.CObjList;
import com.calralix.core.run.CRunStack;
import com.calralix.core.util.CIncArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;

public class DocumentState {
   /**
    * The handler's window is null until setWindow is called on it.
    */
   public EditInputHandler editor = new EditInputHandler();
   public CObArray pending = new CObArray();
   public VariableStore hoverState = new VariableStore();
   public VariableStore dragState = new VariableStore();
   public VariableStore clickState = new VariableStore();
   public CObArray changes = new CObArray();
   public ItemList leftTool;
   public ItemList rightTool;
   public PageGroup currentTool;
   public ControlBase activeObj;
   public CObjList objects;
   public CObjList backObjects;
   public MacroScript curPage;
   public MacroScript nextPage;
   public CObArray temps = new CObArray();
   public CObArray extras = new CObArray();
   public long version;
   public boolean dirty;
   public int onePageMode;
   public int offsetX;
   public int offsetY;
   public CIncArray indexes = new CIncArray();
   public CWordArray wordSlots = new CWordArray();
   public CStringArray strings = new CStringArray();
   public CWordArray flags = new CWordArray();
   public CWordArray marks = new CWordArray();
   public ObjectDef startPos;
   public ObjectDef endPos;
   public int selStart;
   public int selEnd;
   public int pageWidth;
   public int pageHeight;
   public Point2 colorPrimary = new Point2();
   public Point2 colorSecondary = new Point2();
   public Point2 colorAccent = new Point2();
   public float scale;
   public CRunStack stack = new CRunStack();
}
