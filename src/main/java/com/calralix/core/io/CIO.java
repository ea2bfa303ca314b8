/*
 * Stores typed values as an ordered list of text fields and reads them back, alongside static
 * helpers for files, paths, directories and script file commands. An instance collects fields
 * through the Add overloads, or fills them from a length-prefixed and optionally XOR-scrambled
 * block in Load. The Get methods then return the fields in order through one read cursor, so a
 * reader must use the same order and the same typed getters as the writer. The static side shares
 * mutable state: a text buffer with its capacity and offset, a UTF-8 flag used when writing XML
 * headers, a lazily built work directory name and a list of cache files that RemoveCache purges.
 * FileIO turns script arguments into paths through CProfile, runs copy, delete or rename through
 * the helpers below, and reports failures through AppSession.
 */
package com.calralix.core.io;

import app.stream.StreamUtil;

import android.os.Build;
import android.util.Base64;

import app.geom.FileIterator;

import app.names.TextUtils2;

import app.common.Point2;
import app.common.Timestamp;

import app.query.ObjectDef;

import app.layout.ImageBuffer;
import app.layout.RectBox;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.jcore.util.FileDownloader;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;

import app.view2.ServerRequest;

import app.session.AppSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import lombok.SneakyThrows;

import app.text2.BinaryReader;
import app.text2.DelimitedTokenReader;
import app.text2.TextHelper;
import app.text2.StringUtil;

import app.draw.ActionContext;
import app.draw.FileInfo2;

public class CIO implements RunDefs, RunMacro {
    /**
     * Static buffer state shared by every caller: SetBuffer grows the capacity and RemoveCache
     * resets all three fields.
     */
    public static int bufferOffset;
    public static int bufferCapacity;
    /**
     * Also receives each token read by LoadLine, and LoadFile(path, lines) copies it out after
     * every successful call, so each call overwrites it.
     */
    public static String bufferText = "";
    /**
     * Set through the SetUTF8 overloads; WriteXmlHead takes its UTF-8 branch only when this equals
     * 1.
     */
    public static int utf8Mode;

    /**
     * Work directory name chosen on the first GetDownloadPath call and reused by later calls.
     */
    static String workName;
    /**
     * RemoveCache walks this list from the end and drops each entry it deletes or finds missing.
     */
    static CStringArray cacheFiles = new CStringArray();

    /**
     * Fields in write order; Add appends to it and Get consumes it from readIndex.
     */
    private CStringArray items = new CStringArray();
    /**
     * Index of the next field Get returns; it only moves forward until Load resets it.
     */
    private int readIndex;

    public CIO() {
        readIndex = 0;
    }

    /**
     * Loads a block right away; Load resets the list and cursor, so the instance starts reading at
     * the first decoded field.
     */
    public CIO(BinaryReader file) {
        Load(file);
    }

    /**
     * Zero is stored as an empty field rather than "0", so a zero and a field written as an empty
     * string are stored the same way.
     */
    public void Add(double value) {
        if (value != 0) {
            this.items.appendElement(TextUtils2.formatDouble(value));
        } else {
            this.items.appendElement("");
        }
    }

    public void Add(int value) {
        if (value != 0) {
            this.items.appendElement(TextUtils2.formatInt(value));
        } else {
            this.items.appendElement("");
        }
    }

    public void Add(String value) {
        this.items.appendElement(value);
    }

    /**
     * Stores width and height rather than right and bottom; GetRect adds them back. A box with
     * left 10, top 20, right 110, bottom 70 is written as 10, 20, 100, 50.
     */
    public void Add(RectBox rect) {
        Add(rect.getLeft());
        Add(rect.getTop());
        Add(rect.width());
        Add(rect.height());
    }

    public void Add(app.geom.Point2 value) {
        Add(value.posX);
        Add(value.posY);
    }

    public void Add(Point2 value) {
        Add(value.x);
        Add(value.y);
    }

    /**
     * Maps the four values 0x2000000 to 0x2000003 onto -2 to -5 so they fit an int field, and
     * casts any other value to int. For example 0x2000002 is stored as -4, and GetColor turns -4
     * back into 0x2000002. A color of 0 ends up as an empty field through Add(int).
     */
    public void Add(long color) {
        int val = -3;
        if (color == 0x2000000) {
            val = -2;
        } else if (color == 0x2000001) {
            val = -3;
        } else if (color == 0x2000002) {
            val = -4;
        } else if (color == 0x2000003) {
            val = -5;
        } else {
            val = (int) color;
        }

        Add(val);
    }

    public static boolean Copy(String sourcePath, String destPath) {
        return Copy(sourcePath, destPath, 0, true);
    }

    public static boolean Copy(String sourcePath, String destPath, int flags) {
        return Copy(sourcePath, destPath, flags, true);
    }

    /**
     * Creates the parent directory of destPath first (MakeDir with trimExtra drops the last
     * segment), and fails if a regular file sits at that place. A remote destination goes to
     * Upload; any other destination is fetched through FileDownloader.fetchFile.
     */
    public static boolean Copy(String sourcePath, String destPath, int flags, boolean overwrite) {
        if (!MakeDir(destPath, true)) {
            return false;
        }

        if (IsRemote(destPath)) {
            return Upload(sourcePath, destPath);
        }

        return FileDownloader.fetchFile(sourcePath, destPath, false);
    }

