/*
 * Gives the statistics DTO its list of statistic entries, read through eGet from the statistics
 * reference that the package defines.
 */
package com.ibm.team.filesystem.common.internal.rest.debug.core.impl;

import com.ibm.team.filesystem.common.internal.rest.debug.core.DebugRestClientDTOPackage;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticDTO;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticsDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (DebugRestClientDTOPackage.getStatisticsDTO()).
 */
public class StatisticsDTOImpl extends DynamicEObjectImpl implements StatisticsDTO {

	public StatisticsDTOImpl() {
		this(DebugRestClientDTOPackage.eINSTANCE.getStatisticsDTO());
	}

	protected StatisticsDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<StatisticDTO> getStatistics() {
		// The unchecked cast relies on the statistics reference targeting StatisticDTO in
		// createPackageContents.
		return (List<StatisticDTO>) eGet(DebugRestClientDTOPackage.eINSTANCE.getStatisticsDTO_Statistics(), true);
	}
}
