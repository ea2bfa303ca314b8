/*
 * Stand-in for androidx.activity.ComponentActivity (AndroidX activity library, not served by
 * Maven Central): an activity that starts an activity for each registered launcher and hands the
 * result back to the launcher's callback.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

public class ComponentActivity extends Activity
{
	private static final int FIRST_REQUEST_CODE = 0x10000;
	private final List<ActivityResultCallback<ActivityResult>> mCallbacks = new ArrayList<ActivityResultCallback<ActivityResult>>();

	public ActivityResultLauncher<Intent> registerForActivityResult(ActivityResultContracts.StartActivityForResult contract,
			ActivityResultCallback<ActivityResult> callback)
	{
		final int requestCode = FIRST_REQUEST_CODE + mCallbacks.size();
		mCallbacks.add(callback);
		return new ActivityResultLauncher<Intent>() {
			@Override
			public void launch(Intent input)
			{
				startActivityForResult(input, requestCode);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		int index = requestCode - FIRST_REQUEST_CODE;
		if (index >= 0 && index < mCallbacks.size())
			mCallbacks.get(index).onActivityResult(new ActivityResult(resultCode, data));
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
