/*
 * Serves the dashboard web client by locating, creating, restoring and listing dashboard resources
 * that live in the Jazz Team Server's dashboard service, and by returning related repository and
 * process data. Each dashboard operation builds a fresh DashboardClient from the JTS URI, then
 * talks to the "/dashboards" resource endpoint and the "/dashboard-query" SPARQL or Atom endpoint.
 * A dashboard is tied to a scope (contributor, team area or project area) through its relation
 * URI, and that scope drives which template, permissions and template variables apply. New
 * dashboards are built by DashboardFactory from a registry template plus variables gathered here,
 * then created or PUT through the client. Results go back as DTOs, with StatusDTO values such as
 * OK, ERROR, NOT_FOUND and READ_ONLY, and a null result where the client signals that OAuth is
 * required.
 */
package com.ibm.team.dashboard.service.internal.legacy;

import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletPage;
import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardBundleDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.InitDataDTO;
import com.ibm.team.dashboard.common.internal.dto.ItemNameDTO;
import com.ibm.team.dashboard.common.internal.dto.LeftNavDTO;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplatesDTO;
import com.ibm.team.dashboard.common.internal.dto.PermissionsDTO;
import com.ibm.team.dashboard.common.internal.dto.ResponseDTO;
import com.ibm.team.dashboard.common.internal.dto.SharedDashboardsDTO;
import com.ibm.team.dashboard.common.internal.dto.StatusDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletHierarchyDTO;
import com.ibm.team.dashboard.common.internal.service.IDashboardRestService;
import com.ibm.team.dashboard.service.internal.DashboardFactory;
import com.ibm.team.dashboard.service.internal.DashboardManager;
import com.ibm.team.dashboard.service.internal.LeftNavProvider;
import com.ibm.team.dashboard.service.internal.Messages;
import com.ibm.team.dashboard.service.internal.SearchProvider;
import com.ibm.team.dashboard.service.internal.exception.OAuthRequiredException;
import com.ibm.team.dashboard.service.internal.jfs.DashboardClient;
import com.ibm.team.dashboard.service.internal.jfs.DashboardResource;
import com.ibm.team.dashboard.service.internal.jfs.Resource;
import com.ibm.team.dashboard.service.internal.operations.SavePersonalDashboardOperation;
import com.ibm.team.dashboard.service.internal.operations.SaveProjectDashboardOperation;
import com.ibm.team.dashboard.service.internal.operations.SaveTeamDashboardOperation;
import com.ibm.team.dashboard.service.internal.registry.Template;
import com.ibm.team.dashboard.service.internal.registry.TemplateRegistry;
import com.ibm.team.dashboard.service.internal.registry.ViewletRegistry;
import com.ibm.team.dashboard.service.internal.util.ProcessUtil;
import com.ibm.team.dashboard.service.internal.util.StringUtil;
import com.ibm.team.dashboard.service.internal.util.URLUtil;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.jfs.app.query.results.QueryResultsFactory;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.MigrationInProgressException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.oauth.OAuthException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.xml.sax.SAXException;

/**
 * Extends AbstractService so that getService, getAuthenticatedContributor and
 * getPublicRepositoryURL resolve against the hosting repository; every method reads shared state
 * only through those calls and keeps no mutable fields of its own.
 */
public class LegacyDashboardRestService extends AbstractService implements IDashboardRestService {
	/**
	 * Query parameter name appended to a dashboard URL to ask the dashboard service for one stored
	 * revision rather than the current content.
	 */
	private static final String PARAM_REVISION = "revision"; //$NON-NLS-1$
	private static final String PATH_ROOT_SERVICES = "/rootservices"; //$NON-NLS-1$
	/**
	 * Passed to fetchItem so that only the details link of the contributor is loaded;
	 * getDefaultDashboardUrl needs nothing else from the contributor item.
	 */
	private static final String[] PROPERTY_DETAILS = { IContributor.DETAILS_PROPERTY };
	/**
	 * Property set used to fetch contributor details with their string extensions, which hold the
	 * cached default-dashboard JPI.
	 */
	private static final String[] PROPERTY_STRING_EXTENSIONS = { IContributorDetails.STRING_EXTENSIONS_QUERY_PROPERTY };
	/**
	 * Name of the boolean configuration property that getInitData reports to the client as
	 * allowRestore; it is false when the property is absent.
	 */
	private static final String CONFIG_PROPERTY_ALLOW_RESTORE = "allowRestore"; //$NON-NLS-1$
	//@formatter:off
	private static final String SPARQL_QUERY_TEMPLATE = "PREFIX dc: <http://purl.org/dc/terms/>\n" //$NON-NLS-1$
			+ "PREFIX jdb: <http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/>\n" //$NON-NLS-1$
			+ "SELECT ?resource\n" //$NON-NLS-1$
			+ "WHERE {\n" //$NON-NLS-1$
			+ "\t?resource a jdb:Dashboard ;\n" //$NON-NLS-1$
			+ "\t          dc:created ?created ;\n" //$NON-NLS-1$
			+ "\t          dc:type \"com.ibm.team.dashboard\" ;\n" //$NON-NLS-1$
			+ "\t          dc:relation <${0}> .\n" //$NON-NLS-1$
			+ "}\n" //$NON-NLS-1$
			+ "ORDER BY ?created\n" //$NON-NLS-1$
			+ "LIMIT 1"; //$NON-NLS-1$
	//@formatter:on
	private final Log LOG = LogFactory.getLog(getClass());

