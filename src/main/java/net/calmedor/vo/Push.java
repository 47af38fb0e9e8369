/*
 * Pairs an interval with a JSON string, which start as 0 and an empty string rather than null.
 */
package net.calmedor.vo;

public class Push {
	private long m_sInterval = 0;
	private String m_sJson = "";
	public long getM_sInterval() {
		return m_sInterval;
	}
	public void setM_sInterval(long mSInterval) {
		m_sInterval = mSInterval;
	}	
	public String getM_sJson() {
		return m_sJson;
	}
	public void setM_sJson(String mSJson) {
		m_sJson = mSJson;
	}
}
