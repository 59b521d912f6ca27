/*
 * Collects a result made of three boolean flags and many lists, including change sets, component
 * flow changes, encoding and line delimiter errors, non-atomic check-in offers, shares and
 * structured reports. Only the flags have setters. Every list getter returns the live EMF feature
 * list, so a result is assembled by adding elements after construction. The structured result list
 * nests StructuredUpdateReportDTO objects, which in turn hold component and baseline reports. All
 * state lives in EMF settings keyed by features fetched from the package singleton.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.GapChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ProblemChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.WorkspaceUpdateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getWorkspaceUpdateResultDTO()).
 */
public class WorkspaceUpdateResultDTOImpl extends DynamicEObjectImpl implements WorkspaceUpdateResultDTO {

	public WorkspaceUpdateResultDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO());
	}

	/**
	 * Subclass EClasses must keep every feature used below, since eGet and eSet resolve features
	 * against this object's EClass.
	 */
	protected WorkspaceUpdateResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	public boolean isAcceptedSuspendedChanges() {
		// Unboxes the stored Boolean. A null value or default would throw NullPointerException
		// here, and the same holds for the other two flags.
		return ((Boolean) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_AcceptedSuspendedChanges(), true)).booleanValue();
	}

	public void setAcceptedSuspendedChanges(boolean value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_AcceptedSuspendedChanges(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ProblemChangeSetsDTO> getActiveChangeSets() {
		// Active change sets and active change sets overlap share the ProblemChangeSetsDTO element
		// type but are separate features with separate lists.
		return (List<ProblemChangeSetsDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_ActiveChangeSets(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ProblemChangeSetsDTO> getActiveChangeSetsOverlap() {
		return (List<ProblemChangeSetsDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_ActiveChangeSetsOverlap(), true);
	}

	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		// Returns the object's own list. Backups are recorded by adding to it.
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_BackedUpToShed(), true);
	}

	public boolean isCancelled() {
		return ((Boolean) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_Cancelled(), value);
	}

	public boolean isChangeSetsAlreadyInHistory() {
		// Read back exactly as stored by setChangeSetsAlreadyInHistory. The value is autoboxed on
		// the way in and unboxed on the way out.
		return ((Boolean) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_ChangeSetsAlreadyInHistory(), true)).booleanValue();
	}

	public void setChangeSetsAlreadyInHistory(boolean value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_ChangeSetsAlreadyInHistory(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getComponentFlowAdditions() {
		// Additions and deletions are separate ConfigurationDescriptorDTO lists. Nothing here
		// stops the same descriptor from appearing in both.
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_ComponentFlowAdditions(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getComponentFlowDeletions() {
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_ComponentFlowDeletions(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getComponentReplacementCandidates() {
		// Another independent ConfigurationDescriptorDTO list. Adding to it leaves the addition,
		// deletion and added-component lists unchanged.
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_ComponentReplacementCandidates(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getComponentsAdded() {
		// This list is distinct from getComponentFlowAdditions even though both hold
		// ConfigurationDescriptorDTO elements.
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_ComponentsAdded(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges() {
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_ConfigurationsWithUnCheckedInChanges(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getDisconnectedComponents() {
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_DisconnectedComponents(), true);
	}

	@SuppressWarnings("unchecked")
	public List<EncodingErrorDTO> getEncodingFailures() {
		// Holds EncodingErrorDTO elements, kept apart from the LineDelimiterErrorDTO list returned
		// by getLineDelimiterFailures.
		return (List<EncodingErrorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_EncodingFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<GapChangeSetsDTO> getGap() {
		return (List<GapChangeSetsDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_Gap(), true);
	}

	@SuppressWarnings("unchecked")
	public List<LineDelimiterErrorDTO> getLineDelimiterFailures() {
		return (List<LineDelimiterErrorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_LineDelimiterFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<NonAtomicCheckInDTO> getNonAtomicCheckInOffers() {
		// Elements are NonAtomicCheckInDTO objects, which declare no typed accessors of their own.
		return (List<NonAtomicCheckInDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_NonAtomicCheckInOffers(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_OutOfSyncShares(), true);
	}

	@SuppressWarnings("unchecked")
	public List<StructuredUpdateReportDTO> getStructuredResult() {
		// Each element is a StructuredUpdateReportDTO, possibly a
		// StructuredWorkspaceUpdateReportDTO, whose component reports are reached through
		// getComponents.
		return (List<StructuredUpdateReportDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getWorkspaceUpdateResultDTO_StructuredResult(), true);
	}
}
