/*
 * A broadcast receiver that runs the file named in the intent's FILENAME extra through the edit
 * window of the MyBuilderCoreView given at construction, then shows a short toast.
 */
package com.calralix.ext.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calralix.core.jcore.MyBuilderCoreView;

import app.dialog2.MessageUtil;

public class IDEReceiver extends BroadcastReceiver
{
    MyBuilderCoreView mybuilder =null;
    public IDEReceiver(MyBuilderCoreView obj)
    {
        mybuilder = obj;
    }
    @Override
    public void onReceive(Context context,Intent intent)
    {
        Bundle 	b= intent.getExtras();
        String tmp = b.getString("FILENAME");
        // The name is quoted before RunFile, so a.mb becomes 'a.mb'.
        mybuilder.GetEditWnd().RunFile("'"+tmp+"'");
        MessageUtil.showToastWithContext(context, String.format("RunFile '%s'", tmp ),Toast.LENGTH_SHORT);
    }
}
