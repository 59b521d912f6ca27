package com.ibm.team.process.internal.common.model.state;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The iteration types a process state defines, &lt;iteration-types&gt;.
 */
public class IterationTypeDefinitions extends AbstractElement {

	public IterationTypeDefinitions(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * The iteration types, in document order.
	 */
	public IterationTypeDefinition[] getDefinitions() {
		return findChildren(IterationTypeDefinition.class, new IterationTypeDefinition[0]);
	}
}
