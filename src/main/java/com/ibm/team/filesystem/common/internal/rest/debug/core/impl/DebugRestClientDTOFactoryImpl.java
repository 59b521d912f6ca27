/*
 * Creates the debug DTOs either through the typed create methods or from an EClass through create,
 * which EMF calls when it builds objects reflectively. Both paths end in the same constructors,
 * each binding the new object to its EClass in the package's shared instance. create needs the
 * factory to be tied to its package already, since it reads the EClasses from getEPackage.
 */
package com.ibm.team.filesystem.common.internal.rest.debug.core.impl;

import com.ibm.team.filesystem.common.internal.rest.debug.core.DebugRestClientDTOFactory;
import com.ibm.team.filesystem.common.internal.rest.debug.core.DebugRestClientDTOPackage;
import com.ibm.team.filesystem.common.internal.rest.debug.core.PlatformInformationDTO;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticDTO;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticsDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class DebugRestClientDTOFactoryImpl extends EFactoryImpl implements DebugRestClientDTOFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static DebugRestClientDTOFactory init() {
		// The registry answers null when nothing is registered under the URI, and that falls
		// through to a new factory.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(DebugRestClientDTOPackage.eNS_URI);
		if (registered instanceof DebugRestClientDTOFactory) {
			return (DebugRestClientDTOFactory) registered;
		}
		return new DebugRestClientDTOFactoryImpl();
	}

	public DebugRestClientDTOFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		DebugRestClientDTOPackage pkg = getDebugRestClientDTOPackage();
		// EClasses are compared by identity, so only the exact objects built by this factory's own
		// package match.
		if (eClass == pkg.getStatisticsDTO()) {
			return createStatisticsDTO();
		}
		if (eClass == pkg.getStatisticDTO()) {
			return createStatisticDTO();
		}
		if (eClass == pkg.getPlatformInformationDTO()) {
			return createPlatformInformationDTO();
		}
		// Any other EClass is rejected rather than made as a generic dynamic object.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public StatisticsDTO createStatisticsDTO() {
		return new StatisticsDTOImpl();
	}

	public StatisticDTO createStatisticDTO() {
		return new StatisticDTOImpl();
	}

	public PlatformInformationDTO createPlatformInformationDTO() {
		return new PlatformInformationDTOImpl();
	}

	public DebugRestClientDTOPackage getDebugRestClientDTOPackage() {
		// Throws ClassCastException if the factory was tied to a package of another type.
		return (DebugRestClientDTOPackage) getEPackage();
	}
}
