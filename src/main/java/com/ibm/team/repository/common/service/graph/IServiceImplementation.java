package com.ibm.team.repository.common.service.graph;

import java.util.List;

/**
 * A service implementation in the graph of the services of the server: the interfaces it
 * provides.
 */
public interface IServiceImplementation {

	/**
	 * @return the interfaces the implementation provides
	 */
	List<IServiceInterface> getProvidedServiceInterfaces();
}
