package com.ibm.team.vvc.sdk.impl;

import com.ibm.team.vvc.sdk.IRequestExecutor;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Abstract implementation of an IRequestExecutor
 */
public abstract class AbstractRequestExecutor implements IRequestExecutor
{
    /**
     * Both URLs are fixed at construction and returned unchanged by the getters; neither is
     * checked for null here.
     */
    protected final String vvcUrl;
    protected final String appUrl;

    /**
     * @param vvcUrl the URL of the VVC server
     * @param appUrl the URL of the application
     */
    protected AbstractRequestExecutor(final String vvcUrl, final String appUrl)
    {
        this.vvcUrl = vvcUrl;
        this.appUrl = appUrl;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.vvc.sdk.IRequestExecutor#getAppUrl()
     */
    @Override
    public String getAppUrl()
    {
        return appUrl;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.vvc.sdk.IRequestExecutor#getVvcUrl()
     */
    @Override
    public String getVvcUrl()
    {
        return vvcUrl;
    }

    /**
     * Declared abstract again so each concrete executor must define how a request is sent.
     */
    @Override
    public abstract HttpResponse executeRequest(HttpRequest request);
}
