package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The operations a role is permitted, &lt;role id="..."&gt; in a &lt;permissions&gt; block.
 */
public class PermissionsRoleElement extends AbstractElement {

	public PermissionsRoleElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	/**
	 * The value of the "id" attribute.
	 */
	public String getId() {
		return getAttribute(ID_ATTRIBUTE);
	}

	public OperationPermissionsConfiguration[] getOperations() {
		return findChildren(OperationPermissionsConfiguration.class, new OperationPermissionsConfiguration[0]);
	}

	/**
	 * The operation of the given id, or null.
	 */
	public OperationPermissionsConfiguration getOperation(String id) {
		return findChildWithId(OperationPermissionsConfiguration.class, id);
	}
}
