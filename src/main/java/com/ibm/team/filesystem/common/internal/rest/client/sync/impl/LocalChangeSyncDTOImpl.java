/*
 * Describes one local change for sync as a dynamic EMF object: flags for the kinds of change
 * (addition, attributes, content, deletion, move), an integer id, and several path and
 * versionable-item strings. Every accessor looks up its feature on the package singleton's
 * LocalChangeSyncDTO EClass and goes through eGet or eSet, so the values live in the object's
 * dynamic settings rather than in Java fields. The change-kind flags are separate booleans, so
 * more than one can be set on the same instance.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getLocalChangeSyncDTO()).
 */
public class LocalChangeSyncDTOImpl extends DynamicEObjectImpl implements LocalChangeSyncDTO {

	/**
	 * Binds the new object to the package's EClass. The feature lookups in every accessor assume
	 * this EClass, or one passed to the protected constructor that has the same features.
	 */
	public LocalChangeSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO());
	}

	protected LocalChangeSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	public boolean isAdditionType() {
		// The cast and unboxing assume the setting holds a Boolean; a null value here would throw
		// NullPointerException.
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_AdditionType(), true)).booleanValue();
	}

	public void setAdditionType(boolean value) {
		// The boolean is autoboxed to Boolean before eSet stores it.
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_AdditionType(), value);
	}

	public boolean isAttributesType() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_AttributesType(), true)).booleanValue();
	}

	public void setAttributesType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_AttributesType(), value);
	}

	public boolean isContentType() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_ContentType(), true)).booleanValue();
	}

	public void setContentType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_ContentType(), value);
	}

	public boolean isDeletionType() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_DeletionType(), true)).booleanValue();
	}

	public void setDeletionType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_DeletionType(), value);
	}

	public int getId() {
		// Uses the same unboxing pattern as the flags, converting an Integer setting to int.
		return ((Integer) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_Id(), true)).intValue();
	}

	public void setId(int value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_Id(), value);
	}

	public boolean isMoveType() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_MoveType(), true)).booleanValue();
	}

	public void setMoveType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_MoveType(), value);
	}

	public String getName() {
		// String features are returned as stored, without unboxing, so an unset value comes back
		// as null rather than throwing.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_Name(), true);
	}

	public void setName(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_Name(), value);
	}

	public String getOriginalPath() {
		// getOriginalPath, getPath and getResultingPath are independent settings. Nothing in this
		// class keeps them consistent with each other or with the move flag.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_OriginalPath(), true);
	}

	public void setOriginalPath(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_OriginalPath(), value);
	}

	public String getPath() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_Path(), true);
	}

	public void setPath(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_Path(), value);
	}

	public String getResultingPath() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_ResultingPath(), true);
	}

	public void setResultingPath(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_ResultingPath(), value);
	}

	public String getSandboxPath() {
		// This class does no validation here; the value goes straight to eSet.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_SandboxPath(), true);
	}

	public void setSandboxPath(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_SandboxPath(), value);
	}

	public String getTargetVersionableItemId() {
		// The target item id and state id are kept as plain strings and are not parsed or checked
		// against each other.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_TargetVersionableItemId(), true);
	}

	public void setTargetVersionableItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_TargetVersionableItemId(), value);
	}

	public String getTargetVersionableStateId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_TargetVersionableStateId(), true);
	}

	public void setTargetVersionableStateId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_TargetVersionableStateId(), value);
	}

	public String getVersionableItemType() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_VersionableItemType(), true);
	}

	public void setVersionableItemType(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getLocalChangeSyncDTO_VersionableItemType(), value);
	}
}
