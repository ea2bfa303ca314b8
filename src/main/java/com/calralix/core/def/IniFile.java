package com.calralix.core.def;

import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.util.CObArray;

import app.draw.ActionContext;
import app.draw.FileInfo2;
import app.names.TextUtils2;
import app.query.RunTable;
import app.session.AppSession;
import app.text2.DelimitedTokenReader;
import app.text2.StringUtil;

import app.stream.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * ini file class
 */
public class IniFile implements RunDefs {

    /* ini file path */
    public String path = "";

    /** section list */
    public CObArray sections = new CObArray();

    /* state flags, load time and file size */
    public boolean modified = false;
    public boolean encrypted = false;
    public boolean readOnly = false;
    public long loadTime, fileSize;

    /** ctor */
    public IniFile() {
    }

    /** add section */
    public Section addSection(String name) {

        // create section
        Section sp = new Section();
        if (name != null) {
            sp.name = name;
        }

        // add to list
        sections.appendElement(sp);

        // done
        touch(true);
        return sp;
    }

    /** find section in list */
    public Section findSection(String name) {

        Section sp;
        for (int i = 0; i < sections.getCount(); i++) {
            sp = (Section) sections.get(i);
            // check name (case insensitive compare)
            if (sp != null && StringUtil.compareIgnoreCase(sp.name, name) == 0) {
                return sp;
            }
        }
        return null;
    }

    /** load ini file */
    public boolean loadFile(String path) {

        return loadFrom(path, false);
    }

    /** is encrypted ? */
    public boolean isEncrypted() {

        return encrypted;
    }

    /** (.inf) loaded ? */
    public boolean isLoaded() {

        return (!readOnly && loadTime > 0L);
    }

