/*
 * Declares the creation methods for the seven conflict DTO types and access to their model
 * package. Callers make new DTOs through the shared eINSTANCE, and each method answers with a
 * fresh object.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict;

import com.ibm.team.filesystem.common.internal.rest.client.conflict.impl.FilesystemRestClientDTOconflictFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the conflict DTOs.
 */
public interface FilesystemRestClientDTOconflictFactory extends EFactory {

	/**
	 * Fixed when the interface is first initialized, from
	 * FilesystemRestClientDTOconflictFactoryImpl.init(), so it may be a factory already registered
	 * with EMF.
	 */
	public static final FilesystemRestClientDTOconflictFactory eINSTANCE = FilesystemRestClientDTOconflictFactoryImpl.init();

	public AutoResolveLocalConflictsResultDTO createAutoResolveLocalConflictsResultDTO();

	public ConflictedChangeDTO createConflictedChangeDTO();

	public FailedMergeDTO createFailedMergeDTO();

	public ResolveAsMergedResultDTO createResolveAsMergedResultDTO();

	public ResolveAutoMergeResultDTO createResolveAutoMergeResultDTO();

	public ResolveWithProposedEvaluationDTO createResolveWithProposedEvaluationDTO();

	public ResolveWithProposedResultDTO createResolveWithProposedResultDTO();

	public FilesystemRestClientDTOconflictPackage getFilesystemRestClientDTOconflictPackage();
}
