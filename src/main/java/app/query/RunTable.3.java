package app.query;

import app.common.TextStyle;
import app.names.TextUtils2;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import java.util.HashMap;

/**
 * 记录集运行数据表类
 *
 * 按行保存记录（每行一个 VArray），按列保存字段属性，
 * 提供按条件修改行标志、分组、列运算、合并相邻行等宏命令。
 */
public class RunTable implements com.calralix.core.def.RunDefs, com.calralix.core.def.RunMacro {
  static CWordArray recodeIds = new CWordArray();
  static CWordArray sortFlags = new CWordArray();
  static int sortMode = 0;
  static int dialect = 0;
  static int currentIndex = -1;
  public static CStringArray columnNames = new CStringArray();
  public static int defaultMode = 1;
  public VArray values = new VArray();
  protected CStringArray columnNames2 = new CStringArray();
  public CObArray columns = new CObArray();
  HashMap nameIndex = new HashMap<>();
  public CObArray records = new CObArray();             // 各行记录（TextStyle）
  public CWordArray columnIndexes = new CWordArray();   // 排序列的列索引
  public CWordArray sortIndexes = new CWordArray();     // 排序列是否降序（非 0 为降序）
  public CStringArray columnNames4 = new CStringArray();
  public int columnCount = 0;                           // 列数
  public int rowCount = 0;                              // 行数
  public boolean enabled2 = true;
  public boolean sorted = false;
  public boolean locked = false;
  public boolean filtered;
  public int currentRow;                                // 当前行号
  public int defaultFlags;                              // 无记录时使用的标志位
  public boolean changed;

  /**
   * 按行数裁剪记录
   * 默认保留前若干行，bottom/last 保留后若干行；
   * column 时把超出的行依次折成新列；fix 时行数不足则补齐。
   * @param parameter 参数字符串
   * @return 是否执行成功
   */
  public boolean resizeRows(CEditWnd window, String parameter) {
    CStringArray arr = new CStringArray();
    TextHelper.splitBySpace(parameter, arr);

    if (arr.getCount() < 1) {
      return false;
    }

    int targetRows = -1;
    boolean first = false, all2 = false, fix = false;

    for (int i = 0; i < arr.getCount(); i++) {
      if (StringUtil.compareIgnoreCase(arr.getAt(i), "column") == 0) {
        all2 = true;
      } else if (StringUtil.compareIgnoreCase(arr.getAt(i), "bottom") == 0
          || StringUtil.compareIgnoreCase(arr.getAt(i), "last") == 0) {
        first = true;
      } else if (StringUtil.compareIgnoreCase(arr.getAt(i), "fix") == 0) {
        fix = true;
      } else {
        // Any non-keyword token is evaluated as the row count, and the last one wins. Without one,
        // targetRows stays -1 and the call fails.
        targetRows = VData.MakeData(window, arr.getAt(i)).getM_int();
      }
    }

    if (targetRows < 0) {
      return false;
    }
    // 行数未超出
    if (this.rowCount <= targetRows && !fix) {
      return true;
    }
    // 把超出的行折成新列
    if (all2 && targetRows > 0 && this.rowCount > targetRows) {
      int count = 1;
      // Captured before the loop so each new block copies only the original columns, never earlier
      // blocks.
      int c = this.columnCount;
      // Each pass appends one block of c columns and moves up to targetRows of the rows below the
      // kept area into it. With 10 rows of 2 columns and a target of 4, pass one fills columns 2–3
      // of rows 0–3 from rows 4–7. Pass two fills columns 4–5 of rows 0–1 from rows 8–9, leaving 4
      // rows and 6 columns.
      while (targetRows < this.rowCount) {
        // Index where the block about to be appended will start.
        int j = this.columnCount;
        // 追加新列，沿用原列的名称和标志
        for (int i = 0; i < c; i++) {
          ObjectName objectName = getItem(i);
          // 新列：列名1，列名2，...
          addColumnWithFlags(String.format("%s%d", objectName.name, count), objectName.flags);
        }
        // 把第 targetRows 行的值移到前面各行的新列中
        for (int i = 0; i < targetRows && targetRows < this.rowCount; i++) {
          VArray va0 = getRowArray(i);
          VArray va1 = getRowArray(targetRows);
          if (va0 == null || va1 == null) {
            continue;
          }

          for (int k = 0; k < c; k++) {
            va0.setAt(k + j, va1.getAt(k));
          }
          // The next source row always sits at index targetRows, because each move removes the row
          // before it.
          removeRow(targetRows);
        }
        count++;
      }
      return true;
    }
    // 删除多余的行，保留前几行或后几行
    int lower = first ? 0 : targetRows;
    // When first is set (by "bottom" or "last"), the front rows are deleted. With 10 rows and a
    // target of 4, that means rows 0–5; otherwise rows 4–9 go.
    int upper = first ? this.rowCount - targetRows : this.rowCount;
    // Deleting from the highest index down keeps the remaining indices valid.
    for (int i = upper - 1; i >= lower; i--) {
      removeRow(i);
    }
    // 是否补全
    if (fix && this.rowCount < targetRows) {
      // Runs the target minus the row count at entry times, padding with countAll() in the bottom
      // form and addRow() otherwise.
      for (int i = this.rowCount; i < targetRows; i++) {
        if (first) {
          countAll();
        } else {
          addRow();
        }
      }
    }

    this.currentRow = 0;
    return true;
  }

