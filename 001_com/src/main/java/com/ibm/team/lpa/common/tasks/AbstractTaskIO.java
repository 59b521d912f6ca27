/*
 * Gives a typed view over the execution context's attributes. Subclasses read and write their
 * inputs or outputs as named attributes, so all data lives in the context, not in this object.
 * Each typed getter casts, so a stored value of another type throws a ClassCastException, while a
 * missing value returns null.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;

import java.net.URI;

import unnamed.HttpContext;

/**
 * This class represents the input for or the output from a task.
 */
public abstract class AbstractTaskIO {

	private IExecutionContext fContext;
	
	public AbstractTaskIO(IExecutionContext context) {
		// The context is the only state, so it must be present before any attribute call.
		if (context == null) {
			throw new IllegalArgumentException("The context cannot be null"); //$NON-NLS-1$
		}
		
		fContext = context;
	}
		
	public abstract void clear();
	
	protected Object getAttribute(String id) {
		return fContext.getAttribute(id);
	}
	
	protected Boolean getBooleanAttribute(String id) {
		return (Boolean) getAttribute(id);
	}
	
	protected HttpContext getHttpContextAttribute(String id) {
		return (HttpContext) getAttribute(id);
	}
	
	protected String getStringAttribute(String id) {
		return (String) getAttribute(id);
	}

	protected String[] getStringArrayAttribute(String id) {
		return (String[]) getAttribute(id);
	}
	
	protected URI getUriAttribute(String id) {
		return (URI) getAttribute(id);
	}

	
	protected void removeAttribute(String id) {
		fContext.removeAttribute(id);
	}
	
	protected void setAttribute(String id, Object obj) {
		fContext.setAttribute(id, obj);
	}
	
	protected void validateNonNull(Object obj) {
		// Calling getClass on null throws a NullPointerException, which is how null is rejected; a
		// non-null object passes silently.
		obj.getClass();
	}

	
}
