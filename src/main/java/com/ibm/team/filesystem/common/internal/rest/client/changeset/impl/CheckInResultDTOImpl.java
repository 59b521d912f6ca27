/*
 * Exposes a check-in result: a cancelled flag, the committed change-set ids as strings, and lists
 * of shed backups, line-delimiter failures and out-of-sync shares. Each accessor fetches its
 * feature from the package singleton on every call and goes through eGet or eSet. The EClass
 * passed to the constructor must therefore own all five of these features.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CheckInResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getCheckInResultDTO()).
 */
public class CheckInResultDTOImpl extends DynamicEObjectImpl implements CheckInResultDTO {

	public CheckInResultDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getCheckInResultDTO());
	}

	/**
	 * Used by the no-argument form and open to subclasses. If the EClass given here lacks the
	 * CheckInResultDTO features, EMF rejects every accessor call with an IllegalArgumentException.
	 */
	protected CheckInResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getCheckInResultDTO_BackedUpToShed(), true);
	}

	/**
	 * The cast and unboxing rely on eGet returning a Boolean. The attribute is typed EBoolean, so
	 * an unset flag reads as false rather than null.
	 */
	public boolean isCancelled() {
		return ((Boolean) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getCheckInResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getCheckInResultDTO_Cancelled(), value);
	}

	/**
	 * changeSetsCommitted is a many-valued string attribute, so EMF returns its live list of
	 * strings. The list is empty until a caller adds to it.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getChangeSetsCommitted() {
		return (List<String>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getCheckInResultDTO_ChangeSetsCommitted(), true);
	}

	@SuppressWarnings("unchecked")
	public List<LineDelimiterErrorDTO> getLineDelimiterFailures() {
		return (List<LineDelimiterErrorDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getCheckInResultDTO_LineDelimiterFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ShareDTO> getOutOfSyncShares() {
		return (List<ShareDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getCheckInResultDTO_OutOfSyncShares(), true);
	}
}
