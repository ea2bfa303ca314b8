/*
 * Parses XML from files or strings into a tree of XmlNode, keeping each document's element names
 * and texts in its own string pool. Loaded documents are registered in a static list and found by
 * name, ignoring case. queryFileNamed loads or reuses a document, and queryNodes flattens it into
 * a table. XmlNode.collectNames first builds the column list in objects; then each element matched
 * by the query path becomes one VArray row, filled by XmlNode.collectAll. The static
 * XmlNode.useNames, set at the start of a query, decides how columns are named for that whole
 * traversal.
 */
package app.query;

import android.util.Log;
import android.util.Xml;

import app.names.TextUtils2;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CStringPool;
import com.calralix.core.util.VArray;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import org.xmlpull.v1.XmlPullParser;

public class XmlDocument {
   static CObArray documents = new CObArray();
   public XmlNode root;
   public String name = "";
   public String path = "";
   public CStringPool strings;

   public static XmlDocument findByName(String name) {
      if (documents == null) {
         return null;
      } else {
         for(int i = 0; i < documents.getCount(); ++i) {
            XmlDocument doc = (XmlDocument)documents.get(i);
            if (doc != null && StringUtil.compareIgnoreCase(doc.name, name) == 0) {
               return doc;
            }
         }

         return null;
      }
   }

   public String getString(int code) {
      return this.strings.getText(code);
   }

   public static XmlDocument loadFile(String path) {
      if (CIO.FileExist(path) == 0) {
         return null;
      } else {
         // The cache key is the file name without its directory, so a second file with the same
         // name in another directory returns the first document.
         String name = CIO.GetFileName(path);
         if (StringUtil.isEmptyString(name)) {
            return null;
         } else {
            XmlDocument doc = findByName(name);
            if (doc != null) {
               return doc;
            } else {
               doc = parseFile(path);
               if (doc != null) {
                  doc.path = path;
                  doc.name = name;
                  documents.appendElement(doc);
                  return doc;
               } else {
                  return null;
               }
            }
         }
      }
   }

   public static XmlDocument createFromText(String name, String text) {
      XmlDocument doc = new XmlDocument();
      // Parses the whole text into the new document's root; 0 means the text did not parse.
      long ret = parseStub(doc.root, text, 0L, StringUtil.length(text));
      if (ret != 0L) {
         if (name != null && !StringUtil.isEmptyString(name)) {
            doc.name = name;
         } else {
            doc.name = doc.root.getName();
         }

         String baseName = doc.name;
         // Example: the name "feed.xml" gives the base "feed", so a loaded "Feed.rss" or "feed" is
         // dropped before this document is added.
         int pos = StringUtil.indexOfChar(baseName, '.');
         if (pos > 0) {
            baseName = baseName.substring(0, pos);
         }

         unloadDocuments(baseName);
         documents.appendElement(doc);
         return doc;
      } else {
         return null;
      }
   }

   public static XmlDocument loadFromText(String name, String text) {
      XmlDocument doc = createFromText(name, text);
      return doc;
   }

   public static int queryFile(String path, CObArray objects, CObArray rows) {
      return queryFileNamed(path, objects, rows, false, (String)null, (String)null);
   }

   public static int queryFileWithFlags(String path, CObArray objects, CObArray rows, boolean flag, String relation) {
      return queryFileNamed(path, objects, rows, flag, relation, (String)null);
   }

   public static int queryFileNamed(String path, CObArray objects, CObArray rows, boolean flag, String relation, String kind) {
      XmlDocument doc = null;
      // When relation text is given, it is parsed in place of the file at path.
      if (relation != null) {
         doc = loadFromText((String)null, relation);
      } else {
         doc = loadFile(path);
      }

      if (doc == null) {
         return 0;
      } else {
         String.format("%s loaded", doc.name);
         return doc.queryNodes(objects, rows, flag, kind);
      }
   }

