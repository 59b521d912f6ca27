/*
 * Creates the workspace DTO implementations, either through typed methods or by EClass through
 * create. EMF's reflective code, such as copying and loading, calls create with an EClass. create
 * matches it by identity against the package's EClasses and hands off to the typed method. init
 * returns the factory already registered for the package namespace URI, or a new one with no
 * package attached. create needs getEPackage to be set, because it asks that package for the
 * EClasses to compare against.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace.impl;

import com.ibm.team.filesystem.common.internal.rest.client.workspace.BaselineCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ChangeSetCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ComponentCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineSetResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.DeleteFoldersInWorkspaceResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspaceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspacePackage;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.MoveFoldersInWorkspaceResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.WorkspaceCustomAttributesDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class FilesystemRestClientDTOworkspaceFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOworkspaceFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOworkspaceFactory init() {
		// getEFactory asks the package registry for the factory of whatever package sits under
		// eNS_URI. The instanceof test also turns away a null result when nothing is registered
		// there.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOworkspacePackage.eNS_URI);
		if (registered instanceof FilesystemRestClientDTOworkspaceFactory) {
			return (FilesystemRestClientDTOworkspaceFactory) registered;
		}
		// A factory made here has no EPackage until one is set on it, so until then create fails
		// at its first package lookup.
		return new FilesystemRestClientDTOworkspaceFactoryImpl();
	}

	public FilesystemRestClientDTOworkspaceFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		// Each comparison is by reference, so the EClass must be the very instance this package
		// built, not an equal-looking one from another load of the model.
		FilesystemRestClientDTOworkspacePackage pkg = getFilesystemRestClientDTOworkspacePackage();
		if (eClass == pkg.getBaselineCustomAttributesDTO()) {
			return createBaselineCustomAttributesDTO();
		}
		if (eClass == pkg.getChangeSetCustomAttributesDTO()) {
			return createChangeSetCustomAttributesDTO();
		}
		if (eClass == pkg.getComponentCustomAttributesDTO()) {
			return createComponentCustomAttributesDTO();
		}
		if (eClass == pkg.getCreateBaselineResultDTO()) {
			return createCreateBaselineResultDTO();
		}
		if (eClass == pkg.getCreateBaselineSetResultDTO()) {
			return createCreateBaselineSetResultDTO();
		}
		if (eClass == pkg.getDeleteFoldersInWorkspaceResultDTO()) {
			return createDeleteFoldersInWorkspaceResultDTO();
		}
		if (eClass == pkg.getGetWorkspaceDetailsErrorDTO()) {
			return createGetWorkspaceDetailsErrorDTO();
		}
		if (eClass == pkg.getMoveFoldersInWorkspaceResultDTO()) {
			return createMoveFoldersInWorkspaceResultDTO();
		}
		if (eClass == pkg.getWorkspaceCustomAttributesDTO()) {
			return createWorkspaceCustomAttributesDTO();
		}
		// Any EClass from another package reaches this throw. A null eClass also reaches it and
		// fails with NullPointerException on getName.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Each typed method calls the Impl's no-arg constructor. The new object's EClass therefore
	 * comes from FilesystemRestClientDTOworkspacePackage.eINSTANCE, not from this factory's
	 * getEPackage().
	 */
	public BaselineCustomAttributesDTO createBaselineCustomAttributesDTO() {
		return new BaselineCustomAttributesDTOImpl();
	}

	public ChangeSetCustomAttributesDTO createChangeSetCustomAttributesDTO() {
		return new ChangeSetCustomAttributesDTOImpl();
	}

	public ComponentCustomAttributesDTO createComponentCustomAttributesDTO() {
		return new ComponentCustomAttributesDTOImpl();
	}

	public CreateBaselineResultDTO createCreateBaselineResultDTO() {
		return new CreateBaselineResultDTOImpl();
	}

	public CreateBaselineSetResultDTO createCreateBaselineSetResultDTO() {
		return new CreateBaselineSetResultDTOImpl();
	}

	public DeleteFoldersInWorkspaceResultDTO createDeleteFoldersInWorkspaceResultDTO() {
		return new DeleteFoldersInWorkspaceResultDTOImpl();
	}

	public GetWorkspaceDetailsErrorDTO createGetWorkspaceDetailsErrorDTO() {
		return new GetWorkspaceDetailsErrorDTOImpl();
	}

	public MoveFoldersInWorkspaceResultDTO createMoveFoldersInWorkspaceResultDTO() {
		return new MoveFoldersInWorkspaceResultDTOImpl();
	}

	public WorkspaceCustomAttributesDTO createWorkspaceCustomAttributesDTO() {
		return new WorkspaceCustomAttributesDTOImpl();
	}

	public FilesystemRestClientDTOworkspacePackage getFilesystemRestClientDTOworkspacePackage() {
		// The cast throws ClassCastException if the factory is attached to a package of another
		// type, and gives null when none is attached.
		return (FilesystemRestClientDTOworkspacePackage) getEPackage();
	}
}
