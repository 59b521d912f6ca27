/*
 * Marker interface for the iteration type service; adds no methods.
 */
package com.ibm.team.qp.workitem.services.types;

public interface IIterationTypeService
  extends IAttributeTypeService
{
}
