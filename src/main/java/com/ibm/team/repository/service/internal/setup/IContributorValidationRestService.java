/*
 * Declares a REST service that checks the user ID, name, email address and password entered for a
 * contributor in the setup wizard, and returns an array of PropertyStatusDTO entries that describe
 * the status of those values.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;

public interface IContributorValidationRestService extends ITeamModelledRestService {

    /**
     * Validate contributor information from setup wizard
     * 
     * @param parms
     * @return status of contributor values
     * @throws TeamRepositoryException
     */
    public PropertyStatusDTO[] postValidateContributor( ParmsPostContributor parms ) throws TeamRepositoryException;

    /**
     * Public fields carry the values. Each constant holds the exact name of its matching field, so
     * USER_ID is "userId" and EMAIL_ADDRESS is "emailAddress", which lets code refer to a
     * parameter by name.
     */
    public static final class ParmsPostContributor implements IParameterWrapper {
        public static final String USER_ID = "userId";
        public static final String NAME = "name";
        public static final String EMAIL_ADDRESS = "emailAddress";
        public static final String PASSWORD = "password";
        public String userId;
        public String name;
        public String emailAddress;
        public String password;
    }
}
