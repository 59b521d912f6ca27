/*
 * Exposes the actions a role may run under one operation by reading them from the element's
 * children, so the results match the tree the builders produced. The id lookup and the listing
 * both ask for PermissionActionElement children only.
 */
package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The actions of an operation that a role is permitted: &lt;operation id="..."&gt; with
 * &lt;action id="..."/&gt; children.
 */
public class OperationPermissionsConfiguration extends OperationConfiguration implements IPermissionActionParent {

	public OperationPermissionsConfiguration(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public PermissionActionElement getAction(String id) {
		return findChildWithId(PermissionActionElement.class, id);
	}

	public PermissionActionElement[] getActions() {
		return findChildren(PermissionActionElement.class, new PermissionActionElement[0]);
	}
}
