/*
 * Serves SPARQL queries over HTTP against one of the index dataset providers stored in the servlet
 * context, picking the dataset by name from the request path. The service method runs a fixed
 * sequence of gates before it fills a QueryExchange and hands it to the dataset to execute: query
 * service enabled, compaction state, pre-authorization, license, method, graph parameters, query
 * presence and the blocked-query list. Results go to writeResultSet or writeModel, which negotiate
 * a format from the Accept header, buffer the whole serialized body in memory and then copy it to
 * the response. A GET with no query returns an RDF service description instead. Each failure is
 * mapped to a plain-text error response by its exception type, and the finally block detaches the
 * JDBC transaction listener and, when an exchange exists, records the error and transactions on it
 * before closing it.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.query.QueryCancelledException;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.QueryProviderException;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.InvalidTextPatternSyntax;
import com.ibm.team.integration.lqe.lib.dataset.query.InvalidTextQuerySyntax;
import com.ibm.team.integration.lqe.lib.dataset.query.MissingQueryStringException;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryAccessForbidden;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryParseException;
import com.ibm.team.integration.lqe.lib.dataset.tdb.AuthorizationRequiredException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpForbiddenException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpMethodNotAllowedException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotAcceptableException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpServiceUnavailableException;
import com.ibm.team.integration.lqe.lib.indexer.common.ILQEVocabulary;
import com.ibm.team.integration.lqe.lib.jdbc.JDBCTracker;
import com.ibm.team.integration.lqe.lib.jdbc.TransactionListener;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.outbound.PreauthHelper;
import com.ibm.team.jis.lqe.compaction.CompactionException;
import com.ibm.team.jis.lqe.compaction.CompactionWebUtil;
import com.ibm.team.jis.lqe.config.pojo.BlockedQueryKey;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.indexer.DataSources;
import com.ibm.team.jis.lqe.license.ILicenseChecker;
import com.ibm.team.jis.lqe.license.LicenseNotGrantedException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Conneg;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;

/**
 * Handles requests through its own service method; isFTSEnabled, getGlobalConfigScope,
 * getServiceDescriptionModel, checkPreAuth and checkLicense are protected and can be replaced to
 * change that flow.
 */
public class SparqlServlet extends AbstractServlet {

    private static Log _log = LogFactory.getLog(SparqlServlet.class);

    /**
     * Chunk size in bytes for copying an in-memory serialized body to the servlet output stream;
     * all three writers use it.
     */
    private static final int BUFFER_SIZE = 4096;

    private static final long serialVersionUID = 1L;

