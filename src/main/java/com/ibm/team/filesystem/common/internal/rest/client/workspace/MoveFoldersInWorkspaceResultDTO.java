/*
 * Declares the result of moving folders in a workspace as an EMF object. It has a cancelled flag
 * and six lists that have getters only: shed backups, configurations with un-checked-in changes,
 * encoding failures, line-delimiter failures, non-atomic check-in offers and out-of-sync shares.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The move folders in workspace result data the filesystem REST client exchanges with the daemon (workspace).
 */
public interface MoveFoldersInWorkspaceResultDTO extends EObject {

	public List<BackupInShedDTO> getBackedUpToShed();

	public boolean isCancelled();

	/**
	 * setCancelled is the interface's only setter, so callers change the lists through the List
	 * objects the getters return.
	 */
	public void setCancelled(boolean value);

	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges();

	public List<EncodingErrorDTO> getEncodingFailures();

	public List<LineDelimiterErrorDTO> getLineDelimiterFailures();

	public List<NonAtomicCheckInDTO> getNonAtomicCheckInOffers();

	public List<ShareDTO> getOutOfSyncShares();
}
