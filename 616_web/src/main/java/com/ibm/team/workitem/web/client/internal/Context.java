package com.ibm.team.workitem.web.client.internal;

import com.ibm.team.workitem.api.common.connectors.IDataConnector;
import com.ibm.team.workitem.api.common.providers.IContext;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

public class Context extends ConfigurationParameters implements IContext {

	private String fWorkflowAction;

	public Context(Object jsonObject, String wa) {
		super(jsonObject);
		fWorkflowAction = wa;
	}

	/**
	 * Always returns null, so no data connector is available through this context.
	 */
	public IDataConnector getDataConnector(String id) {
		return null;
	}

	/**
	 * The project area comes from the current window context, not from the configuration.
	 */
	public String getProjectAreaId() {
		return WindowContext.getCurrentProjectArea().itemId;
	}

	/**
	 * Returns the value just assigned.
	 */
	public String setWorkflowAction(String wa) {
		return fWorkflowAction = wa;
	}

	public String getWorkflowAction() {
		return fWorkflowAction;
	}
}
