/*
 * Answers a dashboard search with up to two result lists: team areas in one project area whose
 * names contain the query, and dashboards whose titles contain it. search decides which lists to
 * build. Teams come from the repository query built once in the static block. The teams are fully
 * fetched, turned into DTOs carrying their hierarchy path, and sorted by name. Dashboards come
 * from a SPARQL query run through the supplied DashboardClient, with each result row mapped to a
 * descriptor.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.SearchResultDTO;
import com.ibm.team.dashboard.common.internal.dto.SearchResultsDTO;
import com.ibm.team.dashboard.service.internal.jfs.DashboardClient;
import com.ibm.team.dashboard.service.internal.util.ProcessUtil;
import com.ibm.team.dashboard.service.internal.util.StringUtil;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel.TeamAreaQueryModel;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

public class SearchProvider {

  /**
   * Caps the team query page, the SPARQL LIMIT clause and the row limit passed to runSparqlQuery,
   * so each list holds at most 15 entries.
   */
  private static final int MAX_RESULTS = 15;
  private static final IItemQuery QUERY_TEAMS;

  static {
    // Built once and shared by every call; only the arguments change per call, so the query object
    // itself must not be altered after the static block.
    QUERY_TEAMS = (IItemQuery) ((IItemQuery) IItemQuery.FACTORY.newInstance(TeamAreaQueryModel.ROOT)).distinct();
    // The arguments are declared in this order, a string for the name pattern and then a project
    // area handle, and the Object[] passed to queryItems must list them in that same order.
    QUERY_TEAMS.filter(
      TeamAreaQueryModel.ROOT.archived()._eq(false)
      ._and(TeamAreaQueryModel.ROOT.name()._ignoreCaseLike(QUERY_TEAMS.newStringArg()))
      ._and(TeamAreaQueryModel.ROOT.projectArea()._eq(QUERY_TEAMS.newItemHandleArg()))
    );
    // Sorting by name before the page limit applies means the page holds the alphabetically first
    // matches, not an arbitrary 15.
    QUERY_TEAMS.orderByAsc(TeamAreaQueryModel.ROOT.name());
  }

  /**
   * Each list is filled only when its flag is set, and teams also need a project area id. With
   * both flags false, or with teams requested but a null project id, the DTO comes back with empty
   * lists.
   */
  public static SearchResultsDTO search(String query, String projectAreaItemId, boolean includeTeams, boolean includeShared, DashboardClient dashboardClient, AbstractService service) throws JfsHttpException, URISyntaxException, HttpException, IOException, TeamRepositoryException {
    SearchResultsDTO results = DtoFactory.eINSTANCE.createSearchResultsDTO();
    if (includeTeams && projectAreaItemId != null) {
      List<SearchResultDTO> teams = searchTeams(query, projectAreaItemId, service);
      results.getTeams().addAll(teams);
    }
    if (includeShared) {
      List<DashboardDescriptorDTO> contributors = searchShared(query, dashboardClient);
      results.getShared().addAll(contributors);
    }
    return results;
  }

  private static List<SearchResultDTO> searchTeams(String query, String projectAreaItemId, AbstractService service) throws TeamRepositoryException {
    List<SearchResultDTO> results = new ArrayList<SearchResultDTO>();
    IProjectAreaHandle projectHandle = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaItemId), null);
    // The query is wrapped in LIKE wildcards, so "ui" becomes "%ui%" and matches any name
    // containing "ui" in any case, such as "Web UI".
    IItemQueryPage page = service.getService(IQueryService.class).queryItems(QUERY_TEAMS, new Object[] { '%'+query+'%', projectHandle }, MAX_RESULTS);
    // On an empty page the method returns the empty ArrayList created above and makes no further
    // fetches.
    if (page != IItemQueryPage.EMPTY_RESULT) {
      IRepositoryItemService itemService = service.getService(IRepositoryItemService.class);
      IItem[] teamAreas = itemService.fetchItems(page.handlesAsArray(), IRepositoryItemService.COMPLETE);

      // Keeping one handle per project area UUID means each owning project area is fetched once in
      // the batch below, however many teams share it. The filter pins a single project area, so
      // this normally leaves one entry.
      Map<String, IProjectAreaHandle> projectAreaHandlesByItemId = new HashMap<String, IProjectAreaHandle>();
      for (IItem teamArea : teamAreas) {
        IProjectAreaHandle projectAreaHandle = ((ITeamArea)teamArea).getProjectArea();
        String itemId = projectAreaHandle.getItemId().getUuidValue();
        if (!projectAreaHandlesByItemId.containsKey(itemId)) {
          projectAreaHandlesByItemId.put(itemId, projectAreaHandle);
        }
      }

      Collection<IProjectAreaHandle> values = projectAreaHandlesByItemId.values();
      IProjectAreaHandle[] projectAreaHandles = values.toArray(new IProjectAreaHandle[values.size()]);
      IItem[] projectAreas = itemService.fetchItems(projectAreaHandles, IRepositoryItemService.COMPLETE);

      Map<String, IProjectArea> projectAreasByItemId = new HashMap<String, IProjectArea>();
      for (IItem projectArea : projectAreas) {
        projectAreasByItemId.put(projectArea.getItemId().getUuidValue(), (IProjectArea)projectArea);
      }

      // Passed to addTeam so that a team area seen twice produces only one result.
      Map<String, SearchResultDTO> teamsByUUID = new HashMap<String, SearchResultDTO>();
      for (IItem item : teamAreas) {
        ITeamArea teamArea = (ITeamArea)item;
        IProjectArea projectArea = projectAreasByItemId.get(teamArea.getProjectArea().getItemId().getUuidValue());
        ITeamAreaHierarchy teamAreaHierarchy = projectArea.getTeamAreaHierarchy();
        addTeam(teamArea, teamAreaHierarchy, results, teamsByUUID, service);
      }
      // Sorting works on an array copy. Arrays.asList then gives back a fixed-size list, which
      // search only reads through addAll.
      SearchResultDTO[] array = results.toArray(new SearchResultDTO[results.size()]);
      sortRecursive(array);
      results = Arrays.asList(array);
    }
    return results;
  }

  /**
   * Builds the result id as a JSON-style array of quoted path segments. For example, the path
   * [Proj, Dev, UI] becomes ["Proj","Dev","UI"]. Returns the new DTO, or null when the team's UUID
   * is already in teamsByUUID, in which case nothing is added.
   */
  private static SearchResultDTO addTeam(ITeamArea teamArea, ITeamAreaHierarchy teamAreaHierarchy, List<SearchResultDTO> results, Map<String, SearchResultDTO> teamsByUUID, AbstractService service) throws TeamRepositoryException {
    if (!teamsByUUID.containsKey(teamArea.getItemId().getUuidValue())) {
      SearchResultDTO result = DtoFactory.eINSTANCE.createSearchResultDTO();
      List<String> path = ProcessUtil.getTeamAreaPath(teamArea, teamAreaHierarchy, service, false);
      StringBuffer id = new StringBuffer("[");
      for (Iterator<String> i=path.iterator(); i.hasNext();) {
        id.append("\"");
        id.append(i.next());
        id.append("\"");
        if (i.hasNext()) {
          id.append(",");
        }
      }
      id.append("]");
      result.setId(id.toString());
      result.setName(teamArea.getName());
      results.add(result);
      teamsByUUID.put(teamArea.getItemId().getUuidValue(), result);
      return result;
    }
    return null;
  }

  /**
   * Orders by String.compareTo on names. The comparison is case-sensitive, so "Zeta" sorts before
   * "alpha".
   */
  private static void sortRecursive(SearchResultDTO[] results) {
    sortRecursive(results, new Comparator<SearchResultDTO>() {
      public int compare(SearchResultDTO o1, SearchResultDTO o2) {
        return o1.getName().compareTo(o2.getName());
      }
    });
  }

  /**
   * Sorts the array in place, then recurses only into children lists of two or more entries. A
   * child list is rewritten by clear and addAll because sorting its array copy does not reorder
   * the list itself.
   */
  private static void sortRecursive(SearchResultDTO[] results, Comparator<SearchResultDTO> c) {
    Arrays.sort(results, c);
    for (int i = 0; i < results.length; i++) {
      SearchResultDTO result = results[i];
      List<SearchResultDTO> children = result.getChildren();
      if (children != null && children.size() > 1) {
        SearchResultDTO[] array = children.toArray(new SearchResultDTO[children.size()]);
        sortRecursive(array, c);
        result.getChildren().clear();
        result.getChildren().addAll(Arrays.asList(array));
      }
    }
  }

  private static List<DashboardDescriptorDTO> searchShared(String query, DashboardClient dashboardClient) throws JfsHttpException, URISyntaxException, HttpException, IOException, TeamRepositoryException {
    // The query is regex-escaped first and then escaped for a SPARQL string literal, so the
    // backslashes added by the regex step survive inside the quotes. The first FILTER keeps titles
    // containing the text in any case. The second keeps rows whose relation looks like an http or
    // https URL with a /users/ segment. Results are ordered by title and capped at MAX_RESULTS.
    String sparql =
      "PREFIX dc: <http://purl.org/dc/terms/>\n" +
      "PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n" +
      "SELECT ?url ?title ?relation ?resourceContext \n" +
      "WHERE {\n" +
      "\t?url dc:type \"com.ibm.team.dashboard\" ;\n" +
      "\t     jazz:resourceContext ?resourceContext ;\n" +
      "\t     dc:relation ?relation ;\n" +
      "\t     dc:title ?title .\n" +
      "\t     FILTER regex(?title, \".*" + StringUtil.sparqlEscape(StringUtil.regexEscape(query)) + ".*\", \"i\")\n" +
      "\t     FILTER regex(str(?relation), \"https?://.*/users/[^/]+\")\n" +
      "}\n" +
      "ORDER BY ?title\n" +
      "LIMIT " + MAX_RESULTS;

    List<DashboardDescriptorDTO> results = new ArrayList<DashboardDescriptorDTO>();
    IQueryResults queryResults = dashboardClient.runSparqlQuery(sparql, MAX_RESULTS, null, null);
    for (Iterator<QueryResult> iter = queryResults.iterator(); iter.hasNext();) {
      QueryResult result = iter.next();
      Map<String, QueryResult.Binding> bindings = result.getBindings();
      String title = bindings.get("title").getValue();
      String url = bindings.get("url").getValue();
      // A dashboard counts as shared when its relation URL differs from its resourceContext value.
      boolean shared = !bindings.get("relation").getValue().equals(bindings.get("resourceContext").getValue());
      // The id is whatever follows the last slash. A URL ending in "/dashboards/_a1" gives "_a1",
      // and a URL with no slash gives the whole string, since -1 + 1 is 0.
      String id = url.substring(url.lastIndexOf('/') + 1);
      DashboardDescriptorDTO descriptor = DtoFactory.eINSTANCE.createDashboardDescriptorDTO();
      descriptor.setId(id);
      descriptor.setTitle(title);
      descriptor.setUrl(url);
      descriptor.setShared(shared);
      results.add(descriptor);
    }
    return results;
  }
}
