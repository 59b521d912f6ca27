package com.ibm.team.workitem.common.workflow;

/**
 * An action of a work item workflow, which takes a work item from one state to another.
 * Workflow actions are named by an {@link com.ibm.team.workitem.common.model.Identifier}.
 */
public interface IWorkflowAction {
}
