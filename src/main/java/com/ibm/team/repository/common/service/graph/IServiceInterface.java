package com.ibm.team.repository.common.service.graph;

/**
 * A service interface in the graph of the services of the server.
 */
public interface IServiceInterface {

	/**
	 * @return the fully qualified name of the interface
	 */
	String getInterfaceName();
}
