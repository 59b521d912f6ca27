/*
 * Marker interface for the contributor type service; adds no methods.
 */
package com.ibm.team.qp.workitem.services.types;

public interface IContributorTypeService
  extends IAttributeTypeService
{
}
