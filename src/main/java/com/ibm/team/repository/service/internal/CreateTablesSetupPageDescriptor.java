/*
 * Describes the setup step that creates the repository database tables. When the database does not
 * exist yet, it returns JSON naming the REST service that initializes the database and the
 * progress service to poll. When the database already exists, it returns an empty step. Both
 * service URLs are built from the public repository URL.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

public class CreateTablesSetupPageDescriptor extends BaseSetupPageDescriptor {

	@Override
	public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {
		// Stays empty when the database already exists, so no service calls are offered.
		JSONObject step = new JSONObject();
		
		if(!databaseStateService().databaseExists()) {
			JSONArray services = new JSONArray();
			
			JSONObject creationServiceCall = new JSONObject();
			creationServiceCall.put("url", getInitializeDatabaseUrl()); //$NON-NLS-1$
			creationServiceCall.put("description", Messages.getClientString("CreateTablesSetupPageDescriptor.createTables.description")); //$NON-NLS-1$
			services.add(creationServiceCall);
			
			JSONObject progress = new JSONObject();
			progress.put("url", getInitializeDatabaseProgressServiceUrl()); //$NON-NLS-1$
			// The progress codes are sent as strings, "4" for in progress and "6" for complete.
			progress.put("inProgressCode", Integer.toString(4)); //$NON-NLS-1$
			progress.put("completionCode", Integer.toString(6)); //$NON-NLS-1$
			// The progress entry is nested inside the creation call, so the poll URL belongs to
			// that one service.
			creationServiceCall.put("progress", progress); //$NON-NLS-1$
			
			step.put("services", services); //$NON-NLS-1$
		}

		return step;
	}

	private String getInitializeDatabaseProgressServiceUrl() {
		// Joins the public URL, with its trailing slash removed to avoid a double slash, with
		// "service", the interface's fully qualified name and the operation name.
		return UriUtil.trimTrailingSlash(getPublicRepositoryURL()) + "/" + "service" + "/" + IDatabaseCreationProgressRestService.class.getName() + "/" + "creationStatus"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	private String getInitializeDatabaseUrl() {
		return UriUtil.trimTrailingSlash(getPublicRepositoryURL()) + "/" + "service" + "/" + IDatabaseCreationRestService.class.getName() + "/" + "initalizeDatabase"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	private IDatabaseStateService databaseStateService() {
		// The database state service comes from the base descriptor's service lookup on every
		// call.
		return getService(IDatabaseStateService.class);
	}
}
