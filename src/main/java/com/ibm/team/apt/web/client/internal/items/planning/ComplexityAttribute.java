/*
 * Read-only view of a complexity attribute DTO, returning its attribute id and unit straight from
 * the source fields; GeneralConfiguration builds one when its DTO carries the attribute.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.client.internal.IComplexityAttribute;
import com.ibm.team.apt.web.client.internal.dto.ComplexityAttributeDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

@SuppressWarnings("restriction")
public class ComplexityAttribute extends UIItem<ComplexityAttributeDTO> implements IComplexityAttribute {

  public ComplexityAttribute(ComplexityAttributeDTO source) {
    super(source);
  }

  public String getAttributeId() {
    return fSource.attributeId;
  }

  public String getUnit() {
    return fSource.unit;
  }

}
