/*
 * Carries the inputs of a configuration-update task as five named attributes: an admin
 * HttpContext, a target URI, a name, a service implementation name and a value. Each setter writes
 * one attribute through the inherited AbstractTaskIO methods, and the matching getter reads it
 * back under the same key.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class UpdateConfigTaskInput extends AbstractTaskIO {
    /**
     * Key prefix built from the canonical class name, so each key below reads like
     * com.ibm.team.lpa.common.tasks.io.UpdateConfigTaskInput.NAME and differs from keys built from
     * another class's name.
     */
    private static final String NS = UpdateConfigTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    
    private static final String ADMIN_CONTEXT = NS + "ADMIN_CONTEXT";
    private static final String CONFIG_UPDATE_URI = NS + "CONFIG_UPDATE_URI";
    private static final String NAME = NS + "NAME";
    private static final String SERVICE_IMPLEMENTATION_NAME = NS + "SERVICE_IMPLEMENTATION_NAME";
    private static final String VALUE = NS + "VALUE";
    
    public UpdateConfigTaskInput(IExecutionContext context) {
        super(context);
    }

    /**
     * Removes all five keys the setters write. Any attribute added to this class needs its own
     * removeAttribute call here, or clear leaves it behind.
     */
    @Override
    public void clear() {
        removeAttribute(ADMIN_CONTEXT);
        removeAttribute(CONFIG_UPDATE_URI);
        removeAttribute(NAME);
        removeAttribute(SERVICE_IMPLEMENTATION_NAME);
        removeAttribute(VALUE);
    }
    
    public HttpContext getAdminHttpContext() {
    	return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public URI getConfigUpdateUri() {
    	return getUriAttribute(CONFIG_UPDATE_URI);
    }
    
    public String getName() {
    	return getStringAttribute(NAME);
    }
    
    public String getServiceImplementationName() {
    	return getStringAttribute(SERVICE_IMPLEMENTATION_NAME);
    }
    
    public String getValue() {
    	return getStringAttribute(VALUE);
    }

    public void setAdminHttpContext(HttpContext adminContext) {
        setAttribute(ADMIN_CONTEXT, adminContext);
    }
    
    public void setConfigUpdateUri(URI configUpdateUri) {
        setAttribute(CONFIG_UPDATE_URI, configUpdateUri);
    }
    
    public void setName(String name) {
    	setAttribute(NAME, name);
    }

    public void setServiceImplementationName(String serviceImplName) {
        setAttribute(SERVICE_IMPLEMENTATION_NAME, serviceImplName);
    }

    public void setValue(String value) {
        setAttribute(VALUE, value);
    }

}
