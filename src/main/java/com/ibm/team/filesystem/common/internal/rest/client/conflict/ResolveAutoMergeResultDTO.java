/*
 * Has the same shape as the resolve-as-merged result: a settable cancelled flag and eight lists
 * reached through getters, six of them typed by the changeset, core and resource packages. It
 * differs in one list, which holds FailedMergeDTO objects where the other has unmerged
 * ConflictedChangeDTOs.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The resolve auto merge result data the filesystem REST client exchanges with the daemon (conflict).
 */
public interface ResolveAutoMergeResultDTO extends EObject {

	public List<BackupInShedDTO> getBackedUpToShed();

	public boolean isCancelled();

	public void setCancelled(boolean value);

	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges();

	public List<EncodingErrorDTO> getEncodingFailures();

	public List<LineDelimiterErrorDTO> getLineDelimiterFailures();

	public List<ConflictedChangeDTO> getMissingRequiredChanges();

	/**
	 * Backed by the missingStorageMergers reference, the only feature in the model typed by the
	 * FailedMergeDTO EClass.
	 */
	public List<FailedMergeDTO> getMissingStorageMergers();

	public List<NonAtomicCheckInDTO> getNonAtomicCheckInOffers();

	public List<ShareDTO> getOutOfSyncShares();
}
