/*
 * Serves the rename URL provider discovery document as RDF/XML. The request is refused with a
 * service-unavailable error until the application is configured. After that, the text comes from
 * the ServiceStore kept in the servlet context under "service_store", and is written with status
 * 200.
 */
package com.ibm.team.integration.reporting.common.services;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.configs.ThreadSafeServletContextHandler;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.stores.ServiceStore;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RenameURLProviderServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(RenameURLProviderServlet.class.getName());

    public RenameURLProviderServlet() {
        super();
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        logger.trace("doGet");
        // Until the app configuration exists, no provider text is produced and the client gets a
        // service-unavailable error.
        if (!AppConfiguration.getInstance().isAppConfigured()) {
            /**
             * If appconfig is already available, we can proceed, since appconfig should have the external url and context root,
             * which is good enough to generate service urls.
             */
            String errmsg = ErrorMsgWithCode.getExceptionMsg("Front_AppNotConfigured");
            logger.error(errmsg);
            HttpServletErrHandler.serviceUnavailable(request,
                                                     response,
                                                     ErrorMsgWithCode.getExceptionCode("Front_AppNotConfigured"), //$NON-NLS-1$
                                                     ErrorMsgWithCode.getExceptionMsg("Front_AppNotConfigured"), //$NON-NLS-1$
                                                     null);
            return;
        }

        // The store is a context-wide object shared by all requests, read through the thread-safe
        // context helper.
        ServiceStore serviceStore = (ServiceStore) ThreadSafeServletContextHandler.getAttribute(getServletContext(),
                                                                                                "service_store");

        String rDfStr = null;
        try {
            // On ModelHandleException, the error handler writes the response and rDfStr stays
            // null, so the null branch below only logs.
            rDfStr = serviceStore.getRenameURLProvider();
        } catch (ModelHandleException e) {
            HttpServletErrHandler.handleKnownException(request, response, e);
        }

        // Status and content type are set before getWriter so that the charset applies to the
        // written body.
        if (rDfStr != null) {
            response.setStatus(HttpServletResponse.SC_OK);
            // use rdf+xml for discovery responses.
            response.setContentType("application/rdf+xml;charset=UTF-8"); //$NON-NLS-1$
            logger.info(rDfStr);
            response.getWriter().write(rDfStr);
        } else {
            // A null result sends no body from this method; the request URI is only logged.
            logger.error(ErrorMsgWithCode.getExceptionMsg("discovery_CannotCreateRDFContent",  request.getRequestURI())); //$NON-NLS-1$
        }
    }
}