	/**
	 * Finds the dashboard to show, either by explicit id or by project/team name, and returns it
	 * in a bundle with scope, permissions, defaults and archive state. With an id, the resource is
	 * fetched and its relation URI is matched against a contributor, then a project area, then a
	 * team area, in that order. Without an id, the scope comes from the names, and the oldest
	 * dashboard related to that process area is used; if none exists, one is created from the
	 * scope's template and stored under the public security context. HTTP failures become
	 * NOT_FOUND, READ_ONLY or PermissionDeniedException.
	 */
	public ResponseDTO getDashboard(ParamsGetDashboard params) throws HttpException, IOException, OAuthException, TeamRepositoryException, URISyntaxException, SAXException, IllegalStateException, ParserConfigurationException, TransformerException {
		ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
		IServerDescriptionService descriptionService = getService(IServerDescriptionService.class);
		// A standalone server is treated like a JTS here, so only a server that is neither and has
		// no configured JTS URI stops early with an error.
		boolean isJTS = descriptionService.isThisJazzTeamServer() || descriptionService.isThisStandalone();
		if (!isJTS && descriptionService.getConfiguredJazzTeamServerURI() == null) {
			response.setStatus(StatusDTO.ERROR_LITERAL);
			response.setMsg(Messages.getClientString("DashboardRestService.error.noJTSConfigured")); //$NON-NLS-1$
			return response;
		}
		// Built before the try block, so a failure to create the client propagates as a checked
		// exception instead of mapping to a status.
		DashboardClient dashboardClient = newDashboardClient();
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IProcessServerService processService = getService(IProcessServerService.class);
		String dashboardUrl = null;
		String relationUrl = null;
		IProcessArea processArea = null;
		Scope scope = null;
		IItemHandle scopeItemHandle = null;
		boolean isDefaultDashboard = false;
		try {
			if (params.id != null) {
				// Builds the "/dashboards/<id>" URL, with an encoded revision query when one was
				// asked for; the same string is later compared with the default URL and cut apart
				// for the id.
				dashboardUrl = getResourceUrl(params.id, params.revision);
				// Fetching the RDF form is needed only to read dc:relation, which names the scope
				// item the dashboard belongs to.
				DashboardResource resource = (DashboardResource) dashboardClient.getResource(dashboardUrl, "application/rdf+xml", null, DashboardResource.class); //$NON-NLS-1$
				relationUrl = resource.getRelation();
				// Each branch assigns scopeItemHandle inside its condition, so the first lookup
				// that returns non-null wins and later lookups are skipped; when none match, scope
				// stays null.
				if ((scopeItemHandle = ((IContributorService) getService(IContributorService.class)).getContributorForURI(relationUrl)) != null) {
					scope = Scope.CONTRIBUTOR_LITERAL;
					// Only a personal dashboard can be the user's default; getDefaultDashboardUrl
					// may itself query or create a dashboard and update contributor details.
					String defaultDashboardUrl = getDefaultDashboardUrl();
					isDefaultDashboard = dashboardUrl.equals(defaultDashboardUrl);
				} else if ((scopeItemHandle = ProcessUtil.getProjectAreaForURI(relationUrl, IRepositoryItemService.COMPLETE, this)) != null) {
					scope = Scope.PROJECT_AREA_LITERAL;
					processArea = (IProcessArea) scopeItemHandle;
				} else if ((scopeItemHandle = ProcessUtil.getTeamAreaForURI(relationUrl, IRepositoryItemService.COMPLETE, this)) != null) {
					scope = Scope.TEAM_AREA_LITERAL;
					processArea = (IProcessArea) scopeItemHandle;
				}
			} else {
				// Looked up before the team branch, but used only when no team name is given;
				// there a null result ends the call with a projectNotFound error.
				IProjectArea projectArea = ProcessUtil.findProjectArea(params.projectName, this);
				// A team name takes precedence over the project, so the dashboard is the team's
				// even when the project area also resolves.
				if (params.teamName != null) {
					scope = Scope.TEAM_AREA_LITERAL;
					ITeamAreaHandle teamAreaHandle = ProcessUtil.findTeamArea(params.projectName, params.teamName, this);
					scopeItemHandle = teamAreaHandle;
					// The team is found by project and team name together; a null handle means no
					// such team and ends the call with a localized error naming the team.
					if (scopeItemHandle == null) {
						return getErrorResponse(NLS.bind(Messages.getClientString("DashboardRestService.error.teamNotFound"), params.teamName)); //$NON-NLS-1$
					}
					// The full team area is needed because its process area drives the relation
					// URI, the permission check and the server process used for templates.
					ITeamArea teamArea = (ITeamArea) getService(IRepositoryItemService.class).fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
					processArea = teamArea;
					relationUrl = processService.getURIForProcessArea(processArea);
				} else {
					if (projectArea == null) {
						return getErrorResponse(NLS.bind(Messages.getClientString("DashboardRestService.error.projectNotFound"), params.projectName)); //$NON-NLS-1$
					}
					scope = Scope.PROJECT_AREA_LITERAL;
					scopeItemHandle = projectArea;
					processArea = projectArea;
					relationUrl = processService.getURIForProcessArea(processArea);
				}
				// Fills the query template with the scope's relation URI; the template selects one
				// dashboard resource of the dashboard type with that relation, oldest first by
				// dc:created, limited to a single row.
				String query = SPARQL_QUERY_TEMPLATE.replace("${0}", relationUrl); //$NON-NLS-1$
				// The page size of 1 matches the LIMIT in the query, so at most one row is read.
				IQueryResults results = dashboardClient.runSparqlQuery(query, 1, null, null);
				Iterator<QueryResult> iter = results.iterator();
				if (iter.hasNext()) {
					QueryResult result = iter.next();
					// The "resource" binding holds the full dashboard URL returned by the query
					// service.
					dashboardUrl = result.getBindings().get("resource").getValue(); //$NON-NLS-1$
					// A revision given with names is appended the same way getResourceUrl does for
					// ids, e.g. "…/dashboards/X" with revision "3" becomes
					// "…/dashboards/X?revision=3".
					if (params.revision != null) {
						dashboardUrl = dashboardUrl + "?" + PARAM_REVISION + "=" + UriUtil.encode(params.revision); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} else {
					// No dashboard exists yet for this area, so one is created from the area's
					// template configuration and the caller gets it as if it had existed.
					IServerProcess serverProcess = processService.getServerProcess(processArea);
					IProcessConfigurationData configData = serverProcess.getProjectConfigurationData("com.ibm.team.dashboard.configuration.templates"); //$NON-NLS-1$
					String templateType = getTemplateType(scope);
					// The first locale from ClientMessages picks the template's language; later
					// template lookups in this class take the same first element.
					Locale locale = (Locale) ClientMessages.getLocales().nextElement();
					Template template = TemplateRegistry.getTemplate(templateType, params.templateId, configData, null, locale);
					// Variables such as the area name, area URL and, for teams, the team path are
					// substituted into the template text by DashboardFactory.
					Map<String, String> variables = getTemplateVariables(scope, scopeItemHandle);
					DashboardFactory factory = new DashboardFactory();
					DashboardResource resource = factory.newDashboard(template, variables);
					// Area dashboards are created in the public security context, unlike personal
					// ones in postCreateDashboard, which use the user's URL as context.
					dashboardClient.createDashboard(resource, "_PUBLIC_CONTEXT", null); //$NON-NLS-1$
					dashboardUrl = resource.getUrl();
				}
			}
		} catch (OAuthRequiredException e) {
			// A null response signals that the client must complete an OAuth dance; callers must
			// not treat null as an empty dashboard.
			return null;
		} catch (HttpGoneException e) {
			response.setStatus(StatusDTO.NOT_FOUND_LITERAL);
			return response;
		} catch (HttpForbiddenException e) {
			throw new PermissionDeniedException(e.getMessage());
		} catch (HttpNotFoundException e) {
			response.setStatus(StatusDTO.NOT_FOUND_LITERAL);
			return response;
		} catch (HttpServiceUnavailableException e) {
			response.setStatus(StatusDTO.READ_ONLY_LITERAL);
			response.setMsg(e.getMessage());
			return response;
		} catch (IOException e) {
			LOG.error("Error loading dashboard", e); //$NON-NLS-1$
			throw e;
		} catch (RuntimeException e) {
			LOG.error("Error loading dashboard", e); //$NON-NLS-1$
			throw e;
		}
		// Reached only on the id path when the fetch succeeded, so this is a guard rather than a
		// common outcome.
		if (dashboardUrl == null) {
			response.setStatus(StatusDTO.NOT_FOUND_LITERAL);
			return response;
		}
		// Permissions are computed for the resolved scope; with a null scope none of the view
		// checks below match, so the request is not refused there.
		PermissionsDTO permissions = com.ibm.team.dashboard.service.internal.SecurityManager.getPermissions(processArea, scope, scopeItemHandle, this);
		if ((scope == Scope.CONTRIBUTOR_LITERAL && !permissions.isViewPersonal())
				|| (scope == Scope.TEAM_AREA_LITERAL && !permissions.isViewTeam())
				|| (scope == Scope.PROJECT_AREA_LITERAL && !permissions.isViewProject())) {
			return getErrorResponse(Messages.getClientString("DashboardRestService.error.permissionView")); //$NON-NLS-1$
		}
		// A historic revision is read-only, so create, modify and delete are turned off whatever
		// the user's rights.
		if (params.revision != null) {
			permissions.setCreate(false);
			permissions.setModify(false);
			permissions.setDelete(false);
		}
		response.setStatus(StatusDTO.OK_LITERAL);
		DashboardBundleDTO bundle = DtoFactory.eINSTANCE.createDashboardBundleDTO();
		// The bundle always names the authenticated user, not the dashboard owner, so the client
		// can tell whose session it is.
		bundle.setContributorItemId(getAuthenticatedContributor().getItemId().getUuidValue());
		// Takes the text after the last slash and drops any query, e.g.
		// "…/dashboards/ab12?revision=3" gives "ab12"; the same value is used for both id and
		// itemId.
		String id = dashboardUrl.substring(dashboardUrl.lastIndexOf('/') + 1);
		int index = id.indexOf('?');
		if (index != -1) {
			id = id.substring(0, index);
		}
		DashboardDescriptorDTO descriptor = DtoFactory.eINSTANCE.createDashboardDescriptorDTO();
		descriptor.setId(id);
		descriptor.setItemId(id);
		bundle.setDashboard(descriptor);
		bundle.setDashboardUrl(dashboardUrl);
		// Defaults are derived from scope, scope item and process area, so they depend on the
		// lookup above having run.
		bundle.setDefaults(DashboardManager.getDashboardScopeDefaults(scope, scopeItemHandle, processArea, this));
		bundle.setIsDefaultDashboard(isDefaultDashboard);
		bundle.setPermissions(permissions);
		if (scope != null) {
			bundle.setScope(scope.getName());
			bundle.setScopeItem(scopeItemHandle);
		}
		boolean isArchived = false;
		// Contributors and process areas store the archived flag under different property names,
		// so each branch fetches only the one it needs.
		if (scope == Scope.CONTRIBUTOR_LITERAL) {
			isArchived = ((IContributor) itemService.fetchItem(scopeItemHandle, new String[] { IContributor.ARCHIVED_PROPERTY })).isArchived();
		} else if (scope == Scope.PROJECT_AREA_LITERAL || scope == Scope.TEAM_AREA_LITERAL) {
			isArchived = ((IProcessArea) itemService.fetchItem(scopeItemHandle, new String[] { "archived" })).isArchived(); //$NON-NLS-1$
		}
		bundle.setIsScopeArchived(isArchived);
		response.setData(bundle);
		return response;
	}

	/**
	 * Returns the URL of the user's default personal dashboard, caching it as a JPI in the
	 * contributor details. The fast path reads that cached JPI and maps it back to a URL.
	 * Otherwise the oldest dashboard related to the user is used, and if there is none a personal
	 * one is created through postCreateDashboard. Any URL found or created is then written back to
	 * the details, so the next call takes the fast path.
	 */
	@Override
	public String getDefaultDashboardUrl() throws IllegalStateException, OAuthException, IOException, URISyntaxException, HttpException, ParserConfigurationException, SAXException, TeamRepositoryException {
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IContributorHandle contributorHandle = getAuthenticatedContributor();
		// Only the details handle is loaded; a contributor without details skips the cache and
		// leaves details null for the write-back below.
		IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle, PROPERTY_DETAILS);
		IContributorDetailsHandle contributorDetailsHandle = contributor.getDetails();
		IContributorDetails details = null;
		if (contributorDetailsHandle != null) {
			details = (IContributorDetails) itemService.fetchItem(contributorDetailsHandle, PROPERTY_STRING_EXTENSIONS);
			// The cached value is a JPI, which the mapping service turns back into a URL; no check
			// is made here that the dashboard still exists.
			String jpi = details.getStringExtension("com.ibm.team.dashboard.default"); //$NON-NLS-1$
			if (jpi != null) {
				return ((IJPIMappingService) getService(IJPIMappingService.class)).jpiToUrl(jpi);
			}
		}
		String defaultDashboardUrl = null;
		DashboardClient dashboardClient = newDashboardClient();
		// Same oldest-dashboard query as in getDashboard, bound to the authenticated user's URI.
		String query = SPARQL_QUERY_TEMPLATE.replace("${0}", getAuthenticatedUserUrl()); //$NON-NLS-1$
		IQueryResults results = dashboardClient.runSparqlQuery(query, 1, null, null);
		Iterator<QueryResult> iter = results.iterator();
		if (iter.hasNext()) {
			QueryResult result = iter.next();
			defaultDashboardUrl = result.getBindings().get("resource").getValue(); //$NON-NLS-1$
		} else {
			// The flags ask for a saved personal dashboard showing the welcome content and without
			// a source URL; scopeItemId is the user's own item id.
			ParamsPostCreateDashboard params = new ParamsPostCreateDashboard();
			params.scope = Scope.CONTRIBUTOR_LITERAL.getName();
			params.scopeItemId = contributorHandle.getItemId().getUuidValue();
			params.save = true;
			params.showWelcome = true;
			params.noSource = true;
			try {
				// Any exception or non-OK status leaves the URL null, so the method returns null
				// and nothing is cached.
				ResponseDTO responseDTO = postCreateDashboard(params);
				if (responseDTO.getStatus() == StatusDTO.OK_LITERAL) {
					defaultDashboardUrl = ((DashboardBundleDTO) responseDTO.getData()).getDashboardUrl();
				}
			} catch (Exception e) {
			}
		}
		if (defaultDashboardUrl != null) {
			// Failures while caching do not affect the returned URL; migration, permission and
			// stale-data errors are ignored quietly and any other exception is logged as a
			// warning.
			try {
				// A contributor without details gets a new details object so the extension can
				// still be stored.
				if (details == null) {
					RepositoryFactory factory = RepositoryPackage.eINSTANCE.getRepositoryFactory();
					details = factory.createContributorDetails();
				}
				String jpi = ((IJPIMappingService) getService(IJPIMappingService.class)).urlToJpi(defaultDashboardUrl);
				// Changes go to a working copy, which is then passed whole to
				// setContributorDetails for the given contributor.
				IContributorDetails contributorDetailsWorkingCopy = (IContributorDetails) details.getWorkingCopy();
				contributorDetailsWorkingCopy.setStringExtension("com.ibm.team.dashboard.default", jpi); //$NON-NLS-1$
				IContributorService contributorService = getService(IContributorService.class);
				contributorService.setContributorDetails(contributorHandle, contributorDetailsWorkingCopy);
			} catch (MigrationInProgressException e) {
			} catch (PermissionDeniedException e) {
			} catch (StaleDataException e) {
			} catch (Exception e) {
				LOG.warn("Error setting contributor details extension for default dashboard", e); //$NON-NLS-1$
			}
		}
		return defaultDashboardUrl;
	}

