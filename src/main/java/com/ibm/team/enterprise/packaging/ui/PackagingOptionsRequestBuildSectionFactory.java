/*
 * Supplies the request-build dialog with a packaging options section: each call builds a new
 * PackagingOptionsRequestBuildSection bound to the given site, and that section decides on its own
 * whether to show itself.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSectionFactory;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;

public class PackagingOptionsRequestBuildSectionFactory implements
		IRequestBuildSectionFactory {

	public PackagingOptionsRequestBuildSectionFactory() {
	}

	@Override
	public RequestBuildSection createRequestBuildSection(RequestBuildSectionSite site ) {
		return new PackagingOptionsRequestBuildSection(site);
	}

}
