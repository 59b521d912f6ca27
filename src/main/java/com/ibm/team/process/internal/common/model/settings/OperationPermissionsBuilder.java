/*
 * Builds the operation entries of a permissions role. It accepts the same two tag names as
 * OperationBehaviorBuilder but produces OperationPermissionsConfiguration, whose getAction and
 * getActions read the typed action children. PermissionsRoleBuilder hands out this builder, so for
 * an <operation> tag the parent builder picks the model type, not the tag name.
 */
package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds the &lt;operation&gt; (or, in a project configuration, &lt;project-operation&gt;) of a
 * permissions role: its &lt;action&gt; children are typed.
 */
public class OperationPermissionsBuilder extends AbstractElementBuilder {

	public static final String OPERATION_ELEMENT = "operation"; //$NON-NLS-1$
	public static final String PROJECT_OPERATION_ELEMENT = "project-operation"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(OPERATION_ELEMENT, uri, localName) || isProcessElement(PROJECT_OPERATION_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new OperationPermissionsConfiguration(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// Only <action> is typed here, and each action child gets a fresh PermissionActionBuilder,
		// which recurses into deeper actions.
		return typedOrGeneric(uri, localName, qName, new PermissionActionBuilder());
	}
}
