package com.ibm.team.repository.tests.common.service;

/**
 * Service for tests relating to missing plug-ins
 */
public interface IMissingDependencyService {

    /** option to configure server to not require restart */
    public static final String NO_START_CONFIG_PROPERTY = "noRestartRequired"; //$NON-NLS-1$

}
