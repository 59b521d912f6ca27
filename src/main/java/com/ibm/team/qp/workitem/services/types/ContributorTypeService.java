/*
 * Type service that claims only attributes whose type string is exactly "contributor".
 */
package com.ibm.team.qp.workitem.services.types;

public class ContributorTypeService
  extends AbstractAttributeTypeService
  implements IContributorTypeService
{
  @Override
  public boolean handlesAttributeType(String type)
  {
    return "contributor".equals(type);
  }
}
