/*
 * Loads full work items for a list of handles through the auditable service and wraps each one in
 * a ResolvedWorkItem. It fetches either the requested attributes or a small default profile. When
 * computed properties are requested, a second pass fills hasChildren and hasParent values using
 * one ParentChildrenResolver. That resolver is built lazily over the same handle list and shared
 * across all items. The three-argument resolve delegates to the four-argument form with no
 * computed properties.
 */
package com.ibm.team.qp.data.converters.internal;

import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.List;

public class WorkItemsResolver {

    /**
     * Resolve Work Item audiables for uuid list.
     * 
     * @param workItemIds
     * @param workItemProperties
     * @param serviceProvider
     * @return Resolved WorkItems
     * @throws TeamRepositoryException
     */
    public List<ResolvedWorkItem> resolve(List<IWorkItemHandle> workItemIds, String[] workItemProperties,
            IServiceProvider serviceProvider) throws TeamRepositoryException {
        // An empty array makes the four-argument form skip the computed-property pass entirely.
        return resolve(workItemIds, workItemProperties, new ResolvedWorkItem.ComputedProperty[] {}, serviceProvider);
    }

    /**
     * Resolve Work Item audiables for uuid list.
     * 
     * @param workItemIds
     * @param workItemProperties
     * @param computedProperties
     * @param serviceProvider
     * @return Resolved WorkItems
     * @throws TeamRepositoryException
     */
    public List<ResolvedWorkItem> resolve(List<IWorkItemHandle> workItemIds, String[] workItemProperties,
            ResolvedWorkItem.ComputedProperty[] computedProperties, IServiceProvider serviceProvider)
            throws TeamRepositoryException {

        List<ResolvedWorkItem> result = new ArrayList<>();

        // An empty attribute array selects IWorkItem.SMALL_PROFILE; otherwise the profile holds
        // exactly the named attributes, so only those are loaded on each work item.
        ItemProfile<IWorkItem> selectedProfile = workItemProperties.length > 0
                ? ItemProfile.createProfile(IWorkItem.ITEM_TYPE, workItemProperties)
                : IWorkItem.SMALL_PROFILE;
        IAuditableServer service = serviceProvider.getService(IAuditableServer.class);
        List<IWorkItem> workItems = service.resolveAuditables(workItemIds, selectedProfile, null);

        for (IWorkItem workItem : workItems) {
            result.add(new ResolvedWorkItem(workItem));
        }

        // populate computed values if any
        if (computedProperties.length > 0) {
            // The original handle list is passed, not the resolved items, so parent and child
            // lookups cover the same set that was requested.
            populateComputedProperties(result, workItemIds, computedProperties, serviceProvider);
        }

        return result;
    }

    private void populateComputedProperties(List<ResolvedWorkItem> resolvedWorkItems, List<IWorkItemHandle> workItemIds,
            ResolvedWorkItem.ComputedProperty[] computedProperties, IServiceProvider serviceProvider)
            throws TeamRepositoryException {
        // This stays null unless a hasChildren or hasParent property is requested. It is created
        // on the first such property met and then reused for every later item and property, so the
        // relationship data is built only once per call.
        ParentChildrenResolver parentChildResolver = null;
        for (ResolvedWorkItem resolvedWorkItem : resolvedWorkItems) {
            for (ResolvedWorkItem.ComputedProperty computedProperty : computedProperties) {
                switch (computedProperty) {
                case hasChildren:
                    parentChildResolver = parentChildResolver != null ? parentChildResolver
                            : new ParentChildrenResolver(workItemIds, serviceProvider);
                    resolvedWorkItem.addComputedValue(computedProperty,
                            parentChildResolver.hasChildren(resolvedWorkItem.getWorkItem()));
                    break;
                case hasParent:
                    parentChildResolver = parentChildResolver != null ? parentChildResolver
                            : new ParentChildrenResolver(workItemIds, serviceProvider);
                    resolvedWorkItem.addComputedValue(computedProperty,
                            parentChildResolver.hasParent(resolvedWorkItem.getWorkItem()));
                    break;
                // Computed properties other than the two handled above get no value.
                default:

                    break;
                }
            }
        }
    }
}
