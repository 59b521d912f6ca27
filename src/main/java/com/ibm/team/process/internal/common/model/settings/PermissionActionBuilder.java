/*
 * Builds <action> tags into PermissionActionElement nodes and hands every nested <action> to a new
 * instance of itself. An action tree of any depth is therefore typed all the way down, which lets
 * getAction and getActions find the children at each level.
 */
package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds an &lt;action&gt; that a permission grants; an action may hold the actions below it.
 */
public class PermissionActionBuilder extends AbstractElementBuilder {

	public static final String ACTION_ELEMENT = "action"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(ACTION_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new PermissionActionElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// A fresh builder per child, so the depth of recursion follows the XML nesting.
		return typedOrGeneric(uri, localName, qName, new PermissionActionBuilder());
	}
}
