package com.ibm.team.enterprise.packaging.toolkit.manifest;

import java.util.List;

/**
 * Class to process a "flat" list of qualified
 * resources and represent them in a report manifest.
 *
 */
public class AbstractCreateReportManifest extends AbstractCreateManifest {
	
	/**
	 * Constructs a manifest given a list of PDS members.
	 * @param members The qualified members of a PDS
	 */
	public AbstractCreateReportManifest(List<String> members) {
		super(members);
		// Same as the list manifest, but marks the manifest as a report.
		getManifest().setType("MANIFEST_REPORT");
	}
}
