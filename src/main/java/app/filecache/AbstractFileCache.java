/*
 * Stores images and raw streams as files under a cache directory, naming each file from its cache
 * key through a FileNameGenerator. Both save methods write to a .tmp sibling first and rename it
 * onto the target only after a complete write, deleting the temp file otherwise, so a failed write
 * is not left at the target path. resolveFile supplies every path and falls back to a second
 * directory when the primary one cannot be created.
 */
package app.filecache;

import android.graphics.Bitmap;

import app.stream.StreamUtil;
import app.naming.FileNameGenerator;
import app.store.ImageStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractFileCache implements ImageStore {

  public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.PNG;

  protected final File cacheDir;
  protected final File fallbackDir;
  protected final FileNameGenerator nameGenerator;

  /**
   * Buffer size for the output streams and for the copy in saveStream.
   */
  protected int bufferSize = 32 * 1024; // 32 Kb
  protected Bitmap.CompressFormat format = DEFAULT_FORMAT;
  protected int quality = 100;

  @Override
  public File fileFor(String cacheKey) {
    return resolveFile(cacheKey);
  }

  @Override
  public boolean saveBitmap(String cacheKey, Bitmap bitmap) throws FileNotFoundException {
    File targetFile = resolveFile(cacheKey);
    File tempFile = new File(targetFile.getAbsolutePath() + ".tmp");
    boolean completed;

    // Opened before the try, so a FileNotFoundException here propagates with no temp file to clean
    // up.
    BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(tempFile), bufferSize);
    try {
      completed = bitmap.compress(format, quality, stream);
    } catch (Throwable e) {
      StreamUtil.close(stream);
      tempFile.delete();
      throw e;
    }
    StreamUtil.close(stream);
    if (completed && !tempFile.renameTo(targetFile)) {
      completed = false;
    }
    if (!completed) {
      tempFile.delete();
    }
    // After a normal return the bitmap is recycled whether or not the save succeeded, so the
    // caller must not use it again.
    bitmap.recycle();

    return completed;
  }

  /**
   * @param cacheKey The cache key.
   * @param stream Input stream with data to save in cache.
   * @param listener Progress listener passed to the copy.
   * @return true if stream successfully saved; otherwise false.
   */
  @Override
  public boolean saveStream(String cacheKey, InputStream stream, StreamUtil.ProgressListener listener) throws IOException {

    File targetFile = resolveFile(cacheKey);
    File tempFile = new File(targetFile.getAbsolutePath() + ".tmp");
    // Stays false if copyStream throws, which makes the finally block delete the temp file before
    // the exception propagates.
    boolean copied = false;

    try {
      BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tempFile), bufferSize);
      try {
        copied = StreamUtil.copyStream(stream, os, listener, bufferSize);
      } finally {
        StreamUtil.close(os);
      }
    } finally {
      if (copied) {
        if (!tempFile.renameTo(targetFile)) {
          copied = false;
        }
      }
      if (!copied) {
        tempFile.delete();
      }
    }
    
    return copied;
  }

  public AbstractFileCache(File cacheDir, File fallbackDir, FileNameGenerator fileNameGenerator) {
    // fallbackDir may be null; only the primary directory and the name generator are required.
    if (cacheDir == null) {
      throw new IllegalArgumentException("cacheDir argument must be not null");
    }
    if (fileNameGenerator == null) {
      throw new IllegalArgumentException("fileNameGenerator argument must be not null");
    }

    this.cacheDir = cacheDir;
    this.fallbackDir = fallbackDir;
    this.nameGenerator = fileNameGenerator;
  }

  protected File resolveFile(String cacheKey) {
    String resolvedName = nameGenerator.generate(cacheKey);
    File dir = cacheDir;
    // Each lookup tries to create a missing cache directory; if that fails and the fallback exists
    // or can be created, the file goes there, otherwise the path still points into cacheDir.
    if (!cacheDir.exists() && !cacheDir.mkdirs()) {
      if (fallbackDir != null && (fallbackDir.exists() || fallbackDir.mkdirs())) {
        dir = fallbackDir;
      }
    }
    return new File(dir, resolvedName);
  }

}
