/*
 * Carries a link as three strings: a target URI, a local description and a resolved description.
 * Each is stored and read through eGet and eSet on the features of the package's link EClass
 * rather than in fields.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OslcLinkDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getOslcLinkDTO()).
 */
public class OslcLinkDTOImpl extends DynamicEObjectImpl implements OslcLinkDTO {

	public OslcLinkDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOslcLinkDTO());
	}

	protected OslcLinkDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getLocalDescription() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOslcLinkDTO_LocalDescription(), true);
	}

	public void setLocalDescription(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOslcLinkDTO_LocalDescription(), value);
	}

	/**
	 * The resolved description is kept apart from the local one, so a caller can hold both texts
	 * for the same target, and neither setter touches the other's value.
	 */
	public String getResolvedDescription() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOslcLinkDTO_ResolvedDescription(), true);
	}

	public void setResolvedDescription(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOslcLinkDTO_ResolvedDescription(), value);
	}

	/**
	 * The URI is held as a plain string; nothing here parses or checks it.
	 */
	public String getTargetUri() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOslcLinkDTO_TargetUri(), true);
	}

	public void setTargetUri(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getOslcLinkDTO_TargetUri(), value);
	}
}
