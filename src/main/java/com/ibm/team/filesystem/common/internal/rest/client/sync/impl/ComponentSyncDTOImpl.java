/*
 * Holds a record made of id, name and repository URL strings, an int queue size, boolean flags,
 * one CurrentPatchDTO value and six lists of baselines, change sets and unresolved folders. All
 * values live in the EMF settings of the inherited DynamicEObjectImpl and are reached through
 * features of FilesystemRestClientDTOsyncPackage.eINSTANCE. The six list features have getters but
 * no setters, so callers fill or change them by editing the list that the getter returns.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getComponentSyncDTO()).
 */
public class ComponentSyncDTOImpl extends DynamicEObjectImpl implements ComponentSyncDTO {

	/**
	 * Uses the package's ComponentSyncDTO EClass, which must own every feature that the accessors
	 * below pass to eGet and eSet.
	 */
	public ComponentSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO());
	}

	/**
	 * For subclasses with a derived EClass; a feature missing from that EClass makes the matching
	 * accessor throw IllegalArgumentException.
	 */
	protected ComponentSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	public int getAcceptQueueSize() {
		// Casts to Integer and unboxes, so eGet must return a non-null Integer; for a primitive
		// int attribute EMF returns its default of 0 until a value is set.
		return ((Integer) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_AcceptQueueSize(), true)).intValue();
	}

	public void setAcceptQueueSize(int value) {
		// The int is autoboxed to Integer, and there is no range check, so a negative value is
		// stored as given.
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_AcceptQueueSize(), value);
	}

	public String getComponentItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_ComponentItemId(), value);
	}

	public String getComponentName() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_ComponentName(), true);
	}

	public void setComponentName(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_ComponentName(), value);
	}

	public String getCurrentOutgoingChangeSetItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_CurrentOutgoingChangeSetItemId(), true);
	}

	public void setCurrentOutgoingChangeSetItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_CurrentOutgoingChangeSetItemId(), value);
	}

	public CurrentPatchDTO getCurrentPatch() {
		// If this feature is a reference holding an unresolved proxy, the true argument makes EMF
		// resolve the proxy before the cast; null comes back when no patch was set.
		return (CurrentPatchDTO) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_CurrentPatch(), true);
	}

	public void setCurrentPatch(CurrentPatchDTO value) {
		// If the feature is a containment reference, EMF removes the value from any earlier
		// container when it is stored here.
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_CurrentPatch(), value);
	}

	@SuppressWarnings("unchecked")
	public List<BaselineSyncDTO> getIncomingBaselines() {
		// For a many-valued feature eGet returns EMF's live list, which is never null and is
		// created on first access. The cast is unchecked because eGet returns Object, and adding
		// or removing elements changes this DTO directly.
		return (List<BaselineSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_IncomingBaselines(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ChangeSetSyncDTO> getIncomingChangeSetsAfterBasis() {
		// Returns the same kind of live, never-null list as getIncomingBaselines; the generic
		// element type is asserted only by the unchecked cast.
		return (List<ChangeSetSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_IncomingChangeSetsAfterBasis(), true);
	}

	public boolean isLoaded() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_Loaded(), true)).booleanValue();
	}

	public void setLoaded(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_Loaded(), value);
	}

	public boolean isLocalAddedType() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_LocalAddedType(), true)).booleanValue();
	}

	public void setLocalAddedType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_LocalAddedType(), value);
	}

	public boolean isLocalRemovedType() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_LocalRemovedType(), true)).booleanValue();
	}

	public void setLocalRemovedType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_LocalRemovedType(), value);
	}

	@SuppressWarnings("unchecked")
	public List<BaselineSyncDTO> getOutgoingBaselines() {
		// Returns a live list; because this feature has no setter, replace its contents by calling
		// clear and addAll on the list itself.
		return (List<BaselineSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_OutgoingBaselines(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ChangeSetSyncDTO> getOutgoingChangeSetsAfterBasis() {
		return (List<ChangeSetSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_OutgoingChangeSetsAfterBasis(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ChangeSetSyncDTO> getSuspended() {
		return (List<ChangeSetSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_Suspended(), true);
	}

	public boolean isTargetAddedType() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_TargetAddedType(), true)).booleanValue();
	}

	public void setTargetAddedType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_TargetAddedType(), value);
	}

	public boolean isTargetRemovedType() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_TargetRemovedType(), true)).booleanValue();
	}

	public void setTargetRemovedType(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_TargetRemovedType(), value);
	}

	public String getTargetRepositoryUrl() {
		// A plain string cast that returns null until a value is set, unless the package gives the
		// feature a default.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_TargetRepositoryUrl(), true);
	}

	public void setTargetRepositoryUrl(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_TargetRepositoryUrl(), value);
	}

	public String getTargetWorkspaceItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_TargetWorkspaceItemId(), true);
	}

	public void setTargetWorkspaceItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_TargetWorkspaceItemId(), value);
	}

	public String getTargetWorkspaceName() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_TargetWorkspaceName(), true);
	}

	public void setTargetWorkspaceName(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_TargetWorkspaceName(), value);
	}

	@SuppressWarnings("unchecked")
	public List<UnresolvedFolderSyncDTO> getUnresolved() {
		// Returns a live list of UnresolvedFolderSyncDTO elements; the unchecked cast does not
		// inspect the elements, so a wrong element type shows up only when one is read.
		return (List<UnresolvedFolderSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getComponentSyncDTO_Unresolved(), true);
	}
}
