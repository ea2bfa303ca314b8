/*
 * Walks a directory's entries, or a single file as a one-entry list. openAt loads the list and
 * resets the index; each successful next sets current, which getName, getPath and isDirectory
 * read. Before any successful next, getName throws because current is null, while getPath and
 * isDirectory return "" and false.
 */
package app.geom;

import app.text2.StringUtil;

import java.io.File;

public class FileIterator
{
    private File[] entries = null;
    private int index = 0;
    private String basePath = "";
    private File current = null;

    public FileIterator()
    {
    }

    public boolean open(String path)
    {
        return openAt(path, 0);
    }

    public String getName()
    {
        return current.getName();
    }

    public static boolean deleteFile(String path)
    {
        return new File(path).delete();
    }

    public boolean isReady()
    {
        return false;
    }

    public boolean openAt(String path, double position)
    {
        if (path == null || StringUtil.isEmptyString(path))
            return false;
        File dir = new File(path);
        // listFiles gives no guaranteed order; a plain file becomes a one-element list; a missing
        // path returns false and keeps the previous list and index.
        if (dir.isDirectory())
            entries = dir.listFiles();
        else if (dir.isFile())
        {
            entries = new File[1];
            entries[0] = dir;
        }
        else
            return false;
        // Resetting the index restarts iteration, but current keeps the last entry until next is
        // called.
        index = 0;
        return true;
    }

    public boolean next()
    {
        // listFiles() yields null when the directory cannot be read
        if (entries == null || index >= entries.length)
            return false;

        current = entries[index];
        index++;
        return true;
    }

    public String getPath()
    {
        if (current == null)
            return "";
        return current.getAbsolutePath();
    }

    public boolean isDirectory()
    {
        if (current != null)
            return current.isDirectory();
        return false;
    }

}
