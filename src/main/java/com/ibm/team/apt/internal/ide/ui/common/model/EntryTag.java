package com.ibm.team.apt.internal.ide.ui.common.model;

/**
 * A tag of an outline entry, with a value: the foundation's entry tag under the name the plan
 * outline's files use.
 */
public class EntryTag<V> extends com.ibm.team.rtc.foundation.api.ui.tags.EntryTag<V> {

	public EntryTag(V value) {
		super(value);
	}
}
