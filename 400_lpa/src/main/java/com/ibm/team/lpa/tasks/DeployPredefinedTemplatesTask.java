/*
 * Installs the bundled templates. For each name in Template.PREDEFINED_TEMPLATES, runTask loads
 * /templates/<name>.xml from the classpath and localizes its NLS keys when a matching .properties
 * resource exists. It then builds a Template and replaces the server copy through the
 * TemplateClient by deleting it and then creating it. Any failure stops the loop and is rethrown
 * as a TaskException, so templates after the failing one are not deployed.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.lpa.tasks.io.DeployPredefinedTemplatesTaskInput;
import com.ibm.team.lpa.templates.internal.Template;
import com.ibm.team.lpa.templates.internal.TemplateClient;

import org.apache.http.client.HttpClient;
import org.w3c.dom.Document;

/**
 * Deploy predefined templates bundled as classpath resources.
 */
public class DeployPredefinedTemplatesTask extends AbstractTask {

    /**
     * Client that performs the delete and create calls; the HTTP client passed to the constructor
     * is not kept.
     */
    private final TemplateClient fTemplateClient;
    private static final String TEMPLATE_PREFIX = "/templates/"; //$NON-NLS-1$
    private static final String XML_SUFFIX = ".xml"; //$NON-NLS-1$
    private static final String PROPERTIES_SUFFIX = ".properties"; //$NON-NLS-1$

    /**
     * Create task to deploy predefined templates
     */
    public DeployPredefinedTemplatesTask(HttpClient httpClient, TemplateClient templateClient) {
        fTemplateClient = templateClient;
    }

    @Override
    protected void runTask(IExecutionContext context) throws TaskException {
        DeployPredefinedTemplatesTaskInput input = new DeployPredefinedTemplatesTaskInput(context);

        try {
            for (String curPath : Template.PREDEFINED_TEMPLATES) {
                Document templateXml = XmlUtil.parse(getClass().getResourceAsStream(TEMPLATE_PREFIX + curPath + XML_SUFFIX));

                // The properties lookup only tests for existence: for a name x, a present
                // /templates/x.properties triggers key conversion with the input's locale, and an
                // absent one leaves the XML as written.
                if (getClass().getResourceAsStream(TEMPLATE_PREFIX + curPath + PROPERTIES_SUFFIX) != null) {
                    XmlUtil.convertNLSKeys(templateXml, this, curPath, input.getLocale(), TEMPLATE_PREFIX);
                }

                Template template = Template.create(templateXml);

                // Deleting by resource name first lets the create that follows replace a template
                // already on the server.
                fTemplateClient.deleteTemplate(template.getResourceName(), input.getHttpParams(), input.getHttpContext());
                fTemplateClient.createTemplate(template, input.getHttpParams(), input.getHttpContext());
            }
        } catch (Exception e) {
            throw new TaskException(e);
        }
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new DeployPredefinedTemplatesTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return null;
    }
}
