package com.ibm.team.enterprise.packaging.toolkit.manifest;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;

import java.util.Iterator;
import java.util.List;

/**
 * Class to process a list of resources and represent
 * them in a manifest.
 */

public class AbstractCreateManifest {
	
	private final String RESOURCE_SEPARATOR = ".";
	private Manifest manifest;
	
	/**
	 * Constructs a function object.
	 * @param resources The qualified resources
	 */
	public AbstractCreateManifest(List<String> resources) {
		manifest = new Manifest();
	}

	/**
	 * Get the prefix for a resource name
	 * @param resource The qualified resource name
	 * @return Everything to the left of the last separator
	 */
	protected String getContainerName(String resource) {
		// A name with no separator makes lastIndexOf return -1 and substring throw. Example:
		// "A.B.C" gives "A.B".
		return resource.substring(0, resource.lastIndexOf(RESOURCE_SEPARATOR));
	}
	
	/**
	 * Get an existing container by name<br/>
	 * Uses {@link Manifest#getContainersIterator()}
	 * @param containerName Name of the container to look for
	 * @return The matching container; or null if not found 
	 */
	protected Container getContainer(String containerName) {
		// Linear search on name only, ignoring type. The first container with a matching name
		// wins.
		Iterator<Container> containersIterator = manifest.getContainersIterator();
		while (containersIterator.hasNext()) {
			Container container = containersIterator.next();
			if (container.getName().equals(containerName)) {
				return container;
			}
		}
		return null;
	}

	/**
	 * @return the manifest
	 */
	public Manifest getManifest() {
		return manifest;
	}

}
