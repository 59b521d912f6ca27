package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * A &lt;behavior&gt; block: how the operations of each role behave.
 */
public class BehaviorElement extends AbstractElement {

	public BehaviorElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public BehaviorRoleElement[] getRoleElements() {
		return findChildren(BehaviorRoleElement.class, new BehaviorRoleElement[0]);
	}

	/**
	 * The role of the given id, or null.
	 */
	public BehaviorRoleElement getRoleElement(String roleId) {
		return findChildWithId(BehaviorRoleElement.class, roleId);
	}
}
