/*
 * Marker interface for the category type service; adds no methods.
 */
package com.ibm.team.qp.workitem.services.types;

public interface ICategoryTypeService
	extends IAttributeTypeService
{
}
