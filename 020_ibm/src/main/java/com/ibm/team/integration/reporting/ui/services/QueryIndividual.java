/*
 * Serves the browser-facing pages for a single stored query on top of the model-layer servlet it
 * extends. Each handler that takes a query index reads the ITDBResourceStore from the
 * servlet-context attribute "model2" and looks the query up by that index. When the Accept value
 * (or, in showQuery, an explicit content type) yields no RDF data format, it fills request
 * attributes such as the query bean, endpoint list, CSRF nonce, banner name and data-type tables,
 * then forwards to a JSP or JSPX page. Otherwise it hands the request to the superclass.
 * Per-request data travels only in request attributes and response headers; the class holds
 * nothing but a static logger and page-path constants.
 */
package com.ibm.team.integration.reporting.ui.services;

import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.MessageUtilForJsp;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.StringTemplateDataType;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Extends the model-layer servlet of the same simple name, so the superclass has to be written
 * fully qualified to avoid the clash.
 */
public class QueryIndividual extends com.ibm.team.integration.reporting.model.services.QueryIndividual {

    private static final long serialVersionUID = -6180423501100825850L;

    private static Logger queryIndividualLogger = Logger.getLogger(QueryIndividual.class.getName());
    private static final String JSP_ROOT = "/WEB-INF/jsp";
    /**
     * Page for queries that have no query-builder output; showNewUpdateQuery picks between this
     * and QUERY_BUILDER_JSP.
     */
    private static final String QUERY_JSP = JSP_ROOT + "/query-page.jsp";
    private static final String QUERY_BUILDER_JSP = JSP_ROOT + "/query-builder/build-query-page.jsp";
    
    
    /**
     * Shows one query, looked up by its index in the store, or answers not-found when the store
     * returns null for that index.
     */
    @Override
    protected void showQuery(HttpServletRequest request,
            HttpServletResponse response, int queryIndex, String contentType)
            throws ServletException, IOException, SGGeneralException {
        
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext()
                .getAttribute("model2");
        queryIndividualLogger
                .trace(new StringBuilder(
                        "showQuery: Displaying query, index = ")
                        .append(queryIndex).toString());
        QueryBean queryBean = model2.getQuery(queryIndex);
        if (queryBean != null) {
            String acceptContent = null;
            // An explicit contentType from the caller wins over the request's Accept header, so a
            // caller can force a format regardless of what the client sent.
            if (contentType != null) {
                acceptContent = contentType;
            } else {
                acceptContent = request.getHeader("Accept");
            }
            
            //The Accept content may be HTML
            String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);

            // A null format means no RDF serialization was derived from the accepted content, so
            // an HTML page is rendered; any RDF format is served by the superclass.
            if (rdfDataFormat == null) {
                queryIndividualLogger.trace("Show query in html");
                UserAccountBean ownerAccount = HttpUtil
                        .getUserAccountFromRequest(request);
                // An anonymous request gives a null user URL, and Utils.checkModifiableResource
                // then decides modifiability without an owner.
                String userURL = (ownerAccount == null ? null
                        : HttpUtil.getUserURL(ownerAccount));
                boolean modifiable = Utils.checkModifiableResource(userURL,
                        queryBean, request, null);
                // The per-user result is stored on the bean before it is put in the request, so
                // the page reads it from the bean.
                queryBean.setModifiable(modifiable);
                
                request.setAttribute("queryBean", queryBean);
                request.setAttribute("messageBundleUtil", new MessageUtilForJsp(
                        request));
                // The same nonce value goes into the request attribute and the CSRF_KEY response
                // header, so the rendered page and the header carry one value.
                String nonce = NonceList24.generateCSRFNonce();
                request.setAttribute("CSRF_KEY", nonce);
                // With authentication enabled, the banner attribute holds a class-name string;
                // with it disabled, it is an empty string.
                if (AppConfiguration.getInstance()
                        .isAuthenticationEnabled()) {
                    request.setAttribute(
                            "sparqlgateway_BannerRight",
                            "com.ibm.rational.reporting.sparqlgateway.BannerRight");
                } else {
                    request.setAttribute(
                            "sparqlgateway_BannerRight", "");
                }
                /* Show the query page. */
                RequestDispatcher rd = request
                        .getRequestDispatcher("/WEB-INF/pages/show_query.jspx");
                queryIndividualLogger.trace(SGSMessages.getString(
                        "Redirect_message", new String[] { "/WEB-INF/pages/show_query.jspx" }));
                // The header is set before forward because, once the forwarded page commits the
                // response, further header changes have no effect.
                response.setHeader("CSRF_KEY", nonce);
                rd.forward(request, response);
            } else {
            	super.showQuery(request, response, queryIndex, contentType);
            }
        } else {
            // A null bean for the index yields a not-found response built from the
            // "ResourceNonFound" code and a client message localized for this request.
            HttpServletErrHandler.notFound(
                    request,response,ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",request),null);
        }
    }
    