  /**
   * setRowFlags - 设置行标志
   *
   * <p>设置或清除匹配行的标志位。支持的标志：
   * <ul>
   * <li>LOCK - 锁定标志（设置 0x80）</li>
   * <li>ENABLE - 启用标志（清除 0x100）</li>
   * <li>DISABLE/No - 禁用标志（设置 0x100）</li>
   * </ul>
   * 支持 where 子句过滤行</p>
   *
   * @param c 编辑窗口对象
   * @param parameter 参数字符串，格式：[LOCK|ENABLE|DISABLE] where 条件
   * @return 是否成功
   */
  public boolean setRowFlags(CEditWnd c, String parameter) {
    CStringArray arr = new CStringArray();
    TextHelper.tokenizeInto(parameter, arr);
    // Starts at 1, so a plain call sets bit 1 and "lock" gives 0x81. Keywords apply in order.
    // "disable" replaces the value with 0x100 and drops earlier bits, so "lock disable" gives
    // 0x100 while "disable lock" gives 0x180. "enable" sets 0, which only clears 0x100.
    int flag = 1;

    while (arr.getCount() > 0) {
      String tag = arr.getAt(0);
      arr.removeAt(0);
      // Tokens after "where" form the condition. Without "where" every token is consumed here and
      // all rows match, and unknown tokens are ignored.
      if (StringUtil.compareIgnoreCase(tag, "where") == 0) {
        break;
      }
      if (StringUtil.compareIgnoreCase(tag, "lock") == 0) {
        flag |= 0x80;
        continue;
      }
      if (StringUtil.compareIgnoreCase(tag, "enable") == 0) {
        flag = 0;
        continue;
      }
      if (StringUtil.compareIgnoreCase(tag, "disable") == 0
          || StringUtil.compareIgnoreCase(tag, "No") == 0) {
        flag = 0x100;
      }
    }

    VArray vA1 = new VArray();
    vA1.parseTokens(c, arr, 0);
    this.currentRow = 0;

    while (this.currentRow < this.rowCount) {
      if (vA1.getCount() > 0 && !evaluateRow(c, vA1, this.currentRow).IsTrue()) {
        this.currentRow++;
        continue;
      }

      TextStyle re = getField(this.currentRow);
      if (re != null) {
        int val = re.flags;
        if (flag != 0) {
          val |= flag;
        } else {
          val &= ~0x100;
        }
        re.flags = val;
      }
      this.currentRow++;
    }

    this.currentRow = 0;
    return true;
  }

