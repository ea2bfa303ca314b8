package com.minkutil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An event one thread waits on and another signals. A signal given before the wait is kept,
 * so await then returns at once; once
 * signalled the event stays set.
 */
public class CThreadEvent {
	private final ReentrantLock m_Lock = new ReentrantLock();
	private final Condition m_Cond = m_Lock.newCondition();
	private boolean m_bSignaled = false;

	/**
	 * Waits until the event is signalled or nMillis pass.
	 * @return true if signalled, false on timeout
	 */
	public boolean await(long nMillis) throws InterruptedException {
		m_Lock.lock();
		try {
			long nanos = TimeUnit.MILLISECONDS.toNanos(nMillis);
			while (!m_bSignaled) {
				if (nanos <= 0) return false;
				nanos = m_Cond.awaitNanos(nanos);
			}
			return true;
		} finally {
			m_Lock.unlock();
		}
	}

	public void signal() {
		m_Lock.lock();
		try {
			m_bSignaled = true;
			m_Cond.signal();
		} finally {
			m_Lock.unlock();
		}
	}

	public void signalAll() {
		m_Lock.lock();
		try {
			m_bSignaled = true;
			m_Cond.signalAll();
		} finally {
			m_Lock.unlock();
		}
	}
}
