/*
 * Lightweight reference type for a report item, combining SimpleItemHandle with the public
 * IReportItemHandle view.
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.analysisreport.IReportItemHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ReportItemHandle extends SimpleItemHandle, IReportItemHandle {
}
