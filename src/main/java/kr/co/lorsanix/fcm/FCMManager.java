/*
 * Builds and posts an Android notification for one incoming push, gated by user preferences read
 * from CMinkConfig (push enabled, sound, vibration, TTS, badge, wakeup). NotifyCall reads
 * receiveMsg by position: 0 task, 1 message, 3 app, 4 sender, 5 push id, 6 badge count, 7 style
 * type, 8 picture source, 9 extra field. It then picks a style: inbox lines from a local SQLite
 * table of unread rows, a big picture downloaded asynchronously, or big text. After posting it may
 * speak the text through TextToSpeech via a main-looper Handler. m_context and
 * mNotificationManager are set inside NotifyCall and later used by setNotificationFlags and the
 * download callbacks, so NotifyCall must run first.
 */
package kr.co.lorsanix.fcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import androidx.core.app.NotificationCompat;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.AuthDefine;
import com.dalvevan.CMinkConfig;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.comm.WakeupLock;
import com.dalvevan.exception.CMinkException;
import com.dalvevan.gcm.AsyncReceivePush;
import com.dalvevan.request.CMinkConnection;
import com.dalvevan.request.CMinkParams;
import com.dalvevan.request.down.ImageDownload;

import java.io.File;
import java.util.ArrayList;

public class FCMManager {
	
	/**
	 * Separates the shown text from trailing data in message bodies, and joins the fields packed
	 * into rmk.
	 */
	private static final String PUSHDELIMITER = "|";
    /**
     * These three are matched case-insensitively against receiveMsg[7]: BText and Text map to big
     * text (2), Inbox to inbox (0).
     */
    private final String MSG_TYPE_TEXT = "Text";
    private final String MSG_TYPE_BTEXT = "BText";
    private final String MSG_TYPE_INBOX = "Inbox";

	
	/**
	 * Set once by the constructor; mPackage and mActivity go into the tap intent, mPackage also
	 * suffixes both channel IDs, and mPushTitle becomes the title (empty when null or blank).
	 */
	private String mPackage;
	private String mActivity;
	private String mPushTitle;
	
	/**
	 * Kept between calls; the big-picture callbacks post through it after NotifyCall has returned.
	 */
	private NotificationManager mNotificationManager;
	private Context m_context;
	/**
	 * Created lazily on the first TTS notification and reused afterwards.
	 */
	private TextToSpeech mTTS = null;

	/**
	 * Bound to the main looper so speak runs on the main thread; only what == 651 is handled.
	 */
	private Handler mHandle;
	
