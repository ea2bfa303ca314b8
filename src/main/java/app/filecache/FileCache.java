/*
 * Makes AbstractFileCache instantiable, passing the cache directory, fallback directory and name
 * generator straight through.
 */
package app.filecache;

import app.naming.FileNameGenerator;

import java.io.File;

public class FileCache extends AbstractFileCache  {

  public FileCache(File cacheDir, File fallbackDir, FileNameGenerator fileNameGenerator) {
    super(cacheDir, fallbackDir, fileNameGenerator);
  }

}
