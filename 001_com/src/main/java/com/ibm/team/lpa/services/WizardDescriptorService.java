/*
 * Handles GET requests as a subclass of AbstractLpaRestHandler. It has an init step that takes
 * HTTP parameters and a context, and a setupRoot string field. Every body, the constructor
 * included, throws java.lang.Error at entry, so no instance is ever created and init and doGet are
 * never reached. The checked IOException, HttpException and InitializationException in the throws
 * clauses are never raised. Because Error is not a subclass of Exception, it passes through any
 * catch (Exception) block in the caller.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.services.AllowAnonymousAccess;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.InitializationException;

/**
 * Its request handling comes only from the two overridden methods below; it adds no other public
 * behavior.
 */
public class WizardDescriptorService extends AbstractLpaRestHandler {

	/**
	 * Has no initializer, so it starts as null. No member of this class assigns it, because the
	 * constructor throws before any field could be set.
	 */
	private String setupRoot;

	// Built against unresolved HTTP and JFS types; every member fails at run time.
	public WizardDescriptorService() {
		// new WizardDescriptorService() always ends in this Error. Code that builds handlers
		// reflectively through Constructor.newInstance receives the Error wrapped in an
		// InvocationTargetException rather than a handler.
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe hierarchy of the type WizardDescriptorService is inconsistent\n\tThe method init(HttpParams, HttpContext) of type WizardDescriptorService must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tStringEntity cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tHTTP cannot be resolved\n");
	}
	
	@Override
	public void init(HttpParams params, HttpContext context)
			throws InitializationException, IOException {
		// The Error comes before params or context is read, so passing null for either makes no
		// difference to the outcome.
		throw new Error("Unresolved compilation problems: \n\tThe method init(HttpParams, HttpContext) of type WizardDescriptorService must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n");
	}
	
	@Override
	@AllowAnonymousAccess
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		// A GET routed here ends in Error before any status or entity is set on response, so the
		// response object is left exactly as the caller passed it in.
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tStringEntity cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tHTTP cannot be resolved\n");
	} // end GET method
	
} // end class
