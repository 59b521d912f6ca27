/*
 * Declares how the patch DTOs are made: one create method per DTO type, each returning a new
 * object bound to its EClass in FilesystemRestClientDTOpatchPackage, plus access to that package.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

import com.ibm.team.filesystem.common.internal.rest.client.patch.impl.FilesystemRestClientDTOpatchFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the patch DTOs.
 */
public interface FilesystemRestClientDTOpatchFactory extends EFactory {

	/**
	 * Set once, when the interface is initialized: FilesystemRestClientDTOpatchFactoryImpl.init()
	 * returns the factory already in the EMF registry for eNS_URI, or a new one. The package
	 * constructor reads this field, so building the package sets up the factory first.
	 */
	public static final FilesystemRestClientDTOpatchFactory eINSTANCE = FilesystemRestClientDTOpatchFactoryImpl.init();

	public AbortCurrentPatchResultDTO createAbortCurrentPatchResultDTO();

	public AcceptQueueDTO createAcceptQueueDTO();

	public ChangeDetailDTO createChangeDetailDTO();

	public ChangeSetSourceDTO createChangeSetSourceDTO();

	public ContentChangeDetailDTO createContentChangeDetailDTO();

	public ContentTypeChangeDetailDTO createContentTypeChangeDetailDTO();

	public CurrentPatchDTO createCurrentPatchDTO();

	public EncodingChangeDetailDTO createEncodingChangeDetailDTO();

	public ExecuteBitChangeDetailDTO createExecuteBitChangeDetailDTO();

	public LineDelimiterChangeDetailDTO createLineDelimiterChangeDetailDTO();

	public MoveChangeDetailDTO createMoveChangeDetailDTO();

	public PageDescriptorDTO createPageDescriptorDTO();

	public ProcessAcceptQueueResultDTO createProcessAcceptQueueResultDTO();

	public PropertyChangeDetailDTO createPropertyChangeDetailDTO();

	public SymbolicLinkChangeDetailDTO createSymbolicLinkChangeDetailDTO();

	public UpdateCurrentPatchResultDTO createUpdateCurrentPatchResultDTO();

	public VersionableChangeDTO createVersionableChangeDTO();

	public FilesystemRestClientDTOpatchPackage getFilesystemRestClientDTOpatchPackage();
}
