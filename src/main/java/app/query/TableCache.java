/*
 * Keeps static per-type caches of table entries, each with a name and a list of CellRef columns,
 * plus per-type lists of table and view names. A type is first mapped through RunTable.validateId.
 * That index selects the slot in cacheByType (table entries), in cachedTables (entries for view
 * names) and in the tableNames and viewNames arrays. loadTablesInto fills the name lists from
 * work-directory files, SQLite's catalog or the cached entries, depending on the type. findEntry
 * and the other lookups consult those lists and create entries lazily. clearCaches and clearAll
 * drop everything, so the next lookup rebuilds it.
 */
package app.query;

import app.format.TextDb;
import app.geom.FileIterator;
import app.names.TextUtils2;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;

public class TableCache {
  /**
   * Holds one CObArray of entries per validated type, grown on demand by getCacheList.
   */
  public static CObArray cacheByType = new CObArray();
  public String name = "";
  public String path = "";
  public CObArray columns = new CObArray();
  public CStringArray keys = new CStringArray();
  public CStringArray values = new CStringArray();
  public int type;
  /**
   * Holds per-type lists of entries for view names, grown on demand by getCacheByIndex.
   */
  public static CObArray cachedTables = new CObArray();
  /**
   * Indexed by the validated type, so that index must stay below 102 or the access throws
   * ArrayIndexOutOfBoundsException.
   */
  public static CStringArray[] tableNames = StringUtil.initArrays(new CStringArray[102]);
  public static CStringArray[] viewNames = StringUtil.initArrays(new CStringArray[102]);
  /**
   * Set after the file scan in loadTablesInto. It is a single flag for all types, so once any
   * file-backed type is scanned, later calls for those types return at once until clearCaches
   * resets it.
   */
  static boolean scanned;

  public TableCache(int type, String name) {
    this(type, name, null);
  }

  public TableCache(int type2, String name2, String path2) {
    type = type2;
    name = name2;
    path = path2;
  }

  /**
   * Only makes sure the per-type list exists, since clearList with force false does not empty it.
   * The result is always true.
   */
  public static boolean ensureCache(int type) {
    return clearList(type, false);
  }

  public static void clearCaches() {
    // scanned is cleared so the next loadTablesInto rescans the work directory. The name arrays
    // are replaced with fresh ones rather than emptied.
    scanned = false;
    clearAll();
    tableNames = StringUtil.initArrays(new CStringArray[102]);
    viewNames = StringUtil.initArrays(new CStringArray[102]);
  }

  // Returns the cached entry when its columns match, otherwise replaces it with a new one
  public static TableCache getOrCreateEntry(String name, int type, CObArray columns2) {
    int cacheType = RunTable.validateId(type);
    ensureCache(cacheType);
    CObArray list = getCacheList(cacheType);
    // Only the first entry whose name matches, ignoring case, is considered. It is returned when
    // every column matches. Otherwise it is removed, the loop stops and a new entry is built.
    for (int i = 0; i < list.getCount(); i++) {
      TableCache entry = (TableCache)list.get(i);
      if (StringUtil.compareIgnoreCase(entry.name, name) != 0) {
        continue;
      }
      CObArray entryColumns = entry.columns;
      if (entryColumns.getCount() == columns2.getCount()) {
        int j = 0;
        while (j < entryColumns.getCount()) {
          ObjectName columnDef = (ObjectName)columns2.get(j);
          CellRef columnRef = (CellRef)entryColumns.get(j);
          // A column matches when its name equals the title exactly (case-sensitive, unlike the
          // entry name) and its array depth equals isLinked(). For example, a depth-1 column
          // matches only a CellRef whose isLinked() is 1.
          if (!columnDef.name.equals(columnRef.title) || columnDef.getArrayDepth() != columnRef.isLinked()) {
            break;
          }
          j++;
        }
        if (j >= entryColumns.getCount()) {
          return entry;
        }
      }
      list.removeAt(i);
      break;
    }
    TableCache entry = new TableCache(cacheType, name);
    for (int i = 0; i < columns2.getCount(); i++) {
      ObjectName columnDef = (ObjectName)columns2.get(i);
      CellRef columnRef = new CellRef();
      columnRef.title = columnDef.name;
      // Columns with any nonzero array depth get kind 30.
      if (columnDef.getArrayDepth() != 0) {
        columnRef.kind = 30;
      }
      entry.columns.appendElement(columnRef);
    }
    list.appendElement(entry);
    return entry;
  }

