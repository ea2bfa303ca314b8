package com.minkcomm;

/**
 * A log sink for CMinkLogMan. m_nType is the level the sink was made with; each sink decides
 * which levels it writes.
 */
public abstract class AMinkLog {
	protected int m_nType;

	public AMinkLog(int nType) {
		this.m_nType = nType;
	}

	public abstract void WriteE(int errCode, String sMsg);

	public abstract void WriteI(String sMsg);

	public abstract void WriteT(String sMsg);

	public abstract void DeleteLogFile(String sKeepDay);
}
