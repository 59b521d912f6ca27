/*
 * Makes changelog DTO objects, both on direct calls and when EMF creates objects reflectively from
 * an EClass. init() supplies the shared factory and reuses one already registered under the
 * package's namespace URI. create(EClass) maps each of the package's ten EClasses to the matching
 * creation method, and each of those runs the no-argument constructor of an Impl class. The
 * package is reached through getEPackage(), so reflective creation relies on the factory having
 * been attached to its package.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogRootEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntry2DTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class FilesystemRestClientDTOchangelogFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOchangelogFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOchangelogFactory init() {
		// The registry lookup lets a factory registered earlier under the same URI win over a new
		// instance, so code using eINSTANCE shares that factory.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOchangelogPackage.eNS_URI);
		if (registered instanceof FilesystemRestClientDTOchangelogFactory) {
			return (FilesystemRestClientDTOchangelogFactory) registered;
		}
		// Reached when nothing is registered or the registered object has another type. A new
		// factory is made; linking it to the package is not done here.
		return new FilesystemRestClientDTOchangelogFactoryImpl();
	}

	public FilesystemRestClientDTOchangelogFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		// Each test compares by identity against this package's own EClasses. For example,
		// create(pkg.getChangeLogVersionableEntry2DTO()) does not match the plain versionable
		// test, even though that class is its supertype, and returns a
		// ChangeLogVersionableEntry2DTOImpl.
		FilesystemRestClientDTOchangelogPackage pkg = getFilesystemRestClientDTOchangelogPackage();
		if (eClass == pkg.getChangeLogEntryDTO()) {
			return createChangeLogEntryDTO();
		}
		if (eClass == pkg.getChangeLogRootEntryDTO()) {
			return createChangeLogRootEntryDTO();
		}
		if (eClass == pkg.getChangeLogDirectionEntryDTO()) {
			return createChangeLogDirectionEntryDTO();
		}
		if (eClass == pkg.getChangeLogComponentEntryDTO()) {
			return createChangeLogComponentEntryDTO();
		}
		if (eClass == pkg.getChangeLogBaselineEntryDTO()) {
			return createChangeLogBaselineEntryDTO();
		}
		if (eClass == pkg.getChangeLogChangeSetEntryDTO()) {
			return createChangeLogChangeSetEntryDTO();
		}
		if (eClass == pkg.getChangeLogWorkItemEntryDTO()) {
			return createChangeLogWorkItemEntryDTO();
		}
		if (eClass == pkg.getChangeLogOslcLinkEntryDTO()) {
			return createChangeLogOslcLinkEntryDTO();
		}
		if (eClass == pkg.getChangeLogVersionableEntryDTO()) {
			return createChangeLogVersionableEntryDTO();
		}
		if (eClass == pkg.getChangeLogVersionableEntry2DTO()) {
			return createChangeLogVersionableEntry2DTO();
		}
		// Any EClass that is not one of the ten, such as one with the same name from another
		// package instance, ends here with an IllegalArgumentException naming it.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Each creation method builds a new, empty DTO whose EClass comes from the package's
	 * eINSTANCE, not from this factory.
	 */
	public ChangeLogEntryDTO createChangeLogEntryDTO() {
		return new ChangeLogEntryDTOImpl();
	}

	public ChangeLogRootEntryDTO createChangeLogRootEntryDTO() {
		return new ChangeLogRootEntryDTOImpl();
	}

	public ChangeLogDirectionEntryDTO createChangeLogDirectionEntryDTO() {
		return new ChangeLogDirectionEntryDTOImpl();
	}

	public ChangeLogComponentEntryDTO createChangeLogComponentEntryDTO() {
		return new ChangeLogComponentEntryDTOImpl();
	}

	public ChangeLogBaselineEntryDTO createChangeLogBaselineEntryDTO() {
		return new ChangeLogBaselineEntryDTOImpl();
	}

	public ChangeLogChangeSetEntryDTO createChangeLogChangeSetEntryDTO() {
		return new ChangeLogChangeSetEntryDTOImpl();
	}

	public ChangeLogWorkItemEntryDTO createChangeLogWorkItemEntryDTO() {
		return new ChangeLogWorkItemEntryDTOImpl();
	}

	public ChangeLogOslcLinkEntryDTO createChangeLogOslcLinkEntryDTO() {
		return new ChangeLogOslcLinkEntryDTOImpl();
	}

	public ChangeLogVersionableEntryDTO createChangeLogVersionableEntryDTO() {
		return new ChangeLogVersionableEntryDTOImpl();
	}

	public ChangeLogVersionableEntry2DTO createChangeLogVersionableEntry2DTO() {
		return new ChangeLogVersionableEntry2DTOImpl();
	}

	public FilesystemRestClientDTOchangelogPackage getFilesystemRestClientDTOchangelogPackage() {
		// Casts the package this factory is attached to. create(EClass) depends on this attachment
		// having happened before it is called.
		return (FilesystemRestClientDTOchangelogPackage) getEPackage();
	}
}
