/*
 * Routes raw HTTP GET, POST and PUT requests for local versioning to a resource object chosen by
 * URI, and answers the search endpoint itself. Each request gets its body read as UTF-8 text, a
 * handler from getResourceForUri, and either delegation to that handler or a 400 reply. The class
 * also turns change sets and configuration details from the configuration management services into
 * data beans. It hands out its required services, so resource objects built with this instance as
 * context can reach them. No per-request state is kept, and every service is looked up again on
 * each call.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.utils.IOUtils;
import com.ibm.juno.server.RestException;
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
import com.ibm.team.repository.service.globalconfiguration.IGlobalConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCommonUtil;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ChangeSetDataBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ConfigurationDataBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.SearchConfigurationBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.VersionDataBean;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.IConfigurationManagementService;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.ILocalVersioningRestService;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Each service fetched with getService in this class appears in this list.
 */
@Service(requiredServices={
			IInternalConfigurationManagementService.class, 
			ILocalConfigurationManagementService.class, 
			IRepositoryItemService.class,
			IServerQueryService.class, 
			IConfigurationManagementService.class, 
			IGlobalConfigurationCacheService.class,
			IContributorService.class}
)
public class DefaultLocalVersioningRestService extends TeamRawService implements ILocalVersioningRestService {
	
	// Public names of the stream, baseline and change set configuration types, read from the
	// ConfigurationType literals rather than spelled out.
	public static final String CONFIG_NAME_STREAM = ConfigurationType.STREAM_LITERAL.getName();
	public static final String CONFIG_NAME_BASELINE = ConfigurationType.BASELINE_LITERAL.getName();
	public static final String CONFIG_NAME_CHANGESET = ConfigurationType.CHANGE_SET_LITERAL.getName();
	