  /**
   * 设置行的选中状态
   * {@code <num|toggle> [descendant][,] [where] <condition>}
   * 只处理 maxValue 不小于 32767 的行；descendant 时连同下级一起处理。
   */
  public boolean toggleRowState(CEditWnd c, String parameter) {
    CStringArray p = new CStringArray();
    TextHelper.tokenizeInto(parameter, p);
    if (p.getCount() < 1) {
      return false;
    }
    if (!this.sorted) {
      finishLoad();
    }
    // toggle 对应模式 2
    int mode = 2;
    // Any first token other than "toggle" is evaluated as an integer mode.
    if (StringUtil.compareIgnoreCase(p.getAt(0), "toggle") != 0) {
      mode = VData.MakeData(c, p.getAt(0)).getM_int();
    }
    p.removeAt(0);
    // 去掉逗号
    if (p.getCount() > 0 && p.getAt(0).equals(",")) {
      p.removeAt(0);
    }
    // 是否连同下级一起处理
    boolean bool1 = false;
    if (p.getCount() > 0 && StringUtil.compareIgnoreCase(p.getAt(0), "descendant") == 0) {
      bool1 = true;
      p.removeAt(0);
      if (p.getCount() > 0 && p.getAt(0).equals(",")) {
        p.removeAt(0);
      }
    }

    int itemIndex = -1;
    if (p.getCount() > 0) {
      if (StringUtil.compareIgnoreCase(p.getAt(0), "where") != 0) {
        // 指定行号
        itemIndex = VData.MakeData(c, p, 0).getM_int();
        p.reset();
      } else {
        p.removeAt(0);
      }
    }
    // 越界退出
    if (itemIndex >= this.rowCount) {
      return false;
    }
    // Rows with maxValue under 32767 are rejected here and skipped by the conditional loop below.
    if (itemIndex >= 0) {
      TextStyle item = getField(itemIndex);
      if (item == null) {
        return false;
      }
      if (item.maxValue < 32767) {
        return false;
      }

      if (bool1 == true) {
        CObArray selected = new CObArray();
        markChildren(item, mode, selected);
        if (mode == 1) {
          clearPendingFlags(selected);
        }
      } else {
        item.setBit0(mode);
      }
      return true;
    }

    // 按条件逐行处理
    VArray vA1 = new VArray();
    vA1.parseTokens(c, p, 0);
    CObArray newRows = new CObArray();
    // The caller's current row is restored afterwards, whereas setRowFlags leaves it at 0.
    int rc0 = this.currentRow;
    this.currentRow = 0;
    while (this.currentRow < this.rowCount) {
      if (p.getCount() > 0 && !evaluateRow(c, vA1, this.currentRow).IsTrue()) {
        this.currentRow++;
        continue;
      }

      TextStyle item = getField(this.currentRow);
      if ((item == null) || (item.maxValue < 32767)) {
        this.currentRow++;
        continue;
      }

      if (bool1 == true) {
        // 无条件时只处理带 0x81 标志的行
        if (p.getCount() >= 1 || (item.flags & 0x81) != 0) {
          markChildren(item, mode, newRows);
        }
      } else {
        item.setBit0(mode);
      }
      this.currentRow++;
    }

    // Rows collected over the whole scan go to clearPendingFlags once, and only in mode 1.
    if ((bool1 == true) && (mode == 1)) {
      clearPendingFlags(newRows);
    }

    this.currentRow = rc0;
    return true;
  }

