package com.ibm.team.integration.reporting.common.stores;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.jfs.app.error.IErrorReport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Singleton class. The store of the templates of the error pages.
 */
public class ErrorMsgStore extends TemplateStore
{
	private static ErrorMsgStore instance = null;
	private static ReadWriteLock _lock = new ReentrantReadWriteLock(true);

	/**
	 * constructor - private for singleton
	 */
	private ErrorMsgStore()
	{

	}

	/**
	 * get instance of ErrorMsgStore singleton
	 * 
	 * @return the ErrorMsgStore object
	 */
	public static ErrorMsgStore getInstance()
	{
		synchronized(_lock)
		{
			if (instance == null)
			{
				instance = new ErrorMsgStore();
			}
		}
		return instance;
	}

	/**
	 * Loads the templates of the error pages found in storeDir, in place of any loaded before.
	 */
	public void loadWebPagesStore(String storeDir)
	{
		super.loadTemplateStore("errorMsgStore", storeDir);
	}

	/**
	 * Renders an error report as an HTML page with the "error" template of the store
	 * (WEB-INF/errorMsgStore/error.st). The template gets the report's status, and its message and
	 * detailed message escaped for HTML, as "status", "message" and "detailedMessage", and the
	 * language of the request as "language".
	 */
	public String getHTMLString(IErrorReport errReport, HttpServletRequest request) throws ModelHandleException
	{
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("status", errReport.getStatus());
		attributes.put("message", StringEscapeUtils.escapeHtml(errReport.getMessage()));
		attributes.put("detailedMessage", StringEscapeUtils.escapeHtml(errReport.getDetailedMessage()));
		attributes.put("language", request.getLocale().toLanguageTag());
		return getTemplateString("error", attributes);
	}

	/**
	 * Serializes an error report as RDF/XML, the format HttpErrHandler reads it back in.
	 */
	public String getRDFString(IErrorReport errReport) throws ModelHandleException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			errReport.render(IErrorReport.Representation.RDF_XML, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new ModelHandleException("ErrorMsgStore_renderErrorReport", e, e.getMessage());
		}
	}
}
