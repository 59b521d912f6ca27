/*
 * Wraps a work item record for the planning client. Project area, type and workflow handles come
 * from the source record. Attribute values live in a local map that is filled through setValue. An
 * optional working copy object can be attached and read back cast to a requested type, and
 * getIdLabel reads its label from that copy when it is a WorkItemProxy.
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


   /**
    * Keyed by attribute id; an id that was never set reads as null through getValue.
    */
   private JSMap<Object> fAttributeValues = new JSMap<Object>();

   private Object fWorkingCopy;

   public WorkItem(WorkItemDTO source) {
      super(source);
   }

   public void setWorkingCopyObject(Object workingCopy) {
      fWorkingCopy = workingCopy;
   }

   public <T> T getWorkingCopyObject(Class<T> type) {
      if(fWorkingCopy == null) {
         return null;
      }
      // The assertion only checks the requested type; the cast below runs either way.
      assert Types.isInstance(fWorkingCopy, type);
      return Types.cast(fWorkingCopy, type);
   }

   /***************************************************************************
    * Property getter.
    **************************************************************************/

   public IUIItemHandle<IProjectArea> getProjectArea() {
      return UIItemHandle.fromHandle(fSource.projectArea);
   }

   public IUIItemHandle<IWorkItemType> getWorkItemType() {
      return UIItemHandle.fromHandle(fSource.workItemType);
   }

   public IUIItemHandle<IWorkflowInfo> getWorkflowInfo() {
      return UIItemHandle.fromHandle(fSource.workflow);
   }

   public Object getValue(String attributeId) {
      return fAttributeValues.contains(attributeId) ? fAttributeValues.get(attributeId) : null;
   }

   public void setValue(String attributeId, Object value) {
      fAttributeValues.put(attributeId, value);
   }

   public String getIdLabel() {
      WorkItemProxy proxy = getWorkingCopyObject(WorkItemProxy.class);
      if(proxy != null) {
         return proxy.getIdLabel();
      }
      // Without an attached working copy the label is an empty string rather than null.
      return "";
   }
}
