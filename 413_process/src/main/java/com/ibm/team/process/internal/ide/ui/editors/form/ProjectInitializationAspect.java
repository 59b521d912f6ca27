/*
 * Aspect for the initialization element inside a project configuration; it is configurable,
 * belongs to the project and not to teams, and counts as configured only when the initialization
 * element holds at least one operation.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.InitializationElement;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;

public class ProjectInitializationAspect extends AbstractProcessAspect {
    public ProjectInitializationAspect(ProjectConfigurationAspect parent) {
        super("project.initialization", //$NON-NLS-1$
                Messages.InitializationAspect_0,
                "initialization", //$NON-NLS-1$
                parent);
    }

    @Override
	public String getHtmlDescription() {
        return Messages.ProjectInitializationAspect_0;
    }

    @Override
    public boolean isBehaviorAspect() {
        return false;
    }

    @Override
    public boolean isPermissionsAspect() {
        return false;
    }

    @Override
    public boolean isTeamAspect() {
        return false;
    }

    @Override
    public boolean isProjectAspect() {
        return true;
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    /**
     * When the element is an InitializationElement the answer depends only on its operations: an
     * empty operations array gives false even though the element exists, and one or more
     * operations give true. Any other element, including null, falls back to the superclass check.
     */
    @Override
    public boolean isConfigured() {
    	ModelElement element = getConfigurationElement();
    	if (element instanceof InitializationElement) {
    		InitializationElement initialization = (InitializationElement)element;
        	if (initialization.getOperations().length > 0) {
        		return true;
        	}
        	return false;
    	}
    	return super.isConfigured();
    }
    
    @Override
    protected ModelElement getConfigurationElement(ModelElement parentElement) {
        // Parents other than a ProjectConfigurationElement yield null.
        if (parentElement instanceof ProjectConfigurationElement) {
            return ((ProjectConfigurationElement) parentElement).getInitialization();
        }
        return null;
    }

    @Override
    protected boolean isNextSibling(AbstractElement sibling) {
        // Every sibling counts as a next sibling, whatever its type.
        return true;
    }
}
