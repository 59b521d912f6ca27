package com.ibm.team.repository.common.service.graph;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The service interfaces the server's service providers offer, one a name, in the order they were
 * first offered.
 */
public class ServiceGraph {

	/* guarded by itself */
	private final Map<String, IServiceInterface> interfaces = new LinkedHashMap<String, IServiceInterface>();

	/**
	 * Adds the interfaces that are not in the graph yet.
	 */
	public void addServiceInterfaces(List<IServiceInterface> serviceInterfaces) {
		synchronized (interfaces) {
			for (IServiceInterface serviceInterface : serviceInterfaces) {
				String name = serviceInterface.getInterfaceName();
				if (!interfaces.containsKey(name)) {
					interfaces.put(name, serviceInterface);
				}
			}
		}
	}

	@Override
	public String toString() {
		synchronized (interfaces) {
			return "ServiceGraph" + interfaces.keySet(); //$NON-NLS-1$
		}
	}
}
