/*
 * Adds a label, an icon URL and an archived flag to an item handle, with chainable setters for the
 * last two. Equality requires the handle's item id check to pass and then the same label; the icon
 * URL and the archived flag are ignored.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojox.util.IEqualable;

public class Item extends ItemHandle implements IEqualable {

	public static final String DEFAULT_ITEM_ID = "";

	private String _label;

	private String _iconUrl;

	private boolean _isArchived;

	public Item(String itemId, String label) {
		// A null item id becomes DEFAULT_ITEM_ID, and the state id is always null.
		super((itemId != null) ? itemId : DEFAULT_ITEM_ID, null);
		this._label = label;
	}

	public String getLabel() {
		return this._label;
	}

	public String getIconUrl() {
		return this._iconUrl;
	}

	public boolean isArchived() {
		return this._isArchived;
	}

	public Item setIconUrl(String iconUrl) {
		this._iconUrl = iconUrl;
		
		return this;
	}

	public Item setIsArchived(boolean isArchived) {
		this._isArchived = isArchived;
		return this;
	}

	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		} else if (o instanceof Item) {
			Item other = (Item) o;

			if (this._label == other._label) {
				return true;
			}
			else {
				return false;
			}
		} else {
			return false;
		}
	}
}
