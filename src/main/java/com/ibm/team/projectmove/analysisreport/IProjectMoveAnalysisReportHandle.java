package com.ibm.team.projectmove.analysisreport;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * This is the {@link IProjectMoveAnalysisReport} object handle
 * 
 */
public interface IProjectMoveAnalysisReportHandle extends ISimpleItemHandle {

}
