/*
 * Type service that claims every attribute type AttributeTypes reports as an enumeration, rather
 * than matching one fixed type name.
 */
package com.ibm.team.qp.workitem.services.types;

import com.ibm.team.workitem.common.model.AttributeTypes;

public class EnumerationTypeService
  extends AbstractAttributeTypeService
  implements IEnumerationTypeService
{
  @Override
  public boolean handlesAttributeType(String type)
  {
    return AttributeTypes.isEnumerationAttributeType(type);
  }
}
