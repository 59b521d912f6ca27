/*
 * Contract for services that say whether they handle a given attribute type string or a given
 * queryable attribute.
 */
package com.ibm.team.qp.workitem.services.types;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;

public interface IAttributeTypeService {
    boolean handlesAttributeType(String attributeType);
    boolean handlesAttribute(IQueryableAttribute attribute);
}