    @Override
    protected String[] getAllowedMethods() {
        // Lists GET, POST and PUT, but service answers only GET and POST past its method check, so
        // a PUT is rejected there with HttpMethodNotAllowedException.
        return new String[]{"GET", "POST", "PUT"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Hook fixed to false here. Its value is copied onto each exchange, and it decides whether the
     * service description publishes the full-text endpoint property or the standard SPARQL
     * endpoint property.
     */
    protected boolean isFTSEnabled() {
        return false;
    }

    /**
     * Hook returning null here, meaning no global configuration scope. A non-null value changes
     * how many path segments name a dataset and is also passed on to the exchange.
     */
    protected String getGlobalConfigScope(final HttpServletRequest request) {
        return null;
    }

    /**
     * Runs one query request end to end. The body sits in a nested try so that every failure,
     * including one thrown before the exchange exists, is turned into a response by the inner
     * catch blocks and is then seen by the outer finally, which needs the error and the listener
     * to finish bookkeeping.
     */
    @Override
    protected void service(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {

        ServletContext sc = getServletContext();

        // Stays null until the dataset creates it; the finally block tests for null to decide
        // whether there is an exchange to record on and close.
        QueryExchange exchange = null;
        // Each catch block sets this so the finally block can attach it to the exchange or log it.
        Throwable error = null;
        TransactionListener listener = new TransactionListener();

        try {
            try {

                // Registers the listener under this thread's id so that database transactions made
                // while serving this request are collected; the finally block removes it whatever
                // the outcome.
                JDBCTracker.addListener(Thread.currentThread().getId(), listener);

                IAppConfig appConfig = ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
                IQueryConfig queryConfig = ConfigUtil.getQueryConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));

                // Configuration can switch the whole endpoint off; the resulting unavailable
                // exception is written by the catch blocks below before any dataset is touched.
                if (!((Boolean)appConfig.get(IAppConfig.LQE_QUERY_SERVICE_ENABLED))) {
                    throw new HttpServiceUnavailableException(MessageFormat.format(
                        Messages.getClientString("SparqlServlet.serviceUnavailable", request), //$NON-NLS-1$
                        SCUtil.getAppTitle(sc)));
                }

                @SuppressWarnings("unchecked")
                Map<String, IDatasetProvider> datasets = (Map<String, IDatasetProvider>)sc.getAttribute("lqe.indexDatasetProviders"); //$NON-NLS-1$

                String pathInfo = request.getPathInfo();
                String gcScope = getGlobalConfigScope(request);
                String dsName = "default"; //$NON-NLS-1$
                // Because split has a limit of 3, any remainder stays in the last segment: "/ds1"
                // gives ["", "ds1"], and "/ds1/x/y" gives ["", "ds1", "x/y"].
                String[] pathSegments = (pathInfo == null) ? new String[0] : pathInfo.split("/", 3); //$NON-NLS-1$
                // With no global config scope, exactly two segments name a dataset; with a scope,
                // exactly three do. So "/ds1" selects ds1 when gcScope is null, "/ds1/x" selects
                // ds1 when it is not, and any other shape keeps "default".
                if (gcScope == null && pathSegments.length == 2 || (gcScope != null && pathSegments.length == 3)) {
                    dsName = pathSegments[1];
                }

                // Determine whether Cache-Control header indicates that we should bypass the query cache
                boolean useCache = true;
                String cacheControl = request.getHeader("Cache-Control"); //$NON-NLS-1$
                // Any header containing the substring no-cache, such as "no-cache" or "max-age=0,
                // no-cache", turns off the result cache for this query.
                if (cacheControl != null && cacheControl.contains("no-cache")) { //$NON-NLS-1$
                    useCache = false;
                }

                // A name with no provider gives null here, and the isOpen call below then throws
                // into the last catch block.
                IDatasetProvider dataset = datasets.get(dsName);
                IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
                String nodeId = (String)sc.getAttribute("lqe.node.id"); //$NON-NLS-1$
                // Compaction is reported only when the dataset is closed and the config store says
                // compaction is running on this node; a closed dataset with no compaction running
                // goes on to createQueryExchange.
                if (!dataset.isOpen() && CompactionWebUtil.isCompactionRunningOnNode(lqeConfigStore, nodeId)) {
                    throw new CompactionException(MessageFormat.format(
                            Messages.getClientString("SparqlServlet.Compaction.ServiceUnavailable", //$NON-NLS-1$
                                    request),
                            SCUtil.getAppTitle(sc)));
                }

                // Create a new query exchange and record the parameters of
                // this query (per-request)
                exchange = dataset.createQueryExchange();

                Principal principal = request.getUserPrincipal();
                // Pre-authorization runs only for authenticated users and only while access
                // control 2.0 is off; anonymous requests skip it here.
                if (principal != null && !((Boolean)appConfig.get(IAppConfig.LQE_ACCESS_CONTROL_20_Enabled))) {
                    checkPreAuth(queryConfig, sc, principal);
                }

                // A refused license arrives as QueryAccessForbidden and is rethrown as an HTTP
                // forbidden exception, which the catch blocks below then write.
                try {
                    checkLicense(sc, request);
                } catch (QueryAccessForbidden e) {
                    throw new HttpForbiddenException(Messages.getClientString("SparqlServlet.accessforbidden", request), e); //$NON-NLS-1$
                }

                // Verify method
                String method = request.getMethod();
                // Only GET and POST get past this point. Because this check follows the dataset,
                // pre-auth and license checks, those run even for a method that is refused here.
                if (!(Conneg.METHOD_GET.equals(method) || Conneg.METHOD_POST.equals(method))) {
                    throw new HttpMethodNotAllowedException();
                }

                // Check for unsupported graph params
                if (request.getParameter(Conneg.PARAM_DEFAULT_GRAPH_URI) != null || request.getParameter(Conneg.PARAM_NAMED_GRAPH_URI) != null) {
                    // Either graph parameter, with any value, makes the request a bad request.
                    throw new HttpBadRequestException(Messages.getClientString("SparqlServlet.unsupportedParam", request)); //$NON-NLS-1$
                }

                // Verify we have a query
                String query = request.getParameter(Conneg.PARAM_QUERY);
                // A GET with no query parameter is a service description request and returns early
                // without executing anything. A POST with no query parameter is caught below as a
                // bad request. An empty string is not null, so it goes on to be executed.
                if (query == null) {
                    if (Conneg.METHOD_GET.equals(method)) {
                        respondWithServiceDescription(request, response);
                        return;
                    } else {
                        throw new MissingQueryStringException();
                    }
                }
                // Extract limit and timeout overrides
                String limitOverride = request.getParameter(Conneg.PARAM_LIMIT);
                if (limitOverride != null) {
                    try {
                        // Long.valueOf accepts any signed decimal, so "abc" or "10.5" makes a bad
                        // request, while "-1" or "0" is passed to the exchange unchanged.
                        exchange.setLimitOverride(Long.valueOf(limitOverride));
                    } catch (NumberFormatException e) {
                        throw new HttpBadRequestException(Messages.getClientString("SparqlServlet.invalidLimit", request)); //$NON-NLS-1$
                    }
                }
                String timeoutOverride = request.getParameter(Conneg.PARAM_TIMEOUT);
                if (timeoutOverride != null) {
                    try {
                        // Same rule as the limit: only text that Long.valueOf cannot parse is
                        // rejected.
                        exchange.setTimeoutOverride(Long.valueOf(timeoutOverride));
                    } catch (NumberFormatException e) {
                        throw new HttpBadRequestException(Messages.getClientString("SparqlServlet.invalidTimeout", request)); //$NON-NLS-1$
                    }
                }
                //check if this is a blocked query.
                checkIfBlockedQuery(request, query);

                // Every exchange setting is made after the blocked-query check, so a blocked query
                // is never configured or executed.
                exchange.setQueryString(query);
                exchange.setFTS(isFTSEnabled());
                exchange.setUseResultCache(useCache);
                if (gcScope != null) {
                    exchange.setGlobalConfigScope(gcScope);
                }
                // Anonymous requests run under Constants.ANON_USER, so the exchange is never given
                // a null user.
                exchange.setUser((principal != null) ? principal : Constants.ANON_USER);

                // Execute the query
                dataset.execute(exchange);

                // report the load
                response.addHeader("X-LQE-Load", exchange.getLoad().name()); //$NON-NLS-1$

                // Apply Cache-Control header
                Integer httpResponseMaxAgeSeconds = (Integer)queryConfig.get(IQueryConfig.LQE_QUERY_HTTP_RESPONSE_MAX_AGE_SECONDS);
                // Caching disabled, an absent max-age and a negative max-age all collapse to 0.
                // The format then depends on the value: 300 yields "private, max-age=300", while 0
                // yields "private, max-age=0, no-cache".
                if (!(Boolean)queryConfig.get(IQueryConfig.LQE_QUERY_HTTP_RESPONSE_CACHING_ENABLED) || httpResponseMaxAgeSeconds == null
                        || httpResponseMaxAgeSeconds.intValue() < 0) {
                    // Use default value
                    httpResponseMaxAgeSeconds = 0;
                }
                String cacheControlFormat = (httpResponseMaxAgeSeconds.intValue() > 0) ? "private, max-age=%d" : "private, max-age=%d, no-cache"; //$NON-NLS-1$ //$NON-NLS-2$
                response.addHeader("Cache-Control", String.format(cacheControlFormat, httpResponseMaxAgeSeconds)); //$NON-NLS-1$
                // report if the result was returned from the cache
                response.addHeader("X-LQE-Cache-Hit", Boolean.toString(exchange.getCacheHit())); //$NON-NLS-1$

                // The result set limit was modified. Specify to client that the results could be
                // incomplete
                if (exchange.isResultSetLimitModified()) {
                    response.addHeader("X-LQE-Result-Modified", Boolean.TRUE.toString());
                }
                // Write out the result
                if (exchange.isResultSet()) {
                    // Boolean results also go through writeResultSet, which checks isBoolean
                    // itself. If none of the three kinds is set, only the headers above are sent.
                    writeResultSet(request, response, exchange);
                } else if (exchange.isModel()) {
                    writeModel(request, response, exchange);
                } else if (exchange.isBoolean()) {
                    writeResultSet(request, response, exchange);
                }

                // Unauthenticated users get a link to the authorization page
            } catch (AuthorizationRequiredException e) {
                // Thrown by checkPreAuth when the optimistic check fails; the response carries a
                // Link header pointing at the auth page.
                error = e;
                sendAuthRequiredResponse(request, response);
                // We blew up parsing the query. That's not nice but now we can safely write an error back to
                // the client
            } catch (InvalidTextQuerySyntax e) {
                // These bad-request cases differ only in their message. The parser's own message
                // is passed as detail for text and SPARQL syntax errors, but not for a missing
                // query.
                error = e;
                HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_BAD_REQUEST, null,
                    Messages.getClientString("SparqlServlet.invalidTextQuerySyntax", request), e.getMessage(), null); //$NON-NLS-1$
            } catch (InvalidTextPatternSyntax e) {
                error = e;
                HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_BAD_REQUEST, null,
                    Messages.getClientString("SparqlServlet.invalidTextPatternSyntax", request), e.getMessage(), null); //$NON-NLS-1$
            } catch (MissingQueryStringException e) {
                error = e;
                HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_BAD_REQUEST, null,
                    Messages.getClientString("SparqlServlet.missingQueryString", request), null, null); //$NON-NLS-1$
            } catch (QueryParseException e) {
                error = e;
                HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_BAD_REQUEST, null,
                    Messages.getClientString("SparqlServlet.invalidSparqlSyntax", request), //$NON-NLS-1$
                    e.getMessage(), null);

            } catch (QueryCancelledException e) {
                // A cancelled query is reported as a timeout with status 500; the exception object
                // itself is passed to the writer instead of its message.
                error = e;
                HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null,
                    Messages.getClientString("SparqlServlet.queryTimeout", request), null, e);

            } catch (QueryProviderException e) {
                // The provider may wrap a cancellation. Unwrapping it gives the same timeout
                // response as a direct cancellation and records the cause, not the wrapper, as the
                // exchange error.
                if (e.getCause() instanceof QueryCancelledException) {
                    error = e.getCause();
                    HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null,
                        Messages.getClientString("SparqlServlet.queryTimeout", request), null, error);
                } else {
                    error = e;
                    HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null,
                        Messages.getClientString("SparqlServlet.query-execution-failure", request), e.getMessage(), null);
                }

            } catch (CompactionException e) {
                // Compaction yields 503, with a fixed English title and the localized compaction
                // message as detail.
                error = e;
                HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, null,
                    "Querservice unavailable", e.getMessage(), null);

            } catch (Throwable t) {
                // Any other failure goes through the generic unknown-exception writer.
                error = t;
                HttpErrorWriter.writeUnknownExceptionAsError(request, response, t, true);
            }
        } finally {
            // The listener is detached before its transactions are read, so work done later on
            // this thread is not collected into this request.
            JDBCTracker.removeListener(Thread.currentThread().getId(), listener);
            if (exchange != null) {
                // Error and transactions are set before close. The writers may already have closed
                // the exchange on the success path, and this close is its last use here.
                exchange.setError(error);
                exchange.setDbTransactions(listener.getTransactions());
                exchange.close();
            } else {
                // Without an exchange there is nowhere to record the failure, so it is only
                // logged, and only at debug level.
                if (_log.isDebugEnabled() && error != null) {
                    _log.debug("", error);
                }
            }
        }

    }

    /**
     * Answers a GET with no query by serializing getServiceDescriptionModel in the RDF syntax
     * negotiated from the Accept header.
     */
    private void respondWithServiceDescription(HttpServletRequest request, HttpServletResponse response) throws IOException {
        MediaRange[] accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", request)); //$NON-NLS-1$
        if (accepts == null || accepts.length == 0) {
            accepts = MediaRange.parse("*/*"); //$NON-NLS-1$
        }
        MediaRange[] offers = MediaRange.parse(Conneg.queryAsModelOutputTypes);
        MediaRange match = MediaRange.match(accepts, offers);
        // A failed match and a matched type with no known Conneg language both end in
        // HttpNotAcceptableException, which service's catch blocks write.
        if (match == null) {
            // Return 406
            throw new HttpNotAcceptableException();
        }

        Conneg.Lang lang = Conneg.contentTypeToLang(match.getType());
        if (lang == null) {
            throw new HttpNotAcceptableException();
        }

        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        Model model = getServiceDescriptionModel(request);

        // The model is fully serialized in memory before the status and headers are set, so a
        // serialization failure throws before this method has touched the response.
        model.write(outBuffer, lang.getLang());

        ByteArrayInputStream contentBuffer = new ByteArrayInputStream(outBuffer.toByteArray());
        response.setStatus(HttpServletResponse.SC_OK);
        response.addHeader("Content-Type", match.getType());

        OutputStream out = response.getOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int pos = 0;
        // Copies the buffer in BUFFER_SIZE chunks; read returns -1 at the end, and a partial last
        // chunk writes only the bytes actually read.
        while ((pos = contentBuffer.read(buffer)) != -1) {
            out.write(buffer, 0, pos);
        }
        out.flush();
    }

    /**
     * Builds a small in-memory RDF description of this endpoint: one blank node typed as a SPARQL
     * service description Service, its endpoint set to the exact request URL, and six advertised
     * result formats.
     */
    protected Model getServiceDescriptionModel(HttpServletRequest request) {
        Model model = ModelFactory.createDefaultModel();
        Resource sdService =
            model.createResource(model.createResource("http://www.w3.org/ns/sparql-service-description#Service"));
        // With FTS on, the URL is published under the LQE full-text property instead of the
        // standard endpoint property; the model never carries both.
        if (isFTSEnabled()) {
            model.add(sdService, ILQEVocabulary.FTS_ENDPOINT_PROPERTY, model.createResource(request.getRequestURL().toString()));
        } else {
            model.add(sdService, model.createProperty("http://www.w3.org/ns/sparql-service-description#endpoint"),
                model.createResource(request.getRequestURL().toString()));
        }
        Property resultFormat = model.createProperty("http://www.w3.org/ns/sparql-service-description#resultFormat");
        model.add(sdService, resultFormat, model.createResource("http://www.w3.org/ns/formats/RDF_XML"));
        model.add(sdService, resultFormat, model.createResource("http://www.w3.org/ns/formats/Turtle"));
        model.add(sdService, resultFormat, model.createResource("http://www.w3.org/ns/formats/SPARQL_Results_XML"));
        model.add(sdService, resultFormat, model.createResource("http://www.w3.org/ns/formats/SPARQL_Results_JSON"));
        model.add(sdService, resultFormat, model.createResource("http://www.w3.org/ns/formats/SPARQL_Results_CSV"));
        model.add(sdService, resultFormat, model.createResource("http://www.w3.org/ns/formats/SPARQL_Results_TSV"));
        return model;
    }

    /**
     * Runs the optimistic pre-authorization check for the user. It passes the
     * ignore-access-control flag, a DataSources built from this node's id and the config, state
     * and state-error stores, and the user preferences reader. A false answer becomes
     * AuthorizationRequiredException, which service turns into the auth-required response.
     */
    protected void checkPreAuth(IQueryConfig queryConfig, ServletContext sc, Principal user) throws AuthorizationRequiredException, Exception {
        IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        IKVStoreReader<StateStoreId> lqeStateReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.State);
        IKeyValueStore<StateErrorStoreId> lqeStateErrorStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);
        IKVStoreReader<UserPrefsStoreId> userprefreader = SCUtil.lookupReaderByName(sc, StoreIdFactory.UserPrefs);
        String nodeId = (String)sc.getAttribute("lqe.node.id"); //$NON-NLS-1$
        if (!PreauthHelper.optimisticPreauthCheck(user, (Boolean)queryConfig.get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL),
            new DataSources(nodeId, lqeConfigReader, lqeStateReader, lqeStateErrorStore), userprefreader)) {
            throw new AuthorizationRequiredException();
        }
    }

    /**
     * Asks the license checker held in the servlet context whether the user may perform the
     * lifecycle query operation, passing the Accept-Language header along. When no checker is
     * registered the request passes; a refusal is rethrown as QueryAccessForbidden with a
     * localized message.
     */
    protected void checkLicense(ServletContext sc, HttpServletRequest request) throws QueryAccessForbidden, Exception {
        try {
            final ILicenseChecker licenseChecker = (ILicenseChecker)sc.getAttribute("lqe.licenseChecker");

            if (licenseChecker != null) {
                licenseChecker.confirmOperationAllowed("com.ibm.team.jis.lifecycle.query", request.getUserPrincipal(), //$NON-NLS-1$
                    request.getHeader("Accept-Language"));
            }
        } catch (LicenseNotGrantedException e) {
            throw new QueryAccessForbidden(Messages.getClientString("SparqlServlet.accessforbidden", request), e);
        }
    }

    /**
     * Answer an HTTP response indicating that authentication is required
     */
    private void sendAuthRequiredResponse(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Principal principal = request.getUserPrincipal();
        // The challenge URL is the application root plus /web/auth-simple. When the user name is
        // known it is URL-encoded in UTF-8 and appended, so a name "a b" adds "?user=a+b".
        String challengeUrl = MessageFormat.format("{0}/web/auth-simple", HttpRequestUtil.getAppRootUrl(request)); //$NON-NLS-1$
        if (principal != null && principal.getName() != null) {
            challengeUrl +=
                MessageFormat.format("?user={0}", URLEncoder.encode(principal.getName(), Consts.UTF_8.toString())); //$NON-NLS-1$
        }
        // The Link header points the client at the challenge URL with rel="help".
        response.setHeader("Link", MessageFormat.format("<{0}>; rel=\"{1}\"", challengeUrl, "help"));
        String message = MessageFormat.format(Messages.getClientString("SparqlServlet.authRequired", request), challengeUrl);
        // The localized message embeds the same URL and is written through HttpErrorWriter as an
        // internal-server-error exception.
        HttpErrorWriter.writeHttpResponseExceptionAsError(request, response, new HttpInternalServerErrorException(message));
    }

    /**
     * Serializes a result set or a boolean result in the negotiated result format, times the
     * formatting, adds the execution-time header and only then sends the body.
     */
    private void writeResultSet(HttpServletRequest request, HttpServletResponse response, QueryExchange exchange) throws IOException {

        // Determine request content type
        MediaRange[] accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", request)); //$NON-NLS-1$
        if (accepts == null || accepts.length == 0) {
            accepts = MediaRange.parse("*/*"); //$NON-NLS-1$
        }
        MediaRange[] offers = MediaRange.parse(Conneg.queryAsResultSetOutputTypes);
        MediaRange match = MediaRange.match(accepts, offers);
        if (match == null) {
            // Return 406
            throw new HttpNotAcceptableException();
        }

        Conneg.Lang lang = Conneg.contentTypeToLang(match.getType());
        if (lang == null) {
            throw new HttpNotAcceptableException();
        }

        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        if (_log.isDebugEnabled()) {
            _log.debug("Formatting Result"); //$NON-NLS-1$
        }

        long start = System.currentTimeMillis();
        // Each case writes the boolean form when isBoolean is set and the result set otherwise.
        // Any other language that Conneg returns falls to default and is written as XML.
        switch (lang) {
            case RS_XML:
                if (exchange.isBoolean()) {
                    ResultSetFormatter.outputAsXML(outBuffer, exchange.getBooleanResult());
                } else {
                    ResultSetFormatter.outputAsXML(outBuffer, exchange.getResultSet());
                }
                break;
            case RS_JSON:
                if (exchange.isBoolean()) {
                    ResultSetFormatter.outputAsJSON(outBuffer, exchange.getBooleanResult());
                } else {
                    ResultSetFormatter.outputAsJSON(outBuffer, exchange.getResultSet());
                }
                break;
            case RS_CSV:
                if (exchange.isBoolean()) {
                    ResultSetFormatter.outputAsCSV(outBuffer, exchange.getBooleanResult());
                } else {
                    ResultSetFormatter.outputAsCSV(outBuffer, exchange.getResultSet());
                }
                break;
            case RS_TSV:
                if (exchange.isBoolean()) {
                    ResultSetFormatter.outputAsTSV(outBuffer, exchange.getBooleanResult());
                } else {
                    ResultSetFormatter.outputAsTSV(outBuffer, exchange.getResultSet());
                }
                break;
            default:
                if (exchange.isBoolean()) {
                    ResultSetFormatter.outputAsXML(outBuffer, exchange.getBooleanResult());
                } else {
                    ResultSetFormatter.outputAsXML(outBuffer, exchange.getResultSet());
                }
                break;
        }
        // Measures only the formatting into the buffer, in milliseconds, not the query execution.
        response.addHeader("X-LQE-Assemble-Results-Time", Long.toString(System.currentTimeMillis() - start));
        // Headers must be added before the body is flushed, because a committed response ignores
        // any further headers.
        writeExecutionTime(response, exchange);
        if (_log.isDebugEnabled()) {
            _log.debug("Committing Response"); //$NON-NLS-1$
        }

        ByteArrayInputStream contentBuffer = new ByteArrayInputStream(outBuffer.toByteArray());
        // Content-Type is set only after formatting has succeeded.
        response.addHeader("Content-Type", match.getType());

        OutputStream out = response.getOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int pos = 0;
        while ((pos = contentBuffer.read(buffer)) != -1) {
            out.write(buffer, 0, pos);
        }
        out.flush();
    }

    /**
     * Adds the query execution time header from the exchange's start and stop stamps. The exchange
     * is closed before the stamps are read. A stamp of zero means that time was not recorded, and
     * then no header is added; start 1000 and stop 1250 give "250".
     */
    private void writeExecutionTime(HttpServletResponse response, QueryExchange exchange) {
        if (exchange == null) {
            return;
        }
        exchange.close();
        long startTime = exchange.getQueryStart();
        long endTime = exchange.getQueryStop();
        if (startTime == 0 || endTime == 0) {
            return;
        }

        response.addHeader("X-LQE-Query-Exec-Time", Long.toString(endTime - startTime)); //$NON-NLS-1$
    }

    /**
     * Same negotiation, timing and buffering as writeResultSet, but for results that are an RDF
     * model, written in the negotiated RDF syntax.
     */
    private void writeModel(HttpServletRequest request, HttpServletResponse response, QueryExchange exchange) throws IOException {

        // Determine request content type
        MediaRange[] accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", request)); //$NON-NLS-1$
        if (accepts == null || accepts.length == 0) {
            accepts = MediaRange.parse("*/*"); //$NON-NLS-1$
        }
        MediaRange[] offers = MediaRange.parse(Conneg.queryAsModelOutputTypes);
        MediaRange match = MediaRange.match(accepts, offers);
        if (match == null) {
            // Return 406
            throw new HttpNotAcceptableException();
        }

        Conneg.Lang lang = Conneg.contentTypeToLang(match.getType());
        if (lang == null) {
            throw new HttpNotAcceptableException();
        }

        long start = System.currentTimeMillis();
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        try {
            // The finally clause closes the exchange even when serialization throws, before the
            // error reaches service; on success, writeExecutionTime then calls close again.
            exchange.getModel().write(outBuffer, lang.getLang());
        } finally {
            exchange.close();
        }
        response.addHeader("X-LQE-Assemble-Results-Time", Long.toString(System.currentTimeMillis() - start));
        writeExecutionTime(response, exchange);
        if (_log.isDebugEnabled()) {
            _log.debug("Committing Response"); //$NON-NLS-1$
        }

        ByteArrayInputStream contentBuffer = new ByteArrayInputStream(outBuffer.toByteArray());
        response.addHeader("Content-Type", match.getType());

        OutputStream out = response.getOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int pos = 0;
        while ((pos = contentBuffer.read(buffer)) != -1) {
            out.write(buffer, 0, pos);
        }
        out.flush();
    }

    /**
     * Check if a query is blocked. Query is blocked based on its hash code
     */
    private void checkIfBlockedQuery(HttpServletRequest request, String query) throws HttpForbiddenException, HttpInternalServerErrorException {
        ServletContext sc = getServletContext();
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

        try {
            // The key is built from the decimal hash code of the exact query text, and finding it
            // means the query is blocked. Any change to the text, even whitespace, gives a
            // different hash, and two texts with the same hash are blocked together.
            lqeConfigStore.get(new BlockedQueryKey(Integer.toString(query.hashCode())).toString());
            // Reached only when get returns normally, meaning the key exists; the value it returns
            // is not used.
            throw new HttpForbiddenException(Messages.getClientString("SparqlServlet.accessforbidden", request)); //$NON-NLS-1$
        } catch (KeyValueStoreException e) {
            // Store failures become a 500 error, so the query is not run when the block list
            // cannot be read.
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (KeyNotFoundException e) {
            // A missing key is the normal, unblocked path.
            return;
        }

    }

}
