package com.ibm.team.projectmove.analysisreport;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * The {@link IReportItem} object handle.
 * 
 */
public interface IReportItemHandle extends ISimpleItemHandle {

}
