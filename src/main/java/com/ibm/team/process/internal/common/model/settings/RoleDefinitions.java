/*
 * Holds the role definitions of a process as children of one element. getRoleDefinitions asks for
 * RoleDefinition children only, so generic children built from other tags are not returned.
 */
package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The roles a process defines, &lt;role-definitions&gt;.
 */
public class RoleDefinitions extends AbstractElement {

	public RoleDefinitions(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * The &lt;role-definition&gt; children, in document order.
	 */
	public RoleDefinition[] getRoleDefinitions() {
		return findChildren(RoleDefinition.class, new RoleDefinition[0]);
	}
}
