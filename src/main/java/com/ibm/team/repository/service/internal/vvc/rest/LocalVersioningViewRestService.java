package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.ILocalVersioningViewRestService;
import com.ibm.team.repository.service.vvc.sdk.internal.FoundationVVCConfigurationManager;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 
 * <p>
 * This rest service returns JSON formatted information about Configurations and Changesets. Besides single
 * queries it supports bulk queries.
 * <p>
 * Changesets can be filtered by their state. See
 * {@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState
 * ChangeSetState} for the states = i.e. open, discarded, etc.
 * <p>
 * See {@link com.ibm.team.repository.service.vvc.ILocalVersioningViewRestService
 * ILocalVersioningViewRestService} For details on this API.
 * 
 * @see com.ibm.team.repository.service.vvc.ILocalVersioningViewRestService
 */
@Service(requiredServices={ILocalConfigurationManagementService.class,IInternalConfigurationManagementService.class})
@RestResource(path="/localVersionExplorer",
				properties={
					@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}', options:'?method=OPTIONS', debugOn:'$R{servletURI}/debug/true?method=POST',debugOff:'$R{servletURI}/debug/false?method=POST'}")
				},
				messages="nls/messages")
public class LocalVersioningViewRestService extends JazzDefaultRestResource implements ILocalVersioningViewRestService {
	private static final long serialVersionUID = 1L;
	// This configurationId value asks for top-level configurations. It is also the result key for
	// such lookups.
	private static final String ROOTS = "roots"; //$NON-NLS-1$
	
	private static final String NLS_badInput_noPageStartEnd = "LocalVersioningViewRestService.badInput.noPageStartEnd"; //$NON-NLS-1$
	private static final String NLS_badInput_configurationIsNull = "LocalVersioningViewRestService.badInput.configurationIsNull"; //$NON-NLS-1$
	private static final String NLS_badInput_missingParams = "LocalVersioningViewRestService.badInput.missingParams"; //$NON-NLS-1$

	@RestMethod( name = "GET",
                 path = "/"
               )
	public ResourceDescription[] getMainPage(RestRequest req) {
		return new ResourceDescription[] { new ResourceDescription(req, "configurations", req.getMessage("getConfigurations")),
										   new ResourceDescription(req, "changesets", req.getMessage("getChangeSets"))
                                         };
	}

    @RestMethod(
            name = "GET",
            path = "/configurations"
    )
    public Map<String, Map<String, Object>> getConfigurations(RestRequest req,
                                                              @Param(value="includeArchived") boolean includeArchived,
                                                              @Param(value="configurationId") String configurationId,
                                                              @Param(value="componentId") String componentUri,
                                                              @Param(value="validTypes") String validTypes,
                                                              @Param(value="pageStart") Integer pageStart,
                                                              @Param(value="pageEnd") Integer pageEnd) throws TeamRepositoryException {

        // Exclusive or: supplying exactly one of pageStart and pageEnd is rejected. Supplying both
        // or neither is accepted.
        if (pageStart == null ^ pageEnd == null) {
            throw new RestException(400, req.getMessage(NLS_badInput_noPageStartEnd));
        }
        
        // create single ConfigurationVewBean with the parameters.
        LocalVersioningRestResourceBeans.ConfigurationViewBean filterBean = new LocalVersioningRestResourceBeans.ConfigurationViewBean();
        filterBean.setIncludeArchived(includeArchived);
        filterBean.setComponentId(componentUri);

        // only bother with these if pagination is requested
        if ((pageStart != null) && (pageEnd != null)) {
        	filterBean.setPageStart(pageStart);
            filterBean.setPageEnd(pageEnd);
        }
        // check for validTypes
        if ((validTypes != null) && !validTypes.isEmpty()) {
        	filterBean.setValidTypes(tokenizeInputString(validTypes, true));
        }
        // look for remaining optional query parameters
		if (configurationId != null) {
			filterBean.setConfigurationId(configurationId);
		}

        LocalVersioningRestResourceBeans.ConfigurationViewBeans vbs = new LocalVersioningRestResourceBeans.ConfigurationViewBeans();
        vbs.setQueries(new ArrayList<LocalVersioningRestResourceBeans.ConfigurationViewBean>());
        vbs.viewBeans.add(filterBean);

        // Do the call as a bulk query with a single entry.
        return getBulkConfigurations(vbs);
    }

