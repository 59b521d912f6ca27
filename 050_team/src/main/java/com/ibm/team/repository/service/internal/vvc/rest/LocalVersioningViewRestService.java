/*
 * Serves a REST resource for browsing and editing local versioning data: components, their
 * configurations (streams and baselines) and change sets, with each call passed on to
 * configuration management services fetched through getService. Each single-query GET endpoint
 * packs its parameters into one view bean and hands it to the matching bulk POST handler. The bulk
 * handler answers with an unmodifiable map keyed by configuration ID, component ID or "roots", and
 * each value holds "data" and "totalNumberOfResults". The nested Filter fetches configuration
 * details in one batch, then applies archive, search-term, type and page rules to candidate IDs.
 * Project-area membership checks go through a wrapper that looks up the process service on each
 * use and skips the check when the lookup finds nothing.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.ThreePartRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.vvc.ConfigurationManagementService;
import com.ibm.team.repository.service.internal.vvc.IVvcProcessService;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ChangeSetViewBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ChangeSetViewBeans;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ComponentDataBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ComponentSearchResultsBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ComponentWithRootStreamBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ConfigurationViewBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ConfigurationViewBeans;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.vvc.AreYouSureException;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.IConfigurationManagementService;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.ILocalVersioningViewRestService;
import com.ibm.team.repository.service.vvc.TopLevelConfigurations;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.sdk.internal.FoundationVVCConfigurationManager;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService.ComponentConfigurationPair;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Requires three configuration management services, and the endpoints reach each of them through
 * getService. Exceptions from those services are re-thrown as three-part REST exceptions, and
 * missing or malformed parameters produce HTTP 400 replies.
 */
@Service(
      requiredServices = { ILocalConfigurationManagementService.class, IInternalConfigurationManagementService.class, IConfigurationManagementService.class }
)
@RestResource(path = "/localVersionExplorer", messages = "nls/messages", properties = {
            /* Links shown by the HTML serializer */
            @Property(name = "HtmlDocSerializer.links", value = "{"
                  + "up:'$R{requestParentURI}', "
                  + "options:'?method=OPTIONS', "
                  + "debugOn:'$R{servletURI}/debug/true?method=POST',"
                  + "debugOff:'$R{servletURI}/debug/false?method=POST'" + "}"),
      // REST servlet delivers parameters as plain strings
            @Property(name = "RestServlet.paramFormat", value="PLAIN")
      
      
})
@ServiceName("LocalVersioningViewRestService")
@ServiceDescription("This service provide APIs to explore local versioning information (Configurations, ChangeSets) for configuration views.<br/>")
@ServiceMotivation("Provide APIs to view local versioning information.")
@Visibility("public")
@Comment("A service which handles returning and filtering sets of configuration IDs for configuration views.")
public class LocalVersioningViewRestService extends ThreePartMessageRestResource implements ILocalVersioningViewRestService {

    // Written to only by the process-service wrapper, which logs a warning when the registry
    // lookup comes back empty.
    private static final Log log = LogFactory.getLog(LocalVersioningViewRestService.class);

    private static final long serialVersionUID = 1L;
    
    // Id used for the top-level configurations
    private static final String ROOTS = "roots";

    // Bundle that supplies the component-not-found error, explanation and user-action texts for
    // updateComponent.
    private static final Messages MESSAGES = Messages.getMessages(ConfigurationManagementService.class);
    
    // Keys into this resource's own "nls/messages" bundle, turned into localized HTTP 400 messages
    // through req.getMessage.
    private static final String NLS_badInput_noPageStartEnd = "LocalVersioningViewRestService.badInput.noPageStartEnd";
    private static final String NLS_badInput_configurationIsNull = "LocalVersioningViewRestService.badInput.configurationIsNull";
    private static final String NLS_badInput_missingParams = "LocalVersioningViewRestService.badInput.missingParams";

    // Root page of the resource, listing the "configurations" and "changesets" children with
    // descriptions localized under the keys getConfigurations and getChangeSets.
    @RestMethod(name = "GET", path = "/")
    public ResourceDescription[] getMainPage(final RestRequest req) {
        return new ResourceDescription[] {
                        new ResourceDescription(req, "configurations",
                              req.getMessage("getConfigurations", new Object[0])),
                        new ResourceDescription(req, "changesets",
                              req.getMessage("getChangeSets", new Object[0]))
        };
    }

