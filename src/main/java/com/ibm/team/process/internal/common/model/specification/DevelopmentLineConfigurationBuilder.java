/*
 * Plugs the timeline element of a team configuration into the SAX-driven model build. A parent
 * builder asks handlesElement whether it owns an element, createElement then makes the
 * DevelopmentLineConfiguration node under the given parent, and childStart picks a builder for
 * each nested element. The element is matched through isProcessElement on the namespace URI and
 * local name, so the prefixed qName plays no part.
 */
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.settings.BehaviorBuilder;
import com.ibm.team.process.internal.common.model.settings.IterationConfigurationBuilder;
import com.ibm.team.process.internal.common.model.settings.PermissionsBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds the configuration of a development line, &lt;timeline id="..."&gt;: its permissions,
 * behavior and iterations.
 */
public class DevelopmentLineConfigurationBuilder extends AbstractElementBuilder {

	/**
	 * DevelopmentLineStateBuilder uses the same local name; the parent decides which builder runs,
	 * since TeamConfigurationBuilder offers this one and ProcessStateBuilder offers the state
	 * builder.
	 */
	public static final String DEVELOPMENT_LINE_ELEMENT = "timeline"; //$NON-NLS-1$

	public boolean handlesElement(String uri, String localName, String qName) {
		return isProcessElement(DEVELOPMENT_LINE_ELEMENT, uri, localName);
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new DevelopmentLineConfiguration(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// New builder instances are created for every child, so no builder state carries over from
		// one child element to the next.
		return typedOrGeneric(uri, localName, qName, new PermissionsBuilder(), new BehaviorBuilder(), new IterationConfigurationBuilder());
	}
}
