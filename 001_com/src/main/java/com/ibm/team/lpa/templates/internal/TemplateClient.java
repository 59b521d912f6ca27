/*
 * Defines a client type for template resources as a subclass of AbstractResourceClient, with a
 * static LastModifiedHelper field, an instance QueryClient field, URL-building overrides and
 * template create, read, update, delete, list and describe operations. Every constructor and
 * method body throws java.lang.Error as its first and only action, so no call returns a value and
 * neither field is ever assigned here. The constructor runs super() and then throws, so the
 * expression new TemplateClient(params, httpContext) never yields an instance.
 */
package com.ibm.team.lpa.templates.internal;

import com.ibm.team.lpa.clients.internal.LastModifiedHelper;
import com.ibm.team.lpa.common.jfs.clients.AbstractResourceClient;
import com.ibm.team.lpa.common.jfs.clients.QueryClient;
import com.ibm.team.lpa.common.jfs.resources.QueryResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpResponse;

public class TemplateClient extends AbstractResourceClient {
	/**
	 * Static, so one reference would be shared by all instances, but nothing in this class writes
	 * it; it stays null.
	 */
	private static LastModifiedHelper lastModifiedHelper;
	
	// Cached IQueryClient.
	private QueryClient _queryClient;
	
	/**
	 * super() completes first and the Error follows it, so any work the superclass constructor
	 * does still happens before the throw; a subclass constructor that chains here ends the same
	 * way.
	 */
	public TemplateClient(final HttpParams params, final HttpContext httpContext) {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.HttpVersion cannot be resolved\n\tThe import org.apache.http.message cannot be resolved\n\tThe import org.apache.http.message cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getStorageUrl(HttpParams, HttpContext, String) of type TemplateClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getFrontsideUrl(HttpParams, HttpContext, String) of type TemplateClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getPostUrl(HttpParams, HttpContext) of type TemplateClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tBasicHttpResponse cannot be resolved to a type\n\tBasicStatusLine cannot be resolved to a type\n\tHttpVersion cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tThe type new ResponseHandler<HttpResponse>(){} must implement the inherited abstract method ResponseHandler<HttpResponse>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}
	
	/**
	 * All three URL methods throw regardless of id, so a caller working through an
	 * AbstractResourceClient reference gets an Error rather than a String.
	 */
	@Override
	public String getStorageUrl(final HttpParams params, final HttpContext httpContext, final String id) {
		throw new Error("Unresolved compilation problems: \n\tThe method getStorageUrl(HttpParams, HttpContext, String) of type TemplateClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}
	
	@Override
	public String getFrontsideUrl(final HttpParams params, final HttpContext httpContext, final String id) {
		throw new Error("Unresolved compilation problems: \n\tThe method getFrontsideUrl(HttpParams, HttpContext, String) of type TemplateClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}
	
	@Override
	public String getPostUrl(final HttpParams params, final HttpContext httpContext) {
		throw new Error("Unresolved compilation problems: \n\tThe method getPostUrl(HttpParams, HttpContext) of type TemplateClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}
	
	/**
	 * The throws clause names HttpException and IOException, but the body throws Error, an
	 * unchecked type outside both, so a catch block for the declared exceptions will not intercept
	 * it.
	 */
	public HttpResponse createTemplate(final Template template, final HttpParams params, final HttpContext httpContext) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
	}
	
	/**
	 * Throws before reading id, so a null or empty id behaves the same as any other value.
	 */
	public HttpResponse deleteTemplate(final String id, final HttpParams params, final HttpContext httpContext) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tBasicHttpResponse cannot be resolved to a type\n\tBasicStatusLine cannot be resolved to a type\n\tHttpVersion cannot be resolved\n\tHttpStatus cannot be resolved\n");
	}
	
	/**
	 * Like createTemplate, the declared exceptions never come from this body; only Error escapes.
	 */
	public HttpResponse updateTemplate(final Template template, final HttpParams params, final HttpContext httpContext) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
	}
	
	/**
	 * Returns no Template for any id or locale, including a null locale; the call always ends in
	 * Error.
	 */
	public Template getTemplate(final String id, final HttpParams params, final HttpContext httpContext, final Locale locale) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}
	
	/**
	 * Protected, so a subclass may override it, but such a subclass would still chain to the
	 * throwing constructor.
	 */
	protected String getTemplatesSparql(final HttpParams params) {
		throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
	}
	
	/**
	 * The includePermanent flag has no effect on the outcome; both true and false end in the same
	 * Error.
	 */
	public List<Template> getTemplates(final HttpParams params, final HttpContext httpContext, final Locale locale, final boolean includePermanent) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tThe type new ResponseHandler<HttpResponse>(){} must implement the inherited abstract method ResponseHandler<HttpResponse>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
	}
	
	/**
	 * Declares a String result but never produces one for any templateId.
	 */
	public String describe(final String templateId, final HttpParams params, final HttpContext httpContext) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}
	
	/**
	 * Private and declared to throw IOException, yet the body raises Error, so callers that handle
	 * IOException still see the Error propagate.
	 */
	private List<String> getTemplateUris(final QueryResult queryResult) throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Private helper whose body throws at once, whatever the params, context or frontsideUri.
	 */
	private String mapFrontsideUrlToStorageUrl(final HttpParams params, final HttpContext httpContext, final String frontsideUri) {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}
}
