package com.ibm.team.reports.common.internal;

import com.ibm.team.reports.common.IReportDescriptorHandle;

/**
 * @model className="ReportDescriptorHandle" interface="true" abstract="true"
 */
public interface ReportDescriptorHandle extends SharableDescriptorHandle, IReportDescriptorHandle {}
