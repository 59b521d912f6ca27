/*
 * Turns the <team-customization> tag into a TeamCustomizationElement and picks the builder of each
 * of its child tags. TeamCustomizationModel returns this builder as its root builder, so the
 * generator's handler offers the document's top tag to it. Child tags are tried against six typed
 * builders in the listed order, the first taker wins, and a tag none of them takes becomes a
 * generic configuration element.
 */
package com.ibm.team.process.internal.common.model.customization;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.settings.BehaviorBuilder;
import com.ibm.team.process.internal.common.model.settings.IterationConfigurationBuilder;
import com.ibm.team.process.internal.common.model.settings.PermissionsBuilder;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitionsBuilder;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfigurationBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds the root of a team customization, &lt;team-customization&gt;: its role definitions,
 * permissions, behavior, timelines, iterations and iteration types are typed, other children are generic.
 */
public class TeamCustomizationBuilder extends AbstractElementBuilder {

	public static final String TEAM_CUSTOMIZATION_ELEMENT = "team-customization"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(TEAM_CUSTOMIZATION_ELEMENT, uri, localName);
	}

	/**
	 * Called from the inherited start, which adds the returned element below the current element
	 * (for the top tag, the model's virtual root) and pushes it, so the elements built for later
	 * child tags attach to it.
	 */
	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new TeamCustomizationElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// Listing IterationTypeConfigurationBuilder here is what makes an <iteration-type> child
		// of the root an IterationTypeConfiguration, which getIterationTypeConfigurations then
		// finds.
		return typedOrGeneric(uri, localName, qName, new RoleDefinitionsBuilder(), new PermissionsBuilder(), new BehaviorBuilder(), new DevelopmentLineConfigurationBuilder(), new IterationConfigurationBuilder(), new IterationTypeConfigurationBuilder());
	}
}
