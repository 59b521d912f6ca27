/*
 * Static helpers for a reporting service. They turn HTTP parameter maps (name to String[]) into
 * query, endpoint and service beans and into template-variable maps, read the variable names out
 * of SPARQL or SQL query text, convert between resource URLs and integer indices, and decide
 * whether the current user may create or change resources. Single-valued parameters always come
 * from the first array element. Indexed parameters such as "name-0" and "name-1" are read in order
 * until the first missing index. paramToQueryBean drives the main path: it reads the plain fields,
 * optionally parses the "qbOutput" JSON, and then builds either a query-builder QueryBean or a
 * plain one whose datatypes and template variables come from the private helpers. When the
 * permission checks deny access and a request and response are given, they set a 403 status, a
 * URI-encoded localized "errMsg" header and a "CSRF_KEY" header; encodeURIComponent is inherited
 * from the common Utils superclass.
 */
package com.ibm.team.integration.reporting.model.utils;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryException;
import com.hp.hpl.jena.query.QueryFactory;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.common.utils.STUser;
import com.ibm.team.integration.reporting.common.utils.StringtemplateUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ServiceBean;
import com.ibm.team.integration.reporting.model.beans.TemplateVariableBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.StringTemplateDataType;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidDataTypeException;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class provides utility methods.
 */
public class Utils extends com.ibm.team.integration.reporting.common.utils.Utils {
    /**
     * Shared log4j logger, used by createQuery for parse failures and missing queries, and by
     * parseLQEAuthLink for debug tracing.
     */
    private static Logger logger = Logger.getLogger(Utils.class.getName());
    /**
     * This method converts a String Map into a Map&gtString, Object&gt format
     * by parsing the template variable attributes.
     *
     * @param params
     * @return Map&gtString, Object&gt template Attributes Map
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getTemplatevarMap(Map<String, String[]> params) throws SPARQLRuntimeException {
        // Returned even when params or "pName" is missing, so callers always get a map and never
        // null.
        Map<String, Object> attributesMap = new HashMap<String, Object>();
        if (params!=null) {
            // "pName" and "pVal" are parallel arrays: the i-th name is paired with the i-th value.
            final String[] paramKey = params.get("pName");

            if (paramKey!=null) {
                final String[] paramVal = params.get("pVal");
                // Mismatched lengths would make the pairing meaningless, so the whole call fails
                // with SPARQLRuntimeException carrying the message key instead of returning a
                // partial map.
                if (paramKey.length!=paramVal.length) {
                    throw new SPARQLRuntimeException("DataService_invalid_template");
                }

                // Filled lazily on the first current-user marker and reused for later markers, so
                // getCurrentUser runs at most once per call.
                STUser user = null;

                for (int i=0;i<paramKey.length;i++) {
                    final String pKey = paramKey[i];
                    final String pVal = paramVal[i];
                    // The existing entry decides whether this is the first value for the key or a
                    // repeat.
                    Object  pValObj = attributesMap.get(pKey);
                    if (pValObj == null) {
                        // The marker value is replaced by an STUser for the current request, not
                        // stored as text. Only a first occurrence is expanded; if the marker comes
                        // as a repeat value, it is added to the list as the literal string.
                        if ("_relm_system_parameter_currentuser_".equals(pVal)) {
                            user = (user==null) ? getCurrentUser() : user;
                            attributesMap.put(pKey, user);
                        }
                        else {
                            attributesMap.put(pKey, pVal);
                        }
                    }
                    else {
                        // A repeated key turns its single String into a list. Example: pName
                        // {"a","a","a"} with pVal {"x","y","z"} stores "x", then replaces it with
                        // [x, y], then appends z. If the first value was an STUser, it matches
                        // neither branch, so later values for that key are dropped.
                        if (pValObj instanceof String) {
                            List<String> pValList = new ArrayList<String>();
                            pValList.add((String)pValObj);
                            pValList.add(pVal);
                            attributesMap.remove(pKey);
                            attributesMap.put(pKey, pValList);
                        }
                        else if (pValObj instanceof List) {
                            ((List<String>)pValObj).add(pVal);
                        }
                    }
                }
                return attributesMap;
            }
        }
        return attributesMap;
    }

    /**
     * Returns the current user account
     *
     * @return the current user account
     */
    public static STUser getCurrentUser() {
        // Reads the request bound to the current thread through ServletThreadContext, so this only
        // works while a servlet request is being handled on this thread.
        final HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
        final UserAccountBean userBean = HttpUtil.getUserAccountFromRequest(servletRequest);
        // Each null account field becomes "", so the STUser map holds no null values. "mboxUri" is
        // "mailto:" followed by the mbox, so an empty mbox gives just "mailto:".
        HashMap<String,String> user = new HashMap<String,String>();
        String url = userBean.getUserURL();
        url = (url == null)?"":url;
        user.put("uri", url);
        String name = userBean.getUserName();
        name = (name == null) ? "" : name;
        user.put("name", name);
        String mbox = userBean.getUserMbox();
        mbox = (mbox == null)?"":mbox;
        user.put("mboxUri", "mailto:" + mbox);
        user.put("emailAddress",mbox);

        return new STUser(user);
    }

