package com.ibm.team.lpa.common.services;

import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Base class for Resources served by an {@link AbstractLpaRestService}.
 * <p>
 * This class provides template implementation for the resource of following HTTP methods:
 * <ul>
 * <li>HTTP GET</li>
 * <li>HTTP POST</li>
 * <li>HTTP PUT</li>
 * <li>HTTP DELETE</li>
 * <li>HTTP HEAD</li>
 * </ul>
 * </p>
 */
public abstract class AbstractLpaResource {

    /**
     * Handles HTTP GET operation on a specific resource.
     * <p>
     * This method shall be implemented by concrete class if GET operation is applicable on the resource.
     * </p>
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param request
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @throws TeamRepositoryException
     *             if there is any issues while processing this request
     * @see #perform_GET(String, HttpServletRequest, HttpServletResponse, AbstractService)
     */
    protected void get(String uri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
        // Default for every verb is 405 with no body, so a subclass overrides only the verbs it
        // supports.
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    /**
     * Handles HTTP POST operation on a specific resource.
     * <p>
     * This method shall be implemented by concrete class if POST method is applicable on the resource.
     * </p>
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param request
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @throws TeamRepositoryException
     *             if there is any issues while processing this request
     * @see #perform_POST(String, HttpServletRequest, HttpServletResponse, AbstractService)
     */
    protected void post(String uri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    /**
     * Handles HTTP PUT operation on a specific resource.
     * <p>
     * This method shall be implemented by concrete class if PUT method is applicable on the resource.
     * </p>
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param request
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @throws TeamRepositoryException
     *             if there is any issues while processing this request
     * @see #perform_PUT(String, HttpServletRequest, HttpServletResponse, AbstractService)
     */
    protected void put(String uri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    /**
     * Handles HTTP DELETE operation on a specific resource.
     * <p>
     * This method shall be implemented by concrete class if DELETE method is applicable on the resource.
     * </p>
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param request
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @throws TeamRepositoryException
     *             if there is any issues while processing this request
     * @see #perform_DELETE(String, HttpServletRequest, HttpServletResponse, AbstractService)
     */
    protected void delete(String uri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    /**
     * Handles HTTP HEAD operation on a specific resource.
     * <p>
     * This method shall be implemented by concrete class if HEAD method is applicable on the resource.
     * </p>
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param request
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @throws TeamRepositoryException
     *             if there is any issues while processing this request
     * @see #perform_HEAD(String, HttpServletRequest, HttpServletResponse, AbstractService)
     */
    protected void head(String uri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    /**
     * Performs HTTP GET operation over the resource, invoking {@link #get(String, HttpServletRequest, HttpServletResponse)} operation of the concrete
     * implementation.
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param request
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @param context
     *            an AbstractService object using which different Jazz resources can be accessed.
     * 
     * @throws IOException
     *             if the input or output failed
     */
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response, AbstractService context) throws IOException {
        // The context is bound before the handler runs so the handler can use it. A failure while
        // binding is mapped the same way as a failure in the handler.
        try {
            setUpServiceContext(request, context);
            get(uri, request, response);
        } catch (PermissionDeniedException e) {
            // The specific catches must come before the general one. Permission and not-found
            // errors become 403 and 404 with no body; anything else goes to handleException as a
            // 500 with a JSON body. The other perform_* methods use the same mapping.
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        } catch (ItemNotFoundException e) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } catch (Exception e) {
            handleException(response, e);
        }
    }

    /**
     * Performs HTTP POST operation over the resource, invoking {@link #post(String, HttpServletRequest, HttpServletResponse)} operation of the concrete
     * implementation.
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param request
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @param context
     *            an AbstractService object using which different Jazz resources can be accessed.
     * @throws IOException
     *             if the input or output failed
     */
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response, AbstractService context) throws IOException {
        try {
            setUpServiceContext(request, context);
            post(uri, request, response);
        } catch (PermissionDeniedException e) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        } catch (ItemNotFoundException e) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } catch (Exception e) {
            handleException(response, e);
        }
    }

