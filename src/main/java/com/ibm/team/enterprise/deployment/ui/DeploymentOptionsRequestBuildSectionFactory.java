/*
 * Supplies the request-build dialog with its deployment options section: each call creates a new
 * DeploymentOptionsRequestBuildSection bound to the given site.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSectionFactory;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;

public class DeploymentOptionsRequestBuildSectionFactory implements IRequestBuildSectionFactory {
	public RequestBuildSection createRequestBuildSection(RequestBuildSectionSite site) {
		return new DeploymentOptionsRequestBuildSection(site);
	}
}