    /**
     * This method converts a Http parameter map into a Map&gtString, List&gtString&gt format.
     *
     * @param params
     * @return
     */
    public static Map<String, ArrayList<String>> getRuntimeVarsFromParameterMap(Map<String, String[]> params, boolean unEscape) throws SPARQLRuntimeException {
        // Unlike getTemplatevarMap, every key maps to a list even when it has one value, and the
        // current-user marker is kept as plain text.
        Map<String, ArrayList<String>> runtimeVars = new HashMap<String, ArrayList<String>>();
        if (params!=null) {
            final String[] paramKey = params.get("pName");

            if (paramKey!=null) {
                final String[] paramVal = params.get("pVal");
                if (paramKey.length!=paramVal.length) {
                    throw new SPARQLRuntimeException("DataService_invalid_template");
                }

                for (int i=0;i<paramKey.length;i++) {
                    final String pKey = paramKey[i];
                    String pVal = paramVal[i];

                    // Values for a repeated key are appended in the order the arrays give them, so
                    // duplicates are kept.
                    ArrayList<String> values = runtimeVars.get(pKey);
                    if(values == null) {
                        values = new ArrayList<String>();
                        runtimeVars.put(pKey, values);
                    }
                    // Only when unEscape is set, each backslash-dollar pair becomes a bare "$";
                    // String.replace matches literally, not as a regex. Example: "cost \$5"
                    // becomes "cost $5".
                    if (unEscape) {
                        pVal = pVal.replace("\\$", "$");
                    }

                    values.add(pVal);
                }

                return runtimeVars;
            }
        }

        return runtimeVars;
    }

    /**
     * get query bean by parameters.
     * @param params
     * @param model
     * @param index
     * @param creatorURL
     * @param isForRefreshVariable
     * @return
     * @throws NumberFormatException
     * @throws ModelHandleException
     * @throws InfoInsufficientException
     */
    public static QueryBean paramToQueryBean(final Map<String, String[]> params, final ITDBResourceStore model, final int index, final String creatorURL,
            boolean isForRefreshVariable, IMetaModelManager metamodelManager, Locale locale) throws NumberFormatException, ModelHandleException, InfoInsufficientException, SparqlParseException {
        // Convenience overload: passes an empty ReportFilterItems to the full version.
        ReportFilterItems filters = new ReportFilterItems();
        return paramToQueryBean(params, model, index, creatorURL, isForRefreshVariable,
                metamodelManager, locale, filters);
    }

