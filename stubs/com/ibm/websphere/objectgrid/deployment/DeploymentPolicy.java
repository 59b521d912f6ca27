// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.deployment;

/**
 * What a container holds: the grids of an objectGrid XML document, their maps and plugins.
 */
public interface DeploymentPolicy {
}
