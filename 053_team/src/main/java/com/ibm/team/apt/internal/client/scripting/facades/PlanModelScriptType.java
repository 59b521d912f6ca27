/*
 * Exposes a ResolvedPlan to scripts. Scripts can look up plan items and other items by UUID
 * string, list attributes, plan checks, owners, categories, iterations and absences, and run a
 * script function inside a plan delta. Each method reads the plan through getSubject(), which
 * narrows the subject held by PlanElementScriptType. Some queries test whether the plan is a
 * ResolvedIterationPlan and return null or false otherwise. Others cast unconditionally, so they
 * require an iteration plan. Collections are handed back as typed Java arrays.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.ItemSequenceManager;
import com.ibm.team.apt.internal.client.OutOfOfficeItem;
import com.ibm.team.apt.internal.client.PlanDeltaBuilder;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.planchecker.PlanCheck;
import com.ibm.team.apt.internal.common.Instant;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@WrapType(ResolvedPlan.class)
@Stub("com.ibm.team.apt.client.PlanModel")
public class PlanModelScriptType extends PlanElementScriptType {

	@Constant
    public static final IPlanningAttributeIdentifier RESOURCE_PLANNING = ResolvedPlan.RESOURCE_PLANNING;

	@Constant
    public static final IPlanningAttributeIdentifier REFERENCE_TIME = ResolvedPlan.REFERENCE_TIME;

	public PlanModelScriptType(Context cx, Scriptable scope, ResolvedPlan plan) {
		super(cx, scope, plan);
	}

	@Override
	protected ResolvedPlan getSubject() {
		return (ResolvedPlan) super.getSubject();
	}

	@Function
	public PlanItem getPlanItem(String itemIdString) {
		// The string is parsed with UUID.valueOf before the plan is searched for a plan item with
		// that id.
		return getSubject().getPlanItem(UUID.valueOf(itemIdString));
	}

	/**
	 * The same UUID is tried as a category, then a contributor, then a development line, then an
	 * iteration, and finally a process area; the first kind that the plan resolves wins, and null
	 * means none matched.
	 */
	@Function
	public IItem getItem(String itemIdString) {
		UUID itemId = UUID.valueOf(itemIdString);
		IItem result = null; 
		ResolvedPlan subject = getSubject();
		result = subject.getResolvedCategory((ICategoryHandle) ICategory.ITEM_TYPE.createItemHandle(itemId, null));
		if (result != null) return result;
		result = subject.getResolvedContributor((IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(itemId, null));
		if (result != null) return result;
		result = subject.getResolvedDevelopmentLine((IDevelopmentLineHandle) IDevelopmentLine.ITEM_TYPE.createItemHandle(itemId, null));
		if (result != null) return result;
		result = subject.getResolvedIteration((IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(itemId, null));
		if (result != null) return result;
		IProcessAreaHandle handle = null;
		// The handle for a process area needs a concrete item type. The id is compared with the
		// plan's own project area, so that id gets a project-area handle and every other id gets a
		// team-area handle.
		if (subject.getProjectArea().getItemHandle().getItemId().equals(itemId)) {
			handle = (IProcessAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(itemId, null);
		}
		else {
			handle = (IProcessAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(itemId, null);
		}
		result = subject.getResolvedProcessArea(handle);
		if (result != null) return result;
		return null;
	}

	@Function
	public Instant getReferenceTime() {
		// Wraps the plan's raw reference time in a new Instant on every call.
		return new Instant(getSubject().getReferenceTime());
	}

	@Function
	public IPlanningAttribute<?, ?> findAttribute(IPlanningAttributeIdentifier attributeId) {
		return getSubject().findAttribute(attributeId);
	}

	@Function
	public IPlanningAttribute[] getAllAttributes() {
		return toArray(getSubject().getAllAttributes(), IPlanningAttribute.class);
	}

	@Function
	public IPlanCheckDescription[] getPlanChecks() {
		List<IPlanCheckDescription> result = new ArrayList<IPlanCheckDescription>();
		// Descriptions are collected in the order the plan checker returns its checks.
		for (PlanCheck planCheck : getSubject().getPlanChecker().getChecks()) {
			result.add(planCheck.getCheckDescription());
		}
		return toArray(result, IPlanCheckDescription.class);
	}

	/**
	 * @return the complexity attribute or null
	 */
	@Function
	public IPlanningAttributeIdentifier getComplexityAttribute() {
		// Returns null when the plan is not an iteration plan or has no complexity attribute.
		// Otherwise it builds a fresh identifier from the attribute's id.
		if (getSubject() instanceof ResolvedIterationPlan) {
			IComplexityAttribute complexityAttribute = ((ResolvedIterationPlan)getSubject()).getComplexityAttribute();
			if (complexityAttribute != null) {
				return PlanningAttributeIdentifier.create(complexityAttribute.getAttributeId());
			}
		}
		return null;
	}

	 @Function
	 public boolean useComplexity() {
		 if (getSubject() instanceof ResolvedIterationPlan) {
			 // True only for an iteration plan whose plan type reports its plan items as a release
			 // plan; every other kind of plan yields false.
			 return ((ResolvedIterationPlan) getSubject()).getPlanType().getPlanItems().isReleasePlan();
		 }
		 return false;
	 }
	
	/**  
	 * @return the name of the estimate mode of this plan
	 */
	@Function
	public String getEstimateMode() {
		// Returns the enum constant's name() as a string, not the mode object.
		return getSubject().getDurationSupport().getEstimateMode().name();
	}
	
	/**
	 * @return the team members whose work is being planned in this plan
	 */
	@Function
	public IContributor[] getTeamMembers() {
		// The plan's owners collection is converted with the inherited toArray helper into an
		// array typed for scripts.
		return toArray(getSubject().getOwners().toCollection(), IContributor.class);
	}
	
	/**
	 * @return the categories of the plan items in this plan
	 */
	@Function
	public ICategory[] getPlanCategories() {
		return toArray(getSubject().getCategories().toCollection(), ICategory.class);
	}
	
	/**
	 * @return the iterations represented by this plan
	 */
	@Function
	public IIteration[] getIterations() {
		return toArray(getSubject().getIntervals().toCollection(), IIteration.class);
	}
	
	/** 
	 * @return the tree of iterations represented by this plan
	 */
	@Function
	public Node getIterationHierarchy() {
		// Unlike getRootTeamMemberArea, this method and the four after it cast without checking.
		// They throw ClassCastException unless the plan is a ResolvedIterationPlan.
		return ((ResolvedIterationPlan) getSubject()).getIterationHierarchy();
	}

	/**
	 * Returns <code>true</code> if the category is <em>primary</em> in the work item plan (regardless of team members).
	 */
	@Function
	public boolean isPrimaryCategory(ICategoryHandle category) {
		return ((ResolvedIterationPlan) getSubject()).isPrimaryCategory(category);
	}

	/**
	 * Returns <code>true</code> if the iteration is the <em>primary</em> iteration in the plan.
	 */
	@Function
	public boolean isPrimaryIteration(IIterationHandle iteration) {
		return ((ResolvedIterationPlan) getSubject()).isPrimaryIteration(iteration);
	}

	/**
	 * Returns <code>true</code> if item of the given type is allowed in the given iteration in the plan.
	 */
	@Function
	public boolean canAddToIteration(IWorkItemType workItemType, IIterationHandle iteration) {
		// Calls the canAdd overload for an iteration handle; canAddToCategory below reaches the
		// overload for a category handle.
		return ((ResolvedIterationPlan) getSubject()).canAdd(workItemType, iteration);
	}

	/**
	 * Returns <code>true</code> if item of the given type is allowed in the given plan category.
	 */
	@Function
	public boolean canAddToCategory(IWorkItemType workItemType, ICategoryHandle category) {
		return ((ResolvedIterationPlan) getSubject()).canAdd(workItemType, category);
	}

	/**
	 * @return the root team member area for this plan (if applicable)
	 */
	@Function
	public IProcessArea getRootTeamMemberArea() {
		// Returns null rather than failing when the plan is not an iteration plan.
		if (getSubject() instanceof ResolvedIterationPlan) {
			return ((ResolvedIterationPlan)getSubject()).getTeamMemberArea();
		}
		return null;
	}
	
	@Function
	public IProcessArea[] getTeamMemberAreas() {
		// The array is sized from the collection, so toArray fills it in place.
		ItemCollection<IProcessArea> result = getSubject().getTeamMemberAreas();
		return result.toArray(new IProcessArea[result.size()]);
	}
	
	@Function
	public IProcessArea getTeamMemberArea(ICategoryHandle category) {
		return getSubject().getTeamMemberArea(category);
	}
	
	@Function
	public ICategoryHandle getPrimaryCategoryFor(IProcessArea area) {
		return getSubject().getPrimaryCategoryFor(area);
	}
	
	@Function
	public PlanItem[] getAllPlanItems() {
		Collection<PlanItem> result = getSubject().getAllPlanItems();
		return result.toArray(new PlanItem[result.size()]);
	}
	
	@Function
	public OutOfOfficeItem[] getAbsences() {
		Collection<OutOfOfficeItem> result = getSubject().getAbsences();
		return result.toArray(new OutOfOfficeItem[result.size()]);
	}
	
	@Function
	public IWorkflowInfo getWorkflowInfo(String workflowId) {
		return getSubject().getWorkflowInfo(workflowId);
	}
	
	
	@Function
	public Object compoundChange(final org.mozilla.javascript.Function code, final Scriptable thisObj) {
		// The delta builder is connected before the script function runs. The finally block
		// disconnects it even when the function throws.
		final PlanDeltaBuilder deltaBuilder = getSubject().connectDeltaBuilder();
		try {
			IScriptEnvironment scriptEnvironment = IScriptEnvironment.CURRENT.getScriptEnvironment();
			// The context and scope come from the current script environment, not from this
			// wrapper. The function gets thisObj as its this and the builder, converted by
			// Context.javaToJS, as its only argument. Its return value is passed straight back.
			return scriptEnvironment.execute(new IScriptRunnable<Object, RuntimeException>() {
				public Object run(Context cx, Scriptable scope) throws RuntimeException {
					return code.call(cx, scope, thisObj, new Object[] {Context.javaToJS(deltaBuilder, scope)});
				}
			});
		}
		finally {
			getSubject().disconnectDeltaBuilder();
		}
	}

	@Function
	public ItemSequenceManager getItemSequenceManager(IContributor owner) {
		ResolvedPlan plan = getSubject();
		// An iteration plan yields a sequence manager for the given owner. A personal plan yields
		// its single manager only when owner has the same item id as the plan owner. Every other
		// case returns null.
		if (plan instanceof ResolvedIterationPlan) {
			return ((ResolvedIterationPlan)plan).getItemSequenceManager(owner);
		} else if (plan instanceof ResolvedPersonalPlan && ((ResolvedPersonalPlan) plan).getPlanOwner().sameItemId(owner)) {
			return ((ResolvedPersonalPlan) plan).getItemSequenceManager();
		}
		return null;
	}
}
