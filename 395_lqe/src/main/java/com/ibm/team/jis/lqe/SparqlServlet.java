/*
 * Serves SPARQL queries over HTTP. service() reads the application and query configuration from
 * the config store reader and refuses the request when the query service is off. It then runs the
 * pre-authorization and license checks and validates the method and parameters before passing the
 * query to the dataset provider through a QueryExchange. A GET with no query parameter gets an RDF
 * service description instead. After execution it adds timing, load and Cache-Control headers,
 * matches the Accept header against the offered formats, and serializes the result to memory
 * before copying it to the response. Each failure type is mapped to its own error response, and
 * the finally block records any error on the exchange and closes it.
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
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.outbound.PreauthHelper;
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

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;

/**
 * Implements a SPARQL endpoint.
 * <p>
 * Conneg is applied to the Response based on the Accept header:
 * <ul>
 *   <li><b>Result Sets:</b> {@link Conneg#queryAsResultSetOutputTypes}</li>
 *   <li><b>Models:</b> {@link Conneg#queryAsModelOutputTypes}</li>
 * </ul>
 * A GET without a query string returns a service description.
 */
public class SparqlServlet extends AbstractServlet {

  private static final long serialVersionUID = 1L;
  
  /**
   * Shared by all instances; used for debug progress messages and to warn about errors that happen
   * before an exchange exists.
   */
  private static Log _log = LogFactory.getLog(SparqlServlet.class);
  /**
   * Chunk size in bytes for copying buffered output to the servlet stream; the three writers below
   * all use it.
   */
  private static final int BUFFER_SIZE = 4096;
  
  /**
   * Every request reaches this method whatever its HTTP method, so the GET/POST check further down
   * is what limits which methods are served.
   */
  @Override
  protected void service(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
    
    ServletContext sc = getServletContext();

    // Declared outside the try so the finally block can see them; exchange stays null when a
    // failure happens before createQueryExchange, and error stays null on success.
    QueryExchange exchange = null;
    Throwable error = null;
    try {
      // Both configs come from the same config store reader; an exception here reaches the
      // Throwable handler with no exchange, so it is only logged and written as an unknown error.
      final IAppConfig appConfig = ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
      final IQueryConfig queryConfig = ConfigUtil.getQueryConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));

      // Tested before any dataset work, so a disabled service answers with service-unavailable;
      // the second format argument fills the placeholder in the localized message.
      if (! appConfig.isQueryServiceEnabled()) {
        throw new HttpServiceUnavailableException(
            MessageFormat.format(Messages.getClientString("SparqlServlet.serviceUnavailable", request), //$NON-NLS-1$
                "Lifecycle Query Engine")); //$NON-NLS-1$
      }
      // The provider must be stored under this servlet context attribute before requests arrive;
      // every query runs through the exchange it creates.
      final IDatasetProvider dataset = (IDatasetProvider) sc.getAttribute("lqe.indexDatasetProvider"); //$NON-NLS-1$
      exchange = dataset.createQueryExchange();
      
      // pre-auth check only for authenticated users and only when access control 2.0 is off
      final Principal p = request.getUserPrincipal();
      // A failed check throws AuthorizationRequiredException, which the first catch below answers
      // through sendAuthRequiredResponse.
      if (p != null && !appConfig.isAccessControl20Enabled()) {
        checkPreAuth(queryConfig, sc, p);
      }
      try {
        // These checks run before the method check, so an unlicensed user sending any method gets
        // forbidden rather than method-not-allowed.
        checkLicense(sc, request);
      } catch (QueryAccessForbidden e) {
        // The HTTP exception keeps the license failure as its cause; it is written by the generic
        // Throwable handler.
        throw new HttpForbiddenException(Messages.getClientString("SparqlServlet.accessforbidden", request), e); //$NON-NLS-1$
      }
      
      // only GET and POST are served
      String method = request.getMethod();
      if (! (Conneg.METHOD_GET.equals(method) || Conneg.METHOD_POST.equals(method))) {
        throw new HttpMethodNotAllowedException();
      }
        
      // Only presence is tested, so even an empty default-graph-uri or named-graph-uri value is
      // rejected.
      if (request.getParameter(Conneg.PARAM_DEFAULT_GRAPH_URI) != null || request.getParameter(Conneg.PARAM_NAMED_GRAPH_URI) != null) {
        // dataset parameters are not supported
        throw new HttpBadRequestException(Messages.getClientString("SparqlServlet.unsupportedParam", request)); //$NON-NLS-1$
      }
      
