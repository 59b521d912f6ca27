/*
 * Declares one creation method per changelog DTO type, each returning a new DTO of that type, and
 * gives access to the package that describes them. The shared instance comes from the
 * implementation's init(), which prefers a factory already registered under the package's
 * namespace URI.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.impl.FilesystemRestClientDTOchangelogFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the changelog DTOs.
 */
public interface FilesystemRestClientDTOchangelogFactory extends EFactory {

	/**
	 * Set when the interface is first used. The package implementation reads it in its
	 * constructor, so the factory exists before the package is built.
	 */
	public static final FilesystemRestClientDTOchangelogFactory eINSTANCE = FilesystemRestClientDTOchangelogFactoryImpl.init();

	public ChangeLogEntryDTO createChangeLogEntryDTO();

	public ChangeLogRootEntryDTO createChangeLogRootEntryDTO();

	public ChangeLogDirectionEntryDTO createChangeLogDirectionEntryDTO();

	public ChangeLogComponentEntryDTO createChangeLogComponentEntryDTO();

	public ChangeLogBaselineEntryDTO createChangeLogBaselineEntryDTO();

	public ChangeLogChangeSetEntryDTO createChangeLogChangeSetEntryDTO();

	public ChangeLogWorkItemEntryDTO createChangeLogWorkItemEntryDTO();

	public ChangeLogOslcLinkEntryDTO createChangeLogOslcLinkEntryDTO();

	public ChangeLogVersionableEntryDTO createChangeLogVersionableEntryDTO();

	public ChangeLogVersionableEntry2DTO createChangeLogVersionableEntry2DTO();

	public FilesystemRestClientDTOchangelogPackage getFilesystemRestClientDTOchangelogPackage();
}
