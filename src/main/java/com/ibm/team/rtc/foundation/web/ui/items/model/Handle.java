/*
 * Identifies an item by type and id, plus an optional state id, and keeps a joined string form
 * that uses the semicolon delimiter. Handles are built either from parts or by parsing that
 * string, and their fields are read through inline getters.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSStrings;

public class Handle extends DojoObject {
	
	public static final String DELIM = ";";

	private final String fItemType;
	private final String fItemId;
	private final String fStateId;
	private final String fHandleValue;
	
	public static Handle itemHandle(String itemType, String itemId) {
		return stateHandle(itemType, itemId, null);
	}
	
	public static Handle stateHandle(String itemType, String itemId, String stateId) {
		// A JavaScript undefined state id becomes null, so the handle string then has only two
		// parts.
		return new Handle(itemType, itemId, stateId != Undefined.VALUE() ? stateId : null, null);
	}
	
	public static Handle parseHandle(String handleValue) {
		// For example, "T;42;s1" splits into three parts and gives state id s1, while "T;42" gives
		// none. A parsed string is kept unchanged as the handle value.
		String[] parts = JSStrings.split(handleValue, Handle.DELIM);
		int len = parts.length;
		assert len >= 2;
		
		return new Handle(parts[0], parts[1], len == 3 ? parts[2] : null, handleValue);
	}
	
	@SuppressWarnings("unused")
	private Handle(String itemType, String itemId, String stateId, String handleValue) {
		fItemType = itemType;
		fItemId = itemId;
		fStateId = stateId;
		if (handleValue == null) {
			if (fStateId == null) {
				fHandleValue = fItemType + Handle.DELIM + fItemId;
			} else {
				fHandleValue = fItemType + Handle.DELIM + fItemId + Handle.DELIM + fStateId;
			}
		} else {
			fHandleValue = handleValue;
		}
	}
	
	@Inline("#{expression}.fItemType")
	public native String getItemType();
	
	@Inline("#{expression}.fItemId")
	public native String getItemId();
	
	@Inline("#{expression}.fStateId")
	public native String getStateId();
	
	@Inline("#{expression}.fHandleValue")
	public native String getHandleValue();
}
