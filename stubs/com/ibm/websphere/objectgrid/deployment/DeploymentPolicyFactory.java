// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.deployment;

import java.net.URL;

import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.GridConfiguration;

/**
 * Makes deployment policies.
 */
public final class DeploymentPolicyFactory {

	private DeploymentPolicyFactory() {
	}

	/**
	 * A policy from an objectGrid XML document: its grids, their backing maps, the indexes declared on
	 * each map and the lifecycle listeners of each grid. The deployment XML (how maps are spread over
	 * containers) has no bearing on grids held in one process and may be null.
	 */
	public static DeploymentPolicy createDeploymentPolicy(URL deploymentPolicyXml, URL objectGridXml) throws ObjectGridException {
		return GridConfiguration.read(objectGridXml);
	}
}
