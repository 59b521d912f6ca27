package com.ibm.team.enterprise.packaging.toolkit.manifest;

import java.util.List;

/**
 * Base class to process a "flat" list of qualified
 * resources and represent them in a list manifest.
 *
 */
public class AbstractCreateListManifest extends AbstractCreateManifest {
	
	/**
	 * Constructs a manifest given a list of resources.
	 * @param resources The qualified resources
	 */
	public AbstractCreateListManifest(List<String> resources) {
		super(resources);
		// The type is set after super has built the manifest, so it applies to the manifest the
		// subclasses fill.
		getManifest().setType("MANIFEST_LIST");
	}
	
}
