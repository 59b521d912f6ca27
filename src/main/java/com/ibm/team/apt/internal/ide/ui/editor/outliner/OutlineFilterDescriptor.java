/*
 * Abstract base for named outline filters that hold an id, a label and a description. Subclasses
 * state through isFilterType which categories they belong to, and a filter may answer true for
 * several.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.EntryFilter;

public abstract class OutlineFilterDescriptor extends EntryFilter {

	public static enum FilterType {
		ALL,
		REGULAR,
		POST,
		TRANSIENT,
		TAGS
	}

	protected String fId;
	protected String fLabel;
	protected String fDescription;

	protected OutlineFilterDescriptor(String id, String label, String description) {
		fId = id;
		fLabel = label;
		fDescription = description;
	}

	public String getId() {
		return fId;
	}

	public String getLabel() {
		return fLabel;
	}

	public String getDescription() {
		return fDescription;
	}

	public abstract boolean isFilterType(FilterType filterType);

	@Override
	public boolean equals(Object o) {
		if (o instanceof OutlineFilterDescriptor) {
			OutlineFilterDescriptor ofd = (OutlineFilterDescriptor) o;
			// Two descriptors are equal when their ids match; any other object falls back to the
			// superclass equality.
			return fId.equals(ofd.getId());
		}
		return super.equals(o);
	}

}
