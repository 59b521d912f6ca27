/*
 * Holds a record of string type and kind codes, four versionable state ids, a path hint, an item
 * id and two boolean flags. Each accessor passes a feature from
 * FilesystemRestClientDTOsyncPackage.eINSTANCE to the inherited eGet or eSet, so the
 * DynamicEObjectImpl settings are the only storage. The type and kind fields are free-form strings
 * here, and nothing in this class checks them against a fixed set.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getConflictSyncDTO()).
 */
public class ConflictSyncDTOImpl extends DynamicEObjectImpl implements ConflictSyncDTO {

	/**
	 * Binds the object to the package's ConflictSyncDTO EClass, which must own every feature used
	 * below.
	 */
	public ConflictSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO());
	}

	/**
	 * A subclass's EClass must include these features, or EMF throws IllegalArgumentException from
	 * the accessors.
	 */
	protected ConflictSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	public void setCommonAncestorVersionableStateId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_CommonAncestorVersionableStateId(), value);
	}

	public String getConflictType() {
		// Returns the stored string unchanged, or null when it is unset and has no default; no
		// mapping to constants happens here.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_ConflictType(), true);
	}

	public void setConflictType(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_ConflictType(), value);
	}

	public String getConflictTypeOutgoing() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_ConflictTypeOutgoing(), true);
	}

	public void setConflictTypeOutgoing(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_ConflictTypeOutgoing(), value);
	}

	public String getConflictTypeProposed() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_ConflictTypeProposed(), true);
	}

	public void setConflictTypeProposed(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_ConflictTypeProposed(), value);
	}

	public boolean isContentConflict() {
		// Unboxes the Boolean from eGet, so the feature must yield a non-null Boolean, as a
		// primitive boolean attribute does by returning its default until set.
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_ContentConflict(), true)).booleanValue();
	}

	public void setContentConflict(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_ContentConflict(), value);
	}

	public String getKind() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_Kind(), true);
	}

	public void setKind(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_Kind(), value);
	}

	public void setOriginalSelectedContributorVersionableStateId(String value) {
		// Stored like the other state ids; generic EMF code can read the value back reflectively
		// with eGet on the same feature.
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_OriginalSelectedContributorVersionableStateId(), value);
	}

	public String getPathHint() {
		// ConflictSyncDTO has its own PathHint feature, separate from the one on ChangeSyncDTO, so
		// the two DTO types do not share values.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_PathHint(), true);
	}

	public void setPathHint(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_PathHint(), value);
	}

	public boolean isPropertyConflict() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_PropertyConflict(), true)).booleanValue();
	}

	public void setPropertyConflict(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_PropertyConflict(), value);
	}

	public void setProposedContributorVersionableStateId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_ProposedContributorVersionableStateId(), value);
	}

	public void setSelectedContributorVersionableStateId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_SelectedContributorVersionableStateId(), value);
	}

	public String getVersionableItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_VersionableItemId(), true);
	}

	public void setVersionableItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getConflictSyncDTO_VersionableItemId(), value);
	}
}
