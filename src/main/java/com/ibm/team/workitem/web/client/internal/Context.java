package com.ibm.team.workitem.web.client.internal;

import com.ibm.team.workitem.api.common.connectors.IDataConnector;
import com.ibm.team.workitem.api.common.providers.IContext;
import com.ibm.team.workitem.web.cache.internal.Cache;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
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

	/**
	 * The tags of a work item held in the client cache, read through the tags attribute type; none
	 * when the work item is not in the cache or has no tags value.
	 */
	public String[] getWorkItemTags(String workItemId) {
		WorkItemProxy proxy = (WorkItemProxy) Cache.getItemByItemId(workItemId);
		if (proxy == null) {
			return new String[0];
		}
		ItemProxy.GetValueArgs args = new ItemProxy.GetValueArgs();
		args.path = new String[] { "attributes", WorkItemAttributes.TAGS };
		Object value = proxy.getValue(args);
		return value == null ? new String[0] : (String[]) AttributeTypes.TAGS_TYPE.getLegacyModelBinding().fromLegacy(value).toArray();
	}
}