    /**
     * Renders the edit page for an existing query. Unlike showQuery, it always reads the Accept
     * header and computes the modifiable flag before choosing between HTML and RDF.
     */
    @Override
    protected void showNewUpdateQuery(HttpServletRequest request,
            HttpServletResponse response, int queryIndex,
            UserAccountBean userAccount) throws ServletException, IOException,
            SGGeneralException {
    	
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext()
                .getAttribute("model2");

        queryIndividualLogger
                .trace(new StringBuilder(
                        "showQuery: Displaying query, index = ")
                        .append(queryIndex).toString());
        QueryBean queryBean = model2.getQuery(queryIndex);
        if (queryBean != null) {
            UserAccountBean ownerAccount = HttpUtil
                    .getUserAccountFromRequest(request);
            String userURL = (ownerAccount == null ? null : HttpUtil
                    .getUserURL(ownerAccount));
            boolean modifiable = Utils.checkModifiableResource(userURL,
                    queryBean, request, null);
            queryBean.setModifiable(modifiable);
            
            String acceptContent = request
                    .getHeader("Accept");
            
            String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);

            if (rdfDataFormat == null) {
				try {
					// Fetching the endpoint list can throw ModelHandleException, which the catch
					// below turns into an error response instead of a page.
					ListBean endpointListBean = model2.getEndpointList(null);

					ResourceBean[] endpointbeans = endpointListBean
							.getMembers();
					// endpointURLs is parallel to the member array: entry i is the URL form of
					// member i's index. Each member is cast to EndpointBean, so any other member
					// type throws ClassCastException.
					String[] endpointURLs = new String[endpointbeans.length];
					for (int i = 0; i < endpointbeans.length; i++) {
						endpointURLs[i] = Utils
								.indexToEndpointUrl(((EndpointBean) endpointbeans[i])
										.getIndex());
					}

					// The same bean is exposed under both "query" and "resourceBean", so pages
					// that use either name see one object.
					request.setAttribute("query", queryBean);
					request.setAttribute("resourceBean", queryBean);
					request.setAttribute("endpoints", endpointListBean);
					request.setAttribute("endpointURLs", endpointURLs);

					/* Add the nonce to each add/update query page. */
					request.setAttribute("CSRF_KEY",
							NonceList24.generateCSRFNonce());

					/* Set variables for primarydatasource. */
					request.setAttribute("primarydatasource", Utils
							.indexToEndpointUrl(queryBean.getEndpoint()
									.getIndex()));
					// Both primary-data-source attributes dereference queryBean.getEndpoint(), so
					// the query must have an endpoint; a null one would raise an exception this
					// catch does not handle.
					request.setAttribute("primarydatasourceTitle", queryBean
							.getEndpoint().getTitle4UI());

					/* Figure out if the UI needs to support query editing. */
					request.setAttribute("supportQueryEditing",
							AppConfiguration.getInstance()
									.shouldAllowQueryEditing());

					/* Queries without query builder output use the plain query page. */
					if (queryBean.getQueryBuilderOutput() == null) {
						// Migration runs before setDataTypes, so the legacy-type check looks at
						// the bean after it has been migrated.
						queryBean.migrateSparqlQueryToTemplate();

						setDataTypes(request, queryBean);

						request.getRequestDispatcher(QUERY_JSP).forward(request,
								response);
						return;
					} else {
						request.getRequestDispatcher(QUERY_BUILDER_JSP).forward(request,
								response);
						return;
					}

				} catch (ModelHandleException e) {
					// Only ModelHandleException is handled here; exceptions thrown by a forward
					// propagate to the caller.
					HttpServletErrHandler.handleKnownException(request,
							response, e);
				}
            } else {
            	// RDF requests get the superclass response; the modifiable flag set above stays on
            	// the bean either way.
            	super.showNewUpdateQuery(request, response, queryIndex, userAccount);
            }
        } else {
            HttpServletErrHandler.notFound(
                    request,response,ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",request),null);
        }
    }

