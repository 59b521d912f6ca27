/*
 * Each accessor fetches its feature from the share package's eINSTANCE on every call and forwards
 * to eGet or eSet, with proxy resolution on. The two list features, roots and sandboxes, have no
 * setters, so callers add to the lists the getters return.
 */
package com.ibm.team.filesystem.common.internal.rest.client.share.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.FilesystemRestClientDTOsharePackage;
import com.ibm.team.filesystem.common.internal.rest.client.share.MultipleSandboxShareDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsharePackage.getMultipleSandboxShareDTO()).
 */
public class MultipleSandboxShareDTOImpl extends DynamicEObjectImpl implements MultipleSandboxShareDTO {

	public MultipleSandboxShareDTOImpl() {
		this(FilesystemRestClientDTOsharePackage.eINSTANCE.getMultipleSandboxShareDTO());
	}

	/**
	 * Lets a subclass supply its own EClass. The public constructor passes the share package's
	 * MultipleSandboxShareDTO class.
	 */
	protected MultipleSandboxShareDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<ShareableDTO> getRoots() {
		// For a many-valued feature, eGet returns the object's stored list itself, so adding
		// ShareableDTOs to the result changes this DTO. The true argument asks EMF to resolve
		// proxies first.
		return (List<ShareableDTO>) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getMultipleSandboxShareDTO_Roots(), true);
	}

	@SuppressWarnings("unchecked")
	public List<String> getSandboxes() {
		return (List<String>) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getMultipleSandboxShareDTO_Sandboxes(), true);
	}

	public ConfigurationDescriptorDTO getConfiguration() {
		return (ConfigurationDescriptorDTO) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getMultipleSandboxShareDTO_Configuration(), true);
	}

	public void setConfiguration(ConfigurationDescriptorDTO value) {
		eSet(FilesystemRestClientDTOsharePackage.eINSTANCE.getMultipleSandboxShareDTO_Configuration(), value);
	}
}
