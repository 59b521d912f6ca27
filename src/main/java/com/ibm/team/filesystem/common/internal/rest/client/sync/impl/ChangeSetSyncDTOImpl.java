/*
 * Holds one change set for the sync view as a dynamic EMF object. It carries author, comment,
 * component and repository strings, counts of hidden and inaccessible changes, an active flag, a
 * last-change date, two source DTOs, and lists of folder groups, OSLC links and work items. Every
 * accessor fetches its feature from the package singleton and delegates to eGet or eSet, so the
 * object has no Java fields and reflective EMF code sees the same values.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OslcLinkDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkItemSyncDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getChangeSetSyncDTO()).
 */
public class ChangeSetSyncDTOImpl extends DynamicEObjectImpl implements ChangeSetSyncDTO {

	/**
	 * Passes the package's ChangeSetSyncDTO EClass, whose features every accessor here names; a
	 * subclass can use the protected constructor with another EClass.
	 */
	public ChangeSetSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO());
	}

	protected ChangeSetSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getAuthorContributorItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_AuthorContributorItemId(), true);
	}

	public void setAuthorContributorItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_AuthorContributorItemId(), value);
	}

	public String getAuthorContributorName() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_AuthorContributorName(), true);
	}

	public void setAuthorContributorName(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_AuthorContributorName(), value);
	}

	public String getChangeSetComment() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_ChangeSetComment(), true);
	}

	public void setChangeSetComment(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_ChangeSetComment(), value);
	}

	public String getChangeSetItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_ChangeSetItemId(), true);
	}

	public void setChangeSetItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_ChangeSetItemId(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ChangeFolderSyncDTO> getChanges() {
		// Changes are grouped by folder, and each ChangeFolderSyncDTO holds its own change list,
		// so the change set forms a two-level tree.
		return (List<ChangeFolderSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_Changes(), true);
	}

	public String getComponentItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_ComponentItemId(), value);
	}

	public String getComponentName() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_ComponentName(), true);
	}

	public void setComponentName(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_ComponentName(), value);
	}

	public int getHiddenChanges() {
		// Counts come back as boxed Integers and are unboxed here, so a null from eGet would throw
		// NullPointerException.
		return ((Integer) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_HiddenChanges(), true)).intValue();
	}

	public void setHiddenChanges(int value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_HiddenChanges(), value);
	}

	public int getInaccessibleChanges() {
		// This count is kept apart from the hidden count; the two are independent, and neither is
		// derived here from the size of the change list.
		return ((Integer) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_InaccessibleChanges(), true)).intValue();
	}

	public void setInaccessibleChanges(int value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_InaccessibleChanges(), value);
	}

	public boolean isIsActive() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_IsActive(), true)).booleanValue();
	}

	public void setIsActive(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_IsActive(), value);
	}

	public long getLastChangeDate() {
		// The date is stored as a boxed Long. No unit or time zone is applied here; the number
		// passes through unchanged.
		return ((Long) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_LastChangeDate(), true)).longValue();
	}

	public void setLastChangeDate(long value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_LastChangeDate(), value);
	}

	public boolean isLinkedToChangeSetInOtherDirection() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_LinkedToChangeSetInOtherDirection(), true)).booleanValue();
	}

	public void setLinkedToChangeSetInOtherDirection(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_LinkedToChangeSetInOtherDirection(), value);
	}

	public ChangeSetSourceDTO getOriginalSource() {
		// Original source and source are two separate features of the same ChangeSetSourceDTO
		// type, so setting one leaves the other unchanged.
		return (ChangeSetSourceDTO) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_OriginalSource(), true);
	}

	public void setOriginalSource(ChangeSetSourceDTO value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_OriginalSource(), value);
	}

	@SuppressWarnings("unchecked")
	public List<OslcLinkDTO> getOslcLinks() {
		// Like the work item list below, this list has no setter and is filled by adding to the
		// list that eGet returns.
		return (List<OslcLinkDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_OslcLinks(), true);
	}

	public String getRepositoryUrl() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_RepositoryUrl(), true);
	}

	public void setRepositoryUrl(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_RepositoryUrl(), value);
	}

	public ChangeSetSourceDTO getSource() {
		// eGet is called with resolve true, so a stored EMF proxy is resolved before the cast.
		return (ChangeSetSourceDTO) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_Source(), true);
	}

	public void setSource(ChangeSetSourceDTO value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_Source(), value);
	}

	@SuppressWarnings("unchecked")
	public List<WorkItemSyncDTO> getWorkItems() {
		// Each work item entry is a WorkItemSyncDTO carrying a label and an item id.
		return (List<WorkItemSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getChangeSetSyncDTO_WorkItems(), true);
	}
}
