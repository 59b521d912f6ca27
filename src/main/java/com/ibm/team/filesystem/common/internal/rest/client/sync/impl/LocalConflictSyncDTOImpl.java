/*
 * Holds two conflict types as strings, one outgoing and one proposed, in a dynamic EMF object.
 * Each getter and setter calls eGet or eSet with the matching feature from the package singleton,
 * so the values live in the object's EMF settings rather than in Java fields.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalConflictSyncDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getLocalConflictSyncDTO()).
 */
public class LocalConflictSyncDTOImpl extends DynamicEObjectImpl implements LocalConflictSyncDTO {

	/**
	 * Binds the object to the package's local conflict EClass. The features used below must belong
	 * to whatever class the object has, or EMF rejects the get or set.
	 */
	public LocalConflictSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalConflictSyncDTO());
	}

	protected LocalConflictSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getConflictTypeOutgoing() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalConflictSyncDTO_ConflictTypeOutgoing(), true);
	}

	public void setConflictTypeOutgoing(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalConflictSyncDTO_ConflictTypeOutgoing(), value);
	}

	public String getConflictTypeProposed() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalConflictSyncDTO_ConflictTypeProposed(), true);
	}

	public void setConflictTypeProposed(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalConflictSyncDTO_ConflictTypeProposed(), value);
	}
}