    /**
     * Performs HTTP PUT operation over the resource, invoking {@link #put(String, HttpServletRequest, HttpServletResponse)} operation of the concrete
     * implementation.
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param request
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @param context
     *            an AbstractService object using which different Jazz resources can be accessed.
     * @throws IOException
     *             if the input or output failed
     */
    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response, AbstractService context) throws IOException {
        try {
            setUpServiceContext(request, context);
            put(uri, request, response);
        } catch (PermissionDeniedException e) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        } catch (ItemNotFoundException e) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } catch (Exception e) {
            handleException(response, e);
        }
    }

    /**
     * Performs HTTP DELETE operation over the resource, invoking {@link #delete(String, HttpServletRequest, HttpServletResponse)} operation of the concrete
     * implementation.
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param request
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @param context
     *            an AbstractService object using which different Jazz resources can be accessed.
     * @throws IOException
     *             if the input or output failed
     */
    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response, AbstractService context) throws IOException {
        try {
            setUpServiceContext(request, context);
            delete(uri, request, response);
        } catch (PermissionDeniedException e) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        } catch (ItemNotFoundException e) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } catch (Exception e) {
            handleException(response, e);
        }
    }

    /**
     * Performs HTTP HEAD operation over the resource, invoking {@link #head(String, HttpServletRequest, HttpServletResponse)} operation of the concrete
     * implementation.
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param request
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @param context
     *            an AbstractService object using which different Jazz resources can be accessed.
     * @throws IOException
     *             if the input or output failed
     */
    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response, AbstractService context) throws IOException {
        try {
            setUpServiceContext(request, context);
            head(uri, request, response);
        } catch (PermissionDeniedException e) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        } catch (ItemNotFoundException e) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } catch (Exception e) {
            handleException(response, e);
        }
    }

    /**
     * Binding UI client request and service context to be used by rest of service implementation
     * 
     * @param req
     *            an HttpServletRequest object that contains the request from the client
     * @param service
     *            AbstractService {@link AbstractLpaResource} shall use to obtain Jazz processing context
     */
    public static void setUpServiceContext(HttpServletRequest req, AbstractService service) {
        // Binds the request and service in LPAServiceContext. Every perform_* method calls this
        // before the handler.
        LPAServiceContext.setContext(req, service);
    }

    /**
     * Write error response
     * 
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client
     * @param e
     *            an Exception that will be used to prepare the error response
     */
    public static void handleException(HttpServletResponse response, Exception e) {
        // Status and headers cannot change once the response is committed. In that case nothing is
        // written and the exception is dropped.
        if (!response.isCommitted()) {
            int code = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            response.setStatus(code);
            try {
                // Marks the body as a JSON error from writeError: "message" holds the exception
                // message when it is non-null, and "subStatus" holds the full stack trace.
                response.setHeader("X-Error-Content-Type", "JfsHttpException");
                response.setContentType("application/json;charset=UTF-8");
                writeError(response.getOutputStream(), e.getMessage(), e);
            } catch (Exception e1) {
                // If writing the error fails, the original exception is rethrown unchecked, not
                // the failure from writing.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Write XML content to the response using "application/xml" as content type.
     * 
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client
     * @param responseContent
     *            a String that contains response payload that will be sent to the client
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     */
    public static void writeXmlResponse(HttpServletResponse response, String responseContent) throws TeamRepositoryException {
        writeXmlResponse(response, responseContent, "application/xml;charset=UTF-8");
    }

    /**
     * Write XML content to the response using provided content type.
     * 
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client
     * @param responseContent
     *            a String that contains response payload that will be sent to the client
     * @param contentType
     *            a String that represents the content type to use to write the response payload
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     */
    public static void writeXmlResponse(HttpServletResponse response, String responseContent, String contentType) throws TeamRepositoryException {
        // The body is always encoded as UTF-8, whatever charset contentType names. The stream is
        // closed afterwards, so nothing more can be written to this response. A null content
        // throws NullPointerException.
        response.setContentType(contentType);
        try {
            ServletOutputStream out = response.getOutputStream();
            out.write(responseContent.getBytes("UTF-8"));
            out.flush();
            out.close();
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Send an error response to the client using the specified status and message
     * 
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client
     * @param errorCode
     *            an integer that represents the HTTP error status codes, see {@link HttpServletResponse#sendError(int, String)}
     * @param errorMessage
     *            a String that contains the error message, which appears in the HTTP response body
     */
    public void sendError(HttpServletResponse response, int errorCode, final String errorMessage) throws TeamRepositoryException {
        // sendError commits the response, so nothing may set status or headers afterwards.
        // IOException is wrapped so callers see only TeamRepositoryException.
        try {
            response.sendError(errorCode, errorMessage);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Write plain text content to the response using "text/plain" as content type.
     * 
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client
     * @param responseContent
     *            a String that contains response payload that will be sent to the client
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     */
    public static void writePlainTextResponse(HttpServletResponse response, String responseContent) throws TeamRepositoryException {
        // The inner finally closes the stream even when the write fails. The outer catch wraps
        // failures from writing and from closing alike. Closing ends the response body.
        ServletOutputStream out = null;
        try {
            try {
                response.setContentType("text/plain;charset=UTF-8");
                out = response.getOutputStream();
                out.write(responseContent.getBytes("UTF-8"));
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Write JSON content to the response using "application/json" as content type.
     * 
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client
     * @param responseContent
     *            a JSONObject that contains response payload that will be sent to the client
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     */
    public static void writeJsonResponse(HttpServletResponse response, JSONObject responseContent) throws TeamRepositoryException {
        // Same write-and-close pattern as writePlainTextResponse. The four writeJsonResponse
        // overloads differ only in which JSON library type they accept.
        ServletOutputStream out = null;
        try {
            try {
                response.setContentType("application/json;charset=UTF-8");
                out = response.getOutputStream();
                out.write(responseContent.toString().getBytes("UTF-8"));
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Write JSON content to the response using "application/json" as content type.
     * 
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client
     * @param responseContent
     *            a JSONArray that contains response payload that will be sent to the client
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     */
    public static void writeJsonResponse(HttpServletResponse response, JSONArray responseContent) throws TeamRepositoryException {
        ServletOutputStream out = null;
        try {
            try {
                response.setContentType("application/json;charset=UTF-8");
                out = response.getOutputStream();
                out.write(responseContent.toString().getBytes("UTF-8"));
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Write JSON content to the response using "application/json" as content type.
     * 
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client
     * @param responseContent
     *            a JSONObject that contains response payload that will be sent to the client
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     */
    public static void writeJsonResponse(HttpServletResponse response, com.ibm.team.json.JSONObject responseContent)
            throws TeamRepositoryException {
        ServletOutputStream out = null;
        try {
            try {
                response.setContentType("application/json;charset=UTF-8");
                out = response.getOutputStream();
                out.write(responseContent.toString().getBytes("UTF-8"));
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Write JSON content to the response using "application/json" as content type.
     * 
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client
     * @param responseContent
     *            a JSONArray that contains response payload that will be sent to the client
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     */
    public static void writeJsonResponse(HttpServletResponse response, com.ibm.team.json.JSONArray responseContent)
            throws TeamRepositoryException {
        ServletOutputStream out = null;
        try {
            try {
                response.setContentType("application/json;charset=UTF-8");
                out = response.getOutputStream();
                out.write(responseContent.toString().getBytes("UTF-8"));
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Write an exception as part of the response payload.
     * 
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client
     * @param message
     *            a String that contains additional response message
     * @param e
     *            an Exception that will be used to prepare the error response
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     */
    public static void writePlainTextResponse(HttpServletResponse response, String message, Exception e) throws TeamRepositoryException {
        // Writes the JSON error body from writeError, stack trace included, and closes the stream.
        // It sets neither status nor content type, so those must be set before this call.
        try {
            writeError(response.getOutputStream(), message, e);
        } catch (IOException e1) {
            throw new TeamRepositoryException(e1);
        }
    }

    /**
     * Writes the specified HttpEntity object to the output stream and flush the output
     * 
     * @param response
     *            an HttpServletResponse object that contains the response the servlet sends to the client
     * @param entity
     *            an HttpEntity object
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     */
    public static void writeEntityResponse(HttpServletResponse response, HttpEntity entity) throws TeamRepositoryException {
        ServletOutputStream out = null;
        try {
            try {
                // The entity must carry a content type; if getContentType() returns null, this
                // line throws NullPointerException.
                response.setContentType(entity.getContentType().getValue());
                out = response.getOutputStream();
                entity.writeTo(out);
                response.flushBuffer();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Utility method for appending child segments to a base URI
     * 
     * @param baseURI
     *            a String representing the base URI
     * @param segments
     *            String[] of child segments to append to the base URI
     * 
     * @return a String representing the resulting URI
     */
    public static String appendSegments(String baseURI, String... segments) {
        if (baseURI.endsWith("/")) { //$NON-NLS-1$
            baseURI = baseURI.substring(0, baseURI.length() - 1);
        }
        for (int i = 0; i < segments.length; i = i + 1) {
            baseURI = baseURI + "/" + segments[i]; //$NON-NLS-1$
        }
        return baseURI;
    }

    /**
     * Utility method to write an Exception as part of response payload.
     * 
     * @param output
     *            an OutputStream instance where to stream error data
     * @param message
     *            a String representing the error message
     * @param e
     *            Exception representing the error
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     */
    public static void writeError(OutputStream output, String message, Exception e) throws TeamRepositoryException {
        // Closing this PrintStream in the finally also closes the given stream, so nothing can
        // follow the error body. PrintStream does not throw on write failures; they show only
        // through checkError.
        PrintStream out = new PrintStream(output);
        com.ibm.team.json.JSONObject errorJson = new com.ibm.team.json.JSONObject();
        try {
            if (message != null) {
                // A key is omitted, not written as null, when message or e is null. With both null
                // the body is "{}".
                errorJson.put("message", message); //$NON-NLS-1$
            }
            if (e != null) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                errorJson.put("subStatus", sw.toString()); //$NON-NLS-1$
            }
            out.write(errorJson.toString().getBytes("UTF-8")); //$NON-NLS-1$
        } catch (IOException e1) {
            throw new TeamRepositoryException(e1);
        } finally {
            out.close();
        }
    }

    /**
     * Convenient method to send an error with a specific status code.
     * 
     * @param resp
     *            a HttpServletResponse the servlet sends to the client
     * @param e
     *            Exception representing the error
     * @param code
     *            an integer representing valid response code
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     * @see #writeError(OutputStream, String, Exception)
     */
    public static void writeError(HttpServletResponse resp, Exception e, int code) throws TeamRepositoryException {
        // No exception is passed on, so the body holds only the message and never a stack trace. e
        // must be non-null.
        resp.setStatus(code);
        try {
            writeError(resp.getOutputStream(), e.getMessage(), null);
        } catch (IOException e1) {
            throw new TeamRepositoryException(e1);
        }
    }

    /**
     * Writes the given status code and reason phrase as a json response wrapped in a html text area.
     * 
     * @param statusCode
     *            the status code to put in the json response
     * @param reasonPhrase
     *            the reason phrase to put in the json response
     * @param resp
     *            a HttpServletResponse the servlet sends to the client
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     * @see #formatDojoIframeJsonResponse(HttpServletResponse, com.ibm.team.json.JSONObject)
     */
    public static void formatDojoIframeJsonResponse(Integer statusCode, String reasonPhrase, HttpServletResponse resp) throws TeamRepositoryException {
        com.ibm.team.json.JSONObject jsonResp = new com.ibm.team.json.JSONObject();
        jsonResp.put("statusCode", statusCode); //$NON-NLS-1$
        jsonResp.put("reasonPhrase", reasonPhrase); //$NON-NLS-1$
        formatDojoIframeJsonResponse(resp, jsonResp);
    }

    /**
     * Formats a json response, wrapping it in a html text area so that the returned json can be parsed by the dojo xhr handler for granting the ability for
     * use of dojo.io.iframe
     * 
     * @param resp
     *            a HttpServletResponse the servlet sends to the client
     * @param jsonResp
     *            the json to write; if null, a response with status code 200 is written
     * @throws TeamRepositoryException
     *             if there is any issues while writing the response
     */
    public static void formatDojoIframeJsonResponse(HttpServletResponse resp, com.ibm.team.json.JSONObject jsonResp) throws TeamRepositoryException {
        try {
            // A null argument gives the default {statusCode: 200, reasonPhrase: null}.
            if (jsonResp == null) {
                jsonResp = new com.ibm.team.json.JSONObject();
                jsonResp.put("statusCode", 200); //$NON-NLS-1$
                jsonResp.put("reasonPhrase", null); //$NON-NLS-1$
            }

            // The iframe transport reads the JSON out of an HTML textarea, so the HTTP status is
            // always 200 and the real status travels inside the JSON.
            String htmlResp = "<html><body><textarea>" + jsonResp.toString(false) + "</textarea></body></html>"; //$NON-NLS-1$ //$NON-NLS-2$

            StringEntity entity = new StringEntity(htmlResp, "UTF-8"); //$NON-NLS-1$
            entity.setContentType("text/html"); //$NON-NLS-1$

            resp.setStatus(200);
            writeEntityResponse(resp, entity);
        } catch (Exception e) {
            // Every failure, including a TeamRepositoryException from writeEntityResponse, is
            // wrapped again in a new TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }

}
