package com.calralix.ext.universalimageloader.core.assist;

/**
 * Why an image load failed: the kind of failure and the throwable behind it (may be null).
 */
public class FailReason {

	public enum FailType {
		IO_ERROR, DECODING_ERROR, OUT_OF_MEMORY, UNKNOWN
	}

	private final FailType type;
	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

	public FailType getType() {
		return type;
	}

	public Throwable getCause() {
		return cause;
	}
}
