/*
 * Turns failures into HTTP error responses whose body is an RDF/XML error report, and turns a
 * received error status back into a thrown exception. Each public status helper passes a fixed
 * status code and a localized message to error(). error() builds the report through errorReport(),
 * clears the response headers, sets the status line, and hands the report to writeErrorReport(),
 * which renders it as the entity. handleUnknownException and handleJfsHttpException pick a helper
 * by exception type, while handleJfsErrorResponse goes the other way, from a remote status to an
 * exception. The class keeps no state but the logger.
 */
package com.ibm.team.process.internal.jfs.utils;

import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;
import com.ibm.team.jfs.app.error.IErrorReport;
import com.ibm.team.jfs.app.error.IErrorReport.Representation;
import com.ibm.team.jfs.app.error.ReportFactory;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.HttpUnsupportedMediaTypeException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.oauth.OAuthInvalidConsumerKeyException;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthInvalidSignatureException;
import com.ibm.team.jfs.app.oauth.OAuthTokenRequestFailedException;
import com.ibm.team.process.internal.jfs.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.eclipse.osgi.util.NLS;

/**
 * Writes RDF/XML error responses and maps between HTTP status codes and JfsHttpException types.
 */
public class ErrorUtils {
    /**
     * Used only by the two internalError overloads, and always at debug level.
     */
    private static final ServiceLogger logger = 
            new ServiceLogger(LogFactory.getLog(ErrorUtils.class));

    /**
     * Each status has a Throwable overload and a String overload. Through error() the Throwable
     * one yields a report with a nested cause built from t, and a null t yields a plain report
     * with the status and message only.
     */
    public static void unauthorizedUser(final HttpRequest request,
                    final HttpResponse response,
                    final Throwable t) throws IOException {
        error(request, response, 401, Messages.getClientString("UNAUTHORIZED_USER"), null, t);
    }

    /**
     * The detail text is accepted here, but error() passes null in its place to errorReport().
     */
    public static void unauthorizedUser(final HttpRequest request,
                    final HttpResponse response,
                    final String detailedmessage) throws IOException {
        error(request, response, 401, Messages.getClientString("UNAUTHORIZED_USER"), detailedmessage, null);
    }

    public static void internalError(final HttpRequest request,
                    final HttpResponse response,
                    final Throwable t) throws IOException {
        // Only the 500 paths log. The other statuses are written without a log entry.
        logger.debug("Internal Error", t);
        error(request, response, 500, Messages.getClientString("INTERNAL_ERROR"), null, t);
    }

    public static void internalError(final HttpRequest request,
                    final HttpResponse response,
                    final String detailedmessage) throws IOException {
        // String concatenation writes "Internal Error: null" when detailedmessage is null.
        logger.debug("Internal Error: " + detailedmessage);
        error(request, response, 500, Messages.getClientString("INTERNAL_ERROR"), detailedmessage, null);
    }

    public static void badRequest(final HttpRequest request,
                    final HttpResponse response,
                    final String detailedmessage) throws IOException {
        // A remote 400 never reaches this helper through handleJfsErrorResponse, because that
        // method turns 400 into an internal-server-error exception.
        error(request, response, 400, Messages.getClientString("BAD_REQUEST"), detailedmessage, null);
    }

    public static void badRequest(final HttpRequest request,
                    final HttpResponse response,
                    final Throwable t) throws IOException {
        error(request, response, 400, Messages.getClientString("BAD_REQUEST"), null, t);
    }    

    public static void notFound(final HttpRequest request,
                    final HttpResponse response,
                    final String detailedmessage) throws IOException {
        error(request, response, 404, Messages.getClientString("NOT_FOUND"), detailedmessage, null);
    }

    public static void notFound(final HttpRequest request,
                    final HttpResponse response,
                    final Throwable t) throws IOException {
        error(request, response, 404, Messages.getClientString("NOT_FOUND"), null, t);
    }    

    public static void unsupportedMediaType(final HttpRequest request,
                    final HttpResponse response,
                    final String detailedmessage) throws IOException {
        error(request, response, 415, Messages.getClientString("UNSUPPORTED_MEDIA_TYPE"), detailedmessage, null);
    }

    public static void unsupportedMediaType(final HttpRequest request,
                    final HttpResponse response,
                    final Throwable t) throws IOException {
        error(request, response, 415, Messages.getClientString("UNSUPPORTED_MEDIA_TYPE"), null, t);
    }

    public static void forbidden(final HttpRequest request,
                    final HttpResponse response,
                    final String detailedmessage) throws IOException {
        error(request, response, 403, Messages.getClientString("FORBIDDEN"), detailedmessage, null);
    }

    public static void forbidden(final HttpRequest request,
                    final HttpResponse response,
                    final Throwable t) throws IOException {
        error(request, response, 403, Messages.getClientString("FORBIDDEN"), null, t);
    }

