/*
 * Holds one item reference as an id, label, optional icon URL and archived flag; only the icon URL
 * and archived flag can change after construction.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.DojoObject;

public class ItemAttribute extends DojoObject {

	private String _id;

	private String _label;

	private String _iconUrl = null;

	private boolean _isArchived = false;

	public ItemAttribute(String id, String label) {
		// A null id is stored as an empty string, so getId never returns null.
		this._id = id != null ? id : "";
		this._label = label;
	}

	public String getLabel() {
		return _label;
	}

	public String getId() {
		return _id;
	}

	public String getIconUrl() {
		return _iconUrl;
	}

	public boolean isArchived() {
		return _isArchived;
	}

	public void setIconUrl(String iconUrl) {
		this._iconUrl = iconUrl;
	}

	public void setIsArchived(boolean isArchived) {
		this._isArchived = isArchived;
	}

}