  public static TableCache findEntry(String name, int type, boolean create) {
    if (name == null || StringUtil.isEmptyString(name)) {
      return null;
    }
    int cacheType = RunTable.validateId(type);
    String normalized = TextUtils2.unquote(name);
    // select statements are not table names
    if (!StringUtil.regionNotEqualsIgnoreCase(normalized, "select ", 7)) {
      return null;
    }
    // For file-backed types, a name that TextDb.isTableFile accepts loses its last four
    // characters, such as a ".csv" suffix. Temporal types all share slot 9 under the single name
    // "_MEMDB_".
    if (RunTable.isBooleanType(cacheType)) {
      if (TextDb.isTableFile(normalized)) {
        normalized = normalized.substring(0, normalized.length() - 4);
      }
    } else if (RunTable.isTemporalType(cacheType)) {
      cacheType = 9;
      normalized = "_MEMDB_";
    }
    ensureCache(cacheType);
    CObArray list = getCacheList(cacheType);
    for (int i = 0; i < list.getCount(); i++) {
      TableCache entry = (TableCache)list.get(i);
      if (StringUtil.compareIgnoreCase(entry.name, normalized) == 0) {
        return entry;
      }
    }
    // With create set, a name listed in viewNames is looked up or added in the cachedTables list
    // instead of cacheByType. A new entry starts with no columns.
    if (create && containsName(viewNames[cacheType], normalized)) {
      list = getCacheByIndex(cacheType);
      for (int i = 0; i < list.getCount(); i++) {
        TableCache entry = (TableCache)list.get(i);
        if (StringUtil.compareIgnoreCase(entry.name, normalized) == 0) {
          return entry;
        }
      }
      TableCache entry = new TableCache(cacheType, normalized);
      list.appendElement(entry);
      return entry;
    }
    // File-backed tables not yet cached come from TextDb.readTable and are not appended to the
    // list here.
    if (RunTable.isBooleanType(cacheType)) {
      return TextDb.readTable(normalized);
    }
    // Other types create an empty entry only for names already in tableNames, which matchesFlags
    // loads first.
    if (!isLoadedTable(normalized, cacheType)) {
      return null;
    }
    TableCache entry = new TableCache(cacheType, normalized);
    list.appendElement(entry);
    return entry;
  }

  public static TableCache lookupEntry(String name, int type) {
    return findEntry(name, type, false);
  }

  public static boolean isLoadedTable(String name, int type) {
    return matchesFlags(name, type, 1);
  }

  public static boolean hasAttributeIn(String name, String attributeName, int type) {
    // create is true, so a view name may get a new entry without columns, for which the result is
    // false.
    TableCache entry = findEntry(name, type, true);
    if (entry != null) {
      return entry.hasAttribute(attributeName);
    }
    return false;
  }

  public CObArray getColumns() {
    return columns;
  }

  public CellRef findAttribute(String name) {
    for (int i = 0; i < columns.getCount(); i++) {
      CellRef columnRef = (CellRef)columns.get(i);
      if (StringUtil.compareIgnoreCase(columnRef.title, name) == 0) {
        return columnRef;
      }
    }
    return null;
  }

  public boolean hasAttribute(String name) {
    CellRef columnRef = findAttribute(name);
    // Only a column whose isLinked() is nonzero counts; a column found by name but not linked
    // gives false.
    if (columnRef != null && columnRef.isLinked() != 0) {
      return true;
    }
    return false;
  }

  public static boolean fillNames(String name, CStringArray result, int type) {
    // result is emptied first, so on a false return it stays empty.
    result.reset();
    TableCache entry = findEntry(name, type, true);
    if (entry == null) {
      return false;
    }
    CObArray columnRefs = entry.getColumns();
    for (int i = 0; i < columnRefs.getCount(); i++) {
      CellRef columnRef = (CellRef)columnRefs.get(i);
      result.appendElement(columnRef.title);
    }
    return true;
  }

  public static boolean containsName(CStringArray names, String name) {
    if (TextHelper.indexOf(names, name) >= 0) {
      return true;
    }
    int dotIndex = TextUtils2.indexOfChar(name, '.');
    if (dotIndex >= 0) {
      if (TextHelper.indexOf(names, name + dotIndex + "1") >= 0) {
        return true;
      }
    }
    return false;
  }

