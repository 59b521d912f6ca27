package com.ibm.team.build.internal.engine;

/**
 * IRequestHandlerProperties contains the java keys of the properties used to hold values passed between the plugin and the main engine.
 * 
 */
public interface IRequestHandlerProperties {
    /**
     * Changing any of these values breaks the exchange of properties between the plugin and the
     * main engine, since both sides look values up by these exact keys.
     */
    public static final String PROPERTY_REQUEST_UUID = "requestUUID"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_DEFINITION_ID = "buildDefinitionId"; //$NON-NLS-1$
    public static final String PROPERTY_REPOSITORY_ADDRESS = "repositoryAddress"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_LABEL = "buildLabel"; //$NON-NLS-1$
    public static final String PROPERTY_LABEL_PREFIX = "buildLabelPrefix"; //$NON-NLS-1$
    public static final String PROPERTY_PERSONAL_BUILD = "personalBuild"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_REQUESTER_USER_ID = "buildRequesterUserId"; //$NON-NLS-1$
    public static final String PROPERTY_DISABLE_DESTROY_PARTICIPANT = "disableDestroyParticipant"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_ENGINE_HOSTNAME = "buildEngineHostName"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_ENGINE_ID = "buildEngineId"; //$NON-NLS-1$
    
    /**
     * Unlike the keys above, this key and the Ant key below carry the "team.build." prefix.
     */
    public static final String REPORT_STATISTICS_PROPERTY = "team.build.reportStatistics"; //$NON-NLS-1$

    /**
     * This property determines whether to use ANT_HOME environment variable when resolving Ant installations for Ant based build types.
     * Setting it to true results to using the value of the ANT_HOME environment variable for the installation directory
     */
    public static final String PROPERTY_USE_ANT_HOME_VARIABLE = "team.build.useAntHomeVariable"; //$NON-NLS-1$
    /**
     * The engine version is handed over under this key.
     */
    public static final String PROPERTY_BUILD_ENGINE_VERSION = "teamBuildEngineVersion"; //$NON-NLS-1$
}
