/*
 * Base for packaging outputs extensions that keeps the interface names of services an extension
 * needs. The list is created on the first addRequiredService; until then getRequiredServices
 * returns an empty list that cannot be modified.
 */
package com.ibm.team.enterprise.packaging.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractPackagingOutputsExtension implements IPackagingOutputsExtension {

	private List<String> services;
	
	public void addRequiredService(String interfaceName){
		if (services == null){
			services = new ArrayList<String>();
		}
		services.add(interfaceName);
	}
	
	public List<String> getRequiredServices() {
		return services == null ? Collections.<String>emptyList() : services;
	}
}
