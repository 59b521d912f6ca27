/*
 * Type service that claims only attributes whose type string is exactly "deliverable".
 */
package com.ibm.team.qp.workitem.services.types;

public class DeliverableTypeService
  extends AbstractAttributeTypeService
  implements IDeliverableTypeService
{

  @Override
  public boolean handlesAttributeType(String type)
  {
    return "deliverable".equals(type);
  } 

}