    // Returns null for null input, which callers read as "no specific project area". Otherwise it
    // parses only the text after the last slash, so a full URI and a bare UUID give the same
    // result.
    private static final UUID tryProjectAreaUuid(final String projectAreaUri) {
        if (projectAreaUri == null) {
            return null;
        }

        // Assume projectAreaUri is either a full URI such as:
        // "https://host.example:9443/jts/process/project-areas/_nWNLQPJrEe2wGJqvAjvnYw"
        // or just the UUID: "_nWNLQPJrEe2wGJqvAjvnYw"

        final int lastSlash = projectAreaUri.lastIndexOf('/');
        // With no slash present, the whole string is taken as the UUID.
        if (lastSlash == -1) {
            return UUID.valueOf(projectAreaUri);
        }
        final String uuid = projectAreaUri.substring(lastSlash + 1);
        return UUID.valueOf(uuid);
    }

    // Delegating wrapper that asks the OSGi services manager for the real IVvcProcessService on
    // every call and never caches it. When no service is found, membership assertions return
    // without checking and the project-area list is empty.
    private final IVvcProcessService vvcProcessService = new IVvcProcessService() {
        // A registry exception is turned into null, so a failed lookup and a missing service take
        // the same path and both log a warning on every call.
        private IVvcProcessService tryVvcProcessService() {
            IVvcProcessService service;
            try {
                service = OsgiServicesManager.INSTANCE.getServiceByClass(IVvcProcessService.class);
            } catch (TeamServiceRegistryException e) {
                service = null;
            }

            if (service == null) {
                log.warn("Unable to obtain IVvcProcessService. Some project security checks will be skipped.");
            }
            return service;
        }

        @Override
        public void assertCurrentUserInProjectArea(final UUID projectAreaId) throws ThreePartRepositoryException {
            // With no real service, the method returns normally, so callers carry on as though the
            // user were a member.
            final IVvcProcessService realService = tryVvcProcessService();
            if (realService == null) {
                return;
            }
            realService.assertCurrentUserInProjectArea(projectAreaId);
        }

        @Override
        public List<UUID> getCurrentUserProjectAreas() throws TeamRepositoryException {
            // With no real service, this yields an empty list, which getComponents then passes to
            // queryComponents as the project-area filter.
            final IVvcProcessService realService = tryVvcProcessService();
            if (realService == null) {
                return Collections.emptyList();
            }
            return realService.getCurrentUserProjectAreas();
        }
    };

    // Works out which project areas to search, queries every matching component handle already
    // sorted, cuts one page from that list, and fetches full component data only for that page.
    @RestMethod(name = "GET", path = "/components")
    public ComponentSearchResultsBean getComponents(@Param("projectAreaUri") final String projectAreaUri,
            @Param("q") final String searchString,
            @Param("pageSize") final Integer pageSize,
            @Param("pageNumber") final Integer pageNumber,
            @Param("sortByProperty") final String sortByProperty,
            @Param("sortByAscending") final boolean sortByAscending,
            @Param("includeArchived") final boolean includeArchived) {

        // check the ILocalConfigurationManagementService is available
        getService(ILocalConfigurationManagementService.class);
        final IInternalConfigurationManagementService icm = getService(IInternalConfigurationManagementService.class);

        try {
            final UUID projectAreaUuid = tryProjectAreaUuid(projectAreaUri);
            final List<UUID> projectAreas;
            // With no project-area URI given, the search covers all of the current user's project
            // areas. With one given, membership is asserted first, and a failure ends the request
            // before any query runs.
            if (projectAreaUuid == null) {
                projectAreas = vvcProcessService.getCurrentUserProjectAreas();
            } else {
                vvcProcessService.assertCurrentUserInProjectArea(projectAreaUuid);

                projectAreas = Collections.singletonList(projectAreaUuid);
            }

            final List<IComponentHandle> handlesAll = icm.queryComponents(projectAreas,
                    searchString,
                    includeArchived,
                    IInternalConfigurationManagementService.ComponentOrderBy.fromString(sortByProperty),
                    IInternalConfigurationManagementService.OrderByDirection.forAscending(sortByAscending));

            // Limit the handles to the appropriate page number
            final List<IComponentHandle> handlesPage;
            // An empty result skips the page arithmetic, so pageSize and pageNumber are not read
            // in that case.
            if (handlesAll.isEmpty()) {
               handlesPage = handlesAll;
            } else {
                // pageNumber is 1-based. For example, with pageSize 10, pageNumber 3 and 25
                // handles, startIndex is 20 and endIndex is min(30, 25) = 25, so the page holds 5
                // handles.
                final int startIndex = pageSize.intValue() * (pageNumber.intValue() - 1);
                final int endIndex = Math.min(startIndex + pageSize.intValue(), handlesAll.size());
                handlesPage = handlesAll.subList(startIndex, endIndex);
            }

            
            final List<IComponent> componentsPage = icm.fetchComponents(handlesPage);

            // The total is the size of the full handle list before paging, which lets the client
            // work out how many pages exist.
            return new ComponentSearchResultsBean(ComponentDataBean.list(componentsPage), handlesAll.size());

        } catch (TeamRepositoryException e) {
            // Repository failures reach the client as three-part REST errors.
            throw ThreePartRestException.wrap(e);
        }
    }
    
