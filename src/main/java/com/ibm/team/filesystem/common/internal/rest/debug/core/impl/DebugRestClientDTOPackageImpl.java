/*
 * Defines the Ecore model of the debug DTOs: three EClasses, the statistics reference from the
 * list DTO to the single statistic, and the string and long attributes of the statistic and
 * platform information DTOs. init hands out one shared package, adopting one already in the global
 * registry and otherwise making one and having the support class build it. The feature getters
 * look features up by name in the EClasses that createPackageContents fills, so those names and
 * the getters' strings must stay in step.
 */
package com.ibm.team.filesystem.common.internal.rest.debug.core.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.debug.core.DebugRestClientDTOFactory;
import com.ibm.team.filesystem.common.internal.rest.debug.core.DebugRestClientDTOPackage;
import com.ibm.team.filesystem.common.internal.rest.debug.core.PlatformInformationDTO;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticDTO;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticsDTO;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the core DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class DebugRestClientDTOPackageImpl extends DTOPackageSupport implements DebugRestClientDTOPackage {

	/**
	 * Null until createPackageContents runs; the DTO constructors read it through getStatisticsDTO
	 * on the shared instance.
	 */
	private EClass statisticsDTOEClass;

	private EClass statisticDTOEClass;

	private EClass platformInformationDTOEClass;

	private DebugRestClientDTOPackageImpl() {
		super(eNS_URI, DebugRestClientDTOFactory.eINSTANCE);
	}

	/**
	 * Guarded by the class lock that init holds; once set, every later call returns it.
	 */
	private static DebugRestClientDTOPackage instance;

	public static synchronized DebugRestClientDTOPackage init() {
		if (instance != null) {
			return instance;
		}
		// A package another party registered under the URI is adopted instead of built; an object
		// of another type there is ignored.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof DebugRestClientDTOPackage) {
			instance = (DebugRestClientDTOPackage) registered;
			return instance;
		}
		DebugRestClientDTOPackageImpl thePackage = new DebugRestClientDTOPackageImpl();
		// Stored before build so that an init call made during the build, on the same thread
		// through the reentrant lock, gets this package back instead of starting a second build.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// All three EClasses exist before any feature is added, because the statistics reference
		// below needs statisticDTOEClass as its target.
		statisticsDTOEClass = newClass("StatisticsDTO", StatisticsDTO.class, false); //$NON-NLS-1$
		statisticDTOEClass = newClass("StatisticDTO", StatisticDTO.class, false); //$NON-NLS-1$
		platformInformationDTOEClass = newClass("PlatformInformationDTO", PlatformInformationDTO.class, false); //$NON-NLS-1$
		// StatisticsDTOImpl's unchecked cast to List<StatisticDTO> relies on StatisticDTO being
		// this reference's target.
		newReference(statisticsDTOEClass, "statistics", statisticDTOEClass, true); //$NON-NLS-1$
		newAttribute(statisticDTOEClass, "contextType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(statisticDTOEClass, "context", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(statisticDTOEClass, "statisticName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// Typed ELONG, which StatisticDTOImpl unboxes from a Long.
		newAttribute(statisticDTOEClass, "value", EcorePackage.Literals.ELONG, false); //$NON-NLS-1$
		newAttribute(platformInformationDTOEClass, "eclipseWorkspacePath", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(platformInformationDTOEClass, "userConfigurationPath", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
	}

	public EClass getStatisticsDTO() {
		return statisticsDTOEClass;
	}

	public EReference getStatisticsDTO_Statistics() {
		// The name must match the one given in createPackageContents; if either side is renamed
		// alone, this returns null.
		return (EReference) statisticsDTOEClass.getEStructuralFeature("statistics"); //$NON-NLS-1$
	}

	public EClass getStatisticDTO() {
		return statisticDTOEClass;
	}

	public EAttribute getStatisticDTO_ContextType() {
		return (EAttribute) statisticDTOEClass.getEStructuralFeature("contextType"); //$NON-NLS-1$
	}

	public EAttribute getStatisticDTO_Context() {
		return (EAttribute) statisticDTOEClass.getEStructuralFeature("context"); //$NON-NLS-1$
	}

	public EAttribute getStatisticDTO_StatisticName() {
		return (EAttribute) statisticDTOEClass.getEStructuralFeature("statisticName"); //$NON-NLS-1$
	}

	public EAttribute getStatisticDTO_Value() {
		return (EAttribute) statisticDTOEClass.getEStructuralFeature("value"); //$NON-NLS-1$
	}

	public EClass getPlatformInformationDTO() {
		return platformInformationDTOEClass;
	}

	public EAttribute getPlatformInformationDTO_EclipseWorkspacePath() {
		return (EAttribute) platformInformationDTOEClass.getEStructuralFeature("eclipseWorkspacePath"); //$NON-NLS-1$
	}

	public EAttribute getPlatformInformationDTO_UserConfigurationPath() {
		return (EAttribute) platformInformationDTOEClass.getEStructuralFeature("userConfigurationPath"); //$NON-NLS-1$
	}
}