  // flags: 1 = tables, 2 = views
  public static boolean matchesFlags(String name, int type, int flags) {
    int cacheType = RunTable.validateId(type);
    // Names are loaded before testing. With flags 3 a name in either list matches; with 0 nothing
    // does.
    loadTables(cacheType);
    if ((flags & 1) != 0) {
      if (containsName(tableNames[cacheType], name)) {
        return true;
      }
    }
    if ((flags & 2) != 0) {
      if (containsName(viewNames[cacheType], name)) {
        return true;
      }
    }
    return false;
  }

  public static CObArray getCacheByIndex(int index) {
    // With 3 slots and index 5, the array is resized to 6 and slot 5 gets a new list. The null
    // check also fills an empty slot inside the current size.
    if (index + 1 > cachedTables.getCount()) {
      cachedTables.setSize(index + 1);
    }
    if (cachedTables.get(index) == null) {
      CObArray entries = new CObArray();
      cachedTables.setAt(index, entries);
    }
    return (CObArray)cachedTables.get(index);
  }

  public static boolean loadTables(int type) {
    return loadTablesInto(type, false);
  }

  public static boolean loadTablesInto(int type, boolean force) {
    int cacheType = RunTable.validateId(type);
    CStringArray tables = tableNames[cacheType];
    CStringArray views = viewNames[cacheType];
    // For file-backed types, cached entry names plus the base names of .xml, .tsv and .csv files
    // in the work directory go into tableNames, while views stay empty.
    if (RunTable.isBooleanType(cacheType)) {
      FileIterator iterator;
      String filePath;
      int dotIndex;
      String extension;
      String tableName;
      if (scanned) {
        return true;
      }
      CStringArray currentList = tables;
      CStringArray extraList = new CStringArray();
      ensureCache(cacheType);
      CObArray cache = getCacheList(cacheType);
      for (int i = 0; i < cache.getCount(); i++) {
        TableCache entry = (TableCache)cache.get(i);
        currentList.appendElement(entry.name);
      }
      filePath = CProfile.GetWorkPath("*.*");
      iterator = new FileIterator();
      boolean hasMore = iterator.open(filePath);
      // next() is called before each entry is examined. A file such as "sales.csv" gives table
      // "sales", and names already in the list are skipped.
      while (hasMore) {
        hasMore = iterator.next();
        if (iterator.isReady()) {
          continue;
        }
        if (iterator.isDirectory()) {
          continue;
        }
        filePath = iterator.getName();
        dotIndex = TextUtils2.indexOfChar(filePath, '.');
        if (dotIndex < 0) {
          continue;
        }
        extension = StringUtil.substringFrom(filePath, dotIndex);
        if (StringUtil.compareIgnoreCase(extension, ".xml") == 0 || StringUtil.compareIgnoreCase(extension, ".tsv") == 0 || StringUtil.compareIgnoreCase(extension, ".csv") == 0) {
          tableName = filePath.substring(0, dotIndex);
          if (TextHelper.indexOf(currentList, tableName) >= 0) {
            continue;
          }
          currentList.appendElement(tableName);
        }
      }
      TextHelper.removeCommas(currentList);
      scanned = true;
      return true;
    }
    // Temporal types keep no name lists.
    if (RunTable.isTemporalType(cacheType)) {
      return true;
    }
    // Without force, a non-empty table list is taken as already loaded; views are not checked.
    if (!force && tables.getCount() > 0) {
      return true;
    }
    tables.reset();
    views.reset();
    if (RunTable.isDatabaseType(cacheType)) {
      RunTable results = new RunTable(cacheType);
      // Names come from SQLite's SQLITE_MASTER catalog. Only rows of type TABLE are kept,
      // lower-cased and without duplicates, so viewNames stays empty.
      results.runFilter(null, "select name, type from SQLITE_MASTER");
      while (!results.isAtEnd()) {
        String tableName = results.getFirstValue().getM_str().toLowerCase();
        String tableType = results.getValue(1).getM_str();
        if (StringUtil.compareIgnoreCase(tableType, "TABLE") == 0) {
          if (TextHelper.indexOf(tables, tableName) < 0) {
            tables.appendElement(tableName);
          }
        }
        results.advance();
      }
      return true;
    }
    // For types whose field type is above 1, a forced load empties the cached entry list first.
    // Table names are then taken from cacheByType and view names from cachedTables.
    if (RunTable.getFieldType(cacheType) > 1) {
      int i;
      clearList(cacheType, force);
      CObArray cache = getCacheList(cacheType);
      for (i = 0; i < cache.getCount(); i++) {
        TableCache entry = (TableCache)cache.get(i);
        tables.appendElement(entry.name);
      }
      cache = getCacheByIndex(cacheType);
      for (i = 0; i < cache.getCount(); i++) {
        TableCache entry = (TableCache)cache.get(i);
        views.appendElement(entry.name);
      }
      TextHelper.removeCommas(tables);
      TextHelper.removeCommas(views);
      tables.getCount();
    }
    return true;
  }

