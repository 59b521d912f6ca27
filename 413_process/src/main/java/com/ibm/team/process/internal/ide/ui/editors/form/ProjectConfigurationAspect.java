/*
 * Top aspect for the project configuration section of a process specification. Its constructor
 * attaches five child aspects in a fixed order: initialization, permissions, operations, change
 * events and data, and keeps the permissions child in a field so getPermissionsAspect can return
 * it. It reads its element from a ProcessSpecificationElement's project configuration, and reports
 * itself as a project aspect that is not configurable and is neither a behavior, permissions nor
 * team aspect.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;

import org.eclipse.osgi.util.NLS;

public class ProjectConfigurationAspect extends AbstractProcessAspect {

    private AbstractPermissionsAspect fPermissionsAspect;

    public final static String ASPECT_ID = "project.configuration"; //$NON-NLS-1$

    public ProjectConfigurationAspect(ProcessAspects parent) {
        super(ASPECT_ID,
              Messages.ProjectConfigurationAspect_0,
              "project-configuration", //$NON-NLS-1$
              parent);

        addChild(new ProjectInitializationAspect(this));
        // Kept in a field as well as added as a child so callers can reach the permissions aspect
        // directly without searching the children.
        fPermissionsAspect = new ProjectPermissionsAspect(this);
        addChild(fPermissionsAspect);
        
        addChild(new ProjectOperationsAspect(this));
        addChild(new ProjectChangeEventsAspect(this));
        addChild(new DataAspect(this));

    }

    @Override
	public String getHtmlDescription() {
        // Produces two messages separated by a blank line, followed by a bulleted list of four
        // messages, each bound into "<li> {0}</li>" with NLS.bind.
        StringBuilder builder = new StringBuilder();
        builder.append(Messages.ProjectConfigurationAspect_11);
        builder.append("<br><br>"); //$NON-NLS-1$
        builder.append(Messages.ProjectConfigurationAspect_13);
        builder.append("<ul>"); //$NON-NLS-1$
        builder.append(NLS.bind("<li> {0}</li>", Messages.ProjectConfigurationAspect_4)); //$NON-NLS-1$
        builder.append(NLS.bind("<li> {0}</li>", Messages.ProjectConfigurationAspect_6)); //$NON-NLS-1$
        builder.append(NLS.bind("<li> {0}</li>", Messages.ProjectConfigurationAspect_8)); //$NON-NLS-1$
        builder.append(NLS.bind("<li> {0}</li>", Messages.ProjectConfigurationAspect_10)); //$NON-NLS-1$
        builder.append("</ul>"); //$NON-NLS-1$
        return builder.toString();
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
        return false;
    }

    @Override
    protected ModelElement getConfigurationElement(ModelElement parentElement) {
        // Any parent that is not a process specification, including null, yields no configuration
        // element.
        if (parentElement instanceof ProcessSpecificationElement) {
            return ((ProcessSpecificationElement) parentElement).getProjectConfiguration();
        }
        return null;
    }

    @Override
    protected boolean isNextSibling(AbstractElement sibling) {
        // Only TeamConfigurationElement siblings count as next siblings for the project
        // configuration element.
        return sibling instanceof TeamConfigurationElement;
    }

    public AbstractPermissionsAspect getPermissionsAspect() {
        return fPermissionsAspect;
    }
}
