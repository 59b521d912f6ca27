/*
 * Project-level change-events aspect with id "project.events" and "behavior" as its second
 * argument; it reads the project behavior element through Util, reports itself as a project and
 * not a team aspect, and uses Util's sibling test when placing that behavior element.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.editors.form.util.Util;

public class ProjectChangeEventsAspect extends AbstractChangeEventsAspect {

    public ProjectChangeEventsAspect(ProjectConfigurationAspect parent) {
        super("project.events", //$NON-NLS-1$
                "behavior", //$NON-NLS-1$
            parent);
    }

    @Override
	public String getHtmlDescription() {
        return Messages.ProjectChangeEventsAspect_0;
    }

    @Override
    public boolean isProjectAspect() {
        return true;
    }

    @Override
    public boolean isTeamAspect() {
        return false;
    }

    @Override
    protected ModelElement getConfigurationElement(ModelElement parent) {
        return Util.getProjectBehaviorElement(parent);
    }

    @Override
    protected boolean isNextSibling(AbstractElement sibling) {
        return Util.isProjectBehaviorNextSibling(sibling);
    }

}
