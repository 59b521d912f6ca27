/*
 * Wizard contract for creating work items from a template: it holds the chosen template, the
 * project area and a flag for prompting attribute variable values, each with a getter and setter.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;

import org.eclipse.jface.wizard.IWizard;

public interface INewWorkItemsFromTemplateWizard extends IWizard {

    IWorkItemTemplateHandle getSelectedTemplate();

    void setSelectedTemplate(IWorkItemTemplateHandle template);

    boolean getPromptForAttributeVariableValues();

    void setPromptForAttributeVariableValues(boolean promptForAttributeVariableValues);

    IProjectAreaHandle getProjectArea();

    void setProjectArea(IProjectAreaHandle projectArea);
}
