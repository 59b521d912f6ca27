/*
 * Builds the project-configuration section below the specification root, which
 * ProcessSpecificationBuilder offers. handlesElement matches it by namespace and local name,
 * createElement makes the ProjectConfigurationElement, and childStart supplies builders for the
 * nested sections. One of these is InitializationBuilder, whose InitializationElement node
 * getInitialization later finds by class.
 */
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import com.ibm.team.process.internal.common.model.settings.BehaviorBuilder;
import com.ibm.team.process.internal.common.model.settings.PermissionsBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds &lt;project-configuration&gt;: its &lt;data&gt;, &lt;permissions&gt;, &lt;behavior&gt; and
 * &lt;initialization&gt; are typed, its other children are generic.
 */
public class ProjectConfigurationBuilder extends AbstractElementBuilder {

	public static final String PROJECT_CONFIGURATION_ELEMENT = "project-configuration"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(PROJECT_CONFIGURATION_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new ProjectConfigurationElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// TeamConfigurationBuilder and DevelopmentLineConfigurationBuilder offer the same
		// permissions and behavior builders, so these sections are read the same way at each
		// level; every builder here is a new instance per child.
		return typedOrGeneric(uri, localName, qName, new DataBuilder(), new PermissionsBuilder(), new BehaviorBuilder(), new InitializationBuilder());
	}
}
