/*
 * Builds an initialization element into an M3Initialization and chooses how its children are
 * built. When the BuildContext carries the ITERATION_STRUCTURE_ONLY directive, every child goes to
 * a NoElementBuilder rather than becoming a configuration point; otherwise operation, event,
 * configuration-data and the two static kinds go to M3ConfigurationBuilder.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.common.model.NoElementBuilder;
import com.ibm.team.process.internal.service.migration.M3.model.M3ModelElements;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * A builder for <initialization> elements
 */
public class M3InitializationBuilder extends AbstractElementBuilder {

	/**
	 * Both builders are static, so one instance of each is shared by every initialization element
	 * parsed.
	 */
	private final static AbstractElementBuilder fgConfigurationBuilder = new M3ConfigurationBuilder();
	private final static AbstractElementBuilder fgNoElementBuilder = new NoElementBuilder();
	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.common.model.AbstractBuilder#handlesElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean handlesElement(String uri, String localName, String qName) {
		// Accepts initialization only with an empty namespace URI or NAMESPACE_URI.
		if (localName.equals(M3ModelElements.INITIALIZATION_ELEMENT)
				&& (uri.equals("") || uri.equals(M3ModelElements.NAMESPACE_URI))) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.common.model.AbstractElementBuilder#createElement(com.ibm.team.process.internal.common.model.AbstractElement, java.lang.String, java.lang.String, org.xml.sax.Attributes, com.ibm.team.process.internal.common.model.BuildContext)
	 */
	protected AbstractElement createElement(AbstractElement current, String uri, String localName,
			Attributes attributes, BuildContext context) {
		return new M3Initialization(current, uri, localName, attributes, context);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.common.model.AbstractElementBuilder#childStart(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes, com.ibm.team.process.internal.common.model.BuildContext)
	 */
	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes,
			BuildContext context) throws SAXParseException {
		// Any non-null directive value counts, and it is checked before the element name, so even
		// an operation child goes to the NoElementBuilder while the directive is set.
		Object skip = context.getDirective(ElementBuilderDirectives.ITERATION_STRUCTURE_ONLY);
		if (skip != null) {
			return fgNoElementBuilder;
		} else if (fgConfigurationBuilder.handlesElement(uri, localName, qName)) {
			return fgConfigurationBuilder;
		}
		// Reached only without the directive, for names outside M3ProcessConfiguration.ELEMENTS.
		return super.childStart(uri, localName, qName, attributes, context);
	}
}
