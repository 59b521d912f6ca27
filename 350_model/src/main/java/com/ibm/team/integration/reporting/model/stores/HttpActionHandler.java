/*
 * Base for servlet request handlers: each instance wraps one request, response and servlet
 * context, and subclasses override execute to do the work. The store, the requesting user's URL
 * and the error list are fetched on first use and kept in fields. Loggers are kept per runtime
 * class in a static map shared by every subclass.
 */
package com.ibm.team.integration.reporting.model.stores;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.model.constants.EI_Constants;
import com.ibm.team.integration.reporting.model.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class HttpActionHandler {
	/**
	 * Keyed by runtime class, so each handler subclass gets one log4j Logger, made on its first
	 * getLogger call.
	 */
	private static Map<Class, Logger> loggerMap = new HashMap<Class, Logger>();
	private final ServletContext servletContext;
	private final HttpServletRequest request;
	/**
	 * Not final, because setResponse can swap it; download sends to whichever response is current.
	 */
	private HttpServletResponse response;
	private ITDBResourceStore model2;
	private String ownerURL;
	private List<String> errors;

	protected void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public HttpActionHandler(ServletContext servletContext,
			HttpServletRequest request, HttpServletResponse response) {
		super();
		this.servletContext = servletContext;
		this.request = request;
		this.response = response;
	}

	protected ServletContext getServletContext() {
		return servletContext;
	}

	protected HttpServletRequest getRequest() {
		return request;
	}

	protected HttpServletResponse getResponse() {
		return response;
	}

	// Lazily looked up from the servlet context attribute "model2"
	protected ITDBResourceStore getModel2()
	{
		// A null attribute is not cached, so the lookup repeats until the context holds a store
		// under "model2".
		if (model2 == null)
			model2 = (ITDBResourceStore)servletContext.getAttribute("model2");
		return model2;
	}
	
	protected String getOwnerURL()
	{
		// If HttpUtil yields null, nothing is cached and the lookup runs again on the next call.
		if (ownerURL == null){
			UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
			ownerURL = HttpUtil.getUserURL(ownerAccount);
		}
		return ownerURL;
	}

	protected boolean hasModelAndOwner() 
	{
		// Short-circuits: with no store, the owner URL is never resolved.
		if (getModel2() != null && getOwnerURL() != null)
			return true;
		return false;
	}
	
	public void execute()
	{
	}

	protected Logger getLogger()
	{
		Class cls = this.getClass();
		Logger logger = loggerMap.get(cls);
		if (logger == null){
			logger = Logger.getLogger(cls);
			loggerMap.put(cls, logger);
		}
		return logger;
	}
	
	protected Locale getLocale()
	{
		// Without a request, this falls back to the JVM default locale.
		return (getRequest() != null) ? getRequest().getLocale() : Locale.getDefault();
	}
	
	public static String getServerExportFolder() {
		return EI_Constants.serverExportFolder;
	}

	public static String getServerImportFolder() {
		return EI_Constants.serverImportFolder;
	}

	public List<String> getErrors() {
		// Returns the live list, so entries added through addError or through this reference all
		// show up later.
		if (errors == null){
			errors = new ArrayList<String>();
		}
		return errors;
	}
	
	protected void addError(String error)
	{
		getErrors().add(error);
	}
	
	protected void download(File file) throws IOException, FileNotFoundException {
		FileUtils.download(getServletContext(), getRequest(), getResponse(), file);
	}
}
