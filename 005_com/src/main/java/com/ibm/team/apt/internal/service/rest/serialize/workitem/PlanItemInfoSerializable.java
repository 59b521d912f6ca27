/*
 * Converts a plan item record, a work item as read by the plan resolver, into a WorkItemDTO
 * without loading the full work item. serialize adds the project area, work item type, workflow,
 * an icon URL chosen by the item's state group, the item location and a named location. Each stage
 * is wrapped in a PerfMeter begin/end pair. getLabel, getItemId, getStateId and getItemType answer
 * from the same record's id, summary and handle.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemDTO;
import com.ibm.team.apt.internal.common.util.SerializeHelper;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.internal.util.Utils;

import java.net.URL;

public class PlanItemInfoSerializable extends AbstractUIItemSerializable<AbstractPlanResolveHelper.PlanItemInfo, WorkItemDTO> {

    /**
     * Holds the same record passed to super, kept with its concrete type so its public fields can
     * be read directly.
     */
    private final AbstractPlanResolveHelper.PlanItemInfo fPlanItemInfo;
    
    public PlanItemInfoSerializable(AbstractPlanResolveHelper.PlanItemInfo planItemInfo) {
        super(planItemInfo);
        fPlanItemInfo= planItemInfo;
    }

    @Override
    public WorkItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        PerfMeter perf = cx.getPerfMeter();
        perf.begin("'Set item and type'[]");
        WorkItemDTO result = (WorkItemDTO) super.serialize(cx);

        IProjectAreaHandle projectArea = fPlanItemInfo.projectAreaHandle;
        String workItemTypeId = fPlanItemInfo.workItemType;
        // Fallback state group for the icon lookup when no workflow is found for the type.
        int stateGroup = 1;

        WebUISerializer serializer = cx.getSerializer();
        result.setProjectArea(serializer.item(projectArea, 1));
        result.setWorkItemType(serializer.workItemType(Identifier.create(IWorkItemType.class, workItemTypeId), projectArea, 1));
        perf.end();        

        perf.begin("'WorkItemResolver getWorkflow'[]");
        // Looked up by type id and project area. When it returns null, no workflow is set on the
        // DTO and stateGroup stays 1.
        IWorkflowInfo workflowInfo = cx.getWorkItemResolver().getWorkflow(workItemTypeId, projectArea, null);
        perf.end();        

        if (workflowInfo != null) {
            result.setWorkflow(serializer.workflowInfo(workflowInfo, projectArea, 2));
            // The record's status is mapped to a state group, which then picks the state-dependent
            // icon below.
            stateGroup = workflowInfo.getStateGroup(fPlanItemInfo.status);
        }
        perf.begin("'WorkItemResorlver getWorkItemImageURL'[]");        
        URL imageURL = cx.getWorkItemResolver().getWorkItemImageURL(projectArea, workItemTypeId, stateGroup);
        perf.end();        

        // Falls back to the serializer's unknown icon. If that is also null, the DTO gets no icon
        // URL at all.
        if (imageURL == null) {
            imageURL = cx.getSerializer().getUnknownIconUrl();
        }
        if (imageURL != null) {
            result.setIconURL(imageURL.toString());
        }

        perf.begin("'Update Result'[]");        
        
        // The location is built from the record's handle and the repository URL and stored as an
        // absolute URI string.
        Location itemLocation = Location.itemLocation(fPlanItemInfo.handle, cx.getRepositoryUrl());
        result.setItemLocation(itemLocation.toAbsoluteUri().toString());
        // The named location is built from the numeric work item id rather than the UUID.
        result.setNamedLocation(Utils.createNamedURL(fPlanItemInfo.id, cx.getRepositoryUrl()));

        perf.end();        
        
        return result;
    }
    
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        // The label combines the numeric id, turned into a string, with the summary, formatted by
        // WorkItemTextUtilities.
        return WorkItemTextUtilities.getWorkItemText(String.valueOf(fPlanItemInfo.id), fPlanItemInfo.summary);
    }

    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
       // Returns null; the real icon URL is set in serialize from the workflow state group lookup.
       return null;
    }
    
    
    @Override
    protected WorkItemDTO createDTO() {
        return RestFactory.eINSTANCE.createWorkItemDTO();
    }
    
    @Override
    public String getItemId() {
        return fPlanItemInfo.handle.getItemId().getUuidValue();
    }
    
    @Override
    public String getStateId() {
    	UUID stateId = fPlanItemInfo.handle.getStateId();
    	// The handle may carry no state id, in which case null is returned instead of
    	// dereferencing it.
    	return stateId != null ? stateId.getUuidValue() : null;
    }
    
    @Override
    public ItemType getItemType() {
        // The handle's item type is mapped to its string id and then to the matching ItemType
        // constant.
        String value = SerializeHelper.itemTypeId(fPlanItemInfo.handle.getItemType());
        return ItemType.fromString(value);
    }
}
