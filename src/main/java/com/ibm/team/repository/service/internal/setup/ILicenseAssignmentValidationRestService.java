package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;

/**
 * One call validates every listed id and returns the statuses together as a single array.
 */
public interface ILicenseAssignmentValidationRestService extends ITeamModelledRestService {

    /**
     * Validate user license assignments from setup wizard
     * 
     * @param parms
     * @return status of user license assignments
     * @throws TeamRepositoryException
     */
    public PropertyStatusDTO[] postValidateLicenseAssignment( ParamLicenseAssignmentsIds licenseAssignmentsIds ) throws TeamRepositoryException;

    public static class ParamLicenseAssignmentsIds implements IParameterWrapper {
        /**
         * Public array with no defensive copy, so the service reads whatever array the caller set.
         */
        public String[] licenseIds;
    }
}
