/*
 * Turns stored type codes into shape objects. readShape reads a one-byte code and builds an empty
 * shape through the context factory, and readShapes then lets each shape read its own data and
 * collects them in stream order. createShape(ControlBase) duplicates a live shape and matches only
 * the single code each class returns, while the factory also accepts alias codes. drawShapes
 * attaches a window to every non-null shape in a list, and indexOf is a linear equals-based
 * search.
 */
package app.grid;

import app.draw.Context2;
import app.query.ObjectDef;
import app.tabs.DrawObject;
import app.tabs.SqlControl;
import app.tabs.TabView;
import app.tabs.TextElement;
import app.tabs.TreeView;
import app.text.TwipConverter;
import app.text2.BinaryReader;
import app.view2.ChartView;
import app.view2.CustomViewHolder;
import app.view2.GaugeView;
import app.view2.WebViewPanel;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;

/**
 * Static helpers that create, copy and read shapes, keyed by the numeric type code each shape
 * reports from getTypeCode.
 */
public abstract class ShapeUtil extends TwipConverter
{
  /**
   * Copies a shape through its copy constructor, chosen by getTypeCode. Returns null for null input
   * or an unlisted code. The cast throws ClassCastException if a class reports a code that belongs
   * to another class.
   */
  public static ControlBase createShape(ControlBase user)
  {
    if (user == null)
      return null;
    
    ControlBase copy;
    switch (user.getTypeCode())
    {
    case 10:
      copy = new TextEditor((TextEditor)user);
      break;
    case 20:
      copy = new PolylineShape((PolylineShape)user);
      break;
    case 30:
      copy = new SpacerView((SpacerView)user);
      break;
    case 32:
      copy = new HighlightLine((HighlightLine)user);
      break;
    case 34:
      copy = new StateView((StateView)user);
      break;
    case 37:
      copy = new ListWidget((ListWidget)user);
      break;
    case 40:
      copy = new TextShape((TextShape)user);
      break;
    case 43:
      copy = new CharBufferField((CharBufferField)user);
      break;
    case 44:
      copy = new ReportPicture((ReportPicture)user);
      break;
    case 45:
      copy = new ChartView((ChartView)user);
      break;
    case 47:
      copy = new TabView((TabView)user);
      break;
    case 48:
      copy = new TextElement((TextElement)user);
      break;
    case 49:
      copy = new WebViewPanel((WebViewPanel)user);
      break;
    case 50:
      copy = new PagedListView((PagedListView)user);
      break;
    case 51:
      copy = new FlagView((FlagView)user);
      break;
    case 52:
      copy = new PivotView((PivotView)user);
      break;
    case 53:
      copy = new GaugeView((GaugeView)user);
      break;
    case 54:
      copy = new DrawObject((DrawObject)user);
      break;
    case 55:
      copy = new GroupShape((GroupShape)user);
      break;
    case 56:
      copy = new CalendarWidget((CalendarWidget)user);
      break;
    case 57:
      copy = new MenuPanel((MenuPanel)user);
      break;
    case 58:
      copy = new GridControl((GridControl)user);
      break;
    case 59:
      copy = new StoredTextBlock((StoredTextBlock)user);
      break;
    case 60:
      copy = new FlaggedLine((FlaggedLine)user);
      break;
    case 61:
      copy = new CustomViewHolder((CustomViewHolder)user);
      break;
    case 62:
      copy = new ListSettings((ListSettings)user);
      break;
    // ItemCopy is copied as itself; CurveShape, which extends it, has its own case with code 69.
    case 68:
      copy = new ItemCopy((ItemCopy)user);
      break;
    case 69:
      copy = new CurveShape((CurveShape)user);
      break;
    case 70:
      copy = new ContainerFrame((ContainerFrame)user);
      break;
    case 75:
      copy = new GridView((GridView)user);
      break;
    case 78:
      copy = new TreeView((TreeView)user);
      break;
    case 79:
      copy = new SqlControl((SqlControl)user);
      break;
    case 80:
      copy = new ReportContainer((ReportContainer)user);
      break;
    case 81:
      copy = new FileView((FileView)user);
      break;
    case 90:
      copy = new PageGroup((PageGroup)user);
      break;
    default:
      copy = null;
    }
    
    return copy;
  }
  
  
  /**
   * Builds an empty shape for a stored code. Several codes share a class: 10-11, 20-23, 30-31,
   * 33-35, 75-76, and 12-16 together with 70. An unknown code gives null, as does any exception
   * from a constructor, which is logged through D.err.
   */
  public static ControlBase createShape(Context2 context, int type)
  {
    ControlBase shape;
    try
    {
      switch (type)
      {
      case 10: 
      case 11: 
        shape = new TextEditor(context);
        break;
      case 20: 
      case 21: 
      case 22: 
      case 23: 
        shape = new PolylineShape(context);
        break;
      case 30: 
      case 31: 
        shape = new SpacerView(context);
        break;
      case 32: 
        shape = new HighlightLine(context);
        break;
      case 33: 
      case 34: 
      case 35: 
        shape = new StateView(context);
        break;
      case 37: 
        shape = new ListWidget(context);
        break;
      case 40: 
        shape = new TextShape(context);
        break;
      case 43: 
        shape = new CharBufferField(context);
        break;
      case 44: 
        shape = new ReportPicture(context);
        break;
      case 45: 
        shape = new ChartView(context);
        break;
      case 47: 
        shape = new TabView(context);
        break;
      case 48: 
        shape = new TextElement(context);
        break;
      case 49: 
        shape = new WebViewPanel(context);
        break;
      case 50: 
        shape = new PagedListView(context);
        break;
      case 51: 
        shape = new FlagView(context);
        break;
      case 52: 
        shape = new PivotView(context);
        break;
      case 53: 
        shape = new GaugeView(context);
        break;
      case 54: 
        shape = new DrawObject(context);
        break;
      case 55: 
        shape = new GroupShape(context);
        break;
      case 56: 
        shape = new CalendarWidget(context);
        break;
      case 57: 
        shape = new MenuPanel(context);
        break;
      case 58: 
        shape = new GridControl(context);
        break;
      case 59: 
        shape = new StoredTextBlock(context);
        break;
      case 60: 
        shape = new FlaggedLine(context);
        break;
      case 61: 
        shape = new CustomViewHolder(context);
        break;
      case 62: 
        shape = new ListSettings(context);
        break;
      case 68: 
        shape = new ItemCopy(context);
        break;
      case 69: 
        shape = new CurveShape(context);
        break;
      case 12: 
      case 13: 
      case 14: 
      case 15: 
      case 16: 
      case 70: 
        shape = new ContainerFrame(context);
        break;
      case 75: 
      case 76: 
        shape = new GridView(context);
        break;
      case 78: 
        shape = new TreeView(context);
        break;
      case 79: 
        shape = new SqlControl(context);
        break;
      case 80: 
        shape = new ReportContainer(context);
        break;
      case 81: 
        shape = new FileView(context);
        break;
      case 90: 
        shape = new PageGroup(context);
        break;
      default: 
        shape = null;
      }
    }
    catch (Exception ex)
    {
      D.err(ex);
      shape = null;
    }
    return shape;
  }
  
