/*
 * Holds a repository URL, a context item id and a workspace-context flag as settings of the
 * ConnectionDescriptorDTO EClass, each accessor fetching its feature from the package singleton on
 * every call. It is the target type of the connection reference in ConfigurationDescriptorDTOImpl.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ConnectionDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getConnectionDescriptorDTO()).
 */
public class ConnectionDescriptorDTOImpl extends DynamicEObjectImpl implements ConnectionDescriptorDTO {

	public ConnectionDescriptorDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getConnectionDescriptorDTO());
	}

	protected ConnectionDescriptorDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getContextItemId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getConnectionDescriptorDTO_ContextItemId(), true);
	}

	public void setContextItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getConnectionDescriptorDTO_ContextItemId(), value);
	}

	/**
	 * The boolean is boxed to Boolean for eSet; this class has no getter for it, so it is read
	 * back with eGet on getConnectionDescriptorDTO_IsWorkspaceContext().
	 */
	public void setIsWorkspaceContext(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getConnectionDescriptorDTO_IsWorkspaceContext(), value);
	}

	public String getRepositoryURL() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getConnectionDescriptorDTO_RepositoryURL(), true);
	}

	public void setRepositoryURL(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getConnectionDescriptorDTO_RepositoryURL(), value);
	}
}
