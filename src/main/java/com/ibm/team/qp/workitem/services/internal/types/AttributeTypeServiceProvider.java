/*
 * Finds the first service of a requested type that handles a given attribute type string or
 * attribute. The short overloads pass this object as the provider. The long overloads list the
 * provider's services of that type and return the first whose handlesAttributeType or
 * handlesAttribute is true, or null if none is. Each hasServiceFor is true exactly when the
 * matching getServiceFor finds a service, and it runs the same scan to find out.
 */
package com.ibm.team.qp.workitem.services.internal.types;

import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.services.IDeclartiveServiceProvider;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeService;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;

public class AttributeTypeServiceProvider extends AbstractService implements
		IAttributeTypeServiceProvider {

	@Override
	public <T extends IAttributeTypeService> T getServiceFor(
			String attributeType, Class<T> serviceType,
			ISessionContext sessionContext) {
		// This instance is itself the declarative provider whose registered services are scanned.
		return getServiceFor(attributeType, serviceType, this, sessionContext);
	}


	@Override
	public <T extends IAttributeTypeService> boolean hasServiceFor(
			String attributeType, Class<T> serviceType,
			ISessionContext sessionContext) {
		return hasServiceFor(attributeType, serviceType, this, sessionContext);
	}

	@Override
	public <T extends IAttributeTypeService> T getServiceFor(
			IQueryableAttribute attribute, Class<T> serviceType,
			ISessionContext sessionContext) {
		return getServiceFor(attribute, serviceType, this, sessionContext);
	}


	@Override
	public <T extends IAttributeTypeService> boolean hasServiceFor(
			IQueryableAttribute attribute, Class<T> serviceType,
			ISessionContext sessionContext) {
		return hasServiceFor(attribute, serviceType, this, sessionContext);
	}

	@Override
	public <T extends IAttributeTypeService> boolean hasServiceFor(
			String attributeType, Class<T> serviceType, IDeclartiveServiceProvider serviceProvider,
			ISessionContext sessionContext) {
		// This performs the full lookup, so it costs as much as getServiceFor. A caller that needs
		// the service too can call getServiceFor once and test for null instead.
		if(getServiceFor(attributeType, serviceType, serviceProvider, sessionContext) != null) {
			return true;
		}
		return false;
	}


	@Override
	public <T extends IAttributeTypeService> T getServiceFor(
			String attributeType, Class<T> serviceType, IDeclartiveServiceProvider serviceProvider,
			ISessionContext sessionContext) {
		// When several services handle the same type, the order returned by getServices decides
		// which one wins.
		List<T> services = serviceProvider.getServices(serviceType);
		for (T t : services) {
			if(t.handlesAttributeType(attributeType)) {
				return t;
			}
		}
		// Null covers both an empty service list and a list in which no service handles the
		// attribute type.
		return null;
	}

	@Override
	public <T extends IAttributeTypeService> T getServiceFor(
			IQueryableAttribute attribute, Class<T> serviceType, IDeclartiveServiceProvider serviceProvider,
			ISessionContext sessionContext) {
		// As with the type-string lookup, the first service in provider order that accepts the
		// attribute wins.
		List<T> services = serviceProvider.getServices(serviceType);
		for (T t : services) {
			if(t.handlesAttribute(attribute)) {
				return t;
			}
		}
		return null;
	}

	@Override
	public <T extends IAttributeTypeService> boolean hasServiceFor(
			IQueryableAttribute attribute, Class<T> serviceType, IDeclartiveServiceProvider serviceProvider,
			ISessionContext sessionContext) {
		if(getServiceFor(attribute, serviceType, serviceProvider, sessionContext) != null) {
			return true;
		}
		return false;
	}

}
