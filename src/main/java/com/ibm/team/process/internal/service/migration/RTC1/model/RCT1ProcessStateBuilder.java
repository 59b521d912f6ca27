/*
 * Root builder for parsing process state. It sends development-line elements to the migration
 * state builder and every other child to the inherited handling.
 */
package com.ibm.team.process.internal.service.migration.RTC1.model;

import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.state.ProcessStateBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class RCT1ProcessStateBuilder extends ProcessStateBuilder {

	public RCT1ProcessStateBuilder() {
	}

	public AbstractElementBuilder childStart(String namespaceURI, String localName, String qName, Attributes attributes, BuildContext d) throws SAXParseException {
		// A fresh builder is made on each child start, so development lines share no builder
		// state; it is thrown away when the element does not match.
		AbstractElementBuilder b= new RTC1DevelopmentLineStateBuilder();
		if (b.handlesElement(namespaceURI, localName, qName)) {
			return b;
		}
		return super.childStart(namespaceURI, localName, qName, attributes, d);
	}
}
