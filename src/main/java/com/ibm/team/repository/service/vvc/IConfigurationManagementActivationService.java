package com.ibm.team.repository.service.vvc;

/**
 * Service exposing a single activation flag for configuration management.
 */
public interface IConfigurationManagementActivationService {

    /**
     * True when configuration management is activated.
     */
    boolean isActivated();

}
