package com.ibm.team.qp.templated;

import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * A resource whose output comes from a template, chosen by URI, with an E-Tag describing that
 * output.
 */
public interface ITemplatedResource {
	/**
     * Writes template output.
     */
    public abstract void write(String uri, HttpServletRequest request, OutputStream outputStream,
            ISessionContext sessionContext) throws HttpException, IOException;

    /**
     * Returns {@code true} if the handled URIs includes {@code uri}, {@code false} otherwise.
     */
    boolean handlesUri(String uri);

    /**
     * Returns an E-Tag representing the output of the resource.
     */
    String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) throws HttpException;

}
