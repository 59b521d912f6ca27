/*
 * Base for resource actions that holds the request context an action works on: an action type, a
 * relative URI, the servlet request and response, a context object, a DOM document and a practice
 * element. Subclasses read these as protected fields, which stay null until init is called.
 */
package com.ibm.team.process.internal.authoring.service.operations;

import com.ibm.team.process.internal.authoring.service.utils.PracticeElement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public abstract class AbstractResourceAction implements IResourceAction {
	
	protected ActionType actionType;
	protected String relativeUri;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected Object context;
	protected Document document;
	protected PracticeElement element;

	/**
	 * Stores each argument as given, with no checks. Nulls are kept, and a second call replaces
	 * all seven fields.
	 */
	public void init(ActionType actionType, String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, Document document, PracticeElement element) {
		this.actionType = actionType;
		this.relativeUri = relativeUri;
		this.request = request;
		this.response = response;
		this.context = context;
		this.document = document;
		this.element = element;
	}

}
