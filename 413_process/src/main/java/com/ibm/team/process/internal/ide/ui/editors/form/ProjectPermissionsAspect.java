/*
 * Permissions aspect for the project configuration: it reads the permissions element of a
 * ProjectConfigurationElement, reports itself as a project and not a team aspect, and supplies its
 * label and HTML description from messages.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;

public class ProjectPermissionsAspect extends AbstractPermissionsAspect {

    public ProjectPermissionsAspect(ProjectConfigurationAspect parent) {
        super("project.permissions", //$NON-NLS-1$
                Messages.ProjectPermissionsAspect_1,
                "permissions", //$NON-NLS-1$
                parent);
    }

    @Override
	public String getHtmlDescription() {
        return Messages.ProjectPermissionsAspect_0;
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
    protected ModelElement getConfigurationElement(ModelElement parentElement) {
        // Parents of any other type, including null, yield no permissions element.
        if (parentElement instanceof ProjectConfigurationElement) {
            return ((ProjectConfigurationElement) parentElement).getPermissions();
        }
        return null;
    }

    @Override
    protected boolean isNextSibling(AbstractElement sibling) {
        // BehaviorElement and DataElement siblings are the ones treated as next siblings of the
        // permissions element.
        return sibling instanceof BehaviorElement || sibling instanceof DataElement;
    }
}
