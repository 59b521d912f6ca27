/*
 * Stores custom sort positions for plan items, kept as a map from plan item uuid to a map of group
 * id to index, and compares two such maps within one group. initializeFromStoreIdentifier loads
 * the map from this attribute's entry in the plan's IStore attribute, which holds JSON text parsed
 * into a StoreStructure. setValue and setAllValues change the in-memory map and then write a new
 * SortMode into that entry. That write produces a new IStore, which is set back on the plan model.
 * initializeFromStoreIdentifier must run before setValue, which reads the map without a null
 * check.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.IStore;

/**
 * Keeps custom sort indices per plan item in the plan's store.
 */
public class CustomSortAttribute extends SharedPlanningAttribute<JSMap<Integer>> implements IPlanningAttributeDependent {

	public static class CustomSortHelper extends DojoObject {

		public static final CustomSortHelper INSTANCE = new CustomSortHelper();

		/**
		 * Orders by the index stored under groupId. With {g:2}, {g:5} and group g, 2 < 5 gives -1.
		 * If only the first map has g the result is -1, so indexed items come first; if neither
		 * has it, the result is 0.
		 */
		public int compare(JSMap<Integer> sortIndicesOne, JSMap<Integer> sortIndicesTwo, String groupId) {
			boolean containsGroupIdOne = sortIndicesOne.contains(groupId);
			boolean containsGroupIdTwo = sortIndicesTwo.contains(groupId);
			if (containsGroupIdOne) {
				if (containsGroupIdTwo) {
					int i1 = sortIndicesOne.get(groupId).intValue(), i2 = sortIndicesTwo.get(groupId).intValue();
			        return i1 < i2 ? -1 : (i1 > i2 ? 1 : 0);
				} else {
					// put objects with indices before anything else
					return -1;
				}
			} else if (containsGroupIdTwo) {
				// put objects with indices before anything else
				return 1;
			} else {
				return 0;
			}
		}

		private CustomSortHelper() {}
	}

	private static class StoreStructure {

		SortMode sortMode;
	}

	private static class SortMode {

		JSMap<JSMap<Integer>> sortIndices;

		SortMode(JSMap<JSMap<Integer>> sortIndices) {}
	}

	/**
	 * Key of this attribute's entry in the plan's IStore; set by initializeFromStoreIdentifier and
	 * used by getStore and setStore.
	 */
	private String fStoreIdentifier;
	private JSMap<JSMap<Integer>> fSortIndices; // plan item uuid -> {group id: index}

	public CustomSortAttribute(IPlanningAttributeDescription attributeDescription, IPlanningClient planningClient, IPlanContext planContext) {
		super(attributeDescription, planningClient, planContext);
	}

	/**
	 * Depends on the plan's store attribute because the sort data is read from and written to it.
	 */
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return new IPlanningAttributeIdentifier[] {IPlanItem.STORE};
	}

	/**
	 * Has nothing of its own to load: defines itself on the model with no value and reports
	 * success at once.
	 */
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> resultDeferred, Flag... flags) {
		planModel.define(this, null);
		resultDeferred.callback(null);
	}

	public JSMap<Integer> getValue(IPlanElement planElement) {
		IPlanItem planItem = planElement.getAdapter(IPlanItem.class);
		// Null when the element does not adapt to a plan item or no map has been loaded yet.
		return planItem == null || fSortIndices == null ? null : fSortIndices.get(planItem.getUuid());
	}

	public void setValue(final IPlanElement planElement, final JSMap<Integer> newValue) {
		final CustomSortAttribute attribute = this;
		// Runs as a compound change, so the store update and the change delta form one
		// modification.
		planElement.getPlanModel().compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
			public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
				IPlanItem planItem = planElement.getAdapter(IPlanItem.class);
				if (planItem == null) return null;
				// The old value is read before the put so the delta can report both the old and
				// the new map.
				JSMap<Integer> oldSortIndices = fSortIndices.get(planItem.getUuid());
				fSortIndices.put(planItem.getUuid(), newValue);

				setStore(planElement.getPlanModel(), new SortMode(fSortIndices));

				deltaBuilder.changed(planElement, attribute, oldSortIndices, newValue);

				return null;
			}
		});
	}

	public void initializeFromStoreIdentifier(String storeIdentifier, IPlanModel planModel) {
		fStoreIdentifier = storeIdentifier;
		SortMode sortMode = getStore(planModel).sortMode;
		fSortIndices = sortMode == null ? null : sortMode.sortIndices;
		// Falls back to an empty map when the store has no entry or no sort mode, so later gets
		// and puts have a map.
		if (fSortIndices == null) {
			fSortIndices = new JSMap<JSMap<Integer>>();
		}
	}

	public void setAllValues(JSMap<JSMap<Integer>> newSortIndices, IPlanModel planModel) {
		fSortIndices = newSortIndices;
		setStore(planModel, new SortMode(fSortIndices));
	}

	/**
	 * Returns an empty StoreStructure when the plan has no store or no entry under
	 * fStoreIdentifier; otherwise it parses the stored JSON text.
	 */
	private StoreStructure getStore(IPlanModel planModel) {
		IStore planStore = (IStore) planModel.getAttributeValue(IPlanItem.STORE);
		if (planStore == null) return new StoreStructure();
		String storeValues = planStore == null ? null : planStore.getStore(fStoreIdentifier);
		StoreStructure storeStructure = storeValues == null ? null : (StoreStructure) dojo.fromJson(storeValues);
		if (storeStructure == null) {
			storeStructure = new StoreStructure();
		}
		return storeStructure;
	}

	private void setStore(IPlanModel planModel, SortMode newSortMode) {
		// Reads the current entry first so other fields of the stored structure are kept and only
		// sortMode is replaced.
		StoreStructure storeStructure = getStore(planModel);
		storeStructure.sortMode = newSortMode;
		String newStoreValues = new StringBuilder("(").append(dojo.toJson(storeStructure, false)).append(')').toString();

		IStore planStore = (IStore) planModel.getAttributeValue(IPlanItem.STORE);
		// IStore.setStore yields a new store, which the next line sets back as the plan's STORE
		// attribute.
		IStore newStore = planStore.setStore(fStoreIdentifier, newStoreValues);
		planModel.setAttributeValue(IPlanItem.STORE, newStore);
	}
}