    public static void conflict(final HttpRequest request,
                    final HttpResponse response,
                    final String detailedmessage) throws IOException {
        error(request, response, 409, Messages.getClientString("CONFLICT"), detailedmessage, null);
    }

    public static void conflict(final HttpRequest request,
                    final HttpResponse response,
                    final Throwable t) throws IOException {
        error(request, response, 409, Messages.getClientString("CONFLICT"), null, t);
    }

    public static void gone(final HttpRequest request,
                    final HttpResponse response,
                    final String detailedmessage) throws IOException {
        error(request, response, 410, Messages.getClientString("GONE"), detailedmessage, null);
    }

    public static void gone(final HttpRequest request,
                    final HttpResponse response,
                    final Throwable t) throws IOException {
        error(request, response, 410, Messages.getClientString("GONE"), null, t);
    }

    public static void preconditionFailed(final HttpRequest request,
                    final HttpResponse response,
                    final String detailedmessage) throws IOException {
        error(request, response, 412, Messages.getClientString("PRECONDITION_FAILED"), detailedmessage, null);
    }

    public static void preconditionFailed(final HttpRequest request,
                    final HttpResponse response,
                    final Throwable t) throws IOException {
        error(request, response, 412, Messages.getClientString("PRECONDITION_FAILED"), null, t);
    }

    public static void serviceUnavailable(final HttpRequest request,
                    final HttpResponse response,
                    final String detailedmessage) throws IOException {
        // 503 is written only through these two overloads, and no branch of handleJfsHttpException
        // leads to them.
        error(request, response, 503, Messages.getClientString("SERVICE_UNAVAILABLE"), detailedmessage, null);
    }

    public static void serviceUnavailable(final HttpRequest request,
                    final HttpResponse response,
                    final Throwable t) throws IOException {
        error(request, response, 503, Messages.getClientString("SERVICE_UNAVAILABLE"), null, t);
    }

    public static void handleJfsErrorResponse(HttpResponse response) throws JfsHttpException {
        // Converts a remote error status into an exception. 400, 405, 415, 500, 501 and 503 all
        // become HttpInternalServerErrorException carrying the full status line.
        // handleJfsHttpException later answers these with 500.
        int sc = response.getStatusLine().getStatusCode();
        // Read before the checks, but only the 401, 403, 404, 409, 410 and 412 branches use it.
        String message = response.getStatusLine().getReasonPhrase();
        if(sc == HttpStatus.SC_INTERNAL_SERVER_ERROR || 
           sc == HttpStatus.SC_BAD_REQUEST           || 
           sc == HttpStatus.SC_METHOD_NOT_ALLOWED    || 
           sc == HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE|| 
           sc == HttpStatus.SC_NOT_IMPLEMENTED       || 
           sc == HttpStatus.SC_SERVICE_UNAVAILABLE){
                // For example, a remote "HTTP/1.1 503 Service Unavailable" is bound into the
                // localized template as that whole string, so the caller sees the remote code even
                // though it is later answered with 500.
                throw new HttpInternalServerErrorException(
                    NLS.bind(
                        Messages.getClientString("REMOTE_SERVER_RESPONDED_WITH"),
                        response.getStatusLine().toString()));
        }else if(sc == HttpStatus.SC_UNAUTHORIZED) {
                // These branches carry only the reason phrase, not the status line.
                throw new HttpUnauthorizedException(message);
        } else if(sc == HttpStatus.SC_FORBIDDEN) {
                throw new HttpForbiddenException(message);
        } else if(sc == HttpStatus.SC_NOT_FOUND){ 
                throw new HttpNotFoundException(message);
        } else if(sc == HttpStatus.SC_CONFLICT){
                throw new HttpConflictException(message);
        } else if(sc == HttpStatus.SC_GONE){ 
                throw new HttpGoneException(message);
        } else if(sc == HttpStatus.SC_PRECONDITION_FAILED) {
                // Any status not listed, including 2xx and 3xx, returns normally without throwing.
                throw new HttpPreconditionFailedException(message);
        }
    }
    
