/*
 * Node for one granted action. Like OperationPermissionsConfiguration it implements
 * IPermissionActionParent, so code can walk from an operation down through nested actions with the
 * same two calls at every level.
 */
package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * An &lt;action id="..."&gt; that a permission grants, with the actions below it.
 */
public class PermissionActionElement extends AbstractElement implements IPermissionActionParent {

	/**
	 * PermissionActionBuilder uses the five-argument form; this one passes no BuildContext to the
	 * superclass.
	 */
	public PermissionActionElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes) {
		super(parent, namespaceURI, name, attributes);
	}

	public PermissionActionElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	/**
	 * The value of the "id" attribute.
	 */
	public String getId() {
		return getAttribute(ID_ATTRIBUTE);
	}

	/**
	 * Looks one level down only: an action nested deeper must be reached through its own parent's
	 * getAction.
	 */
	public PermissionActionElement getAction(String id) {
		return findChildWithId(PermissionActionElement.class, id);
	}

	public PermissionActionElement[] getActions() {
		return findChildren(PermissionActionElement.class, new PermissionActionElement[0]);
	}
}
