/*
 * Holds one stored object definition (names, text fields, sizes and state flags) and fills it from
 * a binary record through load or readFrom, which read the same field order. The record is read as
 * a type word and strings, then a headerFlags short, then an optional extFlags short and
 * timestamp. After those come optional strings and sizes gated by header bits, a run of fixed
 * fields, and trailing blocks read by TextPosition, StrokeStyle, the PageInfoList and TokenIndex.
 * copyProperties and copyFrom copy fields and the cached ControlBase between instances. setData
 * and clearData manage that cached data together with the modified flag.
 */
package app.query;

import app.geom.Point2;
import app.grid.ControlBase;
import app.grid.ReportPicture;
import app.text2.BinaryReader;
import app.view.PageInfoList;
import com.calralix.core.def.RunDefs;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.VData;

public class ObjectDef implements RunDefs {
  /**
   * Static, so every instance shares it and it holds the value from the latest readFrom call. load
   * never sets it.
   */
  public static boolean optionSet;
  public String caption;
  public String filePath = "";
  public String name = "";
  public String comment = "";
  public String alias = "";
  public String notes = "";
  public String label = "";
  public String source = "";
  public int type;
  public long timestamp;
  public int flags;
  public CObArray columnList;
  public CObArray rowList;
  public TokenIndex layout;
  public Point2 baseSize = new Point2();
  public Point2 currentSize = new Point2();
  public Point2 minSize = new Point2();
  public Point2 maxSize = new Point2();
  public Point2 gridSize = new Point2();
  public boolean modified;
  public boolean sizeSet;
  public boolean locked;
  public int zoom;
  public ControlBase cachedData;
  public int version;
  public boolean visible;
  public boolean loaded;
  public boolean ready;
  public boolean valid;
  public boolean editable;
  public boolean hasInt;
  public int depth;
  public int weight;
  public int mode;
  public PageInfoList settings = new PageInfoList();
  public CEditWnd editWindow;
  public long features;
  // page focus kept across a reload of the same file
  public int focusIndex;
  public String sql = "";
  public String menuSql = "";
  public Point2 offset = new Point2();
  public int frameFlag;

  /**
   * Masks tested against headerFlags (flagBit*) and extFlags (extFlagBit*). Several share values;
   * for example altFlagBit128 and flagBit128 are both 128.
   */
  final int flagBit1 = 1;
  final int flagBit2 = 2;
  final int flagBit4 = 4;
  final int flagBit8 = 8;
  final int flagBit16 = 16;
  final int flagBit32 = 32;
  final int flagBit64 = 64;
  final int flagBit128 = 128;
  final int altFlagBit128 = 128;
  final int flagBit256 = 256;
  final int flagBit512 = 512;
  final int flagBit1024 = 1024;
  final int flagBit2048 = 2048;
  final int flagBit4096 = 4096;
  final int flagBit8192 = 8192;
  final int flagBit16384 = 16384;
  final int flagBit32768 = 32768;
  final int extFlagBit32 = 32;
  final int extFlagBit64 = 64;
  final int extFlagBit128 = 128;
  final int extFlagBit256 = 256;
  final int extFlagBit512 = 512;
  final int extFlagBit1024 = 1024;
  final int extFlagBit2048 = 2048;
  final int extFlagBit4096 = 4096;
  final int extFlagBit8192 = 8192;
  final int extFlagBit16384 = 16384;
  final int extFlagBit32768 = 32768;

  /**
   * Starts with no lists or layout, zero-sized points, and zoom and version of 1. loaded, ready,
   * valid and editable start true, so a new object counts as editable in isEditable while type is
   * 0.
   */
  public ObjectDef(CEditWnd window) {
    columnList = null;
    rowList = null;
    layout = null;
    editWindow = window;
    type = 0;
    // Kept only when the stream has no timestamp, that is when headerFlags bit 32 is clear.
    timestamp = 16777215L;
    flags = 0;
    baseSize = new Point2(0, 0);
    currentSize = new Point2(0, 0);
    minSize = new Point2(0, 0);
    maxSize = new Point2(0, 0);
    gridSize = new Point2(0, 0);
    modified = false;
    sizeSet = false;
    locked = false;
    zoom = 1;
    cachedData = null;
    version = 1;
    visible = false;
    loaded = true;
    ready = true;
    valid = true;
    editable = true;
    hasInt = false;
    depth = 0;
    weight = 0;
    mode = 0;
  }

  public void setEditWindow(CEditWnd window) {
    editWindow = window;
  }

  /**
   * clearData runs first, and it resets sizeSet only if earlier data was present. The new data is
   * then stored, marked modified and given version 1.
   */
  public void setData(ControlBase data) {
    clearData();
    cachedData = data;
    modified = true;
    version = 1;
  }