    @RestMethod(
            name = "POST",
            path = "/configurations"
    )
    public Map<String, Map<String, Object>> getBulkConfigurations(@Content LocalVersioningRestResourceBeans.ConfigurationViewBeans vbs) throws TeamRepositoryException {

        // Results are keyed by id. Two queries that resolve to the same id overwrite each other,
        // and the later one wins.
        Map<String, Map<String, Object>> resultsMap = new HashMap<String, Map<String, Object>>(vbs.viewBeans.size());

        // For each configuration query. Aggregate responses.
        for (LocalVersioningRestResourceBeans.ConfigurationViewBean vb : vbs.getQueries()) {
            String id;
            Collection<String> response;
            // archivedOnly also needs archived children to be fetched. Otherwise the filter would
            // have no archived entries left to keep.
            boolean includeArchived = vb.getIncludeArchived() || vb.getArchivedOnly();

			// A null configurationId or exactly "roots" means a top-level lookup. Any other value
			// is treated as a parent whose children are listed.
			if ((vb.getConfigurationId() == null) || ROOTS.equals(vb.getConfigurationId())) { // true when looking up from the roots
				if (vb.getComponentId() != null) {
					boolean isRootRequestForComponent = ROOTS.equalsIgnoreCase(vb.getConfigurationId());
					// With a component given, the key is "roots" only if it was asked for
					// explicitly. A null configurationId is keyed by the component id instead.
					id = (isRootRequestForComponent) ? ROOTS : vb.getComponentId();
					response = getTopLevelConfigurations(vb.getComponentId());
				} else {
                    // no or null configurationId and no componentId given
					id = ROOTS;
					response = getTopLevelConfigurations(null);
				}
			} else {
				// This is when we're looking up the children of an object
				id = vb.getConfigurationId();
				// Get the immediate children
				Collection<String> children = getLocalConfigurationManagementService().getChildren(vb.getConfigurationId() , !includeArchived);
				
				// Filter the immediate children
				Filter f = new Filter(getLocalConfigurationManagementService(), children, vb);
				// This first pass over the immediate children sets f.filteredConfigs.
				// getGrandChildren skips any child already in that page, so this pass must run
				// first.
				f.applyFilters();
				// Get the grand children - but only do this if a validType filter isn't being used or
				// if it is being used, only do this if Streams are included
	            List<String> validTypes = vb.getValidTypes();
	            if (validTypes != null && !validTypes.isEmpty() ) {
	            	// When validTypes excludes streams, only the filtered immediate children are
	            	// returned and no grandchildren are fetched.
	            	if (!validTypes.contains(DefaultLocalVersioningRestService.CONFIG_NAME_STREAM)) {
	            		Map<String, Object> configResults = new HashMap<String, Object>(2);
	            		configResults.put("data", f.filteredConfigs);
	            		configResults.put("totalNumberOfResults", f.totalCount);
	            		resultsMap.put(id, configResults);
	            		continue;
	            	}
	            }
                // Grandchildren come first and the immediate children are appended after them. The
                // LinkedHashSet keeps insertion order and drops ids already present.
                response = getGrandChildren(includeArchived, f);
                response.addAll(children);
			}

            // A fresh Filter runs over the combined set, so paging and totalNumberOfResults cover
            // children and grandchildren together.
            Filter f = new Filter(getLocalConfigurationManagementService(), response, vb);
            response = f.applyFilters();

            // Add response to the results map
            Map<String, Object> configResults = new HashMap<String, Object>(2);
            configResults.put("data", f.filteredConfigs);
            configResults.put("totalNumberOfResults", f.totalCount);
            resultsMap.put(id, configResults);
        }
        // Wrap the response map in an unmodifiable wrapper and return it
        return Collections.unmodifiableMap(resultsMap);
    }