    /**
     * get query bean by parameters.
     * @param params
     * @param model
     * @param index
     * @param creatorURL
     * @param isForRefreshVariable
     * @return
     * @throws NumberFormatException
     * @throws ModelHandleException
     * @throws InfoInsufficientException
     */
    public static QueryBean paramToQueryBean(final Map<String, String[]> params, final ITDBResourceStore model, final int index, final String creatorURL,
            boolean isForRefreshVariable, IMetaModelManager metamodelManager, Locale locale, ReportFilterItems filters)
            throws NumberFormatException, ModelHandleException, InfoInsufficientException, SparqlParseException {
        // Defaults: the text fields start as "", and visibility starts as null so setVisibility
        // runs only when that parameter is sent. isSparqlQuery starts true, so without an endpoint
        // the SPARQL text is used for a variable refresh.
        String sparqlQuery ="";
        String sqlQuery = "";
        String endpointURL ="";
        String title ="";
        String description="";
        String visibility = null;
        String resultsTitle = "";
        String resultTitle = "";
        boolean isTemplate=false;
        String sparqlTemplate="";
        String sqlTemplate="";
        List<VariableBean> dataTypes = null;
        List<TemplateVariableBean> templateVars = null;
        String[] tags = null;
        EndpointBean endpoint = null;
        String queryBuilderOutput = null;
        boolean isSparqlQuery = true;
        boolean importFromRelm = false;
        boolean manualEdit = false;

        if(params != null){
            // Only the first value of each single-valued parameter is read; extra values are
            // ignored.
            if(params.get("endpointURL")!=null){
                endpointURL=params.get("endpointURL")[0];
            }
            if(params.get("title")!=null){
                title=params.get("title")[0];
            }
            if(params.get("description")!=null){
                description=params.get("description")[0];
            }
            if(params.get("tags[]")!=null){
                tags = params.get("tags[]");
            }
            if (params.get("visibility") != null) {
                visibility = params.get("visibility")[0];
            }
            if(params.get("qbOutput")!=null) {
                queryBuilderOutput = params.get("qbOutput")[0];
            }

            // "qbOutput" holds JSON whose "QueryBuilder" object carries string flags; only the
            // exact string "true" turns importFromRelm or manual edit on. If the JSON cannot be
            // read (IOException), both flags stay false.
            if (queryBuilderOutput != null) {
                try {
                    JSONObject qbo = JSONObject.parse(new StringReader(queryBuilderOutput));
                    JSONObject qb = (JSONObject)qbo.get("QueryBuilder");
                    importFromRelm = (qb == null) ? false : "true".equals(qb.get("importFromRelm"));
                    manualEdit = (qb == null) ? false : "true".equals(qb.get(QueryBuilderConstants.manualEdit));
                } catch (IOException e) {
                    //silent.
                }
            }

            // The raw query fields ("query", "sqlQuery", "resultsLabel", "resultLabel",
            // "isTemplated") are read only when the request is not builder-driven: there is no
            // qbOutput, no metamodel manager, or importFromRelm is set.
            if ((importFromRelm || queryBuilderOutput == null || metamodelManager == null) && params.get("query") !=null){
                sparqlQuery = params.get("query")[0];
            }

            if ((importFromRelm || queryBuilderOutput == null || metamodelManager == null) && params.get("sqlQuery") !=null){
                sqlQuery = params.get("sqlQuery")[0];
            }

            if ((importFromRelm || queryBuilderOutput == null || metamodelManager == null) && params.get("resultsLabel")!=null){
                resultsTitle = params.get("resultsLabel")[0];
            }

            if ((importFromRelm || queryBuilderOutput == null || metamodelManager == null) && params.get("resultLabel")!=null){
                resultTitle = params.get("resultLabel")[0];
            }

            // The mere presence of "isTemplated" makes the query a template. The text then moves
            // into sparqlTemplate and sqlTemplate, and sparqlQuery and sqlQuery become null.
            if (importFromRelm || queryBuilderOutput == null || metamodelManager == null) {
                if(params.get("isTemplated")!=null){
                    isTemplate=true;
                }

                if(isTemplate){
                    sparqlTemplate = sparqlQuery;
                    sparqlQuery = null;
                    sqlTemplate = sqlQuery;
                    sqlQuery = null;
                }
            }

            // The endpoint index is taken from the last path segment of endpointURL. The
            // endpoint's type then chooses between the SPARQL and the SQL text below.
            if(endpointURL!= ""){
                endpoint = model.getEndpoint(Utils.urlToIndex(endpointURL));
                isSparqlQuery = DataSourceTypeRegistry.isSparqlDataSource(endpoint);
            }

            // Datatypes and template variables are gathered only for non-builder queries. On a
            // refresh, variables are re-derived from the query text and merged with the submitted
            // types; a templated query has a null query string here, so that refresh yields an
            // empty list. Otherwise the variables come from the indexed "name-"/"type-"/"label-"
            // parameters.
            if ((queryBuilderOutput == null || metamodelManager == null)) {
                if (isForRefreshVariable) {
                    String queryString = (isSparqlQuery)?sparqlQuery:sqlQuery;
                    dataTypes = getDatatypes(queryString, params, endpoint);
                }
                else {
                    dataTypes = getDatatypes(params);
                }
                templateVars = getTemplateVariables(params);
            }

            // In manual-edit mode, when there is an endpoint, the qbOutput text contains
            // QueryBuilderConstants.domain and "queryString" is present, the typed query is parsed
            // to rebuild the builder output. A null or empty rebuilt output keeps the original
            // qbOutput.
            if (manualEdit && endpoint != null && queryBuilderOutput.indexOf(QueryBuilderConstants.domain) != -1
                    && params.get("queryString") != null) {
                String manualQuery = params.get("queryString")[0];
                boolean isSQL = DataSourceTypeRegistry.isSqlDwDataSource(endpoint);
                String computedQueryBuilderOutput = computeQueryBuilderOutputForManualMode(manualQuery, isSQL, queryBuilderOutput);
                if (computedQueryBuilderOutput != null && computedQueryBuilderOutput.length() > 0) {
                    queryBuilderOutput = computedQueryBuilderOutput;
                }
            }
        }

        QueryBean bean = null;
        // The builder path needs both qbOutput and a metamodel manager; the bean is created
        // without query text and filled from the builder output.
        if (queryBuilderOutput != null && metamodelManager != null) {
            bean = new QueryBean(null, endpoint, index, title,
                    description, creatorURL, queryBuilderOutput);
            String manualQuery = null;
            // "queryString" supplies the manual text. For importFromRelm, the query becomes a
            // template as soon as at least one parameter name is found in it, and a parse error is
            // rethrown as SparqlParseException.
            if (params.get("queryString") != null) {
                manualQuery = params.get("queryString")[0];
                if (importFromRelm) {
                    Set<String> queryParams;
                    try {
                        queryParams = SparqlQueryParameters.parseQueryParameterNames(manualQuery);
                    } catch (STParseException e) {
                        throw new SparqlParseException("AddQuery_CatchExceptionWhenValidateSparql", e);
                    }
                    if (queryParams.size() > 0) {
                        isTemplate=true;
                    }
                }
            } else if (importFromRelm) {
                // Without "queryString", importFromRelm falls back to the text read earlier: the
                // template text if the query was templated, else the plain SPARQL query.
                manualQuery = (isTemplate)?sparqlTemplate:sparqlQuery;
            }
            // Set before the update call so that the update works from the possibly rebuilt
            // output.
            bean.setQueryBuilderOutput(queryBuilderOutput);
            if (importFromRelm) {
                bean.updateFromReportBuilderOutputForRelmQuery(metamodelManager, locale, filters, manualQuery, isTemplate);
            } else {
                bean.updateFromReportBuilderOutput(metamodelManager, locale, filters, manualQuery);
            }
        } else {
            // Plain path. If qbOutput is present here, the metamodel manager was null; the output
            // is still stored on the bean but not applied.
            bean = new QueryBean(sparqlQuery, sqlQuery, endpoint, index, title,
                    description, creatorURL, dataTypes,
                    resultsTitle, resultTitle, isTemplate, sparqlTemplate, sqlTemplate, templateVars);
            if (queryBuilderOutput != null) {
                bean.setQueryBuilderOutput(queryBuilderOutput);
            }
        }
        if (visibility != null) {
            bean.setVisibility(visibility);
        }
        // Tags from "tags[]" are copied in their array order; when the parameter is absent,
        // setTags is not called.
        if(tags != null){
            List<String> tagList = new ArrayList<String>();
            for (int i = 0; i < tags.length; i++) {
                tagList.add(tags[i]);
            }
            bean.setTags(tagList);
        }

        return bean;
    }

