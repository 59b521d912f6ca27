/*
 * Creates the changeset DTOs in two ways: through one typed create method per class, and through
 * the reflective create(EClass) that EMF calls when it loads or copies objects. The reflective
 * path reads each EClass from the package this factory is attached to and compares by identity. It
 * then hands off to the matching typed method, which builds the Impl with its no-argument
 * constructor. AddChangeRequestDTOImpl and the other Impl classes built the same way take their
 * EClass from FilesystemRestClientDTOchangesetPackage.eINSTANCE. Both paths therefore yield
 * objects of the requested EClass only when the attached package is that singleton.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.AddChangeRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.AssociateChangeRequestInfoDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CheckInResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CompleteChangeSetsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CreateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DeliverResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DiscardResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.GapChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ProblemChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.RemoveChangeRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ResumeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredBaselineUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentConflictItemDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredWorkspaceUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.SuspendResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoCheckedInChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoLocalChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoMergesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.WorkspaceUpdateResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Extends EFactoryImpl so EMF's generic machinery can call create(EClass). The implemented
 * interface adds the typed create methods.
 */
public class FilesystemRestClientDTOchangesetFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOchangesetFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOchangesetFactory init() {
		// Asks the global registry for the factory of whatever package is registered under
		// eNS_URI. The result is null when nothing is registered there.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOchangesetPackage.eNS_URI);
		// The instanceof test covers both a null result and a factory of another type. In either
		// case control falls through to a fresh instance.
		if (registered instanceof FilesystemRestClientDTOchangesetFactory) {
			return (FilesystemRestClientDTOchangesetFactory) registered;
		}
		// A factory built here has no package yet. create(EClass) reads its EClasses from
		// getEPackage(), so this factory must be attached to the package before that method is
		// used; the typed create methods have no such need.
		return new FilesystemRestClientDTOchangesetFactoryImpl();
	}

	/**
	 * Public so init() can fall back to it. It sets no package itself.
	 */
	public FilesystemRestClientDTOchangesetFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		// The comparisons below use ==. An EClass from another copy of this package matches
		// nothing here, even if it has the same name.
		FilesystemRestClientDTOchangesetPackage pkg = getFilesystemRestClientDTOchangesetPackage();
		// Tests run in alphabetical order of the classes. Each EClass matches at most one branch,
		// so reordering them does not change the result.
		if (eClass == pkg.getAddChangeRequestDTO()) {
			return createAddChangeRequestDTO();
		}
		if (eClass == pkg.getAssociateChangeRequestInfoDTO()) {
			return createAssociateChangeRequestInfoDTO();
		}
		if (eClass == pkg.getBackupInShedDTO()) {
			return createBackupInShedDTO();
		}
		if (eClass == pkg.getCheckInResultDTO()) {
			return createCheckInResultDTO();
		}
		if (eClass == pkg.getCompleteChangeSetsResultDTO()) {
			return createCompleteChangeSetsResultDTO();
		}
		if (eClass == pkg.getCreateResultDTO()) {
			return createCreateResultDTO();
		}
		if (eClass == pkg.getDeliverResultDTO()) {
			return createDeliverResultDTO();
		}
		if (eClass == pkg.getDiscardResultDTO()) {
			return createDiscardResultDTO();
		}
		if (eClass == pkg.getGapChangeSetsDTO()) {
			return createGapChangeSetsDTO();
		}
		if (eClass == pkg.getNonAtomicCheckInDTO()) {
			return createNonAtomicCheckInDTO();
		}
		if (eClass == pkg.getProblemChangeSetsDTO()) {
			return createProblemChangeSetsDTO();
		}
		if (eClass == pkg.getRemoveChangeRequestDTO()) {
			return createRemoveChangeRequestDTO();
		}
		if (eClass == pkg.getResumeResultDTO()) {
			return createResumeResultDTO();
		}
		if (eClass == pkg.getStructuredBaselineUpdateReportDTO()) {
			return createStructuredBaselineUpdateReportDTO();
		}
		if (eClass == pkg.getStructuredComponentConflictItemDTO()) {
			return createStructuredComponentConflictItemDTO();
		}
		if (eClass == pkg.getStructuredComponentUpdateReportDTO()) {
			return createStructuredComponentUpdateReportDTO();
		}
		// A StructuredWorkspaceUpdateReportDTO EClass fails this test even though it is a subtype,
		// because == compares identity. The next branch catches it.
		if (eClass == pkg.getStructuredUpdateReportDTO()) {
			return createStructuredUpdateReportDTO();
		}
		if (eClass == pkg.getStructuredWorkspaceUpdateReportDTO()) {
			return createStructuredWorkspaceUpdateReportDTO();
		}
		if (eClass == pkg.getSuspendResultDTO()) {
			return createSuspendResultDTO();
		}
		if (eClass == pkg.getUndoCheckedInChangesResultDTO()) {
			return createUndoCheckedInChangesResultDTO();
		}
		if (eClass == pkg.getUndoLocalChangesResultDTO()) {
			return createUndoLocalChangesResultDTO();
		}
		if (eClass == pkg.getUndoMergesResultDTO()) {
			return createUndoMergesResultDTO();
		}
		if (eClass == pkg.getWorkspaceUpdateResultDTO()) {
			return createWorkspaceUpdateResultDTO();
		}
		// Reached for any EClass outside this package. A null eClass also ends here, but it throws
		// NullPointerException from getName() instead.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Every typed create method returns a new object on each call; none of them caches or shares
	 * instances.
	 */
	public AddChangeRequestDTO createAddChangeRequestDTO() {
		return new AddChangeRequestDTOImpl();
	}

	public AssociateChangeRequestInfoDTO createAssociateChangeRequestInfoDTO() {
		return new AssociateChangeRequestInfoDTOImpl();
	}

	public BackupInShedDTO createBackupInShedDTO() {
		return new BackupInShedDTOImpl();
	}

	public CheckInResultDTO createCheckInResultDTO() {
		return new CheckInResultDTOImpl();
	}

	public CompleteChangeSetsResultDTO createCompleteChangeSetsResultDTO() {
		return new CompleteChangeSetsResultDTOImpl();
	}

	public CreateResultDTO createCreateResultDTO() {
		return new CreateResultDTOImpl();
	}

	public DeliverResultDTO createDeliverResultDTO() {
		return new DeliverResultDTOImpl();
	}

	public DiscardResultDTO createDiscardResultDTO() {
		return new DiscardResultDTOImpl();
	}

	public GapChangeSetsDTO createGapChangeSetsDTO() {
		return new GapChangeSetsDTOImpl();
	}

	public NonAtomicCheckInDTO createNonAtomicCheckInDTO() {
		return new NonAtomicCheckInDTOImpl();
	}

	public ProblemChangeSetsDTO createProblemChangeSetsDTO() {
		return new ProblemChangeSetsDTOImpl();
	}

	public RemoveChangeRequestDTO createRemoveChangeRequestDTO() {
		return new RemoveChangeRequestDTOImpl();
	}

	public ResumeResultDTO createResumeResultDTO() {
		return new ResumeResultDTOImpl();
	}

	public StructuredBaselineUpdateReportDTO createStructuredBaselineUpdateReportDTO() {
		return new StructuredBaselineUpdateReportDTOImpl();
	}

	public StructuredComponentConflictItemDTO createStructuredComponentConflictItemDTO() {
		return new StructuredComponentConflictItemDTOImpl();
	}

	public StructuredComponentUpdateReportDTO createStructuredComponentUpdateReportDTO() {
		return new StructuredComponentUpdateReportDTOImpl();
	}

	/**
	 * Returns the base report type. Callers who also want the repository name and URL must use
	 * createStructuredWorkspaceUpdateReportDTO instead.
	 */
	public StructuredUpdateReportDTO createStructuredUpdateReportDTO() {
		return new StructuredUpdateReportDTOImpl();
	}

	public StructuredWorkspaceUpdateReportDTO createStructuredWorkspaceUpdateReportDTO() {
		return new StructuredWorkspaceUpdateReportDTOImpl();
	}

	public SuspendResultDTO createSuspendResultDTO() {
		return new SuspendResultDTOImpl();
	}

	public UndoCheckedInChangesResultDTO createUndoCheckedInChangesResultDTO() {
		return new UndoCheckedInChangesResultDTOImpl();
	}

	public UndoLocalChangesResultDTO createUndoLocalChangesResultDTO() {
		return new UndoLocalChangesResultDTOImpl();
	}

	public UndoMergesResultDTO createUndoMergesResultDTO() {
		return new UndoMergesResultDTOImpl();
	}

	/**
	 * Its EClass has eighteen features, the most of any class in the package.
	 */
	public WorkspaceUpdateResultDTO createWorkspaceUpdateResultDTO() {
		return new WorkspaceUpdateResultDTOImpl();
	}

	/**
	 * Returns null while the factory is not attached to a package. The cast throws
	 * ClassCastException if the factory is attached to a package of another type.
	 */
	public FilesystemRestClientDTOchangesetPackage getFilesystemRestClientDTOchangesetPackage() {
		return (FilesystemRestClientDTOchangesetPackage) getEPackage();
	}
}
