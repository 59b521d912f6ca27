/*
 * Bridges the handler's HTTP verb methods to a ZazlRestService. init builds that service once,
 * from the engine kept in the application context. Each doXxx method then forwards the request,
 * response and context to the service method of the same name, adding the service type from
 * getServiceType and a constant true flag. init must run before any verb method, because the
 * service field stays null until then.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.jfs.zazl.rest.ZazlRestService;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;

public abstract class ZazlRestHandler extends AbstractLpaRestHandler {

	/**
	 * Set only in init and shared by every request this handler serves.
	 */
	private ZazlRestService zazlRestService;

	@Override
	public void init(HttpParams params, HttpContext context) {
		// Both casts must hold: the context attribute must be an IApplicationContext, and its
		// ZAZL_ENGINE_ID property must be a ZazlEngine. A missing attribute fails here with a
		// NullPointerException, and a missing engine fails on getZazl below.
		ZazlEngine zazlEngine = ((ZazlEngine) ((IApplicationContext) context
				.getAttribute(WebAppConstants.JFS_APP_CONTEXT))
				.getProperty(IZazlConstants.ZAZL_ENGINE_ID));
		this.zazlRestService = new ZazlRestService(zazlEngine.getZazl(),
				new SecurityValidator());
	}

	@Override
	public void doDelete(HttpRequest req, HttpResponse resp, HttpContext context)
			throws HttpException, IOException {
		// Every verb passes the same arguments in the same order, so only the service method name
		// differs between them.
		zazlRestService
				.doDelete(getServiceType(req), req, resp, context, true);
	}

	@Override
	public void doGet(HttpRequest req, HttpResponse resp, HttpContext context)
			throws HttpException, IOException {
		zazlRestService.doGet(getServiceType(req), req, resp, context, true);
	}

	@Override
	public void doHead(HttpRequest req, HttpResponse resp, HttpContext context)
			throws HttpException, IOException {
		zazlRestService.doHead(getServiceType(req), req, resp, context, true);
	}

	@Override
	public void doOptions(HttpRequest req, HttpResponse resp,
			HttpContext context) throws HttpException, IOException {
		zazlRestService
				.doOptions(getServiceType(req), req, resp, context, true);
	}

	@Override
	public void doPost(HttpRequest req, HttpResponse resp, HttpContext context)
			throws HttpException, IOException {
		zazlRestService.doPost(getServiceType(req), req, resp, context, true);
	}

	@Override
	public void doPut(HttpRequest req, HttpResponse resp, HttpContext context)
			throws HttpException, IOException {
		zazlRestService.doPut(getServiceType(req), req, resp, context, true);
	}

	@Override
	public void doTrace(HttpRequest req, HttpResponse resp, HttpContext context)
			throws HttpException, IOException {
		zazlRestService.doTrace(getServiceType(req), req, resp, context, true);
	}

	public void doOther(HttpRequest req, HttpResponse resp, HttpContext context)
			throws HttpException, IOException {
		zazlRestService
				.doOther(getServiceType(req), req, resp, context, true);
	}

	/*
	 * Delegates to the base handler's handle method.
	 */
	public void internalHandle(HttpRequest req, HttpResponse resp,
			HttpContext context) throws HttpException, IOException {
		super.handle(req, resp, context);
	}
}
