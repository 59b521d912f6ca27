/*
 * Factory that the request-build dialog can use to get a TimestampPackageRequestBuildSection,
 * creating a new section bound to each site it is given.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSectionFactory;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;

public class TimestampPackageRequestBuildSectionFactory implements IRequestBuildSectionFactory {
	
	public RequestBuildSection createRequestBuildSection(
			RequestBuildSectionSite site) {
		return new TimestampPackageRequestBuildSection(site);
	}
}