    /**
     * Once the fields are used up it returns an empty string instead of failing, so the typed
     * getters below parse "" for missing fields.
     */
    public String Get() {
        if (readIndex < items.getCount()) {
            return items.getAt(readIndex++);
        }

        return "";
    }

    /**
     * Expects a count field followed by that many strings; the strings are appended, so earlier
     * contents of the array are kept.
     */
    public void Get(CStringArray array) {
        int count = GetInt();
        for (int i = 0; i < count; i++) {
            array.appendElement(Get());
        }
    }

    public int GetInt() {
        return StringUtil.parseIntValue(Get());
    }

    public double GetDouble() {
        return StringUtil.parseLeadingDouble(Get());
    }

    /**
     * Reverses Add(RectBox): the third and fourth fields are width and height, added to left and
     * top to get right and bottom.
     */
    public RectBox GetRect() {
        RectBox r = new RectBox();
        r.setLeft(StringUtil.parseIntValue(Get()));
        r.setTop(StringUtil.parseIntValue(Get()));
        r.setRight(StringUtil.parseIntValue(Get()) + r.getLeft());
        r.setBottom(StringUtil.parseIntValue(Get()) + r.getTop());
        return r;
    }

    public app.geom.Point2 GetSize() {
        app.geom.Point2 ptx = new app.geom.Point2();
        ptx.posX = StringUtil.parseIntValue(Get());
        ptx.posY = StringUtil.parseIntValue(Get());
        return ptx;
    }

    public Point2 GetPoint() {
        Point2 ptx = new Point2();
        ptx.x = StringUtil.parseIntValue(Get());
        ptx.y = StringUtil.parseIntValue(Get());
        return ptx;
    }

    public long GetColor() {
        return GetColor(0x2000000);
    }

    /**
     * When no fields remain it returns defVal without reading. Otherwise it maps -2 to -5 back to
     * 0x2000000 to 0x2000003, as Add(long) wrote them, and widens any other value.
     */
    public long GetColor(long defVal) {
        if (readIndex >= items.getCount()) {
            return defVal;
        }

        int val = StringUtil.parseIntValue(Get());
        switch(val) {
        case -2: return 0x2000000;
        case -3: return 0x2000001;
        case -4: return 0x2000002;
        case -5: return 0x2000003;
        default: return (long) val;
        }
    }

    public int GetWord() {
        return StringUtil.parseIntValue(Get());
    }

    public int GetShort() {
        return StringUtil.parseIntValue(Get());
    }

    @SneakyThrows
    public void Load(BinaryReader file) {
        items.reset();
        readIndex = 0;

        // The first byte is a flag set: bit 1 means a one-byte length follows, bit 2 an unsigned
        // short length, and neither means an int length. Bit 0x10 marks the characters as
        // XOR-scrambled. For flags 0x11, a one-byte length is read and the characters are
        // descrambled.
        short flags = (short) file.readByte();
        int len;
        if ((flags & 1) != 0) {
            len = (short) file.readByte();
        } else if ((flags & 2) != 0) {
            len = file.readUShort();
        } else {
            len = file.readInt();
        }

        String text;
        if (len > 0) {
            char[] chars = new char[len];
            file.readChars(chars, len);
            if ((flags & 0x10) != 0) {
                // Descramble with a repeating 9-character XOR key
                int keyIndex = 0;
                for (int i = 0; i < len; i++) {
                    char ch = chars[i];
                    int next = keyIndex + 1;
                    chars[i] = (char) ("XOR_KEY_0".charAt(keyIndex) ^ ch);
                    if (next == 9) {
                        keyIndex = 0;
                    } else {
                        keyIndex = next;
                    }
                }
            }
            // Each character is narrowed to one byte through ISO-8859-1, and the resulting bytes
            // are decoded as UTF-8. This means the block holds UTF-8 bytes that were read one per
            // char.
            text = new String(new String(chars).getBytes("8859_1"), "utf-8");
        } else {
            text = "";
        }

        // Splits the decoded text into items, which were cleared at the start of Load, so fields
        // from an earlier block never mix in.
        TextHelper.split(text, items, "", true, false);
    }

    public static String DecodeURL(String url, int encoding) {
        try {
            URLDecoder.decode(url, "UTF-8");
            URLDecoder.decode(url);
            // A nonzero encoding decodes as UTF-8; zero uses the one-argument URLDecoder overload
            // with the platform default charset. Any decoding error is logged, and the input is
            // returned unchanged.
            if (encoding != 0) return URLDecoder.decode(url, "UTF-8");
            return URLDecoder.decode(url);
        } catch (Exception e) {
            D.err(e);
            return url;
        }
    }

    public static boolean Download(String filename, String path2, int id, boolean value) {
        return false;
    }

    public static String EncodeURL(String filename) {
        try {
            // Produces form encoding, so spaces become "+". On failure the error is logged and the
            // input is returned as given.
            return URLEncoder.encode(filename, "UTF-8");
        } catch (Exception e) {
            D.err(e);
            return filename;
        }
    }

