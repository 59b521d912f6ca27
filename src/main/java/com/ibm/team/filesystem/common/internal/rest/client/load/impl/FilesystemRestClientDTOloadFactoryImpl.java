/*
 * Maps each EClass of the load package to a new instance of its DynamicEObjectImpl-based class.
 * create(EClass) is the reflective entry point: it compares the given EClass by identity against
 * the EClasses of the attached package and then delegates to the matching typed createX method.
 * Callers that know the type call createX directly. Every createX builds its object through the
 * no-argument constructor, which binds it to the EClass read from the package's eINSTANCE.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.load.CollisionDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadFactory;
import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.InvalidLoadRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadFileOperationResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadFileResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadLocationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.MultipleSandboxLoadDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.RemovedShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.SandboxLoadRulesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.ShareToLoadDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.UnLoadResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class FilesystemRestClientDTOloadFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOloadFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOloadFactory init() {
		// The lookup is by namespace URI, so once a factory of this type is registered for the
		// package, all callers share it. A registered object of any other type is ignored, and a
		// fresh factory is returned without being registered here.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOloadPackage.eNS_URI);
		if (registered instanceof FilesystemRestClientDTOloadFactory) {
			return (FilesystemRestClientDTOloadFactory) registered;
		}
		return new FilesystemRestClientDTOloadFactoryImpl();
	}

	public FilesystemRestClientDTOloadFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		// Comparison is by reference, so the EClass must be the exact object returned by this
		// package's getters; a look-alike EClass from another package instance falls through.
		// Example: create(pkg.getRemovedShareDTO()) fails the first seven tests, matches the
		// eighth and returns a new RemovedShareDTOImpl.
		FilesystemRestClientDTOloadPackage pkg = getFilesystemRestClientDTOloadPackage();
		if (eClass == pkg.getCollisionDTO()) {
			return createCollisionDTO();
		}
		if (eClass == pkg.getInvalidLoadRequestDTO()) {
			return createInvalidLoadRequestDTO();
		}
		if (eClass == pkg.getLoadFileOperationResultDTO()) {
			return createLoadFileOperationResultDTO();
		}
		if (eClass == pkg.getLoadFileResultDTO()) {
			return createLoadFileResultDTO();
		}
		if (eClass == pkg.getLoadLocationDTO()) {
			return createLoadLocationDTO();
		}
		if (eClass == pkg.getLoadResultDTO()) {
			return createLoadResultDTO();
		}
		if (eClass == pkg.getMultipleSandboxLoadDTO()) {
			return createMultipleSandboxLoadDTO();
		}
		if (eClass == pkg.getRemovedShareDTO()) {
			return createRemovedShareDTO();
		}
		if (eClass == pkg.getSandboxLoadRulesResultDTO()) {
			return createSandboxLoadRulesResultDTO();
		}
		if (eClass == pkg.getShareToLoadDTO()) {
			return createShareToLoadDTO();
		}
		if (eClass == pkg.getUnLoadResultDTO()) {
			return createUnLoadResultDTO();
		}
		// Any EClass that is not one of the eleven above ends here. The message calls
		// eClass.getName(), so a null eClass raises NullPointerException instead.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Each createX returns a new object with nothing set. Its no-argument constructor reads the
	 * package interface's eINSTANCE, so the first creation touches that static field.
	 */
	public CollisionDTO createCollisionDTO() {
		return new CollisionDTOImpl();
	}

	public InvalidLoadRequestDTO createInvalidLoadRequestDTO() {
		return new InvalidLoadRequestDTOImpl();
	}

	public LoadFileOperationResultDTO createLoadFileOperationResultDTO() {
		return new LoadFileOperationResultDTOImpl();
	}

	public LoadFileResultDTO createLoadFileResultDTO() {
		return new LoadFileResultDTOImpl();
	}

	public LoadLocationDTO createLoadLocationDTO() {
		return new LoadLocationDTOImpl();
	}

	public LoadResultDTO createLoadResultDTO() {
		return new LoadResultDTOImpl();
	}

	public MultipleSandboxLoadDTO createMultipleSandboxLoadDTO() {
		return new MultipleSandboxLoadDTOImpl();
	}

	public RemovedShareDTO createRemovedShareDTO() {
		return new RemovedShareDTOImpl();
	}

	public SandboxLoadRulesResultDTO createSandboxLoadRulesResultDTO() {
		return new SandboxLoadRulesResultDTOImpl();
	}

	public ShareToLoadDTO createShareToLoadDTO() {
		return new ShareToLoadDTOImpl();
	}

	public UnLoadResultDTO createUnLoadResultDTO() {
		return new UnLoadResultDTOImpl();
	}

	public FilesystemRestClientDTOloadPackage getFilesystemRestClientDTOloadPackage() {
		// Casts the package this factory is attached to; create(EClass) depends on it. The cast
		// raises ClassCastException if the factory sits on a package of another type.
		return (FilesystemRestClientDTOloadPackage) getEPackage();
	}
}
