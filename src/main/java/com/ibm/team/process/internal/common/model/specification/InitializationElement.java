/*
 * Tree node for an initialization element, created by InitializationBuilder; getOperations reads
 * back, as an array filled by findChildren, the operation children that builder typed.
 */
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorConfiguration;

import org.xml.sax.Attributes;

/**
 * The &lt;initialization&gt; of a project configuration: the operations run when the project
 * area is initialized.
 */
public class InitializationElement extends AbstractElement {

	public InitializationElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * The zero-length array passes the element type, so the result is an
	 * OperationBehaviorConfiguration[] without a cast.
	 */
	public OperationBehaviorConfiguration[] getOperations() {
		return findChildren(OperationBehaviorConfiguration.class, new OperationBehaviorConfiguration[0]);
	}
}
