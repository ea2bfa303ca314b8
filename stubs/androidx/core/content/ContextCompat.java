/*
 * Stand-in for androidx.core.content.ContextCompat (AndroidX core library, not served by Maven
 * Central): the framework calls that it wraps.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat
{
	protected ContextCompat() { }

	public static int checkSelfPermission(Context context, String permission)
	{
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}

	public static int getColor(Context context, int id)
	{
		return context.getColor(id);
	}
}
