/*
 * Implements item handles that hold either separate parts (type, item id, optional state id) or
 * one string of the form type;itemId[;stateId]. Whichever side is missing is derived on first
 * request and cached in the fields. The factories choose the form: the item and state variants
 * fill in the parts, while fromHandle keeps only the string. The getters find positions in the
 * string through two cached semicolon indexes that they share.
 */
package com.ibm.team.apt.api.common;

import com.ibm.jdojo.lang.DojoObject;

public final class UIItemHandle<T extends IUIItem> extends DojoObject implements IUIItemHandle<T> {
	
	// static
	
	private static final char fgSeparatorChar = ';';
	
	public static <T extends IUIItem> IUIItemHandle<T> itemHandleFrom(ItemType typeId, String itemId) {
		return new UIItemHandle<T>(typeId, itemId, null, null);
	}
	
	public static <T extends IUIItem> IUIItemHandle<T> stateHandleFrom(ItemType type, String itemId, String stateId) {
		return new UIItemHandle<T>(type, itemId, stateId, null);
	}
	
	public static <T extends IUIItem> IUIItemHandle<T> itemHandleFor(T item) {
		return new UIItemHandle<T>(item.getItemType(), item.getItemId(), null, null);
	}
	
	public static <T extends IUIItem> IUIItemHandle<T> stateHandleFor(T item) {
		return new UIItemHandle<T>(item.getItemType(), item.getItemId(), item.getStateId(), null);
	}

	/**
	 * A handle of the given type and id; the state id may be null for a handle without state.
	 */
	public static <T extends IUIItem> IUIItemHandle<T> create(ItemType type, String itemId, String stateId) {
		return stateHandleFrom(type, itemId, stateId);
	}

	/**
	 * A handle of the given type and id, without state id.
	 */
	public static <T extends IUIItem> IUIItemHandle<T> stateless(ItemType type, String itemId) {
		return itemHandleFrom(type, itemId);
	}

	/**
	 * The item handle of the given item (type and id, no state id), or null for a null item.
	 */
	public static <T extends IUIItem> IUIItemHandle<T> fromItem(T item) {
		if (item == null) {
			return null;
		}
		return itemHandleFor(item);
	}

	public static <T extends IUIItem> IUIItemHandle<T> fromHandle(String value) {
		if (value == null) {
			return null;
		}
		return new UIItemHandle<T>(null, null, null, value);
	}
	
	// member
	
	// lazy initialized
	private ItemType fType;
	private String fUuid;
	private String fStateId;
	private String fHandleValue;
	
	private UIItemHandle(ItemType type, String uuid, String stateId, String value) {
		// Either a type and an id, or a handle string, must be given; each getter parses
		// fHandleValue only while its own field is still null.
		assert ((type != null && uuid != null) || value != null);
		this.fType = type;
		this.fUuid = uuid;
		this.fStateId = stateId;
		this.fHandleValue = value;
	}
	
	/**
	 * Parses the text before the first semicolon: "1;abc;s1" gives the key "1", which
	 * ItemType.fromString maps to Contributor.
	 */
	public ItemType getType() {
		if (fType == null) {
			int to = indexFirstSemiColon();
			String typeName = fHandleValue.substring(0, to);
			fType = ItemType.fromString(typeName);
		}
		return fType;
	}

	public String getItemId() {
		if (fUuid == null) {
			int from = indexFirstSemiColon();
			int to = indexSecondSemiColon();
			// A negative second index means there is no state segment, so the id runs to the end:
			// "1;abc" gives abc, and "1;abc;s1" gives the range 2 to 5, also abc.
			to = to < 0 ? fHandleValue.length() : to;
			fUuid = fHandleValue.substring(from + 1, to);
		}
		return fUuid;
	}
	
	public String getUuid() {
		return getItemId();
	}

	public String getStateId() {
		// A null result is never stored, so a stateless handle repeats these checks on each call;
		// "1;abc;s1" gives s1.
		if (fStateId == null) {
			if (fHandleValue == null) {
				return null;
			}
			int from = indexSecondSemiColon();
			if (from < 0) {
				return null;
			}
			fStateId = fHandleValue.substring(from + 1);
		}
		return fStateId;
	}
	
	public String getHandleValue() {
		return getHandleValue1(false /* namespace */);
	}

	public String toString() {
		return getHandleValue1(true /* namespace */);
	}

	/**
	 * Builds type;itemId[;stateId] once and caches it, using the ordinal for the type, e.g. 1;abc,
	 * or the qualified name when verbose. Whichever of getHandleValue and toString runs first
	 * fixes the string both return from then on, and a handle made from a string returns that
	 * string unchanged.
	 */
	private String getHandleValue1(boolean verbose) {
		if (fHandleValue == null) {
			String type = verbose ? getType().getQualifiedName() : String.valueOf(getType().ordinal());
			fHandleValue = type + String.valueOf(fgSeparatorChar) + getItemId();
			if (getStateId() != null) {
				fHandleValue += ";" + getStateId();
			}
		}
		return fHandleValue;
	}
	
	// lazy cache
	private int fIndex1 = -1;
	
	/**
	 * The value -1 marks the index as not computed yet, so a string with no semicolon is searched
	 * again on every call.
	 */
	private int indexFirstSemiColon() {
		if (fIndex1 == -1) {
			fIndex1 = fHandleValue.indexOf(fgSeparatorChar);
		}
		return fIndex1;
	}

	// lazy cache (-1 means not set, -2 no state id)
	private int fIndex2 = -1;

	private int indexSecondSemiColon() {
		if (fIndex2 == -1) {
			int index1 = indexFirstSemiColon();
			// Searches after the first semicolon: in "1;abc;s1" the first one is at 1 and this
			// finds 5.
			int index2 = fHandleValue.indexOf(fgSeparatorChar, index1 + 1);
			if (index2 < 0) {
				fIndex2 = -2; // set to no state id
			} else {
				fIndex2 = index2;
			}
		}
		return fIndex2;
	}

}
