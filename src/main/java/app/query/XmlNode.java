/*
 * One element of a parsed document; its name and text are indices into the owning document's
 * string pool. Two parallel walks turn a subtree into table data. addName and addChildrenNamed
 * append a column (ObjectName) for each element. fillValuesNamed and fillChildrenNamed then put
 * each element's text into the row slot of the column with the same name, so columns must be
 * collected before rows are filled. collectNames and collectAll also walk up through ancestors so
 * that values of enclosing elements join each row. findChild and findChildren resolve the dotted
 * paths that pick the row elements.
 */
package app.query;

import app.text2.StringUtil;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

public class XmlNode {
   /**
    * Pool indices of the element name and of its text; both are -1 until readElement fills them.
    */
   public int index = -1;
   public int altIndex = -1;
   /**
    * Shared by all nodes. When on, a nested element's column name is its parent's column name, an
    * underscore and its own name, and elements with children also get columns.
    */
   public static boolean useNames = false;
   public int flags;
   public CObArray children;
   public XmlDocument document = null;
   public XmlNode parent;

   public XmlNode() {
      this((XmlNode)null);
   }

   public String getName() {
      return this.document != null ? this.document.getString(this.index) : "";
   }

   public String getAltName() {
      return this.document != null ? this.document.getString(this.altIndex) : "";
   }

   /**
    * Flag bit 2 marks an element whose text is treated as a number; its column gets flag 4.
    */
   public boolean isStrict() {
      return (this.flags & 2) != 0;
   }

   public boolean fillValues(CObArray names, VArray row, StringBuffer name) {
      return this.fillValuesNamed(names, row, name, (String)null);
   }

   public boolean fillValuesNamed(CObArray names, VArray row, StringBuffer name, String namePrefix) {
      String elementName = this.getName();
      if (useNames && namePrefix != null && !StringUtil.isEmptyString(namePrefix)) {
         elementName = StringUtil.insertChar(elementName, 0, '_');
         elementName = StringUtil.insertString(elementName, 0, namePrefix);
      }

      // With useNames off, an element that has children fills no column but still returns true, so
      // fillChildrenNamed descends into it.
      if (!useNames && this.children.getCount() >= 1) {
         name.setLength(0);
         name.append(elementName);
         return true;
      } else {
         int columnIdx = RunTable.indexOfColumn(names, elementName);
         // When no column has this name the method returns false, and the caller then skips this
         // element's children.
         if (columnIdx < 0) {
            name.setLength(0);
            name.append(elementName);
            return false;
         } else {
            VData text = new VData(this.getAltName());
            // Strict text becomes a number, or the empty value when there is no text.
            if (this.isStrict()) {
               if (StringUtil.isEmptyData(text)) {
                  text.SetEmpty();
               } else {
                  text.ToNumber(true);
               }
            }

            row.setAt(columnIdx, text);
            name.setLength(0);
            name.append(elementName);
            return true;
         }
      }
   }

   /**
    * Fills this element and all its descendants first. Unless namePrefix is empty or equals this
    * element's name, it then fills each ancestor's own value and that ancestor's children not
    * named like this element, stopping after the ancestor named namePrefix.
    */
   public void collectAll(CObArray names, VArray row, String namePrefix) {
      StringBuffer name = new StringBuffer();
      this.fillValues(names, row, name);
      this.fillAll(names, row);
      if (!StringUtil.isEmptyString(namePrefix) && !this.getName().equals(namePrefix)) {
         for(XmlNode ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
            ancestor.fillValues(names, row, name);
            ancestor.fillChildren(names, row, this.getName());
            if (ancestor.getName().equals(namePrefix)) {
               break;
            }
         }
      }

   }

   public boolean collectName(CObArray names, StringBuffer name) {
      return this.addName(names, name, (String)null);
   }

   public void collectNames(CObArray names, String path) {
      StringBuffer name = new StringBuffer();
      this.collectName(names, name);
      this.addAll(names);
      if (!StringUtil.isEmptyString(path) && !this.getName().equals(path)) {
         for(XmlNode ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
            ancestor.collectName(names, name);
            ancestor.addChildren(names, this.getName());
            if (ancestor.getName().equals(path)) {
               break;
            }
         }
      }

      // With fewer than two columns, or with useNames off, the order stays as it is. Otherwise the
      // first column moves to the end, so [item, title, link] becomes [title, link, item].
      if (names.getCount() < 2) {
         return;
      }

      if (!useNames) {
         return;
      }

      ObjectName element = (ObjectName)names.get(0);
      names.removeAt(0);
      names.appendElement(element);
   }

   public boolean addName(CObArray names, StringBuffer name, String namePrefix) {
      String elementName = this.getName();
      if (useNames && namePrefix != null && !StringUtil.isEmptyString(namePrefix)) {
         elementName = StringUtil.insertChar(elementName, 0, '_');
         elementName = StringUtil.insertString(elementName, 0, namePrefix);
      }

      // An existing column returns false, so addChildrenNamed does not add its children again.
      if (RunTable.indexOfColumn(names, elementName) >= 0) {
         name.setLength(0);
         name.append(elementName);
         return false;
      } else {
         // With useNames off, only leaf elements become columns, though the name is still
         // reported.
         if (useNames || this.children.getCount() < 1) {
            ObjectName element = new ObjectName(elementName);
            if (this.isStrict()) {
               element.flags = 4;
            }

            names.appendElement(element);
         }

         name.setLength(0);
         name.append(elementName);
         return true;
      }
   }

