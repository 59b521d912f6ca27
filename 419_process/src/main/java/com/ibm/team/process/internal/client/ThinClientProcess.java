/*
 * Answers process queries for one project area on the client by reading the server's
 * process-runtime REST resource over HTTP GET and turning its XML replies into client model
 * objects. Each query resolves the runtime service URI (the repository URI plus process-runtime),
 * reads the runtime document to learn the URL of a sub-resource for roles, role assignments,
 * configuration data, operation reports or attachments, appends encoded query parameters, and
 * parses the reply into a representation class. The runtime URI and the operation-report and
 * attachments URLs are kept per instance after first use, while configuration data sits in one
 * static cache shared by every instance. Operation advice builds a permissions map and a behavior
 * configuration from a fetched operation report and hands them to the shared
 * OperationAdviceManager, retrying once when a run is canceled and the report has since changed.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorDeclaration;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.process.internal.common.ProcessModelUtilities;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.advice.runtime.AdvisorDeclaration;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.process.internal.common.model.ModelGenerator;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorConfiguration;
import com.ibm.team.process.internal.common.model.settings.OperationPermissionsConfiguration;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataBuilder;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.runtime.AvailableRolesRepresentation;
import com.ibm.team.process.internal.common.rest.representations.runtime.BehaviorRepresentation;
import com.ibm.team.process.internal.common.rest.representations.runtime.ConfigurationDataRepresentation;
import com.ibm.team.process.internal.common.rest.representations.runtime.PermissionRepresentation;
import com.ibm.team.process.internal.common.rest.representations.runtime.ProcessRuntimeRepresentation;
import com.ibm.team.process.internal.common.rest.representations.runtime.RuntimeAttachmentsRepresentation;
import com.ibm.team.process.internal.common.rest.representations.runtime.RuntimeOperationReportRepresentation;
import com.ibm.team.process.internal.common.rest.representations.runtime.RuntimeRoleAssignmentsRepresentation;
import com.ibm.team.process.internal.common.rest.representations.runtime.RuntimeRoleRepresentation;
import com.ibm.team.process.internal.common.util.XMLUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

/**
 * Holds no connection of its own: every server round trip goes through get, so each public query
 * is a chain of GETs whose progress is split across SubProgressMonitors of a 1000-unit task.
 */
public class ThinClientProcess implements IClientProcess {
	
	/**
	 * getServiceFromRootServices accepts only this name paired with RUNTIME_SERVICE_NS and returns
	 * null for any other pair.
	 */
	private static final String RUNTIME_SERVICE_NAME= "processRuntime"; //$NON-NLS-1$
	private static final String RUNTIME_SERVICE_NS= "jp"; //$NON-NLS-1$
	
	/**
	 * Query parameter names added by appendParameter; only their values are URL-encoded, so the
	 * names must stay URL-safe as written.
	 */
	private static final String PARAM_OPERATION_ID= "operationId"; //$NON-NLS-1$
	private static final String PARAM_CONTEXT= "context"; //$NON-NLS-1$
	private static final String PARAM_USER_ID= "userId"; //$NON-NLS-1$
	private static final String PARAM_ACTION= "action"; //$NON-NLS-1$
	private static final String PARAM_IS_PROJECT_OPERATION= "isProjectOperation"; //$NON-NLS-1$
	private static final String PARAM_ATTACHMENT_PATH= "attachmentPath"; //$NON-NLS-1$
	private static final String PARAM_CONFIGURATION_DATA_ID= "configDataId"; //$NON-NLS-1$

	private final IProjectArea fProjectArea;
	private final ITeamRepository fRepo;
	private final IClientLibraryContext fContext;
	/**
	 * Used to map a process area to its context URI and to look up development lines;
	 * fetchConfigurationData instead looks up its own IProcessItemService from the repository.
	 */
	private final IProcessItemService fProcessClient;
	
	/**
	 * Filled on first use by getRuntimeServiceUrl and then reused for the life of this instance.
	 */
	private URI fRuntimeServiceUrl;
	/**
	 * Set only after the runtime document yields a non-null URL, so a failed lookup is tried again
	 * on the next report fetch.
	 */
	private String fOperationReportsUrl;
	/**
	 * Copied from the runtime document on first attachment fetch and reused while it is non-null.
	 */
	private String fAttachmentsUrl;
	