    /**
     * get endpoint bean by parameters.
     * @param params
     * @param index
     * @param ownerURL
     * @return
     */
    public static  EndpointBean paramToEndpointBean(Map<String, String[]> params, int index, String ownerURL){
        // Every string starts as "", so missing parameters never put null into the bean. Most
        // values are trimmed; title, description and "authenticationType" are used as sent.
        String endpointURL="";
        String title="";
        String description="";
        boolean oauthEnabled = false;
        String oAuth_consumer_key = "";
        String oAuth_consumer_secret = "";
        String authTypeOption = "";
        String serviceDiscoveryURL = "";
        String oAuth_provider_request_token_URL = "";
        String oAuth_provider_user_authorization_URL = "";
        String oAuth_provider_access_token_URL = "";
        String jauthCheckAuthUrl = "";
        String dataSourceType = "";
        String dataSourcePassword = "";
        String databaseVendorName = "";
        String databaseSchemaPrefix = "";
        boolean configurationAware = false;

        boolean projectAccessControl = false;
        // These are checkbox-style flags: the key's presence alone means true, whatever its value.
        // "appendMBox" turns on project access control.
        if (params != null && params.get("appendMBox") != null) {
            projectAccessControl = true;
        }
        boolean restrictQueryEditing = false;
        if (params != null && params.get("restrictQueryEditing") != null) {
            restrictQueryEditing = true;
        }

        if(params != null){
            if(params.get("endpointURL")!=null){
                // The endpoint URL is trimmed so surrounding spaces in the form value do not
                // become part of the stored URL or its index.
                endpointURL=params.get("endpointURL")[0].trim();
            }
            if(params.get("title")!=null){
                title=params.get("title")[0];
            }
            if(params.get("description")!=null){
                description=params.get("description")[0];
            }
            if(params.get("oauthEnabled") != null){
                oauthEnabled = true;
            }
            if(params.get("oauth.consumer.key") != null){
                oAuth_consumer_key = (params.get("oauth.consumer.key"))[0].trim();
            }
            if(params.get("oauth.consumer.secret") != null){
                oAuth_consumer_secret = (params.get("oauth.consumer.secret"))[0].trim();
            }
            if(params.get("authenticationType") != null){
                String[] options = params.get("authenticationType");
                authTypeOption = options[0];
            }
            if(params.get("oauth.discovery.url") != null){
                serviceDiscoveryURL = (params.get("oauth.discovery.url"))[0].trim();
            }
            if(params.get("jsa.auth.server.url") != null){
                params.get("jsa.auth.server.url")[0].trim();
            }
            if(params.get("jsa.client.key") != null){
                params.get("jsa.client.key")[0].trim();
            }
            if(params.get("jsa.client.secret") != null){
                params.get("jsa.client.secret")[0].trim();
            }
            // "dataSourceType" is handed to the EndpointBean constructor as is (trimmed).
            if(params.get("dataSourceType") != null){
                dataSourceType = (params.get("dataSourceType"))[0].trim();
            }
            if (params.get("dataSourcePassword") != null) {
                dataSourcePassword = (params.get("dataSourcePassword"))[0].trim();
            }
            if (params.get("databaseVendorName") != null) {
                databaseVendorName = (params.get("databaseVendorName"))[0].trim();
            }
            if (params.get("databaseSchemaPrefix") != null) {
                databaseSchemaPrefix = (params.get("databaseSchemaPrefix"))[0].trim();
            }
            if (params.get("configurationAware") != null) {
                configurationAware = true;
            }
            if(params.get("oauth.provider.request.token.url") != null){
                oAuth_provider_request_token_URL = (params.get("oauth.provider.request.token.url"))[0].trim();
            }
            if(params.get("oauth.provider.user.authorization.url") != null){
                oAuth_provider_user_authorization_URL = (params.get("oauth.provider.user.authorization.url"))[0].trim();
            }
            if(params.get("oauth.provider.access.token.url") != null){
                oAuth_provider_access_token_URL = (params.get("oauth.provider.access.token.url"))[0].trim();
            }
            if(params.get("oauth.provider.jauth.check.url") != null){
                jauthCheckAuthUrl = (params.get("oauth.provider.jauth.check.url"))[0].trim();
            }
        }
       EndpointBean bean = null;
       bean = new EndpointBean(endpointURL, index,
               title, description, ownerURL, dataSourceType, oauthEnabled);
       bean.setProjectAccessControlEnabled(projectAccessControl);
       bean.setQueryEditRestricted(restrictQueryEditing);
       // The optional database settings are applied only when non-empty, so a blank form field
       // leaves the bean's own value in place.
       if (dataSourcePassword != null && dataSourcePassword.length() > 0) {
           bean.setDataSourcePassword(dataSourcePassword);
       }
       if (databaseVendorName != null && databaseVendorName.length() > 0) {
           bean.setDatabaseVendorName(databaseVendorName);
       }
       if (databaseSchemaPrefix != null && databaseSchemaPrefix.length() > 0) {
           bean.setDatabaseSchemaPrefix(databaseSchemaPrefix);
       }
       bean.setConfigurationAware(configurationAware);
       // Authentication settings apply only when "oauthEnabled" is present. "authtype.jts" sets
       // the consumer key and secret plus the discovery URL. "authtype.oauth" sets the consumer
       // key and secret, the three provider URLs and the check URL. Any other value only records
       // the auth type.
       if (oauthEnabled == true) {
           bean.setAuthType(authTypeOption);
           if ("authtype.jts".equals(authTypeOption)) {
               bean.setOauthConsumerProperties(oAuth_consumer_key, oAuth_consumer_secret);
               bean.setServiceDiscoveryURL(serviceDiscoveryURL);
           } else if ("authtype.oauth".equals(authTypeOption)) {
               bean.setOauthConsumerProperties(oAuth_consumer_key, oAuth_consumer_secret);
               bean.setOauthProviderProperties(oAuth_provider_request_token_URL, oAuth_provider_user_authorization_URL, oAuth_provider_access_token_URL);
               bean.setJauthCheckAuthUrl(jauthCheckAuthUrl);
           }
       }
       return bean;
    }

