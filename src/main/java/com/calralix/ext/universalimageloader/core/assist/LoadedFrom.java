package com.calralix.ext.universalimageloader.core.assist;

/**
 * Where a shown bitmap came from.
 */
public enum LoadedFrom {
	NETWORK, MEMORY_CACHE
}
