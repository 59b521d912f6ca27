package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The registration handler service definition.
 */
@AllowAnonymousAccess
public interface IRegistrationHandlerService extends ITeamRestService {

    /**
     * Input parameter name to initiate finalization.
     */
    public static final String FINALIZE = "finalize";

    /**
     * Input parameter name to initiate finalization if needed.
     */
    public static final String FINALIZE_IF_NEEDED = "finalizeIfNeeded";

    /**
     * Response parameter name for the administrator user following
     * finalization.
     */
    public static final String FINALIZE_ADMIN_USER = "finalizeAdminUser";

    /**
     * Response parameter name to indicate whether finalization is needed.
     */
    public static final String FINALIZATION_NEEDED = "finalizationNeeded";

    /**
     * Response parameter name to return the root discovery service URL.
     */
    public static final String DISCOVERY_SERVICE = "discoveryService";

    /**
     * Response parameter name to return the unique identifier of the friend
     * application.
     */
    public static final String APP_ID = "appId";
    
    /**
     * Response parameter to return the JTS friend registration key.
     */
    public static final String JTS_KEY = "jtsKey";
    
    /**
     * Response parameter to return the JTS friend registration version.
     */
    public static final String JTS_VERSION = "jtsVersion";

    /**
     * Response parameter name to return the OAuth consumer key.
     */
    public static final String KEY = "key";

    /**
     * Response parameter name to return the JFS root services URL of this
     * consuming application.
     */
    public static final String ROOTSERVICES = "rootservices";

    /**
     * Response parameter name to return the JFS application root URL of this
     * consuming application.
     */
    public static final String ROOTURL = "rooturl";

    /**
     * Response parameter name to return the OAuth consumer secret.
     */
    public static final String SECRET = "secret";

    /**
     * Response parameter name to return the title of the application.
     */
    public static final String TITLE = "title";
}
