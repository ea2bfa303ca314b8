/*
 * Click, focus and build actions implemented by the Form and Grid views.
 */
package com.calralix.ext.app.accessibility.listview;

public interface AcsbView {
    void click();
    void focus();
    void build();
}
