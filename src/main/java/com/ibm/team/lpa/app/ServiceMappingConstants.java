package com.ibm.team.lpa.app;

/**
 * Sub-path segments resolved from the service context root. Each value is a bare segment with no
 * leading or trailing slash. Renaming one moves that service's endpoint for every client that
 * addresses it. The values must stay distinct, because two services sharing a segment could not be
 * told apart by path.
 */
public interface ServiceMappingConstants
{
    /**
     * Constant used to define the sub-paths from contextRoot of the Task Status storage service
     */
    public static final String TASK_STATUS_STORAGE_SERVICE = "jobs";
    /**
     * Constant used to define the sub-paths from contextRoot of the PreAuth service
     */
    public static final String CHECK_AUTH_SERVICE = "check-auth";
    /**
     * Constant used to define the sub-paths from contextRoot of the Application service
     */
    public static final String APPLICATION_SERVICE = "applications";
    /**
     * Constant used to define the sub-paths from contextRoot of the Project Area service
     */
    public static final String PROJECT_SERVICE = "projects";
    /**
     * Constant used to define the sub-paths from contextRoot of the client member service
     */
    public static final String MEMBER_SERVICE = "members";
    /**
     * Constant used to define the sub-paths from contextRoot of the Callback provided
     * to the Application Server to send roles-updates
     */
    public static final String ROLES_CALLBACK_SERVICE = "roles-callback";
    /**
     * Constant used to define the sub-paths from contextRoot of the Domain service
     */
    public static final String DOMAIN_SERVICE = "domains";
    /**
     * Constant used to define the sub-paths from contextRoot of the Context service
     */
    public static final String CONTEXT_SERVICE = "contexts";
    /**
     * Constant used to define the sub-paths from contextRoot of the Config service
     */
    public static final String CONFIGS_SERVICE = "configs";
    /**
     * Constant used to define the sub-paths from contextRoot of the Template service
     */
    public static final String TEMPLATE_SERVICE = "templates";

    /**
     * Constant used to define the sub-paths from contextRoot of the user projects service service
     */
    public static final String USER_PROJECTS_SERVICE = "user-projects";

    /**
     * Constant used to define the sub-paths from contextRoot of the LPA Finalize Setup Service
     */
    public static final String FINALIZE_SETUP_SERVICE = "finalize-setup";

    /**
     * Constant used to define the sub-paths from contextRoot of the Link service
     */
    public static final String LINK_SERVICE = "links";

    /**
     * Constant used to define the sub-paths from contextRoot of the Sample Deployer service
     */
    public static final String SAMPLE_DEPLOY_SERVICE = "deploy-sample";
}