  /**
   * 设置行的更新状态
   * {@code <+|-|*|update|值> [,] [行号 | where 条件]}
   * + 置 32，- 置 64，* 置 16，其它值清除 0x70，update 刷新该行。
   */
  public boolean applyUpdateMode(CEditWnd c, String parameter) {
    CStringArray p = new CStringArray();
    TextHelper.tokenizeInto(parameter, p);
    if (p.getCount() < 1) {
      return false;
    }
    if (p.getAt(0).equals(",")) {
      p.removeAt(0);
      if (p.getCount() < 1) {
        return false;
      }
    }
    if (!this.sorted) {
      finishLoad();
    }
    String op = p.getAt(0);
    if (!op.equals("+") && !op.equals("-") && !op.equals("*")
        && StringUtil.compareIgnoreCase(op, "update") != 0) {
      // Literal operators are kept as written; any other token is evaluated and its string picks
      // the mode.
      op = VData.MakeData(c, op).getM_str();
    }
    p.removeAt(0);
    boolean isUpdate = false;
    int mode = -1;
    if (StringUtil.compareIgnoreCase(op, "update") == 0) {
      isUpdate = true;
    } else if (op.equals("+")) {
      mode = 32;
    } else if (op.equals("-")) {
      mode = 64;
    } else if (op.equals("*")) {
      mode = 16;
    } else if (TextUtils2.isEmptyDate(op)) {
      mode = 0;
    } else {
      return false;
    }
    // 去掉逗号
    if (p.getCount() > 0 && p.getAt(0).equals(",")) {
      p.removeAt(0);
    }
    int itemIndex = -1;
    if (p.getCount() > 0) {
      if (StringUtil.compareIgnoreCase(p.getAt(0), "where") != 0) {
        itemIndex = VData.MakeData(c, p, 0).getM_int();
        p.reset();
      } else {
        p.removeAt(0);
      }
    }
    // 越界退出
    if (itemIndex >= this.rowCount) {
      return false;
    }
    if (itemIndex >= 0) {
      if (isUpdate) {
        updateChangedFlag(itemIndex);
      } else {
        // A single row goes through updateChangedFlag or refreshFrame instead of having its flags
        // edited directly.
        refreshFrame(itemIndex, mode);
      }
      return true;
    }
    // 按条件逐行处理
    VArray vA1 = new VArray();
    vA1.parseTokens(c, p, 0);

    // 没有记录时改默认标志位
    if (!this.filtered && this.records.getCount() < 1) {
      // With no records the condition is still evaluated against row 0, and a false result leaves
      // defaultFlags unchanged.
      if (p.getCount() > 0 && !evaluateRow(c, vA1, 0).IsTrue()) {
        return true;
      }
      this.defaultFlags = mode != 0
          ? (this.defaultFlags | mode) : (this.defaultFlags & ~0x70);
      return true;
    }

    int rc0 = this.currentRow;
    this.currentRow = 0;
    while (this.currentRow < this.rowCount) {
      if (p.getCount() > 0 && !evaluateRow(c, vA1, this.currentRow).IsTrue()) {
        this.currentRow++;
        continue;
      }

      TextStyle item = getField(this.currentRow);
      if (item == null) {
        this.currentRow++;
        continue;
      }
      if (isUpdate) {
        updateChangedFlag(this.currentRow);
      } else {
        int val = item.flags;
        val = mode != 0 ? (val | mode) : (val & ~0x70);
        item.flags = val;
      }
      this.currentRow++;
    }

    this.currentRow = rc0;

    return true;
  }

  /**
   * setRowLevel - 设置行对象层级
   * 给匹配的行置标志 2，并按指定列的值（减 1）设置层级
   *
   * @param c 编辑窗口对象
   * @param parameter 参数字符串，格式：[columnName] [which|where 条件]
   */
  public boolean setRowLevel(CEditWnd c, String parameter) {
    if (this.rowCount < 1) {
      return false;
    }

    CStringArray p = new CStringArray();
    CStringArray p1 = new CStringArray();
    TextHelper.tokenizeInto(parameter, p);

    int i1 = TextHelper.indexOf(p, "which");
    if (i1 < 0) {
      i1 = TextHelper.indexOf(p, "where");
    }
    int levelColIndex = -1;
    // The split needs the keyword after at least one token; "which" is looked for before "where".
    // At position 0 nothing is split and the keyword is taken as the column name.
    if (i1 > 0) {
      p1.assignFrom(p);
      p.truncate(i1);
      p1.deleteRange(0, i1 + 1);
    }

    if (p.getCount() > 0) {
      levelColIndex = indexOfColumn(p.getAt(0));
    }

    VArray vA = new VArray();
    if (p.getCount() > 0) {
      // Without a keyword p1 stays empty, so every row matches.
      vA.parseTokens(c, p1, 0);
    }

    this.currentRow = 0;

    while (this.currentRow < this.rowCount) {
      VArray rv = getRowArray(this.currentRow);
      if (rv == null) {
        this.currentRow++;
        continue;
      }

      if (vA.getCount() > 0 && !evaluateRow(c, vA, this.currentRow).IsTrue()) {
        this.currentRow++;
        continue;
      }

      TextStyle item = getField(this.currentRow);
      if (item != null) {
        item.flags |= 2;

        // 设置行对象层级
        if (levelColIndex >= 0) {
          int level = item.primaryList.getAt(levelColIndex).getM_int();
          // A column value of 3 gives stepSize 2, and values of 0 or below leave stepSize
          // unchanged.
          if (level > 0) {
            level--;
            item.stepSize = (short) level;
          }
        }
      }
      this.currentRow++;
    }

    this.currentRow = 0;
    return true;
  }

