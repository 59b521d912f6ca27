/*
 * Joins the expression service contract with checks for which attributes and attribute types are
 * handled.
 */
package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.qp.workitem.services.types.IAttributeTypeService;

public interface IExpressionServiceByType extends IExpressionService, IAttributeTypeService {
    
    
}
