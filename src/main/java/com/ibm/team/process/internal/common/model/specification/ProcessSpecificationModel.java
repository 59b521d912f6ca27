package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitions;

/**
 * The model of a process specification, read from its XML.
 */
public class ProcessSpecificationModel extends AbstractModel {

	public AbstractElementBuilder getRootBuilder() {
		return new ProcessSpecificationBuilder();
	}

	/**
	 * The &lt;process-specification&gt; element, or null when none was read.
	 */
	public ProcessSpecificationElement getRoot() {
		return (ProcessSpecificationElement) findChild(ProcessSpecificationElement.class);
	}

	/**
	 * The &lt;project-configuration&gt; of the specification, or null.
	 */
	public ProjectConfigurationElement getProjectConfiguration() {
		ProcessSpecificationElement root = getRoot();
		return root != null ? root.getProjectConfiguration() : null;
	}

	/**
	 * The &lt;team-configuration&gt; of the specification, or null.
	 */
	public TeamConfigurationElement getTeamConfiguration() {
		ProcessSpecificationElement root = getRoot();
		return root != null ? root.getTeamConfiguration() : null;
	}

	/**
	 * The roles of the &lt;role-definitions&gt;, in document order; none when there is no such block.
	 */
	public IRole2[] getRoleDefinitions() {
		ProcessSpecificationElement root = getRoot();
		RoleDefinitions roleDefinitions = root != null ? root.getRoleDefinitionsElement() : null;
		return roleDefinitions != null ? roleDefinitions.getRoleDefinitions() : new IRole2[0];
	}
}
