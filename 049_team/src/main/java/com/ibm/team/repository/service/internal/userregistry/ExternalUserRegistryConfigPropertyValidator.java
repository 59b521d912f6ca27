/*
 * Checks the user.registry.type configuration property and returns a map from that property name
 * to an error status when the value is missing, blank or not an accepted registry type. An empty
 * map means the value passed. Whether LDAP counts as accepted, and which type names the error
 * message offers, depends on the license check for LDAP support.
 */
package com.ibm.team.repository.service.internal.userregistry;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class ExternalUserRegistryConfigPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {
	
	private static final String USER_REGISTRY_TYPE =  "user.registry.type"; //$NON-NLS-1$
	private static final String LDAP_REGISTRY_TYPE = "LDAP"; //$NON-NLS-1$
	private static final String TOMCAT_REGISTRY_TYPE = "TOMCAT"; //$NON-NLS-1$
	private static final String UNSUPPORTED_REGISTRY_TYPE = "UNSUPPORTED"; //$NON-NLS-1$
	private static final String SUPPORTS_LDAP = "com.ibm.team.repository.support.ldap"; //$NON-NLS-1$
	
	/**
	 * Holds lowercase names that are matched case-insensitively; "ldap" counts only while LDAP
	 * support is allowed.
	 */
	private static final List<String> USER_REGISTRY_TYPES;	
	static {
		USER_REGISTRY_TYPES = new ArrayList<String>(6); 
		USER_REGISTRY_TYPES.add("test"); //$NON-NLS-1$
		USER_REGISTRY_TYPES.add("ldap"); //$NON-NLS-1$		
		USER_REGISTRY_TYPES.add("jetty"); //$NON-NLS-1$		
		USER_REGISTRY_TYPES.add("tomcat"); //$NON-NLS-1$
		USER_REGISTRY_TYPES.add("unsupported"); //$NON-NLS-1$
		USER_REGISTRY_TYPES.add("detect"); //$NON-NLS-1$
	}
	
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {	
		final Map<String, IStatus> statuses = new HashMap<String, IStatus>(2);
		String userRegistryType = (String) properties.get(USER_REGISTRY_TYPE);
		// A null or whitespace-only value yields a single error and returns at once, without
		// checking the type.
		if (userRegistryType == null || userRegistryType.trim().length() == 0) {
			String message = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.UserRegistryTypeMustNotBeNull"); //$NON-NLS-1$
			IStatus status = createError(message);
			statuses.put(USER_REGISTRY_TYPE, status);
			return statuses;
		}
		
		boolean validUserRegistry = isValidUserRegistryType(userRegistryType);
		
		if (validUserRegistry == false) {
			String message = null;
			// The message lists LDAP among the choices only when the license allows it; otherwise
			// it names only TOMCAT and UNSUPPORTED.
			if (supportsLDAP()) {
				String pattern = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.InvalidUserRegistryType"); //$NON-NLS-1$
				message = NLS.bind(pattern, new Object[]{LDAP_REGISTRY_TYPE, TOMCAT_REGISTRY_TYPE, UNSUPPORTED_REGISTRY_TYPE});
			} else {
				String pattern = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.InvalidUserRegistryTypeNoLDAP"); //$NON-NLS-1$
				message = NLS.bind(pattern, new Object[]{TOMCAT_REGISTRY_TYPE, UNSUPPORTED_REGISTRY_TYPE});
			}
			IStatus status = createError(message);
			statuses.put(USER_REGISTRY_TYPE, status);
		}
		return statuses;
	}

	private boolean isValidUserRegistryType(String userRegistryType) {
		// For example, "Tomcat" becomes "tomcat", which is in the list, so it is valid; "LDAP"
		// becomes "ldap", which is also in the list, but without LDAP support the method returns
		// false.
		String userRegistryTypeInLowerCase = userRegistryType.toLowerCase();
		boolean validUserRegistry = USER_REGISTRY_TYPES.contains(userRegistryTypeInLowerCase);
		if (supportsLDAP() == false && validUserRegistry == true) {
			return userRegistryTypeInLowerCase.equals(LDAP_REGISTRY_TYPE.toLowerCase()) == false;
		}
		return validUserRegistry;
	}

	private boolean supportsLDAP() {
		// Asks the license checker whether the LDAP support operation is allowed.
		return getLicenseChecker().isOperationAllowed(SUPPORTS_LDAP);
	}

}
