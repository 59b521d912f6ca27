/*
 * Type service that claims only attributes whose type string is exactly "category".
 */
package com.ibm.team.qp.workitem.services.types;

public class CategoryTypeService
  extends AbstractAttributeTypeService
  implements ICategoryTypeService
{
  @Override
  public boolean handlesAttributeType(String type)
  {
    return "category".equals(type);
  }
}
