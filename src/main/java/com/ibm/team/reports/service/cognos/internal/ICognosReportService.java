package com.ibm.team.reports.service.cognos.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Provides service methods for Cognos operations
 */
public interface ICognosReportService extends ITeamRestService {

	// The config properties.
	
	// The "main" hostAndPort. Can be the container (direct) where Cognos is running or in a proxy (reverse proxy) setup.
	// Two operations will be done with this hostAndPort
	//  - CHERRYPICK
	//       + fetch a list of folders and reports from cognos to populate the JTS UI
	//       + generation of a new/upload of a report item
	//  - VIEW
	//       + as well as the URLs that are communicated by Cognos
	public String getLatestInternalHostAndPort();

	// The "public" hostAndPort, for final user HTML access
	// If not set will be the same as the option 1
	public String getLatestExternalHostAndPort();

	// The namespace
	public String getLatestNamespace();

	// Whether the Cognos viewer is embedded
	public Boolean getEmbedViewer();
	
	public Credentials getCredentials()  throws TeamRepositoryException;	
}
