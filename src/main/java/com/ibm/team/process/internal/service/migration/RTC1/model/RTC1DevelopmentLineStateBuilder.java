/*
 * Development-line state builder that accepts a development-line element either without a
 * namespace or in the process namespace.
 */
package com.ibm.team.process.internal.service.migration.RTC1.model;

import com.ibm.team.process.internal.common.model.state.DevelopmentLineStateBuilder;

public class RTC1DevelopmentLineStateBuilder extends DevelopmentLineStateBuilder {

	public boolean handlesElement(String namespaceURI, String localName, String qName) {
		if (localName.equals("development-line") && //$NON-NLS-1$
				(namespaceURI.equals("") || //$NON-NLS-1$
					namespaceURI.equals("http://com.ibm.team.process"))) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
}
