/*
 * Identifies an item by an item id and a state id, both fixed at construction, plus a URL that can
 * change later. Both sameItemId and equals look only at the item id, so handles that differ in
 * state id or URL still match.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.IEqualable;

public class ItemHandle extends DojoObject implements IEqualable {

	private final String _itemId;

	private final String _stateId;

	private String _url;

	public ItemHandle(String itemId, String stateId) {
		this._itemId = itemId;
		this._stateId = stateId;
	}

	public String getItemId() {
		return this._itemId;
	}

	public String getStateId() {
		return this._stateId;
	}

	public void setUrl(String url) {
		this._url = url;
	}

	public String getUrl() {
		return this._url;
	}

	public boolean sameItemId(ItemHandle other)
	{
		return this._itemId == other._itemId;
	}

	public boolean equals(Object o){
		if (o instanceof ItemHandle) {
			ItemHandle other = (ItemHandle) o;

			if (this._itemId == other._itemId) {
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
