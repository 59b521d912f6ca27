/*
 * Development-line configuration builder that claims a development-line element in the empty
 * namespace or the process namespace.
 */
package com.ibm.team.process.internal.service.migration.RTC1.model;

import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfigurationBuilder;

public class RTC1DevelopmentLineConfigurationBuilder extends DevelopmentLineConfigurationBuilder {

	public boolean handlesElement(String namespaceURI, String localName, String qName) {
		// The qualified name is ignored; only the local name and the namespace decide the match.
		if (localName.equals("development-line") && //$NON-NLS-1$
				(namespaceURI.equals("") || //$NON-NLS-1$
					namespaceURI.equals("http://com.ibm.team.process"))) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
}
