/*
 * Turns EClasses of the conflict model into concrete DTO objects. init() supplies the shared
 * factory, preferring one already registered with EMF. create(EClass) is the reflective entry
 * point that maps each of the seven EClasses to its typed create method, and each create method
 * constructs the matching Impl, which binds itself to the package's EClass. The package
 * implementation passes FilesystemRestClientDTOconflictFactory.eINSTANCE to its superclass
 * constructor, so the factory is set up while the package is built.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict.impl;

import com.ibm.team.filesystem.common.internal.rest.client.conflict.AutoResolveLocalConflictsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ConflictedChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FailedMergeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictFactory;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictPackage;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAsMergedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAutoMergeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedEvaluationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Extends EFactoryImpl so that EMF's generic code can call create(EClass) on it.
 */
public class FilesystemRestClientDTOconflictFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOconflictFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOconflictFactory init() {
		// getEFactory returns the factory of a package registered under this URI. Anything not of
		// this interface type, including null when nothing is registered, falls through to a new
		// factory.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOconflictPackage.eNS_URI);
		if (registered instanceof FilesystemRestClientDTOconflictFactory) {
			return (FilesystemRestClientDTOconflictFactory) registered;
		}
		return new FilesystemRestClientDTOconflictFactoryImpl();
	}

	public FilesystemRestClientDTOconflictFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		// Matching is by object identity, so only this package's own EClass objects match. An
		// EClass named FailedMergeDTO but built by another package instance falls through to the
		// exception.
		FilesystemRestClientDTOconflictPackage pkg = getFilesystemRestClientDTOconflictPackage();
		if (eClass == pkg.getAutoResolveLocalConflictsResultDTO()) {
			return createAutoResolveLocalConflictsResultDTO();
		}
		if (eClass == pkg.getConflictedChangeDTO()) {
			return createConflictedChangeDTO();
		}
		if (eClass == pkg.getFailedMergeDTO()) {
			return createFailedMergeDTO();
		}
		if (eClass == pkg.getResolveAsMergedResultDTO()) {
			return createResolveAsMergedResultDTO();
		}
		if (eClass == pkg.getResolveAutoMergeResultDTO()) {
			return createResolveAutoMergeResultDTO();
		}
		if (eClass == pkg.getResolveWithProposedEvaluationDTO()) {
			return createResolveWithProposedEvaluationDTO();
		}
		if (eClass == pkg.getResolveWithProposedResultDTO()) {
			return createResolveWithProposedResultDTO();
		}
		// Any other class ends here with a message naming it, for example core's PathDTO gives:
		// The class 'PathDTO' is not a valid classifier.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public AutoResolveLocalConflictsResultDTO createAutoResolveLocalConflictsResultDTO() {
		return new AutoResolveLocalConflictsResultDTOImpl();
	}

	public ConflictedChangeDTO createConflictedChangeDTO() {
		return new ConflictedChangeDTOImpl();
	}

	public FailedMergeDTO createFailedMergeDTO() {
		return new FailedMergeDTOImpl();
	}

	public ResolveAsMergedResultDTO createResolveAsMergedResultDTO() {
		return new ResolveAsMergedResultDTOImpl();
	}

	public ResolveAutoMergeResultDTO createResolveAutoMergeResultDTO() {
		return new ResolveAutoMergeResultDTOImpl();
	}

	public ResolveWithProposedEvaluationDTO createResolveWithProposedEvaluationDTO() {
		return new ResolveWithProposedEvaluationDTOImpl();
	}

	public ResolveWithProposedResultDTO createResolveWithProposedResultDTO() {
		return new ResolveWithProposedResultDTOImpl();
	}

	public FilesystemRestClientDTOconflictPackage getFilesystemRestClientDTOconflictPackage() {
		// Casts the package EMF associates with this factory; a package of another type would
		// throw ClassCastException here.
		return (FilesystemRestClientDTOconflictPackage) getEPackage();
	}
}
