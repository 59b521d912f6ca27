/*
 * Describes the changelog DTO model. For each DTO type it gives the EClass, and for each property
 * it gives the EAttribute or EReference that the Impl classes pass to eGet and eSet. Those classes
 * fetch these through eINSTANCE in every constructor and accessor, so the first DTO created or
 * read also initialises the package.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.impl.FilesystemRestClientDTOchangelogPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the changelog DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOchangelogPackage extends EPackage {

	public static final String eNAME = "changelog"; //$NON-NLS-1$

	/**
	 * This is the key used to look the package up in EPackage.Registry, and the factory's init()
	 * uses the same key for its own lookup, so the two must stay equal.
	 */
	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.changelog.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOchangelog"; //$NON-NLS-1$

	/**
	 * Comes from the implementation's init(), which returns a cached or registered package rather
	 * than building a second one.
	 */
	public static final FilesystemRestClientDTOchangelogPackage eINSTANCE = FilesystemRestClientDTOchangelogPackageImpl.init();

	public EClass getChangeLogEntryDTO();

	public EAttribute getChangeLogEntryDTO_EntryType();

	public EAttribute getChangeLogEntryDTO_EntryName();

	public EAttribute getChangeLogEntryDTO_ItemId();

	/**
	 * Many-valued, so the DTO exposes it as a List with no setter.
	 */
	public EReference getChangeLogEntryDTO_ChildEntries();

	public EClass getChangeLogRootEntryDTO();

	public EAttribute getChangeLogRootEntryDTO_RepositoryId();

	public EAttribute getChangeLogRootEntryDTO_RepositoryUri();

	public EClass getChangeLogDirectionEntryDTO();

	public EAttribute getChangeLogDirectionEntryDTO_FlowDirection();

	public EClass getChangeLogComponentEntryDTO();

	public EAttribute getChangeLogComponentEntryDTO_ChangeType();

	public EAttribute getChangeLogComponentEntryDTO_ContextWherePresent();

	public EAttribute getChangeLogComponentEntryDTO_ContextWhereNotPresent();

	public EClass getChangeLogBaselineEntryDTO();

	public EAttribute getChangeLogBaselineEntryDTO_BaselineId();

	public EAttribute getChangeLogBaselineEntryDTO_CreationDate();

	public EReference getChangeLogBaselineEntryDTO_Creator();

	public EClass getChangeLogChangeSetEntryDTO();

	public EAttribute getChangeLogChangeSetEntryDTO_CreationDate();

	public EReference getChangeLogChangeSetEntryDTO_Creator();

	public EReference getChangeLogChangeSetEntryDTO_WorkItems();

	public EReference getChangeLogChangeSetEntryDTO_OslcLinks();

	public EClass getChangeLogWorkItemEntryDTO();

	public EAttribute getChangeLogWorkItemEntryDTO_WorkItemNumber();

	public EReference getChangeLogWorkItemEntryDTO_Resolver();

	public EClass getChangeLogOslcLinkEntryDTO();

	public EAttribute getChangeLogOslcLinkEntryDTO_TargetUri();

	public EClass getChangeLogVersionableEntryDTO();

	public EAttribute getChangeLogVersionableEntryDTO_Resolved();

	/**
	 * The only many-valued attribute in the model; its elements are plain strings.
	 */
	public EAttribute getChangeLogVersionableEntryDTO_Segments();

	public EClass getChangeLogVersionableEntry2DTO();

	public EAttribute getChangeLogVersionableEntry2DTO_ShortVersionId();

	public EAttribute getChangeLogVersionableEntry2DTO_LongVersionId();
}
