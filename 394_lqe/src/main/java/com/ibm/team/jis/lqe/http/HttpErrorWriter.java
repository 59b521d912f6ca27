package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.ErrorMessageHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpResponseException;

/**
 * Utility class for helping in the rare instance for needing to write an HTTP Error from directly on the http response
 */
public class HttpErrorWriter {

	private static final Log logger = LogFactory.getLog(HttpErrorWriter.class);

	/**
	 * Write a 401 Unauthorized with response text: Unauthorized User
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException
	 */
	public static void unauthorizedUser(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_UNAUTHORIZED, null, Messages.getServerString("http.error.utils.ErrorUtils.UNAUTHORIZED_USER"), null, t); //$NON-NLS-1$
	}

	/**
	 * Write a 401 Unauthorized with response text: Unauthorized User
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException
	 */	
	public static void unauthorizedUser(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{		
		writeError(request, response, HttpServletResponse.SC_UNAUTHORIZED, null, Messages.getServerString("http.error.utils.ErrorUtils.UNAUTHORIZED_USER"), detailedmessage, null); //$NON-NLS-1$
	}

	/**
	 * Write a 500 Internal Error based on the Throwable.
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException
	 */
	public static void internalError(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		logger.debug("Internal Error", t); //$NON-NLS-1$
		errorJson(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request), null, t);
	}

	/**
	 * Write a 500 Internal Error based on detailed message.
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException
	 */
	public static void internalError(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{
		logger.debug("Internal Error: " + detailedmessage);//$NON-NLS-1$
		errorJson(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request), detailedmessage, null);
	}

	/**
	 * Write a 400 BAD_REQUEST based on detailed message.
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException
	 */
	public static void badRequest(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{	
		writeError(request, response, HttpServletResponse.SC_BAD_REQUEST, null, Messages.getServerString("http.error.utils.ErrorUtils.BAD_REQUEST"), detailedmessage, null); //$NON-NLS-1$
	}	

	/**
	 * Write a 400 BAD_REQUEST based on the throwable.
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException
	 */
	public static void badRequest(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_BAD_REQUEST, null, Messages.getServerString("http.error.utils.ErrorUtils.BAD_REQUEST"), null, t); //$NON-NLS-1$
	}

	/**
	 * Write a 404 Not Found based on detailed message.
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException
	 */
	public static void notFound(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{
		errorJson(response, HttpServletResponse.SC_NOT_FOUND, ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_NOT_FOUND, request), detailedmessage, null);
	}

	/**
	 * Write a 404 Not Found based on the throwable.
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException
	 */
	public static void notFound(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		errorJson(response, HttpServletResponse.SC_NOT_FOUND, ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_NOT_FOUND, request), null, t);
	}

	/**
	 * Write a 405 Method Not Allowed based on detailed message.
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException 
	 */
	public static void methodNotAllowed(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, null, Messages.getServerString("http.error.utils.ErrorUtils.METHOD_NOT_ALLOWED"), detailedmessage, null); //$NON-NLS-1$
	}	

	/**
	 * Write a 405 Method Not Allowed based on the throwable.
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException
	 */
	public static void methodNotAllowed(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, null, Messages.getServerString("http.error.utils.ErrorUtils.METHOD_NOT_ALLOWED"), null, t); //$NON-NLS-1$
	}


	/**
	 * Write a 406 Not Acceptable based on detailed message.
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException 
	 */
	public static void notAcceptable(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_NOT_ACCEPTABLE, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_ACCEPTABLE"), detailedmessage, null); //$NON-NLS-1$
	}	

	/**
	 * Write a 406 Not Acceptable based on the throwable.
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException
	 */
	public static void notAcceptable(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_NOT_ACCEPTABLE, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_ACCEPTABLE"), null, t); //$NON-NLS-1$
	}

	/**
	 * Write a 501 Not Implemented based on detailed message.
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException
	 */
	public static void notImplemented(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_NOT_IMPLEMENTED, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_IMPLEMENTED"), detailedmessage, null); //$NON-NLS-1$
	}	

	/**
	 * Write a 501 Not Implemented based on the throwable.
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException 
	 */
	public static void notImplemented(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_NOT_IMPLEMENTED, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_IMPLEMENTED"), null, t); //$NON-NLS-1$
	}

	/**
	 * Write a 415 Unsupported Media Type based on detailed message.
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException 
	 */
	public static void unsupportedMediaType(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,null, Messages.getServerString("http.error.utils.ErrorUtils.UNSUPPORTED_MEDIA_TYPE"), detailedmessage, null); //$NON-NLS-1$
	}	

	/**
	 * Write a 415 Unsupported Media Type based on the throwable.
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException  
	 */
	public static void unsupportedMediaType(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,null, Messages.getServerString("http.error.utils.ErrorUtils.UNSUPPORTED_MEDIA_TYPE"), null, t); //$NON-NLS-1$
	}

	/**
	 * Write a 403 Forbidden based on detailed message.
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException
	 */
	public static void forbidden(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_FORBIDDEN, null, Messages.getServerString("http.error.utils.ErrorUtils.FORBIDDEN"), detailedmessage, null); //$NON-NLS-1$
	}	

	/**
	 * Write a 403 Forbidden based on the throwable.
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException
	 */
	public static void forbidden(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_FORBIDDEN, null, Messages.getServerString("http.error.utils.ErrorUtils.FORBIDDEN"), null, t); //$NON-NLS-1$
	}

	/**
	 * Write a 409 Conflict based on detailed message.
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException
	 */
	public static void conflict(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_CONFLICT, null, Messages.getServerString("http.error.utils.ErrorUtils.CONFLICT"), detailedmessage, null); //$NON-NLS-1$
	}

	/**
	 * Write a 409 Conflict based on the throwable.
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException
	 */
	public static void conflict(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_CONFLICT, null, Messages.getServerString("http.error.utils.ErrorUtils.CONFLICT"), null, t); //$NON-NLS-1$
	}

	/**
	 * Write a 410 Gone based on detailed message.
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException 
	 */
	public static void gone(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_GONE, null, Messages.getServerString("http.error.utils.ErrorUtils.GONE"), detailedmessage, null); //$NON-NLS-1$
	}

	/**
	 * Write a 410 Gone based on the throwable.
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException
	 */
	public static void gone(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_GONE, null, Messages.getServerString("http.error.utils.ErrorUtils.GONE"), null, t); //$NON-NLS-1$
	}

	/**
	 * Write a 412 Precondition Failed based on detailed message.
	 *  
	 * @param request
	 * @param response 
	 * @param detailedmessage
	 * @throws IOException
	 */
	public static void preconditionFailed(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_PRECONDITION_FAILED, null, Messages.getServerString("http.error.utils.ErrorUtils.PRECONDITION_FAILED"), detailedmessage, null); //$NON-NLS-1$
	}

	/**
	 * Write a 412 Precondition Failed based on the throwable.
	 *  
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException
	 */
	public static void preconditionFailed(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException
	{
		writeError(request, response, HttpServletResponse.SC_PRECONDITION_FAILED, null, Messages.getServerString("http.error.utils.ErrorUtils.PRECONDITION_FAILED"), null, t); //$NON-NLS-1$
	}

	/**
	 * Write a 503 Service Unavailable
	 *
	 * @param detailedmessage
	 * @throws IOException
	 */
	public static void serviceUnavailable(HttpServletRequest  request, HttpServletResponse response, String detailedmessage) throws IOException
	{
		errorJson(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_SERVICE_UNAVAILABLE, request), detailedmessage, null);
	}

	/**
	 * Write a 503 Service Unavailable
	 *
	 * @param detailedmessage
	 * @param t
	 * @throws IOException
	 */
	public static void serviceUnavailable(HttpServletRequest  request, HttpServletResponse response, String detailedmessage, Throwable t) throws IOException
	{
		errorJson(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_SERVICE_UNAVAILABLE, request), detailedmessage, t);
	}

	/**
	 * Write a 503 Service Unavailable
	 *
	 * @param t
	 * @throws IOException
	 */
	public static void serviceUnavailable(HttpServletRequest  request, HttpServletResponse response, Throwable t) throws IOException
	{
		errorJson(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_SERVICE_UNAVAILABLE, request), null, t);
	}

	/**
	 * Convenience method to write out the HttpResponseException to the HTTP response
	 * @param request
	 * @param response 
	 * @param e
	 * @throws IOException 
	 */
	public static void writeHttpResponseExceptionAsError(HttpServletRequest  request, HttpServletResponse response, HttpResponseException e) throws IOException
	{
		// We really don't have the substatus to pass through
		writeError(request, response, e.getStatusCode(), null, e.getMessage(), null, e);
	}

	/**
	 * Convenience method to write out the generic Throwable to the HTTP response. If the throwable is a HTTPResponseException,
	 * it'll call writeHttpResponseExceptionAsError.
	 * @param request
	 * @param response 
	 * @param t
	 * @throws IOException 
	 */
	public static void writeUnknownExceptionAsError(HttpServletRequest  request, HttpServletResponse response, Throwable t) throws IOException
	{
		if (t instanceof HttpResponseException)
		{
			writeHttpResponseExceptionAsError(request, response, (HttpResponseException)t);
		}
		else
		{
			internalError(request, response, t);
		}
	}


	private static void errorJson(HttpServletResponse response, int status, String title, String message, Throwable t) throws IOException
	{
		JSONObject json = new JSONObject();

		if(title != null)
		{
			json.put("title", title); //$NON-NLS-1$
		}

		if(message != null)
		{
			json.put("message", message); //$NON-NLS-1$
		}

		if(t != null)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			json.put("stackTrace", sw.toString()); //$NON-NLS-1$
		}

		response.setContentType("application/json"); //$NON-NLS-1$
		response.setStatus(status);
		response.getWriter().write(json.toString(false));
		response.flushBuffer();
	}

	/**
	 * Write the status and a plain text message to the response. The detailed message, or else the
	 * stack trace of the throwable, is appended on a new line.
	 *
	 * @param request
	 * @param response
	 * @param status
	 * @param subStatus
	 * @param message
	 * @param detailedmessage
	 * @param t
	 * @throws IOException
	 */
	public static void writeError(HttpServletRequest request, HttpServletResponse response, int status, String subStatus, String message, String detailedmessage, Throwable t) throws IOException
	{

		response.setStatus(status);
		response.setContentType("text/plain; charset=UTF-8"); //$NON-NLS-1$
		response.setHeader("X-Content-Type-Options", "nosniff"); //$NON-NLS-1$ //$NON-NLS-2$
		if (detailedmessage != null && detailedmessage.length() > 0){
			message = message + '\n' + detailedmessage;
		}else if( t != null){
			StringWriter stackTrace = new StringWriter();
			PrintWriter pw = new PrintWriter(stackTrace);
			t.printStackTrace(pw);
			message = message + '\n' + stackTrace.toString();
		}
		response.getWriter().write(message);
		response.flushBuffer();

	}
}
