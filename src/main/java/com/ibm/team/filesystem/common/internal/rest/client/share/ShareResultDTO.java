/*
 * Declares the result of a share operation: a cancelled flag with its setter, plus getters alone
 * for lists of shed backups, committed change set strings, encoding failures, multiple-sandbox
 * shares and share overlaps.
 */
package com.ibm.team.filesystem.common.internal.rest.client.share;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The share result data the filesystem REST client exchanges with the daemon (share).
 */
public interface ShareResultDTO extends EObject {

	public List<BackupInShedDTO> getBackedUpToShed();

	public boolean isCancelled();

	public void setCancelled(boolean value);

	public List<String> getChangeSetsCommitted();

	public List<EncodingErrorDTO> getEncodingFailures();

	public List<MultipleSandboxShareDTO> getMultipleSandboxShares();

	public List<ShareOverlapDTO> getShareOverlaps();
}