    /** save */
    public synchronized boolean save() {

        // update time
        touch(false);
        if (readOnly) {
            return false;
        }

        // check path
        if (StringUtil.isEmptyString(path)) {
            return false;
        }

        // on a server, only client.inf and layout files are saved
        if (CProfile.IsServer()) {
            // check if saving client.inf
            boolean in_client_inf = (StringUtil.compareIgnoreCase(path, CProfile.clientInfPath) == 0);
            if (!in_client_inf) {
                // also allow if saving layout
                String layout1 = String.format("%s\\Layout\\", CProfile.homePath);
                if (StringUtil.regionNotEqualsIgnoreCase(path, layout1, layout1.length())) {
                    if (!in_client_inf) {
                        // indicate not to save the file
                        return (false);
                    }
                }
            }
        }

        // create buffer for file output
        CIO.MakeDir(path, true);
        ActionContext temp = new ActionContext(path);

        // tell cio to output to UTF-8 stream
        CIO.SetUTF8();

        // if encrypted, add password
        if (isEncrypted()) {
            String pass = CProfile.GetPassword();
            if (!StringUtil.isEmptyString(pass)) {
                CIO.WriteBuffer(temp, String.format("%s=%s\r\n", "Password", pass));
            }
        }

        // write each section
        Section sp;
        for (int i = 0; i < sections.getCount(); i++) {
            sp = (Section) sections.get(i);
            if (sp != null) {
                // write section: header + contents
                if (!StringUtil.isEmptyString(sp.name)) {
                    CIO.WriteBuffer(temp, String.format("[%s]\r\n", sp.name));
                }

                // write section entries
                HashMap.Entry ip;
                HashMap map = sp.getEntries();
                boolean val_only;
                String line;
                for (Iterator<HashMap.Entry> it = map.entrySet().iterator(); it.hasNext();) {
                    ip = (HashMap.Entry) it.next();
                    // check for value-only output
                    val_only = ((String) ip.getKey()).isEmpty();
                    line = (!val_only)
                            ? String.format("%s=%s\r\n", ip.getKey(), ip.getValue())
                            : String.format("%s\r\n", ip.getValue());
                    CIO.WriteBuffer(temp, line);
                    line = null;
                    ip = null;
                }
                // reset local
                map = null;
            }
        }
        // reset cio to default output
        CIO.SetUTF8(false);

        // close output
        temp.close();
        temp = null;

        // if encrypted, write it back as parse reads it: signature, 3 byte header, text under the fixed key
        if (isEncrypted()) {
            try {
                byte bb[] = new byte[(int) (new File(path).length())];
                FileInputStream fis = new FileInputStream(path);
                StreamUtil.readFully(fis, bb);
                StreamUtil.close(fis);
                TextUtils2.rc4Crypt(bb, bb.length, "INF_ENCODING_KEY");
                FileOutputStream fos = new FileOutputStream(path);
                fos.write(new byte[] { 0x04, 0x00, 0x44, 0x45, (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
                fos.write(bb);
                fos.close();
            } catch (Exception e) {
                D.err(e);
                return false;
            }
        }

        return true;
    }

    /**
     * load ini file
     * @param path file path
     * @param hasSeed if has seed, do not reset the values (in case custom values are already set)
     * @return load result
     */
    public boolean loadFrom(String path, boolean hasSeed) {

        // parse file
        boolean wantsMore = parse(path, hasSeed);

        // if not seed, check if client.inf requires additional loading
        if (!hasSeed && StringUtil.compareIgnoreCase(this.path, CProfile.clientInfPath) == 0) {
            // check if using sysClient db table
            if (!CProfile.IsUseSysClient()) {

                // we are done
                return (wantsMore);
            }

            // construct select command
            String source = CProfile.GetString("Log", "Client.inf.select");
            if (StringUtil.isEmptyString(source)) {
                source = "select envKey, envData from sysClient where envUser = :USER";
            }
            String dbcomm = source.replace(":USER", TextUtils2.quoteSingle(AppSession.getCurrentUser()));
            StringBuffer dbc = new StringBuffer(dbcomm);
            RunTable rc = new RunTable(RunTable.extractDbId(null, dbc));
            if (!rc.runKeyedCommand(null, dbc.toString(), 1)) {

                // no sysClient values
                return (wantsMore);
            }

            // process each envKey: join on ini sections
            String envKey, key, envData, curval;
            int pos;
            Section sp;
            while (!rc.isAtEnd()) {
                // chop section.key into parts
                envKey = rc.getValue(0).getM_str();
                envData = rc.getValue(1).getM_str();
                pos = StringUtil.indexOfChar(envKey, '.');
                if (pos > 0) {
                    key = StringUtil.substringFrom(envKey, pos + 1);
                    envKey = envKey.substring(0, pos);
                    // find/create section in seed ini
                    sp = findSection(envKey);
                    if (sp == null) {
                        sp = addSection(envKey);
                    }
                    // merge sysClient value with seed values
                    curval = sp.get(key);
                    if (curval != null) {
                        // seed value is over-ridden by db value (erases if blank)
                        if (StringUtil.isEmptyString(envData)) {
                            sp.remove(key);
                        } else {
                            sp.put(key, envData);
                        }
                    } else if (!StringUtil.isEmptyString(envData)) {
                        // seed does not contain value, so add
                        sp.put(key, envData);
                    }
                }
                rc.advance();
            }
            return (true);
        }
        return (wantsMore);
    }

    /**
     * contains logic to parse, load, decrypt or just read file
     * @param path file path
     * @param hasSeed merge into existing sections instead of reloading
     * @return true if the file was read
     */
    public boolean parse(String path, boolean hasSeed) {

        // set path (unless processing seed file, assumes path will be the same)
        if (!hasSeed) {
            this.path = path;
        }

        // make sure there are some sections (otherwise treat as no seed)
        if (hasSeed && sections.getCount() < 1) {
            hasSeed = false;
        }

        // (only) if loading outside seeding, reset the state
        if (!hasSeed) {
            setModified(false);
            setEncrypted(false);
            touch(false);
        }

        // attempt to read file
        byte value_buf[] = null;

        // local
        boolean is_encrypted = false;
        DelimitedTokenReader reader;

        // tokens
        Section sp;

        ActionContext temp = null;

        // read buffer
        readFile: {
            try {
                // first check file size
                FileInfo2 info = new FileInfo2();
                if (!ActionContext.readInfo(path, info)) {
                    return (false);
                }
                // save size
                fileSize = info.source.length();
            } catch (Exception e) {
                D.err(e);
                break readFile;
            }

            int size = 0;

            try {
                // create action context
                temp = new ActionContext();

                if (!temp.open(path, 32768)) {
                    return (false);
                }

                // read value buffer
                size = (int) temp.length();

                temp.read(new byte[size], size);
                temp.close();
            } catch (Exception e) {
                return (false);
            }
            if (size == 0) {
                return (false);
            }

            try {
                // analyze buffer
                temp.reset();

                byte bb[] = new byte[(int) (new File(path).length())];
                FileInputStream fis = new FileInputStream(path);
                StreamUtil.readFully(fis, bb);
                StreamUtil.close(fis);

                // check for encoded file signature
                if (temp.getSignature() != 0x45440004L) {
                    // plain file (skip 3 byte header)
                    value_buf = new byte[size - 3];
                    System.arraycopy(bb, 3, value_buf, 0, value_buf.length);
                } else {
                    // clip 7 bytes for encoded file
                    is_encrypted = true;
                    setEncrypted(true);
                    value_buf = new byte[size - 7];
                    System.arraycopy(bb, 7, value_buf, 0, value_buf.length);
                    // decode with fixed key
                    TextUtils2.rc4Crypt(value_buf, size - 7, "INF_ENCODING_KEY");
                }

            } catch (Exception e) {
                D.err(e);
            }
        }
        reader = is_encrypted
                ? new DelimitedTokenReader(value_buf, LF, path)
                : new DelimitedTokenReader(temp, LF);
        String cdata, tok, secname = "";
        int pos;

        sp = new Section();

        // scan each line
        while (CIO.LoadLine(reader, LF)) {
            // break into key/values
            cdata = CIO.bufferText.trim();
            boolean empty = StringUtil.isEmptyString(cdata);
            // if processing seed file, only add new values
            if (hasSeed) {
                // is it a comment ?
                if (empty || cdata.charAt(0) == ';') {
                    continue;
                }
                // is it a new section ?
                if (cdata.charAt(0) == '[') {
                    pos = TextUtils2.indexOfChar(cdata, ']');
                    if (pos < 2) {
                        continue;
                    }
                    // get section name
                    secname = StringUtil.substringRange(cdata, 1, pos - 1).trim();
                    // remove section header from data
                    cdata = StringUtil.removeRange(cdata, 0, pos + 1);
                    cdata = StringUtil.trimLeadingWhitespace(cdata);
                }
                // section name must exist
                if (StringUtil.isEmptyString(secname)) {
                    continue;
                }

                // remaining must be non-blank
                if (StringUtil.isEmptyString(cdata)) {
                    continue;
                }
                // skip comments
                if (cdata.charAt(0) == ';') {
                    continue;
                }

                // key=value pair
                pos = TextUtils2.indexOfChar(cdata, '=');
                if (pos < 1) {
                    continue;
                }
                // split on equals sign
                tok = StringUtil.left(cdata, pos);
                tok = StringUtil.trimTrailingWhitespace(tok);
                if (!StringUtil.isEmptyString(tok)) {
                    // chop from cdata also
                    cdata = StringUtil.removeRange(cdata, 0, pos + 1);
                    cdata = StringUtil.trimLeadingWhitespace(cdata);
                    // save
                    setValue(secname, tok, cdata);
                }
            } else {
                // check if section
                if (!empty && cdata.charAt(0) == '[') {
                    pos = TextUtils2.indexOfChar(cdata, ']');
                    if (pos < 2) {
                        continue;
                    }
                    // get section name and add section
                    secname = StringUtil.substringRange(cdata, 1, pos - 1).trim();
                    sp = addSection(secname);
                    // remove section header from data
                    cdata = StringUtil.removeRange(cdata, 0, pos + 1);
                    cdata = StringUtil.trimLeadingWhitespace(cdata);
                    // if blank, continue with next line
                    if (StringUtil.isEmptyString(cdata)) {
                        continue;
                    }
                }
                // section must exist
                if (sp == null) {
                    continue;
                }

                // remaining must be non-blank
                if (StringUtil.isEmptyString(cdata)) {
                    continue;
                }
                // skip comments
                if (cdata.charAt(0) == ';') {
                    continue;
                }

                // key=value pair
                pos = TextUtils2.indexOfChar(cdata, '=');
                if (pos < 1) {
                    continue;
                }
                // split on equals sign
                tok = StringUtil.left(cdata, pos);
                tok = StringUtil.trimTrailingWhitespace(tok);
                // chop from cdata also
                cdata = StringUtil.removeRange(cdata, 0, pos + 1);
                cdata = StringUtil.trimLeadingWhitespace(cdata);

                // save
                sp.put(tok, cdata);
            }
        }
        // close
        if (temp != null) {
            temp.close();
        }

        // done
        setModified(true);
        touch(false);

        // if processing seed file, mark this file read-only
        if (hasSeed) {
            setReadOnly(true);
        }
        return (true);
    }

    /**
     * set modified
     * @param val
     */
    public void setModified(boolean val) {

        modified = val;
    }

    /** set keyed value (without sysClient logging) */
    public void setValue(String section, String key, String value) {

        putValue(section, key, value, true);
    }

    /** set encrypted state */
    public void setEncrypted(boolean encrypted) {

        this.encrypted = encrypted;
    }

    /** set keyed value (logs to sysClient unless quiet) */
    public void putValue(String section, String key, String value, boolean quiet) {

        if (section == null || StringUtil.isEmptyString(section)) {
            // no section: remove all sections
            if (sections.getCount() < 1) {
                return;
            }

            // delete all entries
            sections.reset();
            touch(true);
            return;
        }

        Section sp;
        // look for section and add
        for (int i = 0; i < sections.getCount(); i++) {
            sp = (Section) sections.get(i);
            if (sp != null && StringUtil.compareIgnoreCase(sp.name, section) == 0) {
                // if no key, erase
                if (key == null || StringUtil.isEmptyString(key)) {
                    if (sp.size() < 1) {
                        return;
                    }
                    if (!quiet) {
                        logChange("delete", section, "", "");
                    }
                    sp.clear();
                    touch(true);
                    return;
                }

                // look up existing value (case independent)
                if (sp.get(key) != null) {
                    // if blank, delete key from section
                    if (value == null || StringUtil.isEmptyString(value)) {
                        if (!quiet) {
                            logChange("delete", section, key, "");
                        }
                        sp.remove(key);
                    } else {
                        // replace updated value
                        if (!quiet) {
                            logChange("update", section, key, value);
                        }
                        sp.put(key, value);
                    }
                } else {
                    // add new value
                    if (value == null || StringUtil.isEmptyString(value)) {
                        return;
                    }
                    if (!quiet) {
                        logChange("insert", section, key, value);
                    }
                    sp.put(key, value);
                }
                touch(true);
                return;
            }
        }

        // there is no section, so add (if blank value, ignore)
        if (key == null || StringUtil.isEmptyString(key)) {
            return;
        }
        if (value == null || StringUtil.isEmptyString(value)) {
            return;
        }
        if (!quiet) {
            logChange("insert", section, key, value);
        }
        sp = addSection(section);
        if (sp != null) {
            sp.put(key, value);
            touch(true);
        }
    }

    /** set read-only state (set after loading a seed file) */
    public void setReadOnly(boolean readOnly) {

        this.readOnly = readOnly;
    }

    /** log change to sysClient table */
    public static void logChange(String dbaction, String section, String key, String value) {
        // check if logging to sysClient table
        if (!CProfile.IsUseSysClient()) {
            return;
        }
        // prepare statement: check for custom logging
        String source = CProfile.GetString("Log", String.format("%s.%s", "Client.inf", dbaction));
        if (StringUtil.isEmptyString(source)) {
            // use default sysClient statements
            if (StringUtil.compareIgnoreCase(dbaction, "update") == 0) {
                source = "update sysClient set envData = :DATA where envUser = :USER and envKey = :KEY";
            } else if (StringUtil.compareIgnoreCase(dbaction, "insert") == 0) {
                source = "insert into sysClient values(:USER, :KEY, :DATA)";
            } else if (StringUtil.compareIgnoreCase(dbaction, "delete") == 0) {
                source = "delete from sysClient where envUser = :USER and envKey like :KEY";
            }
        }
        // for delete, match all keys with this prefix
        String nkey = String.format("%s.%s", section, key);
        if (StringUtil.compareIgnoreCase(dbaction, "delete") == 0) {
            nkey += "%";
        }
        // replace parameter tags with values
        String dbcomm = source.replace(":USER", TextUtils2.quoteSingle(AppSession.getCurrentUser()))
                .replace(":KEY", TextUtils2.quoteSingle(nkey))
                .replace(":DATA", TextUtils2.quoteSingle(value));
        // execute statement
        StringBuffer dbc = new StringBuffer(dbcomm);
        RunTable.executeCommand(null, RunTable.extractDbId(null, dbc), dbc.toString(), 4);
    }

    /**
     * set state to touched
     * @param modified
     */
    public void touch(boolean modified) {

        if (modified) {
            loadTime = System.currentTimeMillis();
            this.modified = true;
        } else {
            loadTime = 0L;
        }
    }
}
