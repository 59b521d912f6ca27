/*
 * Team configuration builder that sends development-line children to the migration configuration
 * builder and passes other elements to the inherited handling.
 */
package com.ibm.team.process.internal.service.migration.RTC1.model;

import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfigurationBuilder;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class RTC1TeamConfigurationBuilder extends TeamConfigurationBuilder {

	public AbstractElementBuilder childStart(String namespaceURI, String localName, String qName, Attributes attributes, BuildContext d) throws SAXParseException {
		// A new builder is created on each child start and is discarded unless handlesElement
		// accepts the element, which it does for both the empty and the process namespace.
		DevelopmentLineConfigurationBuilder b= new RTC1DevelopmentLineConfigurationBuilder();
		if (b.handlesElement(namespaceURI, localName, qName)) {
			return b;
		}
		return super.childStart(namespaceURI, localName, qName, attributes, d);
	}
}
