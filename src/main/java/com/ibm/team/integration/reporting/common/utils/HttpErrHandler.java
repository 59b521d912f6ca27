/*
 * Turns an error condition into an HTTP error reply on an Apache HttpCore HttpResponse. Each
 * public status method looks up a localized client message for the current servlet request, taken
 * from ServletThreadContext, and passes it with its status code to error. error builds an
 * IErrorReport through errorReport and hands it to writeErrorReport. writeErrorReport clears the
 * headers, sets the status line and renders the report as HTML or RDF, depending on the content
 * type negotiated from the request. internalError first lets handleKnownException map
 * JfsHttpException and SGGeneralException to their own reports, and every status method needs a
 * current ServletThreadContext, since each one reads the servlet request from it.
 */
package com.ibm.team.integration.reporting.common.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.constants.ServletConstants;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.stores.ErrorMsgStore;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.error.IErrorReport;
import com.ibm.team.jfs.app.error.ReportFactory;
import com.ibm.team.jfs.app.http.JfsHttpException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.apache.log4j.Logger;

public class HttpErrHandler {

    private static Logger logger = Logger.getLogger(HttpErrHandler.class.getName());

    /**
     * Replies 400 with the client string for BAD_REQUEST as the report message; subStatus and
     * detailedMsg are passed through unchanged. The sibling methods below follow the same pattern,
     * differing only in status code and message key.
     */
    public static void badRequest(HttpRequest request, HttpResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpErrHandler.error(request, response, HttpServletResponse.SC_BAD_REQUEST, subStatus, SGSMessages
                .getClientString("BAD_REQUEST",
                        ServletThreadContext.getCurrent().getServletRequest()), detailedMsg, t);
    }

    public static void unauthorizedUser(HttpRequest request, HttpResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpErrHandler.error(request, response, HttpServletResponse.SC_UNAUTHORIZED, subStatus,
                SGSMessages
                        .getClientString("UNAUTHORIZED_USER",
                                ServletThreadContext.getCurrent().getServletRequest()), detailedMsg,
                t);
    }

    public static void notFound(HttpRequest request, HttpResponse response, String subStatus, String detailedMsg,
            Throwable t) throws IOException {
        HttpErrHandler.error(request, response, HttpServletResponse.SC_NOT_FOUND, subStatus, SGSMessages
                .getClientString("NOT_FOUND",
                        ServletThreadContext.getCurrent().getServletRequest()), detailedMsg, t);
    }

    /**
     * When t is a known exception type, the reply comes from handleKnownException and the caller's
     * subStatus and detailedMsg are dropped. For example, a JfsHttpException carrying 404 yields a
     * 404 reply, not a 500. A null or unrecognized t gives the generic 500 with the INTERNAL_ERROR
     * message.
     */
    public static void internalError(HttpRequest request, HttpResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        boolean handled = false;
        if (t != null) {
            handled = handleKnownException(request, response, t);
        }
        if (!handled) {
            HttpErrHandler.error(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, subStatus,
                    SGSMessages
                            .getClientString("INTERNAL_ERROR",
                                    ServletThreadContext.getCurrent().getServletRequest()), detailedMsg, t);
        }
    }

    public static void methodNotAllowed(HttpRequest request, HttpResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpErrHandler.error(request, response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, subStatus,
                SGSMessages
                        .getClientString("METHOD_NOT_ALLOWED",
                                ServletThreadContext.getCurrent().getServletRequest()), detailedMsg, t);
    }

    public static void notAcceptable(HttpRequest request, HttpResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpErrHandler.error(request, response, HttpServletResponse.SC_NOT_ACCEPTABLE, subStatus, SGSMessages
                .getClientString("NOT_ACCEPTABLE",
                        ServletThreadContext.getCurrent().getServletRequest()), detailedMsg, t);
    }

    public static void notImplemented(HttpRequest request, HttpResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpErrHandler.error(request, response, HttpServletResponse.SC_NOT_IMPLEMENTED, subStatus,
                SGSMessages
                        .getClientString("NOT_IMPLEMENTED",
                                ServletThreadContext.getCurrent().getServletRequest()), detailedMsg, t);
    }

    public static void serviceUnavailable(HttpRequest request, HttpResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpErrHandler.error(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, subStatus,
                SGSMessages
                        .getClientString("SERVICE_UNAVAILABLE",
                                ServletThreadContext.getCurrent().getServletRequest()), detailedMsg, t);
    }

