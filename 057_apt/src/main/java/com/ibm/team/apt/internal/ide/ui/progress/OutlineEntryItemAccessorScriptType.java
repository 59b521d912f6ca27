/*
 * Lets script code query the entries of a plan outline view as progress items. The @Function
 * methods are exposed to the script engine, and most of them unwrap an entry whose element is a
 * PlanItem and ask that item. Entries of other types get false, null or the default complexity.
 * Children come from the view model reader given at construction, and complexity comes from the
 * plan attribute named by the complexity attribute, which may be null.
 */
package com.ibm.team.apt.internal.ide.ui.progress;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningAttributeIdentifier;
import com.ibm.team.apt.internal.common.WorkItemEstimator;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.PrimaryLocationTag;
import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub("com.ibm.team.apt.ui.structure.IViewEntryItemAccessor")
public class OutlineEntryItemAccessorScriptType extends AbstractScriptType implements IProgressItemAccessor<IViewEntry<?>> {

	/**
	 * Source of child entries for getChildren.
	 */
	private final IViewModelReader fReadAccessor;
	private final IComplexityAttribute fComplexityAttribute;
	
	public OutlineEntryItemAccessorScriptType(Context context, Scriptable scope, IViewModelReader readAccessor, IComplexityAttribute complexityAttribute) {
		super(context, scope);
		fReadAccessor= readAccessor;
		fComplexityAttribute= complexityAttribute;
	}
	
	@Override
	@Function
	public boolean isPlanItem(IViewEntry<?> tracedItem) {
		return EntryUtils.isType(tracedItem, PlanItem.class);
	}

	@Override
	@Function
	public boolean isResolved(IViewEntry<?> tracedItem) {
		// Entries that are not PlanItems count as unresolved.
		if (EntryUtils.isType(tracedItem, PlanItem.class)) {
			PlanItem item= (PlanItem) tracedItem.getElement();
			return item.isResolved();
		}
		
		return false;
	}

	@Override
	@Function
	public boolean isTopLevelPlanItem(IViewEntry<?> tracedItem) {
		if (EntryUtils.isType(tracedItem, PlanItem.class)) {
			PlanItem item= (PlanItem) tracedItem.getElement();
			return item.isTopLevelPlanItem();
		}
		
		return false;
	}

	@Override
	@Function
	public boolean isPrimaryElement(IViewEntry<?> viewEntry) {
		// Decided by the tag alone, so entries of any element type can be primary.
		return viewEntry.hasTag(PrimaryLocationTag.INSTANCE);
	}

	/**
	 * Every path that has no value falls back to the estimator's complexity for null: no
	 * complexity attribute, an entry that is not a PlanItem, or a plan attribute that is missing,
	 * unsupported for PlanItem or undefined on the item.
	 */
	@Override
	@Function
	public long getComplexity(IViewEntry<?> viewEntry) {
		if (fComplexityAttribute == null) {
			return WorkItemEstimator.getInstance().getComplexity(null);
		}
		else if (EntryUtils.isType(viewEntry, PlanItem.class)) {
			PlanItem planItem= (PlanItem) viewEntry.getElement();
			// Looks up the plan's attribute by the complexity attribute's id; the plan may not
			// have that attribute, which gives null.
			IPlanningAttribute<PlanItem, ?> attribute= planItem.getPlan().findAttribute(PlanningAttributeIdentifier.create(fComplexityAttribute.getAttributeId()));
			if (attribute != null && attribute.isSupported(PlanItem.class) && attribute.isDefined(planItem)) {
				Object value = attribute != null ? attribute.getValue(planItem) : null;
				return WorkItemEstimator.getInstance().getComplexity(value);
			} else {
				return WorkItemEstimator.getInstance().getComplexity(null);
			}
		}
		else {
			return WorkItemEstimator.getInstance().getComplexity(null);
		}
		
	}

	@Override
	@Function
	public boolean isAuxiliaryPlanItem(IViewEntry<?> tracedItem) {
		if (EntryUtils.isType(tracedItem, PlanItem.class)) {
			PlanItem item= (PlanItem) tracedItem.getElement();
			return item.isAuxiliaryPlanItem();
		}
		
		return false;
	}

	@Override
	@Function
	public PlanDuration getDuration(IViewEntry<?> tracedItem) {
		if (EntryUtils.isType(tracedItem, PlanItem.class)) {
			PlanItem item= (PlanItem) tracedItem.getElement();
			return item.getDuration();
		}
		
		return null;
	}
	
	@Override
	@Function
	public IViewEntry[] getChildren(IViewEntry<?> tracedItem) {
		// Copies the reader's children into an array, so an entry with no children gives an empty
		// array.
		return fReadAccessor.getChildren(tracedItem).toArray(new IViewEntry[0]);
	}

	/**
	 * Not exposed to scripts, and always returns null.
	 */
	@Override
	public IProgressInformation getProgressInformation(IViewEntry<?> element) {
		return null;
	}
	
	/**
	 * Not exposed to scripts; delegates to the entry itself.
	 */
	@Override
	public boolean hasUnloadedChildren(IViewEntry<?> element) {
		return element.hasUnloadedChildren();
	}
	
}