    /**
     * get service bean by parameters.
     * @param params
     * @param ownerURL
     * @return
     */
    public static  ServiceBean paramToServiceBean(Map<String, String[]> params, String ownerURL){
        // Title and description default to "" when absent or when params is null; only their first
        // values are used.
        String title="";
        String description="";

        if(params != null){
            if(params.get("title")!=null){
                title=params.get("title")[0];
            }
            if(params.get("description")!=null){
                description=params.get("description")[0];
            }
        }
       return  new ServiceBean(title, description, ownerURL);
    }

    /**
     * This method converts the default values for parameters
     * of the template query and format it into a Map&gtString, Object&gt format
     * by parsing the template variables attributes.
     *
     * @param tempBean
     * @return Map&gtString, Object&gt default Template Attributes Map
     */
    public static Map<String, Object> getDefaultTemplatevarMap(QueryBean tempBean) throws InvalidDataTypeException {
        // Only template queries with a non-null variable list add entries, and variables without a
        // non-empty default are left out. Each default is checked against its data type first, so
        // one invalid default throws InvalidDataTypeException and no map is returned. Example: a
        // variable with default "5" is validated and then stored under its name; one with an empty
        // default is skipped.
        Map<String, Object> attributesMap = new HashMap<String, Object>();
        if (tempBean.isTemplate()) {
            List<TemplateVariableBean> templateVars = tempBean.getTemplateVariables();
            if (templateVars!=null) {
                for (TemplateVariableBean tempVarBean:templateVars) {
                    String defaultVal = tempVarBean.getDefaultValue();
                    String varDataType = tempVarBean.getDataType();
                    if(defaultVal != null && defaultVal.length() >0){
                        //Validate the default template parameter values with its data type
                        StringTemplateDataType.validateDataTypeWithVal(tempVarBean.getName(),defaultVal,varDataType);
                        attributesMap.put(tempVarBean.getName(), tempVarBean.getDefaultValue());
                    }
                }
                return attributesMap;
            }
        }
        return attributesMap;
    }

