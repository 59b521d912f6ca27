/*
 * Holds the result of a user search, a single UUID string stored under a key prefixed with this
 * class's canonical name, which setUserUuid writes, getUserUuid reads and clear removes.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class SearchUserTaskOutput extends AbstractTaskIO {

    private static final String NS = (new StringBuilder(String.valueOf(SearchUserTaskOutput.class.getCanonicalName()))).append(".").toString();
    /**
     * Built at class load, so the key exists before any instance is created.
     */
    private static final String USER_UUID = (new StringBuilder(String.valueOf(NS))).append( "USER_UUID" ).toString();  
    
    public SearchUserTaskOutput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(USER_UUID);
    }

    public void setUserUuid(String uuid)    {
        setAttribute(USER_UUID, uuid);
    }
   
    public String getUserUuid()    {
        return (String)getAttribute(USER_UUID);
    }    

}
