/*
 * Builds the REST DTO for a work item type in a project area. It starts from the DTO the base
 * class fills, then adds four things: whether the type is top-level, whether it is the project's
 * OSLC plan item type, its workflow id when one resolves, and every attribute it supports. Each
 * lookup is keyed by the type's identifier.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemTypeDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.tools.TopLevelItemDescriptorManager;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.List;

public class WorkItemTypeSerializable extends AbstractProjectAreaUIItemSerializable<IWorkItemType, WorkItemTypeDTO> {

    public WorkItemTypeSerializable(IWorkItemType target, WebUISerializationContext cx, IProjectAreaHandle projectArea)
            throws TeamRepositoryException {
        super(target, cx, projectArea);
    }

    /**
     * The type's identifier serves as its id local to the project area; the same string keys each
     * resolver lookup in serialize.
     */
    public String getProjectAreaLocalId() {
        return fTarget.getIdentifier();
    }

    public ItemType getItemType() {
        return ItemType.WorkItemType;
    }

    @Override
    public WorkItemTypeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        // createDTO below is the override that supplies the concrete WorkItemTypeDTO instance.
        WorkItemTypeDTO result = super.serialize(cx);

        WorkItemResolver resolver = cx.getWorkItemResolver();

        TopLevelItemDescriptorManager topLevelItemTypes = resolver.fetchTopLevelItemTypes(fProjectArea,
                cx.getItemStore());
        // The type counts as top-level exactly when the descriptor manager has a descriptor for
        // its identifier.
        result.setTopLevel(topLevelItemTypes.getDescriptor(fTarget.getIdentifier()) != null);

        String oslcPlanItem = resolver.fetchOslcPlanItem(fProjectArea);
        // Calling equals on the target's identifier means a null plan item id gives false instead
        // of throwing.
        result.setOslcPlanItem(fTarget.getIdentifier().equals(oslcPlanItem));
        IWorkflowInfo workflow = resolver.getWorkflow(fTarget.getIdentifier(), fProjectArea, null);
        // When no workflow resolves, the workflow field is left unset.
        if (workflow != null) {
            result.setWorkflow(workflow.getIdentifier());
        }
        
        // Built-in attributes come from the project area, not the type, so every type in one area
        // lists the same ones, ahead of its custom attributes.
        List<IAttributeHandle> builtInAttributes = cx.getService(IWorkItemCommon.class).findBuiltInAttributes(fProjectArea, null);
        for (IAttributeHandle attribute : builtInAttributes) {
            result.getSupportedAttributes().add(cx.getSerializer().item(attribute, 65));
        }
        
        // Custom attributes of this type are appended after the built-ins with no duplicate check.
        List<IAttributeHandle> customAttributes = fTarget.getCustomAttributes();
        for (IAttributeHandle attribute : customAttributes) {
            result.getSupportedAttributes().add(cx.getSerializer().item(attribute, 65));
        }
        
        return result;
    }

    @Override
    protected WorkItemTypeDTO createDTO() {
        return RestFactory.eINSTANCE.createWorkItemTypeDTO();
    }
}
