package com.ibm.team.filesystem.common.internal.rest.client.core;

import org.eclipse.emf.ecore.EObject;

/**
 * The configuration descriptor data the filesystem REST client exchanges with the daemon (core).
 */
public interface ConfigurationDescriptorDTO extends EObject {

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public ConnectionDescriptorDTO getConnection();

	public void setConnection(ConnectionDescriptorDTO value);
}
