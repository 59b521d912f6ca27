/*
 * Aggregates asynchronous task resources under one name with the same "AsynchTask" type as the
 * tasks it groups; unlike the cache and request rollups, it passes no rollup object to its parent
 * constructor.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IActiveAsynchTask;
import com.ibm.team.server.monitoring.resources.IActiveAsynchTaskRollup;

public class ActiveAsynchTaskRollup extends ActiveResourceRollup<IActiveAsynchTask, IActiveAsynchTaskRollup>
            implements IActiveAsynchTaskRollup
{

    private static final long serialVersionUID = 1L;

    ActiveAsynchTaskRollup(String name)
    {
        super(name);
    }


    public String getType() {
       
        return "AsynchTask";
    }


   
}
