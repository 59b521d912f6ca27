/*
 * Serves the web UI initialization data as JSON over a GET on "initializationData"; any other path
 * gets a 404 error and any other method a 405 error. activate builds and starts a
 * WebUIInitializerRegistry, and deactivate stops and drops it, so service works only while the
 * service is active. Each accepted request first bumps a per-browser usage counter. It then asks
 * every registered initializer for its data, keyed by the descriptor id, and wraps the result in a
 * SOAP-like envelope. Initializers that are missing or fail to load are logged and left out.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.util.UserAgentParsingUtil;
import com.ibm.team.repository.service.internal.webui.nls.Messages;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

public class WebUIInitializerRestService extends AbstractService implements IWebUIInitializerRestService {

    /**
     * Keys of the envelope, nested outermost first as Body, response, returnValue, value, so a
     * client reads the data at soapenv:Body.response.returnValue.value.
     */
    private static final String SOAPENV_BODY = "soapenv:Body"; //$NON-NLS-1$
    private static final String RESPONSE = "response"; //$NON-NLS-1$
    private static final String RETURN_VALUE = "returnValue"; //$NON-NLS-1$
    private static final String VALUE = "value"; //$NON-NLS-1$

    /**
     * Group and facet shared by every user agent counter, so each browser name gets its own scalar
     * counter under the same group and facet.
     */
    private static final String USER_AGENT_COUNTER_GROUP = "User agents by browser"; //$NON-NLS-1$
    private static final String COUNTER_FACET = "Number of invocations of WebUIInitializerRestService"; //$NON-NLS-1$
    
	private static Log logger = LogFactory.getLog(WebUIInitializerRestService.class);

    /**
     * Non-null only between activate and deactivate; service iterates it without a null check.
     */
    private WebUIInitializerRegistry registry;

    @Override
	protected void activate() {
		super.activate();
        // A fresh registry is created on each activation and started before it is read, and
        // deactivate stops it before clearing the field.
        registry = new WebUIInitializerRegistry();
        registry.start();
	}

    @Override
	protected void deactivate() {
        registry.stop();
        registry = null;
		super.deactivate();
	}

    @Override
	public void service(String method, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The path is checked before the method, so a POST to an unknown path gets 404 rather than
		// 405.
		if(!"initializationData".equals(uri)) { //$NON-NLS-1$
			ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_NOT_FOUND, NLS.bind(Messages.getClientString("WebUIInitializerRestService.NotFound"), uri)); //$NON-NLS-1$
            return;
		}

		if(!"GET".equals(method)) { //$NON-NLS-1$
			ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, Messages.getClientString("WebUIInitializerRestService.InvalidMethod")); //$NON-NLS-1$
            return;
		}

		// Counted only after both checks pass, so rejected requests never reach the counters.
		updateCounters(request);

        JSONObject intializationDataArray = new JSONObject();

        Iterator<IWebUIInitializerElementDescriptor> itr = registry.iterator();
        while (itr.hasNext()) {
            IWebUIInitializerElementDescriptor descriptor = itr.next();
            IExtensionServiceElementDescriptor<IWebUIInitializer> extensionServiceElementDescriptor = descriptor
                    .getExtensionServiceElementDescriptor();
            try {
                IWebUIInitializer initializer = extensionServiceElementDescriptor.getImplementation();
                // A null implementation is only logged, so that id is missing from the response
                // while the other initializers are still served.
                if (initializer != null) {
                    JSONObject initializationData = initializer.getInitializationData();
                    // Each initializer's data goes under its descriptor id, for example "webui",
                    // so each client reads its own entry.
                    intializationDataArray.put(descriptor.getIdAttribute(), initializationData);
                } else {
                    String message = String.format("The IWebUIInitializer is unavailable: %s", extensionServiceElementDescriptor); //$NON-NLS-1$
                    logger.warn(message);
                }
            } catch (TeamServiceRegistryException e) {
                // Transient failures log a short warning and keep the stack trace at debug level,
                // while other failures log an error with the exception. In both cases the loop
                // goes on to the next descriptor.
                if (e.isTransient()) {
                    logger.warn(e.transientMessage(extensionServiceElementDescriptor.getImplementationClassAttribute(),
                            true));
                    logger.debug(e.getMessage(), e);
                } else {
                    String message = String.format("Failed to get the IWebUIInitializer implementation from the descriptor: %s", extensionServiceElementDescriptor); //$NON-NLS-1$
                    logger.error(message, e);
                }
            }
        }

        // set JSON data returned as JSON string in SOAP like response
        JSONObject envelope = new JSONObject();
        JSONObject soapBody = new JSONObject();
        JSONObject resp = new JSONObject();
        JSONObject value = new JSONObject();

        //       { "soapenv:Body": {
        //            "response": {
        //                "returnValue": {
        //                    "value": { 
        //                        "webui":{ ..json initializer data.. },
        //                        "another-client":{ ..json initializer data.. }
        //                    }
        //                }
        //            }
        //        }
        //      } }

        value.put(VALUE, intializationDataArray);
        resp.put(RETURN_VALUE, value);
        soapBody.put(RESPONSE, resp);
        envelope.put(SOAPENV_BODY, soapBody);

		// The cache and content type headers are set before the writer is obtained, so they are in
		// place before any body is written.
		ServerHttpUtil.noCache(response);
		ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, HttpUtil.CharsetEncoding.UTF8, response);

		// ServerHttpUtil picks the writer from the request, and the finally block closes it even
		// if serialize throws.
		Writer w = ServerHttpUtil.negotiateWriter(request, response);
		try {
            envelope.serialize(w, true); 
		} finally {
			w.close();
		}
	}

	private void updateCounters(HttpServletRequest request) {
		String userAgent = request.getHeader("user-agent"); //$NON-NLS-1$
		// A missing header or a blank one such as "   " leaves the counters untouched.
		if (userAgent == null || userAgent.trim().length() == 0) {
			return;
		}
		ICounterService counterService = getCounterService();
		String browser = UserAgentParsingUtil.getBrowser(userAgent, logger);
		
		// The counter is looked up from group, browser and facet on every request and then
		// incremented by one, so repeated calls from the same browser add up under one browser
		// name.
		IScalarCounter counter = counterService.createScalarCounter(USER_AGENT_COUNTER_GROUP, browser, COUNTER_FACET);
		counterService.incrementCounter(counter, 1L);
	}

	private ICounterService getCounterService() {
		return getService(ICounterService.class);
	}
}