  /**
   * group - 按父子关系分层
   * 参数：层级列 键列 父键列 [根的父键值]
   * 父键列等于根值的行为第一层，其余行逐层挂到父行之后，并在层级列写入层数。
   * @param c 编辑窗口对象
   * @param parameter 参数字符串
   * @return 是否成功
   */
  public boolean groupRows(CEditWnd c, String parameter) {
    if (this.records.getCount() < 2) {
      return true;
    }

    CStringArray s = new CStringArray();
    MacroScript.splitCommands(parameter, s);
    // Arguments: level column, key column, parent-key column, and an optional parent-key value
    // marking root rows.
    if (s.getCount() < 3) {
      return false;
    }
    int nodeIndex = indexOfColumn(s.getAt(0));
    int rootIndex = indexOfColumn(s.getAt(1));
    int leafIndex = indexOfColumn(s.getAt(2));
    if (rootIndex < 0 || leafIndex < 0 || rootIndex == leafIndex) {
      return false;
    }
    // 层级列不存在则新建
    if (nodeIndex < 0) {
      // A missing level column is appended, so its index is the old column count.
      nodeIndex = this.columnCount;
      addColumnWithFlags(s.getAt(0), 4);
    }
    if ((rootIndex == nodeIndex) || (leafIndex == nodeIndex)) {
      return false;
    }

    ObjectName colObjectName = getItem(nodeIndex);
    if (colObjectName != null) {
      colObjectName.flags |= 4;
    }

    // 根的父键值
    VData filter = new VData();
    if (s.getCount() > 3) {
      filter = evaluate(c, s.getAt(3));
      colObjectName = getItem(leafIndex);
      if (colObjectName != null) {
        if (colObjectName.getArrayDepth() != 0) {
          // When the parent-key column's getArrayDepth is non-zero, the root value is converted
          // with ToNumber before the equals comparison.
          filter.ToNumber();
        }
      }
    }

    // 层级列清零
    int currentLevel = 0;
    // Every level starts at 0, which root rows and parentless rows keep.
    for (int index = 0; index < this.rowCount; index++) {
      VArray rv = getRowArray(index);
      rv.setIntAt(nodeIndex, 0);
    }

    CObArray newRows = new CObArray();
    VData value;

    // 取出第一层的行
    for (int index = 0; index < records.getCount(); index++) {
      VArray rv = getRowArray(index);
      if (rv == null) {
        continue;
      }

      if (filter.equals(rv.getAt(leafIndex))) {
        TextStyle item = (TextStyle) records.getAt(index);
        records.removeAt(index);
        newRows.appendElement(item);
        // Step back so the row shifted into the removed slot is examined.
        index = index - 1;
      }
    }

    if (newRows.getCount() < 1) {
      // Returning here leaves the level column created and zeroed.
      return false;
    }

    // 逐层把子行挂到父行之后，直到没有可挂的行
    boolean replace;
    do {
      replace = false;
      // Scanning from the end keeps removeAt from shifting rows not yet visited. Inserting
      // straight after the parent keeps siblings in their original order: for children B then C of
      // A, C is placed first, then B lands between A and C.
      for (int i1 = records.getLastIndex(); i1 >= 0; i1 = i1 - 1) {
        TextStyle item = (TextStyle) records.getAt(i1);
        value = item.primaryList.getAt(leafIndex);
        for (int i2 = 0; i2 < newRows.getCount(); i2++) {
          TextStyle rec = (TextStyle) newRows.getAt(i2);
          if (value.equals(rec.primaryList.getAt(rootIndex))) {
            item.primaryList.setIntAt(nodeIndex, currentLevel + 1);
            newRows.insertAt(i2 + 1, item);
            records.removeAt(i1);
            replace = true;
            break;
          }
        }
      }

      // The loop stops after the first pass that places no row, and each pass raises currentLevel
      // by one.
      currentLevel++;

    } while (replace);

    // 找不到父行的行放在最后
    newRows.appendAll(records);
    records.assignFrom(newRows);
    return true;
  }

