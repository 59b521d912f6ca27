package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * A &lt;permissions&gt; block: what each role may do.
 */
public class PermissionsElement extends AbstractElement {

	public PermissionsElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public PermissionsRoleElement[] getRoleElements() {
		return findChildren(PermissionsRoleElement.class, new PermissionsRoleElement[0]);
	}

	/**
	 * The role of the given id, or null.
	 */
	public PermissionsRoleElement getRoleElement(String roleId) {
		return findChildWithId(PermissionsRoleElement.class, roleId);
	}
}
