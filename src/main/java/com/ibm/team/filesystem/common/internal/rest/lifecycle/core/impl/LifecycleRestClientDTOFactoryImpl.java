/*
 * Creates the compatibility DTO and service reports, either through the typed create methods or
 * from an EClass through create, which EMF uses when it builds objects reflectively. Service
 * report map entries take a third path, to EFactoryImpl's own create, since this factory has no
 * typed method for them. init reuses a factory registered under the lifecycle namespace and
 * otherwise makes a new one.
 */
package com.ibm.team.filesystem.common.internal.rest.lifecycle.core.impl;

import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.CompatabilityDTO;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.LifecycleRestClientDTOFactory;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.LifecycleRestClientDTOPackage;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.ServiceReport;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class LifecycleRestClientDTOFactoryImpl extends EFactoryImpl implements LifecycleRestClientDTOFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static LifecycleRestClientDTOFactory init() {
		// The registry answers null when nothing is registered under the URI, which leads to a new
		// factory below.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(LifecycleRestClientDTOPackage.eNS_URI);
		if (registered instanceof LifecycleRestClientDTOFactory) {
			return (LifecycleRestClientDTOFactory) registered;
		}
		return new LifecycleRestClientDTOFactoryImpl();
	}

	public LifecycleRestClientDTOFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO; the map
	 * entries of CompatabilityDTO.services are EMF's own map entries.
	 */
	@Override
	public EObject create(EClass eClass) {
		LifecycleRestClientDTOPackage pkg = getLifecycleRestClientDTOPackage();
		// Identity comparison: only the EClass objects of this factory's own package match.
		if (eClass == pkg.getCompatabilityDTO()) {
			return createCompatabilityDTO();
		}
		if (eClass == pkg.getServiceReport()) {
			return createServiceReport();
		}
		if (eClass == pkg.getServiceReportEntry()) {
			return super.create(eClass);
		}
		// Any other EClass is rejected.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public CompatabilityDTO createCompatabilityDTO() {
		return new CompatabilityDTOImpl();
	}

	public ServiceReport createServiceReport() {
		return new ServiceReportImpl();
	}

	public LifecycleRestClientDTOPackage getLifecycleRestClientDTOPackage() {
		return (LifecycleRestClientDTOPackage) getEPackage();
	}
}
