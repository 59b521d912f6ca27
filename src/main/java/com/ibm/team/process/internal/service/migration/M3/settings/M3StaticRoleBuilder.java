/*
 * Builder for role elements inside the M3 static section. It creates an M3RoleElement and sends
 * children accepted by its static-configuration builder there. Any other child falls to the
 * inherited childStart. The ITERATION_STRUCTURE_ONLY directive diverts all children to a
 * NoElementBuilder.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.common.model.NoElementBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class M3StaticRoleBuilder extends AbstractElementBuilder {

	/**
	 * This class holds its own static instance, separate from the one in
	 * M3StaticConfigurationsBuilder.
	 */
	private static final AbstractElementBuilder fgStaticConfigurationBuilder = new M3StaticConfigurationBuilder();
	private static final AbstractElementBuilder fgNoElementBuilder = new NoElementBuilder();

	@Override
	public boolean handlesElement(String uri, String localName, String qName) {
		// Uses the same unqualified-or-process-namespace test as the static builder, here with the
		// local name role.
		if (localName.equals("role") && (uri.equals("") || uri.equals("http://com.ibm.team.process"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		}
		return false;
	}

	protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes, BuildContext context) {
		return new M3RoleElement(current, uri, localName, attributes, context);
	}

	@Override
	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// Any non-null directive value short-circuits before the name checks.
		Object skip = context.getDirective(ElementBuilderDirectives.ITERATION_STRUCTURE_ONLY);
		if (skip != null)
			return fgNoElementBuilder;
		
		if (fgStaticConfigurationBuilder.handlesElement(uri, localName, qName))
			return fgStaticConfigurationBuilder;

		return super.childStart(uri, localName, qName, attributes, context);	
	}
	
}
