package com.ibm.team.projectmove.analysisreport;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * The {@link IComponentAnalysisReport} interface's handle
 * 
 */
public interface IComponentAnalysisReportHandle extends ISimpleItemHandle {

}
