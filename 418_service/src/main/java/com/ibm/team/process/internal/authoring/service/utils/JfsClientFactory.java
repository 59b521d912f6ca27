/*
 * Singleton factory that builds ProcessAuthoringJfsClient instances and turns their
 * TeamRepositoryException into ProcessAuthoringException, so callers of IJfsClientFactory deal
 * with one checked exception type.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JfsClientFactory implements IJfsClientFactory {

    /**
     * The only instance; the private constructor prevents any other.
     */
    public static final IJfsClientFactory INSTANCE = new JfsClientFactory();

    private JfsClientFactory() {

    }

    @Override
    public AbstractProcessAuthoringJfsClient createJfsClient(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
            Object context) throws ProcessAuthoringException {
        // A null or non-IServiceContext context fails instanceof and raises an unchecked
        // IllegalArgumentException.
        if (context instanceof IServiceContext) {
            try {
                // Always passes false as the last constructor argument; only the other overload
                // lets the caller choose its boolean.
                return new ProcessAuthoringJfsClient(servletRequest, servletResponse, (IServiceContext) context, false);
            } catch (TeamRepositoryException e) {
                throw new ProcessAuthoringException(e);
            }
        } else {
            throw new IllegalArgumentException(
                    "context must be an instance of com.ibm.team.process.internal.service.rest.IServiceContext"); //$NON-NLS-1$
        }
    }

    @Override
    public AbstractProcessAuthoringJfsClient createJfsClient(IServiceContext serviceContext, boolean local) throws ProcessAuthoringException {
        try {
            return new ProcessAuthoringJfsClient(serviceContext, local);
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
    }

}
