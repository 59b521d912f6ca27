package com.ibm.rcl.telelogic;

/**
 * Registered through LicenseControl.setHeartbeatListener or setHeartbeatListenerIbmratl. Each
 * callback receives the affected License and a status code.
 */
public interface LicenseHeartbeatListener {
	/**
	 * 	Called when a license is lost
	 * @param lic License that was lost
	 * @param status status code of the event
	 */
	public void lostLicense( final License lic, final int status );
	
	/**
	 * 	Called when a license is gained
	 * @param lic License that was checked out
	 * @param status status code of the event
	 */
	public void gotLicense( final License lic, final int status );
}