  /**
   * 列运算
   * 四则运算、取整除、取余（20~25）、替换（71）、去尾部空白（83）、格式化（169），
   * 对指定列逐行计算，可带 which/where 条件。
   * @param c 编辑窗口对象
   * @param parameter 参数字符串
   * @return 是否成功
   */
  public boolean computeColumns(CEditWnd c, String parameter) {
    if (this.rowCount < 1) {
      return false;
    }
    CStringArray tokens = new CStringArray();
    CStringArray whereTokens = new CStringArray();
    TextHelper.tokenizeInto(parameter, tokens);

    int where = TextHelper.indexOf(tokens, "which");
    if (where < 0) {
      where = TextHelper.indexOf(tokens, "where");
    }

    // As in setRowLevel, the keyword must follow at least one token to start a condition.
    if (where > 0) {
      whereTokens.assignFrom(tokens);
      tokens.truncate(where);
      whereTokens.deleteRange(0, where + 1);
    }
    TextHelper.removeCommas(tokens);
    if (tokens.getCount() < 2) {
      return false;
    }
    // Index where column names start: 2 after an arithmetic operand, 3 after the replace pair, 1
    // for trim and format.
    int tokenIndex = 2;
    String op = "";
    String repl = "";
    // 取运算符
    int operator = MacroScript.commandCode(tokens.getAt(0));
    if (operator == 0) {
      return false;
    }
    if (20 <= operator && operator <= 25) {
      // 表达式
      op = tokens.getAt(1);
      repl = "";
    } else if (operator == 71) {
      // 替换：原串、新串
      if (tokens.getCount() < 3) {
        return false;
      }
      op = tokens.getAt(1);
      repl = tokens.getAt(2);
      tokenIndex = 3;
    } else if (operator == 83
        || operator == 169) {
      tokenIndex = 1;
      repl = "";
    } else {
      return false;
    }
    // 条件
    VArray vA1 = new VArray();
    vA1.parseTokens(c, whereTokens, 0);
    // 取出要修改的列
    CWordArray columns = new CWordArray();

    for (; tokenIndex < tokens.getCount(); tokenIndex++) {
      findRows(c, tokens.getAt(tokenIndex), columns);
    }

    if (columns.getCount() < 1) {
      return false;
    }
    this.currentRow = 0;
    while (this.currentRow < this.rowCount) {
      VArray rv = getRowArray(this.currentRow);
      if (rv == null) {
        this.currentRow++;
        continue;
      }

      if (vA1.getCount() > 0 && !evaluateRow(c, vA1, this.currentRow).IsTrue()) {
        this.currentRow++;
        continue;
      }
      // 字符串运算
      if (operator == 71 || operator == 83
          || operator == 169) {
        for (int i = 0; i < columns.getCount(); i++) {
          int index = columns.getIntAt(i);
          String oldValue2 = rv.getString(index);
          String strValue;

          if (operator == 71) {
            // Both replace strings are evaluated per row, so they can depend on that row's values.
            // If they come out equal, the cell is left as is.
            strValue = evaluateText(c, op, this.currentRow).getM_str();
            String temp = evaluateText(c, repl, this.currentRow).getM_str();
            if (!strValue.equals(temp)) {
              strValue = TextUtils2.replaceText(oldValue2, strValue, temp);
            } else {
              strValue = oldValue2;
            }
          } else if (operator == 83) {
            strValue = StringUtil.trimTrailingWhitespace(oldValue2);
          } else if (operator == 169) {
            strValue = TextUtils2.formatNumberGrouped(oldValue2);
          } else {
            strValue = oldValue2;
          }

          if (!strValue.equals(oldValue2)) {
            rv.setStringAt(index, strValue);
          }
        }
      } else { // 四则运算
        VData temp = evaluateText(c, op, this.currentRow);
        double d1 = temp.getDouble();
        // 运算值为 0 时只做乘法和赋值
        if ((d1 != 0) || (operator == 22) || (operator == 26)) {
          for (int i = 0; i < columns.getCount(); i++) {
            int index = columns.getIntAt(i);
            double d2;
            // 设为
            if (operator == 26) {
              rv.setAt(index, temp);
            } else {
              d2 = rv.getAt(index).getDouble();
              switch (operator) {
                case 20:
                  d2 = d2 + d1;
                  break;
                case 21:
                  d2 = d2 - d1;
                  break;
                case 22:
                  d2 = d2 * d1;
                  break;
                case 23:
                  d2 = d2 / d1;
                  break;
                case 24:
                  // Both operands are truncated to int first, so 7.9 and 2.6 give 7 / 2 = 3 and 7
                  // % 2 = 1. An operand such as 0.5 truncates to 0 and yields 0.
                  d2 = ((long) d1 == 0L) ? 0 : ((int) d2 / (int) d1);
                  break;
                case 25:
                  d2 = ((long) d1 == 0L) ? 0 : ((int) d2 % (int) d1);
                  break;
                default:
                  break;
              }

              rv.setDoubleAt(index, d2);
            }
          }
        }
      }
      this.currentRow++;
    }
    this.currentRow = 0;

    return true;
  }