    @SuppressWarnings("unchecked")
    @RestMethod(
            name = "GET",
            path = "/changesets"
    )
    public Map<String, Map<String, Object>> getChangeSets(RestRequest req,
                                                          @Param(value="configurationUri") String configurationId,
                                                          @Param(value="validUserIds") String userIds,
                                                          @Param(value="validStates") String changeSetStates,
                                                          @Param(value="pageStart") Integer pageStart,
                                                          @Param(value="pageEnd") Integer pageEnd) throws TeamRepositoryException {

        // Create a ChangeSetViewBean with the parameters
    	LocalVersioningRestResourceBeans.ChangeSetViewBean filterBean = new LocalVersioningRestResourceBeans.ChangeSetViewBean();

        // look at the required parameter first
        if (configurationId == null) {
            throw new RestException(400, req.getMessage(NLS_badInput_configurationIsNull));
        }
        filterBean.setParentConfigurationId(configurationId);

        // the remaining parameters are optional
        if (userIds != null && !userIds.isEmpty()) {
        	filterBean.setValidUserIds(tokenizeInputString(userIds, false));
        }
        if (changeSetStates != null && !changeSetStates.isEmpty()) {
        	filterBean.setValidStates(tokenizeInputString(changeSetStates, true));
        }
        if (pageStart != null) {
            filterBean.setPageStart(pageStart);
        }
        if (pageEnd != null) {
        	filterBean.setPageEnd(pageEnd);
        }

        // Wrap the single query in a list
        LocalVersioningRestResourceBeans.ChangeSetViewBeans vbs = new LocalVersioningRestResourceBeans.ChangeSetViewBeans();
        vbs.setQueries(Collections.singletonList(filterBean));
        // run it as a bulk query and return the result
        Map<String, Map<String, Object>> result = getBulkChangeSets(req, vbs);
        return result;
    }

    @RestMethod(
            name = "POST",
            path = "/changesets"
    )
    public Map<String, Map<String, Object>> getBulkChangeSets(RestRequest req, @Content LocalVersioningRestResourceBeans.ChangeSetViewBeans vbs) throws TeamRepositoryException {
        // Results are keyed by parentConfigurationId, so duplicate queries for one configuration
        // overwrite each other.
        Map <String, Map<String, Object>> resultsMap = new HashMap<String, Map<String, Object>>();

        // for each of the view beans
        for (LocalVersioningRestResourceBeans.ChangeSetViewBean vb : vbs.getQueries()) {

            String parentConfigurationId = vb.getParentConfigurationId();
            List<String> userIds = vb.getValidUserIds();
            List<String> states = vb.getValidStates();

            // Configuration URI is required
            if (parentConfigurationId == null) {
                // One query without a configuration fails the whole request with 400. No partial
                // results are returned.
                throw new RestException(400, req.getMessage(NLS_badInput_configurationIsNull));
            }

            // Perform the query. Return a list of changeset URIs that match the
            // filter.

            List<ChangeSetState> stateInfo = new ArrayList<ChangeSetState>(1);
            // translate state info
            if ((states != null) && !states.isEmpty()) {
                // Null and unknown state names are dropped silently, as are repeated states, so
                // each state is passed at most once.
                for(String state : states) {
                    if (state != null) {
                        ChangeSetState result = ChangeSetState.getByName(state);
                        if (result != null && !stateInfo.contains(result)) {
                            stateInfo.add(result);
                        }
                    }
                }
            }
            List<String> response = getLocalConfigurationManagementService().getChangeSets(parentConfigurationId,
                    userIds, stateInfo);

            // Build the result, including the total number of changesets.
            Map<String, Object> configResults = new HashMap<String, Object>(2);
            // The total is taken before paging, so it counts every matching changeset, not just
            // the returned page.
            configResults.put("totalNumberOfResults", response.size());
            // Filter based on the startPage and endPage

            if (response.isEmpty()) {
                configResults.put("data", response);
            } else {
                int pageStart = vb.getPageStart();
                int pageEnd = vb.getPageEnd();
                if (pageStart < 0) {
                    throw new RestException(400, "pageStart must be >= 0");  //$NON-NLS-1$
                }
                // A pageEnd of 0, or one beyond the list, means "to the end". For example, with 10
                // changesets, pageStart 2 and pageEnd 0 return entries 2 to 9, while pageEnd 5
                // returns entries 2, 3 and 4.
                pageEnd = ((pageEnd == 0) || (pageEnd > response.size())) ? response.size() : pageEnd;
                configResults.put("data", Collections.unmodifiableList(response.subList(pageStart,pageEnd)));
            }
            // the name of the configuration is the key to this.
            // once response is filtered, wrap it and return it.
            resultsMap.put(parentConfigurationId, Collections.unmodifiableMap(configResults));
        }
        // Unmodifiable
        return Collections.unmodifiableMap(resultsMap);
    }

