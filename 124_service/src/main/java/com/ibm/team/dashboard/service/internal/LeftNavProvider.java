/*
 * Builds the left navigation data for the signed-in contributor: their identity and personal
 * permissions, a list of dashboard descriptors, the project area with the team areas they belong
 * to as a name-sorted tree, and the project area's named dashboard templates. getLeftNav drives
 * the work; dashboards come from a SPARQL query run through the dashboard client, and when that
 * query yields nothing, the repository's personal dashboards are used instead. Team areas are
 * found with one shared static query, completed with their ancestors, then turned into DTO trees
 * by createDTOs and sortDTOs. A project area name that is null or not found drops the scope
 * filter, the area tree and the templates.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.LeftNavDTO;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplateDTO;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplatesDTO;
import com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO;
import com.ibm.team.dashboard.service.internal.jfs.DashboardClient;
import com.ibm.team.dashboard.service.internal.registry.Template;
import com.ibm.team.dashboard.service.internal.registry.TemplateRegistry;
import com.ibm.team.dashboard.service.internal.util.ProcessUtil;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;

/**
 * This implements the basics of the left nav, which can be a lot of info
 * depending on how many project areas one is a member of.
 * 
 */
public class LeftNavProvider {

	/**
	 * Orders process area DTOs by String.compareTo on their names, which is case-sensitive: "Zeta"
	 * sorts before "alpha" because uppercase letters have lower char values. A DTO with a null
	 * name would throw here.
	 */
	private static final Comparator DTO_COMPARATOR = new Comparator<ProcessAreaDTO>() {
		public int compare(ProcessAreaDTO o1, ProcessAreaDTO o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};
	
	private static final Log LOG = LogFactory.getLog(LeftNavProvider.class);
	
	/**
	 * Built once when the class loads and reused by every call; its two item-handle arguments are
	 * bound positionally, contributor first and project area second.
	 */
	private static final IItemQuery QUERY_TEAM_AREAS = createTeamAreaQuery();

	/**
	 * Compose a LeftNav item based on project area name
	 * 
	 * @param projectAreaName
	 * @param dashboardClient
	 * @param noSource don't filter by dc:source
	 * @param defaultDashboardUrl
	 * @param service
	 * @return the completed LeftNav DTO
	 *
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * @throws URISyntaxException
	 * @throws HttpException
	 */
	public static LeftNavDTO getLeftNav(
			String projectAreaName,
			DashboardClient dashboardClient,
			boolean noSource,
			String defaultDashboardUrl,
			AbstractService service) throws 
				IllegalStateException, IOException, TeamRepositoryException, URISyntaxException, HttpException {

		// projectArea and contextUri stay null when no name is given or no project area matches;
		// later steps treat that null as "no scope".
		LeftNavDTO leftNav = DtoFactory.eINSTANCE.createLeftNavDTO();
		IProjectArea projectArea = null;
		String contextUri = null;
		if (projectAreaName != null) {
			projectArea = ProcessUtil.findProjectArea(projectAreaName, service);
			if (projectArea != null) {
				IProcessServerService processService = (IProcessServerService) service.getService(IProcessServerService.class);
				contextUri = processService.getURIForProcessArea(projectArea);
			}
		}
		
		IRepositoryItemService itemService = (IRepositoryItemService) service.getService(IRepositoryItemService.class);
		IContributorHandle contributorHandle = service.getAuthenticatedContributor();
		// Fetched completely so that name and user id are available for the contributor DTO.
		IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
		ContributorDTO contributorDTO = DtoFactory.eINSTANCE.createContributorDTO();
		contributorDTO.setItemId(contributor.getItemId().getUuidValue());
		contributorDTO.setName(contributor.getName());
		contributorDTO.setUserId(contributor.getUserId());
		leftNav.setContributor(contributorDTO);
		leftNav.setPersonalPermissions(SecurityManager.getPermissions(null, Scope.CONTRIBUTOR_LITERAL, contributorHandle.getItemId(), service));

		IContributorService contributorService = (IContributorService) service.getService(IContributorService.class);
		// This URI serves twice: as the dc:relation value the query must match, and as the context
		// that marks a dashboard as personal rather than shared.
		String contributorUri = contributorService.getURIForContributor(contributorHandle);
		
		StringBuilder buf = new StringBuilder();
		buf.append("PREFIX dc: <http://purl.org/dc/terms/>\n");
		buf.append("PREFIX jdb: <http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/>\n");
		buf.append("PREFIX jf: <http://galbenia.net/xmlns/foundation/1.0/>\n");
		buf.append("SELECT ?url ?title ?context\n");
		buf.append("WHERE {\n");
		buf.append("\t?url dc:type \"com.ibm.team.dashboard\" ;\n"); // only dashboards, please
		buf.append("\t     dc:relation <").append(contributorUri).append("> ;\n");
		if (contextUri != null) {
			// filter by the scope, if not null
			buf.append("\t     jdb:context <").append(contextUri).append("> ;\n");
		}
		buf.append("\t     jf:resourceContext ?context ;\n");
		buf.append("\t     dc:created ?created ;\n");
		buf.append("\t     dc:title ?title .\n");  
		// When noSource is false, only dashboards whose dc:source equals this server's public URI
		// root are returned; passing true returns matches from any source.
		if (!noSource) {
			IServerDescriptionService descriptionService = (IServerDescriptionService) service.getService(IServerDescriptionService.class);
			String frontsideServerUrl = descriptionService.getPublicUriRoot();
			buf.append("\t?url dc:source \"").append(frontsideServerUrl).append("\" .\n");
		}
		buf.append("}\n");
		// Ascending creation order is what the descriptor list keeps, apart from the default
		// dashboard being moved to the front.
		buf.append("ORDER BY ?created");

		String sparql = buf.toString();
		IQueryResults results = dashboardClient.runSparqlQuery(sparql, 0, null, null);
		// translate JFS query results into server-side service data-transfer-objects
		List<DashboardDescriptorDTO> descriptors = new ArrayList<DashboardDescriptorDTO>();
		Iterator<QueryResult> iter = results.iterator();
		while (iter.hasNext()) {
			QueryResult result = iter.next();
			Map< String, QueryResult.Binding > bindings = result.getBindings();
			// The binding names "url", "context" and "title" must match the variables in the
			// SELECT clause above, or get returns null.
			String url = bindings.get("url").getValue();
			DashboardDescriptorDTO descriptor = DtoFactory.eINSTANCE.createDashboardDescriptorDTO();
			String context = bindings.get("context").getValue();
			// The id is the last path segment: for a url ending in "/dashboards/abc" it is "abc".
			// With no '/' at all, lastIndexOf gives -1, so the whole url becomes the id.
			String id = url.substring(url.lastIndexOf('/')+1);
			descriptor.setId(id);
			descriptor.setItemId(id);
			descriptor.setTitle(bindings.get("title").getValue());
			descriptor.setUrl(url);
			// A dashboard counts as shared when its resource context is anything other than the
			// contributor's own URI.
			descriptor.setShared(!context.equals(contributorUri));
			if (url.equals(defaultDashboardUrl)) {
				// hack: if this is the default dashboard, put it in the front:				
				descriptors.add(0, descriptor);
				descriptor.setDefault(true);
			} else  {
				descriptors.add(descriptor);
			}
		}
		// Descriptors from this fallback carry id, item id, title and shared flag but no URL, and
		// none is marked as default.
		if (descriptors.isEmpty()) {
			addDashboardItems(descriptors, service);
		}
		leftNav.getPersonalDashboards().addAll(descriptors);

		// The team area tree is built only for a project area that was found; otherwise the list
		// stays empty.
		if (projectArea != null) {
			List<ProcessAreaDTO> processAreas = getProcessAreaDTOs(projectArea, service);
			leftNav.getProjectAreas().addAll(processAreas);
		}

		addNamedTemplates(leftNav.getNamedTemplates(), projectArea, service);

		return leftNav;
	}

	/**
	 * @param projectArea
	 * @param service
	 * @return the process area DTOs
	 * @throws TeamRepositoryException
	 */
	private static List<ProcessAreaDTO> getProcessAreaDTOs(IProjectArea projectArea,
			AbstractService service) throws TeamRepositoryException {
		IContributorHandle contributor = service.getAuthenticatedContributor();
		IQueryService queryService = (IQueryService)service.getService(IQueryService.class);
		List<ITeamAreaHandle> teamAreaHandles = new ArrayList<ITeamAreaHandle>();
		// Passes the arguments in the order the query declares them (contributor, then project
		// area) and reads pages of up to 512 handles until hasNext reports no more.
		IItemQueryPage page = (IItemQueryPage)queryService.queryItems(QUERY_TEAM_AREAS, new Object[] {contributor, projectArea}, 512);
		while (true) {
			teamAreaHandles.addAll(page.getItemHandles());
			if (!page.hasNext())
				break;
			page = (IItemQueryPage)queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
		}
		IRepositoryItemService reposItemService = (IRepositoryItemService)service.getService(IRepositoryItemService.class);
		IItem[] teamAreas = reposItemService.fetchItems((ITeamAreaHandle [])teamAreaHandles.toArray(new ITeamAreaHandle[teamAreaHandles.size()]), IRepositoryItemService.COMPLETE);
		Map<String, ITeamArea> teamAreasByItemId = new HashMap<String, ITeamArea>();
		for (IItem teamArea : teamAreas)
			teamAreasByItemId.put(teamArea.getItemId().getUuidValue(), (ITeamArea)teamArea);
		Map<String, ITeamAreaHandle> teamAreaHandlesByItemId = new HashMap<String, ITeamAreaHandle>();
		// Walks up from each member team area to the top of the hierarchy and collects every
		// ancestor that was not fetched already. createDTOs needs each parent present to attach a
		// child, so leaving ancestors out would give it a null parent DTO.
		for (Iterator<ITeamArea> iter = teamAreasByItemId.values().iterator(); iter.hasNext();) {
			ITeamArea teamArea = iter.next();
			ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
			ITeamAreaHandle current = teamArea;
			while ((current = hierarchy.getParent(current)) != null) {
				String itemId = current.getItemId().getUuidValue();
				// The second check keeps an ancestor shared by several team areas from being
				// queued more than once.
				if (!teamAreasByItemId.containsKey(itemId)
						&& !teamAreaHandlesByItemId.containsKey(itemId))
					teamAreaHandlesByItemId.put(itemId, current);
			}
		}
		Collection<ITeamAreaHandle> parentHandles = teamAreaHandlesByItemId.values();
		// Skips the second fetch when every member team area is top-level or its ancestors are
		// already known.
		if (!parentHandles.isEmpty()) {
			teamAreas = reposItemService.fetchItems((ITeamAreaHandle [])parentHandles.toArray(new ITeamAreaHandle[parentHandles.size()]), IRepositoryItemService.COMPLETE);
			for (IItem teamArea : teamAreas)
				teamAreasByItemId.put(teamArea.getItemId().getUuidValue(), (ITeamArea)teamArea);
		}
		Map<String, IProjectArea> projectAreasByItemId = new HashMap<String, IProjectArea>();
		projectAreasByItemId.put(projectArea.getItemId().getUuidValue(), projectArea);
		// Only the one project area is passed as a root, so every team area in the map must belong
		// to it.
		return createDTOs(projectAreasByItemId, teamAreasByItemId);
	}

	/**
	 * Creates one DTO per project area as a root and one per team area, then attaches each team
	 * area to its parent team area, or to its project area when it has no parent. Precondition:
	 * each team area's project area and parent must be keys in the given maps. The roots are
	 * collected in a HashSet, so their order is arbitrary until sortDTOs runs.
	 */
	private static List<ProcessAreaDTO> createDTOs(Map<String, IProjectArea> projectAreasByItemId, Map<String, ITeamArea> teamAreasByItemId) {
		Set<ProcessAreaDTO> rootDTOs = new HashSet<ProcessAreaDTO>();
		Map<String, ProcessAreaDTO> dtosByItemId = new HashMap<String, ProcessAreaDTO>();
		for (Iterator<IProjectArea> iter = projectAreasByItemId.values().iterator(); iter.hasNext();) {
			IProjectArea projectArea = iter.next();
			ProcessAreaDTO dto = DtoFactory.eINSTANCE.createProcessAreaDTO();
			dto.setItemId(projectArea.getItemId().getUuidValue());
			dto.setName(projectArea.getName());
			rootDTOs.add(dto);
			dtosByItemId.put(dto.getItemId(), dto);
		}
		for (Iterator<ITeamArea> iter = teamAreasByItemId.values().iterator(); iter.hasNext();) {
			ITeamArea teamArea = iter.next();
			ProcessAreaDTO dto = DtoFactory.eINSTANCE.createProcessAreaDTO();
			dto.setItemId(teamArea.getItemId().getUuidValue());
			dto.setName(teamArea.getName());
			dtosByItemId.put(dto.getItemId(), dto);
		}
		for (Iterator<ITeamArea> iter = teamAreasByItemId.values().iterator(); iter.hasNext();) {
			ITeamArea teamArea = iter.next();
			IProjectArea projectArea = projectAreasByItemId.get(teamArea.getProjectArea().getItemId().getUuidValue());
			ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
			ProcessAreaDTO dto = dtosByItemId.get(teamArea.getItemId().getUuidValue());
			// A null parent means the team area sits at the top of the hierarchy, so it becomes a
			// direct child of the project area DTO.
			ITeamAreaHandle parentTeamArea = hierarchy.getParent(teamArea);
			String parentItemId;
			if (parentTeamArea != null)
				parentItemId = parentTeamArea.getItemId().getUuidValue();
			else
				parentItemId = projectArea.getItemId().getUuidValue();
			ProcessAreaDTO parentDTO = dtosByItemId.get(parentItemId);
			parentDTO.getChildren().add(dto);
		}
		List<ProcessAreaDTO> dtos = new ArrayList<ProcessAreaDTO>(rootDTOs);
		sortDTOs(dtos);
		return dtos;
	}
	
	/**
	 * Sorts by name at every level, recursing into children. Each children list is sorted as a
	 * copy, then cleared and refilled, so the DTO ends up with the same list object holding the
	 * sorted order.
	 */
	private static void sortDTOs(List<ProcessAreaDTO> dtos) {
		Collections.sort(dtos, DTO_COMPARATOR);
		for (Iterator<ProcessAreaDTO> iter = dtos.iterator(); iter.hasNext();) {
			ProcessAreaDTO dto = iter.next();
			List<ProcessAreaDTO> children = dto.getChildren();
			List<ProcessAreaDTO> childrenCopy = new ArrayList<ProcessAreaDTO>(children);
			sortDTOs(childrenCopy);
			children.clear();
			children.addAll(childrenCopy);
		}
	}

	/**
	 * Selects the distinct, non-archived team areas of a given project area whose contributors
	 * include a given contributor; both values are handle arguments filled in when the query runs.
	 */
	private static IItemQuery createTeamAreaQuery() {
		BaseTeamAreaQueryModel.TeamAreaQueryModel queryModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.contributors()._contains(query.newItemHandleArg());
		predicate = predicate._and(queryModel.archived()._isFalse()); 
		predicate = predicate._and(queryModel.projectArea()._eq(query.newItemHandleArg()));
		query.distinct();
		query.filter(predicate);
		return query;
	}

	/**
	 * A name with no matching project area yields a DTO with an empty template list.
	 */
	public static NamedTemplatesDTO getNamedTemplates(String projectAreaName, AbstractService service) throws TeamRepositoryException {
		NamedTemplatesDTO namedTemplatesDTO = DtoFactory.eINSTANCE.createNamedTemplatesDTO();
		IProjectArea projectArea = ProcessUtil.findProjectArea(projectAreaName, service);
		addNamedTemplates(namedTemplatesDTO.getNamedTemplates(), projectArea, service);
		return namedTemplatesDTO;
	}
	
	/**
	 * Appends one NamedTemplateDTO per named template in the project area's template
	 * configuration. Nothing is added for a null project area or missing configuration. Any
	 * exception while reading templates is logged and swallowed, so templates added before the
	 * failure stay in the list.
	 */
	private static void addNamedTemplates(List list, IProjectArea projectArea, AbstractService service) throws TeamRepositoryException {		
		if (projectArea != null) {
			IProcessServerService processService = (IProcessServerService) service.getService(IProcessServerService.class);
			IServerProcess serverProcess = processService.getServerProcess(projectArea);
			IProcessConfigurationData configData = serverProcess.getProjectConfigurationData("com.ibm.team.dashboard.configuration.templates");
			if (configData != null) {
				try {
					// Uses the first locale that ClientMessages reports for resolving template
					// names.
					Locale locale = (Locale) ClientMessages.getLocales().nextElement();
					Template[] templates = TemplateRegistry.getNamedTemplates(configData, null, locale);
					for (Template template : templates) {
						String id = template.getId();
						String name = template.getName();
						// A template without a name is shown by its id.
						if (name == null) name = id;
						
						NamedTemplateDTO templateDTO = DtoFactory.eINSTANCE.createNamedTemplateDTO();
						templateDTO.setTemplateID(id);
						templateDTO.setTemplateName(name);
						list.add(templateDTO);
					}
				} catch (Exception e) {
					LOG.error("Error finding named dashboard templates", e);
				}
			}
		}
	}
	
	private static void addDashboardItems(List<DashboardDescriptorDTO> descriptors, AbstractService service) throws TeamRepositoryException {
		// Requests only the title, process area and scope item properties of each personal
		// dashboard, which are enough for the descriptor fields set below.
		Dashboard[] dashboards = DashboardManager.getPersonalDashboards(service.getAuthenticatedContributor(),
				new String [] {
					DashboardPackage.eINSTANCE.getDashboard_Title().getName(),
					DashboardPackage.eINSTANCE.getDashboard_ProcessArea().getName(),
					DashboardPackage.eINSTANCE.getDashboard_ScopeItem().getName()
				},
				service);
		for (int i = 0; i < dashboards.length; i++){
			Dashboard dashboard = dashboards[i];
			DashboardDescriptorDTO descriptor = DtoFactory.eINSTANCE.createDashboardDescriptorDTO();
			descriptor.setId(dashboard.getItemId().getUuidValue());
			descriptor.setItemId(dashboard.getItemId().getUuidValue());
			descriptor.setTitle(dashboard.getTitle());
			// A dashboard is shared when its context id differs from its scope item's id.
			descriptor.setShared(!dashboard.getContextId().equals(dashboard.getScopeItem().getItemId()));
			descriptors.add(descriptor);
		}
	}

}
