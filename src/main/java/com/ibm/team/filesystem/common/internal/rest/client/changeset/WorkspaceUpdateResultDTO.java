/*
 * Declares the typed view of a workspace-update result: three boolean flags, each with a getter
 * and a setter, and fifteen list-valued results with getters only. Because the lists have no
 * setters, a caller can change them only through the list a getter returns. The package
 * implementation gives this EClass eighteen features. Nine use only local classes and Ecore types;
 * the other nine point into the core and resource packages.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The workspace update result data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface WorkspaceUpdateResultDTO extends EObject {

	public boolean isAcceptedSuspendedChanges();

	public void setAcceptedSuspendedChanges(boolean value);

	public List<ProblemChangeSetsDTO> getActiveChangeSets();

	public List<ProblemChangeSetsDTO> getActiveChangeSetsOverlap();

	public List<BackupInShedDTO> getBackedUpToShed();

	public boolean isCancelled();

	public void setCancelled(boolean value);

	public boolean isChangeSetsAlreadyInHistory();

	public void setChangeSetsAlreadyInHistory(boolean value);

	public List<ConfigurationDescriptorDTO> getComponentFlowAdditions();

	public List<ConfigurationDescriptorDTO> getComponentFlowDeletions();

	public List<ConfigurationDescriptorDTO> getComponentReplacementCandidates();

	public List<ConfigurationDescriptorDTO> getComponentsAdded();

	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges();

	public List<ConfigurationDescriptorDTO> getDisconnectedComponents();

	public List<EncodingErrorDTO> getEncodingFailures();

	/**
	 * Entries are GapChangeSetsDTO objects. In the package, each carries a list of change-set item
	 * ids, a repository URL, a workspace item id and a handlingSuspended flag.
	 */
	public List<GapChangeSetsDTO> getGap();

	public List<LineDelimiterErrorDTO> getLineDelimiterFailures();

	public List<NonAtomicCheckInDTO> getNonAtomicCheckInOffers();

	public List<ShareDTO> getOutOfSyncShares();

	public List<StructuredUpdateReportDTO> getStructuredResult();
}
