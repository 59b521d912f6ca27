/*
 * Management interface for one recorded activity on a thread, covering its timing, completion
 * flag, problem counts, the scenario it belongs to, dismissal, and a call-tree dump.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import com.ibm.team.server.monitoring.resources.serialize.SerializationException;
import com.ibm.team.server.monitoring.resources.serialize.UnknownContentTypeException;

import java.util.Date;

public interface ActivityMBean extends BaseMBean, DismissibleMBean
{
    long getThreadID();

    String getThreadName();

    Date getStartDate();

    Date getFinishDate();

    long getDuration();

    long queryProblemCount();

    long getRegisteredProblemCount();

    boolean isDone();

    void setDone(boolean done);

    String getName();

    String getFullName();

    String getScenarioName();

    String getScenarioID();

    /**
     * Renders the call tree for a problem ID in the given content type; failures surface as
     * UnknownContentTypeException or SerializationException.
     */
    String dumpCallTree(String contentType, long problemID) throws UnknownContentTypeException, SerializationException;
}
