/*
 * Base history-entry behaviour: orders entries by delivery time and derives snapshot and baseline
 * status from the subclass's static namespace and baseline handle.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;

import org.eclipse.core.runtime.PlatformObject;

public abstract class AbstractHistoryEntry extends PlatformObject implements IHistoryEntry {
	public AbstractHistoryEntry() {
		
	}
	
	public int compareTo(Object o) {
		if (o instanceof IHistoryEntry) {
            IHistoryEntry other = (IHistoryEntry) o;
            return getDeliveryTime().compareTo(other.getDeliveryTime());
        }
        // An object that is not an IHistoryEntry compares as equal and returns 0.
        return 0;
	}
	
	public boolean hasSnapshot() {
		return getStaticNamespace().hasVersionableTree();
	}

	public boolean isBaseline() {
		return !getBaselineHandle().isNull();
	}
}