  /**
   * 合并相邻的同键行
   * row= 指定比较的列，值相同的相邻行合并到第一行后删除
   * @param c 编辑窗口对象
   * @param parameter 参数字符串，格式："key1 key2 ..., row=row1 row2 ..., column=newColumn"
   * @return 是否成功，false=解析失败
   */
  public boolean removeDuplicateRows(CEditWnd c, String parameter) {
    if (this.rowCount < 1) {
      return false;
    }

    CStringArray s = new CStringArray();
    TextHelper.splitByChar(parameter, s, ',');
    // 要累计的列
    CStringArray sBy = new CStringArray();
    // 要比较的列
    CStringArray sRow = new CStringArray();
    // The first comma-separated segment lists the columns to accumulate. Later segments are
    // tag=value pairs, and tags other than row and column are ignored.
    TextHelper.splitBySpace(s.getAt(0), sBy);

    if (sBy.getCount() < 1) {
      return false;
    }
    s.removeAt(0);
    int newColumn = -1;
    for (int i = 0; i < s.getCount(); i++) {
      CStringArray s2 = new CStringArray();
      TextHelper.splitByChar(s.getAt(i), s2, '=');
      String tag = s2.getAt(0);
      String value = s2.getCount() > 1 ? s2.getAt(1) : "";

      if (StringUtil.compareIgnoreCase(tag, "row") == 0) {
        TextHelper.splitBySpace(value, sRow);
      } else if (StringUtil.compareIgnoreCase(tag, "column") == 0) {
        if (StringUtil.isEmptyString(value)) {
          return false;
        }

        newColumn = indexOfColumn(value);

        if (newColumn < 0) {
          return false;
        }
      }
    }

    CWordArray cRow = new CWordArray();
    CWordArray cBy = new CWordArray();
    for (int i = 0; i < sRow.getCount(); i++) {
      int index = indexOfColumn(sRow.getAt(i));
      if (index >= 0) {
        // Unresolved compare names are dropped, while accumulate names keep their slot (as -1) so
        // cBy stays aligned with sBy.
        cRow.appendLong(index);
      }
    }
    for (int i = 0; i < sBy.getCount(); i++) {
      cBy.appendLong(indexOfColumn(sBy.getAt(i)));
    }

    for (int i = 0; i < this.rowCount; i++) {
      VArray rv0 = getRowArray(i);
      if (rv0 == null) {
        continue;
      }

      // The base row is first passed to accumulateTotals as both source and target, then each
      // merged row is added into it.
      accumulateTotals(rv0, rv0, newColumn, sBy, cBy);
      VArray rv;
      for (int i2 = i + 1; i2 < this.rowCount; i2++) {
        rv = getRowArray(i2);
        if (rv == null) {
          break;
        }
        // 比较指定的列是否都相同
        boolean sameRow = true;
        // Without row=, or when none of its names resolve, every following row counts as equal, so
        // all rows after row i collapse into it.
        if (sRow.getCount() > 0) {
          for (int i3 = 0; i3 < cRow.getCount(); i3++) {
            int index = cRow.getIntAt(i3);
            if (!rv0.getAt(index).equals(rv.getAt(index))) {
              sameRow = false;
              break;
            }
          }
        }

        if (sameRow) {
          accumulateTotals(rv, rv0, newColumn, sBy, cBy);
          removeRow(i2);
          // Step back so the row shifted into i2 is compared next. Only adjacent runs merge, since
          // the first differing row ends the inner scan: with ids 1, 1, 2, 1 under row=id, only
          // the first two merge.
          i2--;
        } else {
          break;
        }
      }
    }
    return true;
  }