   public XmlNode findChild(String path) {
      if (StringUtil.isEmptyString(path)) {
         return this;
      } else {
         String child = "";
         // Splits off the first dotted segment. Example: on root "rss", "channel.item" finds the
         // first child named channel and asks it for "item", which returns that child's first
         // child named item. A one-segment path equal to this node's name returns this node.
         int pos = StringUtil.indexOfChar(path, '.');
         if (pos >= 0) {
            child = StringUtil.substringFrom(path, pos + 1);
            path = path.substring(0, pos);
         }

         if (StringUtil.isEmptyString(path)) {
            return this;
         } else if (!StringUtil.isEmptyString(child) || !path.equals(this.getName())) {
            for(int i = 0; i < this.children.getCount(); ++i) {
               XmlNode node = (XmlNode)this.children.get(i);
               // Only the first child with a matching name is followed, even when the rest of the
               // path finds nothing under it.
               if (node != null && node.getName().equals(path)) {
                  if (StringUtil.isEmptyString(child)) {
                     return node;
                  }

                  return node.findChild(child);
               }
            }

            return null;
         } else {
            return this;
         }
      }
   }

   /**
    * Unlike findChild, this gathers every match of the last segment under every matching
    * intermediate child, and an empty path adds nothing.
    */
   public void findChildren(String path, CObArray list) {
      String child = "";
      int pos = StringUtil.indexOfChar(path, '.');
      if (pos >= 0) {
         child = StringUtil.substringFrom(path, pos + 1);
         path = path.substring(0, pos);
      }

      if (!StringUtil.isEmptyString(path)) {
         if (!StringUtil.isEmptyString(child) || !path.equals(this.getName())) {
            for(int i = 0; i < this.children.getCount(); ++i) {
               XmlNode node = (XmlNode)this.children.get(i);
               if (node != null && node.getName().equals(path)) {
                  if (StringUtil.isEmptyString(child)) {
                     list.appendElement(node);
                  } else {
                     node.findChildren(child, list);
                  }
               }
            }

         } else {
            list.appendElement(this);
         }
      }
   }

   public void fillAll(CObArray names, VArray row) {
      this.fillChildrenNamed(names, row, (String)null, (String)null);
   }

   public void fillChildren(CObArray names, VArray row, String ignore) {
      this.fillChildrenNamed(names, row, ignore, (String)null);
   }

   public void fillChildrenNamed(CObArray names, VArray row, String ignore, String namePrefix) {
      String last = "";
      int i = 0;

      while(i < this.children.getCount()) {
         nextChild: {
            XmlNode node = (XmlNode)this.children.get(i);
            if (node != null) {
               String label = node.getName();
               // Example: children a, a, b, a are visited as a, b, a. A child that repeats the
               // previous child's name, or is named ignore, is skipped, so only the first of a run
               // of same-named siblings fills values.
               if (label.equals(last) || label.equals(ignore)) {
                  break nextChild;
               }

               StringBuffer name = new StringBuffer();
               // The column name this child produced, prefixed when useNames is on, becomes the
               // prefix for its own children.
               if (node.fillValuesNamed(names, row, name, namePrefix)) {
                  node.fillChildrenNamed(names, row, ignore, name.toString());
               }

               last = label;
            }

            // Both paths advance i once; the labeled break jumps to the increment below.
            ++i;
            continue;
         }

         ++i;
      }

   }

   public void addAll(CObArray names) {
      this.addChildrenNamed(names, (String)null, (String)null);
   }

   public void addChildren(CObArray names, String ignore) {
      this.addChildrenNamed(names, ignore, (String)null);
   }

   public void addChildrenNamed(CObArray names, String ignore, String namePrefix) {
      String last = "";
      int i = 0;

      while(i < this.children.getCount()) {
         nextChild: {
            XmlNode node = (XmlNode)this.children.get(i);
            if (node != null) {
               String label = node.getName();
               if (label.equals(last) || label.equals(ignore)) {
                  break nextChild;
               }

               StringBuffer name = new StringBuffer();
               // Skips siblings the same way as fillChildrenNamed, so the columns line up with the
               // values filled later.
               if (node.addName(names, name, namePrefix)) {
                  node.addChildrenNamed(names, ignore, name.toString());
               }

               last = label;
            }

            ++i;
            continue;
         }

         ++i;
      }

   }

   public XmlNode(XmlNode parent) {
      this.children = new CObArray();
      this.parent = parent;
      this.flags = 0;
      // The root has no parent, so XmlDocument sets its document; every other node takes its
      // parent's document here.
      if (parent != null) {
         this.document = parent.document;
      }

   }
}
