/*
 * Routes GET, POST and PUT requests for local versioning to a resource object picked by URI, and
 * answers a POST to the search path itself by parsing a JSON search bean and writing the matching
 * configuration IDs as JSON. The resource objects are given this service and call back into it for
 * data. Change-set, component and configuration beans are built from the internal and local
 * configuration management services, the repository item service and the contributor service, each
 * looked up through getService when needed. No state is kept between requests, and every URI
 * lookup builds a new resource object. URIs that no resource claims (other than search on POST)
 * get a 400 response.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.utils.IOUtils;
import com.ibm.juno.server.RestException;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCommonUtil;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ChangeSetDataBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ChangeSetResourceRequestBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ChangeSetResourceRequestBeans;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ComponentDataBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ConfigurationDataBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.SearchConfigurationBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.VersionDataBean;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.vvc.IConfigurationManagementService;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.ILocalVersioningRestService;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The requiredServices list names the same six services that the private and public getters below
 * obtain with getService.
 */
@Service(requiredServices={IInternalConfigurationManagementService.class, ILocalConfigurationManagementService.class,IRepositoryItemService.class, IServerQueryService.class, IConfigurationManagementService.class,IContributorService.class})
@ServiceName("FoundationVVCConfigurationManager")
@ServiceDescription("This service provides APIs with default implementation for the ILocalVersioningRestResource resources.<br/>")
@ServiceMotivation("Provides default implementation of Local Versioning APIs for the ILocalVersioningRestResource to perform operations on the resource object directly.")
@Visibility("public")
@Comment("Basic RESTful service implementation of Local Versioning APIs that can service requests handled by ILocalVersioningRestResource resources.")
public class DefaultLocalVersioningRestService extends TeamRawService implements ILocalVersioningRestService {

  // Declares no fields of its own, so all setup comes from the TeamRawService parent.
  public DefaultLocalVersioningRestService() {
    super();
  }

