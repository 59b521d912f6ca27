/*
 * Checks the configured user registry type and returns error statuses keyed by that property when
 * the type is blank or unusable. validateProperties reads the value, and isValidRegistryType
 * accepts DETECT (in any case) when provider detection passes. Any other name needs a matching
 * registry provider and, for the LDAP types, the LDAP license. supportsLDAP gives that license
 * check and also picks which error message lists the allowed types.
 */
package com.ibm.team.repository.service.internal.userregistry;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public class ExternalUserRegistryConfigPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {

    private static final String USER_REGISTRY_TYPE = "user.registry.type"; //$NON-NLS-1$
    private static final String LDAP_REGISTRY_TYPE = "LDAP"; //$NON-NLS-1$
    private static final String LDAP_LOCAL_GROUP_REGISTRY_TYPE = "LDAPLocalGroup"; //$NON-NLS-1$
    private static final String TOMCAT_REGISTRY_TYPE = "TOMCAT"; //$NON-NLS-1$
    private static final String UNSUPPORTED_REGISTRY_TYPE = "UNSUPPORTED"; //$NON-NLS-1$
    private static final String REGISTRY_TYPE_DETECT = "DETECT"; //$NON-NLS-1$
    private static final String SUPPORTS_LDAP = "com.ibm.team.repository.support.ldap"; //$NON-NLS-1$

    private static final Log LOGGER = LogFactory.getLog(ExternalUserRegistryConfigPropertyValidator.class);

    /**
     * Returns an empty map when the type is valid; otherwise the map has one error entry under
     * user.registry.type.
     */
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {

        final Map<String, IStatus> statuses = new HashMap<String, IStatus>(2);

        String userRegistryType = (String)properties.get(USER_REGISTRY_TYPE);
        // A value of only whitespace counts as missing: "  " trims to length 0 and gives the
        // must-not-be-null error without any provider lookup.
        if (userRegistryType == null || userRegistryType.trim().length() == 0)
        {
            String message = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.UserRegistryTypeMustNotBeNull"); //$NON-NLS-1$
            IStatus status= createError(message);
            statuses.put(USER_REGISTRY_TYPE, status);
            return statuses;
        }

        boolean validUserRegistry = isValidRegistryType(userRegistryType);
        if (!validUserRegistry)
        {
            String message = null;
            // With the LDAP license the message is bound with LDAP, TOMCAT and UNSUPPORTED as the
            // allowed types; without it LDAP is left out.
            if (supportsLDAP()) {
                String pattern = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.InvalidUserRegistryType"); //$NON-NLS-1$
                message = NLS.bind(pattern, LDAP_REGISTRY_TYPE, new Object[] { TOMCAT_REGISTRY_TYPE, UNSUPPORTED_REGISTRY_TYPE });
            } else {
                String pattern = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.InvalidUserRegistryTypeNoLDAP"); //$NON-NLS-1$
                message = NLS.bind(pattern, TOMCAT_REGISTRY_TYPE, new Object[] { UNSUPPORTED_REGISTRY_TYPE });
            }
            IStatus status= createError(message);
            statuses.put(USER_REGISTRY_TYPE, status);
        }
        return statuses;
    }

    private boolean isValidRegistryType(String userRegistryType) {

        // A new registry object is created for each check; this class caches none.
        UserRegistryProviderRegistry userRegistryProvider = getUserRegistryProviderRegistry();

        boolean isDetectRegistryType = isDetectRegistryType(userRegistryType);
        // DETECT is never looked up by name; it is judged only by the detection scan.
        if (isDetectRegistryType) {
            return validateDetectRegistryType(userRegistryProvider);
        } else {
            try {
                // The type is passed to getProvider exactly as entered. A null result or an
                // IllegalArgumentException both mean no provider of that name, and the type is
                // rejected.
                IUserRegistryProvider provider = userRegistryProvider.getProvider(userRegistryType);
                if (provider == null) {
                    return false;
                }
                // A provider that exists still fails if the type is an LDAP type and the license
                // is missing.
                return checkForLDAPLicense(userRegistryType);
            } catch (IllegalArgumentException iaex) {
                return false;
            } catch (TeamRepositoryException e) {
                // report this as error
                LOGGER.error("Error creating a user registry provider", e); //$NON-NLS-1$
                return false;
            }
        }
    }

    private UserRegistryProviderRegistry getUserRegistryProviderRegistry() {
        return new UserRegistryProviderRegistry();
    }

    private boolean isDetectRegistryType(String userRegistryType) {
        return userRegistryType.equalsIgnoreCase(REGISTRY_TYPE_DETECT);
    }

    /**
     * Scans descriptors in order and returns true at the first provider that reports detection. It
     * also returns true when none does or the list is empty. Any Throwable, including the
     * NullPointerException from a null provider, is logged, returns false and ends the scan.
     */
    private boolean validateDetectRegistryType(UserRegistryProviderRegistry userRegistryProviderRegistry) {
        List<String> descriptors = userRegistryProviderRegistry
                .getDescriptors();
        for (String descriptor : descriptors)     {
            try {
                IUserRegistryProvider provider = userRegistryProviderRegistry
                        .getProvider(descriptor);
                if (provider.isRegistryDetected()) {
                    return true;
                }
            } catch (Throwable e) {
                // any failure while creating a provider makes the detection invalid
                LOGGER.error("Error creating a user registry provider", e); //$NON-NLS-1$
                return false;
            }
        }
        return true;
    }

    /**
     * Always true when licensed. Otherwise only LDAP and LDAPLocalGroup are rejected, compared
     * case-insensitively, so "ldaplocalgroup" fails while "TOMCAT" passes.
     */
    private boolean checkForLDAPLicense(String userRegistryType) {
        if (supportsLDAP()) {
            return true;
        }
        String userRegistryTypeInLowerCase = userRegistryType.toLowerCase();
        if (userRegistryTypeInLowerCase.equals(LDAP_REGISTRY_TYPE.toLowerCase()) ||
            userRegistryTypeInLowerCase.equals(LDAP_LOCAL_GROUP_REGISTRY_TYPE.toLowerCase())
        ) {
            return false;
        }

        return true;
    }

    /**
     * Asks the inherited license checker about the LDAP support operation; it is queried again
     * each time a message or named-type check needs it.
     */
    private boolean supportsLDAP() {
        return getLicenseChecker().isOperationAllowed(SUPPORTS_LDAP);
    }

}