  /**
   * Fields are read strictly in stream order, so adding or removing any read shifts every later
   * field. The bare Get, GetShort and GetColor calls discard values but must still run to keep the
   * stream position. loaded stays false during the read, so an exception partway leaves it false.
   */
  public void load(BinaryReader reader) {
    CIO io;
    int extFlags;
    int headerFlags;
    loaded = false;
    ready = true;
    valid = true;
    io = new CIO(reader);
    type = io.GetWord();
    name = io.Get();
    // The string reads are split by io.Load calls before label and before comment, so the reads
    // that follow each call depend on that placement.
    io.Load(reader);
    label = io.Get();
    headerFlags = reader.readShort();
    // extFlags is present only when headerFlags bit 4 is set; otherwise it is 0, and every extFlag test
    // below is false.
    if ((headerFlags & flagBit4) != 0) {
      extFlags = reader.readShort();
    } else {
      extFlags = 0;
    }
    if ((headerFlags & flagBit32) != 0) {
      timestamp = reader.readLong();
    }
    io.Load(reader);
    comment = io.Get();
    io.Get();
    source = io.Get();
    if ((headerFlags & flagBit16) != 0) {
      alias = io.Get();
    }
    if ((headerFlags & flagBit4096) != 0) {
      notes = io.Get();
    }
    if ((headerFlags & flagBit64) != 0) {
      minSize = io.GetSize();
    }
    if ((headerFlags & flagBit1024) != 0) {
      maxSize = io.GetSize();
    }
    if ((headerFlags & flagBit128) != 0) {
      gridSize = io.GetSize();
    }
    if ((headerFlags & flagBit2048) != 0) {
      flags = io.GetWord();
    }
    if ((headerFlags & flagBit8192) != 0) {
      zoom = io.GetWord();
    }
    if ((extFlags & extFlagBit1024) != 0) {
      io.GetWord();
    }
    if ((extFlags & extFlagBit8192) != 0) {
      baseSize = io.GetSize();
    }
    // depth and weight are the only values kept from this fixed run. The other shorts, the three
    // colors and one string are read and dropped.
    depth = io.GetWord();
    weight = io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetColor();
    io.GetColor();
    io.GetColor();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.Get();
    caption = io.Get();
    io.GetShort();
    hasInt = io.GetInt() != 0;
    // editable ends up true only through extFlags bit 64; sizeSet shares bit 128 with gridSize.
    editable = false;
    if ((headerFlags & flagBit128) != 0) {
      sizeSet = true;
    }
    if ((headerFlags & flagBit16384) != 0) {
      locked = true;
    }
    if ((headerFlags & flagBit8) != 0) {
      visible = true;
    }
    if ((extFlags & extFlagBit64) != 0) {
      editable = true;
    }
    // The trailing blocks come in a fixed order: column positions, row styles, page settings, then
    // the layout index at the very end.
    columnList = TextPosition.readPositions(reader);
    rowList = StrokeStyle.readStyles(reader);
    settings.clear();
    settings.readFrom(reader);
    loaded = true;
    // A size flag taken from bit 128 survives only for type 0 objects.
    if (type != 0 && sizeSet) {
      sizeSet = false;
    }
    // currentSize now refers to the same Point2 object as baseSize, so changing one's coordinates
    // changes the other.
    currentSize = baseSize;
    Point2 origin = new Point2(0, 0);
    // After load, minSize is always a fresh (0,0) point, whatever bit 64 supplied.
    minSize = origin;
    origin.posX = origin.posX / 15 * 15;
    origin.posY = origin.posY / 15 * 15;
    layout = new TokenIndex();
    layout.load(reader);
  }

  public String getTitle() {
    // The stored name is expanded by MacroScript.expandText with the edit window, so the title can
    // differ from name.
    return VData.VSTR(MacroScript.expandText(editWindow, name));
  }

