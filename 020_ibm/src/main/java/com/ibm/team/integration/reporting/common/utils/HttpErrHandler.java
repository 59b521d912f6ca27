/*
 * Turns failures into HTTP error responses that carry a localized error report. Each public status
 * helper picks a status code and a localized message key, then calls error. error builds an
 * IErrorReport with errorReport and hands it to writeErrorReport. writeErrorReport clears the
 * headers except cookies, sets the status line and an errMsg header, and writes the report as HTML
 * or in the RDF syntax the request asks for. The localized strings are looked up through the
 * servlet request bound to the current thread, so these methods must run while a request is being
 * served.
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
     * Answers 400 with the localized BAD_REQUEST text as the message; subStatus and detailedMsg go
     * into the report as given.
     */
    public static void badRequest(
        HttpRequest request,
        HttpResponse response,
        String        subStatus,
        String        detailedMsg,
        Throwable     t
    ) throws IOException {
        error(request, response,
              400,
              subStatus,
              SGSMessages.getClientString("BAD_REQUEST", ServletThreadContext.getCurrent().getServletRequest()),
              detailedMsg,
              t
        );
    }
    
    /**
     * Answers 401 with the UNAUTHORIZED_USER text, built the same way as badRequest.
     */
    public static void unauthorizedUser(
        HttpRequest request,
        HttpResponse response,
        String        subStatus,
        String        detailedMsg,
        Throwable     t
    ) throws IOException {
        error(request, response,
              401,
              subStatus,
              SGSMessages.getClientString("UNAUTHORIZED_USER", ServletThreadContext.getCurrent().getServletRequest()),
              detailedMsg,
              t
        );
    }
    
    /**
     * Answers 404 with the NOT_FOUND text.
     */
    public static void notFound(
        HttpRequest request,
        HttpResponse response,
        String        subStatus,
        String        detailedMsg,
        Throwable     t
    ) throws IOException {
        error(request, response,
              404,
              subStatus,
              SGSMessages.getClientString("NOT_FOUND", ServletThreadContext.getCurrent().getServletRequest()),
              detailedMsg,
              t
        );
    }

    /**
     * Tries handleKnownException first, so a known exception type supplies its own response.
     * Anything else, including a null throwable, falls through to a 400 report with the
     * BAD_REQUEST text rather than a 500.
     */
    public static void internalError(
        HttpRequest  request,
        HttpResponse response,
        String        subStatus,
        String         detailedMsg,
        Throwable     t
    ) throws IOException {
        boolean handled = false;
        if (t != null) {
            handled = handleKnownException(request, response, t);
        }
        if (!handled) {
            error(request, response,
                  400,
                  subStatus,
                  SGSMessages.getClientString("BAD_REQUEST", ServletThreadContext.getCurrent().getServletRequest()),
                  detailedMsg,
                  t
            );
        }
    }
    
    /**
     * Answers 405 with the METHOD_NOT_ALLOWED text.
     */
    public static void methodNotAllowed(
        HttpRequest request,
        HttpResponse response,
        String        subStatus,
        String        detailedMsg,
        Throwable     t
    ) throws IOException {
        error(request, response,
              405,
              subStatus,
              SGSMessages.getClientString("METHOD_NOT_ALLOWED", ServletThreadContext.getCurrent().getServletRequest()),
              detailedMsg,
              t
        );
    }
    
    /**
     * Answers 406 with the NOT_ACCEPTABLE text.
     */
    public static void notAcceptable(
        HttpRequest request,
        HttpResponse response,
        String        subStatus,
        String        detailedMsg,
        Throwable     t
    ) throws IOException {
        error(request, response,
              406,
              subStatus,
              SGSMessages.getClientString("NOT_ACCEPTABLE", ServletThreadContext.getCurrent().getServletRequest()),
              detailedMsg,
              t
        );
    }
    
    /**
     * Answers 501 with the NOT_IMPLEMENTED text.
     */
    public static void notImplemented(
        HttpRequest request,
        HttpResponse response,
        String        subStatus,
        String        detailedMsg,
        Throwable     t
    ) throws IOException {
        error(request, response,
              501,
              subStatus,
              SGSMessages.getClientString("NOT_IMPLEMENTED", ServletThreadContext.getCurrent().getServletRequest()),
              detailedMsg,
              t
        );
    }
    
    /**
     * Answers 503 with the SERVICE_UNAVAILABLE text.
     */
    public static void serviceUnavailable(
        HttpRequest request,
        HttpResponse response,
        String        subStatus,
        String        detailedMsg,
        Throwable     t
    ) throws IOException {
        error(request, response,
              503,
              subStatus,
              SGSMessages.getClientString("SERVICE_UNAVAILABLE", ServletThreadContext.getCurrent().getServletRequest()),
              detailedMsg,
              t
        );
    }
    
    /**
     * Returns true only when it has written the response itself. A JfsHttpException keeps its own
     * status and subStatus, and its message or, when that is null, the standard English reason
     * phrase, so 404 gives Not Found. Its stack trace becomes the detailed message. An
     * SGGeneralException becomes a 400 with its exception code as subStatus and its localized
     * client message as detail. Any other throwable returns false and leaves the response
     * untouched.
     */
    public static boolean handleKnownException(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
        if (t instanceof JfsHttpException) {
            JfsHttpException e = (JfsHttpException)t;
            
            int status = e.getStatusCode();
            String subStatus = e.getSubStatus() ;
            String message = e.getMessage();
            if (message == null) {
                message = EnglishReasonPhraseCatalog.INSTANCE.getReason(status, null);
            }
            
            StringWriter stringWriter = new StringWriter();
            PrintWriter  writer       = new PrintWriter(stringWriter);
            e.printStackTrace(writer);
            
            String detailedMessage = stringWriter.toString();
            
            error(request, response, status, subStatus, message, detailedMessage, null);
            return true;
        }
        if (t instanceof SGGeneralException) {
            SGGeneralException sgt = (SGGeneralException) t;
            String subStatus = sgt.getExceptionCode();
            String detailedMessage = sgt.getClientMessage(ServletThreadContext.getCurrent().getServletRequest());

            error(request, response,
                    400,
                    subStatus,
                    SGSMessages.getClientString("BAD_REQUEST", ServletThreadContext.getCurrent().getServletRequest()),
                    detailedMessage,
                  t
            );
            return true;
        }
        return false;
    }

    
    /**
     * The detailed message is attached only when non-empty, so null or empty text gives a report
     * with just status, subStatus and message.
     */
    public static IErrorReport errorReport(
        int status,
        String subStatus,
        String message,
        String  detailedmessage,
        Throwable t
     ) {
       IErrorReport error = ReportFactory.createErrorReport(status, subStatus, message);
       if (detailedmessage != null && detailedmessage.length() > 0) {
           error.setDetailedMessage(detailedmessage);
       }
       return error;
    }
    
    private static void error(
        HttpRequest request,
        HttpResponse response,
        int           status,
        String        subStatus,
        String        message,
        String        detailedmessage,
        Throwable     t
    ) throws IOException {
        IErrorReport report = errorReport(status, subStatus, message, detailedmessage, t);
        writeErrorReport(request, response, report);
    }

    /**
     * Removes every header except Set-Cookie, matched case-insensitively. Headers set by earlier
     * processing do not carry into the error reply, but session cookies survive.
     */
    private static void writeErrorReport(
        HttpRequest request,
        HttpResponse  response,
        IErrorReport  errReport
    ) throws IOException {
    	//reset headers here but keep Cookie related headers
        for (Header header : response.getAllHeaders()) {
    		if (!header.getName().equalsIgnoreCase("set-cookie")) {
    			response.removeHeader(header);
    		}
    	}
    	
    	// The report's message also becomes the reason phrase of the status line.
    	response.setStatusLine(HttpVersion.HTTP_1_1, errReport.getStatus(), errReport.getMessage());
    	// Tab, newline, carriage-return and pipe characters become spaces, and the text is
    	// URI-encoded, so the message fits in one header value.
    	String text = errReport.getMessage().replaceAll("[\\\t|\\\n|\\\r]", " ");
    	response.setHeader("errMsg", Utils.encodeURIComponent(text));
    	
        String errContent = null;
        
        // The body format follows what the request asks for; a content type with no RDF format
        // falls back to an HTML error page.
        String responseContent = HttpUtil.getResponseContentType(request);

        String rdfDataFormat = HttpUtil.getRDFDataFormat(responseContent);
        if (rdfDataFormat == null) {
            response.setHeader("Content-Type", "text/html; charset=UTF-8"); 
            try {
				errContent = ErrorMsgStore.getInstance().getHTMLString(errReport, ServletThreadContext.getCurrent().getServletRequest());
			} catch (ModelHandleException e) {
				// A rendering failure leaves errContent null, which ends as an empty body.
				logger.error(e.getTranslatedExceptionCodeMsg(), e);
			}
        }
        else {
            response.setHeader("Content-Type", HttpUtil.addUTF8CharSetToContentType(HttpUtil.getContentTypeByRDFFormat(rdfDataFormat)));
            String rdfMsg = null;
            try {
				rdfMsg = ErrorMsgStore.getInstance().getRDFString(errReport);
			} catch (ModelHandleException e) {
				logger.error(e.getTranslatedExceptionCodeMsg(), e);
			}
            // The stored RDF text is sent as it is when the requested format is the default one.
            if (ServletConstants.RDF_DATA_FORMAT.equals(rdfDataFormat))
            {
            	errContent = rdfMsg;
            }
            else
            {
            	errContent = rdfMsg;

            	// Other RDF syntaxes are produced by parsing the stored text into a new Jena model
            	// and writing it back in the requested syntax. The application URL is the base for
            	// relative URIs. A parse or write failure keeps the original text.
            	Model model = null;
                model = ModelFactory.createDefaultModel();
        		if (model != null) {
        			try {
	                    StringReader sr = new StringReader(rdfMsg);
	                    model.read(sr, AppConfiguration.getInstance().getAppURL());
	                    sr.close();
	                    
	                    StringWriter sw = new StringWriter();
	                    model.write(sw, rdfDataFormat);
	                    errContent = sw.toString();
	                    sw.close();
        			}
        			catch (Exception e)
        			{
        				errContent = rdfMsg;
        			}
        		}
            }
        }
    	
        // When neither branch produced content, an empty UTF-8 entity is sent instead of no
        // entity.
        if (errContent != null) {
        	response.setEntity(new StringEntity(errContent, "UTF-8"));
        }
        else {
        	response.setEntity(new StringEntity("", "UTF-8"));
        }

    }
}
