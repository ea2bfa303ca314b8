/*
 * Stand-in for androidx.activity.result.ActivityResultLauncher (AndroidX activity library, not
 * served by Maven Central): launch starts what the launcher was registered for.
 */
package androidx.activity.result;

public abstract class ActivityResultLauncher<I>
{
	public abstract void launch(I input);
}
