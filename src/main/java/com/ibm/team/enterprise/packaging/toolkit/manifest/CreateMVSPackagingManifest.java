package com.ibm.team.enterprise.packaging.toolkit.manifest;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.util.Iterator;
import java.util.List;

/**
 * Class to process a "flat" list of qualified PDS member
 * names and represent them in a manifest, grouped by PDS.
 *
 */
public class CreateMVSPackagingManifest extends AbstractCreateListManifest {
	
	private Container container;
	private Resource member;
	
	/**
	 * Constructs a manifest given a list of resources.
	 * @param resources The qualified resources
	 */
	public CreateMVSPackagingManifest(List<String> resources) {
		super(resources);
		Iterator<String> resourcesIterator = resources.listIterator();
		while (resourcesIterator.hasNext()) {
			String resource = resourcesIterator.next();
			String containerName = getContainerName(resource);
			// The cached container is reused while consecutive resources share a PDS. When the PDS
			// changes, an existing container of that name is looked up before a new one is made,
			// so unsorted input still groups under one container.
			if (container != null && !container.getName().equals(containerName)) {
				container = getContainer(containerName);
			}
			if (container == null) {
				container = new Container();
				container.setName(containerName);
				container.setType("PDS");
				getManifest().addContainer(container);
			}
			member = new Resource();
			// The member keeps its full qualified name, including the PDS prefix.
			member.setName(resource);
			member.setType("PDSMember");
			container.addResource(member);
		}
	}
}
