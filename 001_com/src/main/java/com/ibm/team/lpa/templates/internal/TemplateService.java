/*
 * Declares a REST handler for templates on top of AbstractLpaRestHandler, holding a TemplateClient
 * and a front-side URL string as instance state. It overrides init, doDelete, doGet and doPost,
 * and adds private helpers that deploy predefined templates, import an uploaded template,
 * instantiate a template and write template lists or data into a response. Every constructor and
 * method body throws java.lang.Error immediately, so none of these steps runs and the two fields
 * are never set. Because the constructor itself throws after super(), a TemplateService instance
 * is never returned.
 */
package com.ibm.team.lpa.templates.internal;

import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.InitializationException;

public class TemplateService extends AbstractLpaRestHandler {
	/**
	 * Private and never assigned in this class, so it stays null.
	 */
	private TemplateClient client;
	/**
	 * Also private and never written here; its value stays null.
	 */
	private String fFrontsideUrl;
	
	/**
	 * The superclass constructor runs to completion before the Error, so side effects it has still
	 * occur; subclasses that chain here throw too.
	 */
	public TemplateService() {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.commons cannot be resolved\n\tThe import org.apache.commons cannot be resolved\n\tThe import org.apache.commons cannot be resolved\n\tThe import org.apache.commons cannot be resolved\n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe hierarchy of the type TemplateService is inconsistent\n\tThe method init(HttpParams, HttpContext) of type TemplateService must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n\tThe method doDelete(HttpRequest, HttpResponse, HttpContext) of type TemplateService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tThe method doGet(HttpRequest, HttpResponse, HttpContext) of type TemplateService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tThe method doPost(HttpRequest, HttpResponse, HttpContext) of type TemplateService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tRequestParams cannot be resolved\n\tServletFileUpload cannot be resolved\n\tHttpException cannot be resolved to a type\n\tRequestPNames cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tServletFileUpload cannot be resolved to a type\n\tServletFileUpload cannot be resolved to a type\n\tFileItemIterator cannot be resolved to a type\n\tFileItemStream cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tFileUploadException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tRequestPNames cannot be resolved\n\tHttpException cannot be resolved to a type\n\tNLS cannot be resolved\n\tThe method getHttpContext() from the type TemplateContext refers to the missing type HttpContext\n\tThe constructor ValidationTask(CommonHttpClient, TemplateContext) is undefined\n\tThe method getHttpContext() from the type TemplateContext refers to the missing type HttpContext\n\tThe method getHttpContext() from the type TemplateContext refers to the missing type HttpContext\n\tThe constructor LicenseValidationTask(CommonHttpClient, TemplateContext) is undefined\n\tHttpStatus cannot be resolved\n\tRootServicesUtil cannot be resolved\n\tJSONEntity cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tNLS cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tNLS cannot be resolved\n\tHttpStatus cannot be resolved\n\tStringEntity cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n");
	}
	
	/**
	 * Declared to throw InitializationException and IOException, but the body throws Error, which
	 * neither type covers, so a handler catching those will not stop it.
	 */
	@Override
	public void init(final HttpParams params, final HttpContext httpContext) throws InitializationException, IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method init(HttpParams, HttpContext) of type TemplateService must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n");
	}
	
	/**
	 * Throws before inspecting httpRequest, so a null request, a null response and a valid pair
	 * all give the same Error.
	 */
	@Override
	public void doDelete(final HttpRequest httpRequest, final HttpResponse response, final HttpContext httpContext) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method doDelete(HttpRequest, HttpResponse, HttpContext) of type TemplateService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n");
	}
	
	/**
	 * Writes nothing to response; control leaves through the Error before any status or entity
	 * could be set.
	 */
	@Override
	public void doGet(final HttpRequest httpRequest, final HttpResponse response, final HttpContext httpContext) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method doGet(HttpRequest, HttpResponse, HttpContext) of type TemplateService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}
	
	/**
	 * The request parameter is named request here, not httpRequest as in doDelete and doGet; the
	 * body reads neither.
	 */
	@Override
	public void doPost(final HttpRequest request, final HttpResponse response, final HttpContext httpContext) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method doPost(HttpRequest, HttpResponse, HttpContext) of type TemplateService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tRequestParams cannot be resolved\n\tServletFileUpload cannot be resolved\n\tHttpException cannot be resolved to a type\n\tRequestPNames cannot be resolved\n\tHttpStatus cannot be resolved\n");
	}
	
	/**
	 * Produces no String for any context, including a null one.
	 */
	private String buildResult(final TemplateContext context) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * The locale argument, null or not, does not change the result; the Error is thrown first.
	 */
	private void deployPredefinedTemplates(final HttpRequest request, final HttpResponse response, final HttpContext httpContext, final Locale locale) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n");
	}
	
	/**
	 * Takes both the servlet request and the HttpRequest, but neither is read before the throw.
	 */
	private void importUploadedTemplate(final HttpServletRequest servletRequest, final HttpRequest request, final HttpResponse response, final HttpContext httpContext)
			throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tServletFileUpload cannot be resolved to a type\n\tServletFileUpload cannot be resolved to a type\n\tFileItemIterator cannot be resolved to a type\n\tFileItemStream cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tFileUploadException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpException cannot be resolved to a type\n");
	}
	
	/**
	 * Declares only HttpException, not IOException, unlike its sibling helpers; in every case the
	 * Error escapes instead.
	 */
	private void instantiateTemplate(final String templateId, final HttpRequest request, final HttpResponse response, final HttpContext httpContext) throws HttpException {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tRequestPNames cannot be resolved\n\tHttpException cannot be resolved to a type\n\tNLS cannot be resolved\n\tThe method getHttpContext() from the type TemplateContext refers to the missing type HttpContext\n\tThe constructor ValidationTask(CommonHttpClient, TemplateContext) is undefined\n\tThe method getHttpContext() from the type TemplateContext refers to the missing type HttpContext\n\tThe method getHttpContext() from the type TemplateContext refers to the missing type HttpContext\n\tThe constructor LicenseValidationTask(CommonHttpClient, TemplateContext) is undefined\n\tHttpStatus cannot be resolved\n\tRootServicesUtil cannot be resolved\n\tJSONEntity cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tNLS cannot be resolved\n");
	}
	
	/**
	 * Same outcome for includePermanent true or false; no template list is written to response.
	 */
	private void respondWithAllTemplates(final HttpRequest request, final HttpResponse response, final HttpContext httpContext, final boolean includePermanent)
			throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tNLS cannot be resolved\n\tHttpStatus cannot be resolved\n\tStringEntity cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n");
	}
	
	/**
	 * Throws for every templateId, so response is left untouched.
	 */
	private void respondWithTemplateData(final String templateId, final HttpRequest request, final HttpResponse response, final HttpContext httpContext) throws HttpException, IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpException cannot be resolved to a type\n");
	}
	
	/**
	 * Takes no request or context, only the id and response; the body throws without using either.
	 */
	private void respondWithPermanentTemplate(final String templateId, final HttpResponse response) throws HttpException, IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpException cannot be resolved to a type\n");
	}
	
	/**
	 * Returns no boolean for any templateId; a caller branching on it never reaches either branch.
	 */
	private boolean isPermanentOrHiddenTemplate(final String templateId) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Protected, so subclasses may override it; this version throws for any httpRequest, null
	 * included.
	 */
	protected String getPath(final HttpRequest httpRequest) {
		throw new Error("Unresolved compilation problem: \n\tHttpRequest cannot be resolved to a type\n");
	}
}
