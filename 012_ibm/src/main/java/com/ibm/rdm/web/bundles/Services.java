/*
 * Serves one dynamic JavaScript module whose text comes from a template filled with server
 * settings at render time. provide accepts only this module's id and returns a new ServicesModule.
 * On each write, the module fetches the IConfig and IWebConfig services and takes a fresh instance
 * from the shared master template loaded from ServicesTemplate.txt. It then sets eight named
 * parameters and appends the finished text to the output.
 */
package com.ibm.rdm.web.bundles;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.rdm.web.config.IWebConfig;

import java.io.IOException;

import net.galbenia.ajax.internal.util.MasterTemplate;
import net.galbenia.ajax.internal.util.ParameterizedTemplate;
import net.galbenia.ajax.model.JavaScriptResource;
import net.galbenia.ajax.model.RenderContext;
import net.galbenia.ajax.model.Resource;
import net.galbenia.ajax.model.ResourceProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides the Services dynamic module, filled in with server configuration values
 */
public class Services extends ResourceProvider {
    /**
     * The only module id this provider accepts; it is also passed as the resource id of every
     * ServicesModule it creates.
     */
    private static final String DYNAMIC_MODULUE_ID = "com.ibm.rdm.web.bundles.Services"; //$NON-NLS-1$

    private static final Log LOG = LogFactory.getLog(Services.class);

    @Override
    public Resource provide(String moduleId) {
        // Any other id, null included, is logged and then rejected with a RuntimeException rather
        // than answered with null.
        if (!DYNAMIC_MODULUE_ID.equals(moduleId)) {
            LOG.error("Attempt to create unknown dynamic module:" + DYNAMIC_MODULUE_ID); //$NON-NLS-1$
            throw new RuntimeException("Attempt to create unknown dynamic module:" + DYNAMIC_MODULUE_ID); //$NON-NLS-1$
        }
        return new ServicesModule();
    }

    private static class ServicesModule extends Resource {

        /**
         * Names under which setParameter looks up each template parameter via getParameter.
         */
        private static final String TEMPLATE_PARAM_SERVER_URL = "serverUrl";
        private static final String TEMPLATE_PARAM_JTS_URL = "jtsUrl";
        private static final String TEMPLATE_PARAM_HELP_URL = "helpUrl";
        private static final String TEMPLATE_PARAM_INDEX_POLL_TIMEOUT = "indexerPollTimeout";
        private static final String TEMPLATE_PARAM_ENABLE_OSLC2 = "enableOslcV2";
        private static final String TEMPLATE_PARAM_TAG_COUNT_ENABLE = "tagCountEnabled";
        private static final String TEMPLATE_PARAM_VOTING_COMMENT_ENABLE = "votingCommentsEnabled";
        private static final String TEMPLATE_PARAM_MODULE_PAGESIZE = "modulePagesize";
        /**
         * Loaded once, when the class initializes, from ServicesTemplate.txt beside this class on
         * the classpath; write never fills this master directly but takes a new instance from it
         * each time.
         */
        private static final MasterTemplate TEMPLATE = new MasterTemplate(ServicesModule.class.getResourceAsStream("ServicesTemplate.txt")); //$NON-NLS-1$

        /**
         * Create a new module
         */
        public ServicesModule() {
            super(JavaScriptResource.TYPE, DYNAMIC_MODULUE_ID);
        }

        @Override
        public void write(Appendable out, RenderContext context) throws IOException {
        	// Both services are looked up on every write rather than cached, so each render reads
        	// the settings current at that moment.
        	IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
        	IWebConfig webConfig = (IWebConfig) Activator.getInstance().getService(IWebConfig.class);
        	ParameterizedTemplate templateDirector = TEMPLATE.newInstance();
            setParameter(templateDirector, TEMPLATE_PARAM_SERVER_URL, config.getRDMFrontSideURL());
            setParameter(templateDirector, TEMPLATE_PARAM_JTS_URL, config.getSharedJFSServerURL());
            setParameter(templateDirector, TEMPLATE_PARAM_HELP_URL, config.getRDMInfocenterRoot());
            // The Long, Boolean and Integer getters may return null for an unset property;
            // setParameter then writes the text null, so a missing page size renders as null
            // instead of a number.
            setParameter(templateDirector, TEMPLATE_PARAM_INDEX_POLL_TIMEOUT, webConfig.getLongProperty(IWebConfig.INDEX_POLL_TIMEOUT));
            setParameter(templateDirector, TEMPLATE_PARAM_ENABLE_OSLC2, webConfig.getBooleanProperty(IWebConfig.ENABLE_OSLC2));
            setParameter(templateDirector, TEMPLATE_PARAM_TAG_COUNT_ENABLE, webConfig.getBooleanProperty(IWebConfig.ENABLE_TAG_COUNT));
            setParameter(templateDirector, TEMPLATE_PARAM_VOTING_COMMENT_ENABLE, webConfig.getBooleanProperty(IWebConfig.ENABLE_VOTE_COMMENTS));
            setParameter(templateDirector, TEMPLATE_PARAM_MODULE_PAGESIZE, webConfig.getIntProperty(IWebConfig.MODULE_PAGESIZE));

            // Nothing reaches out until all eight parameters are set.
            out.append(templateDirector.getResult());
        }

        /**
         * Sets a parameter on the template. If the value is null, the parameter will be set to the string &quot;null&quot;.
         * @param template the template
         * @param parameter the parameter name
         * @param value the param value
         */
        private static void setParameter(ParameterizedTemplate template, String parameter, Object value) {
            // A null value becomes the literal text "null", so the parameter still receives a
            // token rather than nothing.
            if (value == null) {
                value = "null"; //$NON-NLS-1$
            }
            template.getParameter(parameter).append(value);
        }
    }
}
