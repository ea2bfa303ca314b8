/*
 * Schedules alarms with AlarmManager, keeps them as rows in the LORSANIX_ALARM table, and shows a
 * ringing alarm as a dialog over the lock screen. The static entry points write or change rows and
 * then rebuild PendingIntents from them through resetAlarm, which works out the next firing time
 * from an hour, a minute and a comma-separated weekday list. The instance setAlarm instead takes a
 * full date and a repeat interval in minutes, and it schedules a fixed run of copies ahead of
 * time. When the activity is started with an "id" extra, onCreate shows a three-button dialog that
 * stops the alarm, snoozes it or disables the row. The static mContext is shared by every path,
 * and resetAlarm reads it when it builds intents, so it must be set first by onCreate or by the
 * Context constructor.
 */
package kr.co.lorsanix.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvevan.GlobalCommonData;
import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.listener.IAlarmListener;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows a ringing alarm as a lock-screen dialog. Its static methods store alarms in LORSANIX_ALARM
 * and schedule them through AlarmManager.
 */
public class AlarmActivity extends Activity {

	/**
	 * Set by setAlarmManager and cleared by cancelAlarmManager; cancelAlarmManager acts only while
	 * mAlarmIntent is non-null.
	 */
	public static AlarmManager mAlarmMgr = null;
	public static PendingIntent mAlarmIntent = null;

	/**
	 * Static, so the last activity or Context passed to the constructor wins; resetAlarm and the
	 * instance setAlarm build their intents from it rather than from their own context argument.
	 */
	static Context mContext;

	/**
	 * Number of extra occurrences the instance setAlarm schedules after the first one when the
	 * repeat interval is non-zero.
	 */
	private static final int ALARM_REPEAT_COUNT_MAX = 30;
	private static int ALARM_REPEAT_COUNT = 0;

	EditText yearEdit;
	EditText monthEdit;
	EditText dayEdit;
	EditText hourEdit;
	EditText minuteEdit;
	CheckBox chk;

	IAlarmListener mAlarmListener = null;

