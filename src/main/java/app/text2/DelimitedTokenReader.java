/*
 * Splits a whole text, from a byte array or from the context's file, into tokens on one separator
 * character and hands them out in order through index. A failed read is logged and leaves the
 * token list empty, so isExhausted is true at once and nextToken returns an empty string.
 */
package app.text2;

import android.util.Log;

import app.draw.ActionContext;
import app.stream.StreamUtil;

import com.calralix.core.jcore.D;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DelimitedTokenReader {

        Vector<String> tokens = new Vector<String>();
        int index;

        /**
         * Returns null, not an empty list, when the file cannot be opened or read.
         */
        public static List readFileLines(String inputFile) {
                File file = new File(inputFile);
                InputStream inputStream = null;
                List lines = new Vector();
                try {
                        inputStream = new FileInputStream(file);
                        lines = StreamUtil.readLines(inputStream);
                } catch (Exception e) {
                        D.err(e);
                        lines = null;
                } finally {
                        StreamUtil.closeQuietly(inputStream);
                }
                return lines;
        }

        public boolean isExhausted() {
                return tokens.size() <= index;
        }

        public DelimitedTokenReader(byte[] data, char sep, String path) {
                InputStream buf = null;
                try {
                        buf = new ByteArrayInputStream(data);
                        // split treats the separator as a regular expression and drops trailing
                        // empty tokens, so "a,b,," with ',' yields a and b; sep must carry no
                        // regex meaning.
                        tokens.addAll(Arrays.asList(StreamUtil.readText(buf).split("" + sep)));

                } catch (Exception e) {
                        try {
                                // Logs only the directory part of path; the inner catch swallows
                                // any failure of this logging, for example a null path.
                                Log.i("lorsanix", "inf file File EncodingError" + "  : " + path.substring(0, path.lastIndexOf(File.separatorChar) + 1));
                        } catch (Exception e2) {
                        }
                        D.err(e);
                } finally {
                        StreamUtil.closeQuietly(buf);
                }
        }


        public DelimitedTokenReader(ActionContext context, char sep) {
                InputStream inputStream = null;
                try {
                        inputStream = new FileInputStream(context.getFile());
                        tokens.addAll(Arrays.asList(StreamUtil.readText(inputStream).split("" + sep)));
                } catch (Exception e) {
                        try {
                                // A missing .tsv file is logged at info level, and any other
                                // failure is passed to D.err.
                                if (context.getFile() != null && context.getFile().getName().endsWith(".tsv"))
                                        Log.i("lorsanix", "FileNotFound" + " : " + context.getFile().getName());
                                else
                                        D.err(e);
                        } catch (Exception x) {
                        }
                } finally {
                        StreamUtil.closeQuietly(inputStream);
                }
        }

        public String nextToken() {
                // Once exhausted, each call returns an empty string without moving index.
                if (tokens.size() <= index) {
                        return "";
                }
                String s = tokens.elementAt(index++);
                // on the first token, drop a leading char whose low byte is 0xFF
                if (index == 1 && s.length() > 0 && (byte) s.charAt(0) == -1) {
                        s = s.substring(1);
                }
                return s;
        }
}
