/*
 * Answers SPARQL queries over HTTP. service first checks that querying is enabled and creates a
 * query exchange from the index dataset provider. It then runs the pre-authorization and license
 * checks, validates the method and parameters, and executes the query. Tabular and boolean results
 * go to writeResultSet and graph results go to writeModel; each negotiates a media type from the
 * Accept header and serializes into memory before copying to the response. Failures map to HTTP
 * error responses in one catch chain. Shared collaborators come from servlet-context attributes
 * rather than fields.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.query.QueryCancelledException;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.ibm.team.jis.lqe.auth.outbound.PreauthHelper;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.query.InvalidTextQuerySyntax;
import com.ibm.team.jis.lqe.dataset.query.MissingQueryStringException;
import com.ibm.team.jis.lqe.dataset.query.QueryAccessForbidden;
import com.ibm.team.jis.lqe.dataset.query.QueryExchange;
import com.ibm.team.jis.lqe.dataset.query.QueryParseException;
import com.ibm.team.jis.lqe.dataset.tdb.AuthorizationRequiredException;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.http.error.HttpBadRequestException;
import com.ibm.team.jis.lqe.http.error.HttpForbiddenException;
import com.ibm.team.jis.lqe.http.error.HttpInternalServerErrorException;
import com.ibm.team.jis.lqe.http.error.HttpMethodNotAllowedException;
import com.ibm.team.jis.lqe.http.error.HttpNotAcceptableException;
import com.ibm.team.jis.lqe.http.error.HttpServiceUnavailableException;
import com.ibm.team.jis.lqe.license.ILicenseChecker;
import com.ibm.team.jis.lqe.license.LicenseNotGrantedException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Conneg;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;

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

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SPARQL service servlet using query module for query execution
 * Anonymous query allowed.
 */
public class SparqlServlet extends AbstractServlet {
    
    //
    // Private state
    //
    
    private static Log _log = LogFactory.getLog(SparqlServlet.class);
    
    /**
     * Chunk size of 4096 bytes used when copying buffered output to the response stream; it limits
     * each write, not the total response size.
     */
    private static final int BUFFER_SIZE = 1024 * 4;

    //
    // Servlet methods
    //
    
    private static final long serialVersionUID = 1L;
    /**
     * The exchange is created before the auth, license and parameter checks, so any error they
     * raise is still recorded on the exchange and the exchange is closed in the finally block.
     */
    @Override
    protected void service(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        ServletContext sc = getServletContext();
        Configuration appConfig = (Configuration) sc
                .getAttribute("lqe.configuration"); //$NON-NLS-1$
        QueryExchange exchange = null;
        Throwable error = null;
        try {
            // A missing configuration counts as disabled, while a configuration without the key
            // defaults to enabled.
            if (appConfig == null
                    || !appConfig.getBoolean("lqe.query.enabled", true)) { //$NON-NLS-1$
                throw new HttpServiceUnavailableException(MessageFormat
                        .format(
                                Messages
                                        .getClientString(
                                                "SparqlServlet.serviceUnavailable", request), //$NON-NLS-1$
                                "Lifecycle Query Engine")); //$NON-NLS-1$
            }
            // There is no null check here: a missing provider falls through to the catch-all
            // handler, and because exchange stays null the finally block only logs the error.
            IDatasetProvider dataset = (IDatasetProvider)sc.getAttribute("lqe.indexDatasetProvider"); //$NON-NLS-1$
            exchange = dataset.createQueryExchange();

            Principal p = request.getUserPrincipal();
            // Only authenticated callers go through pre-authorization; anonymous requests go
            // straight to the license check.
            if (p != null) {
                checkPreAuth(sc,p);
            }
            // The license failure is rewrapped as an HttpForbiddenException, which the catch-all
            // handler below writes out with the client's localized message.
            try {
                checkLicense(sc,request);
            } catch (QueryAccessForbidden ex) {
                throw new HttpForbiddenException(Messages.getClientString("SparqlServlet.accessforbidden", request), ex); //$NON-NLS-1$
            }
                        
            // The method is checked only after auth and license, so an unauthorized request with
            // any method fails on those checks first.
            String method = request.getMethod();
            if (!Conneg.METHOD_GET.equals(method)
                    && !Conneg.METHOD_POST.equals(method)) {
                throw new HttpMethodNotAllowedException();
            }
            // Presence alone triggers the rejection: getParameter returns an empty string, not
            // null, for a parameter sent with no value.
            if (request.getParameter(Conneg.PARAM_DEFAULT_GRAPH_URI) != null
                    || request.getParameter(Conneg.PARAM_NAMED_GRAPH_URI) != null) {
                throw new HttpBadRequestException(Messages.getClientString(
                        "SparqlServlet.unsupportedParam", request)); //$NON-NLS-1$
            }
            // An absent query parameter passes null here; if execution reports it as
            // MissingQueryStringException, the handler below answers 400 with the missing-query
            // message.
            exchange.setQueryString(request
                    .getParameter(Conneg.PARAM_QUERY));
            
            // The FTS flag follows the overridable isFTSEnabled hook, which returns false in this
            // class.
            if (isFTSEnabled()) {
                exchange.setFTS(true);
            } else {
                exchange.setFTS(false);
            }

            // Anonymous callers run the query as Constants.ANON_USER rather than with a null user.
            exchange.setUser(p != null ? p : Constants.ANON_USER);
            
            dataset.execute(exchange);
            
            // Boolean results reuse writeResultSet, which picks the boolean variant of each
            // formatter; if none of the three kinds applies, nothing is written to the body.
            if (exchange.isResultSet()) {
                writeResultSet(request, response, exchange);
            } else if (exchange.isModel()) {
                writeModel(request, response, exchange);
            } else if (exchange.isBoolean()) {
                writeResultSet(request, response, exchange);
            }

        } catch (AuthorizationRequiredException are) {
            error = are;
            // The auth-required response is built from the request principal, not from the
            // exception.
            sendAuthRequiredResponse(request,response);
        } catch (InvalidTextQuerySyntax itqs) {
            error = itqs;
            HttpErrorWriter.writeError(request,
                    response, 400, null, Messages.getClientString("SparqlServlet.invalidTextSyntax", request), null, itqs); //$NON-NLS-1$
        } catch (MissingQueryStringException mqe) {
            error = mqe;
            HttpErrorWriter.writeError(request,
                    response, 400, null, Messages.getClientString("SparqlServlet.missingQueryString", request), //$NON-NLS-1$
                    null, mqe);
        } catch (QueryParseException qpe) {
            error = qpe;
            // Unlike the other handlers, a parse error passes the parser's message as detail text
            // instead of passing the exception itself.
            HttpErrorWriter.writeError(request,
                    response, 400, null, Messages.getClientString("SparqlServlet.invalidSparqlSyntax", request), //$NON-NLS-1$
                    qpe.getMessage(), null);
        } catch (QueryCancelledException qce) {
            error = qce;
            // A cancelled query is reported as 500 with the query-timeout message.
            HttpErrorWriter.writeError(request,
                    response, 500, null, Messages.getClientString("SparqlServlet.queryTimeout", request), //$NON-NLS-1$
                    null, qce);
        } catch (Throwable e) {
            error = e;
            // This also catches the HTTP exceptions thrown above, such as method-not-allowed and
            // forbidden, and lets the error writer turn them into responses.
            HttpErrorWriter.writeUnknownExceptionAsError(request,
                    response, e);
        } finally {
            // The caught error, or null on success, is stored on the exchange before close so the
            // exchange can see how the request ended.
            if (exchange != null) {
                exchange.setError(error);
                exchange.close();
            } else if (error != null) {
                _log.warn(error);
            }
        }
    }

