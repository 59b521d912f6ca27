/*
 * Carries the typed properties and item overrides that builders read while building or saving.
 * Properties are looked up by ValueKey, and any item property is swapped for a newer copy recorded
 * through updateItem, matched by item id. It also gathers process items with their optional
 * builders in a ProcessItemMap under BULK_PROCESS_SAVE, kept in insertion order with one entry per
 * item id.
 */
package com.ibm.team.rtc.common.internal.setup.builders;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BuildContext {
	public static final ValueKey<IProjectArea> PROJECT_AREA = new ValueKey<IProjectArea>(BuildContext.class.getName() + ".projectArea");
	public static final ValueKey<IDevelopmentLine> DEVELOPMENT_LINE = new ValueKey<IDevelopmentLine>(BuildContext.class.getName() + ".developmentLine");
	public static final ValueKey<IIterationHandle> ITERATION = new ValueKey<IIterationHandle>(BuildContext.class.getName() + ".iterationHandle");
	public static final ValueKey<ITeamArea> TEAM_AREA = new ValueKey<ITeamArea>(BuildContext.class.getName() + ".teamArea");	
	public static final ValueKey<ProcessItemMap> BULK_PROCESS_SAVE = new ValueKey<ProcessItemMap>(BuildContext.class.getName() + ".bulkProcessSave");
	
	private Map<ValueKey<?>, Object> fProperties;
	/* keep track of items that have been updated after they have been used in a build. */
	private Map<UUID, IItem> fUpdatedItems;
	
	public BuildContext() {
		fProperties = new HashMap<ValueKey<?>, Object>();
		fUpdatedItems = new HashMap<UUID, IItem>();
	}
	
	/**
	 * The property map is copied, so later setProperty calls stay local, but the updated-items map
	 * is shared, so updateItem on either context is seen by both.
	 */
	public BuildContext(BuildContext buildContext) {
		fProperties = new HashMap<ValueKey<?>, Object>(buildContext.fProperties);
		fUpdatedItems = buildContext.fUpdatedItems;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getProperty(ValueKey<T> property) {
		Object item = fProperties.get(property);
		// Only IItem values are checked against the overrides; other values and absent keys (null)
		// pass through unchanged.
		if( item instanceof IItem ) {
			IItem i = fUpdatedItems.get(((IItem)item).getItemHandle().getItemId());
			if( i != null ) {
				return (T)i;
			}
		}
		return (T) item;
	}
	
	public <T> BuildContext setProperty(ValueKey<T> key, T property) {
		fProperties.put(key, property);
		return this;
	}
	
	public <T> boolean isPropertySet( ValueKey<T> key ) {
		return fProperties.containsKey(key);
	}	
	
	public void updateItem( IItem item ) {
		// A later update of the same item id replaces the earlier one.
		fUpdatedItems.put(item.getItemHandle().getItemId(), item);
	}
	
	/* Gets the item with the most recent updates performed during the build. */
	@SuppressWarnings("unchecked")
	public <T extends IItem> T getUpdatedItem(T item ) {
		IItem result = fUpdatedItems.get(item.getItemHandle().getItemId());
		if (result != null) {
			return (T) result;
		}
		return item;
	}
	
	public <T extends IProcessItem> void addToBulkSave( T item, IArtifactBuilder<T> builder ) {
		ProcessItemMap property = getProperty(BuildContext.BULK_PROCESS_SAVE);
		// The map is created lazily on first use and then read back, so later calls on this
		// context add to the same map.
		if( property == null ) {
			setProperty(BuildContext.BULK_PROCESS_SAVE, new ProcessItemMap());
		}
		getProperty(BuildContext.BULK_PROCESS_SAVE).put(item, builder);
	}	

	public void addToBulkSave( IProcessItem item ) {
		addToBulkSave(item, null);
	}	
	
	public static class ProcessItemMap {
		private List<IProcessItem> fProcessItems = new LinkedList<IProcessItem>();
		private List<IArtifactBuilder<? extends IProcessItem>> fBuilders = new LinkedList<IArtifactBuilder<? extends IProcessItem>>();
		@SuppressWarnings("unchecked")
		public <T extends IProcessItem> void put(T processItem, IArtifactBuilder<T> builder) {
			// Appending at the current size keeps items in the order they were added.
			put(fProcessItems.size(), processItem, (IArtifactBuilder<T>)builder);
		}
		
		@SuppressWarnings("unchecked")
		public <T extends IProcessItem> void put(int location, T processItem, IArtifactBuilder<T> builder) {
			// Null items and items whose id is already present are skipped, so the first builder
			// registered for an item is kept.
			if ((processItem != null) && !containsKey(processItem)) {
				fProcessItems.add(location, processItem);
				fBuilders.add(location, (IArtifactBuilder<? extends IProcessItem>)builder);
			}
		}
		
		public IArtifactBuilder<? extends IProcessItem> get(IProcessItem processItem) {
			for (int i = 0; i < fProcessItems.size(); i++) {
				// Matching uses sameItemId, so different copies of one item find the same entry;
				// the search is linear.
				if (fProcessItems.get(i).sameItemId(processItem)) {
					return fBuilders.get(i);
				}
			}
			return null;
		}
		
		public boolean containsKey(IProcessItem processItem) {
			for (int i = 0; i < fProcessItems.size(); i++) {
				if (fProcessItems.get(i).sameItemId(processItem)) {
					return true;
				}
			}
			return false;
		}
		
		public int size() {
			return fProcessItems.size();
		}
		
		/**
		 * Returns the live list itself, in insertion order, not a set.
		 */
		public List<IProcessItem> keySet() {
			return fProcessItems;
		}
		
	}
}
