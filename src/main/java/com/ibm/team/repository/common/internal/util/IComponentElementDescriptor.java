package com.ibm.team.repository.common.internal.util;

import java.util.List;

/**
 * A <code>&lt;component&gt;</code> element of the components extension point: a component of the
 * program, its models and its services.
 */
public interface IComponentElementDescriptor {

	String getIdAttribute();

	String getNameAttribute();

	/**
	 * @return the id of the component configuration whose version the component's models follow,
	 *         or <code>null</code>
	 */
	String getComponentConfigurationAttribute();

	/**
	 * @return the component's (first) model, or <code>null</code>
	 */
	IModelElementDescriptor getModelElementDescriptor();

	/**
	 * @return the component's model (or data transfer model) of that namespace URI, or
	 *         <code>null</code>
	 */
	IModelElementDescriptor getModelElementDescriptor(String uri);

	/**
	 * @return the component's service of that interface name, or <code>null</code>
	 */
	IServiceElementDescriptor getServiceElementDescriptor(String uri);

	/**
	 * @return the component's services
	 */
	List<IServiceElementDescriptor> getServiceElementDescriptors();
}
