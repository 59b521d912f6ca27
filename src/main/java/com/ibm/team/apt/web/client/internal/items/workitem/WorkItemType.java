/*
 * Wraps a work item type transfer object. The constructor turns each supported attribute handle
 * string into a handle and keeps only its item id in a set, and isSupportedAttribute checks
 * against that set by item id. The remaining getters read the workflow and the top-level and
 * plan-item flags from the source.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.jdojo.util.JSSet;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.web.client.internal.dto.WorkItemTypeDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class WorkItemType extends UIItem<WorkItemTypeDTO> implements IWorkItemType {

    private final JSSet fSupportedAttributes;

    /**
     * Constructor
     * @param source
     */
    public WorkItemType(WorkItemTypeDTO source) {
        super(source);
        fSupportedAttributes = new JSSet();
        // A null supportedAttributes list leaves the set empty, so every attribute then reports as
        // unsupported.
        if (fSource.supportedAttributes != null) {
            for (int i = 0; i < fSource.supportedAttributes.length; i++) {
                IUIItemHandle<IUIItem> handle = UIItemHandle.fromHandle(fSource.supportedAttributes[i]);
                fSupportedAttributes.add(handle.getItemId());
            }
        }

    }

    public boolean isSupportedAttribute(IUIItemHandle<IWorkItemAttribute> handle) {
        return fSupportedAttributes.contains(handle.getItemId());
    }

    /**
     * The identifier is the second part of this type's item id as split by CombinedIdentifier.
     */
    @Override
    public String getIdentifier() {
        return new CombinedIdentifier(getItemId()).second();
    }

    @Override
    public String getWorkflow() {
        return fSource.workflow;
    }

    public boolean isTopLevel() {
        return fSource.topLevel;
    }

    public boolean isOslcPlanItem() {
        return fSource.oslcPlanItem;
    }
}
