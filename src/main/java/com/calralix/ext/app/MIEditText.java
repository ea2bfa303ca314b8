/*
 * Wraps the input field found by control ID in the current edit window. When that lookup fails,
 * the methods do nothing or return false or null.
 */
package com.calralix.ext.app;

import android.widget.EditText;

import com.calralix.core.jcore.mb.CEditWnd;

import app.tabs.Cell;
import app.tabs.InputField;

public class MIEditText
{
    InputField edit = null;

    public MIEditText(String arg)
    {
        // Looks up the control through the static thisWnd window.
        Cell baseCtl = CEditWnd.thisWnd.FindCtl(arg);
        if(baseCtl == null)
            return;

        // Only controls with type code 2 are kept; any other type leaves edit null.
        if(baseCtl.getType() == 2)
            edit = (InputField)baseCtl;
    }
    public boolean IsEdit()
    {
        if(edit == null) // cid 가 틀림
            return false;
        return true;
    }
    public void SetText(String a)
    {
        if(edit == null)
            return;
        edit.setText(a);

    }
    public EditText GetEditText()
    {
        try
        {
            // Any null along this chain, including edit itself, makes the method return null.
            EditText v = edit.editLayer.editWidget.getEditText();
            return v;
        }
        catch(Exception e)
        {
            return null;
        }
    }
    public void KillFocus()
    {
        if(edit == null)
            return;
        edit.onActivate();
    }
}
