/*
 * Serves the rootservices discovery document as RDF/XML. The application root URL is taken from
 * the request, and three service URLs are resolved against it. The store kept under
 * "service_store" turns these into the RDF text. Store failures produce an error response;
 * otherwise the text is written with status 200.
 */
package com.ibm.team.integration.reporting.common.services;

import com.ibm.team.integration.reporting.common.configs.ThreadSafeServletContextHandler;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.stores.ServiceStore;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RootServices extends AbstractServlet {

    // Get access to the system logger
    private static Logger logger = Logger.getLogger(RootServices.class.getName());

    private static final long serialVersionUID = 1L;

    public RootServices() {
        super();
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String appRootUrl = HttpUtil.getAppUrl(request);
        URI baseUri = URI.create(appRootUrl);

        ServiceStore serviceStore = (ServiceStore) ThreadSafeServletContextHandler.getAttribute(getServletContext(),
                                                                                                "service_store");

        String rootServicesRDfStr = null;

        try {
            // The arguments are passed by position: the rootservices URL itself, the app root, the
            // application-about URL and the appServerRenameStatus URL.
            rootServicesRDfStr = serviceStore.getRootServices(baseUri.resolve("rootservices").toString(), //$NON-NLS-1$
                                                              appRootUrl,
                                                              baseUri.resolve("application-about").toString(), //$NON-NLS-1$
                                                              baseUri.resolve("appServerRenameStatus").toString()); //$NON-NLS-1$
        } catch (ModelHandleException e) {
            // The translated message is logged before the handler writes the error response.
            logger.error(e.getTranslatedExceptionCodeMsg(), e);
            HttpServletErrHandler.handleKnownException(request, response, e);
        }

        // A null result means the store failed or returned nothing; only a log entry follows, so
        // no second response is written.
        if (rootServicesRDfStr != null) {
            response.setStatus(HttpServletResponse.SC_OK);
            // use rdf+xml for discovery responses.
            response.setContentType("application/rdf+xml;charset=UTF-8"); //$NON-NLS-1$
            logger.trace(rootServicesRDfStr);
            response.getWriter().write(rootServicesRDfStr);
        } else {
            logger.error(ErrorMsgWithCode.getExceptionMsg("discovery_CannotCreateRDFContent", request.getRequestURI())); //$NON-NLS-1$
        }
    }
}
