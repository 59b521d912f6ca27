/*
 * Gives typed access to a ShareResultDTO, which holds one boolean attribute and five list
 * features. The lists are committed change set strings, nested MultipleSandboxShareDTO and
 * ShareOverlapDTO objects, and BackupInShedDTO and EncodingErrorDTO objects from the changeset and
 * resource packages. Every accessor fetches its feature from the share package on each call and
 * delegates to eGet or eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.share.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.FilesystemRestClientDTOsharePackage;
import com.ibm.team.filesystem.common.internal.rest.client.share.MultipleSandboxShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareOverlapDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareResultDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsharePackage.getShareResultDTO()).
 */
public class ShareResultDTOImpl extends DynamicEObjectImpl implements ShareResultDTO {

	public ShareResultDTOImpl() {
		this(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareResultDTO());
	}

	protected ShareResultDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BackupInShedDTO> getBackedUpToShed() {
		// None of the five lists has a setter. The EList returned is the stored value, so
		// additions made by callers show up in this DTO.
		return (List<BackupInShedDTO>) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareResultDTO_BackedUpToShed(), true);
	}

	public boolean isCancelled() {
		// eGet yields a Boolean that is unboxed here. An unset EBOOLEAN attribute returns its
		// type's default, so a freshly created DTO reads false.
		return ((Boolean) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareResultDTO_Cancelled(), true)).booleanValue();
	}

	public void setCancelled(boolean value) {
		// The primitive is autoboxed to Boolean for eSet.
		eSet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareResultDTO_Cancelled(), value);
	}

	@SuppressWarnings("unchecked")
	public List<String> getChangeSetsCommitted() {
		return (List<String>) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareResultDTO_ChangeSetsCommitted(), true);
	}

	@SuppressWarnings("unchecked")
	public List<EncodingErrorDTO> getEncodingFailures() {
		return (List<EncodingErrorDTO>) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareResultDTO_EncodingFailures(), true);
	}

	@SuppressWarnings("unchecked")
	public List<MultipleSandboxShareDTO> getMultipleSandboxShares() {
		return (List<MultipleSandboxShareDTO>) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareResultDTO_MultipleSandboxShares(), true);
	}

	@SuppressWarnings("unchecked")
	public List<ShareOverlapDTO> getShareOverlaps() {
		return (List<ShareOverlapDTO>) eGet(FilesystemRestClientDTOsharePackage.eINSTANCE.getShareResultDTO_ShareOverlaps(), true);
	}
}
