package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitions;

import org.xml.sax.Attributes;

/**
 * The root element of a process specification, &lt;process-specification&gt;.
 */
public class ProcessSpecificationElement extends AbstractElement {

	public ProcessSpecificationElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * The first &lt;project-configuration&gt; child, or null.
	 */
	public ProjectConfigurationElement getProjectConfiguration() {
		return (ProjectConfigurationElement) findChild(ProjectConfigurationElement.class);
	}

	/**
	 * The first &lt;team-configuration&gt; child, or null.
	 */
	public TeamConfigurationElement getTeamConfiguration() {
		return (TeamConfigurationElement) findChild(TeamConfigurationElement.class);
	}

	/**
	 * The first &lt;role-definitions&gt; child, or null.
	 */
	public RoleDefinitions getRoleDefinitionsElement() {
		return (RoleDefinitions) findChild(RoleDefinitions.class);
	}
}
