/*
 * Serves one GET endpoint, initializationData, that collects JSON from every registered
 * IWebUIInitializer and returns it inside a SOAP-style JSON envelope. The initializer registry is
 * created and started in activate and stopped in deactivate, so requests are served only between
 * those two calls. Each request first rejects any other URI with 404 and any other method with
 * 405. It then counts the caller's browser and asks each descriptor for its implementation,
 * storing that implementation's data under the descriptor's id. Initializers that are unavailable
 * or fail to load are logged and skipped, so they never fail the whole response.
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
     * Keys of the nested envelope built in service, e.g. {"soapenv:Body": {"response":
     * {"returnValue": {"value": {...per-initializer data...}}}}}.
     */
    private static final String SOAPENV_BODY = "soapenv:Body";
    private static final String RESPONSE = "response";
    private static final String RETURN_VALUE = "returnValue";
    private static final String VALUE = "value";
    /**
     * Group and facet under which updateCounters keeps one scalar counter per browser name.
     */
    private static final String USER_AGENT_COUNTER_GROUP = "User agents by browser";
    private static final String COUNTER_FACET = "Number of invocations of WebUIInitializerRestService";

    private static Log logger = LogFactory.getLog(WebUIInitializerRestService.class);

    /**
     * Source of the initializer descriptors; non-null only between activate and deactivate.
     */
    private WebUIInitializerRegistry registry;

    @Override
    protected void activate() {
        super.activate();

        registry = new WebUIInitializerRegistry();
        registry.start();
    }

    @Override
    protected void deactivate() {
        // Shutdown runs in the reverse order of activate: the registry stops first, then the
        // superclass deactivates.
        registry.stop();
        registry = null;

        super.deactivate();
    }

    @Override
    public void service(String method, String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException {

        // /initializationData
        if (!"initializationData".equals(uri)) {
            // Only the exact URI "initializationData" is served; any other URI is bound into the
            // localized not-found message.
            ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_NOT_FOUND,
                    NLS.bind(Messages.getClientString("WebUIInitializerRestService.NotFound"),
                            uri));
            return;
        }
        if (!"GET".equals(method)) {
            ServerHttpUtil.serializeError(request, response,
                    HttpServletResponse.SC_METHOD_NOT_ALLOWED,
                    Messages.getClientString("WebUIInitializerRestService.InvalidMethod"));
            return;
        }
        // Counting happens only after both checks pass, so rejected requests are not tallied.
        updateCounters(request);

        JSONObject intializationDataArray = new JSONObject();

        Iterator<IWebUIInitializerElementDescriptor> itr = registry.iterator();
        while (itr.hasNext()) {
            IWebUIInitializerElementDescriptor descriptor = itr.next();
            IExtensionServiceElementDescriptor<IWebUIInitializer> extensionServiceElementDescriptor = descriptor
                    .getExtensionServiceElementDescriptor();
            try {
                IWebUIInitializer initializer = extensionServiceElementDescriptor
                        .getImplementation();
                if (initializer != null) {
                    JSONObject initializationData = initializer.getInitializationData();
                    // Each initializer's data is keyed by its descriptor's id attribute, e.g.
                    // {"someId": {...}}.
                    intializationDataArray.put(descriptor.getIdAttribute(), initializationData);
                } else {
                    String message = String.format(
                            "The IWebUIInitializer is unavailable: %s", //$NON-NLS-1$
                            extensionServiceElementDescriptor);
                    logger.warn(message);
                }
            } catch (TeamServiceRegistryException e) {
                // Transient registry failures log a short warning and keep the stack trace at
                // debug level, while other failures log an error with the trace; either way the
                // loop moves on to the next descriptor.
                if (e.isTransient()) {
                    logger.warn(e.transientMessage(extensionServiceElementDescriptor
                            .getImplementationClassAttribute(), true));
                    logger.debug(e.getMessage(), e);
                } else {
                    String message = String
                            .format("Failed to get the IWebUIInitializer implementation from the descriptor: %s", //$NON-NLS-1$
                                    extensionServiceElementDescriptor);
                    logger.error(message, e);
                }
            }
        }

        JSONObject envelope = new JSONObject();

        JSONObject soapBody = new JSONObject();
        JSONObject resp = new JSONObject();
        JSONObject value = new JSONObject();

        value.put(VALUE, intializationDataArray);
        resp.put(RETURN_VALUE, value);
        soapBody.put(RESPONSE, resp);
        envelope.put(SOAPENV_BODY, soapBody);

        // Set up the HTTP response headers
        ServerHttpUtil.noCache(response);
        // Headers are set before the writer is negotiated, because they must be in place before
        // any body output.
        ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, HttpUtil.CharsetEncoding.UTF8, response);

        // The writer is closed in the finally block, so the response stream is released even if
        // serialization throws.
        Writer writer = ServerHttpUtil.negotiateWriter(request, response);
        try {
            // Serialize the JSONObject to the response
            envelope.serialize(writer, false);
        } finally {
            writer.close();
        }
    }

    private void updateCounters(HttpServletRequest request) {
        String userAgent = request.getHeader("user-agent");
        // A missing or blank user-agent header skips counting entirely, so no counter is created
        // for such requests.
        if ((userAgent == null) || (userAgent.trim().length() == 0)) {
            return;
        }
        ICounterService counterService = getCounterService();
        // The parsed browser name becomes the counter name, so each distinct browser gets its own
        // counter, which grows by 1 per request.
        String browser = UserAgentParsingUtil.getBrowser(userAgent, logger);
        IScalarCounter counter = counterService
                .createScalarCounter(USER_AGENT_COUNTER_GROUP, browser, COUNTER_FACET);
        counterService.incrementCounter(counter, 1L);
    }

    private ICounterService getCounterService() {
        return this.getService(ICounterService.class);
    }

}
