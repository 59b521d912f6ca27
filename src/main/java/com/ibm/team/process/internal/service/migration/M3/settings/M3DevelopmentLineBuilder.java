/*
 * Builds a development-line element into an M3DevelopmentLineConfiguration and picks the builder
 * for each of its children. Iteration children go to a shared M3IterationConfigurationBuilder,
 * children accepted by M3RoleBuilder go to a shared role builder, and anything else falls through
 * to the inherited childStart.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.service.migration.M3.model.M3ModelElements;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * A builder for development lines
 */
public class M3DevelopmentLineBuilder extends AbstractElementBuilder {
	/**
	 * Both child builders are static, so every development line in a parse reuses the same two
	 * instances.
	 */
	private final static AbstractElementBuilder fgIterationBuilder = new M3IterationConfigurationBuilder();
	private final static AbstractElementBuilder fgRoleBuilder = new M3RoleBuilder();
	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.common.model.AbstractBuilder#handlesElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean handlesElement(String uri, String localName, String qName) {
		// Accepts the local name development-line only when the namespace URI is empty or equals
		// NAMESPACE_URI; the same name in any other namespace is rejected.
		if (localName.equals(M3ModelElements.DEVELOPMENT_LINE_ELEMENT) &&
				(uri.equals("") || uri.equals(M3ModelElements.NAMESPACE_URI))) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.common.model.AbstractElementBuilder#createElement(com.ibm.team.process.internal.common.model.AbstractElement, java.lang.String, java.lang.String, org.xml.sax.Attributes, com.ibm.team.process.internal.common.model.BuildContext)
	 */
	protected AbstractElement createElement(AbstractElement current, String uri, String localName,
			Attributes attributes, BuildContext context) {
		return new M3DevelopmentLineConfiguration(current, uri, localName, attributes, context);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.common.model.AbstractElementBuilder#childStart(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes, com.ibm.team.process.internal.common.model.BuildContext)
	 */
	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes,
			BuildContext context) throws SAXParseException {
		// The iteration builder is asked first, so a name accepted by both builders would go to
		// the iteration builder.
		if (fgIterationBuilder.handlesElement(uri, localName, qName)) {
			return fgIterationBuilder;
		} else if (fgRoleBuilder.handlesElement(uri, localName, qName)) {
			return fgRoleBuilder;
		}
		// Children that neither builder accepts are left to the base class behaviour.
		return super.childStart(uri, localName, qName, attributes, context);
	}
}
