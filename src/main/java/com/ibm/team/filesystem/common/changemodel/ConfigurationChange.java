package com.ibm.team.filesystem.common.changemodel;

import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The changes of a configuration: at most one file change for each versionable.
 */
public final class ConfigurationChange {

	private final Map<SiloedItemId<IVersionable>, FileChange> changes;

	public ConfigurationChange() {
		this(Collections.<FileChange>emptyList());
	}

	public ConfigurationChange(Collection<FileChange> fileChanges) {
		Map<SiloedItemId<IVersionable>, FileChange> byItem = new LinkedHashMap<SiloedItemId<IVersionable>, FileChange>();
		for (FileChange next : fileChanges) {
			FileChange earlier = byItem.get(next.getSiloedItemId());
			byItem.put(next.getSiloedItemId(), earlier == null ? next : earlier.then(next));
		}
		this.changes = Collections.unmodifiableMap(byItem);
	}

	public Collection<FileChange> getChanges() {
		return changes.values();
	}

	public Map<SiloedItemId<IVersionable>, FileChange> getChangesByItem() {
		return changes;
	}

	public boolean isEmpty() {
		return changes.isEmpty();
	}

	/**
	 * The change that undoes this one.
	 */
	public ConfigurationChange reverse() {
		List<FileChange> reversed = new ArrayList<FileChange>(changes.size());
		for (FileChange next : changes.values()) {
			reversed.add(next.reverse());
		}
		return new ConfigurationChange(reversed);
	}

	/**
	 * This change followed by the given one: an item changed by both goes from its state before
	 * this change to its state after the given one.
	 */
	public ConfigurationChange merge(ConfigurationChange next) {
		List<FileChange> all = new ArrayList<FileChange>(changes.size() + next.changes.size());
		all.addAll(changes.values());
		all.addAll(next.changes.values());
		return new ConfigurationChange(all);
	}

	/**
	 * The given changes applied one after another, in the collection's order.
	 */
	public static ConfigurationChange merge(Collection<ConfigurationChange> toMerge) {
		ConfigurationChange result = new ConfigurationChange();
		for (ConfigurationChange next : toMerge) {
			result = result.merge(next);
		}
		return result;
	}
}
