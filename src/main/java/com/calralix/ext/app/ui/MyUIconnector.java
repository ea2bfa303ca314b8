/*
 * Declares an interface with no members, so implementing it needs no methods.
 */
package com.calralix.ext.app.ui;

public interface MyUIconnector {
}