    // Parses the custom properties JSON into a map, resolves the optional project area (possibly
    // null), then creates the component together with its root stream and returns both in one
    // bean.
    @RestMethod(name = "POST", path = "/createComponent")
    public ComponentWithRootStreamBean createComponent(
          @Param("projectAreaUri") final String projectAreaUri,
          @Param("name") final String name,
          @Param("description") final String description,
          // Received as a JSON string, not as a bean
          @Param("customAppProperties") final String customAppPropertiesJson) {
        
        final IInternalConfigurationManagementService icms = getService(IInternalConfigurationManagementService.class);
        
        try {
            // Parse the custom properties from the JSON string
            final Map<String, Object> customAppProperties = JsonParser.DEFAULT.parse(customAppPropertiesJson, Map.class);

            // Get the project area UUID if a URI was passed in
            final UUID projectAreaUuid = tryProjectAreaUuid(projectAreaUri);
            
            // Create the new component
            final ComponentConfigurationPair pair = icms.createComponentAndRootStream(name,
                  description,
                  projectAreaUuid,
                  customAppProperties);
        
            return new ComponentWithRootStreamBean(pair);

         } catch (TeamRepositoryException | ParseException e) {
            throw ThreePartRestException.wrap(e);
         }
    }

    
    
    // Renames a component and replaces its description. It loads the internal component, edits a
    // working copy, saves that through IConfigurationManagementService, and builds the reply from
    // the returned component rather than the edited copy.
    @RestMethod(name = "POST", path = "/updateComponent")
    public ComponentDataBean updateComponent(
          @Param("componentUri") final String componentUri,
          @Param("name") final String newName,
          @Param("description") final String newDescription) {
       
       final IInternalConfigurationManagementService icms = getService(IInternalConfigurationManagementService.class);
       final IConfigurationManagementService cms = getService(IConfigurationManagementService.class);
       
       try {
           // Get the corresponding internal Component
           final Component component = icms.getInternalComponent(componentUri);

           // An unknown component URI produces a three-part error built from the client message
           // strings.
           if (component == null) {
              throw new ThreePartRestException(ThreePartRepositoryException.Type.ERROR,
                    MESSAGES.getClientString("LocalVersioningViewRestService.ComponentNotFound"),
                    MESSAGES.getClientString("LocalVersioningViewRestService.ComponentNotFound$explanation"),
                    MESSAGES.getClientString("LocalVersioningViewRestService.ComponentNotFound$useraction"));
           }

           // Get a working copy to pass to cms.updateComponent()
           final IComponent workingComponent = (IComponent) component.getWorkingCopy();

           // Update the values
           workingComponent.setName(newName);
           workingComponent.setDescription(newDescription);
           
           // Update the component
           final IComponent freshComponent = cms.updateComponent(workingComponent);
          
           // Return the populated componentBean
           return new ComponentDataBean(freshComponent);
           
       } catch (Exception e) {
           // Every failure in the block, including the not-found error above, goes through
           // ThreePartRestException.wrap.
           throw ThreePartRestException.wrap(e);
       }
   }

    // Overload on a separate path that archives or restores a component. After the change it
    // re-reads the component so the reply reflects its new archive state.
    @RestMethod(name = "POST", path = "/setComponentArchived")
    public ComponentDataBean updateComponent(
          @Param("componentUri") final String componentUri,
          @Param("archive") final boolean archive,
          @Param("force") final boolean force) {
       
       try {
           // force matters only when archiving; restore ignores it.
           if (archive) {
              getLocalConfigurationManagementService().archiveComponent(componentUri, force);
           } else {
              getLocalConfigurationManagementService().restoreComponent(componentUri);
           }
           
           // Now return the component, so we have its new archive state
           return new ComponentDataBean(getService(IInternalConfigurationManagementService.class).getInternalComponent(componentUri));
       } catch (AreYouSureException e) {
           // With force false, the AreYouSureException becomes HTTP 412 with an INFO message so
           // the client can ask the user and resend with force=true. With force already true, it
           // is wrapped like any other error.
           if (force) {
              throw ThreePartRestException.wrap(e);
           } else {
              // The caller has to confirm the operation by passing force
              throw new ThreePartRestException(HttpURLConnection.HTTP_PRECON_FAILED,
                    ThreePartRepositoryException.Type.INFO, e.getMessage(), null, null);
           }
       } catch (Exception e) {
          // Any other failure from archive, restore or the re-read is wrapped here.
          throw ThreePartRestException.wrap(e);
       }
    }
    
