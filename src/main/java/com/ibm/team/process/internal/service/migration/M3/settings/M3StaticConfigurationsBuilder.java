/*
 * Builder for the static element in the M3 settings format. It creates an M3StaticConfigurations
 * and sends each child to a role builder, a static-configuration builder or the inherited
 * childStart. As in the beta1 initialization builder, the ITERATION_STRUCTURE_ONLY directive
 * diverts every child to a NoElementBuilder. Element and namespace names are written here as
 * literals rather than taken from constants.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.common.model.NoElementBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class M3StaticConfigurationsBuilder extends AbstractElementBuilder {

	private static final AbstractElementBuilder fgStaticConfigurationBuilder = new M3StaticConfigurationBuilder();
	private static final AbstractElementBuilder fgStaticRoleBuilder = new M3StaticRoleBuilder();
	private static final AbstractElementBuilder fgNoElementBuilder = new NoElementBuilder();

	@Override
	public boolean handlesElement(String uri, String localName, String qName) {
		// Matches the local name static when the element is unqualified or in the process
		// namespace. equals is called on both arguments, so neither may be null.
		if (localName.equals("static") && (uri.equals("") || uri.equals("http://com.ibm.team.process"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		}
		return false;
	}

	protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes, BuildContext context) {
		return new M3StaticConfigurations(current, uri, localName, attributes, context);
	}

	@Override
	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// The directive is checked before any name test. While it is present, no role or
		// configuration child reaches its builder.
		Object skip = context.getDirective(ElementBuilderDirectives.ITERATION_STRUCTURE_ONLY);
		if (skip != null)
			return fgNoElementBuilder;
		
		// Roles are tested before static configurations, and the first builder that accepts the
		// child gets it.
		if (fgStaticRoleBuilder.handlesElement(uri, localName, qName)) 
			return fgStaticRoleBuilder;
		
		if (fgStaticConfigurationBuilder.handlesElement(uri, localName, qName))
			return fgStaticConfigurationBuilder;
		
		return super.childStart(uri, localName, qName, attributes, context);	
	}

}
