/*
 * Keeps a plan item's process area in step with its category, which is the only thing it derives
 * the value from. initialize caches the plan model's category-to-process-area and
 * process-area-to-categories mappings and then defines a value for each plan item. onChange
 * recomputes that value whenever the category changes and reports it to the delta builder.
 * setValue works the other way: it picks a category for the requested process area and writes that
 * category.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemMapping;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.workitem.ICategory;

public class ProcessAreaAttribute extends SharedPlanningAttribute<IProcessArea> implements IPlanningAttributeListener {
	
	/**
	 * Reverse mapping used by setValue and getAssociatedCategories; it is null until initialize
	 * has run.
	 */
	private IUIItemMapping<IProcessArea,ICategory> fProcessArea2Category;
	/**
	 * Keyed by category item id; only computeValue reads it.
	 */
	private JSMap<IProcessArea> fCategory2ProcessArea;
	
	public ProcessAreaAttribute(IPlanningAttributeDescription delegate, IPlanningClient planningClient, IPlanContext context) {
		super(delegate, planningClient, context);
	}

	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return new IPlanningAttributeIdentifier[] { IPlanItem.CATEGORY, IPlanModel.CATEGORY_2_PROCESS_AREA, IPlanModel.PROCESS_AREA_2_CATEGORIES };
	}

	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void,Object> future, Flag... flags) {
		// These fields must be set before any computeValue call below, and before setValue or
		// getAssociatedCategories are used.
		fCategory2ProcessArea= (JSMap<IProcessArea>) planModel.getAttributeValue(IPlanModel.CATEGORY_2_PROCESS_AREA);
		fProcessArea2Category= (IUIItemMapping<IProcessArea,ICategory>) planModel.getAttributeValue(IPlanModel.PROCESS_AREA_2_CATEGORIES);
		for(IPlanElement planElement:planElements) {
			IPlanItem planItem= planElement.getAdapter(IPlanItem.class);
			if (planItem!=null) {
				IProcessArea defaultProcessArea= computeValue(planElement);
				// Only elements that adapt to IPlanItem get a value; other plan elements stay
				// undefined for this attribute.
				planElement.define(this, defaultProcessArea);
			}
		}
		// The future is completed synchronously, with null, after every item is defined.
		future.callback(null);
	}
	
	public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
		boolean skip= true;
		// skip is cleared only when the delta carries a category change, so changes to any other
		// attribute are ignored.
		skip&=delta.getAttributeDelta(IPlanItem.CATEGORY)==null;
		if (! skip) {
			IPlanElement planElement= delta.getPlanElement();
			IProcessArea newValue= computeValue(planElement);
			// define returns the previous value, which becomes the old value in the recorded
			// change.
			Object oldValue= planElement.define(this, newValue);
			deltaBuilder.changed(planElement, this, oldValue, newValue);
		}
	}
	
	private IProcessArea computeValue(IPlanElement planElement) {
		IProcessArea newValue;
		ICategory category= (ICategory) planElement.getAttributeValue(IPlanItem.CATEGORY);
		if (category!=null) {
			newValue= fCategory2ProcessArea.get(category.getItemId());
		} else {
			newValue= null;
		}
		return newValue;
	}
	
	public void setValue(IPlanElement receiver, IProcessArea value) {
		ICategory newCategory= null;
		// Takes the first candidate that is neither unassigned nor archived, and falls back to the
		// last archived one. For example, [unassigned, archivedA, activeB] gives activeB, and
		// [archivedA, archivedC] gives archivedC.
		ICategory[] candidates= fProcessArea2Category.getValues(value);
		if (candidates!=null) {
			for(ICategory candidate:candidates) {
				if (!candidate.isUnassigned()) {
					newCategory= candidate;
					if (!newCategory.isArchived())
						break;
				}
			}
		}
		// If no usable candidate is found, the category is set to null.
		receiver.setAttributeValue(IPlanItem.CATEGORY, newCategory);
	}
	
	public ICategory[] getAssociatedCategories(IProcessArea processArea) {
		ICategory[] result= fProcessArea2Category.getValues(processArea);
		// Callers get an empty array instead of null when the mapping has no entry.
		if (result==null) {
			result= new ICategory[0];
		}
		return result;
	}
	
}
