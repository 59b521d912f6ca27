package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;

import org.xml.sax.Attributes;

/**
 * The configuration of a project area, &lt;project-configuration&gt;.
 */
public class ProjectConfigurationElement extends AbstractElement {

	public ProjectConfigurationElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * The first &lt;data&gt; child, or null.
	 */
	public DataElement getData() {
		return (DataElement) findChild(DataElement.class);
	}

	/**
	 * The &lt;permissions&gt; child, or null.
	 */
	public PermissionsElement getPermissions() {
		return (PermissionsElement) findChild(PermissionsElement.class);
	}

	/**
	 * The &lt;behavior&gt; child, or null.
	 */
	public BehaviorElement getBehavior() {
		return (BehaviorElement) findChild(BehaviorElement.class);
	}

	/**
	 * The &lt;initialization&gt; child, or null.
	 */
	public InitializationElement getInitialization() {
		return (InitializationElement) findChild(InitializationElement.class);
	}
}