      // a GET without a query asks for the service description
      String query = request.getParameter(Conneg.PARAM_QUERY);
      // A POST with no query parameter is not sent here; it goes on to execution with a null query
      // string.
      if (query == null && Conneg.METHOD_GET.equals(method)) {
        respondWithServiceDescription(request, response);
        return;
      }
      
      exchange.setQueryString(query);
      // The base class always passes false; subclasses that override isFTSEnabled switch the
      // exchange to full-text search.
      exchange.setFTS(isFTSEnabled());
      
      final String gcScope = getGlobalConfigScope(request);
      // A null scope leaves the exchange's global configuration scope unset.
      if (gcScope != null)
        exchange.setGlobalConfigScope(gcScope);
      // Anonymous requests run under Constants.ANON_USER, so the exchange always has a user.
      exchange.setUser((p != null) ? p : Constants.ANON_USER);
      // This timing covers only dataset.execute; the time spent formatting results is reported
      // separately as X-LQE-Assemble-Results-Time.
      long startTime = System.currentTimeMillis();
      dataset.execute(exchange);
      
      long endTime = System.currentTimeMillis();
      // These headers must be added before the body is written, because headers set after the
      // response is committed do not reach the client.
      response.addHeader("X-LQE-Query-Exec-Time", Long.toString(endTime - startTime)); //$NON-NLS-1$
      response.addHeader("X-LQE-Load", exchange.getLoad().name()); //$NON-NLS-1$
      
      // HTTP response status 200 should set the caching headers
      Integer httpResponseMaxAgeSeconds = queryConfig.getHttpResponseMaxAgeSeconds();
      // Examples: caching disabled, a null max-age, or -5 all become 0, giving "private,
      // max-age=0, no-cache"; caching enabled with 300 gives "private, max-age=300".
      if ( ! queryConfig.isHttpResponseCachingEnabled() 
          || httpResponseMaxAgeSeconds == null 
          || httpResponseMaxAgeSeconds.intValue() < 0) {
        httpResponseMaxAgeSeconds = Integer.valueOf(0);
      }
      /* private directive allows result caching by the browser only, no intermediaries */
      String cacheControlFormat = httpResponseMaxAgeSeconds.intValue() > 0 ? "private, max-age=%d" //$NON-NLS-1$
          : "private, max-age=%d, no-cache"; //$NON-NLS-1$
      response.addHeader("Cache-Control", //$NON-NLS-1$
          String.format(cacheControlFormat, httpResponseMaxAgeSeconds));

