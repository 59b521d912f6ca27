package com.ibm.team.lpa.common.services;

import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpEntity;

/**
 * Base for raw REST services. Each perform_ method sets up the request context, dispatches to the
 * matching verb hook, and maps failures to HTTP statuses; subclasses override only the verbs they
 * support.
 */
public abstract class AbstractLpaService extends TeamRawService {

	/**
	 * This method can be overridden to implement GET methods.
	 * Note that the <code>response</code> must be used to return the
	 * results back to the client.
	 * 
	 * By default it answers with 405 (method not allowed).
	 * @throws TeamRepositoryException 
	 */
	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		// Default for every verb hook: status 405 with no body, so an unsupported verb never
		// reaches a handler.
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}
	
	public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}
	
	public void put(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}
	
	public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}
	
	public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	// -------------------------------------------------------------- //
	// Overridden methods from TeamRawService
	// -------------------------------------------------------------- //

	/** The generic GET method overriding this method in TeamRawService.
	 * 
	 */
	public void perform_GET(String uri, HttpServletRequest request,
							HttpServletResponse response) throws IOException {
		try {
			// Must run before dispatch. Handlers read LPAServiceContext.getCurrent() to look up
			// services, so calling get first would leave them without a context for this request.
			this.setUpServiceContext(request);
			get(uri, request, response);
		} catch (PermissionDeniedException e) {
			// PermissionDeniedException becomes a bare 403 and ItemNotFoundException a bare 404,
			// with nothing written to the body. These catches have to stay ahead of the Exception
			// catch.
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		}
		catch (ItemNotFoundException e) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		catch (Exception e) {
			// Every other failure, including runtime exceptions from the hook, goes to the shared
			// handler that writes the error response.
			handleException(response, e);
		}
	}

	/** The generic POST method overriding this method in TeamRawService.
	 * 
	 */
	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Same order and status mapping as perform_GET: context first, then post, then 403, 404 or
		// the shared handler.
		try {
			this.setUpServiceContext(request);
			post(uri, request, response);
		} catch (PermissionDeniedException e) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		}
		catch (ItemNotFoundException e) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		catch (Exception e) {
			handleException(response, e);
		}
	}
	
	/** The generic PUT method overriding this method in TeamRawService.
	 * 
	 */
	public void perform_PUT(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Same sequence as perform_GET, dispatching to put.
		try {
			this.setUpServiceContext(request);
			put(uri, request, response);
		} catch (PermissionDeniedException e) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		}
		catch (ItemNotFoundException e) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		catch (Exception e) {
			handleException(response, e);
		}
	}
	
	/** The generic DELETE method overriding this method in TeamRawService.
	 * 
	 */
	public void perform_DELETE(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Same sequence as perform_GET, dispatching to delete.
		try {
			this.setUpServiceContext(request);
			delete(uri, request, response);
		} catch (PermissionDeniedException e) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		}
		catch (ItemNotFoundException e) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		catch (Exception e) {
			handleException(response, e);
		}
	}
	
	/** The generic HEAD method overriding this method in TeamRawService.
	 * 
	 */
	public void perform_HEAD(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Same sequence as perform_GET, dispatching to head.
		try {
			this.setUpServiceContext(request);
			head(uri, request, response);
		} catch (PermissionDeniedException e) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		}
		catch (ItemNotFoundException e) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		catch (Exception e) {
			handleException(response, e);
		}
	}

	/**
	 * Setup the LPAServiceContext for the given request.
	 * 
	 * @param request
	 */
	public void setUpServiceContext(HttpServletRequest request) {
		// Binds the request and this service as the current context. Every perform_ method calls
		// this on each request, before its handler runs.
		LPAServiceContext.setContext(request, this);
	}

	/**
	 * This returns the URL of the repository with no trailing slash
	 */
	public String getTeamRepositoryURL() {
		// Only one trailing slash is dropped: ".../ccm/" becomes ".../ccm", while ".../ccm//"
		// keeps one. Callers can then append "/segment" without doubling the slash.
		String result = getPublicRepositoryURL();
		if (result.endsWith("/"))
			result = result.substring(0, result.length()-1);
		return result;
	}
	
	// -------------------------------------------------------------- //
	// Delegate methods to the good folks at AbstractLpaResource
	// -------------------------------------------------------------- //

	/**
	 * Hands the exception over to AbstractLpaResource for handling.
	 *
	 * @param response
	 * @param e
	 */
	public static void handleException(HttpServletResponse response, Exception e) {
		// The helpers below all forward to AbstractLpaResource, so services and resources write
		// responses and errors in one shared format.
		AbstractLpaResource.handleException(response, e);
	}
	
	/**
	 * Send an xml response to client
	 * 
	 * @param response
	 * @param output
	 * @throws TeamRepositoryException 
	 */
	public static void writeXmlResponse(HttpServletResponse response, String output) throws TeamRepositoryException {
		AbstractLpaResource.writeXmlResponse(response, output);
	}

	/**
	 * Send an xml response with a specific content-type to client
	 * 
	 * @param response
	 * @param output
	 * @param contentTypeString
	 * @throws TeamRepositoryException 
	 */
	public static void writeXmlResponse(HttpServletResponse response, String output, String contentTypeString) throws TeamRepositoryException {
		AbstractLpaResource.writeXmlResponse(response, output, contentTypeString);
	}

	/**
	 * Send a plain text response to client
	 * 
	 * @param response
	 * @param output
	 * @throws TeamRepositoryException 
	 */
	public static void writePlainTextResponse(HttpServletResponse response, String output) throws TeamRepositoryException {
		AbstractLpaResource.writePlainTextResponse(response, output);
	}

	/**
	 * Write a JSONObject response.
	 * 
	 */
	public static void writeJsonResponse(HttpServletResponse response, JSONObject output) throws TeamRepositoryException {
		AbstractLpaResource.writeJsonResponse(response, output);
	}

	/**
	 * The overloads cover both JSON libraries used here; the one chosen depends on the type of the
	 * object being written.
	 */
	public static void writeJsonResponse(HttpServletResponse response, JSONArray output) throws TeamRepositoryException {
		AbstractLpaResource.writeJsonResponse(response, output);
	}

	public static void writeJsonResponse(HttpServletResponse response, com.ibm.team.json.JSONObject output) throws TeamRepositoryException {
		AbstractLpaResource.writeJsonResponse(response, output);
	}

	public static void writeJsonResponse(HttpServletResponse response, com.ibm.team.json.JSONArray output) throws TeamRepositoryException {
		AbstractLpaResource.writeJsonResponse(response, output);
	}

	/**
	 * Send a plain text response to client. 
	 * If an exception is passed, it will be written as well.
	 * 
	 * @param response
	 * @param output
	 * @throws TeamRepositoryException 
	 */
	public static void writePlainTextResponse(HttpServletResponse response, String output, Exception exception) throws TeamRepositoryException {
		AbstractLpaResource.writePlainTextResponse(response, output, exception);
	}

	/**
	 * Write an entity response
	 * 
	 * @param response
	 * @param entity
	 * @throws TeamRepositoryException 
	 */
	public static void writeEntityResponse(HttpServletResponse response,HttpEntity entity) throws TeamRepositoryException {
		AbstractLpaResource.writeEntityResponse(response, entity);
	}

	/**
	 * Appends the additional segments to the base URI.
	 * 
	 * @param baseURI
	 * 		base URI
	 * @param segments
	 * 		additional segments
	 */
	public String appendSegments(String baseURI, String... segments) {
		return AbstractLpaResource.appendSegments(baseURI, segments);
	}
	
	/**
	 * Writes generic error message and exception details to outputstream. 
	 * @throws TeamRepositoryException 
	 */
	public static void writeError(OutputStream outStream, String messageToDisplay, Exception caughtException) throws TeamRepositoryException {
		AbstractLpaResource.writeError(outStream, messageToDisplay, caughtException);
	}

	/**
	 * Sends a specified error code with a message, and the exception stack trace to the client.
	 * @throws TeamRepositoryException 
	 */
	public void writeError(HttpServletResponse response, Exception exception, int code) throws TeamRepositoryException {
		AbstractLpaResource.writeError(response, exception, code);
	}

	/*
	 * Writes a JSON response ready to decorate a dojo.Deferred
	 */
	public static void formatDojoIframeJsonResponse(Integer responseCode, String responseMsg, HttpServletResponse response) throws TeamRepositoryException {
		AbstractLpaResource.formatDojoIframeJsonResponse(responseCode, responseMsg, response);
	}

	/*
	 * Writes a JSON response ready to decorate a dojo.Deferred
	 */
	public static void formatDojoIframeJsonResponse(HttpServletResponse response, com.ibm.team.json.JSONObject jsonResp) throws TeamRepositoryException {
		AbstractLpaResource.formatDojoIframeJsonResponse(response, jsonResp);
	}
}
