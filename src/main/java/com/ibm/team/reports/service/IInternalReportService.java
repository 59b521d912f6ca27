package com.ibm.team.reports.service;

import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.dto.IReportEngineDescriptor;
import com.ibm.team.reports.common.service.IReportService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;

/**
 * The server's report service: the report descriptor service, with what the server's own
 * components (the report engines, the dashboard migration) ask of it.
 */
public interface IInternalReportService extends IReportService {

	/**
	 * The folder under whose name shared report queries are kept.
	 */
	public IFolderDescriptor getSharedReportsFolder();

	/**
	 * Opens a resource that the report's design refers to by a path relative to the report (an
	 * image, a library, a properties file), as stored with the report in the repository. The
	 * caller closes the stream.
	 */
	public InputStream openReportResource(IReportDescriptor report, String path) throws TeamRepositoryException;

	/**
	 * The display and capability flags of the engine that runs the given report, for the
	 * report's descriptor as sent to clients.
	 */
	public IReportEngineDescriptor getReportEngineDescriptor(IReportDescriptor report) throws TeamRepositoryException;
}
