/*
 * Download result whose file points to the written local file on success.
 */
package app.download;

import java.io.File;

public class FileResult extends BaseResult
{
    public File file;
}
