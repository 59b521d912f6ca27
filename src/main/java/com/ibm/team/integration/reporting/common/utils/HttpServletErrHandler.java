/*
 * Writes error replies to a servlet HttpServletResponse in two styles. addErrorForAlertSection
 * sends a 500 JSON object with errMsg, explanation and useraction texts and a fresh CSRF_KEY
 * header, for display in an alert section. The status methods build an IErrorReport through
 * HttpErrHandler.errorReport, and writeErrorReport either forwards to the error JSP for HTML or
 * prints an RDF serialization. Only SGGeneralException is handled as a known type here. A
 * ServletException from the JSP forward is logged in error rather than passed to the caller, while
 * an IOException still propagates.
 */
package com.ibm.team.integration.reporting.common.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.constants.ServletConstants;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.MessageUtilForJsp;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.stores.ErrorMsgStore;
import com.ibm.team.jfs.app.error.IErrorReport;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class HttpServletErrHandler {

    private static Logger logger = Logger.getLogger(HttpServletErrHandler.class.getName());

    /**
     * With a key, the explanation and user-action texts are read from the keys key +
     * ".explanation" and key + ".useraction", e.g. key "X" reads "X.explanation" and
     * "X.useraction". A null key leaves both texts null.
     */
    public static void addErrorForAlertSection(HttpServletRequest request, HttpServletResponse response,
            String errorMessageText, String errorMessageKey) {
        String errorExplanationText = null;
        String errorUserInteractionText = null;
        if (errorMessageKey != null) {
            errorExplanationText = SGSMessages.getClientString(errorMessageKey + ".explanation", request);
            errorUserInteractionText = SGSMessages.getClientString(errorMessageKey + ".useraction", request);
        }
        doAddErrorForAlertSection(request, response, errorMessageText, errorExplanationText,
                errorUserInteractionText);
    }

    /**
     * An SGGeneralException supplies all three texts itself and overrides the given key. Any other
     * exception gets a message built from errorMessageKey and its class name, with no explanation
     * or user action. The non-localized message goes to the caller's logger, not to this class's
     * own.
     */
    public static void addErrorForAlertSection(HttpServletRequest request, HttpServletResponse response, Exception e,
            String errorMessageKey, Logger logger) {
        String message = null;
        String errorMessageText = null;
        String errorExplanationText = null;
        String errorUserInteractionText = null;
        if (e instanceof SGGeneralException) {
            errorMessageKey = ((SGGeneralException) e).getMessageKey();
            errorMessageText = ((SGGeneralException) e).getClientMessage(request);
            errorUserInteractionText = ((SGGeneralException) e).getUserInteractionMessage(request);
            errorExplanationText = ((SGGeneralException) e).getExplanationMessage(request);
            message = ((SGGeneralException) e).getMessage();
        } else {
            errorMessageText = ErrorMsgWithCode.getClientExceptionMsg(errorMessageKey, request, e.getClass().getName());
            message = ErrorMsgWithCode.getExceptionMsg(errorMessageKey, e.getClass().getName());
        }

        logger.error(message);

        doAddErrorForAlertSection(request, response, errorMessageText, errorExplanationText,
                errorUserInteractionText);
    }

    /**
     * The status is always 500, whatever the error was, and each call generates a new nonce for
     * the CSRF_KEY header.
     */
    private static void doAddErrorForAlertSection(HttpServletRequest request, HttpServletResponse response,
            String errorMessageText, String errorExplanationText, String errorUserInteractionText) {
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.setContentType("application/json;charset=UTF-8");
        response.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());

        // The three texts go into the JSON object under fixed names: errMsg, explanation and
        // useraction.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("errMsg", errorMessageText);
        jsonObject.put("explanation", errorExplanationText);
        jsonObject.put("useraction", errorUserInteractionText);

        // An IOException while writing is ignored, so the status and headers stay set even if no
        // body is sent.
        try {
            response.getWriter().write(jsonObject.toString());
        } catch (IOException exceptionWriting) {
        }
    }

    /**
     * Replies 400 with the client string for BAD_REQUEST as the report message; the sibling
     * methods below differ only in status code and message key.
     */
    public static void badRequest(HttpServletRequest request, HttpServletResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpServletErrHandler.error(request, response, HttpServletResponse.SC_BAD_REQUEST, subStatus, SGSMessages
                .getClientString("BAD_REQUEST", request), detailedMsg, t);
    }

    public static void unauthorizedUser(HttpServletRequest request, HttpServletResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpServletErrHandler.error(request, response, HttpServletResponse.SC_UNAUTHORIZED, subStatus, SGSMessages
                .getClientString("UNAUTHORIZED_USER", request), detailedMsg, t);
    }

    public static void notFound(HttpServletRequest request, HttpServletResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpServletErrHandler.error(request, response, HttpServletResponse.SC_NOT_FOUND, subStatus, SGSMessages
                .getClientString("NOT_FOUND", request), detailedMsg, t);
    }

    /**
     * Replies 403 with the FORBIDDEN client string; HttpErrHandler has no counterpart to this
     * method.
     */
    public static void forbidden(HttpServletRequest request, HttpServletResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpServletErrHandler.error(request, response, HttpServletResponse.SC_FORBIDDEN, subStatus,
                SGSMessages.getClientString("FORBIDDEN", request), detailedMsg, t);
    }

    /**
     * Unlike HttpErrHandler, a JfsHttpException is not special here and gets the generic 500
     * reply. An SGGeneralException is written by handleKnownException, and the caller's subStatus
     * and detailedMsg are then dropped.
     */
    public static void internalError(HttpServletRequest request, HttpServletResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        boolean handled = false;
        if (t != null) {
            handled = handleKnownException(request, response, t);
        }
        if (!handled) {
            HttpServletErrHandler.error(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, subStatus,
                    SGSMessages.getClientString("INTERNAL_ERROR", request), detailedMsg, t);
        }
    }

    public static void methodNotAllowed(HttpServletRequest request, HttpServletResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpServletErrHandler.error(request, response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, subStatus,
                SGSMessages.getClientString("METHOD_NOT_ALLOWED", request), detailedMsg, t);
    }

    public static void notAcceptable(HttpServletRequest request, HttpServletResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpServletErrHandler.error(request, response, HttpServletResponse.SC_NOT_ACCEPTABLE, subStatus,
                SGSMessages.getClientString("NOT_ACCEPTABLE", request), detailedMsg, t);
    }

    public static void notImplemented(HttpServletRequest request, HttpServletResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpServletErrHandler.error(request, response, HttpServletResponse.SC_NOT_IMPLEMENTED, subStatus,
                SGSMessages.getClientString("NOT_IMPLEMENTED", request), detailedMsg, t);
    }

    public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpServletErrHandler.error(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, subStatus,
                SGSMessages.getClientString("SERVICE_UNAVAILABLE", request), detailedMsg, t);
    }

    /**
     * Replies 409 with the CONFLICT client string.
     */
    public static void conflict(HttpServletRequest request, HttpServletResponse response, String subStatus,
            String detailedMsg, Throwable t) throws IOException {
        HttpServletErrHandler.error(request, response, HttpServletResponse.SC_CONFLICT, subStatus,
                SGSMessages.getClientString("CONFLICT", request), detailedMsg, t);
    }

    /**
     * A ServletException, which can only come from the JSP forward, is logged under the key
     * Error_wrtingErrReport and not rethrown. The caller therefore sees success even if the page
     * was not rendered.
     */
    private static void error(HttpServletRequest request, HttpServletResponse response, int status, String subStatus,
            String message, String detailedmessage, Throwable t) throws IOException {
        IErrorReport report = HttpErrHandler.errorReport(status, subStatus, message, detailedmessage, t);
        try {
            writeErrorReport(request, response, report);
        } catch (ServletException e) {
            logger.error(ErrorMsgWithCode.getExceptionMsg("Error_wrtingErrReport", e.getClass().getName()), e);
        }
    }

    /**
     * Returns true only after writing a 500 reply for an SGGeneralException, with its exception
     * code as sub-status and its localized client message as detail.
     */
    public static boolean handleKnownException(HttpServletRequest request, HttpServletResponse response, Throwable t)
            throws IOException {
        if (t instanceof SGGeneralException) {
            SGGeneralException sgt = (SGGeneralException) t;
            String subStatus = sgt.getExceptionCode();
            String detailedMessage = sgt.getClientMessage(request);
            error(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, subStatus, SGSMessages
                    .getClientString("INTERNAL_ERROR", request), detailedMessage, t);
            return true;
        }

        return false;
    }

    private static void writeErrorReport(HttpServletRequest request, HttpServletResponse response,
            IErrorReport errReport) throws IOException, ServletException {

        // Only the status is set; unlike HttpErrHandler, headers already on the response are kept.
        response.setStatus(errReport.getStatus());

        String responseContent = HttpUtil.getResponseContentType(request);
        String rdfDataFormat = HttpUtil.getRDFDataFormat(responseContent);
        if (rdfDataFormat == null) {
            // Write the error report in HTML
            response.setHeader("Content-Type", "text/html; charset=UTF-8");

            // Forward to the error JSP
            IErrorReport errReportPassedToJSP = getErrorReportPassedToJSP(errReport);
            // The error JSP reads these request attributes: the merged report and a message helper
            // bound to this request.
            request.setAttribute("errorReport", errReportPassedToJSP);
            request.setAttribute("messageBundleUtil", new MessageUtilForJsp(request));
            RequestDispatcher rd = request.getRequestDispatcher("/WEB-INF/jsp/error.jspx");
            
            logger.trace(SGSMessages.getString("Redirect_message", "/WEB-INF/jsp/error.jspx"));
            
            String detailedMessage = errReport.getDetailedMessage();
            if (detailedMessage != null) {
                // Tabs, newlines and carriage returns become spaces so that the detail fits in a
                // single header line before it is URI-encoded.
                String text = detailedMessage.replaceAll("[\\\t|\\\n|\\\r]", " ");
                // The header carries the original report's detail, not the merged detail passed to
                // the JSP.
                response.setHeader("errMsg", Utils.encodeURIComponent(text));
            }

            // Forwarding needs a response that is not yet committed; otherwise the servlet
            // container raises an error.
            rd.forward(request, response);
        } else {
            // Write the error report in specified RDF data format
            String errContent = "";

            response.setHeader("Content-Type", HttpUtil.addUTF8CharSetToContentType(HttpUtil
                    .getContentTypeByRDFFormat(rdfDataFormat)));
            String rdfMsg = null;
            try {
                // If the store fails, the error is logged and rdfMsg stays null.
                rdfMsg = ErrorMsgStore.getInstance().getRDFString(errReport);
            } catch (ModelHandleException e) {
                logger.error(e.getTranslatedExceptionCodeMsg(), e);
            }

            // The store's own format is sent unchanged; other RDF formats are converted through a
            // Jena model below.
            if (ServletConstants.RDF_DATA_FORMAT.equals(rdfDataFormat)) {
                errContent = rdfMsg;
            } else {
                errContent = rdfMsg;
                Model model = ModelFactory.createDefaultModel();

                if (model != null) {
                    // Read serialization in the default (RDF/XML) format.
                    StringReader sr = new StringReader(rdfMsg);
                    try {
                        // The application URL is the base URI used to resolve relative URIs in the
                        // RDF/XML.
                        model.read(sr, AppConfiguration.getInstance().getAppURL());
                        sr.close();

                        // Now write the model in the requested format.
                        StringWriter sw = new StringWriter();
                        model.write(sw, rdfDataFormat);
                        errContent = sw.toString();
                        sw.close();
                    } catch (Exception e) {
                        // If parsing or writing fails, the client gets the RDF/XML text instead of
                        // the requested format.
                        errContent = rdfMsg;
                    }

                }
            }

            response.getWriter().print(errContent);
        }
    }

    /**
     * Merges a cause report into the report shown by the JSP, taking status and message from the
     * original report. An empty original detail is replaced by the cause's detail. When both
     * details exist they are joined with a newline, e.g. "A" and "B" give "A\nB". An empty
     * sub-status falls back to the cause's sub-status.
     */
    private static IErrorReport getErrorReportPassedToJSP(IErrorReport originalErrReport) {
        IErrorReport causeErrReport = originalErrReport.getCause();

        String detailedMsg = originalErrReport.getDetailedMessage();
        if ((detailedMsg == null) || (detailedMsg.isEmpty())) {
            if (causeErrReport != null)
                detailedMsg = causeErrReport.getDetailedMessage();
        } else {
            // In the case when servlet error report has an message already, if there is the bridge error stacked, add
            // the message in the bridge error report as detail message
            if (causeErrReport != null)
                detailedMsg = detailedMsg + "\n" + causeErrReport.getDetailedMessage();
        }

        String subStatus = originalErrReport.getSubStatus();
        if ((subStatus == null) || (subStatus.isEmpty())) {
            if (causeErrReport != null)
                subStatus = causeErrReport.getSubStatus();
        }

        // Rebuilt through errorReport, so an empty merged detail leaves the detail unset.
        return HttpErrHandler.errorReport(originalErrReport.getStatus(), subStatus, originalErrReport.getMessage(),
                detailedMsg, null);
    }
}
