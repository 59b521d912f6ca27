package com.ibm.team.jfs.discovery.service.internal;

import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ModelMaker;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.DC_11;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.client.methods.JfsDelete;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.http.client.methods.JfsHead;
import com.ibm.team.jfs.app.http.client.methods.JfsPost;
import com.ibm.team.jfs.app.http.client.methods.JfsSparqlQuery;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.query.QueryHelper;
import com.ibm.team.jfs.app.query.ast.Query;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.jfs.app.query.results.QueryResultsFactory;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.jfs.discovery.internal.nls.Messages;
import com.ibm.team.jfs.discovery.service.IDiscoveryService;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.discovery.DiscoveryUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuthException;

import org.apache.commons.logging.Log;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

public class DiscoveryService extends TeamRawService
    implements IDiscoveryService
{
    // Alias for the resources accessed via the discovery service.
    public static final String DISCOVERY_SERVICE_ALIAS = "discovery";

    // Root services resource names
    private static final String ROOT_SERVICES_ALIAS = "rootservices";  // rootservices service alias
    private static final String SCR_SERVICE_ALIAS = "scr";             // URI alias for the SCR part of the public
                                                                       // repository services URI

    // Response header used to indicate that a response was returned by the discovery service
    private static final String DISCOVERY_SERVICE_HEADER = "X-Jazz-Discovery-Service";
    
    // URI query parameters
    private static final String PARAM_QUERY = "q";
    private static final String PARAM_TYPE = "type";

    // Storage area name
    private static final String STORAGE_AREA_LABEL = "Discovery Service Storage Area";
    private static final String STORAGE_AREA_NAME = "com.ibm.team.repository.discovery.scr";

    // Other constants
    private static final String EMPTY = "";    // empty string

    // Namespace URIs
    private static final String NS_URI_JFS_SCR = "http://galbenia.net/xmlns/foundation/1.0/";
    private static final String NS_URI_JFS_RS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";
    private static final String NS_URI_JD = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";

    // Namespace prefixes
    private static final String NS_PREFIX_JFS = "jfs";
    private static final String NS_PREFIX_JD = "jd";
    private static final String NS_PREFIX_RDF = "rdf";
    private static final String NS_PREFIX_DC = "dc";
    
    /**
     * @see com.ibm.team.repository.service.TeamRawService#activate()
     */
    @Override
    protected void activate()
    {
        super.activate();

        httpClient = new DiscoveryHttpClient((IOAuthImplicitKeyService)getService(IOAuthImplicitKeyService.class), getComponentId());
    }

    /**
     * @see com.ibm.team.repository.service.TeamRawService#deactivate()
     */
    @Override
    protected void deactivate()
    {
        // Setting the client to null makes a second deactivate do nothing.
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
        
        super.deactivate();
    }
    
    /**
     * Handles a discovery query request.
     */
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        try {
            if (!checkIsJTS(request, response)) {
                return;
            }
            HttpContext httpContext = getHttpContext();
            initMetaData(httpContext, true);
            performQuery(request, response, httpContext);
        } catch (Exception e) {
            serializeError(request, response, e);
        }
    }

    /**
     * POST is not supported by the discovery service.
     */
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        try {
            // Thrown only to send the 405 through serializeError, so the discovery header and
            // error body are the same as for other errors.
            throw new HttpMethodNotAllowedException();
        } catch (Exception e) {
            serializeError(request, response, e);
        }
    }

    /**
     * DELETE is not supported by the discovery service.
     */
    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        try {
            throw new HttpMethodNotAllowedException();
        } catch (Exception e) {
            serializeError(request, response, e);
        }
    }

    /**
     * 
     * @see com.ibm.team.jfs.discovery.service.IDiscoveryService#updateServiceContributions(
     *      java.lang.String, java.lang.String, java.lang.String, boolean, boolean)
     */
    public void updateServiceContributions(String scrUrl, String appId, String appName, boolean isInternal, boolean refresh)
        throws TeamRepositoryException
    {
        // Checked before the try block, so the IllegalArgumentException reaches the caller without
        // being wrapped in a TeamRepositoryException.
        if (scrUrl == null || scrUrl.length() == 0) {
            throw new IllegalArgumentException("The scrUrl argument must not be empty");
        }
        try {
            if (!checkIsJTS(null, null)) {
                return;
            }
            HttpContext httpContext = getHttpContext();
            initMetaData(httpContext, true);
            updateSCRInfo(scrUrl, appId, appName, isInternal, refresh, httpContext);
        } catch (Exception e) {
            throw new TeamRepositoryException(
                NLS.bind(Messages.getClientString("DiscoveryService.ErrorUpdatingSCR"), appId, scrUrl), e);
        }
    }

    /**
     * 
     * @see com.ibm.team.jfs.discovery.service.IDiscoveryService#updateJtsServiceContributions(boolean)
     */
    public void updateJtsServiceContributions(boolean refresh)
        throws TeamRepositoryException
    {
        try {
            if (!checkIsJTS(null, null)) {
                return;
            }
        } catch (JfsHttpException e) {
            throw new TeamRepositoryException("Error updating service contributions for the JTS", e);
        }
        String scrUrl = getJtsPublicSCRUrl();
        try {
            HttpContext httpContext = getHttpContext();
            // false stops initMetaData from calling initJazzServiceContributions, which leads back
            // into this method.
            initMetaData(httpContext, false);
            // This removes entries stored with the SCR URL as their publisher id, before the JTS
            // entries are stored again under JTS_APP_ID.
            List<SCRInfo> oldSCRInfo = getStoredSCRInfo(getQueryForAppSCRInfo(scrUrl), httpContext);
            deleteStoredSCRInfo(oldSCRInfo, httpContext);
            updateSCRInfo(scrUrl, JTS_APP_ID, getJtsApplicationName(), true, refresh, httpContext);
        } catch (Exception e) {
            throw new TeamRepositoryException(NLS.bind("Error updating service contributions for the JTS from {0}", scrUrl), e);
        }
    }

    /**
     * 
     * @see com.ibm.team.jfs.discovery.service.IDiscoveryService#removeServiceContributions(java.lang.String)
     */
    public void removeServiceContributions(String appId)
        throws TeamRepositoryException
    {
        if (appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("The appId argument must not be empty");
        }
        try {
            if (!checkIsJTS(null, null)) {
                return;
            }
            HttpContext httpContext = getHttpContext();
            initMetaData(httpContext, true);
            removeSCRInfo(appId, httpContext);
        } catch (Exception e) {
            throw new TeamRepositoryException(
                NLS.bind(Messages.getClientString("DiscoveryService.ErrorRemovingSCR"), appId), e);
        }
    }

    /**
     * 
     * @see com.ibm.team.jfs.discovery.service.IDiscoveryService#getAllApplicationIdentifiers()
     */
    public String[] getAllApplicationIdentifiers()
        throws TeamRepositoryException
    {
        HttpResponse response = null;
        IQueryResults queryResults = null;
        Set<String> applicationIdSet = new HashSet<String>();
        
        try {
            if (!checkIsJTS(null, null)) {
                return null;
            }
            HttpContext httpContext = getHttpContext();
            initMetaData(httpContext, true);
            response = executeSparqlQuery(APPLICATION_ID_QUERY_SPARQL, httpContext);

            queryResults = QueryResultsFactory.getQueryResults(IQueryResults.QueryType.INDEX, response.getEntity().getContent());
            Iterator<QueryResult> iterator = queryResults.iterator();
            while (iterator.hasNext()) {
                QueryResult result = iterator.next();
                QueryResult.Binding binding = (QueryResult.Binding)result.getBindings().get(PROP_PUBLISHER_ID.getLocalName());
                // The JTS's own entries are not reported. The set removes duplicates, and the
                // order of the returned array is not fixed.
                if (binding != null && !JTS_APP_ID.equals(binding.getValue())) {
                    applicationIdSet.add(binding.getValue());
                }
            }
            return applicationIdSet.toArray(new String[applicationIdSet.size()]);
        } catch (Exception e) {
            throw new TeamRepositoryException("Error determining the application identifiers for all registered services", e);
        } finally {
            HttpResponseUtil.finalize(response);
            if (queryResults != null) {
                queryResults.terminate();
            }
        }
    }

    /**
     * Processes a request originating outside the Jazz Team Server. Returns a HTTP error response that
     * reflects the exception, as well as an error report entity that can be used to determine the
     * details of the error.
     */
    protected void serializeError(HttpServletRequest request, HttpServletResponse response, Exception exception)
        throws IOException
    {
        // updateSCRInfo reads this header on a 400 to recognise another discovery service.
        response.setHeader(DISCOVERY_SERVICE_HEADER, EMPTY);
        
        if (exception instanceof JfsHttpException) {
            response.setStatus(((JfsHttpException)exception).getStatusCode());
        } else {
            response.setStatus(500);
        }

        if (response.isCommitted()) {
            return;
        }

        StringBuilder acceptable = new StringBuilder();
        Enumeration<String> acceptHeaderEnumeration = request.getHeaders("Accept");
        while (acceptHeaderEnumeration.hasMoreElements()) {
            // Worked example: the Accept headers "text/html," and " application/xml" are joined
            // into "text/html,application/xml" before the error entity is created.
            String value = acceptHeaderEnumeration.nextElement().trim();
            if (value.endsWith(",")) {
                value = value.substring(0, value.length() - 1);
            }
            if (acceptable.length() > 0) {
                acceptable.append(",");
            }
            acceptable.append(value);
        }
        
        StringEntity entity = ErrorUtils.createErrorReportEntity(exception, acceptable.toString());

        // Add the charset to the reported content type.
        response.setHeader("Content-Type", new StringBuilder() //
            .append(entity.getContentType().getValue()) //
            .append("; charset=") //
            .append("UTF-8") //
            .toString());

        entity.writeTo(response.getOutputStream());
    }
    
    /**
     * Returns true if this service is instantiated in the Jazz Team Server; throws an exception or
     * returns a HTTP redirect if it is instantiated elsewhere, depending on whether the request and
     * response parameters are null or not. Also throws an exception if a public URI root property has
     * not been set.
     */
    private boolean checkIsJTS(HttpServletRequest request, HttpServletResponse response)
        throws JfsHttpException, TeamRepositoryException
    {
        // First, check to see if we are in the JTS
        if (serverDescriptionService().providesCoreIntegrationServices()) {
            if (serverDescriptionService().getPublicUriRoot() == null) {
                if (response != null) {
                    throw new HttpServiceUnavailableException(DISCOVERY_SERVICE_UNAVAILABLE);
                }
                throw new ServiceNotAvailableException(DISCOVERY_SERVICE_UNAVAILABLE);
            }
            return true;
        }

        // Not in the JTS, so return a redirect to the JTS instance (if any) for a GET request
        if (request != null && response != null &&
            request.getMethod().equals(HttpConstants.HttpMethod.GET.name())) {
            String jtsDiscoveryService = serverDescriptionService().getJazzTeamServerDiscoveryService();
            if (jtsDiscoveryService != null) {
                response.setStatus(301);
                StringBuilder location = new StringBuilder(jtsDiscoveryService);
                String query = request.getQueryString();
                if (query != null && query.length() != 0) {
                    location.append("?");
                    location.append(query);
                }
                response.setHeader("Location", location.toString());
                // The redirect is already written, so callers must return without writing anything
                // further.
                return false;
            }
        }

        // No redirection, so handle as an error
        if (response != null) {
            throw new HttpBadRequestException(MUST_BE_JTS);
        }
        throw new TeamRepositoryException(MUST_BE_JTS);
    }

    /**
     * Executes a query request and writes the results as an RDF model to the response.
     */
    private void performQuery(HttpServletRequest request, HttpServletResponse response, HttpContext httpContext) 
        throws IOException, URISyntaxException, OAuthException, HttpException, NoSuchAlgorithmException
    {
        // Extract the type of the requested service
        StringBuilder originalQuery = new StringBuilder();
        String queryString = null;
        String[] typeParams = request.getParameterValues(PARAM_TYPE);
        // When type parameters are present, any q parameter is ignored.
        if (typeParams != null && typeParams.length != 0) {
            // Simple type-based query
            StringBuilder qb = new StringBuilder(NS_PREFIX_RDF + ":" + RDF.type.getLocalName());
            if (typeParams.length == 1) {
                qb.append("=");
            } else {
                qb.append(" in [");
            }
            for (int index = 0; index < typeParams.length; index++) {
                // Each type is placed inside angle brackets in the query text, so a value holding
                // '>', '<', a space or another listed character would end the reference early.
                // Such values are rejected with 400.
                if (!isValidIriReference(typeParams[index])) {
                    throw new HttpBadRequestException("The type parameter must be a valid IRI reference");
                }
                if (index > 0) {
                    qb.append(',');
                }
                qb.append('<');
                qb.append(typeParams[index]);
                qb.append('>');

                if (originalQuery.length() > 0) {
                    originalQuery.append("&");
                }
                originalQuery.append(PARAM_TYPE);
                originalQuery.append("=");
                originalQuery.append(UriUtil.encode(typeParams[index]));
            }
            if (typeParams.length > 1) {
                qb.append(']');
            }
            queryString = qb.toString();
        } else {
            // Query parameter
            queryString = request.getParameter(PARAM_QUERY);
            if (queryString != null && queryString.length() > 0) {
                originalQuery.append(PARAM_QUERY);
                originalQuery.append("=");
                originalQuery.append(UriUtil.encode(queryString));
            }
        }
        if (queryString == null || queryString.length() == 0) {
            throw new HttpBadRequestException(Messages.getClientString("DiscoveryService.MissingServiceTypeParam"));
        }
        
        boolean includeExternal = false;

        // Convert query into a sparql query against the SCR; this will query both the JTS SCR and the
        // external service SCRs
        QueryHelper qh = new QueryHelper();
        Query query = qh.parseInputQuery(queryString);
        String sparql = qh.generateSparqlQuery(query, SCR_NS_PREFIX_MAPPING, SCR_QUERY_PROPERTIES);
        List<SCRInfo> scrResults = getStoredSCRInfo(sparql, httpContext);

        // Combine the SCRs corresponding to the results
        Model model = ModelFactory.createMemModelMaker().createFreshModel();
        model.setNsPrefixes(SCR_NS_PREFIX_MAPPING);
        MessageDigest digest = MessageDigest.getInstance("SHA");
        Timestamp modified = null;
        for (SCRInfo scrInfo : scrResults) {
                
            // Retrieve the SCR entry
            JfsGet jfsRequest = new JfsGet(scrInfo.storageUrl, "application/rdf+xml");
            HttpResponse jtsResponse = null;
            boolean isJtsService = scrInfo.appId != null && scrInfo.appId.equals(JTS_APP_ID);
            try {
                jtsResponse = httpClient.executeLocalRequest(jfsRequest, httpContext);
                // A 410 means the entry was deleted after the SPARQL query listed it; it is
                // skipped and adds nothing to the ETag.
                if (jtsResponse.getStatusLine().getStatusCode() == 410) {
                    // Must have been deleted between the query and the time the SCR was retrieved, so ignore
                    continue;
                }
                ErrorUtils.handleErrorResponse(jtsResponse, jfsStatusToExceptionMap);
                Model scrModel = RDFEntity.getModel(jtsResponse);

                // Process the SCR, which consists of one self resource that represents
                // the service contribution itself and a number of unreferenced blank nodes
                // that represent the resources related to the contribution. Ignore all other
                // unreferenced resources.
                Set<AnonId> referencedResourceIds = new HashSet<AnonId>();
                {
                    NodeIterator nodeIter = scrModel.listObjects();
                    while (nodeIter.hasNext()) {
                        RDFNode object = nodeIter.nextNode();
                        if (object.isAnon()) {
                            referencedResourceIds.add(object.asResource().getId());
                        }
                    }
                }
                {
                    ResIterator resIter = scrModel.listSubjects();
                    while (resIter.hasNext()) {
                        Resource scrResource = resIter.nextResource();
                        // A subject is kept when it has a URI or is a blank node that no statement
                        // refers to. Referenced blank nodes are not added on their own;
                        // addResourcePropertiesToModel copies them in under their parent instead.
                        if (!scrResource.isAnon() || !referencedResourceIds.contains(scrResource.getId())) {

                            if (!includeExternal) {
                                // Don't update the model with external services that were not requested
                                StmtIterator stmtIter = scrResource.listProperties(PROP_SCOPE);
                                if (stmtIter.hasNext()) {
                                    Statement stmt = stmtIter.nextStatement();
                                    RDFNode object = stmt.getObject();
                                    // Entries registered with the external scope are left out of
                                    // the answer here.
                                    if (object.isLiteral() && ((Literal)object.as(Literal.class)).getString().equals(SCOPE_VALUE_EXTERNAL)) {
                                        continue;
                                    }
                                }
                            }

                            // filtered=true strips publisherId, scrETag and visibility from the
                            // answer. JTS URLs are rewritten to the public root only for the JTS's
                            // own entries.
                            addResourcePropertiesToModel(model, scrResource, true, true, isJtsService);
                            // The digest takes the storage ETag once for each top-level resource
                            // added, in query order. The same stored entries returned in the same
                            // order give the same response ETag, and any change to an entry
                            // changes it.
                            digest.update(scrInfo.storageETag.getBytes("UTF-8"));
                            if (modified == null || scrInfo.modified.after(modified)) {
                                modified = scrInfo.modified;
                            }
                        }
                    }
                }
            } finally {
                HttpResponseUtil.finalize(jtsResponse);
                jtsResponse = null;
            }
        }
        
        if (includeExternal) {
            // Perform the query on all discovery services except for this instance and the JTS
            performRemoteDiscoveryQueries(originalQuery.toString(), model, httpContext);
        }
        
        response.setHeader("Content-Type", "application/rdf+xml; charset=UTF-8");
        // With no matching entries the ETag is the digest of no input and no Last-Modified header
        // is sent.
        byte[] digestBytes = digest.digest();
        String digestString = new String(Base64.encode(digestBytes), "UTF-8");
        response.setHeader("ETag", String.format("\"%s\"", digestString));
        if (modified != null) {
            response.setHeader("Last-Modified", DateUtil.formatTimeRFC822(modified));
        }

        HttpEntity entity = getEntityForModel(model);
        entity.writeTo(response.getOutputStream());
        
        model.close();
    }

    /**
     * Returns true if the value contains only characters that are permitted inside an IRI reference
     * enclosed in angle brackets.
     */
    private static boolean isValidIriReference(String value)
    {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Rejects all control characters and the space (code points up to 0x20), plus the
            // characters that may not appear inside <...>. For example "a b" and "x>y" fail, while
            // any character above 0x20 that is not in the list passes. An empty value passes.
            if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Executes the query request against all known discovery services, except for this one and those
     * with the same JTS authority as this one. The results are merged into a single RDF model, which
     * is used as output. The scope property of the resources is redefined to "external" to distinguish
     * which resources were provided by other services.
     */
    private void performRemoteDiscoveryQueries(String queryString, Model model, HttpContext httpContext)
        throws IOException, URISyntaxException, OAuthException, HttpException
    {
        List<String> services = getRemoteDiscoveryServices(httpContext);
        for (String service : services) {
            if (service.startsWith(getLocalServerURL()) || service.startsWith(getPublicRepositoryURL()) ||
                service.startsWith(getRequestRepositoryURL())) {
                continue;
            }
            
            String requestUri = service + "?" + queryString;
            JfsGet request = new JfsGet(requestUri, "application/rdf+xml");
            HttpResponse response = null;
            Model remoteModel = null;
            try {
                response = httpClient.execute(request, httpContext);
                ErrorUtils.handleErrorResponse(response, jfsStatusToExceptionMap);

                // Merge in the results, marking them as external
                remoteModel = RDFEntity.getModel(response);
                List<Statement> stmts = remoteModel.listStatements(null, PROP_SCOPE, (RDFNode)null).toList();
                for (Statement stmt : stmts) {
                    stmt.changeObject(SCOPE_VALUE_EXTERNAL);
                }
                model.add(remoteModel);
                remoteModel.close();
            } catch (IOException e) {
                log.error(NLS.bind(Messages.getClientString("DiscoveryService.ErrorQueryingRemoteDiscoveryService"),
                    requestUri), e);
                throw e;
            } finally {
                HttpResponseUtil.finalize(response);
                response = null;
            }
        }
    }

    /**
     * Updates the service contributions for the application.
     */
    private void updateSCRInfo(String scrUrl, String appId, String appName, boolean isInternal, boolean refresh,
        HttpContext httpContext)
        throws URISyntaxException, IOException, HttpException, OAuthException
    {
        // The lock is static, so updates and removals from all instances in this JVM run one at a
        // time.
        synchronized (updateLock) {
            Model appModel = null;
            String eTag = null;
            HttpResponse response = null;
            boolean isRemoteDiscoveryService = false;
            
            // All three spellings of the JTS SCR URL (public, request and local root plus "scr")
            // are folded into the public URL and the JTS id. The JTS is then always stored under a
            // single application id.
            if (isJtsSCRUrl(scrUrl)) {
                scrUrl = getJtsPublicSCRUrl();
                appId = JTS_APP_ID;
            }

            // Retrieve the list of service contributions already associated with this application
            List<SCRInfo> scrInfoList = getStoredSCRInfo(getQueryForAppSCRInfo(appId), httpContext);

            // Determine the etag of the most recently updated SCR; note that the caller may not
            // provide an etag
            if (!refresh) {
                eTag = getLatestSCREtag(scrInfoList);
            }

            // Check to see if the application name has changed
            boolean appNameChanged = !allApplicationNamesMatch(scrInfoList, appName);
            
            try {
                // Request the service contributions for the application
                if (isJtsSCRUrl(scrUrl)) {
                    response = getJtsSCRResource(httpContext, eTag);
                } else {
                    response = httpClient.getResource(scrUrl, eTag, httpContext);
                }
                int status = response.getStatusLine().getStatusCode();
                // Nothing changed upstream and the name is the same, so the stored entries are
                // kept.
                if (status == 304 && !appNameChanged) {
                    // Not modified, so just return
                    return;
                } else if (status == 400 && response.containsHeader(DISCOVERY_SERVICE_HEADER)) {
                    isRemoteDiscoveryService = true;
                } else {
                    ErrorUtils.handleErrorResponse(response, jfsStatusToExceptionMap);
                    String latestETag = HttpParseUtil.getHeaderValue("ETag", response);

                    // allSCREtagsMatch returns false for an empty list, so an application with no
                    // stored entries is always stored. Otherwise the entries are replaced only on
                    // refresh, a name change, a missing ETag, or an ETag that differs from any
                    // stored entry.
                    if (refresh || appNameChanged || latestETag == null || !allSCREtagsMatch(scrInfoList, latestETag)) {
                        // Extract the RDF model from the HTTP response entity
                        eTag = latestETag;
                        appModel = RDFEntity.getModel(response);
                    } else {
                        // SCR hasn't changed, so don't replace the previous entry
                        return;
                    }
                }
            }
            finally {
                HttpResponseUtil.finalize(response);
                response = null;
            }

            // Old entries are deleted before new ones are posted. A query running in between can
            // see the application with no entries. updateLock only orders updates made through
            // this class.
            if (isRemoteDiscoveryService) {
                // A discovery service URL can only be registered as an external application
                if (isInternal) {
                    throw new HttpBadRequestException(Messages.getClientString("DiscoveryService.CannotRegisterApplicationWithDiscoveryServiceURL"));
                }
                // The stored entries are replaced only when they are not already exactly one
                // discovery entry for this URL. Repeated registrations of the same discovery
                // service therefore leave storage untouched.
                if (discoveryServiceSCRNeedsUpdate(scrUrl, scrInfoList, httpContext)) {
                    // Discard the current SCR entries
                    deleteStoredSCRInfo(scrInfoList, httpContext);

                    // Create a service contribution for the discovery service
                    createSCRForDiscoveryService(scrUrl, appId, appName, isInternal, httpContext);
                }
            } else if (appModel != null) {
                // Determine if this model is a root services model or not
                boolean isRootServices = DiscoveryUtils.isRootServicesModel(appModel);
                
                // External applications may only register through a root services document; a
                // plain SCR document is accepted only for internal ones.
                if (!isInternal && !isRootServices) {
                    throw new HttpBadRequestException(Messages.getClientString("DiscoveryService.CannotRegisterExternalFriendWithSCR"));
                }

                // Discard the current SCR entries
                deleteStoredSCRInfo(scrInfoList, httpContext);

                // Create a new service contribution entry corresponding to each service contribution
                // of the registering application
                if (isRootServices) {
                    // Convert root services model to new SCR(s)
                    createSCRFromRootServicesModel(appModel, appId, eTag, appName, isInternal, httpContext);
                } else {
                    // SCR model; copy the resource properties to the SCR model
                    createSCRFromSCRModel(appModel, appId, eTag, appName, isInternal, httpContext);
                }
            }
        }
    }

    /**
     * Returns true if the SCR corresponding to the remote discovery service needs to be updated.
     * This will be the case if the service URL is different or the SCR contains more than one
     * resource.
     */
    private boolean discoveryServiceSCRNeedsUpdate(String serviceUri, List<SCRInfo> scrInfoList, HttpContext httpContext)
        throws URISyntaxException, OAuthException, IOException, HttpException
    {
        // The stored entry is valid only as exactly one entry, with one subject, one rdf:type
        // equal to SERVICE_TYPE_DISCOVERY and one jd:service equal to serviceUri. Any other shape
        // makes the caller delete and recreate it.
        if (scrInfoList.size() != 1) {
            return true;
        }

        // Retrieve the stored resource
        JfsGet request = new JfsGet(scrInfoList.get(0).storageUrl, "application/rdf+xml");
        HttpResponse jtsResponse = null;
        Model scrModel = null;
        try {
            jtsResponse = httpClient.executeLocalRequest(request, httpContext);
            ErrorUtils.handleErrorResponse(jtsResponse, jfsStatusToExceptionMap);
            scrModel = RDFEntity.getModel(jtsResponse);

            // Check the type of the resource
            List<Resource> resources = scrModel.listSubjects().toList();
            if (resources.size() != 1) {
                return true;
            }
            List<Statement> statements = resources.get(0).listProperties(RDF.type).toList();
            if (statements.size() != 1) {
                return true;
            }
            RDFNode object = statements.get(0).getObject();
            if (!object.isURIResource()) {
                return true;
            }
            String uri = ((Resource)object.as(Resource.class)).getURI();
            if (uri == null || !uri.equals(SERVICE_TYPE_DISCOVERY)) {
                return true;
            }

            // Check the service
            statements = resources.get(0).listProperties(PROP_SERVICE).toList();
            if (statements.size() != 1) {
                return true;
            }
            object = statements.get(0).getObject();
            if (!object.isURIResource()) {
                return true;
            }
            uri = ((Resource)object.as(Resource.class)).getURI();
            if (uri == null || !uri.equals(serviceUri)) {
                return true;
            }
        } finally {
            HttpResponseUtil.finalize(jtsResponse);
            if (scrModel != null) {
                scrModel.close();
            }
        }
        
        // The stored resource matches what is expected
        return false;
    }

    /**
     * Removes all the SCR information discovered for the specified application identifier.
     */
    private void removeSCRInfo(String appId, HttpContext httpContext)
        throws IOException, URISyntaxException, OAuthException
    {
        synchronized (updateLock) {
            List<SCRInfo> scrInfoList = getStoredSCRInfo(getQueryForAppSCRInfo(appId), httpContext);
            deleteStoredSCRInfo(scrInfoList, httpContext);
        }
    }

    /**
     * Returns an instance of the HttpContext interface that can be used to perform repository requests;
     * currently, all the requests are performed with great privilege.
     */
    private HttpContext getHttpContext()
        throws TeamRepositoryException, URISyntaxException, OAuthException, IOException, HttpException
    {
        return httpClient.getHttpContext("ADMIN");
    }

    /**
     * Initializes the service meta data.
     */
    private void initMetaData(HttpContext httpContext, boolean initJtsScrs) throws URISyntaxException, OAuthException, IOException, TeamRepositoryException {
        // Storage must exist before the JTS entries are posted into it, and lastModified is read
        // before their SPARQL queries run. updateJtsServiceContributions enters this monitor again
        // on the same thread, which Java permits.
        synchronized (initializationLock) {
            initStorageArea(httpContext);
            initLastModifiedTime(httpContext);
            if (initJtsScrs) {
                initJazzServiceContributions(httpContext);
            }
        }
    }

    /**
     * Initializes the request storage area, if it doesn't already exist.
     */
    private void initStorageArea(HttpContext httpContext)
        throws URISyntaxException, OAuthException, IOException
    {
        // Once set, this flag is shared by every instance through the static field, so later calls
        // make no request.
        if (storageAreaInitialized) {
            return;
        }
        String storageAreaUrl = getStorageAreaUrl();
        if (exists(storageAreaUrl, httpContext)) {
            storageAreaInitialized = true;
            return;
        }

        // Create the storage area
        String content = MessageFormat.format(STORAGE_AREA_CONTENT_TEMPLATE, STORAGE_AREA_LABEL);
        StringEntity entity = new StringEntity(content, "UTF-8");
        entity.setContentType("application/rdf+xml");

        RootServicesUtil jtsRootServices = getJtsRootServices();
        JfsPost request = new JfsPost(jtsRootServices.getStorageService(), STORAGE_AREA_NAME, null); 
        request.setEntity(entity);

        HttpResponse response = null;
        try {
            response = httpClient.executeLocalRequest(request, httpContext);
            int status = response.getStatusLine().getStatusCode();
            if (status == 201) {
                log.debug(NLS.bind("Created storage area {0}", storageAreaUrl));
            } else if (status == 409) {
                log.debug(NLS.bind("Storage area {0} was created by another thread", storageAreaUrl));
            } else {
                ErrorUtils.handleErrorResponse(response, jfsStatusToExceptionMap);
            }
        } finally {
            HttpResponseUtil.finalize(response);
        } 
        // Reached only when creation succeeded or the area already existed; errors leave the flag
        // false so the next call retries.
        storageAreaInitialized = true;
    }

    /**
     * Initializes the last used modified time, unless it's already been initialized. This is used
     * when performing SPARQL queries against the index, which is updated in batches. If a query
     * against the index is performed when the batch of updates that included the JTS SCR have not
     * been completed, the query might not find the correct resource. To ensure that the correct
     * index is being queried, we use the If-Modified-Since header to make sure the index has been
     * updated recently enough.
     */
    private void initLastModifiedTime(HttpContext httpContext)
        throws URISyntaxException, OAuthException, IOException
    {
        // A null value, including when the index sent no Last-Modified header, makes the next call
        // ask again.
        if (lastModified.get() != null) {
            return;
        }
        RootServicesUtil jtsRootServices = getJtsRootServices();
        JfsHead request = new JfsHead(jtsRootServices.getIndexingService(), "application/rdf+xml");
        HttpResponse response = null;
        try {
            response = httpClient.executeLocalRequest(request, httpContext);
            String lastModifiedValue = HttpParseUtil.getHeaderValue("Last-Modified", response);

            if (lastModifiedValue != null) {
                lastModified.set(lastModifiedValue);
            }
        } finally {
            HttpResponseUtil.finalize(response);
        }
    }

    /**
     * Creates the service contributions for the Jazz Team Server residing at the public URI
     * root, if this is not done yet.
     */
    private void initJazzServiceContributions(HttpContext httpContext)
        throws TeamRepositoryException
    {
        if (jtsSCRInitialized) {
            return;
        }
        // Any failure leaves jtsSCRInitialized false, so the next call tries again.
        updateJtsServiceContributions(false);
        jtsSCRInitialized = true;
    }

    /**
     * Create a service contribution entry for each of the application resources represented
     * as separate SCRs.
     */
    private void createSCRFromSCRModel(Model appSCRModel, String appId, String eTag, String appName,
        boolean isInternal, HttpContext httpContext)
        throws IOException, HttpException, URISyntaxException, OAuthException
    {
        ModelMaker mm = ModelFactory.createMemModelMaker();
        Set<AnonId> referencedResourceIds = new HashSet<AnonId>();
        {
            NodeIterator nodeIter = appSCRModel.listObjects();
            while (nodeIter.hasNext()) {
                RDFNode object = nodeIter.nextNode();
                // Blank nodes used as objects are nested parts of another resource and must not
                // become entries of their own.
                if (object.isAnon()) {
                    referencedResourceIds.add(object.asResource().getId());
                }
            }
        }
        {
            ResIterator resIter = appSCRModel.listSubjects();
            while (resIter.hasNext()) {
                Resource appResource = resIter.nextResource();
                
                // Ignore any non-blank resources
                if (appResource.getURI() != null) {
                    log.warn(MessageFormat.format(Messages.getClientString("DiscoveryService.IgnoredURIResource"), appResource.getURI()));
                    continue;
                }
                // Ignore any referenced (nested) blank resources
                if (referencedResourceIds.contains(appResource.getId())) {
                    continue;
                }
                // Ignore resources without a type
                if (!appResource.hasProperty(RDF.type)) {
                    log.warn(MessageFormat.format(Messages.getClientString("DiscoveryService.IgnoredResourceWithoutTypeProperty"), appResource.getURI()));
                    continue;
                }

                // Copy the resource to a model that will be used as the model for the new SCR
                Model scrModel = mm.createFreshModel();
                scrModel.setNsPrefixes(SCR_NS_PREFIX_MAPPING);
                addResourcePropertiesToModel(scrModel, appResource, false, false, false);

                // Save the resource model as another service contribution
                saveSCRInfo(scrModel, appId, eTag, appName, isInternal, httpContext);
                scrModel.close();
            }
        }
    }

    /**
     * Adds and converts the properties of an application resource to the service contribution
     * resource created in the model. The anonymous parameter is used to specify if the
     * application resource is anonymous, in which case the resource must be copied and added to
     * the output model, or if it is the top-level resource and will be added to the model by
     * the caller already.
     */
    private Resource addResourcePropertiesToModel(Model model, Resource resource, boolean anonymous,
        boolean filtered, boolean convertJtsUrls) {
        // The roots are trimmed of trailing slashes so that getJtsServicePropertyValue can test
        // for an exact match or a following slash.
        String jtsPublicUrl = UriUtil.trimTrailingSlash(getPublicRepositoryURL());
        String[] jtsOtherUrls = new String[] {
            UriUtil.trimTrailingSlash(getLocalServerURL()),
            UriUtil.trimTrailingSlash(getRequestRepositoryURL())
        };
        Resource scrResource;
        if (anonymous) {
            // Nested resources become fresh blank nodes. The top-level copy gets an empty URI so
            // that saveSCRInfo finds it as the self node.
            scrResource = ResourceFactory.createResource();
        } else {
            scrResource = ResourceFactory.createResource(EMPTY);
        }
        StmtIterator stmtIter = resource.listProperties();
        while (stmtIter.hasNext()) {
            Statement stmt = stmtIter.nextStatement();
            Property property = stmt.getPredicate();
            RDFNode object = stmt.getObject();
            
            if (filtered && FILTERED_PROPERTIES.contains(property)) {
                continue;
            }
            
            if (convertJtsUrls) {
                object = getJtsServicePropertyValue(object, jtsOtherUrls, jtsPublicUrl);
            }
                
            if (object.isAnon()) {
                // Blank objects are copied depth first with the same filter and URL settings, so a
                // nested structure is kept as a whole.
                object = addResourcePropertiesToModel(model, object.asResource(), true, filtered, convertJtsUrls);
            }
            model.add(scrResource, property, object);
        }
        return scrResource;
    }

    /**
     * Creates a service contribution entry corresponding to the root services model provided
     * for the registering application. The jauth and oauth entries will be collapsed into
     * corresponding JAuth and OAuth services. The other services will be converted into
     * separate services.
     */
    private void createSCRFromRootServicesModel(Model rootServicesModel, String appId, String eTag, String appName,
        boolean isInternal, HttpContext httpContext)
        throws IOException, HttpException, URISyntaxException, OAuthException
    {
        // Find the title of the published contributions
        String title = appName;
        // An explicit appName wins. Otherwise the first dc:title literal found is used, and if
        // there is none the title stays null and saveSCRInfo adds no publisher.
        if (title == null) {
            StmtIterator stmtIter = rootServicesModel.listStatements(null, PROP_TITLE, (RDFNode)null);
            if (stmtIter.hasNext()) {
                RDFNode value= stmtIter.nextStatement().getObject();
                if (value.isLiteral()) {
                    title = ((Literal)value.as(Literal.class)).getLexicalForm();
                }
            }
        }

        // The root services model could be from discovery service, which should be
        // added as a single contribution to preserve states across discovery service
        // updates.
        if (!isInternal) {
            // When an external root services document names a jd:discovery value, only one
            // discovery entry is created and its other services are ignored. That value must be a
            // URI resource, otherwise registration fails with an internal server error.
            StmtIterator stmtIter = rootServicesModel.listStatements(null, PROP_DISCOVERY, (RDFNode)null);
            if (stmtIter.hasNext()) {
                RDFNode value= stmtIter.nextStatement().getObject();
                if (!value.isURIResource()) {
                    throw new HttpInternalServerErrorException(
                        NLS.bind(Messages.getClientString("DiscoveryService.InvalidDiscoveryServiceEntry"), PROP_DISCOVERY.getURI()));
                }
                Resource serviceResource = (Resource)value.as(Resource.class);
                createSCRForDiscoveryService(serviceResource.getURI(), appId, title, isInternal, httpContext);
                return;
            }
        }
        
        ModelMaker mm = ModelFactory.createMemModelMaker();

        // Convert each of the statements into a separate service; the jauth and
        // oauth services receive special handling
        Model scrModel = null;
        StmtIterator stmtIter = rootServicesModel.listStatements();
        {
            // stmtIter was opened before these two calls. That is fine because
            // collectPropertiesAsServiceResource only reads rootServicesModel and writes into a
            // fresh model.
            scrModel = collectPropertiesAsServiceResource(rootServicesModel, SERVICE_TYPE_JAUTH,
                NS_URI_JFS_RS, NAME_PREFIX_JAUTH);
            if (scrModel != null) {
                saveSCRInfo(scrModel, appId, eTag, title, isInternal, httpContext);
                scrModel.close();
            }
        }
        {
            scrModel = collectPropertiesAsServiceResource(rootServicesModel, SERVICE_TYPE_OAUTH,
                NS_URI_JFS_RS, NAME_PREFIX_OAUTH);
            if (scrModel != null) {
                saveSCRInfo(scrModel, appId, eTag, title, isInternal, httpContext);
                scrModel.close();
            }
        }
        while (stmtIter.hasNext()) {
            Statement stmt = stmtIter.nextStatement();
            Property property = stmt.getPredicate();
            RDFNode object = stmt.getObject();
            String propertyName = property.getLocalName();
            // Properties whose local name starts with "jauth" or "oauth" are never turned into
            // separate services, whatever their namespace. Only the ones in NS_URI_JFS_RS reach
            // the JAuth and OAuth entries above. Literal-valued and blank-valued properties are
            // dropped as well.
            if (propertyName.startsWith(NAME_PREFIX_JAUTH) ||
                propertyName.startsWith(NAME_PREFIX_OAUTH) ||
                !object.isURIResource()) {
                continue;
            }
            Resource serviceResource = (Resource)object.as(Resource.class);
            // The jd:discovery property is not a service of its own. For external applications it
            // was already handled above; for internal ones it is dropped.
            if (property.equals(PROP_DISCOVERY)) {
                continue;
            }
            scrModel = mm.createFreshModel();
            scrModel.setNsPrefixes(SCR_NS_PREFIX_MAPPING);
            
            StringBuilder serviceType = new StringBuilder();
            if (property.getNameSpace().equals(NS_URI_JFS_RS)) {
                // Convert services in the http://galbenia.net/xmlns/prod/jazz/jfs/1.0 namespace into
                // service resources in the http://galbenia.net/xmlns/foundation/1.0/ namespace
                serviceType.append(NS_URI_JFS_SCR);
            } else {
                serviceType.append(property.getNameSpace());
            }
            // Worked example: the property "users" in NS_URI_JFS_RS becomes the type
            // NS_URI_JFS_SCR + "Users". A property "Foo" in any other namespace keeps that
            // namespace and the name "Foo".
            if (Character.isLowerCase(property.getLocalName().charAt(0))) {
                // Make sure service resources start with a capital letter
                serviceType.append(Character.toUpperCase(property.getLocalName().charAt(0)));
                serviceType.append(property.getLocalName().substring(1));
            } else {
                serviceType.append(property.getLocalName());
            }
            
            Resource selfNode = scrModel.createResource(EMPTY);
            scrModel.add(ResourceFactory.createStatement(selfNode, RDF.type, scrModel.createResource(serviceType.toString())));
            scrModel.add(ResourceFactory.createStatement(selfNode, PROP_SERVICE, scrModel.createResource(serviceResource.getURI())));

            // Save the service model as a service contribution
            saveSCRInfo(scrModel, appId, eTag, title, isInternal, httpContext);
            scrModel.close();
        }
    }

    /**
     * Collects all the properties in the provided model that have a specific namespace
     * (uri) and a name prefix into a service model with a top-level resource of the provided service
     * type. The name from the original property is used for the new property, except when they are
     * from the JFS namespace (RS), in which case the namespace is converted to JFS. If no properties
     * match the criteria, no output model is generated.
     */
    private Model collectPropertiesAsServiceResource(Model sourceModel, String serviceType, String nsUri, String namePrefix) {
        Model serviceModel = null;
        Resource serviceResource = null;
        
        StmtIterator stmtIter = sourceModel.listStatements();
        while (stmtIter.hasNext()) {
            Statement stmt = stmtIter.nextStatement();
            Property property = stmt.getPredicate();
            RDFNode object = stmt.getObject();
            
            if (!property.getNameSpace().equals(nsUri) || !property.getLocalName().startsWith(namePrefix)) {
                continue;
            }
            
            if (serviceModel == null) {
                serviceModel = ModelFactory.createMemModelMaker().createFreshModel();
                serviceModel.setNsPrefixes(SCR_NS_PREFIX_MAPPING);
                serviceResource = serviceModel.createResource(EMPTY);
            }
            // This type statement is added once per matching property, but a model holds each
            // statement only once, so the service resource ends up with a single type.
            serviceModel.add(ResourceFactory.createStatement(serviceResource, RDF.type, serviceModel.createResource(serviceType)));
            // Both callers pass NS_URI_JFS_RS as nsUri, so in practice every collected property is
            // moved into NS_URI_JFS_SCR with its local name kept.
            if (property.getNameSpace().equals(NS_URI_JFS_RS)) {
                // Convert services in the http://galbenia.net/xmlns/prod/jazz/jfs/1.0 namespace into
                // service resources in the http://galbenia.net/xmlns/foundation/1.0/ namespace
                property = ResourceFactory.createProperty(NS_URI_JFS_SCR, property.getLocalName());
            }
            serviceModel.add(ResourceFactory.createStatement(serviceResource, property, object));
        }
        // The result is null when no property matches; callers must check for null before saving
        // or closing it.
        return serviceModel;
    }

    /**
     * Creates a service contribution for an external discovery service with the specified URI.
     * The registered service resource uses the discovery:discovery type and the discovery:service
     * property.
     */
    private void createSCRForDiscoveryService(String serviceUri, String appId, String appName, boolean isInternal, HttpContext httpContext)
        throws IOException, HttpException, URISyntaxException, OAuthException
    {
        ModelMaker mm = ModelFactory.createMemModelMaker();
        Model scrModel = mm.createFreshModel();
        scrModel.setNsPrefixes(SCR_NS_PREFIX_MAPPING);
        Resource selfNode = scrModel.createResource(EMPTY);
        scrModel.add(ResourceFactory.createStatement(selfNode, RDF.type, scrModel.createResource(SERVICE_TYPE_DISCOVERY)));
        scrModel.add(ResourceFactory.createStatement(selfNode, PROP_SERVICE, scrModel.createResource(serviceUri)));
        saveSCRInfo(scrModel, appId, null, appName, isInternal, httpContext);
        scrModel.close();
    }
    
    /**
     * Returns the URI of the root of the service contribution storage area.
     */
    private String getStorageAreaUrl()
    {
        RootServicesUtil jtsRootServices = getJtsRootServices();
        return jtsRootServices.getStorageService() + "/" + STORAGE_AREA_NAME;
    }
    
    /**
     * Returns the storage url associated with the specified frontside url.
     */
    private String getResourceStorageUrl(String frontsideUrl)
    {
        // Worked example: a URL ending in "/abc" maps to getStorageAreaUrl() + "/abc". A URL
        // without any slash is returned unchanged.
        int index = frontsideUrl.lastIndexOf('/');
        if (index == -1) {
            return frontsideUrl;
        }
        return getStorageAreaUrl() + frontsideUrl.substring(index);
    }

    /**
     * Returns the service contribution URI of the Jazz Team Server.
     */
    private String getJtsPublicSCRUrl()
    {
        // Repository URLs are joined to "scr" and "rootservices" with no separator, so they are
        // expected to end in a slash.
        return getPublicRepositoryURL() + SCR_SERVICE_ALIAS;
    }

    /**
     * Returns true if the specified URL is a service contribution URL of the Jazz Team Server.
     */
    private boolean isJtsSCRUrl(String url)
    {
        String jtsRootUrl = getPublicRepositoryURL();
        // Each root is checked only when set; the URL must equal root plus "scr" exactly, with no
        // trailing slash or query.
        if (jtsRootUrl != null && url.equals(jtsRootUrl + SCR_SERVICE_ALIAS)) {
            return true;
        }
        jtsRootUrl = getRequestRepositoryURL();
        if (jtsRootUrl != null && url.equals(jtsRootUrl + SCR_SERVICE_ALIAS)) {
            return true;
        }
        jtsRootUrl = getLocalServerURL();
        if (jtsRootUrl != null && url.equals(jtsRootUrl + SCR_SERVICE_ALIAS)) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any local service urls in the URI of the specified resource or literal with a matching public
     * service url inside the Jazz Team Server, which is also the public url of the server. A matching service
     * url is a local repository url followed by a remote path (or identical to the local url). For example,
     * <pre>
     * https://localhost:9443/  maps to  https://jazz.example.com/jazz/
     * http://localhost:9080/remote1  maps to  https://jazz.example.com/jazz/remote1
     * </pre>
     */
    private RDFNode getJtsServicePropertyValue(RDFNode object, String[] nonPublicUrls, String publicUrl) {
        String value;
        if (object.isLiteral()) {
            value = object.asLiteral().getString();
        } else if (object.isURIResource()) {
            value = object.asResource().getURI();
        } else {
            return object;
        }
        
        // Find a non-public url that the value starts with, followed by a slash or nothing
        String rootUrl = null;
        String path = null;
        for (int i = 0; i < nonPublicUrls.length; i++) {
            if (value.startsWith(nonPublicUrls[i])) {
                if (value.length() == nonPublicUrls[i].length()) {
                    rootUrl = nonPublicUrls[i];
                    path = EMPTY;
                } else if (value.charAt(nonPublicUrls[i].length()) == '/') {
                    rootUrl = nonPublicUrls[i];
                    path = value.substring(nonPublicUrls[i].length());
                }
            }
        }
        
        // No matching non-public url
        if (rootUrl == null) {
            return object;
        }

        // Already converted
        if (rootUrl.equals(publicUrl)) {
            return object;
        }

        String newValue = publicUrl + path;
        if (object.isLiteral()) {
            // A converted literal comes back as a plain literal, so any language tag or datatype
            // on the input literal is not carried over.
            return ResourceFactory.createPlainLiteral(newValue);
        } else {
            return ResourceFactory.createResource(newValue);
        }
    }

    /**
     * Returns a new root services util instance corresponding to the local Jazz Team Server, or the
     * public URI root if no local instance exists.
     */
    private RootServicesUtil getJtsRootServices()
    {
        String repoUrl = getLocalServerURL();
        // The local server is preferred so that storage, index and query calls stay on this host;
        // the public root is used when no local URL is set.
        if (repoUrl == null) {
            repoUrl = getPublicRepositoryURL();
        }
        String rootServicesUrl = repoUrl + ROOT_SERVICES_ALIAS;
        return RootServicesUtil.instance(rootServicesUrl);
    }

    /**
     * Returns a name for the Jazz Team Server, based on the host name and path of the public
     * url provided for the server.
     */
    private String getJtsApplicationName()
    {
        String jtsPublicURI = getPublicRepositoryURL();
        if (jtsPublicURI == null) {
            // Fixed name used when no public root is set.
            return "Jazz Team Server";
        }
        URI uri = URI.create(jtsPublicURI);
        // Worked example: a public URI with authority "host:9443" and path "/jazz/" gives the name
        // "host:9443/jazz".
        StringBuilder name = new StringBuilder(uri.getAuthority());
        String contextPath = uri.getPath();
        if (contextPath != null) {
            name.append(UriUtil.trimTrailingSlash(contextPath));
        }
        return name.toString();
    }
    
    /**
     * Returns the HTTP response for the service contribution resource of the Jazz Team Server.
     * If a local server url is configured, the request is sent to the local host with the Host
     * header set to the public host; otherwise the public service contribution url is used.
     */
    private HttpResponse getJtsSCRResource(HttpContext httpContext, String eTag)
        throws IOException, URISyntaxException
    {
        String localRepoUrl = getLocalServerURL();
        // Without a local server URL the public SCR URL is fetched directly.
        if (localRepoUrl == null) {
            return httpClient.getResource(getJtsPublicSCRUrl(), eTag, httpContext);
        }
        String localSCRUrl = localRepoUrl + SCR_SERVICE_ALIAS;
        
        HttpHost localHost = HostUtil.uriToHost(localRepoUrl);
        HttpHost publicHost = HostUtil.uriToHost(getPublicRepositoryURL());
        
        JfsGet request = new JfsGet(localSCRUrl, "application/rdf+xml");
        // The request goes to the local host, but the Host header names the public host. The
        // server then answers for the public address, and the public URLs it returns can later be
        // converted by getJtsServicePropertyValue.
        request.setHeader("Host", publicHost.toHostString());
        if (eTag != null) {
            request.setHeader("If-None-Match", eTag);
        }

        // A 304 is returned as-is to updateSCRInfo when eTag still matches.
        return httpClient.execute(localHost, request, httpContext);
    }

    /**
     * Encapsulation of stored SCR information.
     */
    private static class SCRInfo
    {
        // URL in the request storage area where the SCR is located
        String storageUrl;
        
        // ETag of the service contribution in the request storage area (JFS ETag)
        String storageETag;

        // ETag of the service contribution (SCR etag); can be null
        String appETag;
        
        // The application identifier provided during registration
        String appId;
        
        // The application name provided during registration; can be null
        String appName;
        
        // Time stamp of addition or update of the service contribution in the storage area
        Timestamp modified;
    }
    
    /**
     * Returns the information (URL, etags, application, modified time) regarding all the SCR entries
     * that match the specified SPARQL query.
     */
    private List<SCRInfo> getStoredSCRInfo(String sparql, HttpContext httpContext)
        throws IOException, URISyntaxException, OAuthException
    {
        HttpResponse response = null;
        IQueryResults queryResults = null;
        List<SCRInfo> scrInfoList = new ArrayList<SCRInfo>();
        
        try {
            response = executeSparqlQuery(sparql, httpContext);

            queryResults = QueryResultsFactory.getQueryResults(IQueryResults.QueryType.INDEX, response.getEntity().getContent());
            Iterator<QueryResult> iterator = queryResults.iterator();
            while (iterator.hasNext()) {
                QueryResult result = iterator.next();
                SCRInfo info = new SCRInfo();

                QueryResult.Binding binding = (QueryResult.Binding)result.getBindings().get("resource");
                if (binding != null) {
                    // The index returns the public URL of the entry. Only its last path segment is
                    // kept and appended to the storage area URL, which is where DELETE and GET are
                    // sent.
                    info.storageUrl = getResourceStorageUrl(binding.getValue());
                }

                binding = (QueryResult.Binding)result.getBindings().get(PROP_JAZZ_ETAG.getLocalName());
                if (binding != null) {
                    info.storageETag = binding.getValue();
                }

                // publisher and scrETag come from one OPTIONAL group in the query template. An
                // entry that lacks either one therefore reports neither, and appETag and appName
                // stay null.
                binding = (QueryResult.Binding)result.getBindings().get(PROP_SCR_ETAG.getLocalName());
                if (binding != null) {
                    info.appETag = binding.getValue();
                }

                binding = (QueryResult.Binding)result.getBindings().get(PROP_PUBLISHER_ID.getLocalName());
                if (binding != null) {
                    info.appId = binding.getValue();
                }

                binding = (QueryResult.Binding)result.getBindings().get(PROP_PUBLISHER.getLocalName());
                if (binding != null) {
                    info.appName = binding.getValue();
                }

                binding = (QueryResult.Binding)result.getBindings().get(DCTerms.modified.getLocalName());
                if (binding != null) {
                    try {
                        // If the value parses neither as RFC 3339 nor as ISO 8601, modified stays
                        // null for this entry.
                        info.modified = DateUtil.parseTimeRFC3339(binding.getValue());
                    } catch (ParseException pex) {
                        // Retry with a mislabeled ISO8601 date value
                        try {
                            info.modified = DateUtil.parseTimeISO8601(binding.getValue());
                        } catch (ParseException ex) {
                            // Leave the modified time unset
                        }
                    }
                }
                scrInfoList.add(info);
            }
            return scrInfoList;
        } finally {
            HttpResponseUtil.finalize(response);
            if (queryResults != null) {
                queryResults.terminate();
            }
        }
    }

    /**
     * Deletes all the stored SCR entries identified by the specified URLs.
     */
    private void deleteStoredSCRInfo(List<SCRInfo> scrInfoList, HttpContext httpContext)
        throws URISyntaxException, OAuthException, IOException
    {
        for (SCRInfo scrInfo : scrInfoList) {
            // Entries whose query row had no resource binding have no storage URL and are skipped.
            if (scrInfo.storageUrl != null) {
                // The stored JFS ETag goes with the DELETE. A 410 means the entry is already gone
                // and is not an error.
                JfsDelete deleteRequest = new JfsDelete(scrInfo.storageUrl, scrInfo.storageETag);
                HttpResponse jtsResponse = null;
                try {
                    jtsResponse = httpClient.executeLocalRequest(deleteRequest, httpContext);
                    if (jtsResponse.getStatusLine().getStatusCode() == 410) {
                        // Already deleted, so ignore it
                        continue;
                    }
                    ErrorUtils.handleErrorResponse(jtsResponse, jfsStatusToExceptionMap);

                    // Save the last modified date, if available, so the next SPARQL query can
                    // ensure that the index is at least as recent as last modification time
                    lastModified.set(HttpParseUtil.getHeaderValue("Last-Modified", jtsResponse));
                } finally {
                    HttpResponseUtil.finalize(jtsResponse);
                }
            }
        }
    }
    
    /**
     * Saves the input model as a service contribution entry.
     */
    private void saveSCRInfo(Model scrModel, String appId, String appETag, String appName, boolean isInternal,
        HttpContext httpContext)
        throws IOException, HttpException, URISyntaxException, OAuthException
    {
        // Determine the top-level resource for the input model
        Resource selfNode = null;
        ResIterator resIter = scrModel.listSubjects();
        while (resIter.hasNext()) {
            Resource resource = resIter.nextResource();
            // The self node is the first subject with a URI. Callers create it with an empty URI,
            // and every other subject they add is blank. A model with only blank subjects is
            // rejected.
            if (resource.isURIResource()) {
                selfNode = resource;
                break;
            }
        }
        if (selfNode == null) {
            throw new RuntimeException("Invalid model for SCR: no top-level, non-anonymous resource");
        }
        
        // Add JFS properties to the top-level resource
        scrModel.add(ResourceFactory.createStatement(selfNode, PROP_PUBLISHER_ID, ResourceFactory.createPlainLiteral(appId)));
        // Empty ETags and names are stored as no value at all. That is how allSCREtagsMatch and
        // allApplicationNamesMatch read them back.
        if (appETag != null && appETag.length() != 0) {
            scrModel.add(ResourceFactory.createStatement(selfNode, PROP_SCR_ETAG, ResourceFactory.createPlainLiteral(appETag)));
        }
        if (appName != null && appName.length() != 0) {
            scrModel.add(ResourceFactory.createStatement(selfNode, PROP_PUBLISHER, ResourceFactory.createPlainLiteral(appName)));
        }
        String scope = isInternal ? SCOPE_VALUE_INTERNAL : SCOPE_VALUE_EXTERNAL;
        scrModel.add(ResourceFactory.createStatement(selfNode, PROP_SCOPE, ResourceFactory.createPlainLiteral(scope)));

        HttpEntity entity = getEntityForModel(scrModel);
        JfsPost postRequest = new JfsPost(getStorageAreaUrl(), null, null); 
        postRequest.setEntity(entity);

        HttpResponse jtsResponse = null;
        try {
            jtsResponse = httpClient.executeLocalRequest(postRequest, httpContext);
            ErrorUtils.handleErrorResponse(jtsResponse, jfsStatusToExceptionMap);

            // Save the last modified date, if available, so the next SPARQL query can
            // ensure that the index is at least as recent as last modification time
            lastModified.set(HttpParseUtil.getHeaderValue("Last-Modified", jtsResponse));
        } finally {
            HttpResponseUtil.finalize(jtsResponse);
        }
    }

    /**
     * Returns the etag corresponding to the last modified service contribution in the specified list
     * of SCR information entries. An etag may not have been specified for some entries, so it may be
     * the case that null will be returned.
     */
    private String getLatestSCREtag(List<SCRInfo> scrInfoList)
    {
        String etag = null;
        Timestamp latestTime = null;
        for (SCRInfo scrInfo : scrInfoList) {
            if (latestTime == null || scrInfo.modified.after(latestTime)) {
                etag = scrInfo.appETag;
                latestTime = scrInfo.modified;
            }
        }
        return etag;
    }

    /**
     * Returns true if all the service contributions with the provided list of SCR information entries
     * have the specified etag and etag is non-null value; returns false otherwise.
     */
    private boolean allSCREtagsMatch(List<SCRInfo> scrInfoList, String etag)
    {
        if (scrInfoList.size() == 0) {
            return false;
        }
        for (SCRInfo scrInfo : scrInfoList) {
            if (scrInfo.appETag == null || !etag.equals(scrInfo.appETag)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if all the service contributions in the provided list of SCR information entries
     * have the same name, i.e. a property value or no value at all.
     */
    private boolean allApplicationNamesMatch(List<SCRInfo> scrInfoList, String appName)
    {
        if (scrInfoList.size() == 0) {
            return false;
        }
        for (SCRInfo scrInfo : scrInfoList) {
            if (appName == null) {
                if (scrInfo.appName != null) {
                    return false;
                }
            } else if (scrInfo.appName == null || !appName.equals(scrInfo.appName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the SPARQL query used to find all the service contributions for a specific
     * application, using the application identifier.
     */
    private String getQueryForAppSCRInfo(String appId)
    {
        // Escape the identifier so it stays inside the SPARQL string literal
        String escapedAppId = appId == null ? null : appId.replace("\\", "\\\\").replace("\"", "\\\"");
        // MessageFormat only reads braces and quotes from the template, so characters in appId are
        // inserted as-is. A null appId is written as the text "null".
        return MessageFormat.format(SCR_INFO_QUERY_SPARQL_TEMPLATE, escapedAppId);
    }

    /**
     * Returns the list of known discovery services from the discovery:discovery
     * service contributions.
     */
    private List<String> getRemoteDiscoveryServices(HttpContext httpContext) 
        throws IOException, URISyntaxException, OAuthException {
        HttpResponse response = null;
        IQueryResults queryResults = null;
        List<String> services = new ArrayList<String>();

        try {
            response = executeSparqlQuery(REMOTE_DISCOVERY_QUERY_SPARQL_TEMPLATE, httpContext);

            queryResults = QueryResultsFactory.getQueryResults(IQueryResults.QueryType.INDEX, response.getEntity().getContent());
            Iterator<QueryResult> iterator = queryResults.iterator();
            while (iterator.hasNext()) {
                QueryResult result = iterator.next();
                
                QueryResult.Binding binding = (QueryResult.Binding)result.getBindings().get(PROP_SERVICE.getLocalName());
                if (binding != null) {
                    services.add(binding.getValue());
                }
            }
            return services;
        } finally {
            HttpResponseUtil.finalize(response);
            if (queryResults != null) {
                queryResults.terminate();
            }
        }
    }
    
    /**
     * Returns an entity holding a XML/RDF representation of the input model.
     */
    private HttpEntity getEntityForModel(Model model) 
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // allowBadURIs lets the writer emit the empty self URI and other URIs it would otherwise
        // refuse; the base passed to write is empty as well.
        RDFWriter writer = model.getWriter("RDF/XML-ABBREV");
        writer.setProperty("allowBadURIs", Boolean.TRUE);
        writer.setProperty("showXmlDeclaration", Boolean.TRUE);
        writer.write(model, baos, EMPTY);
        
        ByteArrayEntity entity = new ByteArrayEntity(baos.toByteArray());
        entity.setContentType("application/rdf+xml");
        return entity;
    }

    /**
     * Returns true if the given resource exists; does not take the Content-Type into account.
     */
    private boolean exists(String url, HttpContext httpContext)
        throws URISyntaxException, OAuthException, IOException
    {
        JfsHead request = new JfsHead(url, null);
        HttpResponse response = httpClient.executeLocalRequest(request, httpContext);
        
        int status = response.getStatusLine().getStatusCode();
        // Only 200 means the resource exists, and 404 or 410 mean it does not. Any other status
        // goes to handleErrorResponse.
        if (status == 200) {
            return true;
        } else if (status != 404 && status != 410) {
            ErrorUtils.handleErrorResponse(response, jfsStatusToExceptionMap);
        }
        return false;
    }

    /**
     * Executes the provided SPARQL query and returns the corresponding HTTP response. The request
     * performed by the SPARQL query may fail if the index used by the repository is stale, so a
     * series of retries is attempted before giving up.
     */
    private HttpResponse executeSparqlQuery(String sparql, HttpContext httpContext)
        throws IOException, URISyntaxException, OAuthException
    {
        RootServicesUtil jtsRootServices = getJtsRootServices();
        JfsSparqlQuery request = new JfsSparqlQuery(jtsRootServices.getQueryService(), sparql, null, -1);

        String lastModifiedValue = lastModified.get();
        // No write has been recorded yet, so the current time is used. The query is then only
        // answered by an index at least as recent as this call.
        if (lastModifiedValue == null) {
            lastModifiedValue = DateUtil.formatTimeRFC822(new Date());
        }
        request.addHeader("If-Modified-Since", lastModifiedValue);
        
        HttpResponse jtsResponse = null;
        // An index that lags behind the If-Modified-Since time answers 412. The request is retried
        // up to 20 times with 500 ms pauses, about 10 seconds in all, before it gives up with an
        // internal server error. Only 200 ends the loop early; any status other than 200 and 412
        // goes to handleErrorResponse.
        for (int index = 0; index < 20; index++) {
            jtsResponse = httpClient.executeLocalRequest(request, httpContext);
            int status = jtsResponse.getStatusLine().getStatusCode();
            if (status == 200) {
                return jtsResponse;
            } else if (status == 412) {
                // Retry the request without the previous authorization header
                HttpResponseUtil.finalize(jtsResponse);
                jtsResponse = null;
                // Later attempts go out without the Authorization header from the first attempt.
                // The If-Modified-Since header stays on them, so each retry still waits for the
                // same index state.
                request.removeHeaders("Authorization");
                // Sleep for a short period, as the indexing may just have begun
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    // ignored
                }
            } else {
                ErrorUtils.handleErrorResponse(jtsResponse, jfsStatusToExceptionMap);
            }
        }
        
        throw new HttpInternalServerErrorException(
            Messages.getClientString("DiscoveryService.TimeoutWaitingForIndexing"));
    }

    // The server description service
    private IServerDescriptionService serverDescriptionService()
    {
        return (IServerDescriptionService)getService(IServerDescriptionService.class);
    }

    // RDF properties
    private static final Property PROP_PUBLISHER =
        ResourceFactory.createProperty(DCTerms.getURI(), DC_11.publisher.getLocalName());
    private static final Property PROP_TITLE =
        ResourceFactory.createProperty(DCTerms.getURI(), DC_11.title.getLocalName());
    private static final Property PROP_JAZZ_ETAG =
        ResourceFactory.createProperty(NS_URI_JFS_SCR, "etag");
    private static final Property PROP_DISCOVERY =
        ResourceFactory.createProperty(NS_URI_JD, "discovery");
    private static final Property PROP_PUBLISHER_ID =
        ResourceFactory.createProperty(NS_URI_JD, "publisherId");
    private static final Property PROP_SCOPE =
        ResourceFactory.createProperty(NS_URI_JD, "scope");
    private static final Property PROP_SCR_ETAG =
        ResourceFactory.createProperty(NS_URI_JD, "scrETag");
    private static final Property PROP_SERVICE =
        ResourceFactory.createProperty(NS_URI_JD, "service");
    private static final Property PROP_VISIBILITY =
        ResourceFactory.createProperty(NS_URI_JD, "visibility");
    
    // new-style service types
    private static final String SERVICE_TYPE_DISCOVERY = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/discovery";
    private static final String SERVICE_TYPE_JAUTH = "http://galbenia.net/xmlns/foundation/1.0/JAuth";
    private static final String SERVICE_TYPE_OAUTH = "http://galbenia.net/xmlns/foundation/1.0/OAuth";

    // old-style property name prefixes
    private static final String NAME_PREFIX_JAUTH = "jauth";
    private static final String NAME_PREFIX_OAUTH = "oauth";
    
    // Scope values
    private static final String SCOPE_VALUE_EXTERNAL = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/external";
    private static final String SCOPE_VALUE_INTERNAL = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/internal";
    
    // Application identifier of the Jazz Team Server
    private static final String JTS_APP_ID = "_NGqsgIoFEd-FkvwBkzK3_A";
    
    // Error messages
    private static final String MUST_BE_JTS = "The discovery service can only be invoked in the Jazz Team Server";
    private static final String DISCOVERY_SERVICE_UNAVAILABLE = "Discovery service unavailable until the public URI root property is set";
    
    // Set of properties that must be filtered out when creating a service contribution entry
    private static final Set<Property> FILTERED_PROPERTIES = new HashSet<Property>();
    static {
        // These properties are stripped from query answers by addResourcePropertiesToModel when
        // filtering is on.
        FILTERED_PROPERTIES.add(PROP_PUBLISHER_ID);
        FILTERED_PROPERTIES.add(PROP_SCR_ETAG);
        FILTERED_PROPERTIES.add(PROP_VISIBILITY);
    }

    // Mapping from namespace prefixes to namespace URIs
    private static final Map<String, String> SCR_NS_PREFIX_MAPPING;
    static {
        SCR_NS_PREFIX_MAPPING = new HashMap<String, String>();
        SCR_NS_PREFIX_MAPPING.put(NS_PREFIX_RDF, RDF.getURI());
        SCR_NS_PREFIX_MAPPING.put(NS_PREFIX_DC, DCTerms.getURI());
        SCR_NS_PREFIX_MAPPING.put(NS_PREFIX_JFS, NS_URI_JFS_SCR);
        SCR_NS_PREFIX_MAPPING.put(NS_PREFIX_JD, NS_URI_JD);
    }

    // Storage area resource content - must be filled using the storage area label as the parameter
    private static final String STORAGE_AREA_CONTENT_TEMPLATE =
        "<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +
        "    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
        "    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" +
        "    rdf:about=\"\">\n" +
        "  <rdfs:label>{0}</rdfs:label>\n" +
        "</StorageArea>";
     
    // SPARQL query text template for finding the URL and etag of the service contribution
    // entries corresponding to the registered application; to be filled with the application
    // identifier value
    private static final String SCR_INFO_QUERY_SPARQL_TEMPLATE =
        "PREFIX dc: <http://purl.org/dc/terms/>\n" +
        "PREFIX jd: <http://galbenia.net/xmlns/prod/jazz/discovery/1.0/>\n" +
        "PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/>\n" +
        "SELECT ?resource ?etag ?scrETag ?publisher ?modified\n" +
        "WHERE '{'\n" +
        "?resource jd:publisherId \"{0}\" .\n" +
        "?resource jfs:etag ?etag .\n" +
        "?resource dc:modified ?modified .\n" +
        "OPTIONAL '{'\n" +
        "?resource dc:publisher ?publisher .\n" +
        "?resource jd:scrETag ?scrETag .\n" +
        "'}'\n" +
        "'}'\n";

    // Sparql query text for finding discovery:discovery service entries
    private static final String REMOTE_DISCOVERY_QUERY_SPARQL_TEMPLATE =
        "PREFIX jd: <http://galbenia.net/xmlns/prod/jazz/discovery/1.0/>\n" +
        "PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/>\n" +
        "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
        "SELECT ?resource ?service\n" +
        "WHERE {\n" +
        "?resource rdf:type <http://galbenia.net/xmlns/prod/jazz/discovery/1.0/discovery> .\n" +
        "?resource jd:service ?service .\n" +
        "}\n";
    
    // SPARQL query for finding the application identifiers of all the registered services
    private static final String APPLICATION_ID_QUERY_SPARQL =
        "PREFIX jd: <http://galbenia.net/xmlns/prod/jazz/discovery/1.0/>\n" +
        "SELECT DISTINCT ?publisherId\n" +
        "WHERE {\n" +
        "?resource jd:publisherId ?publisherId .\n" +
        "}\n";

    /**
     * Properties used in the query when converted into SPARQL. The entries must have a namespace prefix.
     */
    private static final List<String> SCR_QUERY_PROPERTIES;
    static {
        SCR_QUERY_PROPERTIES = new ArrayList<String>();
        // The properties added to every generated SPARQL query. Each one needs a prefix defined in
        // SCR_NS_PREFIX_MAPPING.
        SCR_QUERY_PROPERTIES.add(NS_PREFIX_JFS + ":" + PROP_JAZZ_ETAG.getLocalName());
        SCR_QUERY_PROPERTIES.add(NS_PREFIX_DC + ":" + DCTerms.modified.getLocalName());
        SCR_QUERY_PROPERTIES.add(NS_PREFIX_JD + ":" + PROP_PUBLISHER_ID.getLocalName());
    }

    /**
     * Map from JFS response status code to the corresponding exception class.
     */
    private static final Map<Integer, Class<? extends JfsHttpException>> jfsStatusToExceptionMap;

    static {
        jfsStatusToExceptionMap = new HashMap<Integer, Class<? extends JfsHttpException>>();
        // Redirect, client and server statuses from storage calls are all reported as internal
        // server errors. The entry for 503, added after the loop, replaces the 500 mapping so that
        // unavailability is kept.
        for (int status = 300; status <= 307; ++status) {
            jfsStatusToExceptionMap.put(status, HttpInternalServerErrorException.class);
        }
        for (int status = 400; status <= 417; ++status) {
            jfsStatusToExceptionMap.put(status, HttpInternalServerErrorException.class);
        }
        for (int status = 500; status <= 505; ++status) {
            jfsStatusToExceptionMap.put(status, HttpInternalServerErrorException.class);
        }
        jfsStatusToExceptionMap.put(503, HttpServiceUnavailableException.class);
    }
    
    // The logger for this service
    private static final Log log = LogFactory.getLog(DiscoveryService.class.getName());

    // Set to true when the storage area has been created in the JTS
    private static boolean storageAreaInitialized = false;

    // Set to true when the JTS service contributions have been created
    private static boolean jtsSCRInitialized = false;

    // Lock used to synchronize the one-time initialization of service meta data
    private static Object initializationLock = new Object();

    // Lock used to synchronize service contribution updates
    private static Object updateLock = new Object();

    // Date used for If-Modified-Since header in JFS queries to ensure that the entire index
    // has been created
    private static AtomicReference<String> lastModified = new AtomicReference<String>();
    
    // Instance wide HTTP client
    private DiscoveryHttpClient httpClient;
}
