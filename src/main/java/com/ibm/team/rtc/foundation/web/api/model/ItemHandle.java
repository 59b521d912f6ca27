/*
 * Holds an item id and an optional state id, neither of which changes after construction. Two
 * handles are equal only when both ids match under JDojoX.isEqual. A null or empty item id is
 * logged but still accepted.
 */
package com.ibm.team.rtc.foundation.web.api.model;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojox.util.IEqualable;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.api.common.model.IItemHandle;

public class ItemHandle extends DojoObject implements IItemHandle, IEqualable {

	private final String _itemId;
	private final String _stateId;

	@Overload
	public ItemHandle(String itemId) {
		this(itemId, (String) JSConstants.VOID);
	}

	public ItemHandle(String itemId, String stateId) {
		if(itemId == null || itemId == "") { //Items with empty IDs should not be pushed to client
			Console.warn("This should not happen - Item Id should not be null or empty ");
		}
		_itemId = itemId;
		// A missing state id is stored as null.
		_stateId = (stateId != null) ? stateId : null;
	}

	@Override
	public String getItemId() {
		return _itemId;
	}

	@Override
	public String getStateId() {
		return _stateId;
	}

	public boolean sameItemId(IItemHandle other) {
		return (other != null && JDojoX.isEqual(_itemId, other.getItemId()));
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof IItemHandle))
			return false;
		IItemHandle other = (IItemHandle) o;
		if (!sameItemId(other))
			return false;
		// Handles with the same item id but different state ids, for example one null and one set,
		// are unequal.
		return JDojoX.isEqual(_stateId, other.getStateId());
	}
}