  // GET has no search fallback: a URI that no resource claims gets 400 at once. A
  // ThreePartRestException from the resource becomes a JSON error body instead of propagating.
  @Override
  public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
    ILocalVersioningRestResource resource = getResourceForUri(uri);
    if (resource != null) {
      try {
        resource.perform_GET(uri, request, response);
      } catch (ThreePartRestException tpre) {
        ThreePartRestException.sendJsonError(response, tpre);
      }
    } else {
      ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST);
    }
  }

  // Reads the whole body as UTF-8 before routing, so perform_POST2 gets non-null data on this
  // path. A ThreePartRestException thrown during routing is caught here and written as a JSON
  // error, because perform_POST2 lets it pass.
  @Override
  public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
    try {
      perform_POST2(uri, request, IOUtils.read(request.getInputStream(), IOUtils.UTF8), response);
    } catch (ThreePartRestException tpre) {
      ThreePartRestException.sendJsonError(response, tpre);
    }
  }

  // Resources are checked before the search path, so a URI that a resource claims never reaches
  // performSearch. Search matches only the exact string "search".
  @Override
  public void perform_POST2(String uri, HttpServletRequest request, String postData, HttpServletResponse response) throws IOException {
    // A null body means the caller has not read the request yet, so the stream is read here.
    // Callers that already consumed the servlet input stream, which can be read only once, pass
    // the text in instead.
    if (postData == null) {
      postData = IOUtils.read(request.getInputStream(), IOUtils.UTF8);
    }
    ILocalVersioningRestResource resource = getResourceForUri(uri);
    if (resource != null) {
        resource.perform_POST(uri, request, postData, response);
    } else if (uri.equals(SEARCH_ROOT_PATH)) {
        performSearch(postData, response);
    } else {
      ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST);
    }
  }

    // Mirrors perform_POST: the body is read up front, and a ThreePartRestException from
    // perform_PUT2 is sent as a JSON error.
    @Override
    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            perform_PUT2(uri, request, IOUtils.read(request.getInputStream(), IOUtils.UTF8), response);
        } catch (ThreePartRestException tpre) {
            ThreePartRestException.sendJsonError(response, tpre);
        }
    }

    // PUT has no search branch. Only a resource that claims the URI can take it, and any other URI
    // gets 400.
    @Override
    public void perform_PUT2(String uri, HttpServletRequest request, String putData, HttpServletResponse response) throws IOException {
        if (putData == null) {
            putData = IOUtils.read(request.getInputStream(), IOUtils.UTF8);
        }
        ILocalVersioningRestResource resource = getResourceForUri(uri);
        if (resource != null) {
            resource.perform_PUT(uri, request, putData, response);
        } else {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST);
        }
    }

  // Runs parse, then search, then serialize. A null result writes no body but still reports 200.
  // Errors map to status codes: a bad JSON body gives 500, a RestException keeps its own status
  // (for example 400 when the search term is null), and repository and serialization failures give
  // 500 with the exception message.
  private void performSearch(String postData, HttpServletResponse response) throws IOException {
    try {
      SearchConfigurationBean searchData = JsonParser.DEFAULT.parse(postData, SearchConfigurationBean.class);
      Collection<String> searchResult = search(searchData);
      if (searchResult != null) {
        JsonSerializer.DEFAULT.serialize(searchResult, response.getWriter());
      }
      response.setStatus(HttpServletResponse.SC_OK);
      response.setHeader("Content-Type", HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(), HttpUtil.CharsetEncoding.UTF8.toString()));
    } catch (ParseException e) {
      ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
    } catch (RestException e) {
      ServerHttpUtil.sendError(response, e.getStatus(), e.getMessage());
    } catch (TeamRepositoryException e) {
      ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
    } catch (SerializeException e) {
      ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  // Builds a fresh LocalConfigMgmtCommonUtil for each call from the item and query services.
  // "archived" is not a configuration type but a flag carried in validTypes. For example,
  // validTypes ["stream","archived"] becomes the list ["stream"] with includeArchived true. The
  // bean's own list is changed in place, and a null validTypes is passed on as null.
  public Collection<String> search(SearchConfigurationBean scb) throws TeamRepositoryException {
      LocalConfigMgmtCommonUtil commonUtil = new LocalConfigMgmtCommonUtil(getRepositoryItemService(), getServerQueryService());
      String searchTerm = scb.getSearchTerm();
      if (searchTerm == null) {
        throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "searchTerm cannot be null");
      }
      List<String> validTypes = scb.getValidTypes();
      boolean includeArchived = false;
      if (validTypes != null && validTypes.contains(SEARCH_VALID_TYPE_ARCHIVED)){
        includeArchived = true;
        validTypes.remove(SEARCH_VALID_TYPE_ARCHIVED);
      }
      Collection<String> configurations = commonUtil.searchInConfigurations(searchTerm, validTypes, includeArchived, scb.componentId);
      return configurations;
  }

    // Public names of the stream, baseline and change-set configuration types, read from the
    // ConfigurationType literals so they follow the model's names.
    public static final String CONFIG_NAME_STREAM = ConfigurationType.STREAM_LITERAL.getName();

    public static final String CONFIG_NAME_BASELINE = ConfigurationType.BASELINE_LITERAL.getName();

    public static final String CONFIG_NAME_CHANGESET = ConfigurationType.CHANGE_SET_LITERAL.getName();

    // Tries the resource kinds in a fixed order: configuration, stream, baseline, change set,
    // component. The first kind whose canHandleResource accepts the URI wins, so if two kinds
    // overlap the earlier one takes the URI. Each call returns a new resource bound to this
    // service, or null when none match.
    @Override
    public ILocalVersioningRestResource getResourceForUri(String uri) {

    if (LocalVersioningConfigurationRestResource.canHandleResource(uri)) {
            return new LocalVersioningConfigurationRestResource(this);
        }
    if (LocalVersioningStreamRestResource.canHandleResource(uri)) {
      return new LocalVersioningStreamRestResource(this);
    }
    if (LocalVersioningBaselineRestResource.canHandleResource(uri)) {
      return new LocalVersioningBaselineRestResource(this);
    }
    if (LocalVersioningChangeSetRestResource.canHandleResource(uri)) {
        return new LocalVersioningChangeSetRestResource(this);
    }
    if (LocalVersioningComponentRestResource.canHandleResource(uri)) {
      return new LocalVersioningComponentRestResource(this);
    }
    return null;
  }

  // Fills only the basic fields; versions and merged-from lists are added by getChangeSetData.
  // Dates become epoch milliseconds through getTime(). The creator handle is turned into a
  // contributor URI only when present. The parent stream handle is resolved to its Configuration
  // so that its ID can be stored as the parent stream URI.
  private ChangeSetDataBean createChangeSetDataBean(ChangeSet changeSet) throws TeamRepositoryException {
      ChangeSetDataBean csBean = new ChangeSetDataBean();
      csBean.setId(changeSet.getId());
      csBean.setCreated(changeSet.getCreationTime().getTime());
      csBean.setLastModified(changeSet.getModified().getTime());
      csBean.setName(changeSet.getName());
      csBean.setState(changeSet.getState().getLiteral());
      IContributorHandle creator = changeSet.getCreator();
      if (creator != null) {
          csBean.setCreator(getContributorService().getURIForContributor(creator));
      }
      IConfigurationHandle parentStream = changeSet.getParentStream();
      if (parentStream != null) {
        Configuration streamConfig = getInternalConfigManagementService().getConfigurationByHandle(parentStream);
          csBean.setParentStreamUri(streamConfig.getId());
      }
      return csBean;
  }

  // Adds the optional parts on top of the basic bean. includeInitialParentVersions and
  // includeCommittedChangeSetsOnly are used only in the version query, so they have no effect
  // unless includeVersions is true.
  private ChangeSetDataBean getChangeSetData(ChangeSet changeSet, boolean includeVersions, boolean includeInitialParentVersions, boolean includeCommittedChangeSetsOnly, boolean includeMergedFrom) throws TeamRepositoryException {

    if (changeSet == null) {
      return null;
    }

      ChangeSetDataBean csBean = createChangeSetDataBean(changeSet);

      if (includeVersions) {

      List<VersionDataBean> vdBeans = new ArrayList<VersionDataBean>();
      // Queries versions for this single change-set ID. The map key is the concept, and the value
      // carries creation time, storage and version.
      Map<String, VersionInfoInternal> versions = getInternalConfigManagementService().getVersionsInChangeSet(Collections.singletonList(changeSet.getId()), includeInitialParentVersions, includeCommittedChangeSetsOnly);
      // One VersionDataBean per concept, in the order the returned map iterates.
      for (Map.Entry<String, VersionInfoInternal> version : versions.entrySet()) {
        VersionDataBean vdBean = new VersionDataBean();
        vdBean.setConcept(version.getKey());
        VersionInfoInternal versionInfo = version.getValue();
        vdBean.setCreated(versionInfo.getCreationTime().getTime());
        vdBean.setStorage(versionInfo.getStorage());
        vdBean.setVersion(versionInfo.getVersion());
        vdBeans.add(vdBean);
      }

      csBean.setVersions(vdBeans);
      }

      // Merged-from entries are stored as change-set IDs, not handles.
      if (includeMergedFrom) {
          List<IChangeSetHandle> mergedFromChangesetHandles = changeSet.getMergedFrom();
          List<String> mergedFromChangeSetUrls = new ArrayList<String>();
          for (IChangeSetHandle changeSetHandle : mergedFromChangesetHandles) {
        // A handle that already has full state is used directly. Otherwise the item is fetched
        // complete, so this costs one repository fetch per such handle.
        IChangeSet mergedChangeSet = (IChangeSet) (changeSetHandle.hasFullState() ? changeSetHandle
                : getRepositoryItemService().fetchItem(changeSetHandle, IRepositoryItemService.COMPLETE));
        mergedFromChangeSetUrls.add(mergedChangeSet.getId());
    }
      csBean.setMergedFrom(mergedFromChangeSetUrls);
      }
      return csBean;
  }




    // Returns null when the internal service finds no change set with this ID; otherwise builds
    // the bean with the requested extras.
    @Override
    public ChangeSetDataBean getChangeSetData(String id, boolean includeVersions, boolean includeInitialParentVersions, boolean includeCommittedChangeSetsOnly,
            boolean includeMergedFrom) throws TeamRepositoryException {
      ChangeSet changeSet = getInternalConfigManagementService().getInternalChangeSet(id);
      if (changeSet == null) {
        return null;
      }
      return getChangeSetData(changeSet, includeVersions, includeInitialParentVersions, includeCommittedChangeSetsOnly, includeMergedFrom);
    }


    // Builds basic beans only, with no versions or merged-from data. A null input, or no change
    // sets found, gives null rather than an empty map. IDs that are not found are simply absent
    // from the result, whose keys come from the internal service's map.
    @Override
    public Map<String, ChangeSetDataBean> getChangeSetDatas(Collection<String> ids) throws TeamRepositoryException {
      if (ids == null) {
        return null;
      }
      Map<String, ChangeSet> changeSets = getInternalConfigManagementService().getInternalChangeSets(ids);
      if (changeSets == null || changeSets.isEmpty()) {
        return null;
      }

      Map<String, ChangeSetDataBean> beans = new HashMap<>(ids.size());
      for(Map.Entry<String, ChangeSet> entry : changeSets.entrySet()) {
        ChangeSetDataBean bean = createChangeSetDataBean(entry.getValue());
        beans.put(entry.getKey(), bean);
      }
      return beans;
    }



  // Lets each requested change set carry its own options. Queries with a null or empty URI are
  // skipped, and when the same URI appears twice the later query's options win. The result is null
  // when the input is null or nothing is found.
  @Override
  public Map<String, ChangeSetDataBean> getChangeSetDatasWithExtras(ChangeSetResourceRequestBeans viewBeans) throws TeamRepositoryException {
    if (viewBeans == null) {
      return null;
    }
    Map<String, ChangeSetResourceRequestBean> requests = new HashMap<>();
    for (ChangeSetResourceRequestBean bean : viewBeans.queries) {
      String uri = bean.getUri();
      if (uri == null || uri.isEmpty()) {
        continue;
      }
      requests.put(uri, bean);
    }

    Map<String, ChangeSet> changeSets = getInternalConfigManagementService().getInternalChangeSets(requests.keySet());
    if (changeSets == null || changeSets.isEmpty()) {
      return null;
    }

    Map<String, ChangeSetDataBean> beans = new HashMap<>(requests.size());
    for(Map.Entry<String, ChangeSet> entry : changeSets.entrySet()) {
      ChangeSetResourceRequestBean requestBean = requests.get(entry.getKey());
      // Only when some flag is set does the bean go through getChangeSetData. For example, if only
      // includeCommittedChangeSetsOnly is true, includeVersions is false, so no versions are
      // fetched and the bean equals the basic one.
      boolean extraInfoRequested = requestBean.getIncludeMergedFrom() ||
              requestBean.isIncludeVersions() || requestBean.isIncludeInitialParentVersions() || requestBean.isIncludeCommittedChangeSetsOnly();
      ChangeSetDataBean bean = extraInfoRequested ?
              getChangeSetData(entry.getValue(), requestBean.isIncludeVersions(), requestBean.isIncludeInitialParentVersions(), requestBean.isIncludeCommittedChangeSetsOnly(),
              requestBean.getIncludeMergedFrom()) :
              createChangeSetDataBean(entry.getValue());
      beans.put(entry.getKey(), bean);
    }
    return beans;
  }




    // Delegates to the batch method with a single ID. The result is null both when the ID maps to
    // null and when it is absent.
    @Override
    public ConfigurationDataBean getLocalConfigurationData(String id) throws TeamRepositoryException {
        Map<String, ConfigurationDataBean> result = getLocalConfigurationsData(Collections.singletonList(id));
        if (result != null) {
            return result.get(id);
        }
        return null;
    }


  // Returns null when no component matches the URI; otherwise wraps the component in a
  // ComponentDataBean.
  @Override
  public ComponentDataBean getComponentData(String componentUri) throws TeamRepositoryException {
    Component component = getInternalConfigManagementService().getInternalComponent(componentUri);
    if (component == null) {
        return null;
    }
    return new ComponentDataBean(component);
  }

  // This getter and the ones below look up the service on every call; nothing is cached in fields.
  private IServerQueryService getServerQueryService() {
      return getService(IServerQueryService.class);
  }

  private IRepositoryItemService getRepositoryItemService() {
      return getService(IRepositoryItemService.class);
  }

    @Override
    public IInternalConfigurationManagementService getInternalConfigManagementService() {
        return getService(IInternalConfigurationManagementService.class);
    }

    @Override
    public ILocalConfigurationManagementService getConfigManagementService() {
        return getService(ILocalConfigurationManagementService.class);
    }

    @Override
    public IConfigurationManagementService getConfigAwareManagementService() {
        return getService(IConfigurationManagementService.class);
    }

  @Override
  public IContributorService getContributorService() {
      return getService(IContributorService.class);
  }

  /**
   * Returns the ID of a {@link Component}, or null if the Configuration ID doesn't exist or is no longer valid.
   *
   * @param configurationSpace Configuration ID of the Component whose ID should be retrieved.
   * @return a {@link UUID} object holding a valid ID of a {@link Component}, or null if no Component was found.
   * @throws TeamRepositoryException - Will be thrown if an unexpected error occurs.
   */
  @Override
  public UUID getComponentId(String configurationSpace) throws TeamRepositoryException {
      Component component = getInternalConfigManagementService().getInternalComponent(configurationSpace);
      return (component != null ? component.getItemId() : null);
  }

  // Never returns null. A null or empty input gives an empty map.
  @Override
  public Map<String, ConfigurationDataBean> getLocalConfigurationsData(Collection<String> configIds) throws TeamRepositoryException {
      Map<String, ConfigurationDataBean> result = new HashMap<>(1);
      if (configIds == null || configIds.isEmpty()) {
          return result;
      }
      Map<String, com.ibm.team.repository.service.vvc.IConfigurationDetails> configDetails = getConfigManagementService()
              .getConfigurationDetails(configIds);
      // When the details service returns nothing, every requested ID is still put as a key with a
      // null value. When it returns some details, only those IDs appear, and unknown IDs are left
      // out.
      if (configDetails == null || configDetails.isEmpty()) {
          for (String id :configIds) {
              result.put(id, null);
          }
          return result;
      }
      for (Map.Entry<String,com.ibm.team.repository.service.vvc.IConfigurationDetails> entry : configDetails.entrySet()) {
          com.ibm.team.repository.service.vvc.IConfigurationDetails next = entry.getValue();
          ConfigurationDataBean bean = new ConfigurationDataBean();
          bean.setId(entry.getKey());
          bean.setArchived(next.isArchived());
          // The controlling area is the project area when the security context equals the project
          // area ID, and a team area otherwise. For example, a context "abc" with project area
          // "abc" gives the public URL + "process/project-areas/abc"; with any other project area
          // it gives the public URL + "process/team-areas/abc". A null context leaves the URI
          // unset.
          String contextId = next.getSecurityContext();
          if (contextId != null) {
              String controllingAreaUri = (contextId.equals(next.getProjectArea()) ?
                      getPublicRepositoryURL() + PROJECT_AREA_ROOT + contextId :
                          getPublicRepositoryURL() + TEAM_AREA_ROOT + contextId);
              bean.setControllingAreaUri(controllingAreaUri);
          }
          bean.setCreated(next.getCreationTime().getTime());
          bean.setLastModified(next.getLastModified().getTime());
          bean.setDescription(next.getDescription());
          bean.setName(next.getTitle());
          bean.setComponentUri(next.getComponent());
          bean.setType(next.getTypeName());
          // The creator URI is looked up only when a creator is set; otherwise it stays null.
          bean.setCreator(next.getCreator() != null ? getContributorService().getURIForContributor(next.getCreator()) : null);
          bean.setParentBaselineUri(next.getParentBaseline());
          bean.setParentStreamUri(next.getParentStream());
          // A null dependents collection is replaced with an empty list, so the bean never carries
          // null here.
          Collection<String> dependencies = next.getDependents();
          if (dependencies != null) {
              bean.setDependents(dependencies);
          } else {
              bean.setDependents(Collections.<String>emptyList());
          }
          result.put(entry.getKey(), bean);
      }
      return result;
  }

  // "archived" is the pseudo-type stripped from validTypes in search. SEARCH_ROOT_PATH is compared
  // with the whole URI. The two area roots are appended to the public repository URL in
  // getLocalConfigurationsData.
  private static final String SEARCH_VALID_TYPE_ARCHIVED = "archived";
  public static final String SEARCH_ROOT_PATH = "search";
  private static final String PROJECT_AREA_ROOT = "process/project-areas/";
  private static final String TEAM_AREA_ROOT = "process/team-areas/";

}
