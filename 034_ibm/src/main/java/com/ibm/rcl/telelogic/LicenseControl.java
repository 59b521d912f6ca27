package com.ibm.rcl.telelogic;

/**
 * Implemented by FLEXLicenseControl and handed out by LicenseControlFactory, which keeps one
 * shared instance. Settings such as retry, disconnected-use checks and the heartbeat listener
 * therefore act on that shared object for every caller. getLicenseAvailability reserves nothing,
 * so a true result can be outdated by the time a checkout runs. After useManualHeartbeats,
 * licenses are validated only when doHeartbeat is called.
 */
public interface LicenseControl { 

/**
	 * checkServerVersion 
     * Checks whether the license server is of a suitable version to support
     * the license API.
	 * 
	 * @param lic license to check the server version for
	 */
	 void checkServerVersion(License lic) throws LicenseException;
	 
/** setRetryForever 
	 
     Sets whether the checkout of the requested license is retried
     indefinitely.
	 
	 @param bRetryForever if set to true, the checkout is retried indefinitely
*/
	 void setRetryForever(boolean bRetryForever);
	 
/** checkDisconnectedUsage 
	 
	 Sets whether the license check fails when the machine is disconnected
	 from the license server.
	 
	 @param bEnable if set to true, the license check fails when disconnected
*/ 
	 void checkDisconnectedUsage(boolean bEnable);

/** useManualHeartbeats 
	 
	 Switches to manual heartbeats; the application then has to call
	 doHeartbeat periodically.
		 
	@see #doHeartbeat()
*/	 
	 void useManualHeartbeats(); 
/** doHeartbeat  
	 
     Performs a validation of the checked out licenses.
		 
     @return status code of the heartbeat
		 
     @see #useManualHeartbeats()
	 */
	 int doHeartbeat();
	 
/** setHeartbeatListener
	Sets the heartbeat listener.
	@param listener listener notified about lost and gained licenses
*/	 
	 void setHeartbeatListener(LicenseHeartbeatListener listener);
/** setHeartbeatListenerIbmratl 
	Sets the heartbeat listener.
	@param listener listener notified about lost and gained licenses
*/	 	
	 void setHeartbeatListenerIbmratl(LicenseHeartbeatListener listener);
	 
/** getErrorString 
     @return string describing the most recent error condition encountered.
*/
	 String getErrorString();
	 
/** getVendorString 
	@param licenseInfo checked out license
	@return vendor string of the checked out license.
*/
	 String getVendorString(final License licenseInfo);
	

/** getFeatureList 
	@return the list of active features in the license system.
*/
	 String[] getFeatureList();
	 
/** setLicensePath 
	Specifies the path of the license file to be used.
		
	@param fileName path and name of the license file
     */
	 void setLicensePath(final String fileName)throws LicenseException;

/** getFeatureInfo 
	 @param feature name of the feature to look up information for.
	 @return the feature information
*/
	 FeatureInfo getFeatureInfo(final String feature) throws LicenseException;

/** getFeatureUserInfo
	 @param feature name of the feature to look up information for.
	 @return an array containing the feature user information
*/
	 FeatureInfo[] getFeatureUserInfo(final String feature) throws LicenseException;

/** findDaemonForFeature 
	Determines which daemon contains the license for the supplied feature.
		
	@param feature name of the feature
     @return daemon name for the feature.
*/
	 String findDaemonForFeature(final String feature)throws LicenseException;

/** isFeatureAvailable 
	Determines if the supplied feature is available for use at the time the
	method is called.
     
	@param feature name of the feature to be checked
	@return true if the supplied feature is available, false otherwise.
*/
	 boolean isFeatureAvailable(final String feature)throws LicenseException;

/** getLicenseFileSearchList                        
	@return the list of files that are used for license information, in the
		order that they are searched.
*/	 
	 String getLicenseFileSearchList() throws LicenseConfigurationException;
	 
/** getLicenseAvailability 
	Inquires whether the requested number of licenses of a feature are
	available. No licenses are reserved by this call.
	 
	@param feature name of the feature
	@param numLicenses number of licenses needed
	@return true if the licenses are available, false otherwise
*/ 
	 boolean getLicenseAvailability(final String feature, final int numLicenses) throws LicenseException;

	 
}