	/**
	 * Delivers a dismissed alarm's id to the app-wide listener: the message is reposted and then
	 * delayed by 1000 ms before the listener is looked up, so the dialog's finish() can run first.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			final String id = msg.obj.toString();
			handler.post(new Runnable() {
				public void run() {
					handler.postDelayed(new Runnable() {
						public void run() {
	                        // The listener is fetched at run time rather than from mAlarmListener,
	                        // so a listener registered after construction is still reached; a null
	                        // listener drops the id.
	                        IAlarmListener lis = GlobalCommonData.instance().getAlarmListener();
	                        if (lis != null) {
	                            lis.alarm(id);
	                        }
						}
					} ,1000);
				}
			});
		}
	};

	/**
	 * Reports the outcome of ProcessSetAlarmTask on the thread that owns this handler: what 0
	 * enables the AlarmReceiver component and shows a success toast, what 1 shows a failure toast.
	 */
	Handler pHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ComponentName receiver = new ComponentName(mContext.getApplicationContext(), AlarmReceiver.class);
				PackageManager pm = mContext.getApplicationContext().getPackageManager();
				// DONT_KILL_APP keeps the running process alive while the component state changes.
				pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
				Toast.makeText(mContext, "알람이 설정되었습니다.", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == 1) {
				Toast.makeText(mContext, "알람 설정 실패하였습니다.\n잠시 후 다시 시도해주세요.", Toast.LENGTH_LONG).show();
			}
		}
	};

    @Override
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mContext = this;
	    
	    // Must come before any setContentView call, or the window feature request throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the alarm dialog appear and stay visible on a locked, sleeping device.
		this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
        );


		if (getIntent() != null) {
			String id = getIntent().getStringExtra("id");
			String pid = getIntent().getStringExtra("pid");
			// An id extra means the activity was started for a firing alarm; without it the code
			// falls through to the test layout below.
			if (id != null) {
				String alarmTitle = getIntent().getStringExtra("alarmtitle");
				String alarmMsg = getIntent().getStringExtra("alarmmsg");
				int year = getIntent().getIntExtra("year", 0);
				int month = getIntent().getIntExtra("month", 0);
				int day = getIntent().getIntExtra("day", 0);
				int hour = getIntent().getIntExtra("hour", 0);
				int minute = getIntent().getIntExtra("minute", 0);
				String repeat = getIntent().getStringExtra("repeat");
				String sound = getIntent().getStringExtra("sound");
				String vibrate = getIntent().getStringExtra("vibrate");
				
				boolean isRepeat = true;
				// A non-empty weekday list means the alarm recurs, so its next occurrence is
				// scheduled now, before the user answers; a one-shot alarm is instead marked
				// unused when dismissed.
				if (!repeat.equals("")) resetAlarm(mContext, ""+id);
				else isRepeat = false;
				alertMsg(id, alarmTitle, alarmMsg, isRepeat);
				return;
			}
		}
		// finish() only queues the activity to close, so the rest of onCreate still runs and
		// builds the manual test layout.
		finish();

		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		yearEdit = new EditText(this);
		yearEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		yearEdit.setText("2017");
		layout.addView(yearEdit);

		monthEdit = new EditText(this);
		monthEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		monthEdit.setText("4");
		layout.addView(monthEdit);

		dayEdit = new EditText(this);
		dayEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dayEdit.setText("11");
		layout.addView(dayEdit);

		hourEdit = new EditText(this);
		hourEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(hourEdit);
		
		minuteEdit = new EditText(this);
		minuteEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(minuteEdit);

		
		Button button = new Button(this);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears every stored alarm before scheduling one test alarm from the fields; chk
				// is created further down, but it is read only when the button is clicked.
				AlarmDatabaseManager adm = new AlarmDatabaseManager(mContext);
				adm.createDatabase();
				adm.exec("delete from LORSANIX_ALARM");
				// The repeat interval is 24 * 60 = 1440 minutes when the box is checked, and 0
				// otherwise.
				int min = chk.isChecked() ? 24 : 0;
				min *= 60;
				new ProcessSetAlarmTask().execute(new String[][] {{"", "저녁복약1", "2저녁식사후 복약하세요.", yearEdit.getText().toString(), monthEdit.getText().toString(), dayEdit.getText().toString(), hourEdit.getText().toString(), minuteEdit.getText().toString(), String.format("%n", min)}, null, null});
			}
		});

		layout.addView(button);

		chk = new CheckBox(this);
		chk.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(chk);
		chk.setChecked(false);

		Button button2 = new Button(this);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels one fixed request code, then shows the first column of the first row
				// from selectData("").
				AlarmReceiver.cancelAlarm(mContext, 2054412058);
				
				AlarmDatabaseManager adm = new AlarmDatabaseManager(mContext);
				adm.createDatabase();
				ArrayList<String[]> list = adm.selectData("");
				if (list != null && list.size() > 0) {
					if (list.size() > 0) {
						String a[] = list.get(0);
						Toast.makeText(mContext, a[0], Toast.LENGTH_LONG).show();
						return;
					}
				}

			}
		});

		layout.addView(button2);

		setContentView(layout);
	}
    
    /**
     * Builds the ringing dialog; setCancelable(false) means back or an outside touch cannot close
     * it, so one of the three buttons must be pressed.
     */
    private void alertMsg(final String id, String title, String msg, final boolean isRepeat) {
    	AlertDialog dialog;
		int resid = CMinkUtils.getResourceThemeStyle(mContext);
    	AlertDialog.Builder builder;
    	builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, resid));
    	builder.setTitle(title);
    	builder.setMessage(msg);
		builder.setCancelable(false);
    	builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
 			public void onClick(final DialogInterface dialog, int which) {
 				dialog.dismiss();
 				
 				// Each button stops the playing alarm through AlarmBackgroundService before it
 				// touches the database.
 				AlarmBackgroundService.stopAlarm(mContext);
				AlarmDatabaseManager adm = new AlarmDatabaseManager(mContext);
				adm.createDatabase();
				// Only one-shot alarms are switched off; a recurring row stays 'y' because
				// onCreate has already rescheduled it.
				if (!isRepeat) adm.exec(String.format("UPDATE LORSANIX_ALARM SET useyn='n' WHERE id='%s'", sqlEscape(id)));
				adm.close();
				finish();


				// If the shared GlobalCommonData already exists, the id goes to its listener
				// through handler; otherwise the app's launch activity is started with the id as
				// an extra.
				if (!GlobalCommonData.isNullGlobalCommonDataInstance()) {
	                Message msg = Message.obtain();
	                msg.obj = id;
					handler.sendMessage(msg);
				} else {
					Intent i = getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
					i.putExtra("id", id);
					// NEW_TASK is needed because the start uses the application context, and
					// CLEAR_TOP brings an existing launch activity to the front instead of
					// stacking a new one.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.getApplicationContext().startActivity(i);
				}
			}
    	});
    	builder.setNeutralButton("5분뒤 알림", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AlarmBackgroundService.stopAlarm(mContext);
				// Integer.parseInt(id) throws on a non-numeric id; the id doubles as the
				// PendingIntent request code, so the pending alarm is cancelled first and
				// resetAlarm with restart=true reschedules it for now plus 5 minutes.
				AlarmReceiver.cancelAlarm(mContext, Integer.parseInt(id));
				resetAlarm(mContext, id, true);
				dialog.dismiss();
				finish();
			}
		});
    	builder.setNegativeButton("중지", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AlarmBackgroundService.stopAlarm(mContext);
				AlarmDatabaseManager adm = new AlarmDatabaseManager(mContext);
				adm.createDatabase();
				if (!isRepeat) adm.exec(String.format("UPDATE LORSANIX_ALARM SET useyn='n' WHERE id='%s'", sqlEscape(id)));
				adm.close();
				finish();
			}
		});
    	dialog = builder.show();
		CMinkUtils.setDialogStyle(mContext, dialog);
    }

	
	public AlarmActivity()
	{
	}
	
	/**
	 * Used by the static methods to set the shared mContext before resetAlarm builds intents, and
	 * to capture the current alarm listener.
	 */
	public AlarmActivity(Context context)
	{
        mContext = context;
        mAlarmListener = GlobalCommonData.instance().getAlarmListener();
	}

	// SQL 문자열 리터럴 안에 넣을 값의 작은따옴표를 이스케이프
	private static String sqlEscape(String value)
	{
		// A null value stays null, and String.format then writes the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * params holds pid, title, msg, year, month, day, hour, minute, repeat minutes, sound, vibrate
	 * and a save flag at indexes 0 to 11. The method returns the new request code on success, or 0
	 * when anything throws, and ProcessSetAlarmTask reads 0 as failure.
	 */
	private int setAlarm(String[] params)
	{
		try
		{
            AlarmManager pendingManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
            
            // The low 32 bits of the current time serve as both the PendingIntent request code and
            // the stored row id.
            int requestCode = (int)System.currentTimeMillis();
            String pid = params[0];
            int year = Integer.parseInt(params[3]);
            int month = Integer.parseInt(params[4]);
    		int day = Integer.parseInt(params[5]);
    		int hour = Integer.parseInt(params[6]);
    		int minute = Integer.parseInt(params[7]);
    		
    		int repeat = 0;
    		// A missing or non-numeric repeat value becomes 0, so no copies are scheduled.
    		try { repeat = Integer.parseInt(params[8]); } catch (Exception ex) {}

    		Intent pIntent = new Intent (mContext.getPackageName() + ".lorsanix.alarm");
    		pIntent.putExtra("id", requestCode+"");
    		pIntent.putExtra("pid", pid+"");
    		pIntent.putExtra("alarmtitle", params[1]);
    		pIntent.putExtra("alarmmsg", params[2]);
    		pIntent.putExtra("year", year);
    		pIntent.putExtra("month", month);
    		pIntent.putExtra("day", day);
    		pIntent.putExtra("hour", hour);
    		pIntent.putExtra("minute", minute);
    		pIntent.putExtra("repeat", repeat);
    		pIntent.putExtra("sound", params[9]);
    		pIntent.putExtra("vibrate", params[10]);
    		pIntent.setPackage(mContext.getPackageName());
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, pIntent, PendingIntent.FLAG_IMMUTABLE);

            Calendar date = Calendar.getInstance();
            // Calendar months are zero-based, so month 4 is passed as 3.
            date.set(year,month-1,day,hour,minute,0);

            // setAlarmClock uses the same PendingIntent as the show intent, so tapping the
            // system's alarm indicator triggers the same broadcast.
            pendingManager.setAlarmClock(new AlarmManager.AlarmClockInfo(date.getTimeInMillis(), pendingIntent), pendingIntent);

			String useyn = params[11];
			// The row is saved only when the flag is "1"; before the insert, the earlier one-shot
			// rows with the same pid are deleted, so a pid keeps at most one non-repeating row.
			if (useyn != null && useyn.equals("1")) {
				try {
					AlarmDatabaseManager adm = new AlarmDatabaseManager(mContext);
					adm.createDatabase();
					if (!pid.equals("")) adm.exec(String.format("DELETE FROM LORSANIX_ALARM WHERE pid='%s' and repeat='0'", sqlEscape(pid)));
					adm.exec(String.format("INSERT INTO LORSANIX_ALARM(id, pid, title, msg, year, month, day, hour, minute, repeat, sound, vibrate, useyn) VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')"
							, requestCode, sqlEscape(pid), sqlEscape(params[1]), sqlEscape(params[2]), sqlEscape(params[3]), sqlEscape(params[4]), sqlEscape(params[5]), sqlEscape(params[6]), sqlEscape(params[7]), sqlEscape(params[8]), sqlEscape(params[9]), sqlEscape(params[10]), "y"));
					adm.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					// 저장 실패하면 알람도 사용중지
					AlarmActivity.removeAlarm(mContext, requestCode);
					return 0;
				}
			}

			if (repeat != 0)
			{
				AlarmDatabaseManager adm = new AlarmDatabaseManager(mContext);
				adm.createDatabase();

				// Drops the earlier rows for this pid except the one just inserted, so older
				// series do not pile up.
				if (!pid.equals("")) adm.exec(String.format("DELETE FROM LORSANIX_ALARM WHERE pid='%s' and id<>'%s'", sqlEscape(pid), requestCode));

				Calendar cal = Calendar.getInstance();
				cal.set(year, month-1, day, hour, minute, 0);

				String[] param = params.clone();
				// Without a pid, the copies take the base request code as their pid, which groups
				// the series under the first alarm.
				if (pid.equals("")) param[0] = requestCode+"";
				else param[0] = pid;
				for (int i = 0; i < ALARM_REPEAT_COUNT_MAX; i++)
				{
					// Each pass moves the date by repeat minutes; with repeat 1440 and a start of
					// 2017-04-11 08:00, the copies fall on 04-12 08:00 through 05-11 08:00.
					cal.add(Calendar.MINUTE, repeat);

					param[3] = cal.get(Calendar.YEAR)+"";
					param[4] = (cal.get(Calendar.MONTH)+1)+"";
					param[5] = cal.get(Calendar.DAY_OF_MONTH)+"";
					param[6] = cal.get(Calendar.HOUR_OF_DAY)+"";
					param[7] = cal.get(Calendar.MINUTE)+"";

					// Copies use request codes base+1 to base+30, so each one gets its own
					// PendingIntent and row id.
					int repeatRequestCode = requestCode + i + 1;

					pIntent = new Intent (mContext.getPackageName() + ".lorsanix.alarm");
					pIntent.putExtra("id", repeatRequestCode+"");
					pIntent.putExtra("pid", param[0]+"");
					pIntent.putExtra("alarmtitle", param[1]);
					pIntent.putExtra("alarmmsg", param[2]);
					pIntent.putExtra("year", Integer.parseInt(param[3]));
					pIntent.putExtra("month", Integer.parseInt(param[4]));
					pIntent.putExtra("day", Integer.parseInt(param[5]));
					pIntent.putExtra("hour", Integer.parseInt(param[6]));
					pIntent.putExtra("minute", Integer.parseInt(param[7]));
					pIntent.putExtra("repeat", repeat);
					pIntent.putExtra("sound", param[9]);
					pIntent.putExtra("vibrate", param[10]);
					pIntent.setPackage(mContext.getPackageName());
					pendingIntent = PendingIntent.getBroadcast(mContext, repeatRequestCode, pIntent, PendingIntent.FLAG_IMMUTABLE);
					pendingManager.setAlarmClock(new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pendingIntent), pendingIntent);
					adm.exec(String.format("INSERT INTO LORSANIX_ALARM(id, pid, title, msg, year, month, day, hour, minute, repeat, sound, vibrate, useyn) VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')"
							, repeatRequestCode, sqlEscape(param[0]), sqlEscape(param[1]), sqlEscape(param[2]), sqlEscape(param[3]), sqlEscape(param[4]), sqlEscape(param[5]), sqlEscape(param[6]), sqlEscape(param[7]), sqlEscape(param[8]), sqlEscape(param[9]), sqlEscape(param[10]), "y"));
				}
				adm.close();
			}
			return requestCode;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Stores a weekday-style alarm (hour, minute and a weekday list, with no date or pid) as an
	 * active row, schedules it through resetAlarm, and enables the receiver component.
	 */
	public static void setAlarm(Context context, int id, String title, String msg, String hour, String minute, String repeat, String sound, String vibrate)
	{
		AlarmDatabaseManager adm = new AlarmDatabaseManager(context);
		adm.createDatabase();
		adm.exec(String.format("INSERT INTO LORSANIX_ALARM(id, title, msg, hour, minute, repeat, sound, vibrate, useyn) VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')", id, sqlEscape(title), sqlEscape(msg), sqlEscape(hour), sqlEscape(minute), sqlEscape(repeat), sqlEscape(sound), sqlEscape(vibrate), "y"));
		adm.close();

		resetAlarm(context, id+"");

		ComponentName receiver = new ComponentName(context.getApplicationContext(), AlarmReceiver.class);
		PackageManager pm = context.getApplicationContext().getPackageManager();
		pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
	}
	
	public static void removeAlarm(Context context, int id)
	{
        // The pending alarm is cancelled first, so a failed delete leaves a row behind but never a
        // live alarm.
        AlarmReceiver.cancelAlarm(context, id);
		try {
			AlarmDatabaseManager adm = new AlarmDatabaseManager(context);
			adm.createDatabase();
			adm.exec(String.format("DELETE FROM LORSANIX_ALARM WHERE id='%s'", id+""));
			adm.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void alarmOnOff(Context context, int id, boolean on)
	{
        // Constructing the instance sets the static mContext to context, which resetAlarm then
        // uses to build its intents.
        AlarmActivity alarm = new AlarmActivity(context);
		if (on)
		{
			try {
				AlarmDatabaseManager adm = new AlarmDatabaseManager(context);
				adm.createDatabase();
				adm.exec(String.format("update LORSANIX_ALARM set useyn='y' where id='%s'", id+""));
				adm.close();

				resetAlarm(context, id+"");
			} catch (Exception ex) {
				// If re-enabling fails at any step, the alarm is cancelled so it does not ring
				// without an active row.
				AlarmReceiver.cancelAlarm(context, id);
			}
		}
		else
		{
			AlarmDatabaseManager adm = new AlarmDatabaseManager(context);
			adm.createDatabase();
			adm.exec(String.format("update LORSANIX_ALARM set useyn='n' where id='%s'", id+""));
			adm.close();

			AlarmReceiver.cancelAlarm(context, id);
		}
	}

	public static void resetAlarm(Context context)
	{
		// Passes an empty id to selectData; which rows come back depends on selectData.
		resetAlarm(context, "");
	}

	public static void resetAlarm(Context context, String id)
	{
		resetAlarm(context, id, false);
	}

	/**
	 * Reschedules each row that selectData returns for id. The row layout read here is id, title,
	 * msg, hour, minute, repeat, sound, vibrate and useyn at indexes 0 to 5, 10, 11 and 8.
	 * restart=true fires rows even when useyn is not 'y', at now plus 5 minutes.
	 */
	public static void resetAlarm(Context context, String id, boolean restart)
	{
        AlarmActivity alarm = new AlarmActivity(context);
				
		AlarmDatabaseManager adm = new AlarmDatabaseManager(context);
		adm.createDatabase();
		ArrayList<String[]> list = adm.selectData(id);
		adm.close();
		
		AlarmManager pendingManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Calendar cl = Calendar.getInstance();
		if (list != null && list.size() > 0) {
			for (int i = 0 ; i < list.size(); i++){

				String[] row = list.get(i);
			
				if (row[8].equalsIgnoreCase("y") || restart){
				
					int hour = Integer.parseInt(row[3]);
		    		int minute = Integer.parseInt(row[4]);
		    		String repeat = row[5];
		    		
		    		Calendar date = Calendar.getInstance();
		    		if (restart) date.add(Calendar.MINUTE, 5);
		    		else {
						date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), hour, minute, 0);
						date.set(Calendar.MILLISECOND, 0);
						// A time already past today moves to tomorrow; milliseconds are zeroed so
						// a time equal to now still counts as past only when cl is later.
						if (cl.after(date)) date.add(Calendar.DAY_OF_YEAR, 1);
						
						// 반복 요일 중 가장 가까운 요일까지 날짜를 미룸
						if (!repeat.equals("")) {
							// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Each listed weekday
							// gives its forward distance, and the smallest is kept. For a Tuesday
							// (3) and the list "1,5", Sunday gives 1+7-3=5 and Thursday gives
							// 5-3=2, so the date moves 2 days; a listed day equal to today gives
							// 0.
							int nowday = date.get(Calendar.DAY_OF_WEEK);
							String[] repeats = repeat.split(",");
				    		int setday = 7;
				    		for (int j = 0 ; j < repeats.length; j++) {
								int value = Integer.parseInt(repeats[j]);
								if (nowday == value) {
									setday = 0;
									break;
								}
								if (nowday < value) {
									if (setday > value-nowday) setday = value-nowday;
								}
								else {
									value += 7;
									if (setday > value-nowday) setday = value-nowday;
								}
							}
							if (setday > 0) date.add(Calendar.DAY_OF_YEAR, setday);
						}
		    		}

	                Intent pIntent = new Intent (mContext.getPackageName() + ".lorsanix.alarm");
	                // setClass sends the broadcast straight to AlarmReceiver, and the row id is
	                // the request code, so rescheduling replaces that alarm's earlier
	                // PendingIntent instead of adding a second one.
	                pIntent.setClass(mContext, AlarmReceiver.class);
	                pIntent.putExtra("id", row[0]+"");
	                pIntent.putExtra("alarmtitle", row[1]);
	                pIntent.putExtra("alarmmsg", row[2]);
					pIntent.putExtra("year", date.get(Calendar.YEAR));
					pIntent.putExtra("month", date.get(Calendar.MONTH)+1);
					pIntent.putExtra("day", date.get(Calendar.DAY_OF_MONTH));
	                pIntent.putExtra("hour", hour);
	                pIntent.putExtra("minute", minute);
					// repeat is sent here as the weekday String, the type onCreate reads back with
					// getStringExtra.
					pIntent.putExtra("repeat", repeat);
	                pIntent.putExtra("sound", row[10]);
	                pIntent.putExtra("vibrate", row[11]);
                    pIntent.setPackage(mContext.getPackageName());
	                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(row[0]), pIntent, PendingIntent.FLAG_IMMUTABLE);

					pendingManager.setAlarmClock(new AlarmManager.AlarmClockInfo(date.getTimeInMillis(), pendingIntent), pendingIntent);
				}
			}
		}
	}
	
	
	/**
	 * Keeps an AlarmManager and a receiver PendingIntent for idxMessage in the static fields;
	 * FLAG_CANCEL_CURRENT replaces any earlier intent with the same request code.
	 */
	public void setAlarmManager(Context context,int idxMessage)
	{
	    mAlarmMgr = (AlarmManager)context.getApplicationContext().getSystemService(ALARM_SERVICE);
	    
	    Intent alarmReceiverIntent = new Intent(context.getApplicationContext(),AlarmReceiver.class);
	    alarmReceiverIntent.setAction(context.getPackageName() + ".lorsanix.alarm");
	    alarmReceiverIntent.setPackage(mContext.getPackageName());
	    mAlarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), idxMessage, alarmReceiverIntent,PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
	}
	
	
	public void cancelAlarmManager(Context context,int idxMessage)
	{

	    // Does nothing unless setAlarmManager ran first; otherwise it rebuilds the intent for
	    // idxMessage, cancels it both in AlarmManager and as a PendingIntent, and clears both
	    // fields.
	    if (mAlarmIntent != null){
            mAlarmMgr = (AlarmManager)context.getApplicationContext().getSystemService(ALARM_SERVICE);
	        Intent alarmIntent = new Intent(context.getApplicationContext(),AlarmReceiver.class);
	        alarmIntent.setAction(context.getPackageName() + ".lorsanix.alarm");
	        alarmIntent.setPackage(mContext.getPackageName());
	        mAlarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), idxMessage, alarmIntent,PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
	        
	        mAlarmMgr.cancel(mAlarmIntent);
	        
	        mAlarmIntent.cancel();
	        
	        mAlarmMgr = null;
	        mAlarmIntent = null;
	    }
	}
	
	private class ProcessSetAlarmTaskRepeat extends AsyncTask<String[], Void, String[]>{
		@Override
		protected String[] doInBackground(String[]... params) {
			// Each task resets the shared counter before scheduling; only params[0] of the varargs
			// is used.
			ALARM_REPEAT_COUNT = 0;
			setAlarm(params[0]);
			return params[0];
		}
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}

	private class ProcessSetAlarmTask extends AsyncTask<String[], Void, Void>{
		@Override
		protected Void doInBackground(String[]... params) {
			ALARM_REPEAT_COUNT = 0;
			// The outcome is sent to pHandler rather than shown from here, because toasts and
			// component changes go through the handler's thread.
			int requestCode = setAlarm(params[0]);
			if (requestCode != 0) {
				pHandler.sendEmptyMessage(0);
			}
			else {
				pHandler.sendEmptyMessage(1);
			}
			return null;
		}
	}
	private class ProcessSetAlarmTaskNoResult extends AsyncTask<String[], Void, Void>{
		@Override
		protected Void doInBackground(String[]... params) {
			setAlarm(params[0]);
			// Closes the activity once scheduling finishes, with no success or failure report.
			finish();
			return null;
		}
	}
}