	// Value in a search request's validTypes that search treats as a flag to include archived
	// configurations, not as a configuration type.
	private static final String SEARCH_VALID_TYPE_ARCHIVED = "archived"; //$NON-NLS-1$
	// perform_POST2 handles this URI itself when no resource claims it; the comparison is exact,
	// so any other spelling gets 400.
	public static final String SEARCH_ROOT_PATH = "search"; //$NON-NLS-1$
	// Joined between the public repository URL and a project area to build controlling area URIs
	// in getLocalConfigurationsData.
	private static final String PROJECT_AREA_ROOT = "process/project-areas/"; //$NON-NLS-1$
	
	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A null resource means no pattern matched; unlike POST, GET has no search fallback.
		ILocalVersioningRestResource restResource = getResourceForUri(uri);
		if (restResource !=null) {
			restResource.perform_GET(uri, request, response);
		} else {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST);
		}
		return;
	}
	
	@Override
	public void perform_POST(String uri, javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.io.IOException {
		// The whole body is read as UTF-8 here, so perform_POST2 only reads the stream itself when
		// it is handed null.
		perform_POST2(uri, request, IOUtils.read(request.getInputStream(), IOUtils.UTF8), response);
	}
	
	@Override
	public void perform_POST2(String uri, javax.servlet.http.HttpServletRequest request, String requestEntity, javax.servlet.http.HttpServletResponse response) throws java.io.IOException {
		// A null entity means the body has not been read yet; a non-null entity is used as is,
		// because reading a servlet input stream consumes it.
		if (requestEntity == null) {
			requestEntity = IOUtils.read(request.getInputStream(), IOUtils.UTF8);
		}
		// Resources are tried before the search path, so a resource whose canHandleResource
		// accepted "search" would take the request instead of performSearch.
		ILocalVersioningRestResource restResource = getResourceForUri(uri);
		if (restResource !=null) {
			restResource.perform_POST(uri, request, requestEntity, response);
		} else if (uri.equals(SEARCH_ROOT_PATH)) {
			performSearch(requestEntity, response);
		} else {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST); // bad request
		}
		return;
	}
	
	@Override
	public void perform_PUT(String uri, javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.io.IOException {
		perform_PUT2(uri, request, IOUtils.read(request.getInputStream(), IOUtils.UTF8), response);
	}
	
	@Override
	public void perform_PUT2(String uri, javax.servlet.http.HttpServletRequest request, String requestEntity, javax.servlet.http.HttpServletResponse response) throws java.io.IOException {
		// Same rule as POST: read the body only when no entity text was supplied.
		if (requestEntity == null) {
			requestEntity = IOUtils.read(request.getInputStream(), IOUtils.UTF8);
		}
		ILocalVersioningRestResource restResource = getResourceForUri(uri);
		if (restResource !=null) {
			restResource.perform_PUT(uri, request, requestEntity, response);
		} else {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST);
		}
		return;
	}
	
	// Parses the body as a SearchConfigurationBean, runs search and writes the result strings as a
	// JSON array. Parse errors are reported as 500, not 400. RestException is caught ahead of
	// TeamRepositoryException, so its own status, such as the 400 from search for a missing term,
	// reaches the client.
	private void performSearch(String requestEntity, HttpServletResponse response) throws IOException {
		try {
			SearchConfigurationBean postData = JsonParser.DEFAULT.parse(requestEntity, SearchConfigurationBean.class);
			Collection<String> responseData = search(postData);
			// A null result sends no body but still answers 200 with a JSON content type.
			if (responseData != null) {
				JsonSerializer.DEFAULT.serialize(responseData, response.getWriter());
			}
			
			response.setStatus(HttpServletResponse.SC_OK);
			response.setHeader("Content-Type", HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(), HttpUtil.CharsetEncoding.UTF8.toString()));  //$NON-NLS-1$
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
	
	// Only a null search term is rejected, with 400; an empty string is passed on to the query. A
	// null validTypes is passed through as null. The "archived" entry is removed from the bean's
	// own list, and only its first occurrence goes. For example, ["stream","archived"] becomes
	// ["stream"] with includeArchived true, and ["archived"] leaves an empty list.
	public Collection<String> search(SearchConfigurationBean scb) throws TeamRepositoryException {
		// A new helper is built per search from the repository item and query services.
		LocalConfigMgmtCommonUtil commonUtil = new LocalConfigMgmtCommonUtil(getRepositoryItemService(), getServerQueryService());
		String searchTerm = scb.getSearchTerm();
		if (searchTerm == null) { // no search term
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "searchTerm cannot be null"); //$NON-NLS-1$
		}
		List<String> validTypes = scb.getValidTypes();
		boolean includeArchived = false;
		
		if (validTypes != null && validTypes.contains(SEARCH_VALID_TYPE_ARCHIVED)) {			
			includeArchived = true;
			// "archived" is passed as a flag, not as a configuration type
			validTypes.remove(SEARCH_VALID_TYPE_ARCHIVED);
		}	
		
		Collection<String> configurations = commonUtil.searchInConfigurations(searchTerm, validTypes, includeArchived, scb.componentId);
		return configurations;
	}
	
	@Override
	public ILocalVersioningRestResource getResourceForUri(String uri) {
		if (LocalVersioningConfigurationRestResource.canHandleResource(uri)) {
			return new LocalVersioningConfigurationRestResource(this);
		} else if (LocalVersioningStreamRestResource.canHandleResource(uri)) {
			return new LocalVersioningStreamRestResource(this);
		} else if (LocalVersioningBaselineRestResource.canHandleResource(uri)) {
			return new LocalVersioningBaselineRestResource(this);
		} else if (LocalVersioningChangeSetRestResource.canHandleResource(uri)) {
			return new LocalVersioningChangeSetRestResource(this);
		} else if (LocalVersioningGlobalConfigurationRestResource.canHandleResource(uri)) {
			return new LocalVersioningGlobalConfigurationRestResource(this);
		}
		return null;
	}

	// Copies id, name, state literal and creation time as epoch milliseconds. Creator and parent
	// stream are optional. A creator is turned into a contributor URI. A parent stream handle is
	// resolved to its Configuration, and that configuration's id is stored as the parent stream
	// URI.
	private ChangeSetDataBean createChangeSetDataBean(ChangeSet changeSet) throws TeamRepositoryException {
		ChangeSetDataBean bean = new ChangeSetDataBean();
		bean.setId(changeSet.getId());
		bean.setCreated(changeSet.getCreationTime().getTime());
		bean.setName(changeSet.getName());
		bean.setState(changeSet.getState().getLiteral());
		IContributorHandle creator = changeSet.getCreator();
		if (creator != null) {
			bean.setCreator(getContributorService().getURIForContributor(creator));
		}
		IConfigurationHandle parentStream = changeSet.getParentStream();
		if(parentStream != null) {
			Configuration streamConfig = getInternalConfigManagementService().getConfigurationByHandle(parentStream);
			bean.setParentStreamUri(streamConfig.getId());
		}
		return bean;
	}
	
	@Override
	public ChangeSetDataBean getChangeSetData(String id, boolean includeVersions, boolean includeInitialParentVersions, boolean includeCommittedChangeSetsOnly) throws TeamRepositoryException {
		ChangeSet changeSet = getInternalConfigManagementService().getInternalChangeSet(id);
		if (changeSet == null) {
			return null;
		}
		ChangeSetDataBean bean =  createChangeSetDataBean(changeSet);
		if (includeVersions) {
			// do the query
			List<VersionDataBean> versionBeans = new ArrayList<VersionDataBean>();
			// The version query takes a list of change set ids, so the single id is wrapped in a
			// one-element list.
			Map<String,VersionInfoInternal> versions = getInternalConfigManagementService().getVersionsInChangeSet(Collections.singletonList(changeSet.getId()), includeInitialParentVersions, includeCommittedChangeSetsOnly);
			
			for (Entry<String,VersionInfoInternal> version : versions.entrySet()) {
				VersionDataBean versionBean = new VersionDataBean();
				versionBean.setConcept(version.getKey());
				VersionInfoInternal vii = version.getValue();
				versionBean.setCreated(vii.getCreationTime().getTime());
				versionBean.setStorage(vii.getStorage());
				versionBean.setVersion(vii.getVersion());
				versionBeans.add(versionBean);
			}
			
			bean.setVersions(versionBeans);
			return bean;
		} else {
			return bean;
		}
	}
	
	@Override
	public Map<String, ChangeSetDataBean> getChangeSetDatas(Collection<String> ids) throws TeamRepositoryException {
		if (ids == null) {
			return null; 
		}
		Map<String,ChangeSet> changeSets = getInternalConfigManagementService().getInternalChangeSets(ids);
		if (changeSets == null || changeSets.isEmpty()) {
			return null;
		}
		
		Map<String, ChangeSetDataBean> beans = new HashMap<String, ChangeSetDataBean>(ids.size());
		for (Entry<String, ChangeSet> entry : changeSets.entrySet()) {
			ChangeSetDataBean bean = createChangeSetDataBean(entry.getValue());
			beans.put(entry.getKey(), bean);
		}
		return beans;
	}
	
	@Override
	public ConfigurationDataBean getLocalConfigurationData(String id) throws TeamRepositoryException {
		
		Map<String, ConfigurationDataBean> result = getLocalConfigurationsData(Collections.singletonList(id));
	
		if (result != null) {
			return result.get(id);
		} else {
			return null;
		}
	}
	
	// This and the getters below look the service up through getService on every call instead of
	// holding it in a field.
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
	public IGlobalConfigurationCacheService getGlobalConfigurationCacheService() {
		return getService(IGlobalConfigurationCacheService.class);
	}
	@Override
	public IConfigurationManagementService getConfigAwareManagementService() {
		return getService(IConfigurationManagementService.class);
	}
	
	@Override
	public IContributorService getContributorService() {
		return getService(IContributorService.class);
	}
	
	@Override
	public UUID getComponentId(String configurationSpace) throws TeamRepositoryException {
		Component component = getInternalConfigManagementService().getInternalComponent(configurationSpace);
		return component != null ? component.getItemId() : null; 
	}

	@Override
	public Map<String, ConfigurationDataBean> getLocalConfigurationsData(Collection<String> configIds)
			throws TeamRepositoryException {
		Map<String, ConfigurationDataBean> result = new HashMap<String, ConfigurationDataBean>(1);
		
		if (configIds == null || configIds.isEmpty()) {
			return result;
		}
		
		Map<String, IConfigurationDetails> configDetails = getConfigManagementService().getConfigurationDetails(configIds);
		if (configDetails == null || configDetails.isEmpty()) {
			for (String id: configIds) {
				result.put(id, null);
			}
			return result;
		}
		
		for (Entry<String, IConfigurationDetails> entry : configDetails.entrySet()) {
			IConfigurationDetails next = entry.getValue();
			ConfigurationDataBean bean = new ConfigurationDataBean();
			bean.setId(entry.getKey());
			bean.setArchived(next.isArchived());
			// The URI is the repository URL, then "process/project-areas/", then the project area,
			// with no separator added. String.valueOf turns a null URL into the text "null".
			String projectAreaURI = new StringBuilder(String.valueOf(getPublicRepositoryURL())).append(PROJECT_AREA_ROOT).append(next.getProjectArea()).toString();
			bean.setControllingAreaUri(projectAreaURI);
			bean.setCreated(next.getCreationTime().getTime());
			bean.setDescription(next.getDescription());
			bean.setName(next.getTitle());
			bean.setComponentUri(next.getComponent());
			bean.setType(next.getTypeName());
			// The creator is turned into a contributor URI only when present; otherwise the bean's
			// creator stays null.
			bean.setCreator( next.getCreator() != null ? getContributorService().getURIForContributor(next.getCreator()) : null);
			bean.setParentBaselineUri(next.getParentBaseline());
			bean.setParentStreamUri(next.getParentStream());
			// Dependents are never left null on the bean; an empty list stands in when the details
			// have none.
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

}
