/*
 * Entry builder for a <permissions> block. It creates the PermissionsElement and passes a new
 * PermissionsRoleBuilder for each child, which in turn hands out OperationPermissionsBuilder and
 * then PermissionActionBuilder, giving the chain permissions, role, operation, action.
 * IterationConfigurationBuilder is one place that hands out this builder.
 */
package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds &lt;permissions&gt;: its &lt;role&gt; children are typed, others are generic.
 */
public class PermissionsBuilder extends AbstractElementBuilder {

	public static final String PERMISSIONS_ELEMENT = "permissions"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(PERMISSIONS_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new PermissionsElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		return typedOrGeneric(uri, localName, qName, new PermissionsRoleBuilder());
	}
}
