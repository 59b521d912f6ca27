/*
 * Pairs a component item id with a connection descriptor, both kept as EMF settings of the
 * ConfigurationDescriptorDTO EClass and accessed through eGet and eSet. The connection is a
 * reference feature whose target EClass is ConnectionDescriptorDTO, so it holds another DTO object
 * rather than a string.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConnectionDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getConfigurationDescriptorDTO()).
 */
public class ConfigurationDescriptorDTOImpl extends DynamicEObjectImpl implements ConfigurationDescriptorDTO {

	public ConfigurationDescriptorDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getConfigurationDescriptorDTO());
	}

	protected ConfigurationDescriptorDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getComponentItemId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getConfigurationDescriptorDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getConfigurationDescriptorDTO_ComponentItemId(), value);
	}

	/**
	 * Passing true to eGet resolves the referenced object if it is a proxy before the cast; an
	 * unset connection comes back as null.
	 */
	public ConnectionDescriptorDTO getConnection() {
		return (ConnectionDescriptorDTO) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getConfigurationDescriptorDTO_Connection(), true);
	}

	/**
	 * Stores the given descriptor object itself as the reference value; a later change to that
	 * descriptor shows through getConnection.
	 */
	public void setConnection(ConnectionDescriptorDTO value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getConfigurationDescriptorDTO_Connection(), value);
	}
}
