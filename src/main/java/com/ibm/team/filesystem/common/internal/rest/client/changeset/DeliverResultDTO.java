/*
 * Holds the outcome of a deliver as the client receives it. The flags are plain values with
 * setters, while every other result is a List whose getter has no matching setter. Through this
 * interface those lists change only by working on the list a getter returns.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.StreamLockReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The deliver result data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface DeliverResultDTO extends EObject {

	public List<BackupInShedDTO> getBackedUpToShed();

	public boolean isCancelled();

	public void setCancelled(boolean value);

	public void setComponentsToFlow(boolean value);

	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges();

	public List<EncodingErrorDTO> getEncodingFailures();

	public void setFlowToNonDefaultTarget(boolean value);

	public List<LineDelimiterErrorDTO> getLineDelimiterFailures();

	public List<StreamLockReportDTO> getLocksToRelease();

	public List<StreamLockReportDTO> getLocksWereHeld();

	/**
	 * NonAtomicCheckInDTO declares no members beyond EObject, so entries can only be read through
	 * EObject's reflective API.
	 */
	public List<NonAtomicCheckInDTO> getNonAtomicCheckInOffers();

	public List<ShareDTO> getOutOfSyncShares();

	/**
	 * Each entry is a StructuredUpdateReportDTO, which nests one
	 * StructuredComponentUpdateReportDTO per component in getComponents().
	 */
	public List<StructuredUpdateReportDTO> getStructuredResult();
}
