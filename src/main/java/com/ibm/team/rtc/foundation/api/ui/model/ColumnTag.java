package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.lang.DojoObject;

/** Specification of the columns a specific entry is used in.<br>
 * <br>
 * Instances of this class should be shared as much as possible in order to reduce memory consumption. <br>
 * <br>
 * */
public class ColumnTag extends DojoObject implements IViewEntryTag<Void> {

	/**
	 * Shared by reference rather than copied, since equals is identity.
	 */
	private final IPropertyColumnList fPropertyColumns;
	private final IColumnList[] fHeaders;
	/** Creates a new column tag with the specified property columns and headers.<br>
	 * <br>
	 * @param propertyColumns a list of property columns representing the entries' properties. May be {@code null}.<br>
	 * @param headers an array of other headers that should be shown for the entry.
	 */
	public ColumnTag(IPropertyColumnList propertyColumns, IColumnList[] headers) {
		this.fPropertyColumns= propertyColumns;
		// The array is stored as passed, so later changes to it by the caller show through
		// getHeaders.
		this.fHeaders= headers;
	}
	@Override
	public Void getValue() {
		// This tag carries no value of its own; its data is read through getPropertyColumns and
		// getHeaders.
		return null;
	}
	public IPropertyColumnList getPropertyColumns() {
		return this.fPropertyColumns;
	}
	public IColumnList[] getHeaders() {
		return this.fHeaders;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality is identity, so two tags built from the same columns are still different tags.
		// Reuse one instance wherever entries should share a tag.
		return this == obj;
	}
	
}
