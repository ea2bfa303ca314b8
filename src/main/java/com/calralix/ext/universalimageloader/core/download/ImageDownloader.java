package com.calralix.ext.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the stream of an image by its URI.
 */
public interface ImageDownloader {
	InputStream getStream(String imageUri, Object extra) throws IOException;
}
