package com.ibm.team.reports.service;

import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.service.IReportService;

/**
 * The server's report service: the report descriptor service, with what the server's own
 * components (the report engines, the dashboard migration) ask of it.
 */
public interface IInternalReportService extends IReportService {

	/**
	 * The folder under whose name shared report queries are kept.
	 */
	public IFolderDescriptor getSharedReportsFolder();
}