  // Reads the same layout as load() but skips the lists and keeps the option flag
  public void readFrom(BinaryReader reader) {
    CIO io;
    int extFlags;
    int headerFlags;
    loaded = false;
    ready = true;
    valid = true;
    io = new CIO(reader);
    type = io.GetWord();
    name = io.Get();
    io.Load(reader);
    label = io.Get();
    headerFlags = reader.readShort();
    if ((headerFlags & flagBit4) != 0) {
      extFlags = reader.readShort();
    } else {
      extFlags = 0;
    }
    if ((headerFlags & flagBit32) != 0) {
      timestamp = reader.readLong();
    }
    // Set from extFlags bit 32. When headerFlags bit 4 is clear, extFlags is 0 and the static flag
    // becomes false for all instances.
    optionSet = (extFlags & extFlagBit32) != 0;
    io.Load(reader);
    comment = io.Get();
    io.Get();
    source = io.Get();
    if ((headerFlags & flagBit16) != 0) {
      alias = io.Get();
    }
    if ((headerFlags & flagBit4096) != 0) {
      notes = io.Get();
    }
    if ((headerFlags & flagBit64) != 0) {
      minSize = io.GetSize();
    }
    if ((headerFlags & flagBit1024) != 0) {
      maxSize = io.GetSize();
    }
    if ((headerFlags & flagBit128) != 0) {
      gridSize = io.GetSize();
    }
    if ((headerFlags & flagBit2048) != 0) {
      flags = io.GetWord();
    }
    if ((headerFlags & flagBit8192) != 0) {
      zoom = io.GetWord();
    }
    if ((extFlags & extFlagBit1024) != 0) {
      io.GetWord();
    }
    if ((extFlags & extFlagBit8192) != 0) {
      baseSize = io.GetSize();
    }
    depth = io.GetWord();
    weight = io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.GetColor();
    io.GetColor();
    io.GetColor();
    io.GetShort();
    io.GetShort();
    io.GetShort();
    io.Get();
    caption = io.Get();
    io.GetShort();
    hasInt = io.GetInt() != 0;
    editable = false;
    if ((headerFlags & flagBit128) != 0) {
      sizeSet = true;
    }
    if ((headerFlags & flagBit16384) != 0) {
      locked = true;
    }
    if ((headerFlags & flagBit8) != 0) {
      visible = true;
    }
    if ((extFlags & extFlagBit64) != 0) {
      editable = true;
    }
    // The position and style lists are read only to advance the reader, so columnList and rowList
    // keep their current values.
    TextPosition.readPositions(reader);
    StrokeStyle.readStyles(reader);
    settings.clear();
    settings.readFrom(reader);
    loaded = true;
    if (type != 0 && sizeSet) {
      sizeSet = false;
    }
    currentSize = baseSize;
    Point2 origin = new Point2(0, 0);
    minSize = origin;
    origin.posX = origin.posX / 15 * 15;
    origin.posY = origin.posY / 15 * 15;
    // Called statically, so the layout field is left as it was.
    TokenIndex.fill(reader);
  }

  public void copyFrom(ObjectDef other) {
    ControlBase data;
    ReportPicture src;
    // caption is always copied. When other has no cached data the method returns here, keeping
    // this object's cachedData, modified and version. Otherwise the data must be a ReportPicture,
    // or the cast throws ClassCastException, and a new ReportPicture is built from it.
    caption = other.caption;
    data = other.cachedData;
    if (data == null) {
      return;
    }
    src = (ReportPicture)data;
    cachedData = new ReportPicture(src);
    modified = other.modified;
    version = other.version;
  }

  /**
   * Builds new Point2 objects for the copied sizes, so the two objects never share them. caption,
   * cachedData, modified, hasInt, version and focusIndex are not copied, and loaded is forced to
   * true.
   */
  public void copyProperties(ObjectDef other) {
    filePath = other.filePath;
    name = other.name;
    comment = other.comment;
    alias = other.alias;
    notes = other.notes;
    label = other.label;
    source = other.source;
    type = other.type;
    timestamp = other.timestamp;
    flags = other.flags;
    baseSize = new Point2(other.baseSize);
    minSize = new Point2(other.minSize);
    maxSize = new Point2(other.maxSize);
    gridSize = new Point2(other.gridSize);
    sizeSet = other.sizeSet;
    locked = other.locked;
    zoom = other.zoom;
    visible = other.visible;
    loaded = true;
    ready = other.ready;
    valid = other.valid;
    editable = other.editable;
    depth = other.depth;
    weight = other.weight;
    // With baseSize (300,200), minSize becomes (0,0) and currentSize becomes the same object as
    // baseSize. With (0,200), the copied minSize stays and currentSize is (0,0). With (-5,10),
    // minSize is reset but currentSize is still (0,0).
    if (baseSize.posX != 0 && baseSize.posY != 0) {
      minSize = new Point2(0, 0);
    }
    currentSize = new Point2(0, 0);
    if (baseSize.posX > 0 && baseSize.posY > 0) {
      currentSize = baseSize;
    }
    mode = other.mode;
    settings.copyFrom(other.settings);
  }

  /**
   * Does nothing when no data is cached, so sizeSet and modified keep their values in that case.
   */
  public void clearData() {
    if (cachedData == null) {
      return;
    }
    cachedData = null;
    sizeSet = false;
    modified = false;
  }

  public boolean isEditable() {
    // Only type 0 objects count as editable, whatever the editable flag holds.
    return type == 0 && editable;
  }

  public static boolean isOptionSet() {
    return optionSet;
  }

  public int getFlags() {
    return flags;
  }

  public String getFileName() {
    // Reduces filePath to its file-name part through CIO.GetFileName.
    return VData.VSTR(CIO.GetFileName(filePath));
  }
}