	/**
	 * Read with Boolean.getBoolean on every lookup and store, so setting it to true at run time
	 * bypasses the cache at once; the cache object itself still exists.
	 */
	public static final String SP_DISABLE_DATA_CACHING= "com.ibm.team.process.ThinClientProcess.disableConfigDataCaching"; //$NON-NLS-1$
	/**
	 * Read only once, when the class is initialized and the shared cache is built; later changes
	 * to these properties have no effect until the class is loaded again.
	 */
	public static final String SP_DATA_CACHE_MAX_SIZE= "com.ibm.team.process.ThinClientProcess.dataCache.maxSize"; //$NON-NLS-1$
	public static final String SP_DATA_CACHE_HOLD_TIME= "com.ibm.team.process.ThinClientProcess.dataCache.holdTime"; //$NON-NLS-1$

	// Shared by all instances; sized and timed by the system properties above
	protected static final ConfigurationDataCache fgConfigDataCache= new ConfigurationDataCache(maxCacheSize(), maxHoldTime());
	
	/**
	 * The repository is taken from the client library context rather than passed separately, so
	 * fRepo and fContext always refer to the same repository.
	 */
	public ThinClientProcess(IProjectArea projectArea, IClientLibraryContext context, IProcessItemService processClient) {
		fProjectArea= projectArea;
		fContext= context;
		fProcessClient= processClient;
		fRepo= fContext.teamRepository();
	}
	
	/**
	 * Called once, from the static initializer of fgConfigDataCache; the SP_ keys are compile-time
	 * constants, so they are available before that initializer runs.
	 */
	private static int maxHoldTime() {
		return getIntSystemProperty(SP_DATA_CACHE_HOLD_TIME, 180000);
	}
	
	private static int maxCacheSize() {
		return getIntSystemProperty(SP_DATA_CACHE_MAX_SIZE, 100);
	}

	/**
	 * Integer.getInteger returns null both when the property is missing and when its text is not
	 * an integer, so a value such as "abc" falls back to the default.
	 */
	private static int getIntSystemProperty(String key, int defaultValue) {
		Integer val= Integer.getInteger(key);
		if (val != null)
			return val;
		
		return defaultValue;
	}
	
	/**
	 * URLEncoder produces HTML form encoding, where a space becomes '+', so "my area" would come
	 * out as "my+area"; the replace turns that into "my%20area" as URI query syntax expects. A
	 * literal '+' in the input is already encoded as %2B and is left alone. Java requires every
	 * platform to support UTF-8, so the catch only wraps the checked exception.
	 */
	private static String encodeString(String string) throws TeamRepositoryException {
		try {
			return URLEncoder.encode(string, "UTF-8").replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException exception) {
			throw new TeamRepositoryException(exception);
		}
	}
	
	public IProjectArea getProjectArea() {
		return fProjectArea;
	}
	
