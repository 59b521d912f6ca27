/*
 * Base for iteration elements in a parsed element tree. Subclasses supply the id, name and child
 * iterations. This class walks the parent links from getParentElement to find the enclosing
 * iteration or development line.
 */
package com.ibm.team.process.internal.service.migration.beta1.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

public abstract class Beta1AbstractIterationConfiguration extends AbstractElement {

	protected Beta1AbstractIterationConfiguration(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public abstract String getId();

	public abstract String getIterationName();
	
	/**
	 * Looks only at the immediate parent. An iteration whose parent is not itself an iteration
	 * yields null, and no further ancestors are searched.
	 */
	public Beta1AbstractIterationConfiguration getParentIteration() {
		AbstractElement element = getParentElement();
		if (element instanceof Beta1AbstractIterationConfiguration)
			return (Beta1AbstractIterationConfiguration) element;
		return null;
	}
	
	public Beta1DevelopmentLineConfigurationElement getDevelopmentLine() {
		AbstractElement element = getParentElement();
		// Climbs one ancestor at a time. Reaching a null parent without meeting a development line
		// throws, so every caller may assume a non-null result.
		while (element != null) {
			if (element instanceof Beta1DevelopmentLineConfigurationElement)
				return (Beta1DevelopmentLineConfigurationElement)element;
			element = element.getParentElement();
		}
		throw new IllegalStateException("Iteration is not parented by a development line"); //$NON-NLS-1$
	}
	
	public abstract Beta1AbstractIterationConfiguration[] getChildIterations();
}
