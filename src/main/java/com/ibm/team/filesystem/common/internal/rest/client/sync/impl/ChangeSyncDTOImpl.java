/*
 * Stores a flat record of string ids, path hints and boolean flags in EMF instead of in Java
 * fields. Every accessor looks up its feature on FilesystemRestClientDTOsyncPackage.eINSTANCE and
 * passes it to the inherited eGet or eSet, so the DynamicEObjectImpl settings are the only state.
 * A getter sees exactly what the setter with the same feature stored. Nothing checks the flags
 * against each other, so any combination of the boolean type flags can be stored at once.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getChangeSyncDTO()).
 */
public class ChangeSyncDTOImpl extends DynamicEObjectImpl implements ChangeSyncDTO {

	/**
	 * Binds the object to the package's ChangeSyncDTO EClass; eGet and eSet accept only features
	 * of the object's own EClass, so this EClass must be the one that owns the features the
	 * accessors pass.
	 */
	public ChangeSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO());
	}

	/**
	 * Lets a subclass supply its own EClass; that EClass must include every ChangeSyncDTO feature,
	 * or each accessor that uses a missing one throws IllegalArgumentException from EMF.
	 */
	protected ChangeSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	public boolean isAddType() {
		// The cast and unboxing need eGet to return a non-null Boolean, which EMF does for a
		// primitive boolean attribute by returning its default when nothing was stored; the true
		// argument matters only for references and has no effect on an attribute.
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_AddType(), true)).booleanValue();
	}

	public void setAddType(boolean value) {
		// The boolean is autoboxed to Boolean before eSet stores it in this object's settings.
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_AddType(), value);
	}

	public String getAfterStateId() {
		// Returns null when nothing was stored and the feature declares no default, so callers
		// must handle null.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_AfterStateId(), true);
	}

	public void setAfterStateId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_AfterStateId(), value);
	}

	public void setAfterStreamId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_AfterStreamId(), value);
	}

	public void setBeforeStateId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_BeforeStateId(), value);
	}

	public void setBeforeStreamId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_BeforeStreamId(), value);
	}

	public boolean isContentChange() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_ContentChange(), true)).booleanValue();
	}

	public void setContentChange(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_ContentChange(), value);
	}

	public boolean isDeleteType() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_DeleteType(), true)).booleanValue();
	}

	public void setDeleteType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_DeleteType(), value);
	}

	public void setLastMergeState(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_LastMergeState(), value);
	}

	public boolean isMissingDetails() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_MissingDetails(), true)).booleanValue();
	}

	public void setMissingDetails(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_MissingDetails(), value);
	}

	public void setModifyType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_ModifyType(), value);
	}

	public boolean isMoveType() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_MoveType(), true)).booleanValue();
	}

	public void setMoveType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_MoveType(), value);
	}

	public String getNewPathHint() {
		// A null here does not by itself say whether a value was ever stored; isSetNewPathHint
		// asks eIsSet to tell the cases apart.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_NewPathHint(), true);
	}

	public void setNewPathHint(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_NewPathHint(), value);
	}

	public boolean isNoopType() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_NoopType(), true)).booleanValue();
	}

	public void setNoopType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_NoopType(), value);
	}

	public String getPathHint() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_PathHint(), true);
	}

	public void setPathHint(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_PathHint(), value);
	}

	public boolean isPotentialConflict() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_PotentialConflict(), true)).booleanValue();
	}

	public void setPotentialConflict(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_PotentialConflict(), value);
	}

	public boolean isPropertyChange() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_PropertyChange(), true)).booleanValue();
	}

	public void setPropertyChange(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_PropertyChange(), value);
	}

	/**
	 * Whether a new path hint was set (the feature is unsettable, so one set to null counts).
	 */
	public boolean isSetNewPathHint() {
		return eIsSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_NewPathHint());
	}

	public String getVersionableItemId() {
		// Like the other string getters this is a plain cast, so a non-String stored reflectively
		// under this feature would raise ClassCastException here.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_VersionableItemId(), true);
	}

	public void setVersionableItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_VersionableItemId(), value);
	}

	public String getVersionableItemType() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_VersionableItemType(), true);
	}

	public void setVersionableItemType(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_VersionableItemType(), value);
	}

	public void setVersionableName(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSyncDTO_VersionableName(), value);
	}
}
