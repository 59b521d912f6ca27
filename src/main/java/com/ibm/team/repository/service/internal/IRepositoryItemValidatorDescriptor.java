package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;
import com.ibm.team.repository.service.IRepositoryItemAccessValidator;

import java.util.Set;

/**
 * Standard descriptor for item access validators. These are specially handled as they must be started
 * <em>before</em> all other services.
 */
public interface IRepositoryItemValidatorDescriptor {
    /**
     * The server modes the validator applies to, as a set.
     */
    Set<IRepositoryItemAccessValidationService.ServerMode> getModes();

    String getComponentId();

    IRepositoryItemAccessValidator getValidator();

    /**
     * Start and stop may fail with TeamServiceRegistryException, which callers must handle.
     */
    void startExtensionService() throws TeamServiceRegistryException;

    void stopExtensionService() throws TeamServiceRegistryException;
}
