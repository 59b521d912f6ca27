/*
 * Management interface for a runnable server diagnostic identified by ID, title and description;
 * running it may throw TeamRepositoryException or TransformException.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.server.monitoring.diagnostics.transformer.TransformException;

public interface ServerDiagnosticMBean extends BaseMBean
{
    void run() throws TeamRepositoryException, TransformException;

    String getTitle();

    String getId();

    String getDescription();
}
