package com.ibm.team.jfs.zazl.rest;

import com.ibm.team.jfs.zazl.rest.internal.handler.Singletons;
import com.ibm.team.jfs.zazl.rest.internal.handler.ZazlServiceHandler;

import java.io.IOException;
import java.util.Map;

/**
 * A {@link ZazlTemplateProcessor} is used to process a ZAZL template for a given template context.
 */
public class ZazlTemplateProcessor {

    /**
     * Process a ZAZL template against a given context ID.
     *
     * @param contextId the ID to be used for the corresponding ZAZL context
     * @param parameters the parameters passed to the template processing
     * @return the processed template output
     * @throws IOException
     */
    public static String processTemplate(String contextId, Map<String, Object> parameters) throws IOException {
        // The factory ID is left null here and passed to the service handler unchanged.
        return processTemplate(contextId, parameters, null);
    }

    /**
     * Process a ZAZL template.
     *
     * @param contextId the ID to be used for the corresponding ZAZL context
     * @param parameters the parameters passed to the template processing
     * @param callbackHandlerFactoryId the ID to be used for the corresponding callback handler factory
     * @return the processed template output
     * @throws IOException
     */
    public static String processTemplate(String contextId, Map<String, Object> parameters, String callbackHandlerFactoryId) throws IOException {
        // The handler is looked up on each call because the Activator installs it on start and
        // clears it on stop. This only works while the bundle is started.
        ZazlServiceHandler serviceHandler = Singletons.getZazlServiceHandler();
        return serviceHandler.processTemplate(contextId, parameters, callbackHandlerFactoryId);
    }

}
