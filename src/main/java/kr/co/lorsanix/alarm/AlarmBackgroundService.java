/*
 * Plays an alarm's sound and vibration from a started service, driven by START and STOP intents
 * that the static helpers send. A START looks up the alarm row by id. It then plays either the
 * named asset file or the default alarm ringtone, which loops once asynchronous preparation
 * finishes. It vibrates unless the row's vibrate column is "n", and it schedules a handler message
 * that stops everything after two minutes. STOP, that message and onDestroy all release the player
 * and cancel vibration.
 */
package kr.co.lorsanix.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import java.io.IOException;
import java.util.ArrayList;

public class AlarmBackgroundService extends Service implements MediaPlayer.OnPreparedListener {
	private static final String TAG = null;
	
	/**
	 * Set by each static helper before startService, so run opens the database with whichever
	 * context last called startAlarm or stopAlarm.
	 */
	private static Context mContext;
	
	public static void startAlarm(Context context) {
		// An empty id makes selectData return every enabled alarm, and run uses only the first of
		// them.
		startAlarm(context, "");
	}
	
	public static void startAlarm(Context context, String id) {
		mContext = context;
		Intent intent = new Intent(context, AlarmBackgroundService.class);
		intent.setAction("START");
		intent.putExtra("id", id);
		context.startService(intent);
	}
	
	public static void stopAlarm(Context context) {
		mContext = context;
		Intent intent = new Intent(context, AlarmBackgroundService.class);
		intent.setAction("STOP");
		// STOP ignores the id.
		intent.putExtra("id", "");
		context.startService(intent);
	}


	MediaPlayer player = null;
	Vibrator vibe = null;


	@Override
	public void onCreate() {
		super.onCreate();

		vibe = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		
		AudioManager sound = (AudioManager)getSystemService(AUDIO_SERVICE);
		// Raises the music stream to its maximum whenever the service is created; flags 0 shows no
		// volume UI.
		sound.setStreamVolume(AudioManager.STREAM_MUSIC, sound.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			run(intent.getAction(), intent.getStringExtra("id"));
		}
		
		// START_STICKY lets the system recreate the service after it is killed; such a restart may
		// deliver a null intent, which the check above skips.
		return Service.START_STICKY;
	}

	// Stops playback and vibration when the delayed timeout message arrives
	Handler mH = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if(player != null) {
				player.stop();
				player.release();
				player = null;
			}
			
			// vibe is set in onCreate, which runs before run can post this message.
			vibe.cancel();
			
			return false;
		}
	});
	
	@Override
	public void onDestroy() {
		if(player != null) {
			player.stop();
			player.release();
			player = null;
		}
		
		if(vibe != null) {
			vibe.cancel();
		}
	}
	
	public static final int ALARM_POPUP_TYPE = 1;
	
	private synchronized void run(String action, String id) {
		// Any action other than START is handled as STOP; both helpers set one of the two.
		if(action.equals("START")) {
			AlarmDatabaseManager alarmDB = new AlarmDatabaseManager(mContext);
			alarmDB.createDatabase();
			ArrayList<String[]> arrData = alarmDB.selectData(id);
			// When no row matches, nothing plays and no timeout is scheduled.
			if(arrData == null || arrData.size() == 0) {
				return;
			}
			
			// Indexes follow selectData's column order: 6 is sound, 7 is vibrate.
			String[] col = arrData.get(0);

			if(player != null) {
				player.stop();
				player.release();
				player = null;
				
				try {
					// A repeated START releases the old player first, so two looping players never
					// overlap; run is synchronized, so other calls wait through this pause.
					Thread.sleep(500);
				} catch(Exception e) {}
			}
			
			try {
				// A non-empty name is opened as an asset, and an empty name falls back to the
				// default alarm ringtone.
				String soundFileName = col[6];
				if(!soundFileName.equals("")) {
					try {
						AssetFileDescriptor fd = null;
		
						fd = getAssets().openFd(soundFileName);

						player = new MediaPlayer();
						player.setOnPreparedListener(this);
						player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
						// prepareAsync returns at once; playback begins in onPrepared.
						player.prepareAsync();
					} catch(Exception e) {}
				}
				else {
					player = new MediaPlayer();
					player.setOnPreparedListener(this);
					Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

					try {
						player.setDataSource(this, alarmSound);
						// The stream type is set before preparing so the ringtone plays on the
						// alarm stream.
						player.setAudioStreamType(AudioManager.STREAM_ALARM);
						player.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}			

			boolean bVibrate = false;
			// Any value other than "n" or "N", including an empty string, turns vibration on.
			if(!col[7].equalsIgnoreCase("n")) {
				bVibrate = true;
			}
			
			if(bVibrate) {
				// Waits 200 ms, vibrates 200, pauses 500, vibrates 300; repeat index 0 loops from
				// the start until cancel.
				vibe.vibrate(new long[]{200L,200L,500L,300L}, 0);
			}

			// Stop the alarm automatically after two minutes
			mH.removeMessages(0);
			mH.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
		} else {
			if(player != null) {
				player.stop();
				player.release();
				player = null;
			}
			
			vibe.cancel();
			
			// A null token clears every pending message, so the two-minute timeout cannot fire
			// after a manual stop.
			mH.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLowMemory() {
		
	}

	public void onPause() {
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
	}

	public void onStop() {
		
	}

	public IBinder onUnBind(Intent intent) {
		return null;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Looping keeps the sound going until STOP, the timeout or onDestroy releases the player.
		player.setLooping(true);
		player.setVolume(100, 100);
		player.start();
	}
}
