/*
 * Builder for the initialization element. It creates a Beta1Initialization and routes
 * configuration children to a shared Beta1ConfigurationBuilder. When the build context carries the
 * ITERATION_STRUCTURE_ONLY directive, every child is instead handed to a NoElementBuilder, so none
 * reaches the configuration builder.
 */
package com.ibm.team.process.internal.service.migration.beta1.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.common.model.NoElementBuilder;
import com.ibm.team.process.internal.service.migration.beta1.model.Beta1ModelElements;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class Beta1InitializationBuilder extends AbstractElementBuilder {

	private final static AbstractElementBuilder fgConfigurationBuilder = new Beta1ConfigurationBuilder();
	private final static AbstractElementBuilder fgNoElementBuilder = new NoElementBuilder(); 

	public boolean handlesElement(String uri, String localName, String qName) {
		// Requires a matching local name, and the element must be unqualified or in the process
		// namespace.
		if (localName.equals(Beta1ModelElements.INITIALIZATION_ELEMENT) && (uri.equals("") || uri.equals(Beta1ModelElements.NAMESPACE_URI))) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes, BuildContext context) {
		return new Beta1Initialization(current, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// Any non-null value for the directive counts as set. Because this check comes first, it
		// overrides both the configuration builder and the inherited fallback.
		Object skip = context.getDirective(ElementBuilderDirectives.ITERATION_STRUCTURE_ONLY);
		if (skip != null)
			return fgNoElementBuilder;
		
		if (fgConfigurationBuilder.handlesElement(uri, localName, qName))
			return fgConfigurationBuilder;
		return super.childStart(uri, localName, qName, attributes, context);
	}

}
