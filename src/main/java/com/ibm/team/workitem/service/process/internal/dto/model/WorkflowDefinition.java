/*
 * Declares a workflow definition: a string id plus a typed list of Workflow objects.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

public interface WorkflowDefinition {
    String getId();

    void setId(String value);

    void unsetId();

    boolean isSetId();

    List<Workflow> getWorkflows();

    void unsetWorkflows();

    boolean isSetWorkflows();
}
