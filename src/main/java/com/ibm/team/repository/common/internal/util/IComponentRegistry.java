package com.ibm.team.repository.common.internal.util;

import java.util.List;

/**
 * The components of the program.
 */
public interface IComponentRegistry {

	/**
	 * @return the components known
	 */
	List<IComponentElementDescriptor> getComponentDescriptors();
}
