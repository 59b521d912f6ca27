/*
 * Holds the single result of a user search, the user's UUID as a String, under a key namespaced by
 * this class's canonical name; clear removes it.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

/**
 * This class define output values for get user outgoing data
 */
public class SearchUserTaskOutput extends AbstractTaskIO {

    private static final String NS = SearchUserTaskOutput.class.getCanonicalName() + "."; //$NON-NLS-1$

    private static final String USER_UUID = NS + "USER_UUID"; //$NON-NLS-1$

    public SearchUserTaskOutput(final IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(USER_UUID);        
    }
    
    public void setUserUuid(final String uuid) {
        setAttribute(USER_UUID, uuid);
    }
    
    /**
     * Reads the raw attribute and casts it to String, so a non-String value under this key throws
     * ClassCastException here, while null passes through the cast.
     */
    public String getUserUuid() {
        return (String) getAttribute(USER_UUID);
    }
    
    
}
