/*
 * Checks the default license ID list of a repository configuration against the license admin
 * service found in the supplied service map. The three-argument validateProperties runs the check
 * only on a non-fast pass that shouldValidate allows. The list is parsed and each ID is asked for
 * validity; only if no ID raised a warning or error are all IDs then tried together with
 * testLicenseAssignments. Every problem is filed under the one key "default.licenseid.list", so a
 * later problem replaces an earlier one in the returned map. The two-argument validateProperties
 * throws, because this validation needs the service map.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Validates the configuration properties of the default license provider service
 */
public class DefaultLicenseProviderServiceConfigurationValidator extends AbstractRepositoryConfigurationPropertyValidator {
    /**
     * Returns an empty map, never null, when fast is true or shouldValidate declines; fast is
     * tested first, so shouldValidate is not consulted on fast passes.
     */
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast, Map<String, Object> service) {
        Map<String, IStatus> problems = new HashMap<>();
        if (!fast && shouldValidate(properties, fast, service)) {
            problems.putAll(validateLicenseIdListProp(properties, service));
        }
        return problems;
    }

    private Map<String, IStatus> validateLicenseIdListProp(Map<String, Object> properties, Map<String, Object> service) {
        String[] defaultLicenseIdList = getDefaultLicenseIdList(properties);
        // An unset or blank property yields no problems; testing the first element also catches a
        // list that parsed to a single null or whitespace entry.
        if (defaultLicenseIdList == null || defaultLicenseIdList.length == 0 || defaultLicenseIdList[0] == null
            || defaultLicenseIdList[0].trim().isEmpty()) {
            return new HashMap<>();
        }
        return validateDefaultLicenseIds("default.licenseid.list", service, //$NON-NLS-1$
            defaultLicenseIdList);
    }

    /**
     * Example: for IDs "a" and "b", where "a" is unknown and checking "b" throws, the map ends
     * with only the error for "b", because both results are stored under propertyName.
     */
    private Map<String, IStatus> validateDefaultLicenseIds(String propertyName, Map<String, Object> service, String... defaultLicenseIds) {
        Map<String, IStatus> problems = new HashMap<>();
        if (defaultLicenseIds == null || defaultLicenseIds.length == 0) {
            return problems;
        }

        for (String defaultLicenseId : defaultLicenseIds) {
            try {
                boolean hasValidLicenseId = isValidLicenseId(defaultLicenseId, service);
                if (!hasValidLicenseId) {
                    // License ID does not exist
                    IStatus invalidLicenseIdError = createWarning(NLS.bind(Messages
                        .getClientString("LicenseServiceConfigurationValidator.InvalidLicenseId"), //$NON-NLS-1$
                        defaultLicenseId));
                    problems.put(propertyName, invalidLicenseIdError);
                }
            } catch (TeamRepositoryException e) {
                // An internal server error occurred when trying to validate
                // the licence ID.
                IStatus errorValidatingLicenseId = createError(NLS.bind(Messages
                    .getClientString("LicenseServiceConfigurationValidator.ErrorValidatingLicenseID"), //$NON-NLS-1$
                    defaultLicenseId));
                problems.put(propertyName, errorValidatingLicenseId);
            }
        }

        // The joint assignment test runs only when every individual ID check passed; its error
        // message carries the whole ID array and the exception's message.
        boolean noErrorsOrWarnings = !hasErrors(problems) && !hasWarnings(problems);
        if (noErrorsOrWarnings) {
            // Test assigning the licenses
            try {
                testLicenseAssignment(defaultLicenseIds, service);
            } catch (TeamRepositoryException e) {
                // If the local repository state does not have the requested licenses assigned to
                // it, or an internal exception occurs, then return an error
                IStatus invalidLicenseAssignment = createError(NLS.bind(Messages
                    .getClientString("DefaultLicenseProviderServiceConfigurationValidator.InvalidLicenseAssignment"), //$NON-NLS-1$
                    Arrays.toString(defaultLicenseIds), e.getMessage()));
                problems.put(propertyName, invalidLicenseAssignment);
            }
        }

        return problems;
    }

    private void testLicenseAssignment(String[] defaultLicenseIds, Map<String, Object> services) throws TeamRepositoryException {
        // The service is looked up in the map by the interface's fully qualified class name, the
        // same key isValidLicenseId uses.
        ILicenseAdminService2 licenseAdminService = getLicenseAdminService(services);
        licenseAdminService.testLicenseAssignments(defaultLicenseIds);
    }

    /**
     * Not supported since the service dependencies are needed to validate the properties
     */
    public Map<String, IStatus> validateProperties(Map<String, Object> settings, boolean fast) {
        throw new UnsupportedOperationException(
            "The configuration properties cannot be validated without the service dependencies.");
    }

    /**
     * Asks the license admin service whether a given license ID exists
     * 
     * @param licenseId the license id to check
     * @return true if the license id exists, false otherwise
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("deprecation")
    private boolean isValidLicenseId(String licenseId, Map<String, Object> services) throws TeamRepositoryException {
        ILicenseAdminService2 licenseAdminService = (ILicenseAdminService2)services.get(ILicenseAdminService2.class
            .getName());
        return licenseAdminService.isValidLicense(licenseId);
    }

    private String[] getDefaultLicenseIdList(Map<String, Object> properties) {
        // The raw property must be a String for this cast;
        // DefaultLicenseProviderService.parseDefaultLicenseIdsString splits it, and the resulting
        // collection is copied into an array.
        String defaultLicenseIdListString = (String)properties.get("default.licenseid.list"); //$NON-NLS-1$
        return DefaultLicenseProviderService.parseDefaultLicenseIdsString(defaultLicenseIdListString).toArray(
            new String[0]);
    }

    private ILicenseAdminService2 getLicenseAdminService(Map<String, Object> services) {
        return (ILicenseAdminService2)services.get(ILicenseAdminService2.class.getName());
    }
}
