package com.ibm.team.filesystem.common.internal.rest.debug.core;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The daemon's statistics: one entry per context type, context and statistic name.
 */
public interface StatisticsDTO extends EObject {

	public List<StatisticDTO> getStatistics();
}
