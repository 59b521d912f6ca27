/*
 * Exposes a user's group memberships as a list of UserGroupInformation entries.
 */
package com.ibm.es.nuvo.crawler.security.model;

import java.util.List;

public interface UserGroupInformationList {
	public List<UserGroupInformation> getUserGroups();
}
