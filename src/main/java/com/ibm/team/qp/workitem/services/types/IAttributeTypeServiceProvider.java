/*
 * Looks up an attribute type service of a requested interface, either for a type string or for a
 * queryable attribute. Each lookup comes as a has/get pair. Each pair is offered both with and
 * without an IDeclartiveServiceProvider argument, and QueryableValueSetService passes itself
 * there. That caller treats a null from getServiceFor as meaning no provider exists, and then
 * returns an empty list.
 */
package com.ibm.team.qp.workitem.services.types;

import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.IDeclartiveServiceProvider;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

public interface IAttributeTypeServiceProvider {
    <T extends IAttributeTypeService> boolean hasServiceFor(String attributeType, Class<T> serviceType, ISessionContext context);
    <T extends IAttributeTypeService> T getServiceFor(String attributeType, Class<T> serviceType, ISessionContext context);
    <T extends IAttributeTypeService> boolean hasServiceFor(IQueryableAttribute attribute, Class<T> serviceType, ISessionContext context);
    <T extends IAttributeTypeService> T getServiceFor(IQueryableAttribute attribute, Class<T> serviceType, ISessionContext context);
    
    <T extends IAttributeTypeService> boolean hasServiceFor(String attributeType, Class<T> serviceType, IDeclartiveServiceProvider provider, ISessionContext context);
    <T extends IAttributeTypeService> T getServiceFor(String attributeType, Class<T> serviceType, IDeclartiveServiceProvider provider, ISessionContext context);
    <T extends IAttributeTypeService> boolean hasServiceFor(IQueryableAttribute attribute, Class<T> serviceType, IDeclartiveServiceProvider provider, ISessionContext context);
    <T extends IAttributeTypeService> T getServiceFor(IQueryableAttribute attribute, Class<T> serviceType, IDeclartiveServiceProvider provider, ISessionContext context);
}
