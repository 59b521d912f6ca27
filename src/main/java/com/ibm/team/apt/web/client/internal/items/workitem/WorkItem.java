/*
 * Wraps a work item transfer object and adds two pieces of client-side state: a map of attribute
 * values keyed by attribute id and an opaque working-copy object. Handles for the project area,
 * type and workflow are built from the source on each call. getIdLabel works only after
 * setWorkingCopyObject has stored a working copy.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.web.client.internal.dto.WorkItemDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

public class WorkItem extends UIItem<WorkItemDTO> implements IWorkItem {

    private JSMap<Object> fAttributeValues = new JSMap<Object>();
    private Object fWorkingCopy;

    public WorkItem(WorkItemDTO source) {
        super(source);
    }

    @Override
    public void setWorkingCopyObject(Object workingCopy) {
        this.fWorkingCopy = workingCopy;
    }

    /**
     * Returns null until a working copy has been set; otherwise the assert checks the stored
     * object against the requested type before Types.cast converts it.
     */
    @Override
    public <T> T getWorkingCopyObject(Class<T> type) {
        if (fWorkingCopy == null) {
            return null;
        }
        assert Types.isInstance(fWorkingCopy, type);
        return Types.cast(fWorkingCopy, type);
    }

    @Override
    public IUIItemHandle<IProjectArea> getProjectArea() {
        return UIItemHandle.fromHandle(this.fSource.projectArea);
    }

    public IUIItemHandle<IWorkItemType> getWorkItemType() {
        return UIItemHandle.fromHandle(this.fSource.workItemType);
    }

    @Override
    public IUIItemHandle<IWorkflowInfo> getWorkflowInfo() {
        return  UIItemHandle.fromHandle(this.fSource.workflow);
    }

    /**
     * An attribute id that was never set yields null, the same result as an id explicitly set to
     * null, so callers cannot tell the two apart.
     */
    public Object getValue(String attributeId) {
        return fAttributeValues.contains(attributeId) ? fAttributeValues.get(attributeId) : null;
    }

    public void setValue(String attributeId, Object value) {
        fAttributeValues.put(attributeId, value);
    }

    /**
     * An item with no working copy yields an empty label.
     */
    public String getIdLabel() {
        WorkItemProxy proxy = getWorkingCopyObject(WorkItemProxy.class);
        if (proxy != null) {
            return proxy.getIdLabel();
        }
        return "";
    }

}
