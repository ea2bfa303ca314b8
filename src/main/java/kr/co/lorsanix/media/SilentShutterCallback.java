/*
 * Shutter callback that ignores the shutter event and only stores the click listener passed in.
 */
package kr.co.lorsanix.media;

import android.hardware.Camera;
import android.view.View;

class SilentShutterCallback implements Camera.ShutterCallback {
    final View.OnClickListener outer;

    SilentShutterCallback(View.OnClickListener outer){
        this.outer = outer;
    }

    @Override
    public void onShutter() {

    }
}
