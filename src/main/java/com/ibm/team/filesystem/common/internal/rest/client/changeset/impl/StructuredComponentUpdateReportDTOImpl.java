/*
 * Reports one component: its item id, name and current patch, plus lists of baselines, accepted
 * baselines, accepted change sets, change set ids, conflicted item ids and conflicted item
 * objects. Scalars go through eGet and eSet. Lists are returned live, so callers populate them by
 * adding. StructuredUpdateReportDTOImpl holds a list of these reports.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredBaselineUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentConflictItemDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getStructuredComponentUpdateReportDTO()).
 */
public class StructuredComponentUpdateReportDTOImpl extends DynamicEObjectImpl implements StructuredComponentUpdateReportDTO {

	public StructuredComponentUpdateReportDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO());
	}

	protected StructuredComponentUpdateReportDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<StructuredBaselineUpdateReportDTO> getAcceptedBaselines() {
		// Accepted baselines and baselines share the element type
		// StructuredBaselineUpdateReportDTO but are two separate features. Adding to one never
		// changes the other.
		return (List<StructuredBaselineUpdateReportDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_AcceptedBaselines(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ChangeSetSyncDTO> getAcceptedChangeSets() {
		// Elements are ChangeSetSyncDTO objects, distinct from the plain string ids returned by
		// getChangeSetItemIds.
		return (List<ChangeSetSyncDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_AcceptedChangeSets(), true);
	}

	@SuppressWarnings("unchecked")
	public List<StructuredBaselineUpdateReportDTO> getBaselines() {
		return (List<StructuredBaselineUpdateReportDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_Baselines(), true);
	}

	@SuppressWarnings("unchecked")
	public List<String> getChangeSetItemIds() {
		// Holds ids as strings only. Nothing here keeps this list in step with
		// getAcceptedChangeSets.
		return (List<String>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_ChangeSetItemIds(), true);
	}

	public String getComponentItemId() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_ComponentItemId(), value);
	}

	public String getComponentName() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_ComponentName(), true);
	}

	public void setComponentName(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_ComponentName(), value);
	}

	@SuppressWarnings("unchecked")
	public List<String> getConflictedItemIds() {
		// The string ids and the StructuredComponentConflictItemDTO list from getConflictedItems
		// are independent features. Nothing here keeps their lengths or contents matched.
		return (List<String>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_ConflictedItemIds(), true);
	}

	@SuppressWarnings("unchecked")
	public List<StructuredComponentConflictItemDTO> getConflictedItems() {
		// Each element carries its own conflicted item id and loaded shareables.
		return (List<StructuredComponentConflictItemDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_ConflictedItems(), true);
	}

	public CurrentPatchDTO getCurrentPatch() {
		// A single-valued reference. With resolve set to true a proxy is resolved before the cast,
		// and an unset reference returns null.
		return (CurrentPatchDTO) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_CurrentPatch(), true);
	}

	public void setCurrentPatch(CurrentPatchDTO value) {
		// Replaces the current patch reference. Passing null clears it.
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentUpdateReportDTO_CurrentPatch(), value);
	}
}
