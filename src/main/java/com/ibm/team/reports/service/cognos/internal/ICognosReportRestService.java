package com.ibm.team.reports.service.cognos.internal;

import com.ibm.team.reports.common.internal.dto.ReportDescriptorDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Services for dealing with Cognos.
 *
 * 1. Get a list of reports from some cognos server based on configuration information.
 * 2. Upload the report template.
 */
public interface ICognosReportRestService extends ITeamModelledRestService {

	/**
	 * Upload the uuid of a cognos report, as well as some descriptive information
	 */
	String postUploadCognosReportTemplate(ParamsUploadCognosReportTemplate p) throws TeamRepositoryException;

	public final class ParamsUploadCognosReportTemplate implements IParameterWrapper {

		// The uuid of the cognos report
		public String reportPath;

		// The name of the report item
		public String name;

		// An HTML description of the report.
		public String description;

		// The UUID of the target folder item
		public String folderUUID;

		// The project area where the report will be shown
		public String projectArea;

		// The ID of the server process
		public String processId;

		public boolean isShared;

		// the ID of the report page
		public String id;

		// the page prompt parameters keys and values
		public String[] parameterName;
		public String[] parameterValue;

		// The UUID of an already created IReportQueryDescriptor
		public String queryUUID;

		public String fileName;

		// In case folder is null
		// Shareable - true
		// Non-shareable - false
		public boolean sharedIfNullFolder;
	}

	/**
	 * Retrieve a list of reports from various sources.
	 */
	ReportDescriptorDTO[]  getCognosReportDescriptors(ParamsGetCognosReportDescriptors p) throws TeamRepositoryException;

	public final class ParamsGetCognosReportDescriptors implements IParameterWrapper {

		// The UUID of the contributor for which to request the list of accessible reports
		public String ownerUUID;

		// A project area UUID, or null
		public String projectAreaUUID;
	}
}
