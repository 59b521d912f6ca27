/*
 * Builds empty instances of the changeset DTOs, which callers then fill through each DTO's setters
 * and list getters. It has one create method for each of the 23 EClasses that
 * FilesystemRestClientDTOchangesetPackage exposes, matched by name, and a getter back to that
 * package.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.impl.FilesystemRestClientDTOchangesetFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the changeset DTOs.
 */
public interface FilesystemRestClientDTOchangesetFactory extends EFactory {

	/**
	 * Set when the JVM first initializes this interface, by calling init() on the implementation
	 * class, so the first read of eINSTANCE triggers that call. Every caller then shares the one
	 * returned factory.
	 */
	public static final FilesystemRestClientDTOchangesetFactory eINSTANCE = FilesystemRestClientDTOchangesetFactoryImpl.init();

	public AddChangeRequestDTO createAddChangeRequestDTO();

	public AssociateChangeRequestInfoDTO createAssociateChangeRequestInfoDTO();

	public BackupInShedDTO createBackupInShedDTO();

	public CheckInResultDTO createCheckInResultDTO();

	public CompleteChangeSetsResultDTO createCompleteChangeSetsResultDTO();

	public CreateResultDTO createCreateResultDTO();

	public DeliverResultDTO createDeliverResultDTO();

	public DiscardResultDTO createDiscardResultDTO();

	public GapChangeSetsDTO createGapChangeSetsDTO();

	public NonAtomicCheckInDTO createNonAtomicCheckInDTO();

	public ProblemChangeSetsDTO createProblemChangeSetsDTO();

	public RemoveChangeRequestDTO createRemoveChangeRequestDTO();

	public ResumeResultDTO createResumeResultDTO();

	public StructuredBaselineUpdateReportDTO createStructuredBaselineUpdateReportDTO();

	public StructuredComponentConflictItemDTO createStructuredComponentConflictItemDTO();

	public StructuredComponentUpdateReportDTO createStructuredComponentUpdateReportDTO();

	public StructuredUpdateReportDTO createStructuredUpdateReportDTO();

	/**
	 * The returned type extends StructuredUpdateReportDTO, so it can be used wherever a plain
	 * structured update report is expected, with the two repository properties added.
	 */
	public StructuredWorkspaceUpdateReportDTO createStructuredWorkspaceUpdateReportDTO();

	public SuspendResultDTO createSuspendResultDTO();

	public UndoCheckedInChangesResultDTO createUndoCheckedInChangesResultDTO();

	public UndoLocalChangesResultDTO createUndoLocalChangesResultDTO();

	public UndoMergesResultDTO createUndoMergesResultDTO();

	public WorkspaceUpdateResultDTO createWorkspaceUpdateResultDTO();

	/**
	 * Returns the package whose EClasses and features describe the objects this factory creates.
	 */
	public FilesystemRestClientDTOchangesetPackage getFilesystemRestClientDTOchangesetPackage();
}