  public static boolean clearList(int type, boolean force) {
    CObArray cache = getCacheList(RunTable.validateId(type));
    // Only force empties the list. The list is created if missing either way, and the result is
    // always true.
    if (force) {
      cache.reset();
    }
    return true;
  }

  public static CObArray getCacheList(int type) {
    if (type + 1 > cacheByType.getCount()) {
      cacheByType.setSize(type + 1);
    }
    if (cacheByType.get(type) == null) {
      CObArray entries = new CObArray();
      cacheByType.setAt(type, entries);
    }
    return (CObArray)cacheByType.get(type);
  }

  // Builds an entry from a tab-separated column list; a trailing '#' marks a linked column
  public static TableCache createEntryFromList(String name, int type, String source) {
    int cacheType;
    TableCache entry;
    CObArray list;
    int i;
    TableCache candidate;
    CStringArray parts;
    String part;
    int dotIndex;
    int length;
    CellRef columnRef;
    cacheType = RunTable.validateId(type);
    ensureCache(cacheType);
    list = getCacheList(cacheType);
    // An existing entry with the same name is returned as it is, and source is not parsed again.
    for (i = 0; i < list.getCount(); i++) {
      candidate = (TableCache)list.get(i);
      if (StringUtil.compareIgnoreCase(candidate.name, name) == 0) {
        return candidate;
      }
    }
    entry = new TableCache(cacheType, name);
    parts = new CStringArray();
    TextHelper.split(source, parts, '\t');
    for (i = 0; i < parts.getCount(); i++) {
      part = parts.getAt(i);
      if (StringUtil.isEmptyString(part)) {
        continue;
      }
      dotIndex = StringUtil.lastIndexOfChar(part, '.');
      // Qualifiers up to the last dot are dropped, so "t.amount#" becomes "amount#" and then a
      // column titled "amount" with kind 30.
      if (dotIndex >= 0) {
        part = StringUtil.removeRange(part, 0, dotIndex + 1);
      }
      length = part.length();
      columnRef = new CellRef();
      if (part.charAt(length - 1) == '#') {
        columnRef.title = StringUtil.left(part, length - 1);
        columnRef.kind = 30;
      } else {
        columnRef.title = part;
      }
      entry.columns.appendElement(columnRef);
    }
    // A source with no non-empty parts yields null, and nothing is cached.
    if (entry.columns.getCount() < 1) {
      return null;
    }
    list.appendElement(entry);
    return entry;
  }

  // Drops the cached entry named path and every entry under "path."
  public static void pruneEntries(String path, int type) {
    if (!RunTable.isBooleanType(type)) {
      return;
    }
    if (path == null || StringUtil.isEmptyString(path)) {
      return;
    }
    {
      CObArray list;
      String prefix;
      int i;
      TableCache candidate;
      prefix = path + ".";
      ensureCache(type);
      list = getCacheList(type);
      for (i = 0; i < list.getCount(); i++) {
        candidate = (TableCache)list.get(i);
        // With path "sales", entries "sales" and "SALES.q1" are removed but "salesx" is kept. The
        // i-- stops the loop from skipping the element that moves into slot i after removeAt.
        if (StringUtil.compareIgnoreCase(candidate.name, path) == 0 || !StringUtil.regionNotEqualsIgnoreCase(candidate.name, prefix, prefix.length())) {
          list.removeAt(i);
          i--;
        }
      }
    }
  }

  public static void clearAll() {
    int i;
    // Each inner list is emptied before the outer arrays are reset, so lists still referenced
    // elsewhere end up empty too.
    for (i = 0; i < cacheByType.getCount(); i++) {
      CObArray list = (CObArray)cacheByType.get(i);
      if (list != null) {
        list.reset();
      }
    }
    cacheByType.reset();
    for (i = 0; i < cachedTables.getCount(); i++) {
      CObArray list = (CObArray)cachedTables.get(i);
      if (list != null) {
        list.reset();
      }
    }
    cachedTables.reset();
  }
}
