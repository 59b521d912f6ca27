/*
 * Declares a REST service that validates a public URI using the configuration-validation
 * parameters defined in IServerConfigurationRestService. It reports the outcome as an array of
 * PropertyStatusDTO entries or throws TeamRepositoryException.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;

public interface IPublicUriValidationRestService extends ITeamModelledRestService {

    /**
     * Validate public URI
     * 
     * @param parms
     * @throws TeamRepositoryException
     */
    public PropertyStatusDTO[] postValidatePublicUri( IServerConfigurationRestService.ParamsConfigurationValidation parms ) throws TeamRepositoryException;

}
