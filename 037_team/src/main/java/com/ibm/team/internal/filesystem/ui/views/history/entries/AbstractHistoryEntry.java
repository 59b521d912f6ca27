/*
 * Gives history entries shared defaults built on subclass getters. Entries order by delivery time,
 * a snapshot is reported when the static namespace has a versionable tree, and baseline status
 * comes from a non-null baseline handle.
 */
package com.ibm.team.internal.filesystem.ui.views.history.entries;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;

import org.eclipse.core.runtime.PlatformObject;

public abstract class AbstractHistoryEntry extends PlatformObject implements
		IHistoryEntry {

	public AbstractHistoryEntry() {
		super();
	}

	public int compareTo(Object o) {
		if (o instanceof IHistoryEntry) {
			IHistoryEntry other = (IHistoryEntry) o;
			return getDeliveryTime().compareTo(other.getDeliveryTime());
		}
		return 0;
	}

	public boolean hasSnapshot() {
		return getStaticNamespace().hasVersionableTree();
	}

	public boolean isBaseline() {
		return !getBaselineHandle().isNull();
	}

}
