/*
 * Type service that claims only attributes whose type string is exactly "type".
 */
package com.ibm.team.qp.workitem.services.types;

public class WorkItemTypeTypeService
  extends AbstractAttributeTypeService
  implements IWorkItemTypeTypeService
{
  @Override
  public boolean handlesAttributeType(String type)
  {
    return "type".equals(type);
  }
}