    /**
     * Rebuilds the variable list in the order of the query's result variables. Type and label are
     * reused from a submitted variable whose name matches case-insensitively; otherwise the XSD
     * default type and an empty label are used. Example: query vars [s, Name] with submitted
     * name-0 "name" of type T and label "N" give s with the default type at 0, and Name with T and
     * "N" at 1.
     */
    private static List<VariableBean> getDatatypes(String queryString,
            final Map<String, String[]> parameters, final EndpointBean endpoint) throws SparqlParseException, InfoInsufficientException {
        List<String> varsFromQueryString = getVarsFromQueryString(queryString, endpoint);
        List<VariableBean> newVarList = new ArrayList<VariableBean>();

        int i=0;
        // A null variable list, for example from null query text, results in an empty list rather
        // than null.
        if(varsFromQueryString != null){
            List<VariableBean> currentVariables = getDatatypes(parameters);

            for (String varName : varsFromQueryString) {
                VariableBean foundVar = null;
                for (VariableBean curVar : currentVariables) {
                    // The first case-insensitive match wins, but the name kept is the one spelled
                    // in the query, not the submitted spelling.
                    if (varName.equalsIgnoreCase(curVar.getName())) {
                        foundVar = curVar;
                        break;
                    }
                }
                if (foundVar != null) {
                    newVarList.add(new VariableBean(varName, foundVar.getType(), foundVar.getLabel(),i));
                } else {
                    newVarList.add(new VariableBean(varName, XSDTypeMap.getInstance().getDefaultTypeName(),"",i));
                }
                i++;
            }
            return newVarList;
        }

        return newVarList;
    }

    /**
     * Scans "name-0", "name-1", ... and stops at the first missing "name-i". Entries without
     * "type-i" are skipped but still advance i, so each bean keeps its parameter position.
     * Example: keys for indices 0 and 2, "name-1" without "type-1", and no "name-3" give two beans
     * with positions 0 and 2.
     */
    private static List<VariableBean> getDatatypes(final Map<String, String[]> parameters) {
        List<VariableBean> typeList = new LinkedList<VariableBean>();
        int i=0;
        while (parameters.containsKey("name-" + i)) {
            if (parameters.containsKey("type-" + i)) {
                String name = parameters.get("name-" + i)[0];
                String type = parameters.get("type-" + i)[0];
                // "label-i" is read whenever "type-i" exists, so the form is expected to send the
                // three keys together.
                String label = parameters.get("label-" + i)[0];

                VariableBean dt = new VariableBean(name, type, label,i);
                typeList.add(dt);
            }
            i++;
        }
        return typeList;
    }

    /**
     * Same indexed scan over the "templateVar*" keys: it stops at the first missing
     * "templateVarName-i", and an entry is kept only when "templateVarDefault-i" exists. Its type
     * and description are then read from the same index.
     */
    private static List<TemplateVariableBean> getTemplateVariables(final Map<String, String[]> parameters) {
        List<TemplateVariableBean> templateVarList = new LinkedList<TemplateVariableBean>();
        int i=0;
        while (parameters.containsKey("templateVarName-" + i)) {
            if (parameters.containsKey("templateVarDefault-" + i)) {
                String name = parameters.get("templateVarName-" + i)[0];
                String defaultVal = parameters.get("templateVarDefault-" + i)[0];
                String typeVal = parameters.get("templateVarType-" + i)[0];
                String description = parameters.get("templateVarDesc-" + i)[0];

                TemplateVariableBean tv = new TemplateVariableBean(name, description, typeVal, defaultVal);
                templateVarList.add(tv);
            }
            i++;
        }
        return templateVarList;
    }


    /**
     * create a jena query object from a sparql query string.
     *
     * @param queryString
     * @return
     * @throws SparqlParseException
     * @throws InfoInsufficientException
     */
    public static Query createQuery(String queryString) throws SparqlParseException, InfoInsufficientException {
        // Null or empty text is reported as InfoInsufficientException and logged at info level. A
        // Jena QueryException is wrapped in SparqlParseException with the cause's class name and
        // message, logged together with the failing query text, and rethrown.
        if( queryString != null && queryString.length()!=0){
            try{
                Query result = QueryFactory.create(queryString);
                return result;
            }catch (QueryException e){
                SparqlParseException spe= new SparqlParseException("AddQuery_CatchExceptionWhenValidateSparql",e,e.getClass().getName(), e.getMessage());
                logger.error(spe.getMessage(),spe.getCause());
                logger.error("The query that caused the exception is:\n"+queryString);
                //throw exception
                throw spe;
            }
        }else{
            final InfoInsufficientException ie = new InfoInsufficientException("Query_AddQuery_EndpointMissingOrQuery");
            logger.info(ie.getMessage());
            throw ie;
        }
    }

