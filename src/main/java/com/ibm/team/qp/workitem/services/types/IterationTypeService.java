/*
 * Type service that claims only attributes whose type string is exactly "interval".
 */
package com.ibm.team.qp.workitem.services.types;

public class IterationTypeService
  extends AbstractAttributeTypeService
  implements IIterationTypeService
{
  @Override
  public boolean handlesAttributeType(String type)
  {
    return "interval".equals(type);
  }
}
