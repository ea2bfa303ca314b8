/*
 * Callbacks a custom view must provide: property and data setters, lifecycle hooks, its View, and
 * Set to bind a host object.
 */
package com.calralix.ext.app;

import android.view.View;

public interface CustomViewImpl {
    public void SetProperty(String arg0, String arg1);

    public String GetProperty(String arg0);

    public void OnAddView();

    public void OnUpdateView();

    public void OnRemoveView();

    public View getView();

    public void SetData(String arg0, String arg1);

    public void Set(final Object m);
}
