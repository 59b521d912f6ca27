package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The behavior of an operation for a role: &lt;operation id="..."&gt; with its
 * &lt;preconditions&gt; and &lt;followup-actions&gt;.
 */
public class OperationBehaviorConfiguration extends OperationConfiguration implements IBehaviorConfiguration {

	public OperationBehaviorConfiguration(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * The child elements (preconditions, followup-actions ...), in document order.
	 */
	public IProcessConfigurationElement[] getElements() {
		return getChildren();
	}
}
