/*
 * Builder that accepts any element and turns it into a BasicElement; other builders use its shared
 * instances as fallbacks.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class BasicElementBuilder extends AbstractElementBuilder {

    public final static BasicElementBuilder INSTANCE = new BasicElementBuilder();
    /**
     * Shared fallback builder whose characters override ignores text instead of rejecting it as
     * the inherited method does.
     */
    public final static NoElementBuilder noElementBuilder = new NoElementBuilder() {
    	public void characters(char[] buf, int start, int count, BuildContext context) throws SAXParseException {
    		// do nothing
    	}
    };

    @Override
	protected AbstractElement createElement(AbstractElement current, String uri, String localName,
            Attributes attributes) {
        return new BasicElement(current, uri, localName, attributes);
    }

	@Override
	public boolean handlesElement(String uri, String localName, String name) {
		return true;
	}
}