    // Collects the children of every stream or baseline in f.configurations that is not already in
    // f.filteredConfigs. Other types are skipped. An empty input returns an empty set without
    // calling the service.
    private Collection<String> getGrandChildren(boolean includeArchived, Filter f) throws TeamRepositoryException {
        Collection<String> response;
        response = new LinkedHashSet<String>();
        // Get the configuration details of the results to found out if the results
        // are baselines or streams
        if (f.configurations.isEmpty()) {
        	return response;
        }
        Map<String, IConfigurationDetails> configurationDetails = getLocalConfigurationManagementService().getConfigurationDetails(f.configurations);

        // Loop through each of the items
        for (Map.Entry<String,IConfigurationDetails> entry : configurationDetails.entrySet()) {
            String childType = entry.getValue().getTypeName();
            String child = entry.getKey();
            // If they're streams or baselines, then add their children, but only if they
            // aren't already in the filtered list (paging may mean they are
            // there)
            if (!f.filteredConfigs.contains(child)) {
                if (DefaultLocalVersioningRestService.CONFIG_NAME_STREAM.equals(childType) || DefaultLocalVersioningRestService.CONFIG_NAME_BASELINE.equals(childType)) {
                    response.addAll(getLocalConfigurationManagementService().getChildren(child,!includeArchived));

                }
            }
        }
		return response;
	}

	/**
	 * @param configurationUri
	 * @return String representation of the parent uri
	 * @throws TeamRepositoryException
	 *             if an error occurs
	 */
    @RestMethod(
            name = "GET",
            path = "/parent"
    )
    public String getParentWorkspace(@Param("configurationUri") String configurationUri) throws TeamRepositoryException {
	    return doGetParent(configurationUri);
	}

	/**
	 * @param configurationUri
	 * @return String representation of the parent uri
	 * @throws TeamRepositoryException
	 *             if an error occurs
	 */
	@RestMethod(
	        name = "GET",
	        path = "/parentSnapshot"
	)
	public String getParentSnapshot(@Param("configurationUri") String configurationUri) throws TeamRepositoryException {
	    return doGetParent(configurationUri);
	}

    public String doGetParent(String configurationUri) throws TeamRepositoryException {
        // A missing configurationUri is answered with 400 before the service is called.
        if (configurationUri==null)
            throw new RestException(400, "Invalid: parameter configuration is null");
        String parentUri = getLocalConfigurationManagementService().getParent(configurationUri);
        return parentUri;
    }

    /**
	 * Get the Top Level Configurations - this is going to consist of those Configurations that do not have a parent
	 * @param componentUri - Optional parameter. If this is non empty, only Configurations belonging to this component will
	 * be returned
	 * @return Collection of Uris of the Configurations
	 * @throws TeamRepositoryException
	 */
	private Collection<String> getTopLevelConfigurations(String componentUri) throws TeamRepositoryException {
		Collection<String> configIds = null;
		configIds = getLocalConfigurationManagementService().getTopLevelConfigurations(componentUri);
		return configIds;
	}

