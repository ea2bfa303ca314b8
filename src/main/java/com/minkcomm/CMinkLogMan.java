package com.minkcomm;

/**
 * Static front for the log sink set by InitLog. Until a sink is set, messages are dropped.
 */
public class CMinkLogMan {
	private static AMinkLog m_Log = null;

	public static void InitLog(AMinkLog log) {
		m_Log = log;
	}

	public static void WriteE(int errCode, String sMsg) {
		AMinkLog log = m_Log;
		if (log != null) log.WriteE(errCode, sMsg);
	}

	public static void WriteI(String sMsg) {
		AMinkLog log = m_Log;
		if (log != null) log.WriteI(sMsg);
	}

	public static void WriteT(String sMsg) {
		AMinkLog log = m_Log;
		if (log != null) log.WriteT(sMsg);
	}
}
