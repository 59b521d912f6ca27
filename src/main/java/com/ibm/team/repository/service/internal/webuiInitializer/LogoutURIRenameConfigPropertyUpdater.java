/*
 * Keeps the web logout URI setting in step with a server rename. The rename event handler does
 * nothing; the work is in getTeamServerPropertiesConfigurationFileChanges, which reads
 * web.logouturi as configured for ConfigPropertyInitializer, finds which renamed URL is a prefix
 * of it, and returns a change that rewrites that prefix. It returns null when the property is
 * blank or no renamed URL matches.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.AbstractServerRenameHandler;

import java.util.Map;

public class LogoutURIRenameConfigPropertyUpdater extends AbstractServerRenameHandler
{

     /**
     * The name of the property.
     */
    private static final String PROPERTY_LOGOUT_URI = "web.logouturi"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public LogoutURIRenameConfigPropertyUpdater()
	{
	}

	/**
	 * @see com.ibm.team.repository.service.mapping.AbstractServerRenameHandler#handleRenameEvent(java.util.Map)
	 */
	public void handleRenameEvent(Map<String, String> urlChanges) throws TeamRepositoryException
	{
		// do nothing; behaviour is in getTeamServerPropertiesConfigurationFileChanges
	}

	/**
	 * @see com.ibm.team.repository.service.mapping.AbstractServerRenameHandler#getTeamServerPropertiesConfigurationFileChanges(java.util.Map)
	 */
	public Map<Class, Map<String, String>> getTeamServerPropertiesConfigurationFileChanges(Map<String, String> urlChanges) throws TeamRepositoryException
	{
		String logoutURI = getStringConfigProperty(ConfigPropertyInitializer.class, PROPERTY_LOGOUT_URI);
		if (logoutURI == null || logoutURI.trim().length() == 0) {
			return null;
		}

		// The value is trimmed before matching and rewriting, so surrounding whitespace in the
		// stored setting does not reach the new value.
		String oldUriMatched = getPrefixMatchedValue(urlChanges.keySet(), logoutURI.trim());
		if (oldUriMatched == null) {
			//no match with anything in urlChanges
			return null;
		}
		
		String newValue = getPrefixAdjustedNewValue(logoutURI.trim(), oldUriMatched, urlChanges.get(oldUriMatched));
		return setNewConfigPropertyValue(ConfigPropertyInitializer.class, PROPERTY_LOGOUT_URI, newValue);
	}

}