    /**
     * Gathers the application configuration, two named database configurations and two caches from
     * the servlet context, then asks PreauthHelper to check the user; a false result becomes
     * AuthorizationRequiredException, which service answers with the auth-required response.
     */
    protected void checkPreAuth(ServletContext sc,Principal user) throws AuthorizationRequiredException, Exception {
        Configuration config = (Configuration) sc.getAttribute("lqe.configuration"); //$NON-NLS-1$
        ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc,"lqe.config"); //$NON-NLS-1$
        ILQEDatabaseConfiguration userprefconfig = SCUtil.lookupConfigByName(sc, "lqe.config.userprefs"); //$NON-NLS-1$
        ICache<String, String> hashCache = (ICache) sc.getAttribute("lqe.hashCache"); //$NON-NLS-1$
        ICache<String, byte[]> blobCache = (ICache) sc.getAttribute("lqe.blobCache"); //$NON-NLS-1$
        if (!PreauthHelper.optimisticPreauthCheck(user, config, dbconfig, userprefconfig, hashCache, blobCache)) {
            throw new AuthorizationRequiredException();
        }
    }

    /**
     * Asks the license checker to allow the query operation for the request principal, which may
     * be null for anonymous callers, passing Accept-Language; a refusal is converted to
     * QueryAccessForbidden.
     */
    protected void checkLicense(ServletContext sc,HttpServletRequest request) throws QueryAccessForbidden,Exception {
        try {
            ILicenseChecker licenseChecker = (ILicenseChecker)sc.getAttribute("lqe.licenseChecker"); //$NON-NLS-1$
            licenseChecker.confirmOperationAllowed("com.ibm.team.jis.lifecycle.query", request.getUserPrincipal(), request.getHeader("Accept-Language")); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (LicenseNotGrantedException ex) {
            throw new QueryAccessForbidden(Messages.getClientString("SparqlServlet.accessforbidden", request), ex); //$NON-NLS-1$
        }
    }

    
    /**
     * Builds a challenge URL under the application root. For example, root R and user "a b" give
     * R/web/auth-simple?user=a+b, because URLEncoder turns spaces into plus signs. The URL is
     * advertised in a Link header and in the error message.
     */
    private void sendAuthRequiredResponse(
            HttpServletRequest request, 
            HttpServletResponse response) 
    throws IOException {
        Principal p = request.getUserPrincipal();
            
        String challengeUrl = MessageFormat.format("{0}/web/auth-simple",HttpRequestUtil.getAppRootUrl(request));
        
        // The name is URL-encoded as UTF-8 so reserved characters in it cannot break the query
        // string.
        if ((p != null) && (p.getName() != null)) {
            challengeUrl = challengeUrl+MessageFormat.format("?user={0}",URLEncoder.encode(p.getName(),"UTF-8"));
        }
        // The help relation lets a client find the authentication page from the headers alone,
        // without parsing the error body.
        response.setHeader("Link",MessageFormat.format("<{0}>; rel=\"{1}\"",challengeUrl,"help"));
        
        String message = MessageFormat.format(Messages.getClientString(
                "SparqlServlet.authRequired", request),challengeUrl); //$NON-NLS-1$
        
        HttpErrorWriter.writeHttpResponseExceptionAsError(request,
                response, new HttpInternalServerErrorException(message));        
    }

    private void writeResultSet(HttpServletRequest request,
            HttpServletResponse response, QueryExchange exchange) throws IOException {
        MediaRange[] accepts = MediaRange.parse(HttpParseUtil
                .getHeaderValue("Accept", request)); //$NON-NLS-1$
        if (accepts == null || accepts.length == 0) {
            accepts = MediaRange.parse("*/*"); //$NON-NLS-1$
        }
        MediaRange[] offers = MediaRange
                .parse(Conneg.queryAsResultSetOutputTypes);
        MediaRange match = MediaRange.match(accepts, offers);
        if (match == null)
            throw new HttpNotAcceptableException();
        Conneg.Lang lang = Conneg.contentTypeToLang(match.getType());
        if (lang == null)
            throw new HttpNotAcceptableException();

        // Formatting into memory happens before any header or byte reaches the response, so an
        // exception here leaves the response free for the error handler in service.
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        if (_log.isDebugEnabled()) {
            _log.debug("Formatting Result"); //$NON-NLS-1$
        }
        // Each format has a boolean and a result-set variant; the default branch leaves the buffer
        // empty, so an unlisted Lang yields the Content-Type header with an empty body.
        switch (lang) {
        case RS_XML:
            if (exchange.isBoolean()) {
                ResultSetFormatter.outputAsXML(outBuffer,exchange.getBooleanResult());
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
            break;
        }
        if (_log.isDebugEnabled()) {
            _log.debug("Committing Response"); //$NON-NLS-1$
        }

        ByteArrayInputStream contentBuffer = new ByteArrayInputStream(
                outBuffer.toByteArray());

        response.addHeader("Content-Type", match.getType()); //$NON-NLS-1$
        
        OutputStream out = response.getOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int pos = 0;
        // Copies in BUFFER_SIZE chunks: a 10000-byte result is written as 4096, 4096 and 1808
        // bytes.
        while ((pos = contentBuffer.read(buffer)) != -1) {
            out.write(buffer, 0, pos);
        }
        out.flush();
    }
    
    /**
     * Same negotiation as writeResultSet but against the model output types; lang.getLang() names
     * the serialization format passed to the model's write method.
     */
    private void writeModel(HttpServletRequest request,
            HttpServletResponse response, QueryExchange exchange) throws IOException {
        MediaRange[] accepts = MediaRange.parse(HttpParseUtil
                .getHeaderValue("Accept", request)); //$NON-NLS-1$
        if (accepts == null || accepts.length == 0) {
            accepts = MediaRange.parse("*/*"); //$NON-NLS-1$
        }
        MediaRange[] offers = MediaRange
                .parse(Conneg.queryAsModelOutputTypes);
        MediaRange match = MediaRange.match(accepts, offers);
        if (match == null)
            throw new HttpNotAcceptableException();
        Conneg.Lang lang = Conneg.contentTypeToLang(match.getType());
        if (lang == null)
            throw new HttpNotAcceptableException();
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        // The exchange is closed as soon as the model is serialized, even when serialization
        // throws.
        try {
            exchange.getModel().write(outBuffer,lang.getLang());
        } finally {
            exchange.close();
        }
        
        if (_log.isDebugEnabled()) {
            _log.debug("Committing Response"); //$NON-NLS-1$
        }

        ByteArrayInputStream contentBuffer = new ByteArrayInputStream(
                outBuffer.toByteArray());

        response.addHeader("Content-Type", match.getType()); //$NON-NLS-1$
        
        OutputStream out = response.getOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int pos = 0;
        while ((pos = contentBuffer.read(buffer)) != -1) {
            out.write(buffer, 0, pos);
        }
        out.flush();
    }
           
    /**
     * Subclasses override this to switch on the exchange's FTS flag for every query they serve.
     */
    protected boolean isFTSEnabled() {
        return false;
    }
    /**
     * A new array is returned on each call, so a caller that changes it does not affect later
     * calls.
     */
    @Override
    protected String[] getAllowedMethods() {
        return new String[] {"GET","POST","PUT"};
    }
}
