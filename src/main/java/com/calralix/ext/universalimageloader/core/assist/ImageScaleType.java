package com.calralix.ext.universalimageloader.core.assist;

/**
 * How a decoded image is scaled down: NONE decodes at full size, IN_SAMPLE_POWER_OF_2 samples down by
 * a power of 2 while the result stays no smaller than the target size.
 */
public enum ImageScaleType {
	NONE, IN_SAMPLE_POWER_OF_2
}
