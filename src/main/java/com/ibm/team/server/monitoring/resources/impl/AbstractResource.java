/*
 * Base performance resource holding a name and a URI, both set once by the constructor. isDirty
 * always reports false, and getRDF always returns an empty string. resourceRDF starts null.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IPerformanceResource;

import java.io.Serializable;

public abstract class AbstractResource implements IPerformanceResource, Serializable {

    private static final long serialVersionUID = 1L;
    protected String uri;
   
    protected String resourceRDF = null;
    protected String name;
    public AbstractResource(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }
    public String getURI() {
        return uri;
    }
    public String getName() {
        return name;
    }
    public boolean isDirty() {
        return false;
    }
    public String getRDF() {
        return "";
    }
   
    @Override
    protected void finalize() throws Throwable {
    }

}
