/*
 * Adds UI handlers on top of the model-layer Query servlet: the add and build query pages, a
 * metamodel explorer refresh, query variable validation, an edit-page refresh and bulk tag add or
 * remove. Each handler takes the resource store from the servlet context attribute "model2", fills
 * request attributes and forwards to a JSP, or sets a status. The add and build pages share
 * getDuplicatedBean to prefill the form from an existing query under a unique title. Failures show
 * up as a 400 with an encoded errMsg header during validation, as status 420 during tagging, or as
 * a message on the re-rendered edit page.
 */
package com.ibm.team.integration.reporting.ui.services;

import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.MessageUtilForJsp;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.common.utils.StringtemplateUtil;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.StringTemplateDataType;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.JRSServletUtil;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.ui.messages.SGSMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class Query extends com.ibm.team.integration.reporting.model.services.Query {
    private static final long     serialVersionUID               = 4703750631812712866L;
    /**
     * Logs under this subclass's own name, separate from any logger in the superclass.
     */
    private static Logger         queryLogger                    = Logger
                                                                         .getLogger(com.ibm.team.integration.reporting.ui.services.Query.class
                                                                                 .getName());

    private static final String   JSP_ROOT                       = "/WEB-INF/jsp";
    /**
     * JSP targets for the forwards below; they are resolved against the web application root,
     * under WEB-INF, so clients cannot request them directly.
     */
    private static final String   QUERY_JSP                      = JSP_ROOT + "/query-page.jsp";
    private static final String   BUILD_QUERY_JSP                = JSP_ROOT + "/query-builder/build-query-page.jsp";
    private static final String   BUILD_QUERY_METAMODEL_JSP      = JSP_ROOT + "/query-builder/metamodel-explorer-page.jsp";

    private static final String   VARIABLES_JSP                  = JSP_ROOT + "/query-variables.jsp";

    /**
     * The parameter names include the "[]" suffix as the client sends them. validateQuery reads
     * names, labels and types as parallel arrays matched by index.
     */
    private static final String   PARAM_VARIABLENAMES            = "variableNames[]";
    private static final String   PARAM_VARIABLELABELS           = "variableLabels[]";
    private static final String   PARAM_VARIABLETYPES            = "variableTypes[]";

    protected void showAddQuery(HttpServletRequest request,
                                HttpServletResponse response,
                                UserAccountBean userAccount) throws ServletException,
                                                            IOException,
                                                            SGGeneralException {
        // Precondition: the servlet context must hold an ITDBResourceStore under "model2"; the
        // endpoint lookup below calls it at once.
        ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext()
                                                                                 .getAttribute("model2");

        queryLogger.trace("showAddQuery: Displaying the add/update query page");

        // set query endpoint list
        ListBean endpointList = resourceStore.getEndpointList(null);
        ResourceBean[] endpoints = endpointList.getMembers();
        // endpointURLs runs parallel to endpoints: each entry is the URL built from the endpoint
        // at the same position via its index.
        String[] endpointURLs = new String[endpoints.length];
        for (int i = 0; i < endpoints.length; i++) {
            endpointURLs[i] = Utils.indexToEndpointUrl(((EndpointBean) endpoints[i]).getIndex());
        }

        // Allow copying/updating of an existing query to be a new query
        QueryBean copiedBean = this.getDuplicatedBean(request, response, resourceStore);
        // Without a copy source, the form starts from a bean built on an empty map. Visibility is
        // forced to "private" in both cases, so a copy of a shared query also starts private.
        QueryBean newQuery = (copiedBean == null) ? new QueryBean(Collections.EMPTY_MAP)
                                                  : copiedBean;
        newQuery.setVisibility("private");

        request.setAttribute("query", newQuery);
        request.setAttribute("resourceBean", newQuery);
        request.setAttribute("endpoints", endpointList);
        request.setAttribute("endpointURLs", endpointURLs);
        // A fresh CSRF nonce is generated each time the page is rendered.
        request.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce()); // NOPMD
        // When copying, the copied query's endpoint is passed so the primary datasource can follow
        // it; a new query passes null.
        JRSServletUtil.setPrimaryDatasourceInRequest(request,
                                                     resourceStore,
                                                     endpointURLs,
                                                     copiedBean == null ? null
                                                                        : copiedBean.getEndpoint());
        request.setAttribute("supportQueryEditing",
                             AppConfiguration.getInstance().shouldAllowQueryEditing());

        request.getRequestDispatcher(QUERY_JSP).forward(request, response);
    }

    /**
     * Prepares the request exactly as showAddQuery does and differs only in the JSP it forwards
     * to, so changes to one usually belong in both.
     */
    protected void showBuildQuery(HttpServletRequest request,
                                  HttpServletResponse response,
                                  UserAccountBean userAccount) throws ServletException,
                                                              IOException,
                                                              SGGeneralException {
        ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext()
                                                                                 .getAttribute("model2");

        queryLogger.trace("showBuildQuery: Displaying the build query page");

        // set query endpoint list
        ListBean endpointList = resourceStore.getEndpointList(null);
        ResourceBean[] endpoints = endpointList.getMembers();
        String[] endpointURLs = new String[endpoints.length];
        for (int i = 0; i < endpoints.length; i++) {
            endpointURLs[i] = Utils.indexToEndpointUrl(((EndpointBean) endpoints[i]).getIndex());
        }

        // Allow copying/updating of an existing query to be a new query
        QueryBean copiedBean = this.getDuplicatedBean(request, response, resourceStore);

        QueryBean newQuery = (copiedBean == null) ? new QueryBean(Collections.EMPTY_MAP)
                                                  : copiedBean;
        newQuery.setVisibility("private");

        request.setAttribute("query", newQuery);
        request.setAttribute("resourceBean", newQuery);
        request.setAttribute("endpoints", endpointList);
        request.setAttribute("endpointURLs", endpointURLs);
        request.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce()); // NOPMD
        JRSServletUtil.setPrimaryDatasourceInRequest(request,
                                                     resourceStore,
                                                     endpointURLs,
                                                     copiedBean == null ? null
                                                                        : copiedBean.getEndpoint());
        request.setAttribute("supportQueryEditing",
                             AppConfiguration.getInstance().shouldAllowQueryEditing());

        request.getRequestDispatcher(BUILD_QUERY_JSP).forward(request, response);
    }

    /**
     * Method to duplicate a bean.  Useful for the edit and add new pages.
     *
     * @param request
     * @param response
     * @param resourceStore
     * @return copy of the query bean to copy from, or null if there is none
     * @throws IOException
     */
    protected QueryBean getDuplicatedBean(HttpServletRequest request,
                                          HttpServletResponse response,
                                          ITDBResourceStore resourceStore) throws IOException {
        // With no source query to copy from, returns null and the callers fall back to an empty
        // bean.
        QueryBean copyFromBean = this.getCopyFromBean(request, response, resourceStore);
        if (copyFromBean == null) {
            return null;
        }

        // The title change and migration below act on this new bean, not on the source bean
        // object.
        QueryBean copiedBean = new QueryBean(copyFromBean);

        // Need to retitle the copied bean and need to store the rdf:data-type
        String unqueTitle = this.getUniqueQueryCopyTitle(copiedBean.getTitle(), request);
        // The title is replaced only when the unique title differs from the current one.
        if (!unqueTitle.equals(copiedBean.getTitle())) {
            copiedBean.setTitle(unqueTitle);
        }
        // Migration runs before data types are taken from the request, so setDataTypes works on
        // the migrated bean.
        copiedBean.migrateSparqlQueryToTemplate();
        QueryIndividual.setDataTypes(request, copiedBean);

        return copiedBean;
    }

    protected void switchMetamodel(HttpServletRequest request,
                                   HttpServletResponse response,
                                   UserAccountBean userAccount) throws ServletException,
                                                               IOException,
                                                               ModelHandleException {
    	Map<String, String[]> parameters = request.getParameterMap();
    	
        // Only the first endpointURL value is used; if it is null, the method returns without
        // forwarding anything.
        String dataSourceURL = parameters.get("endpointURL")[0];
        if (dataSourceURL == null) {
            return;
        }
        
        ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext()
                .getAttribute("model2");

        queryLogger.trace("showBuildQuery: Refreshing metamodel explorer");            

        // The endpoint is looked up by the index parsed back from its URL.
        EndpointBean dataSource = resourceStore.getEndpoint(Utils.urlToIndex(dataSourceURL));
        request.setAttribute("isSqlDwDataSource", DataSourceTypeRegistry.isSqlDwDataSource(dataSource));
        // hasProjects is set from the same SQL DW check as isSqlDwDataSource, so the two
        // attributes always hold the same value.
        request.setAttribute("hasProjects", DataSourceTypeRegistry.isSqlDwDataSource(dataSource));
        
        // Scans the group map for the key equal to this endpoint's URL and stops at the first
        // match; if none matches, "groups" is left unset.
        for (String endpointURL : MetaModelManager.getInstance().getEndpointGroups().keySet()) {
        	if (endpointURL != null && dataSource.getEndpointURL().equals(endpointURL)) {
        		request.setAttribute("groups", MetaModelManager.getInstance().getEndpointGroups().get(endpointURL));
        		break;
        	}
        }
        
        // The metamodels are fetched by the endpoint's own URL rather than by the raw parameter.
        Map<String, IMetaModel> metaModels = MetaModelManager.getInstance().getMetaModelsForEndpointURL(dataSource.getEndpointURL());
        request.setAttribute("metaModels", metaModels);
        request.getRequestDispatcher(BUILD_QUERY_METAMODEL_JSP).forward(request, response);

    }
    
    @Override
    protected void listQueries(HttpServletRequest request,
                               HttpServletResponse response,
                               UserAccountBean userAccount,
                               String contentType) throws ServletException,
                                                  IOException,
                                                  SGGeneralException {
        queryLogger.trace("listQueries: listing queries");
        
        // An explicit contentType from the caller takes precedence over the Accept header.
        String acceptContent = null;
        if (contentType != null) {
            acceptContent = contentType;
        } else {
            acceptContent = request.getHeader("Accept");
        }
        String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
        
        // When no RDF format can be derived, as with a plain browser Accept header, the client is
        // redirected to the queries tab of the explore page; otherwise the superclass produces the
        // RDF listing.
        if (rdfDataFormat == null) {
            response.sendRedirect("explore#queries");
        } else {
            super.listQueries(request, response, userAccount, contentType);
        }
        
        
    }
    
    protected void validateQuery(HttpServletRequest request,
                                 HttpServletResponse response) throws IOException, ServletException {
    	
        Map<String, String[]> parameters = request.getParameterMap();
        
        // A missing query parameter leaves the empty default, and the method then returns without
        // writing a body or changing the status.
        String query = "";
        if (parameters != null && (parameters.get("query") != null)) {
        	query = parameters.get("query")[0];
        }

        queryLogger.debug("doGet: query to process = " + query); //$NON-NLS-1$
        
        if (query == null || query.length() <= 0) {
            return;
        }

        // Perform validation checks. If any fail, return 400 w/error msg as header
        try {
            List<String> vars = null;

            String[] getTempVarVal = parameters.get("getTempVar");
			// Only the exact string "true" selects this path, which reads variables from the
			// template text and never looks up an endpoint.
			if (getTempVarVal != null && getTempVarVal[0].equals(Boolean.TRUE.toString())) {
				vars = StringtemplateUtil.getVariables(query);
			} else {
				EndpointBean endpoint = null;
				// In this branch the endpointURL parameter is read by index, so it must be
				// present.
				String endpointURL = parameters.get("endpointURL")[0];
				
				ITDBResourceStore resStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
				if (resStore != null && endpointURL != null) {
					// Lookup failures are swallowed, and variable extraction then proceeds with a
					// null endpoint.
					try {
						endpoint = resStore.getEndpoint(Utils.urlToIndex(endpointURL));
					} catch (Exception e) {
						endpoint = null;
					}
				}
				String[] isTemplated = parameters.get("isTemplated");
				if (isTemplated != null && isTemplated[0].equals(Boolean.TRUE.toString())) {
					// Template variables from the parameters are substituted first, and variables
					// are then read from the expanded query text.
					Map<String, Object> templateVarMap = Utils.getTemplatevarMap(parameters);
					String updatedQuery = StringtemplateUtil.getTemplateString(query, templateVarMap);
					if (updatedQuery != null) {
						vars = Utils.getVarsFromQueryString(updatedQuery, endpoint);
					}
				} else {
					vars = Utils.getVarsFromQueryString(query, endpoint);
				}
			}
            
            String[] variables = vars.toArray(new String[vars.size()]);

            // Get variables and their labels and types. NOTE: These are coming ONLY from request params.
            String[] parameterNames = request.getParameterValues(PARAM_VARIABLENAMES);
            // Missing name, label or type arrays become empty arrays, so the matching loop below
            // treats every query variable as unmatched.
            if (parameterNames == null) {
                parameterNames = new String[0];
            }
            String[] parameterLabels = request.getParameterValues(PARAM_VARIABLELABELS);
            if (parameterLabels == null) {
                parameterLabels = new String[0];
            }
            String[] parameterTypes = request.getParameterValues(PARAM_VARIABLETYPES);
            if (parameterTypes == null) {
                parameterTypes = new String[0];
            }
            
            List<VariableBean> dataTypes = new ArrayList<VariableBean>();
            
            // Ensure any variable names (from controller input) are converted to lower for our comparisons.
            List<String> uiVariables = new ArrayList<String>(parameterNames.length);
            for (String paramName : parameterNames) {
                uiVariables.add(paramName.toLowerCase(Locale.ENGLISH));
            }

            // Example: query variables ["Name","age"], UI names ["name"], types ["xsd:int"],
            // labels ["Full name"]. "Name" matches at index 0 and gets xsd:int, label "Full name",
            // position 0. "age" has no match and gets xsd:string with label "age", position 1.
            // Both position arguments equal i, because each pass adds exactly one bean. Labels and
            // types must have at least as many entries as names for the indexed reads to work.
            for (int i = 0; i < variables.length; i++) {
                // lookup each eval'ed variable from the request params to ensure we use label/dataType set within UI for any matching variables
                int existing = uiVariables.indexOf(variables[i].toLowerCase(Locale.ENGLISH));
                if (existing >= 0) {
                    // Matching UI variable found, store variable pieces from UI.
                    dataTypes.add(new VariableBean(variables[i], parameterTypes[existing], parameterLabels[existing], i));
                } else {
                    // No UI variable found, set the default data type and label.
                    dataTypes.add(new VariableBean(variables[i], "xsd:string", variables[i], dataTypes.size()));
                }
            }

            // The JSP receives the resolved variables, a legacy flag of "false", and the supported
            // type prefixes with their label keys.
            request.setAttribute("queryDataTypes", dataTypes);
            request.setAttribute("legacyQuery", "false");
            request.setAttribute("dataTypes", XSDTypeMap.SUPPORTED_PREFIXED_DATA_TYPES);
            request.setAttribute("dataTypesLabels", XSDTypeMap.SUPPORTED_DATA_TYPES_LABEL_KEYS);
            request.getRequestDispatcher(VARIABLES_JSP).forward(request, response);
            // Success, formatted result returned here, avoid code below.
            return;

        } catch (SGGeneralException e) {
            // This exception message has already been translated and formatted.
            String msg = e.getTranslatedExceptionCodeMsg();
            queryLogger.error(msg, e);
            // CR and LF are replaced with spaces so the message stays on one header line, and it
            // is then URI-encoded before being set as the errMsg header.
            msg = msg.replace('\n', ' ');
            msg = msg.replace('\r', ' ');
            response.setHeader("errMsg", Utils.encodeURIComponent(msg));
            // Only SGGeneralException is turned into a 400; any other exception from the block
            // above propagates to the caller.
            response.setStatus(400);
        }
    }

    protected void refreshQuery(HttpServletRequest request,
                                HttpServletResponse response,
                                int queryIndex,
                                UserAccountBean userAccount) throws ServletException,
                                                            IOException {

        queryLogger.trace("showUpdateQuery: Displaying the add/update query page, index = " +
                          queryIndex);
        ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext()
                                                                                 .getAttribute("model2");

        // Passed as the owner when the form parameters are turned into a query bean.
        String ownerURL = HttpUtil.getUserURL(userAccount);

        Map<String, String[]> parameters = request.getParameterMap();

        // Upon an error in the request, render the page with the error exceptions
        try {
            // The first attempt passes true as the fifth argument. If anything in this block
            // throws, the catch rebuilds the bean with false so the form can still show what was
            // entered.
            QueryBean tempBean = Utils.paramToQueryBean(parameters,
                                                        resourceStore,
                                                        queryIndex,
                                                        ownerURL,
                                                        true,
                                                        null,
                                                        request.getLocale(),
                                                        userAccount);

            // go to edit query page with default values
            request.setAttribute("queryBean", tempBean);
            request.setAttribute("endpointListBean", resourceStore.getEndpointList(null));
            request.setAttribute("messageBundleUtil", new MessageUtilForJsp(request));
            request.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce()); // NOPMD
            request.setAttribute("xsdTypeMap", XSDTypeMap.getInstance());
            request.setAttribute("tempTypeMap", StringTemplateDataType.getInstance());

            // The right-hand banner attribute is set only when authentication is enabled;
            // otherwise it is an empty string.
            if (AppConfiguration.getInstance().isAuthenticationEnabled()) {
                request.setAttribute("sparqlgateway_BannerRight",
                                     "com.ibm.rational.reporting.sparqlgateway.BannerRight");
            } else {
                request.setAttribute("sparqlgateway_BannerRight", "");
            }
            // "False" tells the shared add/edit page to render in edit mode.
            request.setAttribute("isAddPage", "False");

            // redirect to the edit page
            RequestDispatcher rd = request.getRequestDispatcher("/WEB-INF/pages/add_edit_query.jspx");
            queryLogger.trace(SGSMessages.getString("Redirect_message",
                                                    new String[]{"/WEB-INF/pages/add_edit_query.jspx"}));
            rd.forward(request, response);

        } catch (Exception e) {
            String msg = "";
            String clientMsg = "";
            // An SGGeneralException supplies its own log and client messages. Any other exception
            // gets the "Query_UpdateQuery_catchAnException" message filled with the exception's
            // class name.
            if (e instanceof SGGeneralException) {
                msg = e.getMessage();
                clientMsg = ((SGGeneralException) e).getClientMessage(request);
            } else {
                msg = ErrorMsgWithCode.getExceptionMsg("Query_UpdateQuery_catchAnException",
                                                       new String[]{e.getClass().getName()});
                clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Query_UpdateQuery_catchAnException",
                                                                   request,
                                                                   new Object[]{e.getClass()
                                                                                 .getName()});
            }
            queryLogger.error(msg, e);
            QueryBean tempBean = null;
            // If this second attempt also fails, the error is only logged, and queryBean and
            // endpointListBean stay unset while the page is still rendered.
            try {
                // create a query bean with data entered in the form
                tempBean = Utils.paramToQueryBean(parameters,
                                                  resourceStore,
                                                  queryIndex,
                                                  ownerURL,
                                                  false,
                                                  null,
                                                  request.getLocale(),
                                                  userAccount);

                if (tempBean != null) {
                    request.setAttribute("queryBean", tempBean);
                }

                request.setAttribute("errMsg", clientMsg);
                request.setAttribute("endpointListBean", resourceStore.getEndpointList(null));
            } catch (Exception e1) {
                queryLogger.error(e1);
            }

            request.setAttribute("messageBundleUtil", new MessageUtilForJsp(request));
            request.setAttribute("xsdTypeMap", XSDTypeMap.getInstance());
            request.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce()); // NOPMD
            if (AppConfiguration.getInstance().isAuthenticationEnabled()) {
                request.setAttribute("sparqlgateway_BannerRight",
                                     "com.ibm.rational.reporting.sparqlgateway.BannerRight");
            } else {
                request.setAttribute("sparqlgateway_BannerRight", "");
            }
            request.setAttribute("isAddPage", "False");

            // errMsg is set again outside the inner try, so the client message reaches the page
            // even when the rebuild above threw before its own assignment.
            request.setAttribute("errMsg", clientMsg);

            // The error path forwards to the same add/edit page as the success path, with the
            // error message attached.
            RequestDispatcher rd = request.getRequestDispatcher("/WEB-INF/pages/add_edit_query.jspx");
            queryLogger.trace(SGSMessages.getString("Redirect_message",
                                                    new String[]{"/WEB-INF/pages/add_edit_query.jspx"}));
            rd.forward(request, response);
        }

    }

    protected void tagSelected(String userURL, HttpServletRequest request, HttpServletResponse response) throws IOException {
        ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
        Map<String, String[]> parameters = request.getParameterMap();
        // The tag parameter is a comma-separated list: "a,b" gives ["a","b"], and "a,,b" keeps an
        // empty tag in the middle.
        String tags = parameters.get("tag")[0];
        List<String> tagList = new ArrayList<String>();
        for (String tag : tags.split(",")) {
            tagList.add(tag);
        }
        // The new tags are registered in the store before any selection is processed, so they are
        // added even when no query is selected.
        resourceStore.addTags(tagList);
        try {
            String[] selections = parameters.get("selections");
            // With no selections, the method only returns the current tag list.
            if (selections == null || selections.length == 0) {
                com.ibm.team.integration.reporting.ui.services.Explorer.getTags(resourceStore, request, response);
                return;
            }
            // selections[0] holds comma-separated query indexes such as "3,7". A non-numeric entry
            // throws NumberFormatException, which the catch turns into status 420.
            for (String ix : selections[0].split(",")) {
                int queryIndex = Integer.parseInt(ix);
                QueryBean queryBean = resourceStore.getQuery(queryIndex);
                // On the first query the user may not modify, the method returns at once. Queries
                // earlier in the list have already been saved, and nothing is rolled back.
                if (!Utils.checkModifiableResource(userURL, queryBean, request, response, true)) {
                    return;
                }
                List<String> tagsToAdd = tagList;
                List<String> ownedTags = queryBean.getTags();
                // List.addAll appends without checking for tags the query already has.
                ownedTags.addAll(tagsToAdd);
                queryBean.setTags(ownedTags);
                // Each query is saved as soon as it is updated, inside the loop.
                resourceStore.replaceQuery(queryBean, true);
            }
            com.ibm.team.integration.reporting.ui.services.Explorer.getTags(resourceStore, request, response);
        } catch (Exception e) {
            queryLogger.error(e);
            // Failures end with status 420 and no body written here.
            response.setStatus(420);
            return;
        }
    }

    protected void untagSelected(String userURL, HttpServletRequest request, HttpServletResponse response) throws IOException {
        ITDBResourceStore resourceStore = (ITDBResourceStore) getServletContext().getAttribute("model2");
        Map<String, String[]> parameters = request.getParameterMap();
        String tags = parameters.get("tag")[0];
        List<String> tagList = new ArrayList<String>();
        for (String tag : tags.split(",")) {
            tagList.add(tag);
        }
        // Unlike tagSelected, the store's tags are invalidated rather than added, and this happens
        // before any selection is processed.
        resourceStore.invalidateTags();
        try {
            String[] selections = parameters.get("selections");
            if (selections == null || selections.length == 0) {
                com.ibm.team.integration.reporting.ui.services.Explorer.getTags(resourceStore, request, response);
                return;
            }
            for (String ix : selections[0].split(",")) {
                int queryIndex = Integer.parseInt(ix);
                QueryBean queryBean = resourceStore.getQuery(queryIndex);
                // As in tagSelected, the first query the user may not modify stops the loop, and
                // queries already updated stay saved.
                if (!Utils.checkModifiableResource(userURL, queryBean, request, response, true)) {
                    return;
                }
                List<String> tagsToRemove = tagList;
                List<String> ownedTags = queryBean.getTags();
                // removeAll drops every occurrence of each listed tag, and tags the query does not
                // have are ignored.
                ownedTags.removeAll(tagsToRemove);
                queryBean.setTags(ownedTags);
                resourceStore.replaceQuery(queryBean, true);
            }
            com.ibm.team.integration.reporting.ui.services.Explorer.getTags(resourceStore, request, response);
        } catch (Exception e) {
            queryLogger.error(e);
            response.setStatus(420);
            return;
        }
    }

}