  /** 为指定列设置标志位 4 并转换各行的值；typeOnly 时只改列标志 */
  public boolean setIgnoreFormat(CEditWnd c, String parameter) {
    CStringArray all = new CStringArray();
    MacroScript.splitCommands(parameter, all);
    boolean cover = false;
    boolean bool1 = false;
    for (int i = 0; i < all.getCount(); i++) {
      if (StringUtil.compareIgnoreCase(all.getAt(i), "ignoreFormat") == 0) {
        all.removeAt(i);
        // Keywords may appear anywhere, so the shifted slot is checked again.
        i = i - 1;
        bool1 = true;
      } else if (StringUtil.compareIgnoreCase(all.getAt(i), "typeOnly") == 0) {
        all.removeAt(i);
        i = i - 1;
        cover = true;
      }
    }
    // 取要修改的列
    CWordArray cIndex = new CWordArray();
    for (int i = 0; i < all.getCount(); i++) {
      findRows(c, all.getAt(i), cIndex);
    }
    // 设置列标志
    for (int i = 0; i < cIndex.getCount(); i++) {
      int col = cIndex.getIntAt(i);
      if (col >= 0) {
        ObjectName colObjectName = getItem(col);
        if (colObjectName != null) {
          colObjectName.flags |= 4;
        }
      }
    }
    // typeOnly stops after the column flags and leaves row values untouched.
    if (cover) {
      return true;
    }

    for (int i = 0; i < rowCount; i++) {
      // 转换各行相应列的值
      VArray rv = getRowArray(i);
      for (int i2 = 0; i2 < cIndex.getCount(); i2++) {
        // Whether ignoreFormat was given is passed on to each conversion.
        rv.setNumberAt(cIndex.getIntAt(i2), bool1);
      }
    }
    return true;
  }

  /** 清除指定列的标志位 4 并还原各行的值；typeOnly 时只改列标志 */
  public boolean clearIgnoreFormat(CEditWnd c, String parameter) {
    CStringArray all = new CStringArray();
    MacroScript.splitCommands(parameter, all);
    boolean cover = false;
    for (int i = 0; i < all.getCount(); i++) {
      if (StringUtil.compareIgnoreCase(all.getAt(i), "typeOnly") == 0) {
        all.removeAt(i);
        // Keywords may appear anywhere, so the shifted slot is checked again.
        i = i - 1;
        cover = true;
      }
    }
    // 取要修改的列
    CWordArray cIndex = new CWordArray();
    for (int i = 0; i < all.getCount(); i++) {
      findRows(c, all.getAt(i), cIndex);
    }
    // 清除列标志
    for (int i = 0; i < cIndex.getCount(); i++) {
      int i1 = cIndex.getIntAt(i);
      if (i1 >= 0) {
        ObjectName colObjectName = getItem(i1);
        if (colObjectName != null) {
          colObjectName.flags &= ~4;
        }
      }
    }
    if (cover) {
      return true;
    }

    for (int i = 0; i < rowCount; i++) {
      // 还原各行相应列的值
      VArray rv = getRowArray(i);
      for (int i2 = 0; i2 < cIndex.getCount(); i2++) {
        rv.normalizeNumber(cIndex.getIntAt(i2));
      }
    }
    return true;
  }

  public void addColumn(String columnName) {
    addColumnWithFlags(columnName, 0);
  }

  public void refresh() {
    maybeRefresh(true);
  }

  /**
   * 取列的排序方向
   *
   * @param columnName 列名称
   * @return 1：升序，-1：降序，0：未排序或不在排序列表中
   */
  public int getSortOrder(String columnName) {
    if (this.columnIndexes.getCount() < 1) {
      return 0;
    }
    int col = indexOfColumn(columnName);
    if (col < 0) {
      return 0;
    }

    // columnIndexes and sortIndexes are parallel, and the first matching entry decides.
    for (int i = 0; i < this.columnIndexes.getCount(); i++) {
      if (this.columnIndexes.getIntAt(i) == col) {
        return (this.sortIndexes.getIntAt(i) != 0) ? -1 : 1;
      }
    }

    return 0;
  }

}
