/*
 * Represents an item reference as a semicolon-joined string of item type, item id and an optional
 * state id, and parses that string back. Equality and hashing compare the rebuilt string, so
 * fromValue("t;1") equals itemHandle("t", "1").
 */
package com.ibm.team.rtc.common.internal.service.web.items;

public class Handle {

	public static Handle fromValue(String value) {
		final String[] segments = value.split(";");
		return new Handle(segments);
	}

	public static Handle itemHandle(String itemType, String itemId) {
		return new Handle(new String[] { itemType, itemId });
	}

	public static Handle stateHande(String itemType, String itemId, String stateId) {
		return new Handle(new String[] { itemType, itemId, stateId });
	}

	private final String fItemType;
	private final String fItemId;
	private final String fStateId;

	private Handle(String[] segments) {
		this.fItemType = segments[0];
		this.fItemId = segments[1];
		// Fewer than two segments throw ArrayIndexOutOfBoundsException. Only exactly three
		// segments set a state id, so a value with four segments keeps none.
		this.fStateId = segments.length == 3 ? segments[2] : null;
	}

	public String getItemType() {
		return this.fItemType;
	}

	public String getItemId() {
		return this.fItemId;
	}

	public String getStateId() {
		return this.fStateId;
	}

	public String getHandleValue() {
		return (fStateId != null) ? String.format("%s;%s;%s", fItemType, fItemId, fStateId) : String.format("%s;%s", fItemType, fItemId);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof Handle)) {
			return false;
		} else {
			final String value = this.getHandleValue();
			return value.equals(((Handle) obj).getHandleValue());
		}
	}

	@Override
	public int hashCode() {
		return getHandleValue().hashCode();
	}

}
