/*
 * Enumerates eight position constants, TOP through CRECT, in fixed order.
 */
package com.calralix.core.jcore.jnative.panel;

public enum Side {

	TOP,
	LEFT,
	BOTTOM,
	RIGHT,
	FRONT,
	BACK,
	CENTER,
	CRECT,

}
