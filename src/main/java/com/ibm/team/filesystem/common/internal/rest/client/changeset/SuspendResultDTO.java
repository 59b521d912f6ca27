/*
 * Holds the outcome of a suspend and has the same members as DiscardResultDTO. The cancelled flag
 * is the only value set through a setter; the four lists are reached only through their getters
 * and change by working on the returned List.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The suspend result data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface SuspendResultDTO extends EObject {

	public List<BackupInShedDTO> getBackedUpToShed();

	public boolean isCancelled();

	public void setCancelled(boolean value);

	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges();

	public List<LineDelimiterErrorDTO> getLineDelimiterFailures();

	public List<ShareDTO> getOutOfSyncShares();
}
