package com.ibm.team.enterprise.systemdefinition.common.util;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;

/**
 * Generates the strings written to debug traces for system definition items.
 */
public class SystemDefinitionLogString {

	private static final String nullString = "null"; //$NON-NLS-1$

	/**
	 * Returns the trace string of a system definition: its name followed by its item UUID.
	 * 
	 * @param o the system definition, may be <code>null</code>.
	 * @return <code>"name (uuid)"</code>, or <code>"null"</code> when the argument is <code>null</code>.
	 */
	public static String valueOf(ISystemDefinition o) {
		if (o == null) {
			return nullString;
		}
		String uuid = (o.getItemId() == null) ? nullString : o.getItemId().getUuidValue();
		return String.valueOf(o.getName()) + " (" + uuid + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
