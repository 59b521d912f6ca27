/*
 * Declares nightly LDAP user synchronization operations: starting a run, aborting one and reading
 * its progress as an int. Also holds string constants naming a category, an action and six change
 * types.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface ILDAPNightlySyncService {
    public static final String CATEGORY_LDAPNightlySync = "LDAPNightlySync";
    public static final String ACTION = "Action";
    public static final String CHANGETYPE_Imported = "Imported";
    public static final String CHANGETYPE_Updated = "Updated";
    public static final String CHANGETYPE_Ambiguous = "Ambiguous";
    public static final String CHANGETYPE_Error = "Error";
    public static final String CHANGETYPE_Invalid = "Invalid";
    public static final String CHANGETYPE_Dangling = "Dangling";
	public void synchronizeUsers() throws TeamRepositoryException;
	public void abortUserSynchronization() throws TeamRepositoryException;
	public int getSynchronizationProgress() throws TeamRepositoryException;
}
