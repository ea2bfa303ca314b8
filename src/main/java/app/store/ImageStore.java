/*
 * Interface for storing images by file name: it resolves the File and saves either from a stream
 * with a progress listener or from a Bitmap.
 */
package app.store;

import android.graphics.Bitmap;

import app.stream.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片存储接口
 */
public interface ImageStore {
    File fileFor(String fileName);

    boolean saveStream(String full, InputStream stream, StreamUtil.ProgressListener listener) throws IOException;

    boolean saveBitmap(String full, Bitmap bitmap) throws IOException;
}
