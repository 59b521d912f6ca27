/*
 * Represents what a deliver operation reports back: three boolean flags and nine lists. The lists
 * cover shed backups, configurations with unchecked-in changes, encoding and line-delimiter
 * failures, locks to release and locks held, non-atomic check-in offers, out-of-sync shares and
 * structured update reports. All twelve features live in the object's EMF settings and are reached
 * through eGet and eSet. Each accessor fetches its feature from the package singleton on every
 * call. Six features are built from this package's own classes and Ecore types; six refer into the
 * core, resource and locks packages.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DeliverResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.StreamLockReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getDeliverResultDTO()).
 */
public class DeliverResultDTOImpl extends DynamicEObjectImpl implements DeliverResultDTO {

	public DeliverResultDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO());
	}

	/**
	 * Open to subclasses. Every accessor below uses the DeliverResultDTO features, so an EClass
	 * given here must contain them, for example by being a subtype; otherwise eGet and eSet reject
	 * the call.
	 */
	protected DeliverResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Like every list getter here, this returns EMF's live list for the feature, which is empty
	 * until entries are added. There is no setter, so callers change the contents through this
	 * list.
	 */
	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_BackedUpToShed(), true);
	}

	/**
	 * Unboxes the Boolean from eGet. The attribute is an EBoolean, so a result that never had
	 * setCancelled called reads as false.
	 */
	public boolean isCancelled() {
		return ((Boolean) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_Cancelled(), value);
	}

	/**
	 * componentsToFlow and flowToNonDefaultTarget have only setters in this class. To read either
	 * back, call eGet with the matching feature from the package.
	 */
	public void setComponentsToFlow(boolean value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_ComponentsToFlow(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges() {
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_ConfigurationsWithUnCheckedInChanges(), true);
	}

	@SuppressWarnings("unchecked")
	public List<EncodingErrorDTO> getEncodingFailures() {
		return (List<EncodingErrorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_EncodingFailures(), true);
	}

	public void setFlowToNonDefaultTarget(boolean value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_FlowToNonDefaultTarget(), value);
	}

	@SuppressWarnings("unchecked")
	public List<LineDelimiterErrorDTO> getLineDelimiterFailures() {
		return (List<LineDelimiterErrorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_LineDelimiterFailures(), true);
	}

	/**
	 * locksToRelease and locksWereHeld are separate features with the same entry type,
	 * StreamLockReportDTO. Adding to one list does not change the other.
	 */
	@SuppressWarnings("unchecked")
	public List<StreamLockReportDTO> getLocksToRelease() {
		return (List<StreamLockReportDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_LocksToRelease(), true);
	}

	@SuppressWarnings("unchecked")
	public List<StreamLockReportDTO> getLocksWereHeld() {
		return (List<StreamLockReportDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_LocksWereHeld(), true);
	}

	@SuppressWarnings("unchecked")
	public List<NonAtomicCheckInDTO> getNonAtomicCheckInOffers() {
		return (List<NonAtomicCheckInDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_NonAtomicCheckInOffers(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_OutOfSyncShares(), true);
	}

	/**
	 * Entries may be StructuredUpdateReportDTO objects or StructuredWorkspaceUpdateReportDTO ones.
	 * The package makes the latter a subtype, and an EMF reference accepts instances of subtypes.
	 */
	@SuppressWarnings("unchecked")
	public List<StructuredUpdateReportDTO> getStructuredResult() {
		return (List<StructuredUpdateReportDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDeliverResultDTO_StructuredResult(), true);
	}
}
