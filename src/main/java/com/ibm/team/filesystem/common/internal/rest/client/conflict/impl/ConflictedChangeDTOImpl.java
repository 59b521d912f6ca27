/*
 * Implements ConflictedChangeDTO on a dynamic EMF object. Each getter and setter fetches the
 * matching feature from the shared package instance and delegates to eGet or eSet, so values live
 * in the object's EMF settings rather than in Java fields. The features are looked up by the names
 * given in FilesystemRestClientDTOconflictPackageImpl.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict.impl;

import com.ibm.team.filesystem.common.internal.rest.client.conflict.ConflictedChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictPackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOconflictPackage.getConflictedChangeDTO()).
 */
public class ConflictedChangeDTOImpl extends DynamicEObjectImpl implements ConflictedChangeDTO {

	/**
	 * The factory's createConflictedChangeDTO uses this constructor; it takes the EClass from
	 * FilesystemRestClientDTOconflictPackage.eINSTANCE.
	 */
	public ConflictedChangeDTOImpl() {
		this(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO());
	}

	/**
	 * Binds to whatever EClass is given, while the accessors still resolve their features through
	 * the ConflictedChangeDTO EClass of eINSTANCE.
	 */
	protected ConflictedChangeDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getComponentItemId() {
		// The attribute is typed ESTRING, so the cast sees a String, or null while the value is
		// unset.
		return (String) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_ComponentItemId(), value);
	}

	public String getConflictType() {
		return (String) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_ConflictType(), true);
	}

	public void setConflictType(String value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_ConflictType(), value);
	}

	public String getKind() {
		return (String) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_Kind(), true);
	}

	public void setKind(String value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_Kind(), value);
	}

	public PathDTO getPath() {
		// Passing true for resolve makes eGet resolve a proxy PathDTO before returning it.
		return (PathDTO) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_Path(), true);
	}

	public void setPath(PathDTO value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_Path(), value);
	}

	public String getVersionableItemId() {
		return (String) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_VersionableItemId(), true);
	}

	public void setVersionableItemId(String value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_VersionableItemId(), value);
	}

	public String getVersionableItemType() {
		return (String) eGet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_VersionableItemType(), true);
	}

	public void setVersionableItemType(String value) {
		eSet(FilesystemRestClientDTOconflictPackage.eINSTANCE.getConflictedChangeDTO_VersionableItemType(), value);
	}
}
