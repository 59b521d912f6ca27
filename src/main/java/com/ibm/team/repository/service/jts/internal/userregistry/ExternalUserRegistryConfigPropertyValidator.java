/*
 * Validates a change to the "user.registry.type" configuration property, using the license checker
 * and servlet configuration service supplied in the services map. A null or blank value fails at
 * once. Otherwise the value is tested against OIDC mode, the providers known to a freshly created
 * UserRegistryProviderRegistry, and the LDAP license. A failed test stores an error status under
 * the property key, with a message chosen by license and OIDC state. The registry built for each
 * check is stopped in a finally block. The two-argument overload always throws, so callers must
 * pass the services map.
 */
package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ILicenseChecker;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.IServletConfigurationService;
import com.ibm.team.repository.service.jts.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public class ExternalUserRegistryConfigPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {
    /**
     * Key of the validated property, also used as the key of any error in the returned map.
     */
    private static final String USER_REGISTRY_TYPE =
        "user.registry.type"; //$NON-NLS-N$

    /**
     * Type names used in the error messages. The OIDC check compares them case-sensitively, but
     * checkForLDAPLicense ignores case.
     */
    private static final String LDAP_REGISTRY_TYPE =
        "LDAP";

    private static final String LDAP_LOCAL_GROUP_REGISTRY_TYPE =
        "LDAPLocalGroup";

    private static final String LIBERTY_REGISTRY_TYPE =
        "LIBERTY";
    
    private static final String TOMCAT_REGISTRY_TYPE =
        "TOMCAT"; 
    
    private static final String UNSUPPORTED_REGISTRY_TYPE =
        "UNSUPPORTED";

    /**
     * Matched ignoring case, so "detect" also selects detection.
     */
    private static final String REGISTRY_TYPE_DETECT =
        "DETECT";

    /**
     * Operation name that the license checker is asked about.
     */
    private static final String SUPPORTS_LDAP =
        "com.ibm.team.repository.support.ldap"; //$NON-NLS-N$
    
    private final static Log LOGGER = LogFactory.getLog(ExternalUserRegistryConfigPropertyValidator.class);

    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> changes, boolean bulk,
        Map<String, Object> services) {
        Map<String, IStatus> results = new HashMap<String, IStatus>(2);
        // When the inherited shouldValidate check fails, the empty map is returned, which counts
        // as no errors.
        if (shouldValidate(changes, bulk, services)) {
            String userRegistryType = (String) changes.get(USER_REGISTRY_TYPE);
            // A value that is only whitespace is rejected just like null. The early return means
            // no services or registries are touched.
            if (userRegistryType == null || userRegistryType.trim().length() == 0) {
                String errorMsg = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.UserRegistryTypeMustNotBeNull");
                IStatus status = createError(errorMsg);
                results.put(USER_REGISTRY_TYPE, status);
                return results;
            }
            // Either service may be missing from the map. A missing license checker counts as LDAP
            // being supported.
            ILicenseChecker checker = (ILicenseChecker) services.get(ILicenseChecker.class.getName());
            IServletConfigurationService confs =
                (IServletConfigurationService) services.get(IServletConfigurationService.class.getName());
            boolean validUserRegistry = isValidUserRegistryType(userRegistryType, checker, confs);
            if (!validUserRegistry) {
                String errorMsg = null;
                // The message depends on licensing. When LDAP is licensed, OIDC mode gets its own
                // message and other cases list all five type names. When it is not licensed, only
                // Liberty, Tomcat and Unsupported are listed.
                if (supportsLDAP(checker)) {
                    if(isRunningInOIDCMode(confs)) {
                        errorMsg = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.InvalidUserRegistryTypeOIDC");
                    }else {
                        String errorMsgPattern = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.InvalidUserRegistryType");
                        errorMsg = NLS.bind(errorMsgPattern, LDAP_REGISTRY_TYPE, new Object[] {LDAP_LOCAL_GROUP_REGISTRY_TYPE, LIBERTY_REGISTRY_TYPE,
                                TOMCAT_REGISTRY_TYPE, UNSUPPORTED_REGISTRY_TYPE});
                    }
                } else {
                    String errorMsgPattern =
                        Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.InvalidUserRegistryTypeNoLDAP");
                    errorMsg =
                        NLS.bind(errorMsgPattern, LIBERTY_REGISTRY_TYPE, new Object[] {TOMCAT_REGISTRY_TYPE, UNSUPPORTED_REGISTRY_TYPE});
                }
                IStatus status = createError(errorMsg);
                results.put(USER_REGISTRY_TYPE, status);
            }
        }
        return results;
    }

    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> changes, boolean bulk) {
        // Always throws, because this validator needs the services map.
        throw new UnsupportedOperationException("Service dependencies are needed to validate the configuration properties for " + this.getClass().getName());  //$NON-NLS-1$
    }

   
    private boolean isRunningInOIDCMode(IServletConfigurationService confs) {
        // OIDC mode requires both the application-level OIDC flag and active SSO authentication.
        if(AppModeUtil.isOidcEnabled() && confs.isSsoAuthenticationActivated()) {
            return true;
        }
        return false;
    }

    private boolean isValidUserRegistryType(String userRegistryType, ILicenseChecker licenseChecker, IServletConfigurationService confs) {
        UserRegistryProviderRegistry userRegistryProviderRegistry = null;
        boolean licensed;
        try {
            // In OIDC mode only the exact strings "LDAP" and "UNSUPPORTED" get past this check.
            // For example, "ldap" or "DETECT" returns false before any registry is created.
            if(isRunningInOIDCMode(confs) && !userRegistryType.equals(LDAP_REGISTRY_TYPE) && !userRegistryType.equals(UNSUPPORTED_REGISTRY_TYPE)) {
                return false;
            }
            userRegistryProviderRegistry = new UserRegistryProviderRegistry();
            boolean isDetectRegistryType = isDetectRegistryType(userRegistryType);
            // DETECT skips the provider lookup and the license check entirely.
            if (isDetectRegistryType)
                return validateDetectRegistryType(userRegistryProviderRegistry);
            else {
                try {
                    // An unknown type is treated as invalid whether the lookup returns null or
                    // throws IllegalArgumentException.
                    IUserRegistryProvider provider = userRegistryProviderRegistry.getProvider(userRegistryType);
                    if (provider == null) {
                        return false;
                    }
                    // A known registry type is valid only if its license allows it
                    licensed = checkForLDAPLicense(userRegistryType, licenseChecker);
                } catch (IllegalArgumentException ex) {
                    return false;
                }
                catch (TeamRepositoryException e) {
                    LOGGER.error("Error creating a user registry provider", e); //$NON-NLS-1$
                    return false;
                }
            }
        } finally {
            // Runs on every return path, including the early returns inside the try, so each
            // created registry is stopped exactly once.
            if (userRegistryProviderRegistry != null) {
                userRegistryProviderRegistry.stop();
            }
        }

        // Only reached from the non-DETECT branch after a provider was found, which is the one
        // path where licensed is assigned.
        return licensed;
    }

    private boolean checkForLDAPLicense(String userRegistryType, ILicenseChecker licenseChecker) {
        if (supportsLDAP(licenseChecker)) {
            // LDAP is licensed
            return true;
        }
        String userRegistryTypeInLowerCase = userRegistryType.toLowerCase(Locale.ROOT);
        // Example: without the LDAP license, "ldapLocalGroup" lowercases to a match and returns
        // false, while "TOMCAT" returns true.
        if (userRegistryTypeInLowerCase.equals(LDAP_REGISTRY_TYPE.toLowerCase(Locale.ROOT)) ||
            userRegistryTypeInLowerCase.equals(LDAP_LOCAL_GROUP_REGISTRY_TYPE.toLowerCase(Locale.ROOT))) {
            return false;
        }
        return true;
    }

    private boolean supportsLDAP(ILicenseChecker checker) {
        // A null checker means no licensing restriction, so LDAP counts as supported.
        return checker != null ? checker.isOperationAllowed(SUPPORTS_LDAP)
            : true;
    }

    private boolean isDetectRegistryType(String userRegistryType) {
        return userRegistryType.equalsIgnoreCase(REGISTRY_TYPE_DETECT);
    }

    private boolean validateDetectRegistryType(UserRegistryProviderRegistry userRegistryProviderRegistry) {
        List<String>descriptors = userRegistryProviderRegistry.getDescriptors();
        // Returns true at the first provider that reports a detected registry. The first exception
        // returns false without trying the remaining descriptors. An empty list, or no detection
        // at all, still returns true.
        for (String descriptor : descriptors) {
            try {
                IUserRegistryProvider provider =
                    userRegistryProviderRegistry.getProvider(descriptor);
                if (provider.isRegistryDetected()) {
                    return true;
                }
            } catch (Throwable e) {
                LOGGER.error("Error creating a user registry provider", e); //$NON-NLS-1$
                return false;
            }
        }
        return true;
    }
}
