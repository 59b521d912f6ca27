/*
 * Represents one asynchronous task as a monitored resource named by the given string and typed
 * "AsynchTask"; its constructor is package-private, so only this package creates instances.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IActiveAsynchTask;

public class ActiveAsynchTask extends ActiveResource implements IActiveAsynchTask {

    private static final long serialVersionUID = 1L;

    ActiveAsynchTask(String name)
    {
        super(name);
    }


    public String getType() {
       
        return "AsynchTask";
    }


   
}
