/*
 * Declares a second REST handler on AbstractLpaRestHandler, with one static ProjectClient
 * reference and its paired static Object field. It overrides init and the GET, DELETE, POST and
 * PUT entry points, adds two getResourceName overloads, and exposes a public static
 * getProjectModel. Only doPost carries the RequireProjectAdminAuthority annotation. The
 * constructor and every method body throw java.lang.Error, which is unchecked and passes through
 * catch blocks written for IOException or HttpException.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.lpa.clients.ProjectClient;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.services.RequireProjectAdminAuthority;

import java.io.IOException;
import java.util.List;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.InitializationException;
import unnamed.Model;

/**
 * Unlike MemberService, this handler overrides doPut as well as doGet, doPost and doDelete.
 */
public class ProjectService extends AbstractLpaRestHandler {

	/**
	 * The client reference and its Object companion are static, so every ProjectService instance
	 * and thread shares the same pair.
	 */
	static ProjectClient _projectClient;
	static Object _projectClientLock;

	/**
	 * super() runs the AbstractLpaRestHandler constructor first, so any of its side effects occur
	 * before the Error is thrown.
	 */
	public ProjectService() {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe hierarchy of the type ProjectService is inconsistent\n\tThe method init(HttpParams, HttpContext) of type ProjectService must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method doGet(HttpRequest, HttpResponse, HttpContext) of type ProjectService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tModel cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpForbiddenException cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tThe method doDelete(HttpRequest, HttpResponse, HttpContext) of type ProjectService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpForbiddenException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tErrorUtils cannot be resolved\n\tHttpConstants cannot be resolved\n\tThe method doPost(HttpRequest, HttpResponse, HttpContext) of type ProjectService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tErrorUtils cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tThe method doPut(HttpRequest, HttpResponse, HttpContext) of type ProjectService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpForbiddenException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tErrorUtils cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tThe method getModel() from the type Project refers to the missing type Model\n");
	}

	/**
	 * Declares InitializationException and IOException, but the Error thrown here is neither and
	 * is not caught by handlers for those types.
	 */
	@Override
	public void init(HttpParams params, HttpContext context) throws InitializationException, IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method init(HttpParams, HttpContext) of type ProjectService must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n\tJSONEntity cannot be resolved\n");
	}

	/**
	 * Package-private static accessor that, like MemberService.getConfigsClient, takes both the
	 * HttpParams and the HttpContext.
	 */
	static ProjectClient getProjectClient(HttpParams params, HttpContext context) {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * The GET, DELETE, POST and PUT entry points all share the (HttpRequest, HttpResponse,
	 * HttpContext) signature and declare HttpException and IOException.
	 */
	@Override
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method doGet(HttpRequest, HttpResponse, HttpContext) of type ProjectService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tModel cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpForbiddenException cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n");
	}

	@Override
	public void doDelete(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method doDelete(HttpRequest, HttpResponse, HttpContext) of type ProjectService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpForbiddenException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tErrorUtils cannot be resolved\n\tHttpConstants cannot be resolved\n");
	}

	/**
	 * This is the only request method in either class annotated with RequireProjectAdminAuthority;
	 * doGet, doDelete and doPut have no such annotation.
	 */
	@Override
	@RequireProjectAdminAuthority
	public void doPost(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method doPost(HttpRequest, HttpResponse, HttpContext) of type ProjectService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tErrorUtils cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n");
	}

	/**
	 * This is the only PUT override in the two handlers.
	 */
	@Override
	public void doPut(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method doPut(HttpRequest, HttpResponse, HttpContext) of type ProjectService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpForbiddenException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tErrorUtils cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n");
	}

	/**
	 * This getResourceName overload takes the whole HttpRequest, while the overload below takes a
	 * project URI String. Java picks between them by the static type of the argument.
	 */
	protected static String getResourceName(HttpRequest request) {
		throw new Error("Unresolved compilation problem: \n\tHttpRequest cannot be resolved to a type\n");
	}

	/**
	 * The String overload is chosen whenever the argument's static type is String, including a
	 * null literal cast to String.
	 */
	protected static String getResourceName(String projectUri) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Public static method that returns a Model built from context and project filters, a
	 * userRoles list and an includeRoles flag. Other classes can call it directly without an HTTP
	 * request object.
	 */
	public static Model getProjectModel(HttpParams params, HttpContext context, List<String> contextFilter, List<String> projectFilter, List<String> userRoles,
			boolean includeRoles) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tModel cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tThe method getModel() from the type Project refers to the missing type Model\n");
	}

}