    /**
     * return the index of resource ,which is described by the url.
     *
     * @param url
     * @return
     */
    public static int urlToIndex(String url) throws NumberFormatException{
        // The index is the last "/"-separated segment parsed as an int. Example:
        // "base/endpoint/12" gives 12, and so does "base/endpoint/12/", because split drops
        // trailing empty strings. A non-numeric last segment or an empty url gives -1 instead of
        // an exception.
        String [] parts = url.split("/");
        try{
            int result =  Integer.parseInt(parts[parts.length-1]);
            return result;
        }catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * get query ui url by the index.
     * @param index
     * @return
     */
    public static String indexToQueryUrl(final int index){
        // The app URL is followed directly by "query/" and the index, with no separator added
        // before "query". urlToIndex on the result gives back the index.
        return AppConfiguration.getInstance().getAppURL()+"query"+"/"+index;
    }

    /**
     * get endpoint ui url by the index.
     * @param index
     * @return
     */
    public static String indexToEndpointUrl(final int index){
        // Built the same way as the query URL, with "endpoint/" as the segment, so urlToIndex
        // recovers the index.
        return AppConfiguration.getInstance().getAppURL()+"endpoint"+"/"+index;
    }

    /**
     * parse the link value in the www-authenticate header string
     * @param originalLink
     * @return
     */
    public static String parseLQEAuthLink(String originalLink) {
        // Expected input has the form "<U>; rel=...". U is returned only when a ';' appears after
        // position 0, a '>' follows inside the part before it, and HttpUtil accepts U as an
        // absolute URL. Otherwise the original string is returned unchanged.
        logger.debug(SGSMessages.getString(SGSMessages.ResultBaseService_parse_lqe_authLink, new String[]{originalLink}));
        String link = originalLink;
        //format of the link: <absolute URL>; rel="..."
        int i = link.indexOf(';');
        if (i > 0) //if contains ';', get substring before the ';'
        {
            link = link.substring(0, i);
            // The '<' is optional; without it, everything before ';' up to the first '>' is taken.
            i = link.indexOf('<');
            if (i >= 0) //remove the prefix '<'
            {
                link = link.substring(i + 1);
            }
            i = link.indexOf('>');
            if (i > 0) //remove the postfix '>'
            {
                link = link.substring(0, i);
                if (HttpUtil.validateAbsoluteURL(link)) //check if link is absolute URL string
                {
                    logger.debug(SGSMessages.getString(SGSMessages.ResultBaseService_obtain_lqe_authLink, new String[]{link}));
                    return link;
                }
            }
        }
        return originalLink;
    }

    /**
     * get variables form query string.
     *
     * @param queryString
     * @param endpoint
     * @return
     * @throws STParseException
     */
    public static List<String> getVarsFromQueryString(String queryString, EndpointBean endpoint, boolean isTemplated) throws SparqlParseException, InfoInsufficientException, STParseException {
        // Template-aware variant. Each parameter name found by SparqlQueryParameters is rendered
        // as '' (two single quotes) through StringtemplateUtil, so the placeholders become
        // literals the SPARQL or SQL parser can read. A query with no parameters is passed on
        // unchanged.
        Set<String> queryParams;
        try {
            queryParams = SparqlQueryParameters.parseQueryParameterNames(queryString);
        } catch (STParseException e) {
            throw new SparqlParseException("AddQuery_CatchExceptionWhenValidateSparql", e);
        }
        String updatedQuery = null;
        Map<String, Object> templateVarMap = new HashMap<String, Object>();
        if (queryParams.size() > 0) {
            for (String queryParam: queryParams) {
                templateVarMap.put(queryParam, "''");
            }
            updatedQuery = StringtemplateUtil.getTemplateString(queryString, templateVarMap);
        } else {
            updatedQuery = queryString;
        }
        return  getVarsFromQueryString(updatedQuery, endpoint);
    }

    /**
     * get variables form query string.
     *
     * @param queryString
     * @param endpoint
     * @return
     * @throws SparqlParseException
     * @throws InfoInsufficientException
     */
    public static List<String> getVarsFromQueryString(String queryString, EndpointBean endpoint) throws SparqlParseException, InfoInsufficientException{
        // Dispatches on the endpoint type: SPARQL endpoints use the Jena parser, others use
        // DbUtils. Null query text returns null, not an empty list.
        List<String> varsFromQueryString = null;
        if(queryString != null){
            if (DataSourceTypeRegistry.isSparqlDataSource(endpoint)) {
                varsFromQueryString = getVariablesFromSPARQLQuery(queryString);
            } else {
                varsFromQueryString = DbUtils.getVariablesFromSQLQuery(queryString, endpoint);
            }
        }
        return varsFromQueryString;
    }

    /**
     * get variables from SPARQL query string.
     * @param queryString
     * @return
     * @throws SparqlParseException
     * @throws InfoInsufficientException
     */
    private static List<String> getVariablesFromSPARQLQuery(String queryString)  throws SparqlParseException, InfoInsufficientException {
        // Returns the projected variable names of the parsed query, with the same exceptions as
        // createQuery for empty or unparsable text.
        Query query = createQuery(queryString);
        return query.getResultVars();
    }

    /**
     * check user has permission to create admin resource.
     * @param userURL - the user uri of current user session
     * @param request - the request for creating resources
     * @param response - the response for creating resources
     * @return true- if user can create, or false it user can't.
     */
    public static boolean checkCanCreateAdminResource(String userURL, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Admin status comes only from AppConfiguration. When access is denied and both request
        // and response are given, a 403 with the localized message is written; otherwise only the
        // boolean reports the result.
        boolean canCreate = AppConfiguration.getInstance().isAdminUser(userURL);
        if (!canCreate && request != null && response != null) {
            String clientMsg = SGSMessages.getClientString("WebUI_Resource_No_Create_Permission", request);
            response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
            response.setHeader("errMsg", encodeURIComponent(clientMsg));
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        }
        return canCreate;
    }

    /**
     * check user has permission to create resource.
     * @param request - the request for creating resources
     * @param response - the response for creating resources
     * @return true- if user can create, or false it user can't.
     */
    public static boolean checkCanCreateResource(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Defaults to allowed: only a request account that is a guest is denied, and a request
        // with no account may create.
        boolean canCreate = true;
        UserAccountBean jtsAccount = HttpUtil.getUserAccountFromRequest(request);
        if (jtsAccount != null) {
            canCreate = !jtsAccount.isGuestUser();
        }
        if (!canCreate && request != null && response != null) {
            String clientMsg = SGSMessages.getClientString("WebUI_Resource_No_Create_Permission", request);
            response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
            response.setHeader("errMsg", encodeURIComponent(clientMsg));
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        }
        return canCreate;
    }

    /**
     * check is the resource can be deleted/edited by current user.
     * @param userURL - the user uri of current user session
     * @param resource - the resource will be operated
     * @param request - the request for editing or deleting resources
     * @param response - the response for editing or deleting resources
     * @return true- if user can edit or delete it, or false it user can't.
     */
    public static boolean checkModifiableResource(String userURL, ResourceBean resource, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Edit (not delete) variant, so resources owned by the functional user are always refused.
        return checkModifiableResource(userURL, resource, request, response, false);
    }

    /**
     * check is the resource can be deleted/edited by current user.
     * @param userURL - the user uri of current user session
     * @param resource - the resource will be operated
     * @param request - the request for editing or deleting resources
     * @param response - the response for editing or deleting resources
     * @param isDelete - indicate operation is delete or not
     * @return true- if user can edit or delete it, or false it user can't.
     */
    public static boolean checkModifiableResource(String userURL, ResourceBean resource,
            HttpServletRequest request, HttpServletResponse response, boolean isDelete) throws IOException {
        // For edits, the functional-user check runs first and returns false without writing a 403
        // response. Admin rights count only when admin users are configured at all.
        boolean modifiable = false;
        String resourceOwner = resource.getCreator();
        //prohibit to edit resource owned by functional user
        if (UserAccountBean.FUNCTIONAL_USER_URL.equals(resourceOwner) && !isDelete) {
            return false;
        }
        boolean hasAdmins = AppConfiguration.getInstance().hasAdminUsers();
        boolean isAdmin = hasAdmins && AppConfiguration.getInstance().isAdminUser(userURL);
        boolean isOwner = (userURL!=null) && userURL.equals(resourceOwner);
        // Data sources may be changed by an admin, or by their owner only when no admins are
        // configured; other resources by an admin or their owner. Example: with admins configured,
        // a non-admin owner is refused for an endpoint but allowed for a query.
        if (resource instanceof EndpointBean) {
            // anyone can modify Data Source references if there is no admin user defined
            // or Data Source creator and admin user can modify Data Source references
            modifiable = isAdmin || (!hasAdmins && isOwner);
        } else {
            modifiable = isAdmin || isOwner;
        }
        // The guest check runs only after ownership or admin rights pass, so a guest account is
        // refused even as owner.
        if (modifiable) {
            //check guest user
            UserAccountBean jtsAccount = HttpUtil.getUserAccountFromRequest(request);
            if (jtsAccount != null) {
                modifiable = !jtsAccount.isGuestUser();
            }
        }
        if (!modifiable && request != null && response != null) {
            // The resource's UI title is substituted into the localized "no permission" message.
            String title = (resource != null) ? resource.getTitle4UI() : "";
            String clientMsg = SGSMessages.getClientString("WebUI_Resource_No_Permission", request, new Object[]{title});
            response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
            response.setHeader("errMsg", encodeURIComponent(clientMsg));
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        }
        return modifiable;
    }

    /**
     * get sparql parameter from request.
     * @param request
     * @return
     */
    public static String getSparqlInParameter( final HttpServletRequest request){
        // Returns the raw "query" request parameter, which is null when absent.
        String sparql="";
        sparql=request.getParameter("query");

        return sparql;
    }

    /**
     * Delegates to QueryStringParser, built from the manual text, the SQL flag and the current
     * output. The caller treats a null or empty result as "keep the existing builder output".
     */
    private static String computeQueryBuilderOutputForManualMode(String manualQuery, boolean isSQL, String queryBuilderOutput) {
        QueryStringParser parser = new QueryStringParser(manualQuery, isSQL, queryBuilderOutput);
        return parser.parseQueryAndRecreateQueryBuilderOutput();
    }
}
