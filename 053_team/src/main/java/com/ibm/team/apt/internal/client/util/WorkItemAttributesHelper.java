/*
 * Static wrappers that forward attribute reads, writes, value-set lookups and required-property
 * lookups to the work item held by a plan item, taking clients from the plan's team repository.
 */
package com.ibm.team.apt.internal.client.util;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IAttribute;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helper methods for dealing with work item attributes.
 * 
 */
@Deprecated
public class WorkItemAttributesHelper {
    @Deprecated
    public static Object[] getValueSet(PlanItem planItem, IAttribute attribute, IProgressMonitor monitor) throws TeamRepositoryException {
        // The auditable client is tied to the repository the plan belongs to and is what
        // getValueSet uses to resolve allowed values.
        IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(planItem.getPlan().getTeamRepository());
        return attribute.getValueSet(auditableClient, planItem.getWorkItem(false), monitor);
    }
    
    @Deprecated
    public static boolean isAttributeSet(PlanItem planItem, IAttribute attribute) {
        return planItem.getWorkItem(false).isAttributeSet(attribute);
    }
    
    @Deprecated
    public static void setAttributeValue(PlanItem planItem, IAttribute attribute, Object value) {
        // Only this setter passes true to getWorkItem; all the reading helpers pass false.
        planItem.getWorkItem(true).setValue(attribute, value);
    }
    
    @Deprecated
    public static Object getAttributeValue(PlanItem planItem, IAttribute attribute) {
        return planItem.getWorkItem(false).getValue(attribute);
    }

    @Deprecated 
    public static List<String> findRequiredProperties(PlanItem planItem, IProgressMonitor monitor) throws TeamRepositoryException {
    	IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(planItem.getPlan().getTeamRepository());
    	// Stays null when the plan item has no workflow action and is passed on as null.
    	String action = null;
    	if (planItem.getWorkflowAction() != null) {
    		action = planItem.getWorkflowAction().getStringIdentifier();
    	}
    	return workItemClient.findRequiredPropertiesWithWorkflowAction(planItem.getWorkItem(false), action, monitor);
    }

    
}
