/*
 * Declares a provider type that adds nothing to the inherited behaviour.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import org.eclipse.team.core.RepositoryProviderType;

public class ApoRepositoryProviderType extends RepositoryProviderType {

}
