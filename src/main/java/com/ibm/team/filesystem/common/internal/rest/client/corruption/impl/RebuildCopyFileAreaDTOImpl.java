/*
 * Dynamic EMF object for a copy file area rebuild; its two setters store booleans under features
 * of the corruption package, and since no getters are declared here, the values are read back only
 * through eGet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.corruption.impl;

import com.ibm.team.filesystem.common.internal.rest.client.corruption.FilesystemRestClientDTOcorruptionPackage;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.RebuildCopyFileAreaDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorruptionPackage.getRebuildCopyFileAreaDTO()).
 */
public class RebuildCopyFileAreaDTOImpl extends DynamicEObjectImpl implements RebuildCopyFileAreaDTO {

	public RebuildCopyFileAreaDTOImpl() {
		// The no-argument form takes the EClass from the package singleton, so the package
		// interface is initialised the first time one of these is built.
		this(FilesystemRestClientDTOcorruptionPackage.eINSTANCE.getRebuildCopyFileAreaDTO());
	}

	protected RebuildCopyFileAreaDTOImpl(EClass eClass) {
		super(eClass);
	}

	public void setIgnoredErrors(boolean value) {
		// The boolean is boxed to a Boolean for eSet, and the feature is fetched from the package
		// on every call rather than held in a field.
		eSet(FilesystemRestClientDTOcorruptionPackage.eINSTANCE.getRebuildCopyFileAreaDTO_IgnoredErrors(), value);
	}

	public void setNoDescriptorsFound(boolean value) {
		eSet(FilesystemRestClientDTOcorruptionPackage.eINSTANCE.getRebuildCopyFileAreaDTO_NoDescriptorsFound(), value);
	}
}
