/*
 * Marker interface for the enumeration type service; adds no methods.
 */
package com.ibm.team.qp.workitem.services.types;

public interface IEnumerationTypeService
  extends IAttributeTypeService
{
}
