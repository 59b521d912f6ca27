/*
 * Typed access to attributes of an execution context, shared by task input and output holders.
 * Each holder wraps one non-null context and reads, writes or removes named attributes on it.
 * Subclasses implement clear to remove the attributes they own, which the task base classes call
 * before and after a run.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public abstract class AbstractTaskIO {

    private final IExecutionContext fContext;

    public AbstractTaskIO(IExecutionContext context) {
        // Rejecting null here lets every accessor dereference fContext without checks.
        validateNonNull(context);

        fContext = context;

    }

    public abstract void clear();

    protected Object getAttribute(String id) {
        return fContext.getAttribute(id);
    }

    /**
     * The typed getters cast the stored value, so an attribute of another type throws
     * ClassCastException, while a missing attribute returns null.
     */
    protected Boolean getBooleanAttribute(String id) {
        return (Boolean) fContext.getAttribute(id);
    }

    protected HttpContext getHttpContextAttribute(String id) {
        return (HttpContext) fContext.getAttribute(id);
    }

    protected String getStringAttribute(String id) {
        return (String) fContext.getAttribute(id);
    }

    protected String[] getStringArrayAttribute(String id) {
        return (String[]) fContext.getAttribute(id);
    }

    protected URI getUriAttribute(String id) {
        return (URI) fContext.getAttribute(id);
    }

    protected void removeAttribute(String id) {
        fContext.removeAttribute(id);
    }

    protected void setAttribute(String id, Object obj) {
        // Null values are refused with NullPointerException; removeAttribute is the way to drop a
        // value.
        validateNonNull(obj);

        fContext.setAttribute(id, obj);
    }

    protected void validateNonNull(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }

}
