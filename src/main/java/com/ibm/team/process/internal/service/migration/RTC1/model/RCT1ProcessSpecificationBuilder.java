/*
 * Root builder for parsing a process specification. It gives the first team-configuration element
 * to a builder whose development-line children use the migration builders, and leaves every other
 * child to the inherited handling.
 */
package com.ibm.team.process.internal.service.migration.RTC1.model;

import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class RCT1ProcessSpecificationBuilder extends ProcessSpecificationBuilder {
	private AbstractElementBuilder fTeamConfigurationBuilder= new RTC1TeamConfigurationBuilder();

	public AbstractElementBuilder childStart(String namespaceURI, String localName, String qName, Attributes attributes, BuildContext d) throws SAXParseException {
		// The field is set to null once it is handed out, so only the first matching element gets
		// this builder and later matches fall through to the superclass.
		if (fTeamConfigurationBuilder != null && fTeamConfigurationBuilder.handlesElement(namespaceURI, localName, qName)) {
			AbstractElementBuilder b= fTeamConfigurationBuilder;
			fTeamConfigurationBuilder= null;
			return b;
		}
		return super.childStart(namespaceURI, localName, qName, attributes, d);
	}
}
