/*
 * Marker interface for the work item type-type service; adds no methods.
 */
package com.ibm.team.qp.workitem.services.types;

public interface IWorkItemTypeTypeService
  extends IAttributeTypeService
{
}
