package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

/**
 * 
 *         This class is used to hold JSE info (e.g. install location, password, sleep time, etc.)
 */
public final class JSEInfo {

	private String m_password;
	private String m_installLoc;
	private int m_nSleepTime;
    
    /**
     * Holds the values exactly as passed. None are checked, so null strings and zero or negative
     * sleep times pass through unchanged.
     */
    public JSEInfo(final String password, final String installLoc, final int nSleepTime) {
    	m_password   = password;
    	m_installLoc = installLoc;
    	m_nSleepTime = nSleepTime;
    }
    
    public final String getPassword() {
    	return m_password;
    }
    
    public final String getInstallLoc() {
    	return m_installLoc;
    }
    
    public final int getNSleepTime() {
    	return m_nSleepTime;
    }
}
