/*
 * Type service that claims only attributes whose type string is exactly "integer".
 */
package com.ibm.team.qp.workitem.services.types;

public class IntegerTypeService
  extends AbstractAttributeTypeService
  implements IIntegerTypeService
{
  @Override
  public boolean handlesAttributeType(String type)
  {
    return "integer".equals(type);
  }
}
