package com.ibm.team.reports.common.internal;

import com.ibm.team.reports.common.IReportQueryDescriptorHandle;

/**
 * @model className="ReportQueryDescriptorHandle" interface="true" abstract="true"
 */
public interface ReportQueryDescriptorHandle extends CoreDescriptorHandle, IReportQueryDescriptorHandle {}