    // GET form of the configuration query. It validates the paging pair, copies the parameters
    // into one ConfigurationViewBean, and returns the bulk handler's result unchanged.
    @RestMethod(name = "GET", path = "/configurations")
    public Map<String, Map<String, Object>> getConfigurations(final RestRequest req,
            @Param("includeArchived") final boolean includeArchived,
            @Param("configurationId") final String configurationId,
            @Param("componentId") final String componentUri,
            @Param("validTypes") final String validTypes,
            @Param("pageStart") final Integer pageStart,
            @Param("pageEnd") final Integer pageEnd) throws TeamRepositoryException {


        // Exclusive-or, so giving only one of pageStart and pageEnd is rejected, while giving both
        // or neither is accepted.
        if (pageStart == null ^ pageEnd == null) {
            throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, req.getMessage(NLS_badInput_noPageStartEnd, new Object[0]),
                    new Object[0]);
        }
        // 1. Create a ConfigurationViewBean holding the filter data
        final ConfigurationViewBean filterBean = new ConfigurationViewBean();
        filterBean.setIncludeArchived(includeArchived);
        filterBean.setComponentId(componentUri);

        // When neither bound is given, the bean's page fields are left as they are.
        if (pageStart != null && pageEnd != null) {
            filterBean.setPageStart(pageStart.intValue());
            filterBean.setPageEnd(pageEnd.intValue());
        }
        if (validTypes != null && !validTypes.isEmpty()) {
            // Comma-separated type names are trimmed and lowercased before being used as the type
            // filter.
            filterBean.setValidTypes(tokenizeInputString(validTypes, true));
        }

        if (configurationId != null) {
            filterBean.setConfigurationId(configurationId);
        }

        // 2. Build the query with a 1 entry to be added to the query
        final ConfigurationViewBeans vbs = new ConfigurationViewBeans();
        vbs.setQueries(new ArrayList<ConfigurationViewBean>());
        vbs.viewBeans.add(filterBean);

