/*
 * Declares creation of the statistics, statistic and platform information DTOs; eINSTANCE is set
 * on first use of the interface by the implementation's init, which reuses any factory registered
 * for the debug namespace.
 */
package com.ibm.team.filesystem.common.internal.rest.debug.core;

import com.ibm.team.filesystem.common.internal.rest.debug.core.impl.DebugRestClientDTOFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the core DTOs.
 */
public interface DebugRestClientDTOFactory extends EFactory {

	public static final DebugRestClientDTOFactory eINSTANCE = DebugRestClientDTOFactoryImpl.init();

	public StatisticsDTO createStatisticsDTO();

	public StatisticDTO createStatisticDTO();

	public PlatformInformationDTO createPlatformInformationDTO();

	public DebugRestClientDTOPackage getDebugRestClientDTOPackage();
}
