/*
 * Exposes the patch DTO model so code can work with DTOs reflectively: one EClass getter per DTO
 * and one EAttribute or EReference getter per property, all served by the single instance in
 * eINSTANCE. The DTO implementations pass these features to eGet and eSet, and the factory
 * compares EClasses from here to pick which DTO to create. Objects nest through the references: an
 * AcceptQueueDTO holds a currentPatch, whose changes list holds VersionableChangeDTOs, and each of
 * those has its own changeDetails list.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

import com.ibm.team.filesystem.common.internal.rest.client.patch.impl.FilesystemRestClientDTOpatchPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the patch DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOpatchPackage extends EPackage {

	public static final String eNAME = "patch"; //$NON-NLS-1$

	/**
	 * Key under which both init() methods look in EPackage.Registry.INSTANCE for an existing
	 * package or factory; changing it makes them miss one registered under the old value.
	 */
	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.patch.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOpatch"; //$NON-NLS-1$

	/**
	 * First access runs FilesystemRestClientDTOpatchPackageImpl.init(), which builds the model
	 * unless one is cached or registered; every DTO getter and setter reads this field.
	 */
	public static final FilesystemRestClientDTOpatchPackage eINSTANCE = FilesystemRestClientDTOpatchPackageImpl.init();

	public EClass getAbortCurrentPatchResultDTO();

	public EClass getAcceptQueueDTO();

	/**
	 * Many-valued, unlike the other two AcceptQueueDTO references, so the matching DTO getter
	 * returns a List.
	 */
	public EReference getAcceptQueueDTO_AcceptQueue();

	public EReference getAcceptQueueDTO_CurrentPatch();

	public EReference getAcceptQueueDTO_PageDescriptor();

	public EClass getChangeDetailDTO();

	public EAttribute getChangeDetailDTO_Id();

	public EAttribute getChangeDetailDTO_Kind();

	public EAttribute getChangeDetailDTO_Resolved();

	public EClass getChangeSetSourceDTO();

	public EAttribute getChangeSetSourceDTO_SourceId();

	public EAttribute getChangeSetSourceDTO_SourceType();

	public EClass getContentChangeDetailDTO();

	public EClass getContentTypeChangeDetailDTO();

	public EClass getCurrentPatchDTO();

	public EReference getCurrentPatchDTO_Changes();

	public EAttribute getCurrentPatchDTO_ComponentId();

	public EReference getCurrentPatchDTO_Source();

	public EAttribute getCurrentPatchDTO_TargetChangeSetId();

	public EAttribute getCurrentPatchDTO_WorkspaceId();

	public EClass getEncodingChangeDetailDTO();

	public EClass getExecuteBitChangeDetailDTO();

	public EClass getLineDelimiterChangeDetailDTO();

	public EClass getMoveChangeDetailDTO();

	public EClass getPageDescriptorDTO();

	public EClass getProcessAcceptQueueResultDTO();

	public EReference getProcessAcceptQueueResultDTO_CurrentPatch();

	public EClass getPropertyChangeDetailDTO();

	public EAttribute getPropertyChangeDetailDTO_Type();

	public EClass getSymbolicLinkChangeDetailDTO();

	public EClass getUpdateCurrentPatchResultDTO();

	public EAttribute getUpdateCurrentPatchResultDTO_Cancelled();

	public EReference getUpdateCurrentPatchResultDTO_CurrentPatch();

	/**
	 * Many-valued string attribute, so the DTO exposes it as a List<String> and has no setter for
	 * it.
	 */
	public EAttribute getUpdateCurrentPatchResultDTO_ResolvedChangeDetailIds();

	public EAttribute getUpdateCurrentPatchResultDTO_ResolvedVersionableIds();

	public EClass getVersionableChangeDTO();

	public EReference getVersionableChangeDTO_ChangeDetails();

	public EAttribute getVersionableChangeDTO_ChangeType();

	public EAttribute getVersionableChangeDTO_ChildChanges();

	public EAttribute getVersionableChangeDTO_ConfigurationStateId();

	public EAttribute getVersionableChangeDTO_DependsOnId();

	public EAttribute getVersionableChangeDTO_Incidentals();

	public EAttribute getVersionableChangeDTO_Kind();

	public EAttribute getVersionableChangeDTO_Name();

	public EAttribute getVersionableChangeDTO_ParentPathHint();

	public EAttribute getVersionableChangeDTO_Resolved();

	public EAttribute getVersionableChangeDTO_VersionableItemId();

	public EAttribute getVersionableChangeDTO_VersionableType();
}