        // 3. And pass that to the "bulk" method
        return getBulkConfigurations(vbs);
        
    }

    
    

    // For each query it chooses candidate configuration IDs, filters them and stores the outcome
    // under a key. A null or "roots" configuration ID means top-level configurations; any other ID
    // means that configuration's children plus the children of its stream and baseline children.
    // Queries that resolve to the same key overwrite earlier entries.
    @RestMethod(name = "POST", path = "/configurations")
    public Map<String, Map<String, Object>> getBulkConfigurations(@Content final ConfigurationViewBeans vbs)
            throws TeamRepositoryException {

        // Sized to the number of queries, since each query adds at most one entry.
        final Map<String, Map<String, Object>> resultsMap = new HashMap<String, Map<String, Object>>(vbs.viewBeans.size());
        IComponent component = null;
        for (final ConfigurationViewBean vb : vbs.getQueries()) {
            final String id;
            Collection<String> response;

            // archivedOnly implies includeArchived here, so archived children are fetched and the
            // Filter can then keep only those.
            final boolean includeArchived = vb.getIncludeArchived() || vb.getArchivedOnly();
            
            // The branch test uses exact equals, but the key choice below uses equalsIgnoreCase.
            // So null with a component gives the component ID as key, and "roots" with a component
            // gives the key "roots".
            if ((vb.getConfigurationId()) == null || ROOTS.equals(vb.getConfigurationId())) {
               // A component was given: find its top-level configurations
               if (vb.getComponentId() != null) { 
                  
                  // Determine how to display the data
                  final boolean isRootRequestForComponent = ROOTS.equalsIgnoreCase(vb.getConfigurationId());
                  id = isRootRequestForComponent ? ROOTS : vb.getComponentId();
   
                  // Get the top level configurations
                  final TopLevelConfigurations topLevelConfigurations = getTopLevelConfigurations(vb.getComponentId());

                  // Let's make sure we get the component back
                  component = topLevelConfigurations.getComponent();
                  response = topLevelConfigurations.getConfigurationIds();
                  
               } else {
                  // No component given: get all top-level configurations
                  id = ROOTS;
                  // With no component, getTopLevelConfigurations receives null and the result is
                  // keyed "roots".
                  response = getTopLevelConfigurations(null).getConfigurationIds();
               }

            } else {

               // Otherwise we get all children of configurationID specified in the vb
               id = vb.getConfigurationId();
               // Archived children are left out of the fetch unless the query includes or asks
               // only for archived configurations.
               final Collection<String> children = getLocalConfigurationManagementService().getChildren(vb.getConfigurationId(), !includeArchived);

               // Apply filters to populate the valid list of 1st level "children"
               final Filter f = new Filter(getLocalConfigurationManagementService(), children, vb);
               f.applyFilters();

               // If streams are not among the valid types, return the filtered children only
               final List<String> validTypes = vb.getValidTypes();
               // When a type list is given without the stream type, the query stops at the first
               // level and returns the filtered children without descending.
               if (validTypes != null && !validTypes.isEmpty() && !validTypes.contains(DefaultLocalVersioningRestService.CONFIG_NAME_STREAM)) {

                  final Map<String, Object> configResults = new HashMap<String, Object>(2);
                  configResults.put("data", f.filteredConfigs);
                  configResults.put("totalNumberOfResults", f.totalCount);
                  resultsMap.put(id, configResults);
                  continue;

               } else {
                    // Otherwise, add the grandchildren and the children
                    response = getGrandChildren(includeArchived, f);
                    response.addAll(children);
               }
            }

            // We now have a list of candidate configurationIDs that could match the query parameters. 
            // Apply the filter and return the matching results.
            final Filter f = new Filter(getLocalConfigurationManagementService(), response, vb);
            response = f.applyFilters();

            final Map<String, Object> configResults = new HashMap<String, Object>(2);

            configResults.put("data", f.filteredConfigs);
            configResults.put("totalNumberOfResults", f.totalCount);

            // Add Component information
            if (component != null) {
               configResults.put("componentName", component.getName());
               configResults.put("componentDescription", component.getDescription());
               configResults.put("componentIsArchived", component.isArchived());
               final UUID projectAreaId = component.getProjectAreaId();
               if (projectAreaId != null) {
                   configResults.put("componentProjectAreaId", projectAreaId.getUuidValue());

                   // A failed membership assertion throws out of the method, so no part of the
                   // results map is returned.
                   vvcProcessService.assertCurrentUserInProjectArea(projectAreaId);
               }
            }
            
            
            resultsMap.put(id, configResults);

         }

      // The map is wrapped read-only, though the inner per-key maps are plain HashMaps.
      return Collections.unmodifiableMap(resultsMap);
    }
    
    // GET form of the change-set query. The parent configuration is required. User IDs keep their
    // case, and states are lowercased when given as a comma-separated list, before the single bean
    // goes to the bulk handler.
    @RestMethod(name = "GET", path = "/changesets")
    public Map<String, Map<String, Object>> getChangeSets(
          final RestRequest req,
          @Param("configurationUri") final String configurationId,
          @Param("validUserIds") final String userIds,
          @Param("validStates") final String changeSetStates,
          @Param("pageStart") final Integer pageStart,
          @Param("pageEnd") final Integer pageEnd,
          @Param("filter") final String changeSetNameFilter) throws TeamRepositoryException {

       final ChangeSetViewBean filterBean = new ChangeSetViewBean();
       if (configurationId == null) {
           throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, req.getMessage(NLS_badInput_configurationIsNull, new Object[0]), new Object[0]);
       }
       filterBean.setParentConfigurationId(configurationId);

       if (userIds != null && !userIds.isEmpty()) {
           filterBean.setValidUserIds(tokenizeInputString(userIds, false));
       }
       if (changeSetStates != null && !changeSetStates.isEmpty()) {
           filterBean.setValidStates(tokenizeInputString(changeSetStates, true));
       }

       if (pageStart != null) {
           filterBean.setPageStart(pageStart.intValue());
       }
       if (pageEnd != null) {
           filterBean.setPageEnd(pageEnd.intValue());
       }
       if (changeSetNameFilter != null) {
           filterBean.setFilter(changeSetNameFilter);
       }

       // 2. Build the query with a 1 entry to be added to the query
       final ChangeSetViewBeans vbs = new ChangeSetViewBeans();
       // The query list is immutable and holds this one bean.
       vbs.setQueries(Collections.singletonList(filterBean));

       // 3. And pass that to the "bulk" method
       return getBulkChangeSets(req, vbs);

    }
    

    // For each query it converts state names to ChangeSetState values, fetches the matching
    // change-set IDs for the parent configuration, slices one page, and stores it under the parent
    // ID. A later query for the same parent replaces the earlier entry.
    @RestMethod(name = "POST", path = "/changesets")
    public Map<String, Map<String, Object>> getBulkChangeSets(final RestRequest req, @Content final ChangeSetViewBeans vbs) 
          throws TeamRepositoryException {
        final Map<String, Map<String, Object>> resultsMap = new HashMap<String, Map<String, Object>>();

        for (final ChangeSetViewBean vb : vbs.getQueries()) {

            final String parentConfigurationId = vb.getParentConfigurationId();
            final List<String> userIds = vb.getValidUserIds();
            final List<String> states = vb.getValidStates();
            if (parentConfigurationId == null) {
               throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, req.getMessage(NLS_badInput_configurationIsNull, new Object[0]), new Object[0]);
            }

            // Null names, names getByName does not recognise and repeated states are dropped. With
            // no usable states, an empty list is passed to the service.
            final List<ChangeSetState> stateInfo = new ArrayList<ChangeSetState>(1);
            if (states != null && !states.isEmpty()) {
               for (final String state : states) {
                  if (state != null) {
                     final ChangeSetState result = ChangeSetState.getByName(state);
                     if (result != null && !stateInfo.contains(result)) {
                           stateInfo.add(result);
                     }
                  }
               }
            }
            final List<String> response = getInternalConfigurationManagementService().getChangeSetsWithFilters(parentConfigurationId,
                    userIds, stateInfo, vb.getFilter());

            final Map<String, Object> configResults = new HashMap<String, Object>(2);
            // The total counts every matching change set before paging.
            configResults.put("totalNumberOfResults", response.size());
            if (response.isEmpty()) {
                configResults.put("data", response);
            } else {
                // Example: with 25 results, pageStart 10 and pageEnd 20 return items 10 to 19, and
                // pageEnd 0 returns items 10 to 24.
                int pageStart = vb.getPageStart();
                int pageEnd = vb.getPageEnd();
              
                final int pageSize = pageEnd - pageStart;

                if (pageStart < 0) {
                    throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, "pageStart must be >= 0", new Object[0]);
                }
                // Example: with 25 results, pageStart 30 and pageEnd 40 give pageSize 10, so the
                // page becomes 0 to 10 and the first ten items are returned.
                if (pageStart > response.size()) {
                    // This page cannot possibly have any data, just return results from the beginning of the list
                    pageStart = 0;
                    pageEnd = pageSize;
                }
                // A pageEnd of 0 means "to the end", and a pageEnd beyond the list is clamped to
                // its size.
                if (pageEnd == 0 || pageEnd > response.size()) {
                    // Default value is entire chunk, if it's too big then return all the way to the end
                    pageEnd = response.size();
                }
                configResults.put("data",
                        Collections.unmodifiableList(response.subList(pageStart, pageEnd)));
            }
            // Each per-parent result map is wrapped read-only before it is stored.
            resultsMap.put(parentConfigurationId, Collections.unmodifiableMap(configResults));
        }
        return Collections.unmodifiableMap(resultsMap);
    }



    // Works from f.configurations, the full unfiltered child list. It fetches details for those
    // children in one call and, for each stream or baseline child not already in the filtered
    // page, adds that child's own children. The result is an insertion-ordered set with duplicates
    // removed.
    private Collection<String> getGrandChildren(final boolean includeArchived, final Filter f) throws TeamRepositoryException {
         // Collect the children of the stream and baseline configurations not already in the filtered result
         final Collection<String> response = new LinkedHashSet<String>();
         // With no children, it returns an empty set without calling getConfigurationDetails.
         if (f.configurations.isEmpty()) {
            return response;
         }

         final Map<String, IConfigurationDetails> configurationDetails = getLocalConfigurationManagementService()
               .getConfigurationDetails(f.configurations);
         for (final Entry<String, IConfigurationDetails> entry : configurationDetails.entrySet()) {
            final String childType = entry.getValue().getTypeName();
            final String child = entry.getKey();
            
            if (!f.filteredConfigs.contains(child)) { // Skip configurations already in the filtered result

               if (DefaultLocalVersioningRestService.CONFIG_NAME_STREAM.equals(childType)
                     || DefaultLocalVersioningRestService.CONFIG_NAME_BASELINE.equals(childType)) {
                  // Archived grandchildren follow the same inclusion rule as the children fetched
                  // by the caller.
                  response.addAll(getLocalConfigurationManagementService().getChildren(child, !includeArchived));
               }
            }
        }
        return response;
    
    }


    
    
    // Both parent endpoints share doGetParent, so the workspace and snapshot paths return the same
    // value for the same URI.
    @RestMethod(name = "GET", path = "/parent")
    public String getParentWorkspace(@Param("configurationUri") final String configurationUri)
            throws TeamRepositoryException {
        return doGetParent(configurationUri);
    }

    @RestMethod(name = "GET", path = "/parentSnapshot")
    public String getParentSnapshot(@Param("configurationUri") final String configurationUri)
            throws TeamRepositoryException {
        return doGetParent(configurationUri);
    }

    // A null URI gives HTTP 400; otherwise the service's parent URI is returned exactly as the
    // service gave it.
    public String doGetParent(final String configurationUri) throws TeamRepositoryException {
        if (configurationUri == null)
            throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, "Invalid: parameter configuration is null",
                    new Object[0]);
        final String parentUri = getLocalConfigurationManagementService().getParent(configurationUri);
        return parentUri;
    }

   // Receives null from the no-component branch of the bulk configuration query, asking for
   // top-level configurations across all components.
   private TopLevelConfigurations getTopLevelConfigurations(final String componentUri) throws TeamRepositoryException {
       return getLocalConfigurationManagementService().getTopLevelConfigurationsWithComponent(componentUri);
   }

    // Needs the name, the type list, and either a component ID or a parent configuration ID; when
    // only the parent is given, the component is looked up from it. Per-type uniqueness checks are
    // combined with AND, and types other than stream or baseline are ignored, so a list with
    // neither returns true.
    @RestMethod(name = "GET", path = "/configuration")
    public boolean isConfigurationNameUnique(final RestRequest req,
          @Param("configurationName") final String configurationName,
          @Param("componentId") final String componentId,
          @Param("parentConfigurationId") final String parentConfigurationId,
          @Param("types") final String types) throws TeamRepositoryException {

        if (configurationName == null || (componentId == null && parentConfigurationId == null) || types == null) {
            throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, req.getMessage(NLS_badInput_missingParams, new Object[0]), new Object[0]);
        }

        boolean result = true;

        String componentUri = componentId;

        if (componentUri == null) {
            componentUri = getLocalConfigurationManagementService().getComponent(parentConfigurationId);
        }

        final List<String> typesList = tokenizeInputString(types, true);
        for (final String type : typesList) {
            if (type.equals(DefaultLocalVersioningRestService.CONFIG_NAME_STREAM)) {
               // The && short-circuits, so once one check fails, later uniqueness checks are not
               // called.
               result = result && getLocalConfigurationManagementService().isStreamNameUnique(configurationName, componentUri);
            } else if (type.equals(DefaultLocalVersioningRestService.CONFIG_NAME_BASELINE)) {
               result = result && getLocalConfigurationManagementService().isBaselineNameUnique(configurationName, componentUri);
            }
        }
        return result;
    }


    // Passes this class and FoundationVVCConfigurationManager to the base resource for its debug
    // handling, reached through the debugOn and debugOff links.
    @Override
    protected  Class[]   		getDebugClasses() {
              return new Class[] { LocalVersioningViewRestService.class, FoundationVVCConfigurationManager.class };
    }
    

    // Holds candidate configuration IDs and the query bean. applyFilters works out
    // filteredConfigs, the requested page of matching IDs, and totalCount, the number of matches
    // across all pages, and each instance computes them only once.
    private static class Filter {

       private final ILocalConfigurationManagementService localConfigurationManagementService;
       
       public Filter(final ILocalConfigurationManagementService localService,
             final Collection<String> configurations,
             final ConfigurationViewBean bean) {
          localConfigurationManagementService = localService;
          this.configurations = configurations;
          this.bean = bean;
          filteredConfigs = null;
       }
 
       
        /**
         * Starts at the candidate count and is reduced once for each excluded configuration.
         */
        int totalCount = 0;
        Collection<String> configurations;
        /**
         * Stays null until applyFilters runs, and that null test is what marks the result as not
         * yet computed.
         */
        Collection<String> filteredConfigs;

        ConfigurationViewBean bean;

        private Collection<String> applyFilters() throws TeamRepositoryException {
            // Later calls return the first result without fetching details again.
            if (filteredConfigs != null) {
                return filteredConfigs;
            }
            final int configurationSize = configurations.size();
            filteredConfigs = new ArrayList<String>(configurationSize);
            // Empty input returns the input collection itself, leaving totalCount at 0 and
            // filteredConfigs as an empty list.
            if (configurations.isEmpty())
                return configurations;

            // Details for all candidates are fetched in one batched call and then read per entry
            // from the map.
            final Map<String, IConfigurationDetails> configDetails = localConfigurationManagementService
                    .getConfigurationDetails(configurations);
            int currentLocation = 0;
            final int pageStart = bean.getPageStart();
            int pageEnd = bean.getPageEnd();

            if (pageStart < 0) {
                throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, "pageStart must be >= 0", new Object[0]);
            }

            // No page filtering if pageEnd equals 0, except for obviously wrong input, as specified above
            if (pageEnd < 0) {
                throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, "pageEnd must be >= 0", new Object[0]);
            }
            // Example: with 8 candidates, pageStart 2 and pageEnd 0, pageEnd becomes 8, so
            // positions 2 to 7 are kept.
            if (pageEnd == 0 || pageEnd > configurationSize) {
                pageEnd = configurationSize;
            }
            totalCount = configurationSize;
            // Matches are found by copying every candidate and removing rejects through the
            // iterator, which keeps the input order.
            filteredConfigs.addAll(configurations);

            final Iterator<String> iter = filteredConfigs.iterator();
            while (iter.hasNext()) {
                final String configuration = iter.next();
                // Null entries stay in the result and do not advance the page position.
                if (configuration == null)
                    continue;

                final IConfigurationDetails config = configDetails.get(configuration);
                if (config == null) {
                    iter.remove();
                    continue;
                }

                // By default archived configurations are dropped. With archivedOnly, only archived
                // ones are kept, whatever includeArchived says.
                if (!bean.getIncludeArchived() && !bean.getArchivedOnly() && config.isArchived()) {
                    iter.remove();
                    totalCount--;
                    continue;
                } else if (bean.getArchivedOnly() && !config.isArchived()) {
                    iter.remove();
                    totalCount--;
                    continue;
                }

                // The search term is matched case-insensitively as a substring of the title, and
                // configurations with a null title are not removed by this check.
                if (bean.getSearchTerm() != null && (config.getTitle() != null) && !config.getTitle().toUpperCase()
                        .contains(bean.getSearchTerm().toUpperCase())) {
                    iter.remove();
                    totalCount--;
                    continue;
                }

                final List<String> validTypes = bean.getValidTypes();
                if (validTypes != null && !validTypes.isEmpty() && !validTypes.contains(config.getTypeName())) {
                    iter.remove();
                    totalCount--;
                    continue;
                }

                // currentLocation advances only for entries that passed the checks above, so the
                // page bounds count matching entries. For example, with pageStart 0 and pageEnd 2
                // over 5 matches, two are kept and totalCount stays 5.
                final boolean outsidePage = currentLocation < pageStart || currentLocation >= pageEnd;
                if (outsidePage) {
                    iter.remove();
                }
                // Only remove here if the page check above has not already removed it
                if (bean.validTypes == null) {
                    if (!config.isBaseline() && !config.isStream()) {
                        totalCount--;
                        if (!outsidePage) {
                            iter.remove();
                        }
                    }
                } else {
                    if (!bean.validTypes.contains(config.getTypeName())) {
                        totalCount--;
                        if (!outsidePage) {
                            iter.remove();
                        }
                    }
                }
                currentLocation++;
            }
            return filteredConfigs;
        }

    }

    
    // Each call fetches the service again through getService instead of storing it in a field.
    private ILocalConfigurationManagementService getLocalConfigurationManagementService() {
       return getService(ILocalConfigurationManagementService.class);
    }

    private IInternalConfigurationManagementService getInternalConfigurationManagementService() {
       return getService(IInternalConfigurationManagementService.class);
    }

    // Splits comma-separated input into trimmed tokens, lowercased on request, and returns an
    // unmodifiable list. For example, "A, B" gives ["a", "b"] with lowercasing.
    private List<String> tokenizeInputString(final String inputString, final boolean converToLowerCase) {

       final List<String> results;
        if (inputString.contains(",")) {
            final StringTokenizer tokenizer = new StringTokenizer(inputString, ",");
            results = new LinkedList<String>();

            while (tokenizer.hasMoreElements()) {
                if (converToLowerCase) {
                    results.add(tokenizer.nextToken().trim().toLowerCase());
                } else {
                    results.add(tokenizer.nextToken().trim());
                }
            }
        } else {
            // Input without a comma becomes a one-element list exactly as given, neither trimmed
            // nor lowercased.
            results = Collections.singletonList(inputString);
        }
        // Make the list unmodifiable.
        return Collections.unmodifiableList(results);
    }
    
}
