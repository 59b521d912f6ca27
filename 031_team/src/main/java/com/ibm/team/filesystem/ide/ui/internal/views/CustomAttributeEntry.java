/*
 * Holds one name/value row of the custom attribute table and turns it into a search filter.
 */
package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.scm.common.dto.ICustomAttributeSearchFilter;

/**
* An entry in the custom attribute table.
*/
public class CustomAttributeEntry {
	
	private String name;
	private String value;

	/**
	 * A null value is stored as an empty string, and Windows line endings become bare newlines, so
	 * "x\r\ny" is kept as "x\ny".
	 */
	public CustomAttributeEntry(String name, String value) {
		this.name = name;
		if (value == null) {
			this.value = ""; //$NON-NLS-1$
		} else {
			String normalizedvalue = value.replace("\r\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			this.value = normalizedvalue;
		}
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * An empty value yields a filter that only requires the attribute to be present; any other
	 * value yields a filter that matches both name and value.
	 */
	public ICustomAttributeSearchFilter asCustomAttributeSearchFilter() {
		if (value == null || value.length() == 0) {
			return ICustomAttributeSearchFilter.FACTORY
					.hasAttribute(this.name);
		}
		return ICustomAttributeSearchFilter.FACTORY.attributeMatches(name,
				value);
	}
}
