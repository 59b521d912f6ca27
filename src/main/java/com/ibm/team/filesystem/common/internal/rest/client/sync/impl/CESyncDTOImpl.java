/*
 * Keeps three lists of component id strings, for added, changed and removed components, as
 * features of a dynamic EMF object. Each getter fetches its own list by feature, so the three
 * lists are separate and nothing here stops one id from appearing in more than one of them.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.CESyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getCESyncDTO()).
 */
public class CESyncDTOImpl extends DynamicEObjectImpl implements CESyncDTO {

	public CESyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getCESyncDTO());
	}

	protected CESyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<String> getAddedComponents() {
		// The unchecked cast restates the element type that the Object-typed eGet loses.
		return (List<String>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getCESyncDTO_AddedComponents(), true);
	}

	@SuppressWarnings("unchecked")
	public List<String> getChangedComponents() {
		return (List<String>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getCESyncDTO_ChangedComponents(), true);
	}

	@SuppressWarnings("unchecked")
	public List<String> getRemovedComponents() {
		// A removal is recorded only as an id in this list; no component DTO is kept for it.
		return (List<String>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getCESyncDTO_RemovedComponents(), true);
	}
}
