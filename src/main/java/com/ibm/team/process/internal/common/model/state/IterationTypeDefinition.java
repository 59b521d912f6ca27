package com.ibm.team.process.internal.common.model.state;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * One iteration type of a process state, &lt;iteration-type id="..." name="..."&gt;. Iterations
 * refer to it by its id in their "iterationType" attribute.
 */
public class IterationTypeDefinition extends AbstractElement {

	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	public IterationTypeDefinition(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * The value of the "id" attribute.
	 */
	public String getTypeId() {
		return getAttribute(ID_ATTRIBUTE);
	}

	/**
	 * The value of the "name" attribute, or null.
	 */
	public String getTypeName() {
		return getAttribute(NAME_ATTRIBUTE);
	}
}
