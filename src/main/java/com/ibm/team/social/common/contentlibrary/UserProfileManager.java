package com.ibm.team.social.common.contentlibrary;

/**
 * Provides methods for managing (and get/set) <code>UserProfile</code> related information. <br>
 */
public interface UserProfileManager {
	//** .. Public Methods ..  **//
	/** returns the string url of a particular user's profile **/
	String getProfileViewUrl(String contributorId, String email) throws Exception;
	
	/** returns the string url of a particular user's profile photo, the formats are provider spesicied **/
	String getProfilePhotoUrl(String contributorId, String email) throws Exception;
	
	/** returns the profile photo object by caching the particular user's profile photo,
	 *  knowing implementation needs to set the photo insto a known member section this method pulls from **/
	Object getProfilePhotoObject(String contributorId, String email) throws Exception;
	
	/** updates the user's status message with a short string-status **/
	void updateStatus(String statusMsg) throws Exception;
	
	/** sends an invitation to become colleagues, given a colleague's email **/
	void inviteColleague(String email) throws Exception;
	
	/** Clear cached profile information from the user's ISocialSite **/
	void clearProfileService() throws Exception;
}
