package app.text;

import com.calralix.core.jcore.D;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

// Ini reader and clock helpers.
public abstract class IniReader {

    // Section-aware .ini lookup.
    //
    // Walks the file line by line; once a line containing `[key]` has been
    // seen, the first line starting with `fileName` yields the text after
    // `fileName` and one separator character. That value is appended to
    // `noneType`; when the end of the file is reached first, "null" is
    // appended. Read errors are logged.
    public static void loadIniValue(String key, String fileName, String mode, StringBuffer noneType, long fd,
                                    String iniPath) {
        BufferedReader fr;
        String line = "";
        boolean currentReading = false;
        try {
            fr = new BufferedReader(new FileReader(iniPath), 8192);
            while (true) {
                line = fr.readLine();
                if(line != null) {
                    // The flag is never cleared, so every line after the section header is a
                    // candidate, including lines in later sections.
                    if (line.contains("[" + key + "]")) currentReading = true;
                    // Only a line that starts with fileName and has text after it matches:
                    // "name=value" gives "value".
                    if (!currentReading || !line.startsWith(fileName) || line.length() <= fileName.length())
                        continue;
                    // Value is everything after `name` and its separator.
                    line = line.substring(fileName.length() + 1);
                }
                // Reached on a match or at end of file; a null line is appended as "null".
                fr.close();
                break;
            }
        } catch (IOException e) {
            D.err(e);
        }
        // After a read error, line keeps the last value read, or "" if nothing was read.
        noneType.append(line);
    }

    public static long nowMillis() {
        return java.lang.System.currentTimeMillis();
    }

}
