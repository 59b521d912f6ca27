/*
 * Marker interface for the deliverable type service; adds no methods.
 */
package com.ibm.team.qp.workitem.services.types;

public interface IDeliverableTypeService
  extends IAttributeTypeService
{
}
