/*
 * Carries the inputs of a user data lookup: an admin HTTP context, the URI for searching
 * contributors and a user id. Each is held as an attribute under a key prefixed with this class's
 * canonical name. They are set before the task reads them back through the getters, and clear
 * removes all three keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * Inputs for {@link com.ibm.team.lpa.common.tasks.GetUserDataTask}
 * 
 * 
 */
public class GetUserDataTaskInput extends AbstractTaskIO {

    private static final String NS = GetUserDataTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String ADMIN_CONTEXT = NS + "ADMIN_CONTEXT"; //$NON-NLS-1$
    private static final String SEARCH_CONTRIBUTORS_URI = NS + "SEARCH_CONTRIBUTORS_URI"; //$NON-NLS-1$
    /**
     * Same short name as USER_ID in GetUserDataTaskOutput, but the class-name prefix keeps the two
     * keys apart. A value set here is stored under a different key from the one the output's
     * getUserId reads.
     */
    private static final String USER_ID = NS + "USER_ID"; //$NON-NLS-1$

    public GetUserDataTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(ADMIN_CONTEXT);
        removeAttribute(SEARCH_CONTRIBUTORS_URI);
        removeAttribute(USER_ID);
    }

    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public URI getSearchContributorsUri() {
        return getUriAttribute(SEARCH_CONTRIBUTORS_URI);
    }

    public String getUserId() {
        return getStringAttribute(USER_ID);
    }

    public void setAdminHttpContext(HttpContext adminHttpContext) {
        setAttribute(ADMIN_CONTEXT, adminHttpContext);
    }

    public void setSearchContributorsUri(URI searchContributorsUri) {
        setAttribute(SEARCH_CONTRIBUTORS_URI, searchContributorsUri);
    }

    public void setUserId(String userId) {
        setAttribute(USER_ID, userId);
    }

}
