package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The configuration of one operation, &lt;operation id="..."&gt; or &lt;project-operation
 * id="..."&gt;, for a role in a permissions or behavior block.
 */
public abstract class OperationConfiguration extends ProcessConfiguration {

	public OperationConfiguration(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}
}
