/*
 * A value object pairing a required identifier with a required label and an optional icon URL.
 * Identifier and label are fixed at construction, while the icon URL starts null and can be set
 * later through a chainable setter.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.IEqualable;
import com.ibm.team.workitem.api.common.IConfigurationItem;

public class ConfigurationItem extends DojoObject implements IConfigurationItem, IEqualable {
	
	private final String _identifier;
	private final String _label;
	private String _iconUrl;
	
	public ConfigurationItem(String identifier, String label) {
		// A null or empty identifier, or a null label, throws IllegalArgumentException; an empty
		// label is accepted.
		if((identifier == null) || (identifier == "")) {
			throw new com.ibm.jdojox.util.IllegalArgumentException("Identifier shoul not be null or empty");
		} else if(label == null) {
			throw new com.ibm.jdojox.util.IllegalArgumentException("Label shoul not be null");
		} else {
			this._identifier = identifier;
			this._label = label;
			this._iconUrl = null;
		}
	}

	@SuppressWarnings("hiding")
	public ConfigurationItem iconUrl(String iconUrl) {
		_iconUrl = iconUrl;
		return this; 
	}

	public String getIdentifier() {
		return _identifier;
	}

	public String getLabel() {
		return _label;
	}

	public String getIconUrl() {
		return _iconUrl;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof ConfigurationItem) {
			ConfigurationItem other = (ConfigurationItem)o;
			// Equality compares identifier and label only, so two items that differ just in icon
			// URL are equal.
			if((this._identifier == other._identifier) && (this._label == other._label)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
