/*
 * Gives access to work item tags by id, the project area id, data connectors by id and the
 * workflow action.
 */
package com.ibm.team.workitem.api.common.providers;

import com.ibm.team.workitem.api.common.connectors.IDataConnector;

/**
 * A context interface.
 */
public interface IContext extends ConfigurationParameters {
	String[] getWorkItemTags(String workItemId);
	String getProjectAreaId();
	IDataConnector getDataConnector(String connectorid);
	String getWorkflowAction();
}
