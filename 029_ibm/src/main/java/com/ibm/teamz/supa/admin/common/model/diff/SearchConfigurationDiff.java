package com.ibm.teamz.supa.admin.common.model.diff;

import com.ibm.teamz.supa.admin.common.model.IComponentConfiguration;
import com.ibm.teamz.supa.admin.common.model.ISearchAdminItem;
import com.ibm.teamz.supa.admin.common.model.ISearchConfiguration;
import com.ibm.teamz.supa.admin.common.model.ISynonymConfiguration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Structure of a diff calculation between two search configurations.
 * Is used by its configuration, depending on that using the following methods: 
 * {@link #calculateDiff(ISearchAdminItem, ISearchAdminItem)}, then if{@link #thereIsADiff()} is 
 * true, the list of updated, removed and new components IDs calculated, and could be accessed 
 * by the corresponding methods: {@link #getNewComponentIds()}, {@link #getRemovedComponentIds()},{@link #getUpdatedComponentIds()}
 * 
 * 
 */

public class SearchConfigurationDiff implements ISearchAdminItemDiff {

	/**
	 * True from clearData until the next calculateDiff starts. calculateDiff clears first on any
	 * reuse, so results from an earlier call never mix into the next one.
	 */
	private boolean dataIsCleared;
	private boolean diff;
	private List<String> removedComponentIds;
	private List<ExtendedComponentId> removedComponentExtendedIds;
	private List<String> newComponentIds;
	private List<ExtendedComponentId> newComponentExtendedIds;
	private List<String> updatedComponentIds;
	private Map<String,IComponentConfiguration> oldConfigurationMap;
	private ISearchConfiguration oldSearchConfiguration;
	private ISearchConfiguration newSearchConfiguration;

	
	/**
	 * An immutable triple that keeps a component's context id and item id alongside its id.
	 */
	public static class ExtendedComponentId {
		
		private final String componentId;
		private final String componentContextId;
		private final String componentItemId;
		
		
		/**
		 * @param componentId
		 * @param componentContextId
		 * @param componentItemId
		 */
		public ExtendedComponentId(String componentId, String componentContextId, String componentItemId) {
			super();
			this.componentId = componentId;
			this.componentContextId = componentContextId;
			this.componentItemId = componentItemId;
		}
		/**
		 * @return the componentId
		 */
		public String getComponentId() {
			return componentId;
		}
		/**
		 * @return the componentContextId
		 */
		public String getComponentContextId() {
			return componentContextId;
		}
		/**
		 * @return the componentItemId
		 */
		public String getComponentItemId() {
			return componentItemId;
		}
		
		
	}
	/**
	 * Default c'tor.
	 */
	public SearchConfigurationDiff() {
		super();
		// Clearing here means every getter returns an empty list, never null, even before
		// calculateDiff runs.
		clearData();
	}

	/**
	 * Reset the diff data.
	 */
	private void clearData() {
		
		diff = false;
		
		removedComponentIds = new ArrayList<String>();
		removedComponentExtendedIds = new ArrayList<ExtendedComponentId>();
		
		newComponentIds = new ArrayList<String>();
		newComponentExtendedIds = new ArrayList<ExtendedComponentId>();
		
		updatedComponentIds = new ArrayList<String>();
		
		oldConfigurationMap = new HashMap<String, IComponentConfiguration>();
		
		dataIsCleared = true;
	}

	/**
	 * Calculate diff between old and new versions.
	 * In case old version is null, then all the components from the new version are returned, if there is any.
	 * 
	 * @param oldItem
	 * @param newItem
	 */
	public void calculateDiff(ISearchAdminItem oldItem, ISearchAdminItem newItem) throws IllegalArgumentException {
		// Clearing builds new lists, so lists returned by getters before this call still hold the
		// earlier results.
		if (!dataIsCleared){
			clearData();
		}
		dataIsCleared = false;
		// With no old item, every component of the new configuration is reported as new and none
		// as removed or updated. diff stays false if there are no components. A null newItem fails
		// the instanceof check and throws.
		if (oldItem == null){
			if (!(newItem instanceof ISearchConfiguration)){
				throw new IllegalArgumentException();
			}
			ISearchConfiguration newConfiguration = (ISearchConfiguration)newItem;
			for (Object curConfiguration : newConfiguration.getComponentConfigurations()) {
				diff = true;
				newComponentIds.add(((IComponentConfiguration)curConfiguration).getId());
				newComponentExtendedIds.add(new ExtendedComponentId(((IComponentConfiguration)curConfiguration).getId(), ((IComponentConfiguration)curConfiguration).getContextId(),((IComponentConfiguration)curConfiguration).getItemId()));
			}
			return;
		}
		// Both items must be search configurations; anything else, including a null newItem here,
		// throws IllegalArgumentException.
		if (!(oldItem instanceof ISearchConfiguration) || !(newItem instanceof ISearchConfiguration)){
			throw new IllegalArgumentException();
		}
		oldSearchConfiguration = (ISearchConfiguration)oldItem;
		newSearchConfiguration = (ISearchConfiguration)newItem;

		// Components are matched by id only, using this comparator. Two configurations with the
		// same id count as the same component. Within one list, a later duplicate id is dropped,
		// and the result lists come out sorted by id.
		Set<IComponentConfiguration> tempremovedComponents = new TreeSet<IComponentConfiguration>(new Comparator<IComponentConfiguration>() {

			public int compare(IComponentConfiguration o1,
					IComponentConfiguration o2) {
				return o1.getId().compareTo(o2.getId());
			}
		});
		tempremovedComponents.addAll(oldSearchConfiguration.getComponentConfigurations());
		
		// Used to find the old counterpart of a kept component. For duplicate ids, the last entry
		// wins here.
		for (Object curConf : oldSearchConfiguration.getComponentConfigurations()) {
			String id = ((IComponentConfiguration) curConf).getId();
			oldConfigurationMap.put(id, (IComponentConfiguration)curConf);
		}
		
		Set<IComponentConfiguration> tempNewComponents = new TreeSet<IComponentConfiguration>(new Comparator<IComponentConfiguration>() {

			public int compare(IComponentConfiguration o1,
					IComponentConfiguration o2) {
				return o1.getId().compareTo(o2.getId());
			}
		});
		tempNewComponents.addAll(newSearchConfiguration.getComponentConfigurations());
		
		// Removed means the id is in the old configuration but not in the new one.
		for (IComponentConfiguration curremoved : tempremovedComponents) {
			if (!tempNewComponents.contains(curremoved)){
				diff = true;
				removedComponentIds.add(curremoved.getId());
				removedComponentExtendedIds.add(new ExtendedComponentId(curremoved.getId(),curremoved.getContextId(),curremoved.getItemId()));
			}
		}
		
		for (IComponentConfiguration curNew : tempNewComponents) {
			if (!tempremovedComponents.contains(curNew)){
				diff = true;
				newComponentIds.add(curNew.getId());
				newComponentExtendedIds.add(new ExtendedComponentId(curNew.getId(),curNew.getContextId(),curNew.getItemId()));
			} else { // check if the component needs an update
				// This lookup cannot miss, because contains above matched on the same id.
				IComponentConfiguration compatibleOldConf = oldConfigurationMap.get(curNew.getId());
				if (needToUpdate(compatibleOldConf, curNew)) {
					diff = true;
					updatedComponentIds.add(curNew.getId());
				}
			}
		}
	}

	/**
	 * Checks run in order, and the first change found decides. Every component must have a synonym
	 * configuration with a synonym source, or this throws NullPointerException.
	 */
	private boolean needToUpdate(IComponentConfiguration oldConf,
			IComponentConfiguration newConf) {
		
		//Component needs an update if - 
		
		//Component's searchEnabled property was changed
		if (newConf.isSearchEnabled() != oldConf.isSearchEnabled()){
			return true;
		}
		//Component's synonym source has changed
		if (!newConf.getSynonymConfiguration().getSynonymSource().equals(oldConf.getSynonymConfiguration().getSynonymSource())){
			return true;
		}
		
		//Source is user-defined and context id, item id or synonym version differ
		if (newConf.getSynonymConfiguration().getSynonymSource().equals(ISynonymConfiguration.SynonymSource.User_Defined.toString())){
			// Context id and item id changes count only when the synonym source is user-defined.
			if (!newConf.getContextId().equals(oldConf.getContextId()) || !newConf.getItemId().equals(oldConf.getItemId())||newConf.getSynonymConfiguration().getVersion() != oldConf.getSynonymConfiguration().getVersion()){
				return true;
			}
		}
		
		//New source is Search Configuration and either itemId (of Search Configuration or version has changed)
		if (newConf.getSynonymConfiguration().getSynonymSource().equals(ISynonymConfiguration.SynonymSource.Search_Configuration.toString())){
			// This compares the parent search configurations, not the component. A change of their
			// item id or synonym version marks every component using this source as updated.
			if (!newSearchConfiguration.getItemId().equals(oldSearchConfiguration.getItemId())||newSearchConfiguration.getSynonymConfiguration().getVersion() != oldSearchConfiguration.getSynonymConfiguration().getVersion()){
				return true;
			}
		}
		
		
		return false;
	}

	/**
	 * @return the removedComponentIds
	 */
	public List<String> getRemovedComponentIds() {
		// These getters return the internal lists themselves, so changes made by callers show up
		// here.
		return removedComponentIds;
	}

	/**
	 * @return the newComponentIds
	 */
	public List<String> getNewComponentIds() {
		return newComponentIds;
	}

	/**
	 * @return the updatedComponentIds
	 */
	public List<String> getUpdatedComponentIds() {
		return updatedComponentIds;
	}	
	
	/**
	 * @return the removedComponentExtendedIds
	 */
	public List<ExtendedComponentId> getRemovedComponentExtendedIds() {
		return removedComponentExtendedIds;
	}

	/**
	 * @return the newComponentExtendedIds
	 */
	public List<ExtendedComponentId> getNewComponentExtendedIds() {
		return newComponentExtendedIds;
	}
	
	/**
	 * @return the diff
	 */
	public boolean thereIsADiff() {
		// True exactly when at least one id was added to the new, removed or updated lists.
		return diff;
	}
}