    /**
     * Picks which data-type lists the page offers. A query counts as legacy as soon as one of its
     * variables has a type missing from XSDTypeMap.SUPPORTED_PREFIXED_DATA_TYPES. For example,
     * with variables typed [supported, unsupported], the loop sets the flag on the second one and
     * stops. A null query, a null type list or an empty list all give the non-legacy tables.
     */
    public static void setDataTypes(HttpServletRequest request, QueryBean query) {
        boolean legacyDataTypes = false;
        if (query != null && query.getDataTypes() != null) {
            List<String> suppTypesList = Arrays.asList(XSDTypeMap.SUPPORTED_PREFIXED_DATA_TYPES);
            // Elements are iterated as Object and cast to VariableBean, so any other element type
            // throws ClassCastException.
            for (Object item : query.getDataTypes()) {
                VariableBean var = (VariableBean) item;
                if (!suppTypesList.contains(var.getType())) {
                    legacyDataTypes = true;
                    break;
                }
            }
        }
        // Legacy queries get the full DATA_TYPES table with its labels; others get only the
        // supported prefixed types and their label keys. legacyQuery is set as the string "true"
        // or "false", not as a Boolean.
        if (legacyDataTypes) {
            request.setAttribute("legacyQuery", "true");
            request.setAttribute("dataTypes", XSDTypeMap.DATA_TYPES);
            request.setAttribute("dataTypesLabels",
                    XSDTypeMap.DATA_TYPES_LABELS);
        } else {
            request.setAttribute("legacyQuery", "false");
            request.setAttribute("dataTypes",
                    XSDTypeMap.SUPPORTED_PREFIXED_DATA_TYPES);
            request.setAttribute("dataTypesLabels",
                    XSDTypeMap.SUPPORTED_DATA_TYPES_LABEL_KEYS);
        }
    }

    /**
     * Reports a successful update for HTML clients through response headers alone. No page is
     * forwarded, so the body is left as it is.
     */
    @Override
    protected void showUpdateStatus(HttpServletRequest request,
            HttpServletResponse response, int queryIndex)
            throws ModelHandleException, IOException {
        String acceptContent = request
                .getHeader("Accept");
        String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);

