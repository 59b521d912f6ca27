/*
 * Holds one enumeration value as an id and display label fixed at construction, plus an icon URL
 * that starts null until setIconUrl is called.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.DojoObject;

public class EnumerationAttribute extends DojoObject {
	private String _id;
	private String _label;
	
	private String _iconUrl = null;

	public EnumerationAttribute(String id, String label) {
		this._id = id;
		this._label = label;
	}

	public String getId() {
		return _id;
	}

	public String getLabel() {
		return _label;
	}

	public String getIconUrl() {
		return _iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this._iconUrl = iconUrl;
	}

}
