/*
 * Deploys each predefined template, bundled as a class resource, through the injected template
 * client. For each path, runTask parses the XML, translates its NLS keys when a properties
 * resource exists beside it, builds a Template, then deletes and recreates that template by
 * resource name. A security flag is cleared around the loop and restored afterwards.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.lpa.app.tasks.io.DeployPredefinedTemplatesTaskInput;
import com.ibm.team.lpa.app.templates.internal.Template;
import com.ibm.team.lpa.app.templates.internal.TemplateClient;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.repository.service.permission.SecurityHelper;

import org.w3c.dom.Document;

/**
 * 
 * Sequentially deletes and creates the the predefined templates on the given
 * server. Note: this task overwrites existing predefined templates.
 * 
 */
public class DeployPredefinedTemplatesTask extends AbstractTask {

    private final TemplateClient fTemplateClient;

    /**
     * 
     * Constructor.
     * 
     * @param templateClient
     *            the template client wrapper
     */
    public DeployPredefinedTemplatesTask(TemplateClient templateClient) {
        fTemplateClient = templateClient;
    }

	@SuppressWarnings("boxing")
	@Override
    protected void runTask(IExecutionContext context) throws TaskException {
		// The call returns the flag's prior value, which the finally block restores, so the change
		// does not outlast this task even when deployment fails.
		Boolean previousCSRFValue = SecurityHelper.setCouldBeSCRFAttack(false);
        try {
            DeployPredefinedTemplatesTaskInput input = new DeployPredefinedTemplatesTaskInput(context);
            for (String curPath : Template.PREDEFINED_TEMPLATES) {
                Document templateXml = XmlUtil.parse(getClass().getResourceAsStream(Template.getFilesystemPath(curPath)));
                if (getClass().getResourceAsStream(Template.getPropertiesPath(curPath)) != null) {
                    // Keys are resolved for the locale taken from the task input.
                    XmlUtil.convertNLSKeys(templateXml, this, curPath, input.getLocale(), Template.getFilesystemDir(curPath));
                }
                Template template = Template.create(templateXml);
                // Deleting first lets create succeed for a template that already exists,
                // overwriting it.
                fTemplateClient.deleteTemplate(template.getResourceName());
                fTemplateClient.createTemplate(template);
            }
        } catch (Exception e) {
            // Any failure stops the loop, and templates deployed in earlier iterations stay on the
            // server.
            throw new TaskException(e);
        } finally {
        	SecurityHelper.setCouldBeSCRFAttack(previousCSRFValue);
        }
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new DeployPredefinedTemplatesTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // This task produces no output.
        return null;
    }

}