        if (rdfDataFormat == null) {
            // addHeader appends rather than replaces, so a CSRF_KEY or succMsg header already on
            // the response would be sent twice.
            response.addHeader("CSRF_KEY", NonceList24
                    .generateCSRFNonce());
            // The localized success text is URI-component encoded so that non-ASCII characters
            // survive as a header value.
            response.addHeader("succMsg", Utils
                    .encodeURIComponent(SGSMessages.getClientString(
                            "WebUI_SuccessfullyUpdateQuery", request)));
        } else {
            super.showUpdateStatus(request, response, queryIndex);
        }
    }

    /**
     * Show the query update page
     * 
     * @param request
     * @param response
     * @param userAccount
     * @param query
     *            the query to show
     * @throws ServletException
     * @throws IOException
     */
    protected void
            showUpdateQuery(HttpServletRequest request,
                    HttpServletResponse response, UserAccountBean userAccount,
                    QueryBean query) throws ServletException, IOException {

        // Fetches the store to build the endpoint list; the page shows the bean passed in, not one
        // re-read from the store.
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext()
                .getAttribute("model2");
        try {
            /* Show the query page. */
            request.setAttribute("queryBean", query);
            request.setAttribute("endpointListBean", model2
                    .getEndpointList(null));
            request.setAttribute("messageBundleUtil", new MessageUtilForJsp(
                    request));
            request.setAttribute("CSRF_KEY", NonceList24
                    .generateCSRFNonce());
            // The XSD and string-template type maps are exposed as their singleton instances for
            // the page to look types up in.
            request.setAttribute("xsdTypeMap", XSDTypeMap.getInstance());
            request.setAttribute("tempTypeMap", StringTemplateDataType
                    .getInstance());
            if (AppConfiguration.getInstance().isAuthenticationEnabled()) {
                request.setAttribute(
                        "sparqlgateway_BannerRight",
                        "com.ibm.rational.reporting.sparqlgateway.BannerRight");
            } else {
                request.setAttribute(
                        "sparqlgateway_BannerRight", "");
            }
            // "False" with a capital F tells the shared add/edit page that it is editing an
            // existing query rather than adding one.
            request.setAttribute("isAddPage", "False");
            RequestDispatcher rd = request
                    .getRequestDispatcher("/WEB-INF/pages/add_edit_query.jspx");
            queryIndividualLogger.trace(SGSMessages.getString(
                    "Redirect_message", new String[] { "/WEB-INF/pages/add_edit_query.jspx" }));
            rd.forward(request, response);
        } catch (ModelHandleException e) {
            HttpServletErrHandler.handleKnownException(request,
                    response, e);
        }
    }

    /**
     * Redisplays the edit page from the submitted form parameters rather than from the stored
     * query. It first builds the bean with the fifth paramToQueryBean argument true. If anything
     * in that path throws, it logs the error, rebuilds with that argument false, and forwards to
     * the same page with an error message.
     */
    protected void refreshQuery(HttpServletRequest request,
            HttpServletResponse response, int queryIndex,
            UserAccountBean userAccount) throws ServletException, IOException {
        queryIndividualLogger
                .trace(new StringBuilder(
                        "showUpdateQuery: Displaying the add/update query page, index = ")
                        .append(queryIndex).toString());
        ITDBResourceStore model2 = (ITDBResourceStore) getServletContext()
                .getAttribute("model2");
        // The owner URL comes from the passed account and is used for both builds of the bean.
        String ownerURL = HttpUtil.getUserURL(userAccount);
        QueryBean tempbean = null;
        QueryBean query = null;
        // The parameter map is read once, so the retry in the catch block builds from exactly the
        // same input.
        Map<String, String[]> paramMap = request.getParameterMap();
        try {
            query = Utils.paramToQueryBean(paramMap, model2, queryIndex,
                    ownerURL, true, null, request.getLocale(), userAccount);
            request.setAttribute("queryBean", query);
            request.setAttribute("endpointListBean", model2
                    .getEndpointList(null));
            request.setAttribute("messageBundleUtil", new MessageUtilForJsp(
                    request));
            request.setAttribute("CSRF_KEY", NonceList24
                    .generateCSRFNonce());
            request.setAttribute("xsdTypeMap", XSDTypeMap.getInstance());
            request.setAttribute("tempTypeMap", StringTemplateDataType
                    .getInstance());
            if (AppConfiguration.getInstance().isAuthenticationEnabled()) {
                request.setAttribute(
                        "sparqlgateway_BannerRight",
                        "com.ibm.rational.reporting.sparqlgateway.BannerRight");
            } else {
                request.setAttribute(
                        "sparqlgateway_BannerRight", "");
            }
            request.setAttribute("isAddPage", "False");
            RequestDispatcher rd = request
                    .getRequestDispatcher("/WEB-INF/pages/add_edit_query.jspx");
            queryIndividualLogger.trace(SGSMessages.getString(
                    "Redirect_message", new String[] { "/WEB-INF/pages/add_edit_query.jspx" }));
            rd.forward(request, response);
        } catch (Exception e) {
            String errMsg = "";
            String clientMsg = "";
            // An SGGeneralException supplies its own log and client messages. Any other exception
            // gets the generic "Query_UpdateQuery_catchAnException" message, filled with the
            // exception's class name, for example "java.lang.NullPointerException".
            if (e instanceof SGGeneralException) {
                errMsg = e.getMessage();
                clientMsg = ((SGGeneralException) e).getClientMessage(request);
            } else {
                errMsg = ErrorMsgWithCode.getExceptionMsg(
                        "Query_UpdateQuery_catchAnException",
                        new String[] { e.getClass().getName() });
                clientMsg = ErrorMsgWithCode.getClientExceptionMsg(
                        "Query_UpdateQuery_catchAnException", request,
                        new Object[] { e.getClass().getName() });
            }
            queryIndividualLogger.error(errMsg, e);
            // Inner failures are only logged so the page can still be shown. If the first build
            // had already set "queryBean" before a later step threw, that bean stays in place when
            // the retry yields null or fails.
            try {
                tempbean = Utils.paramToQueryBean(paramMap, model2, queryIndex,
                        ownerURL, false, null, request.getLocale(), userAccount);
                if (tempbean != null) {
                    request.setAttribute("queryBean", tempbean);
                }
                request.setAttribute("errMsg", clientMsg);
                request.setAttribute("endpointListBean", model2
                        .getEndpointList(null));
            } catch (Exception e1) {
                queryIndividualLogger.error(e1);
            }
            request.setAttribute("messageBundleUtil", new MessageUtilForJsp(
                    request));
            request.setAttribute("CSRF_KEY", NonceList24
                    .generateCSRFNonce());
            request.setAttribute("xsdTypeMap", XSDTypeMap.getInstance());
            if (AppConfiguration.getInstance().isAuthenticationEnabled()) {
                request.setAttribute(
                        "sparqlgateway_BannerRight",
                        "com.ibm.rational.reporting.sparqlgateway.BannerRight");
            } else {
                request.setAttribute(
                        "sparqlgateway_BannerRight", "");
            }
            request.setAttribute("isAddPage", "False");
            // errMsg is set again here because the inner try may fail before its own assignment,
            // and the page still needs the message.
            request.setAttribute("errMsg", clientMsg);
            /* Show query page. */
            RequestDispatcher rd = request
                    .getRequestDispatcher("/WEB-INF/pages/add_edit_query.jspx");
            queryIndividualLogger.trace(SGSMessages.getString(
                    "Redirect_message", new String[] { "/WEB-INF/pages/add_edit_query.jspx" }));
            // The error page is forwarded like the success page, so the user sees the add/edit
            // form with their input, when it could be rebuilt, together with the message.
            rd.forward(request, response);
        }
    }

}
