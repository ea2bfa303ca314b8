/*
 * Timer that drives one TimerTaskEx listener on a schedule, passing it the stored string
 * parameter. scheduleEx records delay, period, expiry and start time, then schedules an inner
 * task. Each run calls onStart on the first tick when requested, then run, and past the expiry
 * window stops the task and calls onStop. A null listener skips every callback.
 */
package com.dalvevan.comm;

import java.util.Timer;
import java.util.TimerTask;

public class TimerEx extends Timer {


	// 멤버 변수 ////////////////////////////////////////////////////////////////////
	private long	mDelay=0;
	private long	mPeriod=0;
	private long	mExpire=0;
	private long	mStartTick=0;
	private long	mOldTick=0;

	private TimerTaskEx	mTask=null;
	private String		mParam="";

	private boolean mbStart = false;

	// 메소드 ////////////////////////////////////////////////////////////////////

	public long GetDelay()            { return mDelay; }
	public long GetPeriod()           { return mPeriod; }
	public long GetExpire()           { return mExpire; }

	
	public void scheduleEx(long nDelay, long nPeriod, long nExpire, String sParam, boolean boolStart)
	{
		mDelay  = nDelay;
		mPeriod = nPeriod;
		mExpire = nExpire;
		mParam  = sParam;
		mbStart = boolStart;

		mOldTick = mStartTick = System.currentTimeMillis();

		super.schedule(new MyTask(), nDelay, nPeriod);
	}
	// 한 번만 수행한다.
	public void scheduleEx(long nDelay, String sParam)
	{
		mDelay  = nDelay;
		mParam  = sParam;
		mPeriod = 0;
		mExpire = 0;
		mOldTick = mStartTick = System.currentTimeMillis();

		super.schedule(new MyTask(), nDelay);
	}

	public void cancel() 
	{ 		
		super.cancel(); 
	}

	class MyTask extends TimerTask
	{
		@Override
		public void run()
		{
			// mOldTick equals mStartTick only until the end of the first run updates it, which
			// marks the first tick.
			if(mStartTick==mOldTick && mbStart) {
					if(mTask != null) {
						mTask.onStart(mParam);
					}
			}

			if(mTask != null)
				mTask.run(mParam);
			
			long currentTick = System.currentTimeMillis();
			// An expiry of 0 never stops; otherwise the first tick more than mExpire ms after
			// scheduleEx stops. The unqualified cancel resolves to this TimerTask's own cancel, so
			// only this task stops, not the timer.
			if( mExpire > 0 && mStartTick + mExpire < currentTick )
			{
				if(mTask != null) {
					cancel();
					mTask.onStop(mParam);
				}
			}
			
			mOldTick = currentTick;
		}
	}

	public void SetListener(TimerTaskEx task) {
		mTask = task;
	}
}
