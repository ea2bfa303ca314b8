package com.calralix.ext.universalimageloader.core.assist;

/**
 * Order in which queued load tasks run: FIFO oldest first, LIFO newest first.
 */
public enum QueueProcessingType {
	FIFO, LIFO
}