   public int queryNodes(CObArray objects, CObArray rows, boolean flag, String kind) {
      String name = "";
      // With this switch on, nested columns carry their ancestors' names as prefixes, and elements
      // that have children get columns too.
      XmlNode.useNames = !CProfile.IsXmlNoParent();
      RunTable.releaseAll(objects);
      if (StringUtil.isEmptyString(kind)) {
         if (this.root.children.getCount() < 1) {
            return 0;
         }

         CStringArray children = new CStringArray();

         XmlNode child;
         // The scan stops as soon as two distinct child names are seen. A single shared name
         // becomes the row element; otherwise the root's own name is used.
         for(int i = 0; i < this.root.children.getCount(); ++i) {
            child = (XmlNode)this.root.children.get(i);
            if (child != null) {
               String childName = child.getName();
               if (TextHelper.indexOf(children, childName) < 0) {
                  children.appendElement(childName);
               }

               if (children.getCount() > 1) {
                  break;
               }
            }
         }

         if (children.getCount() == 1) {
            kind = children.getAt(0);
         } else {
            kind = this.root.getName();
         }

         if (StringUtil.isEmptyString(kind)) {
            return 0;
         }
      }

      // Example: kind "channel:item" sets name to "item" (the text after the colon, up to any dot)
      // and kind to "channel.item", which findChild follows down from the root's children.
      int pos = TextUtils2.indexOfChar(kind, ':');
      if (pos >= 0) {
         name = StringUtil.substringFrom(kind, pos + 1);
         pos = TextUtils2.indexOfChar(name, '.');
         if (pos >= 0) {
            name = name.substring(0, pos);
         }

         kind = TextUtils2.replaceLiteral(kind, ":", ".");
      }

      String path = StringUtil.trimLeadingChar(kind, '.');
      XmlNode child = this.root.findChild(path);
      if (child == null) {
         return 0;
      } else {
         // Columns are collected once, from the first match, and every row below is sized to that
         // column count.
         child.collectNames(objects, name);
         if (flag) {
            return 1;
         } else {
            CObArray children = new CObArray();
            this.root.findChildren(path, children);

            int i;
            for(i = 0; i < children.getCount(); ++i) {
               VArray values = new VArray();
               values.setSize(objects.getCount());
               // Each row is appended before it is filled, so rows keep the same order as the
               // matched elements.
               rows.appendElement((Object)values);
               ((XmlNode)children.getAt(i)).collectAll(objects, values, name);
            }

            children.reset();
            if (rows.getCount() > 0) {
               i = rows.getLastIndex();
               VArray last = (VArray)rows.get(i);
               // A last row whose first value is "--- More ---" is dropped and reported as result
               // 2. Otherwise the result is 1, even when no rows were added.
               if (last.getCount() > 0 && StringUtil.compareIgnoreCase(last.getString2(0), "--- More ---") == 0) {
                  rows.removeAt(i);
                  return 2;
               }
            }

            return 1;
         }
      }
   }

   public static void clearAll() {
      unloadDocuments((String)null);
   }

   public static void unloadDocuments(String name) {
      if (name != null && !StringUtil.isEmptyString(name)) {
         // Compares names up to their first dot, ignoring case. The --i below stops the element
         // that slides into the removed slot from being skipped.
         for(int i = 0; i < documents.getCount(); ++i) {
            XmlDocument doc = (XmlDocument)documents.get(i);
            String docName = doc.name;
            int pos = StringUtil.indexOfChar(docName, '.');
            if (pos >= 0) {
               docName = docName.substring(0, pos);
            }

            if (StringUtil.compareIgnoreCase(docName, name) == 0) {
               documents.removeAt(i);
               --i;
            }
         }
      } else {
         // A null or empty name clears the whole list.
         documents.reset();
      }

   }

   /**
    * The file's encoding comes from its declaration or byte order mark. Null when it does not
    * parse.
    */
   public static XmlDocument parseFile(String path) {
      // Path and name stay empty here; loadFile sets them after a successful parse.
      XmlDocument doc = new XmlDocument();
      try (InputStream in = new FileInputStream(path)) {
         XmlPullParser parser = Xml.newPullParser();
         parser.setInput(in, null);
         parser.nextTag();
         readElement(doc.root, parser);
         return doc;
      } catch (Exception e) {
         Log.w("appcore", "CRunXml.Parse " + e.getMessage());
         return null;
      }
   }

   /**
    * Parses stream[offset, end) into parent, which takes the top element; returns end, or 0 when
    * the text does not parse.
    */
   public static long parseStub(XmlNode parent, String stream, long offset, long end) {
      try {
         XmlPullParser parser = Xml.newPullParser();
         parser.setInput(new StringReader(stream.substring((int)offset, (int)end)));
         parser.nextTag();
         readElement(parent, parser);
         return end;
      } catch (Exception e) {
         Log.w("appcore", "CRunXml.ParseU " + e.getMessage());
         return 0L;
      }
   }

   /**
    * The element at the parser fills node, and each element under it becomes a child node. A
    * node's value is its own text, empty when that is only white space. Attributes are not kept.
    */
   static void readElement(XmlNode node, XmlPullParser parser) throws Exception {
      // The element name goes into the document's pool and only its index is kept, so getName
      // needs the node's document to be set.
      node.index = node.document.strings.appendElement(parser.getName());
      StringBuilder text = new StringBuilder();
      // Each nested START_TAG is handled by the recursive call, which reads up to and including
      // its own END_TAG. So the first END_TAG seen here closes this element.
      for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
         if (event == XmlPullParser.START_TAG) {
            XmlNode child = new XmlNode(node);
            node.children.appendElement(child);
            readElement(child, parser);
         } else if (event == XmlPullParser.TEXT) {
            // Text split by child elements is joined, so <a>x<b/>y</a> gives "xy".
            text.append(parser.getText());
         }
      }
      node.altIndex = node.document.strings.appendElement(text.toString().trim().isEmpty() ? "" : text.toString());
   }

   public XmlDocument() {
      this.root = new XmlNode();
      this.strings = new CStringPool();
      // The root is built without a parent and so has no document until this line. Nodes created
      // under it take the document from their parent.
      this.root.document = this;
   }
}
