package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The behavior of operations for a role, &lt;role id="..."&gt; in a &lt;behavior&gt; block.
 */
public class BehaviorRoleElement extends AbstractElement {

	public BehaviorRoleElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	/**
	 * The value of the "id" attribute.
	 */
	public String getId() {
		return getAttribute(ID_ATTRIBUTE);
	}

	public OperationBehaviorConfiguration[] getOperations() {
		return findChildren(OperationBehaviorConfiguration.class, new OperationBehaviorConfiguration[0]);
	}

	/**
	 * The operation of the given id, or null.
	 */
	public OperationBehaviorConfiguration getOperation(String id) {
		return findChildWithId(OperationBehaviorConfiguration.class, id);
	}
}
