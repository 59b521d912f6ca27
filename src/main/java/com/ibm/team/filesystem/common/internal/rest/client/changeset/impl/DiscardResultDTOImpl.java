/*
 * Holds the result of a discard: a cancelled flag plus lists of shed backups, configurations with
 * unchecked-in changes, line-delimiter failures and out-of-sync shares. The package builds the
 * first two features with local types and the last three against the core and resource packages.
 * Every accessor reaches its feature through eGet or eSet, fetching it from the package singleton
 * on each call.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DiscardResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getDiscardResultDTO()).
 */
public class DiscardResultDTOImpl extends DynamicEObjectImpl implements DiscardResultDTO {

	public DiscardResultDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDiscardResultDTO());
	}

	/**
	 * Lets a subclass supply its own EClass. Because the accessors use the DiscardResultDTO
	 * features, that EClass must contain all five of them.
	 */
	protected DiscardResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Returns the live EMF list, empty at first. There is no setter, so entries are added to or
	 * removed from this list directly.
	 */
	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDiscardResultDTO_BackedUpToShed(), true);
	}

	/**
	 * The Boolean from eGet is unboxed. An EBoolean attribute that was never set reads as false,
	 * so a fresh result reports not cancelled.
	 */
	public boolean isCancelled() {
		return ((Boolean) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDiscardResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDiscardResultDTO_Cancelled(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges() {
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDiscardResultDTO_ConfigurationsWithUnCheckedInChanges(), true);
	}

	@SuppressWarnings("unchecked")
	public List<LineDelimiterErrorDTO> getLineDelimiterFailures() {
		return (List<LineDelimiterErrorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDiscardResultDTO_LineDelimiterFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getDiscardResultDTO_OutOfSyncShares(), true);
	}
}
