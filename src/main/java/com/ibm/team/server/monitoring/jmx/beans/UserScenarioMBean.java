/*
 * Management interface for a user scenario, giving its name, activity count and client-defined ID,
 * plus a dump rendered for a given content type and child count.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import com.ibm.team.server.monitoring.resources.serialize.SerializationException;
import com.ibm.team.server.monitoring.resources.serialize.UnknownContentTypeException;

public interface UserScenarioMBean extends ResourceInstanceMBean, DismissibleMBean
{
    @Override
    String getName();

    int getNumActivities();

    String getClientDefinedID();

    String dump(String contentType, int numChildren) throws UnknownContentTypeException, SerializationException;
}
