package com.ibm.team.filesystem.common.internal.rest.debug.core;

import com.ibm.team.filesystem.common.internal.rest.debug.core.impl.DebugRestClientDTOPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the debug DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface DebugRestClientDTOPackage extends EPackage {

	public static final String eNAME = "core"; //$NON-NLS-1$

	public static final String eNS_URI = "com.ibm.team.filesystem.rest.debug.core.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "debugRestClientDTO"; //$NON-NLS-1$

	public static final DebugRestClientDTOPackage eINSTANCE = DebugRestClientDTOPackageImpl.init();

	public EClass getStatisticsDTO();

	public EReference getStatisticsDTO_Statistics();

	public EClass getStatisticDTO();

	public EAttribute getStatisticDTO_ContextType();

	public EAttribute getStatisticDTO_Context();

	public EAttribute getStatisticDTO_StatisticName();

	public EAttribute getStatisticDTO_Value();

	public EClass getPlatformInformationDTO();

	public EAttribute getPlatformInformationDTO_EclipseWorkspacePath();

	public EAttribute getPlatformInformationDTO_UserConfigurationPath();
}
