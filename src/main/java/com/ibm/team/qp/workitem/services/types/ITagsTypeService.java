/*
 * Marker interface for the tags type service; adds no methods.
 */
package com.ibm.team.qp.workitem.services.types;

public interface ITagsTypeService
  extends IAttributeTypeService
{
}
