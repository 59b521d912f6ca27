/*
 * Carries a single dsdef string, null until set, along with the Ant project given to its
 * constructor and the runtime simple class name.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.types;

import com.ibm.team.enterprise.systemdefinition.toolkit.types.SystemDefinitionType;

import org.apache.tools.ant.Project;

public class RelFileRule extends SystemDefinitionType {

    private String dsdef;
    /**
     * Taken from getClass(), so subclasses report their own name.
     */
    private final String simpleName = this.getClass().getSimpleName();
    private final Project project;

    public RelFileRule(Project project) {
	this.project = project;
    }

    public String getSimpleName() {
	return simpleName;
    }

    public Project getProject() {
	return project;
    }

    public String getDsdef() {
	return dsdef;
    }

    public void setDsdef(String dsdef) {
	this.dsdef = dsdef;
    }

}