	public FCMManager(String lPackage, String lActivity, String lPushTitle){
		mHandle = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				// 651 : TTS 읽기 요청
				if(651 == msg.what){
					// mTTS is assigned in NotifyCall before any 651 message is sent, so it is
					// non-null here.
					mTTS.speak(msg.obj.toString(), TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		};
		
		mPackage = lPackage;
		mActivity = lActivity;
		mPushTitle = lPushTitle;
	}

	@SuppressLint("NewApi")
	public void NotifyCall(Context context, int backEndIcons[], String receiveMsg[], String pushUrl){
		CMinkLogMan.WriteT("=======================================.");
		CMinkLogMan.WriteT("NotifyCall() 시작");
		
		CMinkConfig config = new CMinkConfig(context);
		boolean isSoundMode, isVibrateMode, isPushMode, isTTSMode, isBadgeMode, isWakeupMode;
		String isTTSSpeed;
		
		isPushMode = config.getIsConfigValue("pushable");
		isSoundMode = config.getIsConfigValue("pushsound");
		isVibrateMode = config.getIsConfigValue("pushvibrate");
		isTTSMode = config.getIsConfigValue("pushtts");
		isTTSSpeed = config.getConfigValue("pushtts_speed");
		isBadgeMode = config.getIsConfigValue("pushbadge");
		isWakeupMode = config.getIsConfigValue("pushwakeup");
		// Build-time flags: multiNoti gives each notification its own clock-based id and tag, and
		// premium false forces big-text style.
		boolean multiNoti = AuthDefine.PROPERTY_GCM_MULTINOTI;
		boolean premium = AuthDefine.PROPERTY_GCM_PREMIUM;
				
		if (backEndIcons == null || receiveMsg == null) {
			return;
		}

		// 푸시 수신가능 여부
		if (!isPushMode) {
			return;
		}
		
		m_context = context;
	
		// Only on a repeat call of this instance: every notification the app posted is cancelled
		// before the new one is built, even when multiNoti uses distinct ids.
		if(mNotificationManager != null){
			mNotificationManager.cancelAll();
			mNotificationManager = null;
		}
					
		// With multiNoti off the id stays 1, so each new notification replaces the previous one;
		// the tag is used only in the multiNoti notify call.
		int notifyId = 1;
		String notifyTag = "lorsanix_" + (int)System.currentTimeMillis();
		int backIcon, badgeIcon;
		Bitmap bitmap;
		String message = "" ,tsk = "", msg = "", rmk = "", app = "", frm = "", pid = "";
	    
		// The body runs exactly once; the return statements inside leave the method.
		do {	
			if (multiNoti) {
				// The cast keeps the low 32 bits of the milliseconds, so the id may be negative;
				// any int is a valid id.
				notifyId = (int)System.currentTimeMillis();
			}
			
			backIcon = backEndIcons[0];
			bitmap = BitmapFactory.decodeResource(m_context.getResources(), backIcon);

			// The optional second icon replaces the small icon when it is above -1; any other
			// array length leaves badgeIcon at -1.
			if (backEndIcons.length == 2) {
				badgeIcon = backEndIcons[1];
				if (-1 == badgeIcon) {
					badgeIcon = -1;
				}
			}
			else {
				badgeIcon = -1;
			}
			
			String pushTitle;
			if (mPushTitle != null && mPushTitle.length() > 0) {
				pushTitle = mPushTitle;
			}
			else {
				pushTitle = "";
				CMinkLogMan.WriteT("푸시 메시지 이름이 설정 되어 있지 않습니다.");
			}
			
			
			// Index 2 is not read here.
			tsk = receiveMsg[0];
			msg = receiveMsg[1];
			app = receiveMsg[3];
			frm = receiveMsg[4];
			pid = receiveMsg[5];
			
			
			// 푸시 메시지
			if (receiveMsg != null && receiveMsg.length > 0){
				if (receiveMsg[1] != null) {
					int idx = receiveMsg[1].indexOf(PUSHDELIMITER);
					if (idx != -1) {
						message = receiveMsg[1].substring(0, idx);		
					}
					else {
						message = receiveMsg[1];
					}
					
				}
			}
			
					
			// 뱃지카운트 + 노티
			int msgcnt = 0;
			// With badge mode on, the count is the number of rows with col5='N' in
			// Data/LORSANIX_CM.sqlit under the external files dir; any query exception leaves 0,
			// and the badge is still broadcast. Otherwise a numeric, non-negative receiveMsg[6] is
			// used; failing that the count is 0 and no broadcast is sent.
			if (isBadgeMode) {
				String dirPathDB = m_context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Data/LORSANIX_CM.sqlit";
				SQLiteDatabase sqliteDB = m_context.openOrCreateDatabase(dirPathDB, Context.MODE_PRIVATE, null);
				try {
					if (sqliteDB != null) {
						String lQuery = "select col2 from LORSANIX_CM where col5='N' order by col4 desc;" ;
									
						Cursor c = sqliteDB.rawQuery(lQuery, null);
						msgcnt = c.getCount();
					}
				}
				catch (Exception ex) {
					
				}
				finally {
					if (sqliteDB != null) {
						sqliteDB.close();
					}
				}
						
				FCMManager.setBadge(m_context, msgcnt);
			}
			else if (receiveMsg.length >= 7 && receiveMsg[6] != null && CMinkUtils.isNumber(receiveMsg[6]) &&
					Integer.parseInt(receiveMsg[6]) >= 0) {
				FCMManager.setBadge(m_context, Integer.parseInt(receiveMsg[6]));
				
				msgcnt = Integer.parseInt(receiveMsg[6]);
			}
			else {
				msgcnt = 0;
			}
							
			
			// Defaults to big text (2) unless index 7 says Inbox or index 8 holds a picture.
			int styleFlag = 0;
			//0 : inbox
			//1 : bigpicture
			//2 : bigtext
			if (receiveMsg.length >= 8 && receiveMsg[7] != null) {
				
				if (MSG_TYPE_BTEXT.equalsIgnoreCase(receiveMsg[7])) {
					styleFlag = 2;				
				}
				else if (MSG_TYPE_INBOX.equalsIgnoreCase(receiveMsg[7])) {
					styleFlag = 0;
				}
				else if (MSG_TYPE_TEXT.equalsIgnoreCase(receiveMsg[7])) {
					styleFlag = 2; // 텍스트 type text -> bigtext type
				}
				else {
					
					styleFlag = 2;
				}
				
				// rmk starts as the raw type string, e.g. "Text".
				rmk = receiveMsg[7];
			}
			else {
				rmk = "";
				styleFlag = 2;
			}
				        
			// A non-empty picture source overrides the type and selects big picture, e.g. rmk
			// becomes "Text|img".
			if (receiveMsg.length >=9 && receiveMsg[8] != null && !receiveMsg[8].isEmpty()) {
				rmk += PUSHDELIMITER + receiveMsg[8];
				styleFlag = 1;
			}
			
			// Forces a delimiter first so receiveMsg[9] is always the third "|" field: "Text"
			// becomes "Text|" then "Text||x"; with a picture, "Text|img" becomes "Text|img|x";
			// with no type, "" becomes "||x".
			if (receiveMsg.length >= 10 && receiveMsg[9] != null) {
				int delimiterIndex = rmk.indexOf(PUSHDELIMITER) ;
				if (delimiterIndex < 0) {
					rmk += PUSHDELIMITER;
				}
				
				rmk += PUSHDELIMITER + receiveMsg[9];
			}
			
			// Reports receipt asynchronously with receive_push, device, the push id and pushUrl;
			// the result is not awaited before the notification is built.
			if (pushUrl != null) {
				
				AsyncReceivePush ast = new AsyncReceivePush(m_context);
		        String args[] = new String[4];
		        
		        args[0] = "receive_push";
		        args[1] = "device";
		        args[2] = pid;
		        args[3] = pushUrl;
		        
		        ast.execute(args);
			}
				
			mNotificationManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE); 

	        // the pending intent to launch our activity if the user selects this notification
	        ComponentName ct = new ComponentName(m_context.getPackageName(), "com.dalvevan.gcm.callNotifyActivity");

			
	        Intent lIntent = new Intent(Intent.ACTION_MAIN); 
	        lIntent.putExtra("tsk", tsk);
	    	lIntent.putExtra("rmk", rmk);
	    	lIntent.putExtra("app", app);
	    	lIntent.putExtra("frm", frm);
	    	lIntent.putExtra("pid", pid);
	    	lIntent.putExtra("msg", msg);

	    	lIntent.putExtra("package", mPackage);
	    	lIntent.putExtra("activity", mActivity);
	        if (pushUrl != null) {
	        	lIntent.putExtra("serverurl", pushUrl);
	        }


	    	// A random action keeps each intent distinct under Intent.filterEquals, so request
	    	// code 0 does not return an earlier PendingIntent carrying old extras.
	    	lIntent.setAction(String.valueOf(Math.random()));
	    	lIntent.setComponent(ct); 
	    	lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	
	        PendingIntent contentIntent = null;
	        if (multiNoti) {
				contentIntent = PendingIntent.getActivity(m_context, 0, lIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else {
				contentIntent = PendingIntent.getActivity(m_context, 0, lIntent, 0);
			}

	        // On API 26+ two high-importance channels exist per package: channel 1 hides the
	        // launcher badge, channel 2 shows it. Re-creating an existing channel does not change
	        // its vibration or light settings, so later preference changes don't reach channels
	        // that already exist.
	        if (Build.VERSION.SDK_INT >= 26) {
	        	NotificationManager notificationManager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
	        	NotificationChannel mChannel = new NotificationChannel("channel_id1_"+mPackage, "push1", NotificationManager.IMPORTANCE_HIGH);
	        	mChannel.setDescription("");
	        	mChannel.enableLights(true);
	        	mChannel.setLightColor(Color.GREEN);

	        	if (isVibrateMode) {
	        		mChannel.enableVibration(true);
                    // Pattern values alternate off and on in milliseconds: wait 100, vibrate 200,
                    // wait 100, vibrate 200.
                    mChannel.setVibrationPattern(new long[]{ 100, 200, 100, 200 });
	        	}
	        	else {
	        		mChannel.enableVibration(false);
                }

                 // 잠금화면 설정
	        	mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
	        	mChannel.setShowBadge(false);
				notificationManager.createNotificationChannel(mChannel);


	        	NotificationChannel badgeChannel = new NotificationChannel("channel_id2_"+mPackage, "push2", NotificationManager.IMPORTANCE_HIGH);
	        	badgeChannel.setDescription("");
	        	badgeChannel.enableLights(true);
	        	badgeChannel.setLightColor(Color.GREEN);

	        	if (isVibrateMode) {
	        		badgeChannel.enableVibration(true);
                    badgeChannel.setVibrationPattern(new long[]{ 100, 200, 100, 200 });
	        	}
	        	else {
	        		badgeChannel.enableVibration(false);
                }

                 // 잠금화면 설정
	        	badgeChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
	        	badgeChannel.setShowBadge(true);
				notificationManager.createNotificationChannel(badgeChannel);
				
			}
			
	        // Base notification: the ticker and text are the trimmed message, the title is
	        // pushTitle, and auto-cancel removes it on tap.
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	        .setTicker(message)
	        .setContentTitle(pushTitle)
	        .setSmallIcon(backIcon)
	        .setContentText(message)

	        // the pending intent to launch our activity if the user selects this notification
	        .setContentIntent(contentIntent)
	        // cancel the notification after its selected
	        .setAutoCancel(true);
	        builder.setCategory("msg");
	        builder.setPriority(Notification.PRIORITY_MAX);
	        //Notification.VISIBILITY_PRIVATE = 0
            //Notification.VISIBILITY_PUBLIC = 1
            //Notification.VISIBILITY_SECRET = -1
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
	        
	        if (bitmap != null) {
	        	builder.setLargeIcon(bitmap);
	        }
	        // The badge icon, when given, replaces backIcon as the small icon.
	        if (badgeIcon > -1) {
	        	builder.setSmallIcon(badgeIcon);
			}
	        // A positive count picks the badge channel and sets the number, e.g. 3 unread gives
	        // channel_id2 with 3; zero uses channel_id1.
	        if (Build.VERSION.SDK_INT >= 26) {
	        	if (msgcnt > 0) {
		        	builder.setChannelId("channel_id2_"+mPackage);
		        	builder.setNumber(msgcnt);
				}
				else {
					builder.setChannelId("channel_id1_"+mPackage);
				}
			}
	        
	        
	        // Style
	        if(premium == false) {
	        	styleFlag = 2;
	        }
	        // Inbox style lists up to five unread rows and sets the number to the unread total,
	        // overriding msgcnt. If any step throws, the style is skipped and the plain builder is
	        // still posted below.
	        if (0 == styleFlag) {
	            NotificationCompat.InboxStyle istyle = new NotificationCompat.InboxStyle();
	            
	            Cursor c;
	            int unreadCount = 0;
	            
	    		ArrayList<String> messageTitle = new ArrayList<String> ();
	    		
	    		String dirPathDB = m_context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Data/LORSANIX_CM.sqlit";
				SQLiteDatabase sqliteDB = m_context.openOrCreateDatabase(dirPathDB, Context.MODE_PRIVATE, null);
				try {
					if (sqliteDB != null) {
						String lQuery = "select col2 from LORSANIX_CM where col5='N' order by col4 desc;" ;
									
						c = sqliteDB.rawQuery(lQuery, null);
						unreadCount = c.getCount();
						
						c.moveToFirst();
	    						
						// Only text before a "|" at index above 0 is kept, so a leading "|" keeps
						// the whole row; the break at index 4 caps the list at five rows.
						for (int i = 0; i < c.getCount(); i++) {
							String tempMsg = c.getString(0);
							int idx = tempMsg.indexOf(PUSHDELIMITER) ;
							if (idx > 0) {
								tempMsg = tempMsg.substring(0, idx);
							}
							messageTitle.add(tempMsg);
							
							// 최대 5개까지만 루프 돈다
							if (4 == i) {
								break ;
							}

							c.moveToNext(); 
						}
						
					}

		            for( int i = 0 ; i < messageTitle.size(); i++ ){
		            	String title = messageTitle.get(i);
			        	istyle.addLine(title.toString());

			        	if(4 == i ){
			        		break;
			        	}
					}
			        // E.g. 8 unread rows give five lines and the summary "+3 more".
			        if ( unreadCount > 5 ) 
			        	istyle.setSummaryText("+" + (unreadCount - 5) + " more");
		        
			        builder.setLargeIcon(bitmap);
			        builder.setNumber(unreadCount);
			        builder.setStyle(istyle);
				}
				catch (Exception ex) {
					
				}
				finally {
					if (sqliteDB != null) {
						sqliteDB.close();
					}
				}
	        }
	        else if (1 == styleFlag) {
	        	// Big-picture style posts only from the download callbacks, then returns, so TTS,
	        	// wakeup, the multiNoti tag and the empty-message check are all skipped on this
	        	// path.
	        	NotificationCompat.BigPictureStyle bpstyle = new NotificationCompat.BigPictureStyle();
	        	
	        	bpstyle.setBigContentTitle(pushTitle);
	            
	        	bpstyle.setSummaryText(message);
	            
		        try {
                    final boolean pushVibratetemp = isVibrateMode;
                    // Copied into final locals so the anonymous listener can capture them.
                    final int notifyIdtemp = notifyId;
		            ImageDownload iTask = new ImageDownload(m_context, new ImageDownload.DownloadListener() {
						
						@Override
						public void onProgressUpdating(String[] param) {
						}
						
						@Override
						public void onLoadingFailed() {
							// If the download fails, the notification is posted without a picture.
							Notification noti = builder.build();
							setNotificationFlags(noti, isSoundMode, pushVibratetemp);

							mNotificationManager.notify(notifyIdtemp, noti);	
						}
						
						@Override
						public void onLoadingComplete(Bitmap bitmap) {
							bpstyle.bigPicture(bitmap);
		            
				    		// Once the picture is loaded, the content text is replaced by a fixed
				    		// prompt asking the user to pull the notification down.
				    		builder.setContentText("아래로 당겨주세요.");
				    		builder.setStyle(bpstyle);
				    		
							Notification noti = builder.build();
							setNotificationFlags(noti, isSoundMode, pushVibratetemp);
							
							
							mNotificationManager.notify(notifyIdtemp, noti);
						}
					});
		            String args[] = new String[3];
		            
		            // Every picture is saved to the same folder under the fixed name
		            // pushpicture.jpg.
		            args[0] = receiveMsg[8];
		            args[1] = "{ExternalRoot}/LorsaNix";
		            args[2] = "pushpicture.jpg";
		            
		            iTask.execute(args);
		        } catch ( Exception ex )
		        {
		        	// If setting up or starting the download throws, the notification is posted at
		        	// once without a picture.
		        	Notification noti = builder.build();
					setNotificationFlags(noti, isSoundMode, isVibrateMode);

					mNotificationManager.notify(notifyId, noti);
		        }
		        return ;
	        }
	        else if (2 == styleFlag) {
	            // Big text shows the full trimmed message when the notification is expanded.
	            NotificationCompat.BigTextStyle btstyle = new NotificationCompat.BigTextStyle();
	            btstyle.bigText(message);
		        builder.setStyle(btstyle);
			}
	        

	        Notification noti = builder.build();

	        setNotificationFlags(noti, isSoundMode, isVibrateMode);
	    		
			// Passing the notification to the notification manager:
			if(!message.isEmpty()){
				if (multiNoti) {
					mNotificationManager.notify(notifyTag, notifyId, noti);	
				}
				else {
					mNotificationManager.notify(notifyId, noti);
				}
			
				if (isTTSMode) {
					if (mTTS == null) {
						mTTS = new TextToSpeech(m_context.getApplicationContext(), null);
			        }
					// pushtts_speed is parsed as the speech rate, e.g. "1.5" gives 1.5; a missing
					// or unparsable value throws and falls back to 1.0.
					float fTtsSpeed = 1.0f;
					try{
						fTtsSpeed = Float.parseFloat(isTTSSpeed);
					}
					catch (Exception ex) {
						fTtsSpeed = 1.0f;
					}
					mTTS.setSpeechRate(fTtsSpeed);
					// Alarm, music, ring and system streams are all unmuted before speaking.
					AudioManager audio = (AudioManager)m_context.getSystemService(Context.AUDIO_SERVICE);
					audio.setStreamMute(AudioManager.STREAM_ALARM, false);
			        audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
			        audio.setStreamMute(AudioManager.STREAM_RING, false);
			        audio.setStreamMute(AudioManager.STREAM_SYSTEM, false);

					// 1초 뒤 메시지를 읽는다 (651 : TTS 읽기 요청)
					Message msgHnd = mHandle.obtainMessage();
					// Speech is queued one second later on the main handler rather than spoken
					// here.
					msgHnd.what = 651;
					msgHnd.obj = message;
					mHandle.sendMessageDelayed(msgHnd, 1000);
				}
				
				if (isWakeupMode) {
					// The CPU wake lock is released immediately after it is acquired, so it is
					// held only momentarily.
					WakeupLock.acquireCpuWakeLock(m_context);
			    	WakeupLock.releaseCpuLock();

				}
			}	        
		}while(false);
	}
	
	/**
	 * Silent ringer mode adds no defaults. Sound is added only in normal mode with the preference
	 * on; vibration is added in normal or vibrate mode. On API 26+ the channel settings govern
	 * sound and vibration instead.
	 */
	private void setNotificationFlags(Notification noti, boolean pushsound, boolean pushvibrate) {
		
        AudioManager audio = (AudioManager)m_context.getSystemService(Context.AUDIO_SERVICE);
        if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
        	
        	if (pushsound && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
        		noti.defaults |= Notification.DEFAULT_SOUND;	
        	}
       	
        	if (pushvibrate) {
        		noti.defaults |= Notification.DEFAULT_VIBRATE;	
        	}
        	
		
		}

	}
	
	/**
	 * Broadcasts the count, including 0, under the BADGE_COUNT_UPDATE action; only receivers
	 * registered for that action react to it.
	 */
	public static void setBadge(Context context, int count){
		
		Intent intentBadge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intentBadge.putExtra("badge_count_package_name", context.getPackageName());
		intentBadge.putExtra("badge_count_class_name", CMinkUtils.getLauncherClassName(context));
		intentBadge.putExtra("badge_count", count);
		context.sendBroadcast(intentBadge);
}
	
	/**
	 * Temporarily switches the class ID to lorsanixService and the connector URL to pushurl. Only the
	 * class ID is restored. Returns "" on success or the error text for a CMinkException.
	 */
	private String requestReceivePush(String type, String id, String pushurl) {
        String sResultString = "";
        try {
        	// Both globals are set before getConnectParam so the params built next pick up the
        	// switched class ID and URL.
        	GlobalCommonData.instance().setClassID("lorsanixService");
            GlobalCommonData.instance().setMinkConnectorUrl(pushurl);

            CMinkParams cSendParam = GlobalCommonData.instance().getConnectParam(m_context, -1);
            // The request sent is
            // "lorsanix=yes&classname=com.lanratra.mink.connector.login.Device&methodname=receivePush&type=T&pushId=I".
            String classname = "&classname=com.lanratra.mink.connector.login.Device";
            String methodname = "&methodname=receivePush";
            String typeParam = "&type=" + type;
            String pushIdParam = "&pushId=" + id;


            cSendParam.setMidasParams("lorsanix=yes" + classname + methodname + typeParam + pushIdParam);

            cSendParam.setReturnXml(false);
            CMinkConnection cMinkCon = new CMinkConnection(m_context);

            cMinkCon.setMinkParamsData(cSendParam);
            cMinkCon.sendData();
        }
        catch(CMinkException cEx) {
        	sResultString = "requestReceivePush result Server Connect Fail :: " + cEx.getMessage();
        	
            CMinkLogMan.WriteT("requestReceivePush result Server Connect Fail :: " + cEx.getMessage());

        }
        finally{
        	// classID 는 모바일 클라이언트가 바라보는 액션자원을 의미함
        	GlobalCommonData.instance().setClassID("minkService");
        }

        return sResultString;
    }
}
