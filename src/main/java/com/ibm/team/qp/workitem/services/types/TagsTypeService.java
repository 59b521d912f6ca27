/*
 * Type service that claims only attributes whose type string is exactly "tags".
 */
package com.ibm.team.qp.workitem.services.types;

public class TagsTypeService
  extends AbstractAttributeTypeService
  implements ITagsTypeService
{
  @Override
  public boolean handlesAttributeType(String type)
  {
    return "tags".equals(type);
  }
}