  public static int indexOf(CObArray array, Object obj)
  {
    // A count of -1 searches the whole array.
    return indexOf(array, obj, -1);
  }
  
  public static int indexOf(CObArray array, Object obj, int count)
  {
    // A negative count means the whole array; a larger count is not clamped to the array size. The
    // first element equal to obj wins, and its equals is called, so the elements searched must be
    // non-null.
    if (count < 0)
      count = array.getCount();
    for (int i = 0; i < count; i++)
    {
      Object elem = array.getAt(i);
      if (elem.equals(obj))
        return i;
    }
    return -1;
  }
  
  public static boolean readShapes(CEditWnd wnd, BinaryReader r, CObArray shapes)
  {
    // The list is cleared first, so on failure it holds only the shapes read before the unknown
    // code. The window serves as the context for each new shape, and each entry is a type byte
    // followed by that shape's own data.
    shapes.reset();
    
    int count = CIO.SerializeCount(r);
    for (int i = 0; i < count; i++)
    {
      ControlBase user = readShape(wnd, r);
      // An unknown type byte stops the whole read, with the stream left just past that byte.
      if (user == null)
        return false;
      user.serialize(r);
      shapes.appendElement((Object)user);
    }
    return true;
  }
  
  public static boolean readShapes(CEditWnd wnd, BinaryReader r, CObArray shapes, ObjectDef def)
  {
    shapes.reset();
    
    int count = CIO.SerializeCount(r);
    for (int i = 0; i < count; i++)
    {
      ControlBase user = readShape(wnd, r);
      if (user == null)
        return false;
      // Every shape receives def. A code-90 shape gets it through serialize(r, def); others get
      // hostRef set before serialize, so it is already there while they read.
      if (user.getTypeCode() == 90) {
        user.serialize(r, def);
      }
      else
      {
        user.hostRef = def;
        user.serialize(r);
      }
      shapes.appendElement((Object)user);
    }
    return true;
  }
  
  public static ControlBase readShape(Context2 context, BinaryReader r)
  {
    // The type byte is read unsigned, 0 to 255. The shape's own data is left for the caller to
    // read.
    int type = r.readByte() & 0xFF;
    return createShape(context, type);
  }
  
  public static void drawShapes(CObArray elems, CEditWnd wnd)
  {
    // Only assigns wnd to each element and skips null entries; nothing is painted here.
    for (int i = 0; i < elems.getCount(); i++)
    {
      ControlBase user = (ControlBase)elems.getAt(i);
      if (user != null) {
        user.setWindow(wnd);
      }
    }
  }
}
