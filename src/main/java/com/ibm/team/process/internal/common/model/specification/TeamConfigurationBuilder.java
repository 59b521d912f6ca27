/*
 * Builds the team-configuration section, which ProcessSpecificationBuilder offers. handlesElement
 * matches it by namespace and local name, createElement makes the TeamConfigurationElement, and
 * childStart supplies the builders for its nested sections. Through
 * DevelopmentLineConfigurationBuilder, each timeline inside becomes a DevelopmentLineConfiguration
 * that TeamConfigurationElement.getDevelopmentLineConfigurations collects by class.
 */
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.customization.IterationTypeConfigurationBuilder;
import com.ibm.team.process.internal.common.model.settings.BehaviorBuilder;
import com.ibm.team.process.internal.common.model.settings.PermissionsBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds &lt;team-configuration&gt;: its permissions, behavior, timelines and iteration types are
 * typed, other children are generic.
 */
public class TeamConfigurationBuilder extends AbstractElementBuilder {

	public static final String TEAM_CONFIGURATION_ELEMENT = "team-configuration"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(TEAM_CONFIGURATION_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new TeamConfigurationElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// The iteration type builder comes from the customization package, while the other three
		// come from settings or this package; all four are new instances for each child element.
		return typedOrGeneric(uri, localName, qName, new PermissionsBuilder(), new BehaviorBuilder(), new DevelopmentLineConfigurationBuilder(), new IterationTypeConfigurationBuilder());
	}
}