      // Signals to the client that the exchange changed the result set limit of the submitted
      // query.
      if (exchange.isResultSetLimitModified()) {
        response.addHeader("X-LQE-Result-Modified", Boolean.TRUE.toString()); //$NON-NLS-1$
      }
      // If the exchange reports none of the three result kinds, no body or Content-Type is
      // written.
      if (exchange.isResultSet()) {
        writeResultSet(request, response, exchange);
      } else if (exchange.isModel()) {
        writeModel(request, response, exchange);
      } else if (exchange.isBoolean()) {
        // boolean results are written by the result set writer
        writeResultSet(request, response, exchange);
      }
    } catch (final AuthorizationRequiredException e) {
      // Each handler stores the exception in error so the finally block can attach it to the
      // exchange before closing it.
      error = e;
      sendAuthRequiredResponse(request, response);
    } catch (InvalidTextQuerySyntax e) {
      error = e;
      // Text-query syntax errors become 400 with the parser message as the detail text.
      HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_BAD_REQUEST, /* retryAfterSec */ null, 
          Messages.getClientString("SparqlServlet.invalidTextSyntax", request), //$NON-NLS-1$
          e.getMessage(), 
          null);
    } catch (MissingQueryStringException e) {
      error = e;
      HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_BAD_REQUEST, /* retryAfterSec */ null, 
          Messages.getClientString("SparqlServlet.missingQueryString", request), //$NON-NLS-1$
          null, 
          null);
    } catch (final QueryParseException e) {
      error = e;
      // SPARQL syntax errors become 400 with the parse message as detail, like the text-query case
      // above.
      HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_BAD_REQUEST, /* retryAfterSec */ null, 
          Messages.getClientString("SparqlServlet.invalidSparqlSyntax", request), //$NON-NLS-1$
          e.getMessage(), 
          null);
    } catch (final QueryCancelledException e) {
      error = e;
      // Cancellation becomes 500 with the timeout message; the exception itself goes as the last
      // argument instead of its message.
      HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, /* retryAfterSec */ null, 
          Messages.getClientString("SparqlServlet.queryTimeout", request), //$NON-NLS-1$
          null, e);
    } catch (final QueryProviderException e) {
      error = e;
      // Provider failures become 500 with the same message key as cancellation, plus the exception
      // message as detail.
      HttpErrorWriter.writeErrorPlainText(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, /* retryAfterSec */ null, 
          Messages.getClientString("SparqlServlet.queryTimeout", request), //$NON-NLS-1$
          e.getMessage(), 
          null);
    } catch (Throwable e) {
      // some other problem occurred
      error = e;
      // Catches everything else, including the HTTP exceptions thrown above such as forbidden,
      // method-not-allowed, bad request and not-acceptable; the output includes a stack trace.
      HttpErrorWriter.writeUnknownExceptionAsError(request, response, e, true /* includeTrace */);
    } finally {
      // The exchange is closed on every path once it exists, with error set to null after a
      // successful query.
      if (exchange != null) {
        exchange.setError(error);
        exchange.close();
      } else if (error != null) {
        // With no exchange to record it, the only trace of an early failure is this warning with
        // an empty message.
        _log.warn("", error); //$NON-NLS-1$
      }
    }
  }

  private void respondWithServiceDescription(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    MediaRange[] accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", request)); //$NON-NLS-1$
    if (accepts == null || accepts.length == 0) {
      accepts = MediaRange.parse("*/*"); //$NON-NLS-1$
    }
    MediaRange[] offers = MediaRange.parse(Conneg.queryAsModelOutputTypes);
    MediaRange match = MediaRange.match(accepts, offers);
    // No overlap between Accept and the offers throws not-acceptable, which service's Throwable
    // handler writes out.
    if (match == null) {
      throw new HttpNotAcceptableException();
    }
    final Conneg.Lang lang = Conneg.contentTypeToLang(match.getType());
    // A matched media type that Conneg cannot map to a serialization language is also answered
    // with not-acceptable.
    if (lang == null) {
      throw new HttpNotAcceptableException();
    }
    // Serializing fully to memory first means a serialization failure is thrown before the status
    // or headers are set.
    ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
    final Model m = getServiceDescriptionModel(request);
    m.write(outBuffer, lang.getLang());
    final ByteArrayInputStream contentBuffer = new ByteArrayInputStream(
        outBuffer.toByteArray());
    
    response.setStatus(HttpServletResponse.SC_OK);
    response.addHeader("Content-Type", match.getType()); //$NON-NLS-1$
    final OutputStream out = response.getOutputStream();
    byte[] buffer = new byte[BUFFER_SIZE];
    int pos = 0;
    // Copies in BUFFER_SIZE chunks; read returns -1 once the buffer is exhausted, and pos is the
    // byte count of each chunk.
    while ((pos = contentBuffer.read(buffer)) != -1) {
      out.write(buffer, 0, pos);
    }
    out.flush();
  }

  /**
   * @param request
   * @return a service description naming the endpoint (or the full text search endpoint)
   *         and the supported result formats
   */
  protected Model getServiceDescriptionModel(final HttpServletRequest request) {
    // A fresh model is built on each call; the service node is an anonymous resource typed as
    // sd:Service.
    final Model m = ModelFactory.createDefaultModel();
    final Resource sdService = 
      m.createResource(m.createResource("http://www.w3.org/ns/sparql-service-description#Service")); //$NON-NLS-1$
    /* assert : sdService a sd:Service . */
    if (isFTSEnabled())
      m.add(
          sdService,
          ILQEVocabulary.FTS_ENDPOINT_PROPERTY,
          m.createResource(new StringBuilder().append(request.getRequestURL()).toString()));
    else 
      m.add(
          sdService, 
          m.createProperty("http://www.w3.org/ns/sparql-service-description#endpoint"), //$NON-NLS-1$
          m.createResource(new StringBuilder().append(request.getRequestURL()).toString()));
    
    /* assert : sdService sd:endpoint <queryURL> . */
    final Property resultFormat = m.createProperty("http://www.w3.org/ns/sparql-service-description#resultFormat"); //$NON-NLS-1$

    // These six formats are always listed and are not derived from the Conneg offer lists.
    m.add(sdService, resultFormat, m.createResource("http://www.w3.org/ns/formats/RDF_XML")); //$NON-NLS-1$
    m.add(sdService, resultFormat, m.createResource("http://www.w3.org/ns/formats/Turtle")); //$NON-NLS-1$
    m.add(sdService, resultFormat, m.createResource("http://www.w3.org/ns/formats/SPARQL_Results_XML")); //$NON-NLS-1$
    m.add(sdService, resultFormat, m.createResource("http://www.w3.org/ns/formats/SPARQL_Results_JSON")); //$NON-NLS-1$
    m.add(sdService, resultFormat, m.createResource("http://www.w3.org/ns/formats/SPARQL_Results_CSV")); //$NON-NLS-1$
    m.add(sdService, resultFormat, m.createResource("http://www.w3.org/ns/formats/SPARQL_Results_TSV")); //$NON-NLS-1$
    
    return m;
  }

  /**
   * Builds DataSources from the node id in the servlet context and the config and state store
   * readers, then asks PreauthHelper with the user-prefs reader and the ignore-access-control
   * flag; a false answer throws AuthorizationRequiredException.
   */
  protected void checkPreAuth(final IQueryConfig queryConfig, final ServletContext sc,
      final Principal user) throws AuthorizationRequiredException, Exception {

    final IKVStoreReader<ConfigStoreId> lqeConfigReader =
      SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
    final IKVStoreReader<StateStoreId> lqeStateReader =
      SCUtil.lookupReaderByName(sc, StoreIdFactory.State);
    final IKVStoreReader<UserPrefsStoreId> userprefreader =
      SCUtil.lookupReaderByName(sc, StoreIdFactory.UserPrefs);
    final String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$

    if (! PreauthHelper.optimisticPreauthCheck(user, queryConfig.isIgnoringAccessControl(), new DataSources(nodeId, lqeConfigReader, lqeStateReader), userprefreader)) {
      throw new AuthorizationRequiredException();
    }
  }

  /**
   * With no checker in the servlet context, the operation is allowed. A refusal arrives as
   * LicenseNotGrantedException and is rethrown as QueryAccessForbidden with a localized message;
   * the principal and Accept-Language header are passed to the checker.
   */
  protected void checkLicense(ServletContext sc, HttpServletRequest request) throws QueryAccessForbidden, Exception {
    try {
      ILicenseChecker licenseChecker = (ILicenseChecker) sc.getAttribute("lqe.licenseChecker"); //$NON-NLS-1$
      if (licenseChecker != null) {
        licenseChecker.confirmOperationAllowed(
            "com.ibm.team.jis.lifecycle.query", //$NON-NLS-1$
            request.getUserPrincipal(), request.getHeader("Accept-Language")); //$NON-NLS-1$
      }
    } catch (LicenseNotGrantedException e) {
      throw new QueryAccessForbidden(Messages.getClientString("SparqlServlet.accessforbidden", request), e); //$NON-NLS-1$
    }
  }

  /**
   * Builds the challenge URL from the application root plus /web/auth-simple and names it in a
   * Link header with rel help and in the error message.
   */
  private void sendAuthRequiredResponse(HttpServletRequest request, HttpServletResponse response) throws IOException {
    Principal p = request.getUserPrincipal();
    String challengeUrl = MessageFormat.format("{0}/web/auth-simple", HttpRequestUtil.getAppRootUrl(request)); //$NON-NLS-1$
    if (p != null && p.getName() != null) {
      // The user name is URL-encoded as UTF-8, so a principal named "a b" gives "?user=a+b"; a
      // null principal or name adds no parameter.
      challengeUrl += MessageFormat.format("?user={0}", URLEncoder.encode(p.getName(), Consts.UTF_8.toString())); //$NON-NLS-1$
    }
    response.setHeader("Link", MessageFormat.format("<{0}>; rel=\"{1}\"", challengeUrl, //$NON-NLS-1$ //$NON-NLS-2$
        "help")); //$NON-NLS-1$
    String message = MessageFormat.format(Messages.getClientString("SparqlServlet.authRequired", request), challengeUrl); //$NON-NLS-1$
    // report an HTTP Internal Server Error
    HttpErrorWriter.writeHttpResponseExceptionAsError(request, response, new HttpInternalServerErrorException(message));
  }

  /**
   * Writes both SELECT-style result sets and boolean results; each format case picks the boolean
   * or result set overload by exchange.isBoolean().
   */
  private void writeResultSet(final HttpServletRequest request,
      final HttpServletResponse response, final QueryExchange exchange)
      throws IOException {
    MediaRange[] accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", request)); //$NON-NLS-1$
    if (accepts == null || accepts.length == 0) {
      accepts = MediaRange.parse("*/*"); //$NON-NLS-1$
    }
    MediaRange[] offers = MediaRange.parse(Conneg.queryAsResultSetOutputTypes);
    MediaRange match = MediaRange.match(accepts, offers);
    if (match == null) {
      throw new HttpNotAcceptableException();
    }
    final Conneg.Lang lang = Conneg.contentTypeToLang(match.getType());
    if (lang == null) {
      throw new HttpNotAcceptableException();
    }
    ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
    if (_log.isDebugEnabled()) {
      _log.debug("Formatting Result"); //$NON-NLS-1$
    }
    
    long start = System.currentTimeMillis();
    // The default branch covers languages that Conneg maps but that are not one of the four result
    // set formats, and writes XML for them.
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
    response.addHeader("X-LQE-Assemble-Results-Time", //$NON-NLS-1$
        Long.toString(System.currentTimeMillis() - start));

    if (_log.isDebugEnabled()) {
      _log.debug("Committing Response"); //$NON-NLS-1$
    }

    final ByteArrayInputStream contentBuffer = new ByteArrayInputStream(
        outBuffer.toByteArray());
    
    // Content-Type echoes the negotiated media type rather than the language; no status is set
    // here, so the response keeps the container default.
    response.addHeader("Content-Type", match.getType()); //$NON-NLS-1$
    final OutputStream out = response.getOutputStream();
    byte[] buffer = new byte[BUFFER_SIZE];
    int pos = 0;
    while ((pos = contentBuffer.read(buffer)) != -1) {
      out.write(buffer, 0, pos);
    }
    out.flush();
  }

  /**
   * Same negotiation and buffering as writeResultSet, but against model output types, serializing
   * the exchange's RDF model in the negotiated language.
   */
  private void writeModel(final HttpServletRequest request,
      final HttpServletResponse response, final QueryExchange exchange)
      throws IOException {
    
    MediaRange[] accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", request)); //$NON-NLS-1$
    if (accepts == null || accepts.length == 0) {
      accepts = MediaRange.parse("*/*"); //$NON-NLS-1$
    }
    MediaRange[] offers = MediaRange.parse(Conneg.queryAsModelOutputTypes);
    MediaRange match = MediaRange.match(accepts, offers);
    if (match == null) {
      throw new HttpNotAcceptableException();
    }
    final Conneg.Lang lang = Conneg.contentTypeToLang(match.getType());
    if (lang == null) {
      throw new HttpNotAcceptableException();
    }
    
    long start = System.currentTimeMillis();
    ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();

    try {
      exchange.getModel().write(outBuffer, lang.getLang());
    }
    finally {
      // The exchange is closed as soon as the model is serialized, even if writing throws; the
      // copy to the response then reads only the memory buffer.
      exchange.close();
    }    
    response.addHeader("X-LQE-Assemble-Results-Time", //$NON-NLS-1$
        Long.toString(System.currentTimeMillis() - start));
    
    if (_log.isDebugEnabled()) {
      _log.debug("Committing Response"); //$NON-NLS-1$
    }

    final ByteArrayInputStream contentBuffer = new ByteArrayInputStream(
        outBuffer.toByteArray());
    
    response.addHeader("Content-Type", match.getType()); //$NON-NLS-1$
    final OutputStream out = response.getOutputStream();
    byte[] buffer = new byte[BUFFER_SIZE];
    int pos = 0;
    while ((pos = contentBuffer.read(buffer)) != -1) {
      out.write(buffer, 0, pos);
    }
    out.flush();
  }

  /**
   * Subclasses return true to run full-text queries and to advertise the full-text endpoint
   * property in the service description.
   */
  protected boolean isFTSEnabled() { return false; }
  
  /**
   * Subclasses return a non-null value to give each query a global configuration scope taken from
   * the request.
   */
  protected String getGlobalConfigScope(final HttpServletRequest request) { return null; }

  @Override
  protected String[] getAllowedMethods() {
    // Returns a new array on each call, so changing the result does not affect later calls.
    return new String[] { "GET", "POST", "PUT" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

}
