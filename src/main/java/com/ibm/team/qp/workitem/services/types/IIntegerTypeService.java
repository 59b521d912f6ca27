/*
 * Marker interface for the integer type service; adds no methods.
 */
package com.ibm.team.qp.workitem.services.types;

public interface IIntegerTypeService
  extends IAttributeTypeService
{
}
