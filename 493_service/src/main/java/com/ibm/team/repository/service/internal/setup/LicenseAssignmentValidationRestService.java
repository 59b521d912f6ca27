/*
 * Checks a set of license ids chosen on the setup page and returns error statuses instead of
 * throwing for ordinary problems. Each id that is still an unactivated trial gets its own error.
 * The whole set is then tested through the license admin REST service, and a failure there adds
 * one more error. An empty result array means the assignment passed.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.ILicenseAdminRestService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.setup.nls.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered through ILicenseAssignmentValidationRestService, whose name the page descriptor puts
 * into its test service entries.
 */
public class LicenseAssignmentValidationRestService extends AbstractService implements ILicenseAssignmentValidationRestService {

    @Override
    public PropertyStatusDTO[] postValidateLicenseAssignment(ParamLicenseAssignmentsIds params) throws TeamRepositoryException {
        List<PropertyStatusDTO> result = new ArrayList<PropertyStatusDTO>();

        // An empty id list, which the page sends for the no-license option, skips every check and
        // returns an empty array.
        if (params.licenseIds.length != 0) {
            for (String licenseId : params.licenseIds) {
                // needsActivation and the message lookup each fetch the full license info again
                // for this id.
                if (needsActivation(licenseId)) {
                    result.add(createStatusDTO(licenseId, StatusCode.ERROR_LITERAL, getNeedsActivationErrorMessage(licenseId)));
                }
            }

            // The combined test runs even when activation errors were already found, so both kinds
            // of error can appear together.
            PropertyStatusDTO testLicenseResult = testLicenseAssignment(params.licenseIds);
            if (testLicenseResult != null) {
                result.add(testLicenseResult);
            }

        }

        return result.toArray(new PropertyStatusDTO[0]);
    }

    private String getNeedsActivationErrorMessage(String licenseId) throws TeamRepositoryException {
        IContributorLicenseType license = getLicense(licenseId);
        return NLS.bind(Messages.getClientString("LicenseAssignmentValidationRestService.LicenseNeedsActivation"), license.getProductName(), license.getName()); //$NON-NLS-1$
    }

    private PropertyStatusDTO testLicenseAssignment(String[] licenseIds) {
        ILicenseAdminRestService.ParamLicenseAssignments assignments = new ILicenseAdminRestService.ParamLicenseAssignments();
        assignments.licenseIds = licenseIds;

        try {
            getLicenseAdminRestService().postTestLicenseAssignments(assignments);
            return null;
        } catch (TeamRepositoryException e) {
            // The name is null because this failure applies to the whole set of ids, not to one
            // license.
            return createStatusDTO(null, StatusCode.ERROR_LITERAL, e.getMessage());
        }
    }

    private ILicenseAdminRestService getLicenseAdminRestService() {
        return (ILicenseAdminRestService) getService(ILicenseAdminRestService.class);
    }

    /**
     * Scans every license type for a matching id. An id that is not found raises
     * TeamRepositoryException, which ends the whole validation instead of becoming a status entry.
     */
    private IContributorLicenseType getLicense(String licenseId) throws TeamRepositoryException {
        ILicenseAdminRestService.ParamLicenseId licenseParm = new ILicenseAdminRestService.ParamLicenseId();
        licenseParm.licenseId = licenseId;

        ILicensesInfo2 licenseInfo = getLicenseAdminRestService().getLicenseInfo();

        for (Object o : licenseInfo.getTypes()) {
            IContributorLicenseType license = (IContributorLicenseType) o;
            if (license.getId().equals(licenseId)) {
                return license;
            }
        }

        throw new TeamRepositoryException(String.format("Internal Error: could not find license with id '%s'. All license: %s", licenseId, //$NON-NLS-1$
                licenseInfo.getTypes()));
    }

    private boolean needsActivation(String licenseId) throws TeamRepositoryException {
        // Only the hasUnactivatedTrial flag is checked here; no expiration time is compared.
        return getLicense(licenseId).hasUnactivatedTrial();
    }

    /**
     * Per-license errors pass the license id as the name so the status can be tied to that
     * license; the implementation class is always this service.
     */
    private PropertyStatusDTO createStatusDTO(String name, StatusCode statusCode, String message) {
        PropertyStatusDTO propDto = DtoFactory.eINSTANCE.createPropertyStatusDTO();

        propDto.setCode(statusCode);
        propDto.setMessage(message);
        propDto.setImplementationClassName(LicenseAssignmentValidationRestService.class.getName());
        propDto.setName(name);

        return propDto;
    }

}