	/**
	 * Determine whether or not a Stream or Baseline with the given name is unique
	 * @param req - the request
	 * @param configurationName
	 * @param componentId
	 * @param parentConfigurationId
	 * @param types
	 * @return boolean indicating whether the name is unique for all given types
	 * @throws TeamRepositoryException 
	 */
	@RestMethod(
	        name = "GET",
	        path = "/configuration"
	)
	public boolean isConfigurationNameUnique(RestRequest req,
	                                         @Param("configurationName") String configurationName,
	                                         @Param("componentId") String componentId,
	                                         @Param("parentConfigurationId") String parentConfigurationId,
	                                         @Param("types") String types) throws TeamRepositoryException {
		// The name, the types and either a component or a parent configuration are all required.
		// Otherwise the request ends in 400 below.
		if ((configurationName!=null) && ((componentId != null)||(parentConfigurationId!=null)) && (types != null)) {
			boolean result = true;
			String componentUri = componentId; // by default
			if (componentUri==null) {
				// Without a componentId, the component is taken from the parent configuration.
				componentUri = getLocalConfigurationManagementService().getComponent(parentConfigurationId);
			} 
			List<String> typesList = tokenizeInputString(types, true);
			for(String type : typesList) {
				if (type.equals(DefaultLocalVersioningRestService.CONFIG_NAME_STREAM)) {
					// The && short-circuits, so once one type reports a clash, later checks are
					// skipped. Types other than stream and baseline are ignored. If none match,
					// the result stays true.
					result = result && getLocalConfigurationManagementService().isStreamNameUnique(configurationName,componentUri); 
				}
				else if (type.equals(DefaultLocalVersioningRestService.CONFIG_NAME_BASELINE)){
					result = result && getLocalConfigurationManagementService().isBaselineNameUnique(configurationName, componentUri);
				}
			}
			return result;
		}
        throw new RestException(400, req.getMessage(NLS_badInput_missingParams));
	}

    /**
     * The Filter class is the main work-horse, allowing the proper filtering of results
     *
     */
    @SuppressWarnings("unchecked")
    private static class Filter {
        private final ILocalConfigurationManagementService localConfigurationManagementService;

        /**
         *
         * @param localService
         * @param configurations List of configuration URIs to to the filtered
         * @param bean ConfigurationViewBean used to filter the configurations
         */
        public Filter(ILocalConfigurationManagementService localService, Collection<String> configurations, LocalVersioningRestResourceBeans.ConfigurationViewBean bean) {
            this.localConfigurationManagementService = localService;
            this.configurations = configurations;
            this.bean = bean;
            this.filteredConfigs = null;
        }

        int totalCount = 0;

        Collection<String> configurations;

        Collection<String> filteredConfigs;

        LocalVersioningRestResourceBeans.ConfigurationViewBean bean;

