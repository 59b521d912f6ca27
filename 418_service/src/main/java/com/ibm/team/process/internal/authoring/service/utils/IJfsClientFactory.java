/*
 * Abstraction for creating process authoring JFS clients, either from a servlet request and
 * response with an untyped context, or from a service context with a local flag;
 * JfsClientFactory.INSTANCE implements it.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.service.rest.IServiceContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IJfsClientFactory {
    AbstractProcessAuthoringJfsClient createJfsClient(HttpServletRequest servletRequest, HttpServletResponse servletResponse, Object context) throws ProcessAuthoringException;

    AbstractProcessAuthoringJfsClient createJfsClient(IServiceContext serviceContext, boolean local) throws ProcessAuthoringException;
}
