package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * StartBuilder sits above the document root. The root element (for example <TextContent>) arrives as its child
 * and is handed to the given root builder (for example TextContentBuilder).
 */
public class StartBuilder extends AbstractElementBuilder {
	/**
	 * Builder that receives the root element. It must recognise the expected root tag through
	 * handlesElement, or the root is never passed to it.
	 */
	private AbstractElementBuilder fRootBuilder;

	public StartBuilder(AbstractElementBuilder rootBuilder) {
		fRootBuilder = rootBuilder;
	}

	@Override
	public boolean handlesElement(String uri, String localName, String qName) {
		// We don't care about handling this element since we are delegating to the given root builder
		return false;
	}

	@Override
	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes,
			BuildContext context) throws SAXParseException {
		// The root builder gets the element only if it accepts it. Any other root element falls
		// back to the inherited childStart instead.
		if (fRootBuilder.handlesElement(uri, localName, qName)) { //Handles the root element, e.g. <TextContent>
			return fRootBuilder;
		} else {
			return super.childStart(uri, localName, qName, attributes, context);
		}
	}
}