    /**
     * Returns true only when it has written a reply, and false leaves the response untouched. A
     * JfsHttpException keeps its own status and sub-status, while an SGGeneralException always
     * becomes a 500 whose sub-status is the exception code and whose detail is its localized
     * client message.
     */
    public static boolean handleKnownException(HttpRequest request, HttpResponse response, Throwable t)
            throws IOException {
        if (t instanceof JfsHttpException) {
            JfsHttpException e = (JfsHttpException) t;
            int status = e.getStatusCode();
            String subStatus = e.getSubStatus();
            String message = e.getMessage();
            // A JfsHttpException without a message falls back to the standard English reason
            // phrase for its status, e.g. 503 gives "Service Unavailable".
            if (message == null) {
                message = EnglishReasonPhraseCatalog.INSTANCE.getReason(status, null);
            }
            // The full stack trace of the exception is rendered to text and becomes the report's
            // detailed message.
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            e.printStackTrace(writer);
            String detailedMessage = stringWriter.toString();
            error(request, response, status, subStatus, message, detailedMessage, null);
            return true;
        }

        if (t instanceof SGGeneralException) {
            SGGeneralException sgt = (SGGeneralException) t;
            String subStatus = sgt.getExceptionCode();
            String detailedMessage = sgt.getClientMessage(ServletThreadContext.getCurrent().getServletRequest());
            error(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, subStatus, SGSMessages
                    .getClientString("INTERNAL_ERROR",
                            ServletThreadContext.getCurrent().getServletRequest()), detailedMessage, t);
            return true;
        }

        return false;
    }

    /**
     * Public so that HttpServletErrHandler builds its reports the same way. A null or empty
     * detailed message leaves the report's detail unset, rather than storing an empty string.
     */
    public static IErrorReport errorReport(int status, String subStatus, String message, String detailedmessage,
            Throwable t) {
        IErrorReport error = ReportFactory.createErrorReport(status, subStatus, message);
        if (detailedmessage != null && detailedmessage.length() > 0) {
            error.setDetailedMessage(detailedmessage);
        }
        return error;
    }

    /**
     * Single path from every status method to the response: build the report, then write it.
     */
    private static void error(HttpRequest request, HttpResponse response, int status, String subStatus,
            String message, String detailedmessage, Throwable t) throws IOException {
        IErrorReport report = errorReport(status, subStatus, message, detailedmessage, t);
        writeErrorReport(request, response, report);
    }

    /**
     * Writes an error report to an http response
     * 
     * @param request
     *            - http request
     * @param response
     *            - http response to write to
     * @param errReport
     *            - error report to write to the response
     * @throws IOException
     */
    private static void writeErrorReport(HttpRequest request, HttpResponse response, IErrorReport errReport)
            throws IOException {
        // Remove all headers except the cookie headers
        for (Header header : response.getAllHeaders()) {
            // The match is exact, so only a header named "set-cookie" in lowercase survives;
            // cookies set before the error are kept while all other headers are removed.
            if (!header.getName().equals("set-cookie")) {
                response.removeHeader(header);
            }
        }

        // The reason phrase of the status line is the report message, that is, the localized
        // client string rather than a standard phrase.
        response.setStatusLine(HttpVersion.HTTP_1_1, errReport.getStatus(), errReport.getMessage());
 
        String errContent = null;
        // A null RDF format means the negotiated content type is not an RDF type, so HTML is used
        // as the fallback.
        String responseContent = HttpUtil.getResponseContentType(request);
        String rdfDataFormat = HttpUtil.getRDFDataFormat(responseContent);
        if (rdfDataFormat == null) {
            // Write the error report in HTML
            response.setHeader("Content-Type", "text/html; charset=UTF-8");
            try {
                // If the store fails, the error is logged and errContent stays null, which leads
                // to an empty body further down.
                errContent = ErrorMsgStore.getInstance().getHTMLString(errReport,
                        ServletThreadContext.getCurrent().getServletRequest());
            } catch (ModelHandleException e) {
                logger.error(e.getTranslatedExceptionCodeMsg(), e);
            }
        } else {
            // Write the error report in specified RDF data format
            response.setHeader("Content-Type", HttpUtil.addUTF8CharSetToContentType(HttpUtil
                    .getContentTypeByRDFFormat(rdfDataFormat)));
            String rdfMsg = null;
            try {
                // The store yields the report as RDF/XML text; on failure rdfMsg stays null.
                rdfMsg = ErrorMsgStore.getInstance().getRDFString(errReport);
            } catch (ModelHandleException e) {
                logger.error(e.getTranslatedExceptionCodeMsg(), e);
            }

            // When the requested format is the store's own format, its text is sent as is, with no
            // Jena round trip.
            if (ServletConstants.RDF_DATA_FORMAT.equals(rdfDataFormat)) {
                errContent = rdfMsg;
            } else {
                // Preset so that any failure in the conversion below still sends the RDF/XML text.
                errContent = rdfMsg;
                Model model = null;
                model = ModelFactory.createDefaultModel();
                if (model != null) {
                    try {
                        // Read serialization in the default (RDF/XML) format.
                        StringReader sr = new StringReader(rdfMsg);
                        // The application URL is the base URI used to resolve relative URIs in the
                        // RDF/XML.
                        model.read(sr, AppConfiguration.getInstance().getAppURL());
                        sr.close();

                        // Now write the model in the requested format.
                        StringWriter sw = new StringWriter();
                        // The Jena model re-serializes the parsed statements in the requested
                        // language.
                        model.write(sw, rdfDataFormat);
                        errContent = sw.toString();
                        sw.close();
                    } catch (Exception e) {
                        errContent = rdfMsg;
                    }
                }
            }
        }

        // The response always gets a UTF-8 entity, empty when no content could be produced.
        if (errContent != null) {
            response.setEntity(new StringEntity(errContent, "UTF-8"));
        } else {
            response.setEntity(new StringEntity("", "UTF-8"));
        }
    }
}
