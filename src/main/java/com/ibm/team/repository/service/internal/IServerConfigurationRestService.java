package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;

/**
 * Remote interface for reading the configuration of a service and for validating and applying
 * configuration updates (the server's advanced properties and the setup pages go through it).
 */
public interface IServerConfigurationRestService extends ITeamModelledRestService {

    public final static class ParamsGetServiceConfiguration implements IParameterWrapper {
        /**
         * The implementation class name of the service whose configuration is read.
         */
        public String implementationClassName;
    }

    public final static class ParamsConfigurationUpdates implements IParameterWrapper {
        /**
         * The updates as a JSON array; each entry names the service's implementation class, the
         * property and its new value.
         */
        public String updates;
    }

    public final static class ParamsConfigurationValidation implements IParameterWrapper {
        /**
         * The updates to validate, in the form of ParamsConfigurationUpdates.updates.
         */
        public String updates;

        /**
         * Whether the validators may skip their slower checks.
         */
        public boolean fast;
    }

    /**
     * Returns the configuration properties of the named service.
     */
    public ServiceConfigurationDTO getServiceConfiguration(ParamsGetServiceConfiguration params) throws TeamRepositoryException;

    /**
     * Applies the configuration updates.
     */
    public void postConfigurationUpdates(ParamsConfigurationUpdates params) throws TeamRepositoryException;

    /**
     * Validates the configuration updates without applying them; returns the statuses of the
     * properties that did not validate.
     */
    public PropertyStatusDTO[] postConfigurationValidation(ParamsConfigurationValidation params) throws TeamRepositoryException;
}
