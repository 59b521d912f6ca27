package com.ibm.team.integration.reporting.ui.services;

import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.IUIGroup;
import com.ibm.team.integration.reporting.common.metamodel.MetricTrends;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionListBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionReferenceBean;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.EndpointUtil;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportDefinition extends com.ibm.team.integration.reporting.model.services.ReportDefinition
{

    private static final long serialVersionUID = -1956082098064320869L;

	/**
	 * Root of the JSPs this servlet forwards to; the three page paths below are built by appending
	 * to it.
	 */
	private static final String JSP_ROOT = "/WEB-INF/jsp";

    private static final String REPDEF_ADD_EDIT_JSP = JSP_ROOT + "/reportdefinition-page.jsp";
    private static final String ADD_TO_DASHBOARD_JSP = JSP_ROOT + "/explorer-add-to-dashboard-page.jsp";
    private static final String BUILD_QUERY_METAMODEL_JSP = JSP_ROOT + "/report-builder/metamodel-explorer-page.jsp";

    
    /**
     * Request parameter holding the tag argument for the tag handlers, either one tag or a
     * comma-separated list.
     */
    private final static String PARAM_TAG = "tag";
    /**
     * Special value of the tag parameter: deleteTagAllReports then removes every tag known to the
     * store instead of a single one.
     */
    private final static String TAG_ALL = "__all__";   

    /**
     * Values of the visibility parameter read by deleteTagAllReports; "undefined", an empty value
     * or a missing value are all treated as "all".
     */
    private final static String PARAM_VISIBILITY = "visibility";
    private final static String VISIBILITY_MINE = "mine";
    private final static String VISIBILITY_PUBLIC = "public";
    private final static String VISIBILITY_PUBLIC_MINE = "public-mine";
    private final static String VISIBILITY_PRIVATE = "private";
    private final static String VISIBILITY_PRIVATE_MINE = "private-mine";
    private final static String VISIBILITY_ALL = "all";
    private final static String UNDEFINED = "undefined";


    /**
     * Show report definition list.
     * 
     * @throws IOException
     * @throws ServletException
     */
    @Override
    protected void listReportDefinitions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, ModelHandleException
    {
    	// Report lists are not rendered by this servlet; the browser is sent to the reports tab of
    	// the explorer page instead.
    	response.sendRedirect("explore#reports");
    }    
    
    @Override
    protected void getTableRows(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, ModelHandleException
    {
    	// Table rows are not served through this class; any request routed here fails with an
    	// unchecked exception.
    	throw new UnsupportedOperationException();
    }
    
    @Override
    protected void getTags(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, ModelHandleException
    {
    	// Tag listing is not served through this class either; the tag handlers below return tags
    	// through Explorer.getTags instead.
    	throw new UnsupportedOperationException();
    }
    
    /**
     * Add selected tags to all selected indices
     * 
     * @throws IOException
     */
    @Override
    protected void tagSelected(HttpServletRequest request, HttpServletResponse response) throws IOException 
    {
        // The shared resource store is kept as a servlet context attribute, so every handler reads
        // it here rather than holding it in a field.
        final ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
        UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);       
        // A missing account is rejected only when authentication is enabled; with authentication
        // off, processing continues with a null account.
        if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()) {
            repDefLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
            HttpServletErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"), ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
            return;
        }
        final String userURL = HttpUtil.getUserURL(ownerAccount);
        Map<String, String[]> parameters = request.getParameterMap();
        
        // The tag parameter is read before the try block, so it must be present. Example:
        // "alpha,beta" gives the list [alpha, beta].
        String tags = parameters.get(PARAM_TAG)[0];
        List<String> tagList = new ArrayList<>();
        for (String tag : tags.split(","))
                tagList.add(tag);
        String language = StringUtils.getLanguage(request.getHeader("Accept-Language"));
        // The tags are first registered in the store for the request's language. Per-definition
        // updates below pass null as the language.
        model2.addTags(tagList, language);
		// Collects the UI titles of definitions the user may not modify, separated by ", ", so
		// that one error message can name them all.
		StringBuffer noModifyList = new StringBuffer();
        try {
        	// The selections parameter holds definition indices as one comma-separated string; for
        	// example "3,7" updates definitions 3 and 7 in that order.
        	String selections[] = parameters.get("selections");
            if (selections != null && selections.length != 0) {
                String indices = selections[0];
                for (String index: indices.split(",")) {
                	int reportDefinitionIndex = Integer.parseInt(index);
                	ReportDefinitionBean repDefBean = TDBReportDefinitionResourceOperations.getReportDefinition(model2, reportDefinitionIndex, "TURTLE");
                	// Each definition the user may modify is saved at once, so when a later one is
                	// refused the earlier ones stay tagged.
                	if (Utils.checkModifiableResource(userURL, repDefBean, request, response)) {
                		repDefBean.addAndUpdateTags(tagList, null);
                		TDBReportDefinitionResourceOperations.replaceReportDefinition(model2, getServletContext(), repDefBean);
                	} else {
                		if (noModifyList.length() > 0)
							noModifyList.append(", ");
						// The locale is set from the request before the title is read, so the
						// error message lists titles in the user's language.
						repDefBean.setLocale(request.getLocale().getLanguage());
						String title = repDefBean.getTitle4UI();
						noModifyList.append(title);							
					}
                }
            }
            // The tag list is returned only when no selected definition was refused. A non-number
            // index throws and ends in the catch block below.
            if (noModifyList.length() == 0) { 
				Explorer.getTags(model2, request, response);
			} else {
				String clientMsg = SGSMessages.getClientString("WebUI_Resource_No_Permission", request, new Object[]{noModifyList.toString()});
				// The refusal response carries a fresh CSRF nonce and the URI-encoded message in
				// the errMsg header, with status 420 and no body.
				response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
				response.setHeader("errMsg", Utils.encodeURIComponent(clientMsg));
				response.setStatus(420);
			}
			
		} catch (Exception e) {
			// Any failure while loading, parsing or saving is logged, and the client gets only
			// status 420, with no errMsg header.
			repDefLogger.error(e.getMessage(), e);
			response.setStatus(420);
		}
    }
    
    /**
     * Remove selected tags from all selected indices
     * 
     * @throws IOException
     */
    @Override
    protected void untagSelected(HttpServletRequest request, HttpServletResponse response) throws IOException 
    {
        // Same flow as tagSelected, but the tags are removed from each modifiable definition
        // instead of added.
        final ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
        UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);       
        if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()) {
            repDefLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
            HttpServletErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"), ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
	        return;
        }
        final String userURL = HttpUtil.getUserURL(ownerAccount);
        Map<String, String[]> parameters = request.getParameterMap();        
        String tags = parameters.get(PARAM_TAG)[0];
        List<String> tagList = new ArrayList<>();
        for (String tag : tags.split(","))
                tagList.add(tag);
        String language = StringUtils.getLanguage(request.getHeader("Accept-Language"));
        // Unlike tagSelected, the store's tag data is invalidated here instead of having the tags
        // added, since removing tags may leave some unused.
        model2.invalidateTags();
        StringBuffer noModifyList = new StringBuffer();
        try {
        	String selections[] = parameters.get("selections");
            if (selections != null && selections.length != 0) {
                String indices = selections[0];
                for (String index : indices.split(",")) {
                	int reportDefinitionIndex = Integer.parseInt(index);
                	ReportDefinitionBean repDefBean = TDBReportDefinitionResourceOperations.getReportDefinition(model2, reportDefinitionIndex, "TURTLE");
					if (Utils.checkModifiableResource(userURL, repDefBean, request, response)) {
				        // Removal uses the request's language. Definitions the user may modify are
				        // saved one by one, so a partial update is possible, as in tagSelected.
				        repDefBean.removeAndUpdateTags(tagList, language);				        
				        TDBReportDefinitionResourceOperations.replaceReportDefinition(model2, getServletContext(), repDefBean);
                	} else {
                		if (noModifyList.length() > 0)
							noModifyList.append(", ");
						repDefBean.setLocale(request.getLocale().getLanguage());
						String title = repDefBean.getTitle4UI();
						noModifyList.append(title);							
					}
				}
            }
            if (noModifyList.length() == 0) { 
				Explorer.getTags(model2, request, response);
			} else {
				String clientMsg = SGSMessages.getClientString("WebUI_Resource_No_Permission", request, new Object[]{noModifyList.toString()});
				response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
				response.setHeader("errMsg", Utils.encodeURIComponent(clientMsg));
				response.setStatus(420);
			}
        } catch (Exception e) {
			repDefLogger.error(e.getMessage(), e);
			response.setStatus(420);
		}
    }
            
    /**
     * Removes a tag, or every tag when the tag parameter is "__all__", from all report definitions
     * that match the visibility filter. Unlike the two handlers above, it works all-or-nothing:
     * nothing is saved if any matching definition cannot be modified by the user.
     */
    protected void deleteTagAllReports(HttpServletRequest request, HttpServletResponse response) throws IOException 
    {
    	final ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
		UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
		if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()) {
			repDefLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
			HttpServletErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"), ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
	        return;
		}

		final String userURL = HttpUtil.getUserURL(ownerAccount);
		StringBuffer noModifyList = new StringBuffer();
		// Users with the ReportManager or JazzAdmins role count as administrators; this widens
		// which definitions the "private" and default filters reach.
		boolean userIsAdmin = request.isUserInRole("ReportManager") || request.isUserInRole("JazzAdmins");
        String ownerURL = null;

		String visibility = request.getParameter(PARAM_VISIBILITY);
		// Because && binds tighter than ||, "private" narrows the list to the user's own
		// definitions only for non-administrators, while the three "mine" forms always do. For
		// example, an administrator sending "private" keeps ownerURL null and sees every private
		// definition.
		if (VISIBILITY_PRIVATE.equals(visibility) && !userIsAdmin || VISIBILITY_MINE.equals(visibility) || 
			VISIBILITY_PRIVATE_MINE.equals(visibility) || VISIBILITY_PUBLIC_MINE.equals(visibility)) {
			ownerURL = userURL;
		} else {
			// A missing, empty or "undefined" visibility falls back to "all", which leaves
			// resourceVisibility null below.
			if (visibility == null || visibility.equals(UNDEFINED) || visibility.isEmpty()) {
				visibility = VISIBILITY_ALL;
			}
		}
		
		String resourceVisibility = null;
		// Maps the filter onto the definition's stored visibility: "private" and "private-mine"
		// give "private", "public" and "public-mine" give "public", and "mine" and "all" leave it
		// null.
		if ((VISIBILITY_PRIVATE.equals(visibility) || VISIBILITY_PRIVATE_MINE.equals(visibility))) {
			resourceVisibility = VISIBILITY_PRIVATE;
		} else {
			if (VISIBILITY_PUBLIC.equals(visibility) || VISIBILITY_PUBLIC_MINE.equals(visibility)) {
				resourceVisibility = VISIBILITY_PUBLIC;
			}
		}

		try {
			Map<String, String[]> parameters = request.getParameterMap();
			String tag = parameters.get(PARAM_TAG)[0];
			List<String> tagList = null;
			// For "__all__", the whole tag set of the store is removed, and tag is set to null so
			// that the list lookup gets no single tag to filter on.
			if (tag.equals(TAG_ALL)) {
				tagList = new ArrayList<>(model2.getAllTags());
				tag = null;
			} else {
				tagList = new ArrayList<String>();
				tagList.add(tag);
			}

			// Tag data is invalidated before the definitions change, as in untagSelected.
			model2.invalidateTags();

			String language = StringUtils.getLanguage(request.getHeader("Accept-Language"));

			// ownerURL is non-null only for the "mine" filters (and "private" for
			// non-administrators), so it is what limits the list to the user's own definitions.
			ReportDefinitionListBean repDefList = TDBReportDefinitionResourceOperations.getReportDefinitionList(model2, getServletContext(), language, ownerURL, userURL, tag);

			ResourceBean listMembers[] = repDefList.getMembers();

			List<ReportDefinitionBean> listMembersModifiable = new ArrayList<>();

			for (ResourceBean member : listMembers) {
				ReportDefinitionReferenceBean repdef = ((ReportDefinitionReferenceBean) member);
				// Each list member is a reference bean, so the full definition is loaded by its
				// index before its visibility and creator can be checked.
				ReportDefinitionBean repDefBean = TDBReportDefinitionResourceOperations.getReportDefinition(model2, repdef.getIndex(), "TURTLE");

				boolean showResource = false;
				// With no visibility filter, a definition is included if the user is an
				// administrator, if it is public, or if the user created it. With a filter, only
				// definitions whose stored visibility equals the filter are included.
				if (resourceVisibility == null) {
					showResource = userIsAdmin || repDefBean.getVisibility().equals(VISIBILITY_PUBLIC) || userURL.equals(repDefBean.getCreator());
				} else {
					showResource = repDefBean.getVisibility().equals(resourceVisibility);
				}
				if (showResource) {
					if (Utils.checkModifiableResource(userURL, repDefBean, request, response)) {
						// Modifiable definitions are collected only while no refusal has been
						// seen. Once a refusal occurs, nothing is saved anyway, and the loop goes
						// on only to collect more refused titles.
						if (noModifyList.length() == 0)
							listMembersModifiable.add(repDefBean);
					} else {
						if (noModifyList.length() > 0) 
							noModifyList.append(", ");
						repDefBean.setLocale(request.getLocale().getLanguage());
						String title = repDefBean.getTitle4UI();
						noModifyList.append(title);
					}
				}
			}

			// Changes are saved only after every matching definition has passed the check, so a
			// refusal leaves all definitions unchanged.
			if (noModifyList.length() == 0) { 
				for (ReportDefinitionBean repDefBean : listMembersModifiable) {
					repDefBean.removeAndUpdateTags(tagList, language);
					TDBReportDefinitionResourceOperations.replaceReportDefinition(model2, getServletContext(), repDefBean);
				}				
				Explorer.getTags(model2, request, response);
				return;
			}
			
			// Same refusal response as the other tag handlers: encoded errMsg header, new CSRF
			// nonce and status 420.
			String clientMsg = SGSMessages.getClientString("WebUI_Resource_No_Permission", request, new Object[]{noModifyList.toString()});
			response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
			response.setHeader("errMsg", Utils.encodeURIComponent(clientMsg));
			response.setStatus(420);						

        } catch (Exception e) {
			repDefLogger.error(e.getMessage(), e);        	
			response.setStatus(420);
        }
    }

    /**
     * Forwards to the add-to-dashboard JSP, giving it the application URL and the index of the
     * report to add as request attributes.
     */
    protected void addToDashboard(final HttpServletRequest request, final HttpServletResponse response, int reportDefinitionIndex) throws ServletException, IOException, ModelHandleException
    {
        request.setAttribute("serverPath", AppConfiguration.getInstance().getAppURL());
        request.setAttribute("reportIndex", reportDefinitionIndex);
        request.getRequestDispatcher(ADD_TO_DASHBOARD_JSP).forward(request, response);

    }

    /**
     * Forwards to the shared add/edit JSP. The attribute isAddPage is the string "True", not a
     * boolean, and whether query editing is allowed comes from the application configuration.
     */
    protected void showAddReportDefinitionPage(final HttpServletRequest request, final HttpServletResponse response, final UserAccountBean userAccount) throws ServletException, IOException, ModelHandleException
    {
        repDefLogger.trace("showAddQuery: Displaying the add/update query page");
        request.setAttribute("isAddPage", "True");
        request.setAttribute("supportQueryEditing", AppConfiguration.getInstance().shouldAllowQueryEditing());
        final RequestDispatcher rd = request.getRequestDispatcher(REPDEF_ADD_EDIT_JSP);
        repDefLogger.trace(SGSMessages.getString("Redirect_message", new String[] { REPDEF_ADD_EDIT_JSP }));
        rd.forward(request, response);
    }

    /**
     * This method shows the page for user to change the metamodel for the new query editor
     * 
     * @throws ModelHandleException
     */
    protected void switchMetamodel(final HttpServletRequest request, final HttpServletResponse response, final UserAccountBean userAccount) throws ServletException, IOException, ModelHandleException
    {

        // get the jsonarray of groups
        String groupJSON = getMetamodelGroups(request, response, userAccount);
        // A null result means either that no endpointURL was given or that getMetamodelGroups
        // already set an error status, so nothing is forwarded.
        if (groupJSON == null) {
            return; // errors were handled in the internal method
        }
        request.setAttribute("groupsJSON", groupJSON);
        final RequestDispatcher rd = request.getRequestDispatcher(BUILD_QUERY_METAMODEL_JSP);
        rd.forward(request, response);
    }

    /**
     * This method returns the list of metamodel groups in the format of the JSON
     * 
     * @throws ModelHandleException
     */
    protected String getMetamodelGroups(final HttpServletRequest request, final HttpServletResponse response, final UserAccountBean userAccount) throws ServletException, IOException, ModelHandleException
    {
    	// Only the first endpointURL value is used; if the parameter is absent, null is returned
    	// without setting any status or header.
    	String query[] = (String[]) request.getParameterMap().get("endpointURL");
    	String givenEndpointURL = query == null ? null : query[0];
        if (givenEndpointURL == null) {
            return null;
        }
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
        repDefLogger.trace("showBuildQuery: Refreshing metamodel explorer");
        
		// The endpoint URL is turned into a store index to look up the endpoint bean; the rest of
		// the method uses the bean's own URL.
		EndpointBean eb = model2.getEndpoint(Utils.urlToIndex(givenEndpointURL));
		
		boolean userIsAdmin = request.isUserInRole("ReportManager") || request.isUserInRole("JazzAdmins");
		// Advanced editing is allowed for everyone unless the endpoint restricts query editing, in
		// which case only administrators get it.
		request.setAttribute("canEditAdvanced", eb.isQueryEditRestricted() ? userIsAdmin : true);
		
		request.setAttribute("isSqlDwDataSource", DataSourceTypeRegistry.isSqlDwDataSource(eb));
		request.setAttribute("isSparqlLqeDataSource", DataSourceTypeRegistry.isSparqlLqeDataSource(eb));
		
        request.setAttribute("hasProjects", true);
        final String endpointURL = eb.getEndpointURL();

        // get the groups of metamodel for the datasource
        IMetaModelManager metaModelManager = MetaModelManager.getInstance();
        // Groups and metamodels are cached by the metamodel manager under the endpoint URL; both
        // must be present and non-empty for the explorer to be built.
        List<IUIGroup> groups = metaModelManager.getEndpointGroups().get(endpointURL);
        Map<String, IMetaModel> metaModels = metaModelManager.getMetaModelsForEndpointURL(endpointURL);

        // update metamodel, if list is empty.
        if (groups == null || groups.size() == 0 || metaModels == null || metaModels.size() == 0) {
            // If either lookup is empty, the endpoint's metamodel is updated once and both lookups
            // are read again.
            EndpointUtil.updateEndpointMetaModel(eb, request, null, EndpointUtil.EndpointUpdateAction.Update);
            groups = metaModelManager.getEndpointGroups().get(endpointURL);
            metaModels = metaModelManager.getMetaModelsForEndpointURL(endpointURL);
        }
        // If the refresh still leaves them empty, the client gets status 400 with an encoded
        // errMsg header and a new CSRF nonce, and null is returned.
        if (groups == null || groups.size() == 0 || metaModels == null || metaModels.size() == 0) {
        	String msg = SGSMessages.getClientString("WebUI_RefreshDataSourceFailed", request);
            response.setHeader("errMsg", Utils.encodeURIComponent(msg));
            response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return null;
        }
        //check metamodel loading for failures
        final int loadingErrorCount = metaModelManager.getEndpointLoadingErrors(endpointURL);
        // Loading errors do not stop the page: a non-zero count becomes a localized warning
        // attribute, and the groups are still returned.
        if (loadingErrorCount > 0) {
            String msg = SGSMessages.getClientString("WebUI_LoadingDataSourceErrors", request, new Object[] { loadingErrorCount });
            request.setAttribute("loadingWarningMessage", msg);
        }
        return getJSONArrayOfGroups(groups, metaModels, request.getLocale(), eb);
    }

    /**
     * This method returns a JSON Array of the groups of the metamodel
     */
    protected String getJSONArrayOfGroups(final List<IUIGroup> groups, Map<String, IMetaModel> metaModels, final Locale locale, final EndpointBean ep)
    {

        // Hidden groups produce no output. A visible group is also skipped when it has no sorted
        // types or when every type in it is hidden.
        JSONArray jsonGroups = new JSONArray();

        for (IUIGroup group : groups) {
            if (!group.isHidden()) {
                JSONObject jsonGroup = new JSONObject();
                String name = group.getName();
                jsonGroup.put("name", name);
                // The id is the group name with spaces removed; for example, "Work Items" gives
                // "WorkItems". Other whitespace is kept.
                jsonGroup.put("id", name.replace(" ", ""));
                jsonGroup.put("label", group.getDisplayName(locale));
                jsonGroup.put("isAbstract", true);

                // skip the group if all its types are hidden.
                final List<IMetaType> types = group.getSortedTypes(metaModels, locale);
                if (types == null || types.isEmpty()) {
                    continue;
                }
                boolean allHidden = true;
                for (final IMetaType type : types) {
                    if (!type.isHidden()) {
                        allHidden = false;
                        break;
                    }
                }
                if (allHidden) {
                    continue;
                }

                // Each kept group is written as an abstract node whose children are the type nodes
                // built by processJSONForTypes. The array is serialized in compact form.
                JSONArray jsonChildren = processJSONForTypes(types, locale, ep);
                if (jsonChildren != null) {
                    jsonGroup.put("children", jsonChildren);
                }
                jsonGroups.add(jsonGroup);
            }
        }
        return jsonGroups.toString(false);
    }

    /**
     * This method takes in a List of MetaTypes and returns the JSONObject for the MetaTypes
     */
    protected JSONArray processJSONForTypes(final List<IMetaType> types, final Locale locale, final EndpointBean ep)
    {

        JSONArray jsonChildren = new JSONArray();

        // Metric nodes are keyed by their label, so all primary types whose related types give the
        // same label add their trend children to one node.
        Map<String, JSONObject> mapTypeGroupToJSON = new HashMap<String, JSONObject>();

        for (IMetaType metaType : types) {

            if (!metaType.isPrimary()) {
                continue;
            }

            List<IMetaType> relatedTypes = metaType.getRelatedMetaTypes();
            
            if (relatedTypes != null && !relatedTypes.isEmpty() && metaType.getMetricsDateProperty() != null) {
                List<MetricTrends.Trend> trends = metaType.getMetricTrends();
                String metricsGroupName = null;
                // A single related type supplies the label directly. With two or more, a localized
                // message is built from the display names of the first two only.
                if (relatedTypes.size() == 1) {
                    metricsGroupName = relatedTypes.get(0).getDisplayName(locale);
                } else {

                    metricsGroupName = SGSMessages.getClientString("WebUI_MultipleArtifacts", locale, new Object[] { relatedTypes.get(0).getDisplayName(locale), relatedTypes.get(1).getDisplayName(locale) }); 

                }


                // The first type with a given label creates the node and adds it to the output.
                // Later types with that label reuse the node, overwriting its name, id and date
                // domain and appending to its children.
                JSONObject jsonType = mapTypeGroupToJSON.get(metricsGroupName);
                if (jsonType == null) {
                    jsonType = new JSONObject();
                    mapTypeGroupToJSON.put(metricsGroupName, jsonType);
                    jsonChildren.add(jsonType);
                }
                String relatedShortIds = metaType.getRelatedShortIds();
                jsonType.put("name", relatedShortIds);
                jsonType.put("label", metricsGroupName);
                // The id replaces each ", " in the related short ids with "_"; for example, "A, B"
                // gives "A_B".
                jsonType.put("id", relatedShortIds.replace(", ", "_"));
                jsonType.put("metricsDateDomain", metaType.getMetricsDateProperty().getOwner().getShortID());
                jsonType.put("isAbstract", true);
                JSONArray trendChildren = (JSONArray) jsonType.get("children");
                if (trendChildren == null) {
                    trendChildren = new JSONArray();
                    jsonType.put("children", trendChildren);
                }

                // Each trend of the type becomes its own child node, labeled with the localized
                // trend name and keeping the type's display name as fullLabel.
                for (MetricTrends.Trend trend : trends) {
                    JSONObject jsonTrend = createJSONNodeForMetaType(metaType, locale, ep, trend);
                    if (jsonTrend != null) {
                        trendChildren.add(jsonTrend);
                    }
                }

            } else {
                JSONObject jsonType = createJSONNodeForMetaType(metaType, locale, ep, null);
                if (jsonType != null) {
                    jsonChildren.add(jsonType);
                }
                // Setting allowMultiple after the node is built replaces the true value that
                // createJSONNodeForMetaType sets for a type with a metrics date property but no
                // related types.
                jsonType.put("allowMultiple", false);
            }
        }

        return jsonChildren;
    }

    /**
     * Fills one type node with its name, short id, labels, reference property, required project
     * types, project table and metric date fields. It recurses through processJSONForTypes for
     * subtypes, so the output nests as deep as the subtype tree.
     */
    private JSONObject createJSONNodeForMetaType(final IMetaType metaType, final Locale locale, final EndpointBean ep, final MetricTrends.Trend trend)
    {
        JSONObject jsonType = new JSONObject();
        jsonType.put("name", metaType.getName());
        jsonType.put("id", metaType.getShortID());

        if (metaType.getDescription(locale) != null) {
            jsonType.put("description", metaType.getDescription(locale));
        }

        // With a trend, the node's label is the localized trend and fullLabel holds the type's
        // display name; without one, label is the display name.
        if (trend != null) {
            String localizedTrend = MetricTrends.getLocalizedTrend(trend, locale);
            jsonType.put("label", localizedTrend);
            jsonType.put("fullLabel", metaType.getDisplayName(locale));
        } else {
            jsonType.put("label", metaType.getDisplayName(locale));
        }
        jsonType.put("relatedId", metaType.getRelatedShortIds());

        if (metaType.getTypeProperty() != null) {
            jsonType.put("typeAttributeID", metaType.getTypeProperty().getShortID());
        }
        jsonType.put("hasRelationships", metaType.hasRelationships(null));
        jsonType.put("isHidden", metaType.isHidden());
        
        // refID uses the reference ID property when it exists and otherwise the URL property; if
        // neither exists, no refID is written.
        if (metaType.getReferenceIDProperty() != null) {
            jsonType.put("refID", metaType.getReferenceIDProperty().getShortID());
        } else if (metaType.getURLProperty() != null) {
            jsonType.put("refID", metaType.getURLProperty().getShortID());
        }
        
        // Required project types are joined with commas in the set's iteration order; for example,
        // a set of "a" and "b" gives "a,b", or "b,a" if the set yields that order.
        StringBuilder requiredProjectTypes = new StringBuilder();
        Set<String> projectTypes = metaType.getRequiredProjectTypes();
        for (String projectType : projectTypes) {
            if (requiredProjectTypes.length() > 0) {
                requiredProjectTypes.append(',');
            }
            requiredProjectTypes.append(projectType);
        }
        jsonType.put("requiredProjectTypes", requiredProjectTypes.toString());

        Map<String, String> projectIdNameMap = metaType.getProjectIdNameTable();
        // The project table becomes an array of projectId/projectName objects, and the key is
        // omitted when the table is null.
        if (projectIdNameMap != null) {
            JSONArray projectArray = new JSONArray();

            for (String projectId : projectIdNameMap.keySet()) {
                JSONObject projectIdName = new JSONObject();
                String projectName = projectIdNameMap.get(projectId);
                projectIdName.put("projectId", projectId);
                projectIdName.put("projectName", projectName);
                projectArray.add(projectIdName);
            }
            jsonType.put("projectidname", projectArray);
        }

        if (metaType.getMetricsDateProperty() != null) {
            // The source of the date join is the metrics date property of the type that owns this
            // type's date property. The target is this type's own date property, and the owner's
            // short id is the domain.
            jsonType.put("metricsDateSrc", ((IMetaType) metaType.getMetricsDateProperty().getOwner()).getMetricsDateProperty().getShortID());
            jsonType.put("metricsDateTrg", metaType.getMetricsDateProperty().getShortID());
            jsonType.put("metricsDateDomain", metaType.getMetricsDateProperty().getOwner().getShortID());
            jsonType.put("allowMultiple", true);
        }

        // Subtypes are filtered by the same rules, so a non-primary subtype does not appear under
        // its parent.
        List<IMetaType> subTypes = metaType.getSubTypes();
        if (subTypes != null && subTypes.size() > 0) {
            JSONArray jsonSubTypes = processJSONForTypes(subTypes, locale, ep);
            if (jsonSubTypes != null) {
                jsonType.put("children", jsonSubTypes);
            }
        }
        return jsonType;
    }
}
