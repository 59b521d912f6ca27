/*
 * Creates each patch DTO either through a typed create method or reflectively from an EClass.
 * create(EClass) matches the given class by identity against the package's EClasses and forwards
 * to the typed method, which calls the DTO's no-argument constructor. init() hands out the factory
 * already registered for the package's namespace URI when there is one. The package constructor
 * asks for FilesystemRestClientDTOpatchFactory.eINSTANCE, so this factory is set up before the
 * package builds its classes.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.AbortCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentTypeChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.EncodingChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ExecuteBitChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchFactory;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.LineDelimiterChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.MoveChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.PageDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ProcessAcceptQueueResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.PropertyChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.SymbolicLinkChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.UpdateCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.VersionableChangeDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class FilesystemRestClientDTOpatchFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOpatchFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOpatchFactory init() {
		// EPackage.Registry.getEFactory finds the factory of the package registered under eNS_URI,
		// and returns null when none is registered.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOpatchPackage.eNS_URI);
		// A null result, or a factory of some other type, fails the instanceof test, so the code
		// falls through and builds its own factory.
		if (registered instanceof FilesystemRestClientDTOpatchFactory) {
			return (FilesystemRestClientDTOpatchFactory) registered;
		}
		// Each call that reaches here makes a distinct factory; the interface's eINSTANCE field is
		// what keeps a single one in normal use.
		return new FilesystemRestClientDTOpatchFactoryImpl();
	}

	public FilesystemRestClientDTOpatchFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		// Comparisons are by reference, so eClass must be the very object that the factory's
		// package holds; an EClass of the same name from another package instance matches nothing.
		FilesystemRestClientDTOpatchPackage pkg = getFilesystemRestClientDTOpatchPackage();
		// Each branch returns at once, so at most one create method runs. The order only sets how
		// many comparisons a class costs: VersionableChangeDTO, which comes last, takes seventeen.
		if (eClass == pkg.getAbortCurrentPatchResultDTO()) {
			return createAbortCurrentPatchResultDTO();
		}
		if (eClass == pkg.getAcceptQueueDTO()) {
			return createAcceptQueueDTO();
		}
		if (eClass == pkg.getChangeDetailDTO()) {
			return createChangeDetailDTO();
		}
		if (eClass == pkg.getChangeSetSourceDTO()) {
			return createChangeSetSourceDTO();
		}
		if (eClass == pkg.getContentChangeDetailDTO()) {
			return createContentChangeDetailDTO();
		}
		if (eClass == pkg.getContentTypeChangeDetailDTO()) {
			return createContentTypeChangeDetailDTO();
		}
		if (eClass == pkg.getCurrentPatchDTO()) {
			return createCurrentPatchDTO();
		}
		if (eClass == pkg.getEncodingChangeDetailDTO()) {
			return createEncodingChangeDetailDTO();
		}
		if (eClass == pkg.getExecuteBitChangeDetailDTO()) {
			return createExecuteBitChangeDetailDTO();
		}
		if (eClass == pkg.getLineDelimiterChangeDetailDTO()) {
			return createLineDelimiterChangeDetailDTO();
		}
		if (eClass == pkg.getMoveChangeDetailDTO()) {
			return createMoveChangeDetailDTO();
		}
		if (eClass == pkg.getPageDescriptorDTO()) {
			return createPageDescriptorDTO();
		}
		if (eClass == pkg.getProcessAcceptQueueResultDTO()) {
			return createProcessAcceptQueueResultDTO();
		}
		if (eClass == pkg.getPropertyChangeDetailDTO()) {
			return createPropertyChangeDetailDTO();
		}
		if (eClass == pkg.getSymbolicLinkChangeDetailDTO()) {
			return createSymbolicLinkChangeDetailDTO();
		}
		if (eClass == pkg.getUpdateCurrentPatchResultDTO()) {
			return createUpdateCurrentPatchResultDTO();
		}
		if (eClass == pkg.getVersionableChangeDTO()) {
			return createVersionableChangeDTO();
		}
		// Reached when no branch matched; for an EClass named Foo the message reads The class
		// 'Foo' is not a valid classifier. Once the package is built, a null eClass fails every
		// comparison, and getName() then throws NullPointerException instead.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Each typed create method builds its DTO through the no-argument constructor, which takes its
	 * EClass from FilesystemRestClientDTOpatchPackage.eINSTANCE rather than from this factory's
	 * package.
	 */
	public AbortCurrentPatchResultDTO createAbortCurrentPatchResultDTO() {
		return new AbortCurrentPatchResultDTOImpl();
	}

	public AcceptQueueDTO createAcceptQueueDTO() {
		return new AcceptQueueDTOImpl();
	}

	public ChangeDetailDTO createChangeDetailDTO() {
		return new ChangeDetailDTOImpl();
	}

	public ChangeSetSourceDTO createChangeSetSourceDTO() {
		return new ChangeSetSourceDTOImpl();
	}

	public ContentChangeDetailDTO createContentChangeDetailDTO() {
		return new ContentChangeDetailDTOImpl();
	}

	public ContentTypeChangeDetailDTO createContentTypeChangeDetailDTO() {
		return new ContentTypeChangeDetailDTOImpl();
	}

	public CurrentPatchDTO createCurrentPatchDTO() {
		return new CurrentPatchDTOImpl();
	}

	public EncodingChangeDetailDTO createEncodingChangeDetailDTO() {
		return new EncodingChangeDetailDTOImpl();
	}

	public ExecuteBitChangeDetailDTO createExecuteBitChangeDetailDTO() {
		return new ExecuteBitChangeDetailDTOImpl();
	}

	public LineDelimiterChangeDetailDTO createLineDelimiterChangeDetailDTO() {
		return new LineDelimiterChangeDetailDTOImpl();
	}

	public MoveChangeDetailDTO createMoveChangeDetailDTO() {
		return new MoveChangeDetailDTOImpl();
	}

	public PageDescriptorDTO createPageDescriptorDTO() {
		return new PageDescriptorDTOImpl();
	}

	public ProcessAcceptQueueResultDTO createProcessAcceptQueueResultDTO() {
		return new ProcessAcceptQueueResultDTOImpl();
	}

	public PropertyChangeDetailDTO createPropertyChangeDetailDTO() {
		return new PropertyChangeDetailDTOImpl();
	}

	public SymbolicLinkChangeDetailDTO createSymbolicLinkChangeDetailDTO() {
		return new SymbolicLinkChangeDetailDTOImpl();
	}

	public UpdateCurrentPatchResultDTO createUpdateCurrentPatchResultDTO() {
		return new UpdateCurrentPatchResultDTOImpl();
	}

	/**
	 * Adding a DTO needs a typed method like this one, a branch in create(EClass) and an EClass in
	 * the package; without the branch, create(EClass) throws for that class.
	 */
	public VersionableChangeDTO createVersionableChangeDTO() {
		return new VersionableChangeDTOImpl();
	}

	/**
	 * create(EClass) calls this once per call; the cast holds only when the factory's package
	 * implements FilesystemRestClientDTOpatchPackage.
	 */
	public FilesystemRestClientDTOpatchPackage getFilesystemRestClientDTOpatchPackage() {
		return (FilesystemRestClientDTOpatchPackage) getEPackage();
	}
}