	/**
	 * Returns a client-side fragment such as
	 * "#action=com.ibm.team.dashboard.viewDashboard&id=ab12" for the user's oldest dashboard, or
	 * only the action part when none is found. Each candidate is fetched first; ones that are gone
	 * or not found are skipped, and the loop stops at the first that loads. Every other failure is
	 * wrapped in a TeamRepositoryException.
	 */
	public String getDefaultDashboardHref(ParamsGetDefaultDashboardHref params) throws TeamRepositoryException {
		try {
			DashboardClient dashboardClient = newDashboardClient();
			String query = SPARQL_QUERY_TEMPLATE.replace("${0}", getAuthenticatedUserUrl()); //$NON-NLS-1$
			IQueryResults results = dashboardClient.runSparqlQuery(query, 1, null, null);
			StringBuffer buf = new StringBuffer();
			buf.append("#action="); //$NON-NLS-1$
			buf.append("com.ibm.team.dashboard.viewDashboard"); //$NON-NLS-1$
			Iterator<QueryResult> iter = results.iterator();
			// The query is limited to one row, so this loop checks at most one candidate; it only
			// adds the id when that dashboard still resolves.
			while (iter.hasNext()) {
				QueryResult result = iter.next();
				String url = result.getBindings().get("resource").getValue(); //$NON-NLS-1$
				try {
					// The fetched resource is discarded; the call only proves the URL still
					// answers.
					dashboardClient.getResource(url, "application/rdf+xml", null, DashboardResource.class); //$NON-NLS-1$
					String id = url.substring(url.lastIndexOf('/') + 1);
					buf.append("&"); //$NON-NLS-1$
					buf.append("id"); //$NON-NLS-1$
					buf.append("="); //$NON-NLS-1$
					buf.append(id);
					break;
				} catch (HttpGoneException e) {
				} catch (HttpNotFoundException e) {
				}
			}
			// Nothing is added when no dashboard resolves, so the fragment still selects the view
			// action without an id.
			return buf.toString();
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Gathers what the web client needs at start-up: the current user's id, name, user id and URI,
	 * the dashboard and query service URLs derived from the JTS URI, and whether restore is
	 * allowed.
	 */
	@Override
	public InitDataDTO getInitData() throws TeamRepositoryException {
		InitDataDTO dto = DtoFactory.eINSTANCE.createInitDataDTO();
		IContributorHandle contributorHandle = getAuthenticatedContributor();
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
		ContributorDTO contributorDTO = DtoFactory.eINSTANCE.createContributorDTO();
		contributorDTO.setItemId(contributor.getItemId().getUuidValue());
		contributorDTO.setName(contributor.getName());
		contributorDTO.setUserId(contributor.getUserId());
		dto.setCurrentContributor(contributorDTO);
		String uri = ((IContributorService) getService(IContributorService.class)).getURIForContributor(contributorHandle);
		dto.setCurrentContributorUri(uri);
		String jtsUri = null;
		IServerDescriptionService descriptionService = getService(IServerDescriptionService.class);
		jtsUri = descriptionService.getJazzTeamServerURI();

		if (jtsUri != null) {
			// Drops the last character of the JTS URI before appending "/dashboard-query" and
			// "/dashboards", as getJtsFrontsideUrl does; both service URLs stay unset when there
			// is no JTS URI.
			jtsUri = jtsUri.substring(0, jtsUri.length() - 1);
			dto.setDashboardQueryServiceUri(jtsUri + "/dashboard-query"); //$NON-NLS-1$
			dto.setDashboardServiceUri(jtsUri + "/dashboards"); //$NON-NLS-1$
		}
		// Determine if restore is allowed
		Boolean allowRestore = getBooleanConfigProperty(CONFIG_PROPERTY_ALLOW_RESTORE);
		// A missing property counts as false, so restore is allowed only when the config property
		// is present and true.
		dto.setAllowRestore(allowRestore != null && allowRestore.booleanValue() == true);
		return dto;
	}

	/**
	 * Turns a scope and item UUID into the item's display name. The scope value picks the item
	 * type for the handle: 0 contributor, 1 team area, 2 project area. Any other value returns
	 * null; an unparseable UUID fails in UUID.valueOf.
	 */
	public String getItemName(ParamsGetItemName params) throws TeamRepositoryException {
		Scope scope = Scope.get(params.scope);
		// The variable handle is declared in case 0 and reused by the later cases, which share the
		// switch block's scope.
		switch (scope.getValue()) {
		case 0: // contributor
			IItemHandle handle = IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.itemId), null);
			return getItemName(handle, scope).getName();
		case 1: // team area
			handle = ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.itemId), null);
			return getItemName(handle, scope).getName();
		case 2: // project area
			handle = IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.itemId), null);
			return getItemName(handle, scope).getName();
		}
		return null;
	}

	/**
	 * Builds the left navigation for a project area, which needs the user's default dashboard URL;
	 * resolving that URL may create and cache a dashboard as a side effect. Checked failures other
	 * than TeamRepositoryException are wrapped into one.
	 */
	public LeftNavDTO getLeftNavInfo(ParamsGetLeftNavInfo params) throws TeamRepositoryException {
		try {
			String defaultDashboardUrl = getDefaultDashboardUrl();
			DashboardClient dashboardClient = newDashboardClient();
			// The same service instance is passed so LeftNavProvider can reach repository services
			// through it.
			return LeftNavProvider.getLeftNav(params.projectAreaName, dashboardClient, params.noSource, defaultDashboardUrl, this);
		} catch (TeamRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Delegates wholly to LeftNavProvider for the named templates of a project area.
	 */
	public NamedTemplatesDTO getNamedTemplatesInfo(ParamsGetNamedTemplatesInfo params) throws TeamRepositoryException {
		return LeftNavProvider.getNamedTemplates(params.projectAreaName, this);
	}

	/**
	 * Lists the distinct contributors who share at least one team area in the given project area
	 * with the given user, sorted by name. Both parameters are required and blank ones raise
	 * IllegalArgumentException; the user is looked up by user id and the project by UUID. Only
	 * name and user id are filled in each DTO; the item id is left unset.
	 */
	public ContributorDTO[] getRelatedUsers(ParamsGetRelatedUsers params) throws TeamRepositoryException {
		if (params.userId == null || params.userId.trim().length() == 0) {
			throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#getRelatedUsers: 'userId'"); //$NON-NLS-1$
		}
		if (params.projectAreaItemId == null || params.projectAreaItemId.trim().length() == 0) {
			throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#getRelatedUsers: 'projectAreaItemId'"); //$NON-NLS-1$
		}
		// The query runs over team areas, so each row is one contributor of a matching team;
		// distinct collapses users who appear in several teams.
		BaseTeamAreaQueryModel.TeamAreaQueryModel teamQueryModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(teamQueryModel);
		// The first handle argument stands for the user, so only teams with that user as a member
		// match.
		IPredicate p = teamQueryModel.contributors()._contains(query.newItemHandleArg());
		// The second argument binds the project, so argument order here must match the object
		// array passed to queryData.
		p = p._and(teamQueryModel.projectArea()._eq(query.newItemHandleArg()));
		query.filter(p);
		query.distinct();
		// Column 0 is the contributor name and column 1 the user id; the reading loop below
		// depends on that order.
		query.select(teamQueryModel.contributors().name(), teamQueryModel.contributors().userId());
		query.orderByAsc(teamQueryModel.contributors().name());
		IItemHandle userHandle = ((IContributorService) getService(IContributorService.class)).fetchContributorByUserId(params.userId);
		IItemHandle projectHandle = IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.projectAreaItemId), null);
		// The page size of Integer.MAX_VALUE asks for all rows in one page, so the loop reads
		// every match without paging.
		IDataQueryPage page = getService(IQueryService.class).queryData(query, new Object[] { userHandle, projectHandle }, Integer.MAX_VALUE);
		ContributorDTO[] result = new ContributorDTO[page.getSize()];
		for (int i = 0; i < page.getSize(); i++) {
			ContributorDTO current = DtoFactory.eINSTANCE.createContributorDTO();
			IDataRow row = page.getRow(i);
			current.setName(row.getString(0));
			current.setUserId(row.getString(1));
			result[i] = current;
		}
		return result;
	}

	/**
	 * Lists dashboards owned by users, one page at a time, for browsing others' shared dashboards.
	 * A pageUrl from an earlier result is fetched as an Atom index page; without one, a SPARQL
	 * query is built from the filter, excludeOwn and ordering parameters. Each row becomes a
	 * descriptor with its owner resolved to a contributor, and the paging links and counts are
	 * copied from the results.
	 */
	public SharedDashboardsDTO getSharedDashboards(ParamsGetSharedDashboards params) throws TeamRepositoryException {
		try {
			SharedDashboardsDTO results = DtoFactory.eINSTANCE.createSharedDashboardsDTO();
			List<DashboardDescriptorDTO> dashboards = results.getDashboards();
			DashboardClient dashboardClient = newDashboardClient();
			InputStream in = null;
			IQueryResults queryResults = null;
			if (params.pageUrl != null) {
				if (params.pageUrl.startsWith("/")) { //$NON-NLS-1$
					String queryServiceUrl = getJtsFrontsideUrl() + "/dashboard-query"; //$NON-NLS-1$
					URI uri = new URI(queryServiceUrl);
					params.pageUrl = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + params.pageUrl; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				}
				// The Atom form returns an index feed, parsed as INDEX results so it has the same
				// bindings as the SPARQL path.
				Resource resource = dashboardClient.getResource(params.pageUrl, "application/atom+xml", null, null); //$NON-NLS-1$
				in = resource.getEntity().getContent();
				queryResults = QueryResultsFactory.getQueryResults(IQueryResults.QueryType.INDEX, in);
			} else {
				// Each dashboard row yields its URL, title, relation (the owner) and
				// resourceContext; the last one decides whether it is shown as shared.
				StringBuilder buf = new StringBuilder();
				buf.append("PREFIX dc: <http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
				buf.append("PREFIX jf: <http://galbenia.net/xmlns/foundation/1.0/>\n"); //$NON-NLS-1$
				buf.append("SELECT ?url ?title ?relation ?context\n"); //$NON-NLS-1$
				buf.append("WHERE {\n"); //$NON-NLS-1$
				buf.append("\t?url dc:type \"com.ibm.team.dashboard\" ;\n"); //$NON-NLS-1$
				buf.append("\t     dc:relation ?relation ;\n"); //$NON-NLS-1$
				buf.append("\t     jf:resourceContext ?context ;\n"); //$NON-NLS-1$
				buf.append("\t     dc:title ?title .\n"); //$NON-NLS-1$
				if (params.filter != null) {
					// The filter text is regex-escaped and then SPARQL-escaped, so user input is
					// matched literally and case-insensitively anywhere in the title.
					buf.append("\t     FILTER regex(?title, \".*" + StringUtil.sparqlEscape(StringUtil.regexEscape(params.filter)) + ".*\", \"i\")\n"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Excludes the caller's own dashboards by matching the relation against the user's
				// JPI.
				if (params.excludeOwn) {
					IContributorService contributorService = getService(IContributorService.class);
					String url = contributorService.getURIForContributor(getAuthenticatedContributor());
					String jpi = ((IJPIMappingService) getService(IJPIMappingService.class)).urlToJpi(url);
					buf.append("\t     FILTER (!regex(str(?relation), \""); //$NON-NLS-1$
					buf.append(jpi);
					buf.append("\"))\n"); //$NON-NLS-1$
				}
				// Keeps only dashboards whose relation looks like a user URL, so project and team
				// dashboards never appear here.
				buf.append("\t     FILTER regex(str(?relation), \"https?://.*/users/[^/]+\")\n"); //$NON-NLS-1$
				buf.append("}\n"); //$NON-NLS-1$
				buf.append("ORDER BY "); //$NON-NLS-1$
				buf.append(params.orderByAscending ? "ASC(" : "DESC("); //$NON-NLS-1$//$NON-NLS-2$
				// Ordering by "author" sorts on the relation URI, not the display name; every
				// other value sorts by title, and orderBy must be non-null.
				if (params.orderBy.equals("author")) { //$NON-NLS-1$
					buf.append("?relation"); //$NON-NLS-1$
				} else {
					buf.append("?title"); //$NON-NLS-1$
				}
				buf.append(")"); //$NON-NLS-1$
				// maxResults becomes the page size the query service uses for the first page.
				queryResults = dashboardClient.runSparqlQuery(buf.toString(), params.maxResults, null, null);
			}
			// Start index from the request is used unless the results report their own, which then
			// overrides it.
			results.setStartIndex(params.startIndex);
			Iterator<QueryResult> iter = queryResults.iterator();
			while (iter.hasNext()) {
				QueryResult result = iter.next();
				Map<String, QueryResult.Binding> bindings = result.getBindings();
				String title = bindings.get("title").getValue(); //$NON-NLS-1$
				String url = bindings.get("url").getValue(); //$NON-NLS-1$
				String relation = bindings.get("relation").getValue(); //$NON-NLS-1$
				String context = bindings.get("context").getValue(); //$NON-NLS-1$
				String id = url.substring(url.lastIndexOf('/') + 1);
				DashboardDescriptorDTO descriptor = DtoFactory.eINSTANCE.createDashboardDescriptorDTO();
				descriptor.setId(id);
				descriptor.setItemId(id);
				// A dashboard counts as shared when its security context ends with the public
				// context marker used when area dashboards are created.
				descriptor.setShared(context.endsWith("_PUBLIC_CONTEXT")); //$NON-NLS-1$
				descriptor.setTitle(title);
				descriptor.setUrl(url);
				ContributorDTO contributorDTO = DtoFactory.eINSTANCE.createContributorDTO();
				// The owner is resolved from the relation URI; when it cannot be, the row is still
				// returned with an "Unknown" placeholder user and a warning is logged.
				IContributorHandle contributorHandle = ((IContributorService) getService(IContributorService.class)).getContributorForURI(relation);
				if (contributorHandle == null) {
					contributorDTO.setItemId(null);
					contributorDTO.setName("Unknown"); //$NON-NLS-1$
					contributorDTO.setUserId("unknown"); //$NON-NLS-1$
					LOG.warn("Unable to lookup IContributorHandle for user URI \"" + relation + "\" using IContributorService#getContributorForURI"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					IContributor contributor = (IContributor) getService(IRepositoryItemService.class).fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
					contributorDTO.setItemId(contributor.getItemId().getUuidValue());
					contributorDTO.setName(contributor.getName());
					contributorDTO.setUserId(contributor.getUserId());
				}
				descriptor.setUser(contributorDTO);
				dashboards.add(descriptor);
			}
			// Paging links come straight from the query results, and the client passes them back
			// later as pageUrl.
			results.setPrevPage(queryResults.getLink(IQueryResults.LinkType.PREVIOUS));
			results.setNextPage(queryResults.getLink(IQueryResults.LinkType.NEXT));
			results.setFirstPage(queryResults.getLink(IQueryResults.LinkType.FIRST));
			results.setLastPage(queryResults.getLink(IQueryResults.LinkType.LAST));
			// Total and start index are set only when the results provide them, so SPARQL and Atom
			// pages may fill in different fields.
			if (queryResults.getTotalResults() != null) {
				results.setTotalResults(queryResults.getTotalResults());
			}
			if (queryResults.getStartIndex() != null) {
				results.setStartIndex(queryResults.getStartIndex());
			}
			return results;
		} catch (OAuthRequiredException e) {
			return null;
		} catch (TeamRepositoryException e) {
			LOG.error("Error searching for shared dashboards", e); //$NON-NLS-1$
			throw e;
		} catch (Exception e) {
			LOG.error("Error searching for shared dashboards", e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Reads the Bundle-Version manifest header of the dashboard service bundle from the running
	 * platform.
	 */
	public String getVersion() throws TeamRepositoryException {
		Bundle bundle = Platform.getBundle("com.ibm.team.dashboard.service"); //$NON-NLS-1$
		return (String) bundle.getHeaders().get("Bundle-Version"); //$NON-NLS-1$
	}

	/**
	 * Returns viewlet definitions with URLs rooted at the public repository URL. With no ids,
	 * every registered definition is returned; otherwise the result has one entry per requested
	 * id, in request order.
	 */
	public ViewletDefinitionDTO[] getViewletDefinitions(ParamsGetViewletDefinitions params) throws TeamRepositoryException {
		String moduleUrlRoot = getPublicRepositoryURL();
		Locale locale = (Locale) ClientMessages.getLocales().nextElement();
		// A null or empty id array both mean all definitions.
		if (params.definitionIds == null || params.definitionIds.length < 1) {
			return ViewletRegistry.getViewletDefinitions(moduleUrlRoot, locale);
		} else {
			ViewletDefinitionDTO[] result = new ViewletDefinitionDTO[params.definitionIds.length];
			for (int i = 0; i < params.definitionIds.length; i++) {
				result[i] = ViewletRegistry.getViewletDefinition(params.definitionIds[i], moduleUrlRoot, locale);
			}
			return result;
		}
	}

	/**
	 * Returns the viewlet hierarchy, shaped by a project's dashboard entry configuration when one
	 * can be found. A blank projectAreaName, scope or scopeItemId falls back to the unconfigured
	 * hierarchy. Otherwise the project area is found from the scope, and its "entries"
	 * configuration is passed to the registry together with whether this server is the JTS.
	 */
	public ViewletHierarchyDTO getViewletHierarchy(ParamsGetViewletHierarchy params) throws TeamRepositoryException {
		if (params.projectAreaName == null || params.projectAreaName.trim().length() == 0) {
			Locale locale = (Locale) ClientMessages.getLocales().nextElement();
			return ViewletRegistry.getViewletHierarchy(null, null, this, params.remoteOnly, locale, isJTS());
		}
		if (params.scope == null || params.scope.trim().length() == 0) {
			Locale locale = (Locale) ClientMessages.getLocales().nextElement();
			return ViewletRegistry.getViewletHierarchy(null, null, this, params.remoteOnly, locale, isJTS());
		}
		if (params.scopeItemId == null || params.scopeItemId.trim().length() == 0) {
			Locale locale = (Locale) ClientMessages.getLocales().nextElement();
			return ViewletRegistry.getViewletHierarchy(null, null, this, params.remoteOnly, locale, isJTS());
		}
		// A non-blank scope that does not resolve is a caller error and throws rather than falling
		// back.
		Scope scope = Scope.get(params.scope);
		if (scope == null) {
			throw new IllegalArgumentException("Invalid 'scope' parameter for IDashboardRestService#getViewletHierarchy: '" + params.scope + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IItemHandle handle = null;
		switch (scope.getValue()) {
		case 0: // contributor
			// For personal dashboards the project comes from projectAreaName, since scopeItemId
			// names the user; an unknown name leaves handle null.
			handle = ProcessUtil.findProjectArea(params.projectAreaName, this);
			break;
		case 1: // team area
			// For a team scope the hierarchy is configured by the team's parent project area.
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.scopeItemId), null);
			ITeamArea teamArea = (ITeamArea) itemService.fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
			handle = teamArea.getProjectArea();
			break;
		case 2: // project area
			handle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.scopeItemId), null);
			break;
		}
		IProjectArea projectArea = null;
		IProcessConfigurationData configData = null;
		// When no project area is found, the registry gets null configuration and a null project
		// area, as in the fallback paths.
		if (handle != null) {
			projectArea = (IProjectArea) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
			IProcessServerService processService = getService(IProcessServerService.class);
			IServerProcess serverProcess = processService.getServerProcess(projectArea);
			configData = serverProcess.getProjectConfigurationData("com.ibm.team.dashboard.configuration.entries"); //$NON-NLS-1$
		}
		Locale locale = (Locale) ClientMessages.getLocales().nextElement();
		return ViewletRegistry.getViewletHierarchy(configData, projectArea, this, params.remoteOnly, locale, isJTS());
	}

	/**
	 * Creates a dashboard for a scope, or replaces the content of an existing one when url is
	 * given, and returns a bundle with its URL and id. Parameters are checked first, and each
	 * failure raises IllegalArgumentException. For team and project scopes, and for personal scope
	 * with a project, a create operation is run through the process so advisors can refuse it. The
	 * content comes from an inline template or a registry template, filled with scope variables,
	 * then is created or PUT through the client.
	 */
	public ResponseDTO postCreateDashboard(ParamsPostCreateDashboard params) throws TeamRepositoryException {
		if (params.scope == null || params.scope.trim().length() == 0) {
			throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postCreateDashboard: 'scope'"); //$NON-NLS-1$
		}
		Scope scope = Scope.getByName(params.scope);
		if (scope == null) {
			throw new IllegalArgumentException("Invalid parameter for IDashboardRestService#postCreateDashboard: 'scope' value: " + params.scope); //$NON-NLS-1$
		}
		// Team and project scopes require projectAreaItemId; the project case below reads the
		// project from that parameter rather than from scopeItemId.
		if ((scope == Scope.PROJECT_AREA_LITERAL || scope == Scope.TEAM_AREA_LITERAL) && (params.projectAreaItemId == null || params.projectAreaItemId.trim().length() == 0)) {
			throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postCreateDashboard: 'processAreaItemId' (required for project and team dashboards)"); //$NON-NLS-1$
		}
		if (params.scopeItemId == null || params.scopeItemId.trim().length() == 0) {
			throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postCreateDashboard: 'scopeItemId'"); //$NON-NLS-1$
		}
		// A supplied URL must lie under this JTS's "/dashboards/" path, even after normalization.
		if (params.url != null && !isDashboardResourceUrl(params.url)) {
			throw new IllegalArgumentException("Invalid parameter for IDashboardRestService#postCreateDashboard: 'url' value: " + params.url); //$NON-NLS-1$
		}
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IProcessServerService processService = getService(IProcessServerService.class);
		ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
		AdvisableOperation operation = null;
		IServerProcess serverProcess = null;
		IProjectArea projectArea = null;
		IItemHandle handle = null;
		String contextUri = null;
		switch (scope.getValue()) {
		case 0: // contributor
			// A personal dashboard always belongs to the caller; scopeItemId is checked above but
			// not used for this scope.
			IContributorHandle contributorHandle = getAuthenticatedContributor();
			handle = itemService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
			// Without a project area, no server process or operation exists, so no permission
			// check runs and no template configuration is read.
			if (params.projectAreaItemId != null) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.projectAreaItemId), null);
				projectArea = (IProjectArea) itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
				serverProcess = processService.getServerProcess(projectArea);
				// The project area's URI becomes the dashboard's context only for personal
				// dashboards created with a project.
				operation = new SavePersonalDashboardOperation(projectArea, "create"); //$NON-NLS-1$
				contextUri = processService.getURIForProcessArea(projectArea);
			}
			break;
		case 1: // team area
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.scopeItemId), null);
			ITeamArea teamArea = (ITeamArea) itemService.fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
			projectArea = (IProjectArea) itemService.fetchItem(teamArea.getProjectArea(), IRepositoryItemService.COMPLETE);
			handle = teamArea;
			serverProcess = processService.getServerProcess(teamArea);
			operation = new SaveTeamDashboardOperation(teamArea, "create"); //$NON-NLS-1$
			break;
		case 2: // project area
			// The project is taken from projectAreaItemId, so scopeItemId is checked but not used
			// for this scope.
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.projectAreaItemId), null);
			projectArea = (IProjectArea) itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
			handle = projectArea;
			serverProcess = processService.getServerProcess(projectArea);
			operation = new SaveProjectDashboardOperation(projectArea, "create"); //$NON-NLS-1$
			break;
		}
		IProcessConfigurationData configData = null;
		if (serverProcess != null) {
			configData = serverProcess.getProjectConfigurationData("com.ibm.team.dashboard.configuration.templates"); //$NON-NLS-1$
			try {
				// Runs the save operation through process advice; a cancellation from a failing
				// advisor returns an ERROR with the permission message before anything is created.
				serverProcess.adviseAndExecute(operation);
			} catch (TeamOperationCanceledException e) {
				response = DtoFactory.eINSTANCE.createResponseDTO();
				response.setStatus(StatusDTO.ERROR_LITERAL);
				response.setMsg(Messages.getClientString("DashboardRestService.error.permissionCreate")); //$NON-NLS-1$
				return response;
			}
		}
		try {
			Template template = null;
			// A template supplied in the request is used as raw content and bypasses the registry
			// and the project's template configuration.
			if (params.template != null) {
				template = new Template();
				template.setContent(params.template);
			} else {
				String templateType = getTemplateType(scope);
				Locale locale = (Locale) ClientMessages.getLocales().nextElement();
				template = TemplateRegistry.getTemplate(templateType, params.templateId, configData, null, locale);
			}
			Map<String, String> variables = getTemplateVariables(scope, handle);
			DashboardFactory factory = new DashboardFactory();
			DashboardResource resource = factory.newDashboard(template, variables);
			// Unless noSource is set, the dashboard records this server's public URI root as its
			// source.
			if (!params.noSource) {
				IServerDescriptionService descriptionService = getService(IServerDescriptionService.class);
				resource.setSource(descriptionService.getPublicUriRoot());
			}
			// The welcome flag only applies to personal dashboards; for team and project scopes it
			// is ignored.
			if (params.showWelcome && scope.getValue() == 0) {
				resource.setShowWelcome(true);
			}
			if (contextUri != null) {
				resource.setContext(contextUri);
			}
			String securityContextUrl = getAuthenticatedUserUrl();
			DashboardClient dashboardClient = newDashboardClient();
			// For an existing URL, the generated entity is kept aside, the stored resource is
			// fetched, and the new content replaces its entity so its URL and security context are
			// kept.
			if (params.url != null) {
				/*
				 * URL was supplied by the client: get the existing resource
				 * and replace its entity with the generated one.
				 */
				HttpEntity entity = resource.getEntity();
				resource = (DashboardResource) dashboardClient.getResource(params.url, "application/rdf+xml", null, DashboardResource.class); //$NON-NLS-1$
				resource.setEntity(entity);
				dashboardClient.putResource(params.url, resource, resource.getSecurityContext(), null);
			} else {
				// New dashboards are created in the caller's own security context, unlike area
				// dashboards created in getDashboard.
				dashboardClient.createDashboard(resource, securityContextUrl, null);
			}
			DashboardBundleDTO bundle = DtoFactory.eINSTANCE.createDashboardBundleDTO();
			String dashboardUrl = resource.getUrl();
			// The id is the last path segment of the resulting URL.
			String id = dashboardUrl.substring(dashboardUrl.lastIndexOf('/') + 1);
			DashboardDescriptorDTO descriptor = DtoFactory.eINSTANCE.createDashboardDescriptorDTO();
			descriptor.setId(id);
			descriptor.setItemId(id);
			bundle.setDashboard(descriptor);
			bundle.setDashboardUrl(dashboardUrl);
			response.setData(bundle);
			response.setMsg(resource.getTitle());
			response.setStatus(StatusDTO.OK_LITERAL);
			return response;
		} catch (OAuthRequiredException e) {
			return null;
		} catch (HttpForbiddenException e) {
			throw new PermissionDeniedException(e.getMessage(), e);
		} catch (HttpServiceUnavailableException e) {
			response.setStatus(StatusDTO.READ_ONLY_LITERAL);
			response.setMsg(e.getMessage());
		} catch (Exception e) {
			LOG.error("Error creating dashboard resource", e); //$NON-NLS-1$
			response.setStatus(StatusDTO.ERROR_LITERAL);
			response.setMsg(e.getMessage());
		}
		return response;
	}

	/**
	 * Returns params.count freshly generated UUID strings; a count of zero yields an empty array,
	 * and a negative count fails when the array is allocated.
	 */
	public String[] postGenerateUUID(ParamsPostGenerateUUID params) throws TeamRepositoryException {
		String[] result = new String[params.count];
		for (int i = 0; i < params.count; i++) {
			result[i] = UUID.generate().getUuidValue();
		}
		return result;
	}

	/**
	 * Resets an existing dashboard to the template it was created from. The URL must be a
	 * dashboard resource URL on this JTS, and scope and scopeItemId are required. The stored
	 * resource supplies the template id and keeps its URL and security context, while its entity
	 * is replaced by freshly generated content for the scope.
	 */
	public ResponseDTO postRestoreDashboard(ParamsPostRestoreDashboard params) throws TeamRepositoryException {
		if (params.url == null || params.url.length() == 0) {
			throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postRestoreDashboard: 'url'"); //$NON-NLS-1$
		}
		// Same containment check as in postCreateDashboard: both the raw and the normalized URL
		// must start with the dashboards base.
		if (!isDashboardResourceUrl(params.url)) {
			throw new IllegalArgumentException("Invalid parameter for IDashboardRestService#postRestoreDashboard: 'url' value: " + params.url); //$NON-NLS-1$
		}
		if (params.scope == null || params.scope.trim().length() == 0) {
			throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postRestoreDashboard: 'scope'"); //$NON-NLS-1$
		}
		Scope scope = Scope.getByName(params.scope);
		if (scope == null) {
			throw new IllegalArgumentException("Invalid parameter for IDashboardRestService#postRestoreDashboard: 'scope' value: " + params.scope); //$NON-NLS-1$
		}
		if (params.scopeItemId == null || params.scopeItemId.trim().length() == 0) {
			throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postRestoreDashboard: 'scopeItemId'"); //$NON-NLS-1$
		}
		ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
		try {
			DashboardClient dashboardClient = newDashboardClient();
			// Fetching first means a missing dashboard fails early and is reported as ERROR by the
			// catch below.
			DashboardResource resource = (DashboardResource) dashboardClient.getResource(params.url, "application/rdf+xml", null, DashboardResource.class); //$NON-NLS-1$
			IRepositoryItemService itemService = getService(IRepositoryItemService.class);
			IProcessServerService processService = getService(IProcessServerService.class);
			IServerProcess serverProcess = null;
			IItemHandle handle = null;
			// Same scope handling as in postCreateDashboard, except that the project scope here
			// reads its UUID from scopeItemId.
			switch (scope.getValue()) {
			case 0: // contributor
				IContributorHandle contributorHandle = getAuthenticatedContributor();
				handle = itemService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
				// A personal dashboard restored without a project uses the default template
				// settings, because no server process is found.
				if (params.projectAreaItemId != null) {
					IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.projectAreaItemId), null);
					IProjectArea projectArea = (IProjectArea) itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
					serverProcess = processService.getServerProcess(projectArea);
				}
				break;
			case 1: // team area
				ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.scopeItemId), null);
				ITeamArea teamArea = (ITeamArea) itemService.fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
				handle = teamArea;
				serverProcess = processService.getServerProcess(teamArea);
				break;
			case 2: // project area
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.scopeItemId), null);
				IProjectArea projectArea = (IProjectArea) itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
				handle = projectArea;
				serverProcess = processService.getServerProcess(projectArea);
				break;
			}
			IProcessConfigurationData configData = null;
			if (serverProcess != null) {
				configData = serverProcess.getProjectConfigurationData("com.ibm.team.dashboard.configuration.templates"); //$NON-NLS-1$
			}
			String templateType = getTemplateType(scope);
			Locale locale = (Locale) ClientMessages.getLocales().nextElement();
			// The template id recorded on the stored dashboard selects which template to
			// regenerate from.
			Template template = TemplateRegistry.getTemplate(templateType, resource.getTemplateId(), configData, null, locale);
			Map<String, String> variables = getTemplateVariables(scope, handle);
			DashboardFactory factory = new DashboardFactory();
			DashboardResource newResource = factory.newDashboard(template, variables);
			// Pointing the generated RDF at the existing URL makes the new entity describe the
			// stored resource rather than a new one.
			newResource.setRDFAbout(resource.getUrl());
			resource.setEntity(newResource.getEntity());
			// Validated after the entity swap and before the PUT, so content that fails validation
			// is not written back.
			resource.validate();
			// The PUT reuses the stored resource's security context, so restoring does not change
			// who can see the dashboard.
			dashboardClient.putResource(params.url, resource, resource.getSecurityContext(), null);
			response.setStatus(StatusDTO.OK_LITERAL);
			response.setMsg(resource.getTitle());
		} catch (OAuthRequiredException e) {
			return null;
		} catch (Exception e) {
			// Failures become an ERROR status carrying the exception's toString, which includes
			// its class name, unlike the message-only text used elsewhere.
			response.setStatus(StatusDTO.ERROR_LITERAL);
			response.setMsg(e.toString());
		}
		return response;
	}

	/**
	 * Runs a dashboard search through SearchProvider for a non-blank query; results go in the
	 * response data, failures become ERROR with the message, and null means OAuth is required.
	 */
	public ResponseDTO postSearch(ParamsPostSearch params) throws TeamRepositoryException {
		if (params.query == null || params.query.trim().length() == 0) {
			throw new IllegalArgumentException("Missing required parameter for IDashboardRestService#postSearch: 'query'"); //$NON-NLS-1$
		}
		ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
		try {
			DashboardClient client = newDashboardClient();
			// The project, team and shared flags are passed through unchanged and interpreted by
			// SearchProvider.
			response.setData(SearchProvider.search(params.query, params.projectAreaItemId, params.includeTeams, params.includeShared, client, this));
			response.setStatus(StatusDTO.OK_LITERAL);
		} catch (OAuthRequiredException e) {
			return null;
		} catch (Exception e) {
			response.setStatus(StatusDTO.ERROR_LITERAL);
			response.setMsg(e.getMessage());
		}
		return response;
	}

	public static void fixOrigins(Dashboard dashboard, boolean addPrefix) {
		Iterator<ViewletPage> iter = dashboard.getViewletPages().iterator();
		while (iter.hasNext()) {
			ViewletPage page = iter.next();
			Iterator<Column> iter2 = page.getColumns().iterator();
			while (iter2.hasNext()) {
				Column column = iter2.next();
				Iterator<Viewlet> iter3 = column.getViewlets().iterator();
				while (iter3.hasNext()) {
					Viewlet viewlet = iter3.next();
					String origin = viewlet.getOrigin();
					if (origin != null) {
						// Adding does not check for an existing prefix, so calling it twice with
						// true gives a doubled prefix.
						if (addPrefix) {
							viewlet.setOrigin("1.0.0.1:" + origin); //$NON-NLS-1$
						} else {
							if (origin.startsWith("1.0.0.1:")) { //$NON-NLS-1$
								viewlet.setOrigin(origin.substring(8));
							} else {
								viewlet.unsetOrigin();
							}
						}
					}
				}
			}
		}
	}

	/*
	 *  Determine if this server is the Jazz Team Server
	 */
	private boolean isJTS() {
		// Only a real Jazz Team Server counts here; unlike the check in getDashboard, a standalone
		// server answers false.
		IServerDescriptionService descriptionService = getService(IServerDescriptionService.class);
		if (descriptionService.isThisJazzTeamServer()) {
			return true;
		}
		return false;
	}

	/**
	 * For personal dashboards, returns the URI of the dashboard's process area when a product with
	 * a given id is registered; otherwise, and for all other scopes, returns null.
	 */
	private String getContextUri(Dashboard dashboard) throws TeamRepositoryException {
		if (dashboard.getScope().getValue() == 0) {
			ProductRegistry registry = ProductRegistry.INSTANCE;
			Iterator<IProductElementDescriptor> iter = registry.getDescriptors().iterator();
			while (iter.hasNext()) {
				IProductElementDescriptor desc = iter.next();
				String productId = desc.getIdAttribute();
				// The loop returns at the first matching descriptor; the cast assumes the process
				// area of a personal dashboard is a project area.
				if (productId.equals("com.ibm.rqm.web.product")) { //$NON-NLS-1$
					IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) dashboard.getProcessArea();
					IProcessServerService processService = getService(IProcessServerService.class);
					return processService.getURIForProcessArea(projectAreaHandle);
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Builds an ERROR response carrying the given message, used for early exits that report rather
	 * than throw.
	 */
	private static ResponseDTO getErrorResponse(String message) {
		ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
		response.setStatus(StatusDTO.ERROR_LITERAL);
		response.setMsg(message);
		return response;
	}

	/**
	 * Builds the dashboard resource URL from the JTS frontside URL and the name, appending the
	 * URL-encoded revision when one is given.
	 */
	private String getResourceUrl(String name, String revision) {
		String url = getJtsFrontsideUrl() + "/dashboards" + '/' + name; //$NON-NLS-1$
		if (revision != null) {
			return url + '?' + PARAM_REVISION + '=' + UriUtil.encode(revision);
		}
		return url;
	}

	/**
	 * Accepts only URLs that start with the JTS dashboards base both as written and after URI
	 * normalization. Normalizing removes "." and ".." segments, so a URL such as base + "../other"
	 * passes the first test but fails the second; unparseable URLs are rejected.
	 */
	private boolean isDashboardResourceUrl(String url) {
		String base = getJtsFrontsideUrl() + "/dashboards/"; //$NON-NLS-1$
		try {
			URI uri = new URI(url);
			return url.startsWith(base) && uri.normalize().toString().startsWith(base);
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Fetches only the name of the scope item and returns it with the item id; an unknown scope
	 * value leaves the name unset.
	 */
	private ItemNameDTO getItemName(IItemHandle handle, Scope scope) throws TeamRepositoryException {
		ItemNameDTO result = DtoFactory.eINSTANCE.createItemNameDTO();
		result.setItemId(handle.getItemId().getUuidValue());
		// The same scope values as elsewhere select the item type to cast: 0 contributor, 1 team
		// area, 2 project area.
		switch (scope.getValue()) {
		case 0: // contributor
			result.setName(((IContributor) getService(IRepositoryItemService.class).fetchItem(handle, new String[] { IContributor.NAME_PROPERTY })).getName());
			break;
		case 1: // team area
			result.setName(((ITeamArea) getService(IRepositoryItemService.class).fetchItem(handle, new String[] { "name" })).getName()); //$NON-NLS-1$
			break;
		case 2: // project area
			result.setName(((IProjectArea) getService(IRepositoryItemService.class).fetchItem(handle, new String[] { "name" })).getName()); //$NON-NLS-1$
			break;
		}
		return result;
	}

	/**
	 * Returns the repository URI for the authenticated contributor; it is used as a SPARQL
	 * relation and as a security context.
	 */
	private String getAuthenticatedUserUrl() throws TeamRepositoryException {
		IContributorService contributorService = getService(IContributorService.class);
		return contributorService.getURIForContributor(getAuthenticatedContributor());
	}

	/**
	 * Drops the last character of the JTS URI so appended paths like "/dashboards" begin with
	 * their own slash.
	 */
	private String getJtsFrontsideUrl() {
		IServerDescriptionService descriptionService = getService(IServerDescriptionService.class);
		String jtsUrl = descriptionService.getJazzTeamServerURI();
		// Throws if the server has no JTS URI, which every remote dashboard call here depends on.
		return jtsUrl.substring(0, jtsUrl.length() - 1);
	}

	/**
	 * Root services of the JTS, passed to DashboardClient and URLUtil for service discovery.
	 */
	private RootServicesUtil getJtsRootServices() {
		String jfsRootServicesUrl = getJtsFrontsideUrl() + PATH_ROOT_SERVICES;
		return RootServicesUtil.instance(jfsRootServicesUrl);
	}

	/**
	 * Public repository URL with its final character dropped, in the same way as
	 * getJtsFrontsideUrl.
	 */
	private String getFrontsideUrl() {
		String url = getPublicRepositoryURL();
		return url.substring(0, url.length() - 1);
	}

	/**
	 * Root services document for this server, located at its frontside URL.
	 */
	private RootServicesUtil getLocalRootServices() {
		String rootServicesUrl = getFrontsideUrl() + PATH_ROOT_SERVICES;
		return RootServicesUtil.instance(rootServicesUrl);
	}

	/**
	 * Returns this server's frontside URL as a dashboard source, except for personal dashboards
	 * when a product with a given id is registered, where it returns null.
	 */
	private String getSourceUrl(Dashboard dashboard) {
		if (dashboard.getScope().getValue() == 0) {
			ProductRegistry registry = ProductRegistry.INSTANCE;
			Iterator<IProductElementDescriptor> iter = registry.getDescriptors().iterator();
			while (iter.hasNext()) {
				IProductElementDescriptor desc = iter.next();
				String productId = desc.getIdAttribute();
				// Any single matching descriptor is enough to return null; other scopes skip the
				// registry scan.
				if (productId.equals("com.ibm.team.rtc.web.product")) { //$NON-NLS-1$
					return null;
				}
			}
			return getFrontsideUrl();
		} else {
			return getFrontsideUrl();
		}
	}

	/**
	 * Joins the team's path within its project's team hierarchy with '/', e.g. a path of "Dev"
	 * then "UI" gives "Dev/UI"; an empty path gives an empty string.
	 */
	private String getTeamAreaPath(ITeamAreaHandle teamAreaHandle) throws TeamRepositoryException {
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		ITeamArea teamArea = (ITeamArea) itemService.fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
		IProjectArea projectArea = (IProjectArea) itemService.fetchItem(teamArea.getProjectArea(), IRepositoryItemService.COMPLETE);
		ITeamAreaHierarchy teamAreaHierarchy = projectArea.getTeamAreaHierarchy();
		// The team and its project are fetched COMPLETE because the path is resolved against the
		// project's team hierarchy.
		List<String> teamPath = ProcessUtil.getTeamAreaPath(teamArea, teamAreaHierarchy, this);
		Iterator<String> iter = teamPath.iterator();
		StringBuilder buf = new StringBuilder();
		boolean isFirst = true;
		while (iter.hasNext()) {
			// The separator goes before every name except the first, so there is none at the start
			// or end.
			if (!isFirst) {
				buf.append('/');
			}
			isFirst = false;
			buf.append(iter.next());
		}
		return buf.toString();
	}

	/**
	 * Maps the scope value to the template type key used by TemplateRegistry.
	 */
	private String getTemplateType(Scope scope) {
		switch (scope.getValue()) {
		case 0: // contributor
			return "contributor"; //$NON-NLS-1$
		case 1: // team area
			return "team"; //$NON-NLS-1$
		case 2: // project area
			return "project"; //$NON-NLS-1$
		}
		// An unknown scope value yields a null template type.
		return null;
	}

	/**
	 * Builds the variables substituted into dashboard templates: a localized word for dashboard,
	 * the scope item's name and URL, the team path for team scopes only, and viewlet definition
	 * and icon URL patterns. The scope item must be fetchable, since its name is loaded here.
	 */
	private Map<String, String> getTemplateVariables(Scope scope, IItemHandle scopeItem) throws TeamRepositoryException, UnsupportedEncodingException {
		Map<String, String> vars = new HashMap<String, String>();
		vars.put("dashboard", Messages.getClientString("DashboardManager.dashboard")); //$NON-NLS-1$//$NON-NLS-2$
		vars.put("scope", getItemName(scopeItem, scope).getName()); //$NON-NLS-1$
		vars.put("scope-url", URLUtil.getScopeUrl(scope, scopeItem, getJtsRootServices(), this)); //$NON-NLS-1$
		if (scope == Scope.TEAM_AREA_LITERAL) {
			// Only team dashboards get scope-path, so templates for other scopes cannot rely on
			// it.
			vars.put("scope-path", getTeamAreaPath((ITeamAreaHandle) scopeItem)); //$NON-NLS-1$
		}
		// The token "${0}" is passed in place of a viewlet id, so the stored URL pattern carries
		// that token rather than a concrete id.
		vars.put("viewlet-definition-url", URLUtil.getViewletDefinitionURL("${0}", getFrontsideUrl())); //$NON-NLS-1$ //$NON-NLS-2$
		vars.put("viewlet-icon-url", URLUtil.getViewletIconURL("${0}", getFrontsideUrl())); //$NON-NLS-1$ //$NON-NLS-2$
		return vars;
	}

	/**
	 * Creates a new DashboardClient for each call, aimed at the JTS dashboards and dashboard-query
	 * endpoints, with this service as its context. Nothing is cached, so a change in the JTS URI
	 * takes effect on the next call.
	 */
	private DashboardClient newDashboardClient() throws OAuthException, IOException, TeamRepositoryException, URISyntaxException, HttpException, IllegalStateException, ParserConfigurationException, SAXException {
		String dashboardServiceUrl = getJtsFrontsideUrl() + "/dashboards"; //$NON-NLS-1$
		String dashboardQueryServiceUrl = getJtsFrontsideUrl() + "/dashboard-query"; //$NON-NLS-1$
		// Passes this service and the JTS root services so the client can find related services
		// through this server.
		return new DashboardClient(this, dashboardServiceUrl, dashboardQueryServiceUrl, getJtsRootServices());
	}
}