        @SuppressWarnings("synthetic-access")
        private Collection<String> applyFilters() throws TeamRepositoryException {
        	// Filtering runs once per instance. Later calls return the cached list, and totalCount
        	// is not recomputed.
        	if (filteredConfigs != null) {
        		// The configurations are filtered
        		return filteredConfigs;
        	}
        	int configurationSize = configurations.size();
        	filteredConfigs = new ArrayList<String>(configurationSize);
        	if (configurations.isEmpty()) {
                // Nothing to filter
                return configurations;
        	}
            Map<String, IConfigurationDetails> configDetails = localConfigurationManagementService.getConfigurationDetails(configurations);
            // Filter based on the startPage and endPage
            int currentLocation = 0;
            int pageStart = bean.getPageStart();
            int pageEnd = bean.getPageEnd();
            if (pageStart < 0) {
                throw new RestException(400, "pageStart must be >= 0");  //$NON-NLS-1$
            } else if (pageEnd < 0) {
                throw new RestException(400, "pageEnd must be >= 0");  //$NON-NLS-1$
            }
            // For example, with 10 configurations, pageStart 0 and pageEnd 0 give the window 0 to
            // 9, and pageEnd 25 is cut to 10.
            pageEnd = ((pageEnd == 0) || (pageEnd > configurationSize)) ? configurationSize : pageEnd;
            totalCount = configurationSize;
            // Start with all configurations; the loop below removes those that don't pass
            filteredConfigs.addAll(configurations);
            /*
             * Iterate through the Details of the Configuration and determine whether or not it
             * will be passed through to the client.
             */
            for (Iterator<String> iter=filteredConfigs.iterator(); iter.hasNext();) {
            	String configuration = iter.next();
            	// Null entries stay in the result and do not advance currentLocation.
            	if (configuration == null) {
            		// An empty element - so leave and start a new loop
            		continue;
            	}
                IConfigurationDetails config = configDetails.get(configuration);
                // Drop configurations that have no details
                if (config == null) {
                    iter.remove();
                    continue;
                }
                if (!bean.getIncludeArchived() && !bean.getArchivedOnly() && config.isArchived()) {
                    // Every entry dropped by a filter lowers totalCount, so the total counts
                    // matches rather than the page size.
                    iter.remove();
                    totalCount--;
                    continue;
                }
                if (bean.getArchivedOnly() && !config.isArchived()) {
                    iter.remove();
                    totalCount--;
                    continue;
                }
                // The search is a case-insensitive substring match on the title. Configurations
                // without a title always pass.
                if (bean.getSearchTerm() != null && config.getTitle()!=null && !config.getTitle().toUpperCase().contains(bean.getSearchTerm().toUpperCase())) {
                    iter.remove();
                    totalCount--;
                    continue;
                }
       			List<String> validTypes = bean.getValidTypes();
    			if (validTypes != null && !validTypes.isEmpty() ) {
    				// types were provided, if this config does not match, then skip it
    	            if (!validTypes.contains(config.getTypeName())) {
    	                iter.remove();
    	                totalCount--;
    	                continue;
    	            }
                }
                // currentLocation advances only for entries that passed the filters above, so the
                // window applies to matches. For example, pageStart 2 and pageEnd 4 keep the third
                // and fourth matches.
                boolean outsidePage = currentLocation < pageStart || currentLocation >= pageEnd;
                if (outsidePage) {
					iter.remove();
                }
                // The !outsidePage guards stop iter.remove from being called twice on one element,
                // which would throw IllegalStateException. Entries dropped here still advance
                // currentLocation.
                if (bean.validTypes == null) {
                    if (!config.isBaseline() && !config.isStream()) {
                        totalCount--;
                        if (!outsidePage) {
                            iter.remove();
                        }
                    }
                } else if (!bean.validTypes.contains(config.getTypeName())) {
                    totalCount--;
                    if (!outsidePage) {
                        iter.remove();
                    }
                }
                currentLocation++;
            }
            return filteredConfigs;
        }
    }

	@Override
	protected Class[] getDebugClasses() {
		return new Class[] { LocalVersioningViewRestService.class, FoundationVVCConfigurationManager.class };
	}

	private ILocalConfigurationManagementService getLocalConfigurationManagementService() {
	    return getService(ILocalConfigurationManagementService.class);
	}
    /*
     * This method to be called only with a non-null input string
     */
    private List<String> tokenizeInputString(String inputString, boolean converToLowerCase) {
    	List<String> results;
		if (inputString.contains(",")) {  //$NON-NLS-1$
			StringTokenizer tokenizer = new StringTokenizer(inputString, ",");  //$NON-NLS-1$
			results = new LinkedList<String>();
			while(tokenizer.hasMoreElements()) {
				if (converToLowerCase) {
					results.add(tokenizer.nextToken().trim().toLowerCase());
				} else {
					results.add(tokenizer.nextToken().trim());
				}
			}
		} else {
			results = Collections.singletonList(inputString);
		}
		return Collections.unmodifiableList(results);
    }
}
