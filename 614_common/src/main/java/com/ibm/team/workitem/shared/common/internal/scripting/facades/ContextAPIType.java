/*
 * Extends the configuration facade with the call context a script provider can query: the project
 * area id, the workflow action and data connectors looked up through the work item service. All
 * three values are fixed at construction and never reassigned.
 */
package com.ibm.team.workitem.shared.common.internal.scripting.facades;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.api.common.connectors.IDataConnector;
import com.ibm.team.workitem.api.common.providers.IContext;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;

public class ContextAPIType extends ConfigurationAPIType implements IContext {

    private final IProjectAreaHandle fProjectArea;
    private final IWorkItemCommon fWorkItemCommon;
    /**
     * Passed through unchanged. ProviderCall supplies null here when the configuration has no
     * provider context.
     */
    private final String fWorkflowAction;

    public ContextAPIType(IConfiguration configuration, IProjectAreaHandle projectArea,
        String workflowAction, IWorkItemCommon workItemCommon) {
        super(configuration);
        fWorkItemCommon = workItemCommon;
        fProjectArea = projectArea;
        fWorkflowAction = workflowAction;
    }

    @Override
    public IDataConnector getDataConnector(String dcid) {
        // Without an IWorkItemCommon, every connector lookup answers null instead of failing.
        if (fWorkItemCommon != null) {
            return fWorkItemCommon.getDataConnector(dcid);
        }
        return null;
    }

    @Override
    public String getProjectAreaId() {
        // Requires a non-null project area handle; its item id is rendered as a UUID string.
        return fProjectArea.getItemId().getUuidValue();
    }

    @Override
    public String getWorkflowAction() {
        return fWorkflowAction;
    }

}