    /**
     * Aborts the file, shows the message with the given path and always returns false, so callers
     * can return its result directly.
     */
    public static boolean FileError(ActionContext file, int msgId, String path) {
        file.abort();
        TextHelper.showMessage(null, msgId, 5123, path);
        return false;
    }

    /**
     * Returns a code instead of a boolean: 0 for null or missing, 1 for a regular file, 2 for a
     * directory. MakeDir, GetDirName, Move and FileIO rely on these values.
     */
    public static int FileExist(String filename) {
        if (filename == null) {
            return 0;
        }

        File file = new File(filename);
        if (file.isFile())
            return 1;
        if (file.isDirectory())
            return 2;

        return 0;
    }

    /**
     * Handles three command ids: 254 copies, 241 deletes and 242 renames. Each needs a minimum
     * number of parameters. Any other id, or too few parameters, returns false and leaves the
     * session result code untouched.
     */
    public static boolean FileIO(CEditWnd wnd, int id, CStringArray params) {
        if (id == 254 && params.getCount() > 1) {
            String src;
            String dest;

            AppSession.setResultCode(0);
            src = VData.MakeData(wnd, params.getAt(0)).getM_str();
            dest = VData.MakeData(wnd, params.getAt(1)).getM_str();

            src = CProfile.SetPath(src);
            dest = CProfile.SetPath(dest);

            // Copying between two remote locations is refused; only one side may be remote.
            if (IsRemote(src) && IsRemote(dest)) {
                AppSession.setResultText("COPY FAILED");
                return false;
            }

            // Local paths are resolved against the work path, while remote URLs are passed on
            // unchanged.
            if (Copy(
                IsRemote(src) ? src : CProfile.SetWorkPath(src, true),
                IsRemote(dest) ? dest : CProfile.SetWorkPath(dest, true),
                0, false
            )) {
                return true;
            }

            AppSession.setResultText("COPY FAILED");
            return false;
        }

        if (id == 241 && params.getCount() > 0) {
            int i;
            String err = "";

            AppSession.setResultCode(0);
            // Each argument may match several files through FileIterator. Processing goes on after
            // a failure, and err keeps the most recent message, which is reported once after all
            // arguments.
            for (i = 0; i < params.getCount(); i++) {
                FileIterator files;
                CStringArray arr;
                String name = VData.MakeData(wnd, params.getAt(i)).getM_str();
                String path = CProfile.SetWorkPath(CProfile.SetPath(name), true);
                files = new FileIterator();
                boolean loaded = files.open(path);
                arr = new CStringArray();

                // The body runs after every next() call, including the one that returns false and
                // ends the loop. Directories are skipped, so only files are deleted.
                while (loaded) {
                    loaded = files.next();
                    if (files.isDirectory())
                        continue;

                    arr.appendElement(files.getPath());
                }

                // An argument that matches no file records FILE NOT FOUND and moves on to the next
                // argument.
                if (arr.getCount() < 1) {
                    err = "FILE NOT FOUND";
                    continue;
                }

                for (int j = 0; j < arr.getCount(); j++) {
                    if (!Remove(arr.getAt(j))) {
                        err = "DELETE FAILED";
                    }
                }
            }

            if (StringUtil.isEmptyString(err)) {
                return true;
            }

            AppSession.setResultText(err);
            return false;
        }

        if (id == 242 && params.getCount() > 1) {
            String src;
            String dest;

            src = VData.MakeData(wnd, params.getAt(0)).getM_str();
            dest = VData.MakeData(wnd, params.getAt(1)).getM_str();

            src = CProfile.SetWorkPath(CProfile.SetPath(src), true);
            dest = CProfile.SetWorkPath(CProfile.SetPath(dest), true);

            AppSession.setResultCode(0);
            // The source must exist as a file or directory before Move, which itself deletes the
            // destination first.
            if (FileExist(src) == 0) {
                AppSession.setResultText("FILE NOT FOUND");
                return false;
            }

            if (!Move(src, dest)) {
                AppSession.setResultText("RENAME FAILED");
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns the data path only when something exists there; otherwise it returns an empty
     * string.
     */
    public static String GetDefaultFile() {
        String path = CProfile.GetDataPath("");
        if (FileExist(path) != 0)
            return path;

        return "";
    }

    /**
     * Trims the last path segment until the remainder is an existing directory or contains no
     * separator. For dir/sub/file.txt where only dir exists, it yields dir/sub and then dir. If
     * nothing exists, the trimming can end at an empty string.
     */
    public static String GetDirName(String path) {
        int pos;
        while (FileExist(path) != 2
                && (pos = TextUtils2.lastIndexOfChar(path, MyBuilderCoreView.DEL_ANDROID)) >= 0) {
            path = path.substring(0, pos);
        }

        return path;
    }

    public static String GetDownloadPath() {
        return GetDownloadPath(false);
    }

    public static String GetDownloadPath(boolean create) {
        String name;

        name = workName;
        if (StringUtil.isEmptyString(name)) {
            Timestamp dt = Timestamp.now();
            // Milliseconds are taken from the system clock, because the name needs a finer value
            // than the whole seconds the Timestamp fields provide.
            int msec = (int) (System.currentTimeMillis() % 1000L);

            // Builds mb_work followed by month, day, hour, minute and second as two digits each,
            // three millisecond digits and a trailing 000 sequence. On March 5 at 14:07:09.042
            // this gives mb_work0305140709042000.
            name = String.format(
                "mb_work%02d%02d%02d%02d%02d%03d000",
                dt.month(),
                dt.dayOfMonth(),
                dt.hour(),
                dt.minute(),
                dt.second(),
                msec
            );
            workName = name;
        }

        String path = CProfile.GetWorkPath(name);
        // Without create, the path is returned without touching the disk.
        if (create != true) {
            return path;
        }

        // MakeDir with trimExtra creates only the parent work directory; the probe below creates
        // and deletes a file at path to confirm the name can be used.
        MakeDir(path, true);
        if (create != false) {
            for (int id = 0; id < 100; ++id) {
                ActionContext finfo = new ActionContext();
                if (finfo.open(path, 0x9001)) {
                    finfo.close();
                    ActionContext.deleteFile(path);
                    return path;
                }

                // Bump the 3-digit sequence at the end of the work name and retry
                int pos = name.length() - 3;
                int seq = StringUtil.parseIntValue(StringUtil.substringFrom(name, pos)) + 1;
                // The sequence stays three digits, so 000 becomes 001. Only the local name
                // changes, and workName keeps the first name for later calls.
                name = name.substring(0, pos) + TextUtils2.formatIntPadded(seq, 3);
                path = CProfile.GetWorkPath(name);
            }
            // Reached after 100 failed probes; the last bumped path is returned without a
            // successful probe.
            return path;
        }

        return path;
    }

    public static String GetFileExt(String filename) {
        /*
         * "test.abc" -> ".abc"
         * ".abc" -> ""
         */
        int pos = TextUtils2.lastIndexOfChar(filename, MyBuilderCoreView.DEL_ANDROID);
        // Only the last segment is searched, and from its first dot, so a/b.tar.gz gives .tar.gz.
        // A dot in a directory name never counts.
        String title;
        if (pos >= 0) {
            title = StringUtil.substringFrom(filename, pos + 1);
        } else {
            title = filename;
        }

        pos = TextUtils2.indexOfChar(title, '.');
        if (pos > 0) {
            return StringUtil.substringFrom(title, pos);
        }

        return "";
    }

    /**
     * Drops every directory segment up to the last separator, and returns the input as is when
     * there is none.
     */
    public static String GetFileFullName(String filename) {
        /*
         * "test.abc" -> "test.abc"
         * ".abc" -> ".abc"
         */
        int pos = TextUtils2.lastIndexOfChar(filename, MyBuilderCoreView.DEL_ANDROID);
        if (pos >= 0) {
            return StringUtil.substringFrom(filename, pos + 1);
        }

        return filename;
    }

    /**
     * Returns the last segment up to its first dot, so a/b.tar.gz gives b. A leading dot is not
     * treated as an extension start, so .abc stays .abc.
     */
    public static String GetFileName(String filename) {
        int pos = TextUtils2.lastIndexOfChar(filename, MyBuilderCoreView.DEL_ANDROID);
        String title = filename;
        if (pos >= 0) {
            title = StringUtil.substringFrom(filename, pos + 1);
        }

        pos = TextUtils2.indexOfChar(title, '.');
        return pos > 0 ? title.substring(0, pos) : title;
    }

    /**
     * Classifies a path into one of a few fixed codes. 4294967295L (0xFFFFFFFF) means not a
     * regular file, unreadable or an unrecognised header. Image and .wav extensions are decided by
     * name alone, before any file content is read.
     */
    public static long GetFileInfo(String path) {
        if (!(new File(path)).isFile()) return 4294967295L;

        String ext = GetFileExt(path);
        if (ImageBuffer.isImageFile(ext)) return 1296171008L;
        if (StringUtil.compareIgnoreCase(ext, ".wav") == 0) return 1463899717L;

        File f = new File(path);
        if (!f.canRead()) return 4294967295L;

        long val;
        try {
            val = BinaryReader.readHeaderLong(f);
        } catch (Exception e) {
            D.err(e);
            val = 0;
        }

        // Map header variants to their canonical values
        if (val == 1145110545L) {
            val = 1145110529L;
        } else if (val == 1128333330L) {
            val = 1128333314L;
        }

        if (val == 1296171008L || val == 1229389824L || val == 3640590336L) {
            return 1296171008L;
        }

        if (val == 1145110529L ||
            val == 1128333314L ||
            val == 2596720087L ||
            val == 1463899717L
        ) {
            return val;
        }

        return 4294967295L;
    }

    public static int GetFileType(ActionContext file) {
        return GetFileType(file, 0);
    }

    /**
     * Detects a byte-order mark. FF FE returns 1 and EF BB BF returns 2, and in both cases the
     * position stays just past the mark, so the caller reads content right away. Otherwise the
     * file is rewound to the start and def is returned.
     */
    public static int GetFileType(ActionContext file, int def) {
        byte[] buf = new byte[4];

        file.read(buf, 2);
        // A loop that runs once, used as a block that break can leave to reach the rewind.
        do {
            if (buf[0] == (byte) 0xFF && buf[1] == (byte) 0xFE) {
                return 1;
            }

            if (buf[0] != (byte) 0xEF || buf[1] != (byte) 0xBB) break;
            file.read(buf, 1);
            if (buf[0] != (byte) 0xBF) break;
            return 2;
        } while (false);

        file.seekToBegin();
        return def;
    }

    /**
     * Returns 0 when the status lookup fails, so a missing file and an empty file give the same
     * result.
     */
    public static long GetFileSize(String filename) {
        FileInfo2 file = new FileInfo2();
        if (!ActionContext.getStatus(filename, file)) {
            return 0;
        }

        return file.size;
    }

    public static String GetFileVersion(String filename) {
        return "";
    }

    /**
     * Null or empty input gives an empty string. After backslashes become separators, a path that
     * HasDrive treats as absolute is returned unchanged; any other path is resolved through
     * CProfile.GetFormPath.
     */
    public static String GetFullPath(String path) {
        if (path == null || StringUtil.isEmptyString(path)) {
            return "";
        }

        // Rename Windows path to URI Path.
        path = TextUtils2.replaceChar(path, "\\", MyBuilderCoreView.DEL_ANDROID);
        if (HasDrive(path)) {
            return path;
        }

        return CProfile.GetFormPath(path);
    }

    public static String GetHost() {
        return SystemUtil.getIPAddress(true);
    }

    /**
     * GetIP and GetMacAddress read index 0 and index 1 of the same array from
     * SystemUtil.getLocalIpAddress.
     */
    public static String GetIP() {
        String[] addrArray = SystemUtil.getLocalIpAddress();
        return addrArray[0];
    }

    public static String GetLongPath(String path) {
        return path;
    }

    public static String GetMacAddress() {
        String[] addrArray = SystemUtil.getLocalIpAddress();
        return addrArray[1];
    }

    public static String GetModulePath() {
        return System.getProperty("user.dir");
    }

    public static String GetOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String GetObject(String url) {
        TextUtils2.replaceLiteral(url, "\\", "/");
        return "";
    }

    /**
     * True only for paths of at least two characters that begin with the separator, so a lone
     * separator does not count as absolute.
     */
    public static boolean HasDrive(String path) {
        return path != null && StringUtil.length(path) >= 2 && path.charAt(0) == MyBuilderCoreView.DEL_ANDROID;
    }

    public static boolean InetInit(String path) {
        return false;
    }

    public static boolean InetRemove(String path) {
        InetInit(path);

        return false;
    }

    public static boolean IsRemote(String path) {
        if (!path.contains("://")) {
            return false;
        }

        if (path.toLowerCase().startsWith("http://")) {
            return true;
        } else if (path.toLowerCase().startsWith("https://")) {
            return true;
        } else if (path.toLowerCase().startsWith("ftp://")) {
            return true;
        } else if (path.toLowerCase().startsWith("gopher://")) {
            return true;
        }

        return false;
    }

    public static boolean IsReport(String path) {
        String ext;

        ext = StringUtil.substringFromLastChar(path, '.');
        if (ext == null)
            return false;

        if (StringUtil.compareIgnoreCase(ext, "") == 0)
            return true;

        return StringUtil.compareIgnoreCase(ext, "") == 0;
    }

    public static boolean IsValidFileName(String filename) {

        if (filename.length() < 1)
            return false;

        return TextUtils2.indexOfAnyChar(filename, "") == -1;
    }

    /**
     * Clears lines first, so if the open fails the list is left empty and false is returned. The
     * loop that runs once lets break skip to the close, which runs on every path that opened an
     * ActionContext.
     */
    public static boolean LoadFile(String path, CStringArray lines) {
        ActionContext file;
        boolean success = false;

        lines.reset();
        file = null;
        do {
            try {
                file = new ActionContext();
                if (!file.open(path, 0x20))
                    break;

                DelimitedTokenReader reader = new DelimitedTokenReader(file, '\n');
                while (LoadLine(reader, '\n'))
                    lines.appendElement(bufferText);
                success = true;
            } catch (Exception e) {
                D.err(e);
            }
        } while (false);
        if (file != null) {
            file.close();
        }

        return success;
    }

    /**
     * Reports each token by storing it in the static bufferText rather than returning it. At the
     * end it stores an empty string and returns false.
     */
    public static boolean LoadLine(DelimitedTokenReader reader, char delimiter) {
        if (reader.isExhausted()) {
            bufferText = "";
            return false;
        }
        bufferText = reader.nextToken();
        return true;
    }

    public static String LoadFile(String path) {
        return LoadFile(path, false, false);
    }

    public static String LoadFile(String path, boolean encode) {
        return LoadFile(path, encode, false);
    }

    /**
     * Returns null when the path does not exist or reading fails. A directory passes the FileExist
     * check, but opening it as a stream throws, so the catch logs the error and null is returned.
     */
    public static String LoadFile(String path, boolean encode, boolean append) {
        int exist = FileExist(path);
        if (exist == 0)
            return null;

        FileInputStream fis = null;
        String ret = null;

        do {
            try {
                fis = new FileInputStream(path);
                if (encode) {
                    new File(path);
                    // In encode mode the raw bytes are returned as Base64 with the DEFAULT flags,
                    // which wrap lines, instead of being decoded as text.
                    byte[] buffer = StreamUtil.toByteArray(fis);
                    ret = Base64.encodeToString(buffer, Base64.DEFAULT);
                    break;
                }

                ret = StreamUtil.readString(fis);
            } catch (Exception e) {
                D.err(e);
            } finally {
                StreamUtil.closeInput(fis);
            }
        } while (false);

        return ret;
    }

    /**
     * With trimExtra the path is treated as a file path, and only its parent directory is made. A
     * result shorter than four characters is accepted without any check. An existing directory
     * succeeds, and a regular file with that name fails.
     */
    public static boolean MakeDir(String path, boolean trimExtra) {
        String at;

        at = NormalizePathName(path);
        if (trimExtra) {
            int p = TextUtils2.lastIndexOfChar(at, MyBuilderCoreView.DEL_ANDROID);
            if (p >= 0) {
                at = at.substring(0, p);
            }
        }

        at = StringUtil.trimTrailingChar(at, MyBuilderCoreView.DEL_ANDROID);
        if (at.length() < 4) {
            return true;
        }

        int exist = FileExist(at);
        if (exist == 2) { // Directory exist
            return true;
        }

        if (exist == 1) { // File exist
            return false;
        }

        StringUtil.ensureDirectory(at);
        return true;
    }

    /**
     * A case-insensitive match of the two paths returns true and does nothing. The destination is
     * removed before the source is checked, so a missing source still leaves the destination
     * deleted.
     */
    public static boolean Move(String srcPath, String destPath) {
        if (StringUtil.compareIgnoreCase(srcPath, destPath) == 0) {
            return true;
        }

        if (!Remove(destPath)) {
            return false;
        }

        if (FileExist(srcPath) == 0) {
            return false;
        }

        // When both paths begin with the same character and the source is local, a rename is used;
        // otherwise the file is copied and the source removed afterwards.
        if (srcPath.charAt(0) == destPath.toLowerCase().charAt(0) && !IsRemote(srcPath)) {
            StringBuffer dest = new StringBuffer(destPath);
            ActionContext.rename(srcPath, dest);
            return true;
        }

        if (!Copy(srcPath, destPath, 0, false)) {
            return false;
        }

        Remove(srcPath);
        return true;
    }

    public static String NormalizeFileName(String filename, boolean isRemote) {
        return filename;
    }

    /**
     * Turns backslashes into the separator and trims trailing whitespace. It then trims trailing
     * slashes for remote URLs, or trailing separators for local paths, so dir\sub\ comes out as
     * dir/sub when the separator is a slash.
     */
    public static String NormalizePathName(String path) {
        if (path.contains("\\")) {
            path = path.replaceAll("[\\\\]", "" + MyBuilderCoreView.DEL_ANDROID);
        }

        boolean isRemote = IsRemote(path);
        path = StringUtil.trimTrailingWhitespace(path);
        return StringUtil.trimTrailingChar(path, isRemote ? '/' : MyBuilderCoreView.DEL_ANDROID);
    }

    public static void RemoveCache() {
        RemoveCache(false);
    }

    /**
     * Walks cacheFiles from the end so removeAt(i) never shifts an entry that is still to be
     * visited. Skipped entries stay in the list; missing or deleted files are dropped.
     */
    public static void RemoveCache(boolean removeWorkFiles) {
        String pathPrefix;
        String path;
        int len, i;

        pathPrefix = CProfile.myDocumentsDir + MyBuilderCoreView.DEL_ANDROID;
        len = pathPrefix.length();

        for (i = cacheFiles.getLastIndex(); i >= 0; --i) {
            path = cacheFiles.getAt(i);
            if (FileExist(path) != 0) {
                if (StringUtil.compareIgnoreCase(path, CProfile.clientInfPath) == 0) {
                    continue;
                }

                // A cached file outside the documents prefix is kept in three cases: when
                // downloads are not to be removed, when it is an image, or when the load mode is
                // at most 2 on a non-server.
                if (StringUtil.regionNotEqualsIgnoreCase(path, pathPrefix, len)
                        && (!CProfile.IsRemoveDownload()
                            || ImageBuffer.isImageFile(GetFileExt(path))
                            || CProfile.GetLoadMode() <= 2 && !CProfile.IsServer())) {
                    continue;
                }

                Remove(path);
            }

            cacheFiles.removeAt(i);
        }

        if (!removeWorkFiles) {
            return;
        }

        if (CProfile.IsServer()) {
            path = String.format("" + MyBuilderCoreView.DEL_ANDROID + "Image", CProfile.homePath);
            RemoveDir(path);
        }

        path = GetDownloadPath();
        // Keeps the directory plus the first eleven name characters, mb_work with month and day,
        // such as .../mb_work0305. Work files whose full path sorts below this prefix come from an
        // earlier day and are removed. Today's .../mb_work0305... files sort after it and are
        // kept.
        path = path.substring(0, StringUtil.lastIndexOfChar(path, MyBuilderCoreView.DEL_ANDROID) + 12);
        FileIterator files = new FileIterator();
        boolean loaded = files.open(CProfile.GetWorkPath("mb_work*.*"));
        while (loaded) {
            loaded = files.next();
            if (files.isDirectory())
                continue;

            if (StringUtil.compareIgnoreCase(files.getPath(), path) < 0) {
                Remove(files.getPath());
            }
        }

        // With the DeleteWork control set, every file in the work directory is removed except the
        // client info file.
        if (CProfile.GetControlInt("DeleteWork") != 0) {
            loaded = files.open(CProfile.GetWorkPath("/"));
            while (loaded) {
                loaded = files.next();
                if (files.isDirectory())
                    continue;

                if (StringUtil.compareIgnoreCase(files.getPath(), CProfile.clientInfPath) == 0)
                    continue;

                Remove(files.getPath());
            }
        }

        // Resets the shared buffer, so the next SetBuffer call grows from zero capacity.
        bufferText = null;
        bufferOffset = 0;
        bufferCapacity = 0;
    }

    /**
     * Remote paths go to InetRemove. A file whose status cannot be read counts as already gone and
     * returns true. Any exception during deletion returns false.
     */
    public static boolean Remove(String filename) {
        if (IsRemote(filename)) {
            return InetRemove(filename);
        }

        FileInfo2 file = new FileInfo2();
        if (!ActionContext.getStatus(filename, file))
            return true;

        try {
            // Clear the read-only attribute before deleting
            if ((file.attributes & 0x1) != 0) {
                file.attributes &= ~0x1;
                ActionContext.setStatus(filename, file);
            }

            ActionContext.deleteFile(filename);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Empties the directory recursively and deletes each nested directory after its contents, but
     * leaves the top directory itself in place. Files named Client.inf are kept at any depth, so a
     * directory that holds one is not empty when its deletion is attempted.
     */
    public static void RemoveDir(String path) {
        path = StringUtil.trimTrailingChar(path, MyBuilderCoreView.DEL_ANDROID);
        if (FileExist(path) == 0)
            return;

        String filter = path + MyBuilderCoreView.DEL_ANDROID + "*.*";
        FileIterator files = new FileIterator();
        boolean loaded = files.open(filter);
        while (loaded) {
            loaded = files.next();
            if (files.isReady())
                continue;

            if (files.isDirectory()) {
                String nestedPath = files.getPath();
                RemoveDir(nestedPath);
                FileIterator.deleteFile(nestedPath);
                continue;
            }

            if (StringUtil.compareIgnoreCase(files.getName(), "Client.inf") == 0)
                continue;

            Remove(files.getPath());
        }
    }

    /**
     * Grows the capacity in steps of 0x10000 until it exceeds len, and never shrinks it. From
     * capacity 0, a len of 70000 goes to 65536 and then to 131072. bufferText is then cut to the
     * new capacity with StringUtil.left.
     */
    public static void SetBuffer(int len) {
        int capacity;
        for (capacity = bufferCapacity; len >= capacity; capacity += 0x10000);
        if (capacity > bufferCapacity) {
            bufferCapacity = capacity;
            bufferText = StringUtil.left(bufferText, capacity);
        }
    }

    public static boolean Upload(String srcPath, String destPath) {
        if (!InetInit(destPath)) return false;

        String object = GetObject(destPath);
        if (StringUtil.isEmptyString(object)) {
            return false;
        }

        int psrc = StringUtil.lastIndexOfChar(object, '/');
        if (psrc < 0) {
            return false;
        }

        if (object.length() > psrc) {
            object.substring(0, psrc);
        }

        return false;
    }

    public static void Encode(ActionContext file, String src) {
    }

    /**
     * Reads one block in the Load format and returns only its first field; all other fields are
     * dropped.
     */
    public static String Encode(BinaryReader file) {
        return (new CIO(file)).Get();
    }

    public static boolean OpenForExport(ActionContext file, String path) {
        return OpenForExport(file, path, false);
    }

    /**
     * The flag picks the open mode 0x3002 instead of 0x1002 and then moves the position to the end
     * with seek(0, 2). If the open fails, message 5180 is shown and false is returned.
     */
    public static boolean OpenForExport(ActionContext file, String path, boolean truncate) {
        int flags;

        flags = truncate ? 0x3002 : 0x1002;

        if (file.open(path, flags)) {
            if (truncate) {
                file.seek(0L, 2);
            }

            return true;
        }

        TextHelper.showMessage(null, 5180, 5123, path);
        return false;
    }

    public static boolean SaveFile(String srcPath, String destPath, int mode) {
        return SaveFile(srcPath, destPath, mode, false);
    }

    /**
     * Writes the text passed as destPath, as UTF-8, into the file at srcPath. Mode 1 first runs
     * the text through TextUtils2.decodeText. When not appending, the temp file entry is cleared
     * and the parent directory is made first. Returns true only when the write finished, and the
     * stream is closed in every case.
     */
    public static boolean SaveFile(String srcPath, String destPath, int mode, boolean append) {
        if (!append) {
            ImageBuffer.clearTempFile(srcPath);
            MakeDir(srcPath, true);
        }

        FileOutputStream fos = null;
        boolean completed = false;
        try {
            if (mode == 1) {
                destPath = TextUtils2.decodeText(destPath.toString());
            }
            fos = new FileOutputStream(srcPath, append);
            StreamUtil.write(destPath.getBytes("UTF-8"), fos);
            completed = true;
        } catch (Exception e) {
            D.err(e);
        } finally {
            StreamUtil.closeOutput(fos);
        }

        return completed;
    }

    @SneakyThrows
    public static int SerializeCount(BinaryReader file) {
        int count = file.readShort();
        if (count != (~file.readShort())) {
            throw new IOException("Serialize Erorr");
        }

        return count;
    }

    /**
     * Reads an int id and a short version, and accepts only the one id and version pair tested
     * here; both are consumed even when the check fails.
     */
    public static boolean SerializeID(BinaryReader file) {
        int id = file.readInt();
        int version = file.readShort();
        return id == 1145110529L && version == 512;
    }

    /**
     * ObjectDef.isOptionSet chooses between 32-bit and 16-bit coordinates, and it must match the
     * setting the data was written with.
     */
    public static void Serialize(BinaryReader file, Point2 pt) {
        BinaryReader d = file;

        if (ObjectDef.isOptionSet()) {
            pt.x = d.readInt();
            pt.y = d.readInt();
        } else {
            pt.x = d.readShort();
            pt.y = d.readShort();
        }
    }

    public static void Serialize(BinaryReader file, app.geom.Point2 pt) {
        BinaryReader d = file;

        if (ObjectDef.isOptionSet()) {
            pt.posX = d.readInt();
            pt.posY = d.readInt();
        } else {
            pt.posX = d.readShort();
            pt.posY = d.readShort();
        }
    }

    /**
     * Decodes one Load-format block to its first field and splits that text on form feeds into the
     * array.
     */
    public static void Serialize(BinaryReader file, CStringArray arr) {
        String text = Encode(file);
        TextHelper.split(text, arr, '\f');
    }

    /**
     * Reads a short count, then that many shorts, and appends them sign-extended to the array. A
     * count of zero or below reads nothing more.
     */
    public static void Serialize(BinaryReader file, CWordArray arr) {
        short i;
        int count;

        count = file.readShort();
        for (i = 0; i < count; ++i) {
            long val = file.readShort();
            arr.appendLong(val);
        }
    }

    public static String Serialize(BinaryReader file) {
        return Encode(file);
    }

    /**
     * In 16-bit mode left and top are cast back to signed shorts, while right and bottom stay
     * unsigned. A stored 0xFFFF gives a left of -1 but a right of 65535.
     */
    public static void Serialize(BinaryReader file, RectBox r) {
        if (ObjectDef.isOptionSet()) {
            r.setLeft(file.readInt());
            r.setTop(file.readInt());
            r.setRight(file.readInt());
            r.setBottom(file.readInt());
        } else {
            r.setLeft((short) file.readUShort());
            r.setTop((short) file.readUShort());
            r.setRight(file.readUShort());
            r.setBottom(file.readUShort());
        }
    }

    public static void SetUTF8() {
        SetUTF8(1);
    }

    /**
     * Any value may be stored, but only 1 selects the UTF-8 branch in WriteXmlHead; the boolean
     * overload stores 1 or 0.
     */
    public static void SetUTF8(int value) {
        utf8Mode = value;
    }

    public static void SetUTF8(boolean value) {
        SetUTF8(value ? 1 : 0);
    }

    /**
     * Empty input writes nothing. The method returns true in every case, so callers cannot detect
     * a failed write from it.
     */
    public static boolean WriteBuffer(ActionContext file, String src) {
        if (StringUtil.length(src) < 1)
            return true;

        file.writeString(src, src.length());
        return true;
    }

    public static void WriteUCHead(ActionContext file) {
        file.writeChars(new char[] {}, 2);
    }

    /**
     * In UTF-8 mode it writes three header characters, then a declaration that names UTF-8.
     * Otherwise the encoding attribute appears only when ServerRequest supplies an export
     * encoding; ISO-8859-1, for example, gives <?xml version="1.0" encoding="ISO-8859-1"?>.
     */
    public static void WriteXmlHead(ActionContext file) {
        String encoding, src;

        do {
            if (utf8Mode == 1) {
                src = String.format("", (char) 0xEF, (char) 0xBB, (char) 0xBF);
                file.writeString(src, 3);
                src = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n";
                break;
            }

            encoding = ServerRequest.getExportEncoding();
            src = StringUtil.isEmptyString(encoding) ? "" : String.format(" encoding=\"%s\"", encoding);
            src = String.format("<?xml version=\"1.0\"%s?>\r\n", src);
        } while (false);

        WriteBuffer(file, src);
    }
}
