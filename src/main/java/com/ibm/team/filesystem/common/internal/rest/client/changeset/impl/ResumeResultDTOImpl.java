/*
 * Carries a result made of one cancelled flag and six lists. The lists hold ProblemChangeSetsDTO
 * overlaps, BackupInShedDTO entries, configuration descriptors, gap entries, line delimiter errors
 * and shares. Only the flag has a setter. Each list getter returns the EMF feature list itself, so
 * a result is built by adding elements to those lists after construction. All state lives in EMF
 * settings looked up through the package singleton.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.GapChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ProblemChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ResumeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getResumeResultDTO()).
 */
public class ResumeResultDTOImpl extends DynamicEObjectImpl implements ResumeResultDTO {

	public ResumeResultDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getResumeResultDTO());
	}

	/**
	 * Passing a subclass EClass works only if it still contains every feature these accessors
	 * name. eGet and eSet resolve each feature against this object's EClass.
	 */
	protected ResumeResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<ProblemChangeSetsDTO> getActiveChangeSetsOverlap() {
		// Returns the live feature list, not a snapshot. Edits through it change this object, and
		// it may come back empty but the code does not return null for it.
		return (List<ProblemChangeSetsDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getResumeResultDTO_ActiveChangeSetsOverlap(), true);
	}

	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getResumeResultDTO_BackedUpToShed(), true);
	}

	public boolean isCancelled() {
		// eGet yields the stored Boolean and booleanValue unboxes it. The stored value, or the
		// attribute's default when unset, must be non-null, or this line throws
		// NullPointerException.
		return ((Boolean) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getResumeResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		// The primitive autoboxes to Boolean before eSet stores it. So setCancelled(true) followed
		// by isCancelled() returns true.
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getResumeResultDTO_Cancelled(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ConfigurationDescriptorDTO> getConfigurationsWithUnCheckedInChanges() {
		return (List<ConfigurationDescriptorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getResumeResultDTO_ConfigurationsWithUnCheckedInChanges(), true);
	}

	@SuppressWarnings("unchecked")
	public List<GapChangeSetsDTO> getGap() {
		return (List<GapChangeSetsDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getResumeResultDTO_Gap(), true);
	}

	@SuppressWarnings("unchecked")
	public List<LineDelimiterErrorDTO> getLineDelimiterFailures() {
		return (List<LineDelimiterErrorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getResumeResultDTO_LineDelimiterFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getResumeResultDTO_OutOfSyncShares(), true);
	}
}