	/**
	 * Fetches the runtime document afresh on each call (only its URI is kept), then queries the
	 * available-roles URL with the area's context URI; the returned roles keep the server's order,
	 * one IRole2 per representation.
	 */
	public IRole2[] getRoles(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor= getProgressMonitor(monitor);
		
		try {
			monitor.beginTask("", 1000);  //$NON-NLS-1$
			
			String contextUri= fProcessClient.getURIForProcessArea(processArea, new SubProgressMonitor(monitor, 250));
			URI runtimeServiceUrl= getRuntimeServiceUrl(new SubProgressMonitor(monitor, 250));
			IRawRestClientConnection.Response response= get(runtimeServiceUrl, new SubProgressMonitor(monitor, 250));
			ProcessRuntimeRepresentation processRuntimeRepresentation= createRepresentation(response, ProcessRuntimeRepresentation.class);
			
			String availableRolesUrl= processRuntimeRepresentation.availableRolesUrl;
			availableRolesUrl= appendParameter(availableRolesUrl, PARAM_CONTEXT, contextUri);
			response= get(asUri(availableRolesUrl), new SubProgressMonitor(monitor, 250));
			AvailableRolesRepresentation availableRolesRepresentation= createRepresentation(response, AvailableRolesRepresentation.class);
			
			RuntimeRoleRepresentation[] availableRoles= availableRolesRepresentation.availableRoles;
			
			IRole2[] roles= new IRole2[availableRoles.length];
			for (int i= 0; i < roles.length; i++) {
				IRole2 role= RepresentationConversionUtil.createRoleFromRepresentation(availableRoles[i]);
				roles[i]= role;
			}
			
			return roles;
			
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * The full contributor item is fetched only to obtain its user id, which goes into the userId
	 * parameter beside the context URI.
	 */
	public IRole2[] getContributorRoles(IContributorHandle contributorHandle, IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor= getProgressMonitor(monitor);

		try {
			monitor.beginTask("", 1000); //$NON-NLS-1$

			IContributor contributor= (IContributor)fContext.teamRepository().itemManager().fetchCompleteItem(contributorHandle, 0, new SubProgressMonitor(monitor, 100));
			String contextUri= fProcessClient.getURIForProcessArea(processArea, new SubProgressMonitor(monitor, 100));

			URI runtimeServiceUrl= getRuntimeServiceUrl(new SubProgressMonitor(monitor, 100));
			IRawRestClientConnection.Response response= get(runtimeServiceUrl, new SubProgressMonitor(monitor, 100));
			ProcessRuntimeRepresentation runtimeRepresentation= createRepresentation(response, ProcessRuntimeRepresentation.class);

			String roleAssignmentsUrl= runtimeRepresentation.roleAssignmentsUrl;
			roleAssignmentsUrl= appendParameter(roleAssignmentsUrl, PARAM_CONTEXT, contextUri);
			roleAssignmentsUrl= appendParameter(roleAssignmentsUrl, PARAM_USER_ID, contributor.getUserId());

			response= get(asUri(roleAssignmentsUrl), new SubProgressMonitor(monitor, 500));
			RuntimeRoleAssignmentsRepresentation assignmentsRepresentation= createRepresentation(response, RuntimeRoleAssignmentsRepresentation.class);

			RuntimeRoleRepresentation[] assignments= assignmentsRepresentation.assignments;
			// A reply without an assignments element yields an empty array rather than null.
			if (assignments != null) {
				IRole2[] roles= new IRole2[assignments.length];
				for (int i= 0; i < assignments.length; i++) {
					RuntimeRoleRepresentation assignment= assignments[i];
					roles[i]= RepresentationConversionUtil.createRoleFromRepresentation(assignment);
				}

				return roles;
			}
			
			return new IRole2[0];
			
		} finally {
			monitor.done();
		}
	}

	/**
	 * A null id returns null without any network call; null is also returned when the server sends
	 * no representation or no configuration XML.
	 */
	public IProcessConfigurationData getProjectConfigurationData(String configDataId, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor= getProgressMonitor(monitor);
		
		try {
			if (configDataId == null)
				return null;
			
			// Passes the caller's monitor through; fetchConfigurationData begins its task on it
			// and the finally below ends it.
			ConfigurationDataRepresentation configData= getConfigurationData(configDataId, monitor);
			
			if (configData != null && configData.configurationXml != null) {
				IProcessConfigurationData configurationData= createConfigurationData(configData.configurationXml);
				((ConfigurationDataElement)configurationData).setIsInheritedFromProcessProvider(configData.isInheritedFromProcessProvider);
				return configurationData;
			} else {
				return null;
			}
			
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Looks up the static cache keyed by the project area and id unless caching is switched off;
	 * on a miss or with caching off it fetches from the server, and the fetch itself stores the
	 * result.
	 */
	protected ConfigurationDataRepresentation getConfigurationData(String configDataId, IProgressMonitor monitor) throws TeamRepositoryException {
		ConfigurationDataRepresentation representation= null;
		
		if (!Boolean.getBoolean(SP_DISABLE_DATA_CACHING)) {
			representation= fgConfigDataCache.get(fProjectArea, configDataId);
			
			if (representation != null)
				return representation;
		}
		
		// Else, cache not being used or this is not cached yet
		representation= fetchConfigurationData(configDataId, monitor);
		
		return representation;
	}

	/**
	 * Always uses this instance's project area as the context, whatever area the caller has in
	 * mind, so cached entries are scoped by project area.
	 */
	protected ConfigurationDataRepresentation fetchConfigurationData(String configDataId, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		
		URI runtimeServiceUrl= getRuntimeServiceUrl(new SubProgressMonitor(monitor, 250));
		IRawRestClientConnection.Response response= get(runtimeServiceUrl, new SubProgressMonitor(monitor, 250));
		ProcessRuntimeRepresentation runtime= createRepresentation(response, ProcessRuntimeRepresentation.class);

		String configDataUrl= runtime.configDataUrl;
		
		IProcessItemService processClient= (IProcessItemService) fRepo.getClientLibrary(IProcessItemService.class);
		String contextURI= processClient.getURIForProcessArea(fProjectArea, new SubProgressMonitor(monitor, 250));
		configDataUrl= appendParameter(configDataUrl, PARAM_CONTEXT, contextURI);
		configDataUrl= appendParameter(configDataUrl, PARAM_CONFIGURATION_DATA_ID, configDataId);
		
		response= get(asUri(configDataUrl), new SubProgressMonitor(monitor, 250));
		ConfigurationDataRepresentation representation= createRepresentation(response, ConfigurationDataRepresentation.class);
		
		// The property is read again here, so a result fetched while caching is off is never
		// cached.
		if (!Boolean.getBoolean(SP_DISABLE_DATA_CACHING)) {
			fgConfigDataCache.put(fProjectArea, configDataId, representation);
		}
		
		return representation;
	}

	/**
	 * Wraps the XML in a throwaway model whose root builder makes configuration-data elements; the
	 * generator adds parsed elements as children of the model, and the first child is taken as the
	 * result, or null when the XML yields none.
	 */
	private IProcessConfigurationData createConfigurationData(String configurationXml) {
		AbstractModel dummyModel= new AbstractModel() {
			public AbstractElementBuilder getRootBuilder() {
				return new ConfigurationDataBuilder();
			}
			public AbstractElement getRoot() {
				List childElements = getChildElements();
				if (childElements.size() > 0){
					return (AbstractElement) childElements.get(0);
				}else{
					return null;
				}
			}
		};
		ModelGenerator generator= new ModelGenerator(dummyModel);
		generator.generate(configurationXml);
		return (IProcessConfigurationData)dummyModel.getRoot();
	}

	public IAdvisorDeclaration[] getAdvisorDeclarations(IProcessArea processArea, String operationId, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor= getProgressMonitor(monitor);
		
		try {
			return doGetAdvisorDeclarations(processArea, operationId, false, monitor);
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Project-level form of the call above: it uses this instance's project area and marks the
	 * request as a project operation.
	 */
	public IAdvisorDeclaration[] getAdvisorDeclarations(String projectOperationId, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor= getProgressMonitor(monitor);
		
		try {
			return doGetAdvisorDeclarations(fProjectArea, projectOperationId, true, monitor);
		} finally {
			monitor.done();
		}
	}

	/**
	 * No actions are passed, so the report request carries no action parameters; only the behavior
	 * section of the report is read here.
	 */
	private IAdvisorDeclaration[] doGetAdvisorDeclarations(IProcessArea processArea, String operationId, boolean isProjectOperation, IProgressMonitor monitor) throws TeamRepositoryException {
		RuntimeOperationReportRepresentation operationReport= fetchOperationReport(operationId, processArea, null, isProjectOperation, monitor);
		
		BehaviorRepresentation.PreconditionRepresentation[] preconditions= operationReport.behavior.preconditions;
		// A report without preconditions means no advisors are configured, which yields an empty
		// array.
		if (preconditions == null)
			return new IAdvisorDeclaration[0];

		// The configuration XML uses the default namespace (which is ugly to work with) so
		// create a dummy parent element and supply the namespace 
		ProcessConfigurationElement preconditionsElement= new ProcessConfigurationElement(null, "http://com.ibm.team.process", "preconditions", null);  //$NON-NLS-1$ //$NON-NLS-2$
		
		// One declaration per precondition, in the server's order, each parsed from its own XML
		// fragment under the shared parent element.
		IAdvisorDeclaration[] declarations= new IAdvisorDeclaration[preconditions.length];
		for (int i= 0; i < preconditions.length; i++) {
			BehaviorRepresentation.PreconditionRepresentation preconditionRepresentation= preconditions[i];
			IProcessConfigurationElement advisorElement= ProcessModelUtilities.createConfigurationElement(preconditionRepresentation.configurationXML, preconditionsElement);
			declarations[i]= AdvisorDeclaration.newAdvisorDeclaration(advisorElement);
		}
		
		return declarations;
	}

	public boolean[] getPermittedActions(IProcessArea processArea, String operationId, String[] actions, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor= getProgressMonitor(monitor);
		
		try {
			return doGetPermittedActions(processArea, operationId, actions, false, monitor);
		} finally {
			monitor.done();
		}
	}
	
	public boolean[] getPermittedActions(String projectOperationId, String[] actions, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor= getProgressMonitor(monitor);
		
		try {
			return doGetPermittedActions(fProjectArea, projectOperationId, actions, true, monitor);
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Flattens every permitted action id from all permission entries into one set, then answers
	 * each requested action by membership. For example, actions {"modify","delete"} with only
	 * "modify" permitted give {true,false}; with no permissions in the report every entry stays
	 * false. The result always has the same length as actions, which must not be null.
	 */
	private boolean[] doGetPermittedActions(IProcessArea processArea, String operationId, String[] actions, boolean isProjectOperation, IProgressMonitor monitor) throws TeamRepositoryException {
		RuntimeOperationReportRepresentation operationReport= fetchOperationReport(operationId, processArea, actions, isProjectOperation, monitor);
		PermissionRepresentation[] permissions= operationReport.permissions;
		
		boolean[] results= new boolean[actions.length];
		if (permissions != null) {
			Set permitted= new HashSet();
			for (int i= 0; i < permissions.length; i++) {
				PermissionRepresentation.Action[] permittedActions= permissions[i].permittedActions;
				for (int j= 0; j < permittedActions.length; j++) {
					permitted.add(permittedActions[j].actionId);
				}
			}
			
			for (int i= 0; i < actions.length; i++) {
				results[i]= permitted.contains(actions[i]);
			}
			
			return results;
		}
		
		return results;
	}
	
	/**
	 * Overridable hook used only for the first report fetch in doAdvise; the retry path, secondary
	 * areas and initializers call fetchOperationReport directly.
	 */
	protected RuntimeOperationReportRepresentation getOperationReport(String operationId, IProcessArea processArea, String[] actions, boolean isProjectOperation, IProgressMonitor monitor) throws TeamRepositoryException {
		RuntimeOperationReportRepresentation operationReport= fetchOperationReport(operationId, processArea, actions, isProjectOperation, monitor);
		
		return operationReport;
	}
	
	/**
	 * Builds a URL such as base?operationId=x&context=c&action=a&action=b&isProjectOperation=true,
	 * with one repeated action parameter per requested action and the project flag only when true,
	 * then parses the reply.
	 */
	protected RuntimeOperationReportRepresentation fetchOperationReport(String operationId, IProcessArea processArea, String[] actions, boolean isProjectOperation, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		try {
			String context= fProcessClient.getURIForProcessArea(processArea, new SubProgressMonitor(monitor, 50));

			// The runtime document is read only until the operation-reports URL is known; after
			// that each report costs a single GET.
			if (fOperationReportsUrl == null) {
				URI runtimeServiceUrl= getRuntimeServiceUrl(new SubProgressMonitor(monitor, 50));
				if (runtimeServiceUrl == null)
					throw new TeamRepositoryException(Messages.getString("ThinClientProcess.0")); //$NON-NLS-1$
				IRawRestClientConnection.Response response= get(runtimeServiceUrl, new SubProgressMonitor(monitor, 100));
				ProcessRuntimeRepresentation runtime= createRepresentation(response, ProcessRuntimeRepresentation.class);
				String operationReportsUrl= runtime.operationReportsUrl;
				if (operationReportsUrl == null)
					throw new TeamRepositoryException(Messages.getString("ThinClientProcess.1")); //$NON-NLS-1$
				fOperationReportsUrl= operationReportsUrl;
			}

			String reportUri= fOperationReportsUrl;
			reportUri= appendParameter(reportUri, PARAM_OPERATION_ID, operationId);
			reportUri= appendParameter(reportUri, PARAM_CONTEXT, context);
			if (actions != null)
				for (int i= 0; i < actions.length; i++) {
					reportUri= appendParameter(reportUri, PARAM_ACTION, actions[i]);
				}
			if (isProjectOperation) {
				reportUri= appendParameter(reportUri, PARAM_IS_PROJECT_OPERATION, Boolean.TRUE.toString());
			}

			IRawRestClientConnection.Response response= get(asUri(reportUri), new SubProgressMonitor(monitor, 800));
			RuntimeOperationReportRepresentation operationReport= createRepresentation(response, RuntimeOperationReportRepresentation.class);

			return operationReport;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Advises without running the operation (mode 0); adviseAndExecute passes mode 1 and
	 * reAdviseAndExecute passes mode 2 together with the earlier report, and only mode 1 gets the
	 * retry in doAdvise.
	 */
	public IOperationReport advise(AdvisableOperation operation, IProgressMonitor monitor) throws TeamRepositoryException {
		return doAdvise(operation, 0, null, getProgressMonitor(monitor));
	}

	public IOperationReport adviseAndExecute(AdvisableOperation operation, IProgressMonitor monitor) throws TeamRepositoryException {
		return doAdvise(operation, 1, null, getProgressMonitor(monitor));
	}
	
	public IOperationReport reAdviseAndExecute(AdvisableOperation operation, IOperationReport report, IProgressMonitor monitor) throws TeamRepositoryException {
		return doAdvise(operation, 2, report, getProgressMonitor(monitor));
	}	
	
	/**
	 * Always treated as a project operation and advised in mode 1 with an empty permissions map
	 * and the fixed "initialization" behavior; unlike doAdvise there is no retry when the run is
	 * canceled.
	 */
	public IOperationReport executeInitializer(ProjectOperation initializer, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor= getProgressMonitor(monitor);
		monitor.beginTask("", 1000); //$NON-NLS-1$
		
		try {
		
			IProcessArea processArea= initializer.getProcessArea();
			String operationId= initializer.getOperationIdentifier();
			RuntimeOperationReportRepresentation operationReport= fetchOperationReport(operationId, processArea, initializer.getActions(), true, new SubProgressMonitor(monitor, 400));
			
			// Initializers are advised with an empty permissions map
			ItemHandleAwareHashMap permissionsMap = new ItemHandleAwareHashMap();
			OperationBehaviorConfiguration behavior= RepresentationConversionUtil.createBehaviorConfiguration(operationReport, operationId, "initialization", fRepo, new SubProgressMonitor(monitor, 100)); //$NON-NLS-1$
			return getOperationAdviceManager().advise(initializer, 1, permissionsMap, behavior, null, null, null, new SubProgressMonitor(monitor, 500), null, isPremiumProjectArea(processArea));
		
		} finally {
			monitor.done();
		}
	}

	/**
	 * Fetches the report, builds the primary and secondary permission configurations and the
	 * behavior, sets the operation's development line, then lets the advice manager run in the
	 * requested mode.
	 */
	protected IOperationReport doAdvise(AdvisableOperation operation, int mode, IOperationReport oldReport, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$

		IProcessArea processArea= operation.getProcessArea();
		String operationId= operation.getOperationIdentifier();
		boolean isProjectOperation= operation instanceof ProjectOperation;
		RuntimeOperationReportRepresentation operationReport= null;

		try {
			operationReport= getOperationReport(operationId, processArea, operation.getActions(), isProjectOperation, new SubProgressMonitor(monitor, 389));

			ItemHandleAwareHashMap permissionsMap= createPermissionsConfigurationMap(operationReport, processArea, operationId, isProjectOperation, new SubProgressMonitor(monitor, 50));
			addSecondaryAreaPermissions(operation, permissionsMap, new SubProgressMonitor(monitor, 1));

			OperationBehaviorConfiguration behavior= RepresentationConversionUtil.createBehaviorConfiguration(operationReport, operationId, isProjectOperation, fRepo, new SubProgressMonitor(monitor, 50));

			// The line is resolved from the server before advising and written back onto the
			// operation, so advisors see the area's line rather than whatever the caller set.
			IDevelopmentLine line= getOperationDevelopmentLine(operation.getProcessArea(), operation.getDevelopmentLine(), new SubProgressMonitor(monitor, 25)); 
			operation.setDevelopmentLine(line);
		
			return getOperationAdviceManager().advise(operation, mode, permissionsMap, behavior, oldReport, null, null, new SubProgressMonitor(monitor, 500), null, isPremiumProjectArea(processArea));
		} catch (TeamOperationCanceledException e) {
			// revalidate and retry if we haven't already done so
			if (operationReport != null && mode == 1 && operation.canReRun()) {
				RuntimeOperationReportRepresentation newReport = fetchOperationReport(operationId, processArea, operation.getActions(), isProjectOperation, new SubProgressMonitor(monitor, 5));
				if (!operationReport.toXmlString().equals(newReport.toXmlString())) {
					ItemHandleAwareHashMap permissionsMap= createPermissionsConfigurationMap(newReport, processArea, operationId, isProjectOperation, new SubProgressMonitor(monitor, 1));
					addSecondaryAreaPermissions(operation, permissionsMap, new SubProgressMonitor(monitor, 1));
					OperationBehaviorConfiguration behavior= RepresentationConversionUtil.createBehaviorConfiguration(newReport, operationId, isProjectOperation, fRepo, new SubProgressMonitor(monitor, 1));
					return getOperationAdviceManager().advise(operation, 2, permissionsMap, behavior, oldReport, null, null, new SubProgressMonitor(monitor, 3), null, isPremiumProjectArea(processArea));
				}
			}
			throw e;
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * For a team area the server's line is returned even when it is null; for any other area the
	 * operation's own line is used only when the server reports none.
	 */
	protected IDevelopmentLine getOperationDevelopmentLine(IProcessArea processArea, IDevelopmentLine operationLine, IProgressMonitor monitor) throws TeamRepositoryException {
		if (processArea instanceof ITeamArea) {
			return fProcessClient.getDevelopmentLine(processArea, monitor);
		}
		
		IDevelopmentLine line = fProcessClient.getDevelopmentLine(processArea, monitor);
		if (line != null) return line;
		return operationLine;
	}

	/**
	 * Fetches a separate report for each secondary area using that area's own secondary actions,
	 * and merges its per-area map into the primary map; put replaces any entry already held under
	 * the same key.
	 */
	private void addSecondaryAreaPermissions(AdvisableOperation operation, ItemHandleAwareHashMap permissionsMap, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		IProcessArea[] secondaryAreas= operation.getSecondaryProcessAreas();
		
		if (secondaryAreas.length > 0) {
			IProgressMonitor secondaryMonitor= new SubProgressMonitor(monitor, 1000 * secondaryAreas.length);
			String operationId= operation.getOperationIdentifier();
			boolean isProjectOperation= operation instanceof ProjectOperation;
			
			for (int i= 0; i < secondaryAreas.length; i++) {
				IProcessArea secondaryArea= secondaryAreas[i];
				
				RuntimeOperationReportRepresentation secondaryReport= fetchOperationReport(operationId, secondaryArea, operation.getSecondaryActions(secondaryArea), isProjectOperation, new SubProgressMonitor(secondaryMonitor, 900));
				ItemHandleAwareHashMap secondaryMap= createPermissionsConfigurationMap(secondaryReport, secondaryArea, operationId, isProjectOperation, new SubProgressMonitor(monitor, 100));
				for (Iterator iterator = secondaryMap.keySet().iterator(); iterator.hasNext();) {
					Object key= iterator.next();
					permissionsMap.put(key, secondaryMap.get(key));
				}
			}
		}
		monitor.done();
	}
	
	/**
	 * The map has at most one entry, keyed by the given area and holding one configuration per
	 * permission representation; a report without permissions gives an empty map.
	 */
	private ItemHandleAwareHashMap createPermissionsConfigurationMap(RuntimeOperationReportRepresentation operationReport, IProcessArea processArea, String operationId, boolean isProjectOperation, IProgressMonitor monitor) throws TeamRepositoryException {
		ItemHandleAwareHashMap map = new ItemHandleAwareHashMap();
		PermissionRepresentation[] permissions= operationReport.permissions;
		
		if (permissions != null) {
			OperationPermissionsConfiguration[] configurations= new OperationPermissionsConfiguration[permissions.length];
			for (int i= 0; i < permissions.length; i++) {
				configurations[i]= RepresentationConversionUtil.createPermissionConfiguration(permissions[i], operationId, isProjectOperation, fRepo, monitor);
			}
			map.put(processArea, configurations);
		}
		
		return map;
	}
	
	/**
	 * Asks the server for attachments filtered by path and returns the first, or null when none
	 * match.
	 */
	public IProcessAttachment getProcessAttachment(IProcessArea processArea, String attachmentPath, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor= getProgressMonitor(monitor);

		try {
			IProcessAttachment[] attachments= doGetAttachments(processArea, attachmentPath, monitor);
			if (attachments.length > 0)
				return attachments[0];

			return null;
			
		} finally {
			monitor.done();
		}
	}

	public IProcessAttachment[] getProcessAttachments(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor= getProgressMonitor(monitor);
		try {
			return doGetAttachments(processArea, null, monitor);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Turns each item id from the reply into a handle and fetches all complete items in one batch
	 * call, so the result follows the batch result.
	 */
	private IProcessAttachment[] doGetAttachments(IProcessArea processArea, String attachmentPath, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		
		RuntimeAttachmentsRepresentation attachmentsRepresentation= fetchAttachments(processArea, attachmentPath, new SubProgressMonitor(monitor, 500));
		RuntimeAttachmentsRepresentation.Attachment[] attachmentRepresentations= attachmentsRepresentation.attachments;

		if (attachmentRepresentations != null) {
			List<IProcessAttachmentHandle> attachmentHandles= new ArrayList<IProcessAttachmentHandle>();
			for (int i= 0; i < attachmentRepresentations.length; i++) {
				String itemId= attachmentRepresentations[i].itemId;
				IProcessAttachmentHandle handle= (IProcessAttachmentHandle)IProcessAttachment.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null);
				attachmentHandles.add(handle);
			}
			
			List attachments= fRepo.itemManager().fetchCompleteItems(attachmentHandles, 0, new SubProgressMonitor(monitor, 500));
			return (IProcessAttachment[])attachments.toArray(new IProcessAttachment[attachments.size()]);
		}
		
		return new IProcessAttachment[0];
	}

	/**
	 * The path parameter is added only when given, so a null path lists every attachment of the
	 * area.
	 */
	private RuntimeAttachmentsRepresentation fetchAttachments(IProcessArea processArea, String attachmentPath, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		
		if (fAttachmentsUrl == null) {
			URI runtimeServiceURI= getRuntimeServiceUrl(new SubProgressMonitor(monitor, 250));
			IRawRestClientConnection.Response response= get(runtimeServiceURI, new SubProgressMonitor(monitor, 250));
			ProcessRuntimeRepresentation runtime= createRepresentation(response, ProcessRuntimeRepresentation.class);
			fAttachmentsUrl= runtime.attachmentsUrl;
		}
		
		String attachmentsUrl= fAttachmentsUrl;
		String contextUri= fProcessClient.getURIForProcessArea(processArea, new SubProgressMonitor(monitor, 250));
		attachmentsUrl= appendParameter(attachmentsUrl, PARAM_CONTEXT, contextUri);
		if (attachmentPath != null)
			attachmentsUrl= appendParameter(attachmentsUrl, PARAM_ATTACHMENT_PATH, attachmentPath);
		IRawRestClientConnection.Response response= get(asUri(attachmentsUrl), new SubProgressMonitor(monitor, 250));
		RuntimeAttachmentsRepresentation attachmentsRepresentation= createRepresentation(response, RuntimeAttachmentsRepresentation.class);
		
		return attachmentsRepresentation;
	}

	/**
	 * Every server read goes through this overridable method, which hands the URI to
	 * HttpClientUtil with this instance's repository and context.
	 */
	protected IRawRestClientConnection.Response get(URI uri, IProgressMonitor monitor) throws TeamRepositoryException {
		return HttpClientUtil.get(uri, fRepo, fContext, monitor);
	}

	/**
	 * Starts the query with '?' when the string has none yet and otherwise adds '&'; for example
	 * "base" with context "a b" becomes "base?context=a%20b", and adding userId "u" then gives
	 * "base?context=a%20b&userId=u".
	 */
	private String appendParameter(String uri, String parameterName, String parameterValue) throws TeamRepositoryException {
		if (uri.indexOf('?') == -1) {
			uri += '?';
		} else {
			uri += '&';
		}
		parameterName += '=';

		uri += parameterName;
		uri += encodeString(parameterValue);

		return uri;
	}

	/**
	 * Creates the representation through its public no-argument constructor, logging and returning
	 * null when that fails, then parses the response stream into a DOM and lets the representation
	 * read itself from the root element.
	 */
	private <T extends AbstractRepresentation> T createRepresentation(IRawRestClientConnection.Response response, Class<T> representationClass) throws TeamRepositoryException {
		T representation;
		try {
			representation= (T)representationClass.newInstance();
		} catch (IllegalAccessException e) {
			InternalProcessClient.log(e);
			return null;
		} catch (InstantiationException e) {
			InternalProcessClient.log(e);
			return null;
		}
		Document xmlDocument = XMLUtil.getXmlDocument(response.getResponseStream());
		representation.fromXml(xmlDocument.getDocumentElement());

		return representation;
	}

	private URI getRuntimeServiceUrl(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fRuntimeServiceUrl == null) {
			fRuntimeServiceUrl= getServiceFromRootServices(RUNTIME_SERVICE_NAME, RUNTIME_SERVICE_NS, monitor);
		}

		return fRuntimeServiceUrl;
	}

	/**
	 * Builds the runtime URI from the repository URI alone, adding a slash when missing, so a
	 * repository URI ending in "/repo" gives ".../repo/process-runtime".
	 */
	private URI getServiceFromRootServices(String serviceName, String namespace, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		try {
			if (!RUNTIME_SERVICE_NAME.equals(serviceName) || !RUNTIME_SERVICE_NS.equals(namespace))
				return null;
			
			String repositoryURI= fRepo.getRepositoryURI();
			if (!repositoryURI.endsWith("/")) //$NON-NLS-1$
				repositoryURI += '/';
			
			return asUri(repositoryURI + "process-runtime"); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
	}

	/**
	 * A malformed URI becomes a TeamRepositoryException that carries the bad string and the
	 * original cause.
	 */
	private URI asUri(String uri) throws TeamRepositoryException {
		try {
			return new URI(uri);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(NLS.bind("Invalid URI encountered: {0}. This is an irrecoverable error.", uri), e); //$NON-NLS-1$
		}
	}

	/**
	 * Uses the process-wide advice manager from ProcessClient rather than an instance of its own,
	 * so every ThinClientProcess shares it.
	 */
	protected OperationAdviceManager getOperationAdviceManager() {
		return (OperationAdviceManager) ProcessClient.getOperationAdviceManager();
	}

	/**
	 * Lets callers pass null: a NullProgressMonitor stands in so beginTask, SubProgressMonitor and
	 * done work unchanged.
	 */
	protected IProgressMonitor getProgressMonitor(IProgressMonitor monitor) {
		IProgressMonitor o= monitor;
		if (o == null) {
			o= new NullProgressMonitor();
		}
		return o;
	}
	
	/**
	 * Static, so it empties the configuration-data cache for every instance and project area at
	 * once.
	 */
	public static void clearCache() {
		if (fgConfigDataCache != null)
			fgConfigDataCache.clear();
	}

	/**
	 * Determines if the supplied process area is a premium project or
	 * not.
	 * @param processArea
	 * @return <code>true</code> if the supplied project area is a premium project, <code>false</code> otherwise.
	 */
	private boolean isPremiumProjectArea(IProcessArea processArea) {
		
		boolean isPremiumProject = false;
		
		// Only the concrete ProjectArea type carries the premium flag; team areas and other
		// implementations are treated as not premium.
		if (processArea instanceof ProjectArea) {
			isPremiumProject = ((ProjectArea)processArea).isPremiumProject();
		}
		
		return isPremiumProject;
	}
}
