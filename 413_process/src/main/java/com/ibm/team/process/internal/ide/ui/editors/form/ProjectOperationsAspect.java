/*
 * Project-level operations aspect with id "project.operations" and "behavior" as its second
 * argument; like the change-events aspect it reads the project behavior element and positions it
 * through Util, and reports itself as a project and not a team aspect.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.editors.form.util.Util;

public class ProjectOperationsAspect extends AbstractOperationsAspect {

    public ProjectOperationsAspect(ProjectConfigurationAspect parent) {
        super("project.operations", //$NON-NLS-1$
                "behavior", //$NON-NLS-1$
            parent);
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
