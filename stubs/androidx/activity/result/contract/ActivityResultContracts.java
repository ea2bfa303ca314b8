/*
 * Stand-in for androidx.activity.result.contract.ActivityResultContracts (AndroidX activity
 * library, not served by Maven Central): StartActivityForResult starts an Intent as it is.
 */
package androidx.activity.result.contract;

public final class ActivityResultContracts
{
	private ActivityResultContracts() { }

	public static final class StartActivityForResult
	{
		public StartActivityForResult() { }
	}
}
