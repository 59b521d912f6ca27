/*
 * Gives subclasses a default handlesAttribute that decides by the attribute's type string alone,
 * so each subclass only supplies handlesAttributeType.
 */
package com.ibm.team.qp.workitem.services.types;

import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

public abstract class AbstractAttributeTypeService
    extends AbstractService
    implements IAttributeTypeService
{
    @Override
    public boolean handlesAttribute(IQueryableAttribute attribute) { return handlesAttributeType(attribute.getAttributeType()); }
}
