package com.calralix.ext.universalimageloader.core.assist;

/**
 * How an image is fitted into its target: FIT_INSIDE keeps it whole inside the target, CROP lets it
 * cover the target.
 */
public enum ViewScaleType {
	FIT_INSIDE, CROP
}
