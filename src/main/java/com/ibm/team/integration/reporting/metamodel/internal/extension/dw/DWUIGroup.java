/*
 * Treats the stored name as a message key and resolves it through DWMetaModelMessages for both the
 * name and the display name.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.dw;

import com.ibm.team.integration.reporting.metamodel.internal.extension.UIGroup;
import com.ibm.team.integration.reporting.model.messages.DWMetaModelMessages;

import java.util.Locale;

public class DWUIGroup extends UIGroup {

	public DWUIGroup(String name) {
		super(name);
	}

	@Override
	public String getName() {
		// Passes a null locale, leaving the locale choice to getClientString.
		return getDisplayName(null);
	}

	@Override
	public String getDisplayName(Locale locale) {
		return DWMetaModelMessages.getClientString(name, locale);
	}
}