    /**
     * Checks run in source order, so if one listed type extended another listed type, the earlier
     * branch would take it. For example, an OAuthInvalidSignatureException answers 401 here even
     * though it never came from a status code.
     */
    public static void handleJfsHttpException(HttpRequest request, HttpResponse response, JfsHttpException e) throws IOException {
        // The first matching branch wins. Invalid or expired tokens and bad signatures answer 401.
        // Invalid consumer keys and failed token requests answer 500. An exception type not listed
        // leaves the response unchanged.
        if(e instanceof HttpBadRequestException){
            badRequest(request, response, e);
        } else if(e instanceof HttpUnauthorizedException || e instanceof OAuthInvalidOrExpiredTokenException || e instanceof OAuthInvalidSignatureException ) {
            // The OAuth exceptions join the 401 branch with the plain unauthorized exception, so
            // all three write the same UNAUTHORIZED_USER message with e as the nested cause.
            unauthorizedUser(request, response, e);
        } else if(e instanceof HttpForbiddenException){
            forbidden(request, response, e);
        } else if(e instanceof HttpNotFoundException){
            notFound(request, response, e);
        } else if(e instanceof HttpConflictException){
            conflict(request, response, e);
        } else if(e instanceof HttpGoneException){
            gone(request, response, e);
        } else if(e instanceof HttpUnsupportedMediaTypeException) {
            unsupportedMediaType(request, response, e);
        } else if(e instanceof HttpInternalServerErrorException || e instanceof OAuthInvalidConsumerKeyException || e instanceof OAuthTokenRequestFailedException){
            // Shares the 500 path with the two OAuth failures, so these are also logged at debug
            // level through internalError.
            internalError(request, response, e);            
        } else if(e instanceof HttpPreconditionFailedException) {
            preconditionFailed(request, response, e);
        }
    } 

    
    public static void handleUnknownException(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
        // Any throwable that is not a JfsHttpException becomes a 500 and is logged at debug level.
        if(t instanceof JfsHttpException){
            // Goes through handleJfsHttpException, so a JfsHttpException whose type it does not
            // list writes nothing and does not fall back to 500.
            handleJfsHttpException(request, response, (JfsHttpException)t);
        }else{
            internalError(request, response, t);
        }
    }
    
    /**
     * All public helpers funnel here. The order is report first, then header purge, then status
     * line, then body.
     */
    private static void error(final HttpRequest request,
                    final HttpResponse response,
                    final int status,
                    final String message,
                    final String detailedmessage,
                    final Throwable t)
        throws IOException {

        // With a null detail message, a non-null t becomes a nested cause report. Otherwise the
        // report holds only the status and message.
        final IErrorReport error = errorReport(status, message, null, t);

        // Remove all added headers except for cookies
        for (Header header : response.getAllHeaders()) {
            // Only headers named exactly "set-cookie" survive. Content-Type is set again
            // afterwards.
            if (!header.getName().equals("set-cookie"/*should read from constatnt*/))
                response.removeHeader(header);
        }
        
        // The reason phrase is the localized text, e.g. "!NOT_FOUND!" when the key is missing.
        response.setStatusLine(HttpVersion.HTTP_1_1, status, message);

        // Runs last so that the Content-Type it sets is not removed by the purge loop above.
        writeErrorReport(error, response);
    }

    private static void writeErrorReport(final IErrorReport error,
                    final HttpResponse response) throws IOException {
        // The whole report is held in memory, so its size is bounded only by what render produces.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Rendered into memory first so the text can be wrapped in a StringEntity. Decoding and
        // re-encoding as UTF-8 leaves the bytes unchanged only when render writes UTF-8.
        error.render(Representation.RDF_XML, os);
        // Closing a ByteArrayOutputStream has no effect on its buffer, so toString still reads all
        // the bytes.
        os.close();
        final String entityMessage = os.toString("UTF-8");
        
        // Set after the header purge in error(), so it is not stripped.
        response.setHeader("Content-Type", Constants.CONTENT_TYPE_RDF_XML);
        // The entity is encoded back to UTF-8 bytes from the decoded string.
        response.setEntity(new StringEntity(entityMessage, "UTF-8"/*should read from constant*/));
    }

    private static IErrorReport errorReport(final int status, final String message,
                    final String detailedmessage, final Throwable t) {
        // Every branch below assigns it, so the method never returns this initial null unless the
        // factory itself returns null.
        IErrorReport error = null;
        // A non-empty detail message takes precedence over t. An empty string is treated like
        // null.
        if (detailedmessage != null && detailedmessage.length() > 0) {
            // Worked case: status 404 with a non-empty detail gives a single-level report of 404
            // with the localized message plus the detail text, and t is ignored even if it is
            // non-null.
            error = ReportFactory.createErrorReport(status, message);
            error.setDetailedMessage(detailedmessage);
        }
        else if (t != null) {
            // The inner report is built from the throwable, and the outer one carries the
            // localized message.
            final IErrorReport cause = ReportFactory.createErrorReport(status, t);
            // Worked case: status 404 with t set and no detail gives an outer 404 report with the
            // localized message, wrapping an inner 404 report built from t.
            error = ReportFactory.createErrorReport(status, message, cause);
        }
        else {
            // Reached when the detail is null or empty and t is null. This is also the branch
            // error() takes for the String overloads, since it passes a null detail and a null t.
            error = ReportFactory.createErrorReport(status, message);
        }
        return error;
    }
}
