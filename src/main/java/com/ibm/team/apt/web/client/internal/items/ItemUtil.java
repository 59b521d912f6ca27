/*
 * Maps each item type's qualified name to the client class that implements it, so a caller can
 * look up the implementation class for an ItemType. The single shared INSTANCE fills one lookup
 * table in its private constructor, and getImplementation later reads that table by the type's
 * qualified name. It throws a RuntimeException when no class was registered for the name. Several
 * types share one class, so the table only goes from name to class and cannot be read backwards. A
 * second helper strips null entries from an item array through dojo.filter.
 */
package com.ibm.team.apt.web.client.internal.items;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.web.client.internal.items.compability.CmChangeRequestUIItem;
import com.ibm.team.apt.web.client.internal.items.planning.CALMServiceProvider;
import com.ibm.team.apt.web.client.internal.items.planning.ConfigurationElement;
import com.ibm.team.apt.web.client.internal.items.planning.FilterDescription;
import com.ibm.team.apt.web.client.internal.items.planning.GeneralConfiguration;
import com.ibm.team.apt.web.client.internal.items.planning.GroupModeDescription;
import com.ibm.team.apt.web.client.internal.items.planning.PlanMode;
import com.ibm.team.apt.web.client.internal.items.planning.PlanRecord;
import com.ibm.team.apt.web.client.internal.items.planning.PlanType;
import com.ibm.team.apt.web.client.internal.items.planning.PlanningAttributeDescription;
import com.ibm.team.apt.web.client.internal.items.planning.ProcessNature;
import com.ibm.team.apt.web.client.internal.items.planning.SharedPlanMode;
import com.ibm.team.apt.web.client.internal.items.planning.SortModeDescription;
import com.ibm.team.apt.web.client.internal.items.planning.TeamAreaPath;
import com.ibm.team.apt.web.client.internal.items.planning.ViewModeDescription;
import com.ibm.team.apt.web.client.internal.items.planning.WikiPage;
import com.ibm.team.apt.web.client.internal.items.process.Iteration;
import com.ibm.team.apt.web.client.internal.items.process.IterationType;
import com.ibm.team.apt.web.client.internal.items.process.ProcessArea;
import com.ibm.team.apt.web.client.internal.items.process.Timeline;
import com.ibm.team.apt.web.client.internal.items.repository.Contributor;
import com.ibm.team.apt.web.client.internal.items.repository.LinkType;
import com.ibm.team.apt.web.client.internal.items.repository._Link;
import com.ibm.team.apt.web.client.internal.items.rm.ContributorAbsence;
import com.ibm.team.apt.web.client.internal.items.rm.ContributorWorkEnvironment;
import com.ibm.team.apt.web.client.internal.items.rm.TeamAllocation;
import com.ibm.team.apt.web.client.internal.items.snapshots.SnapshotType;
import com.ibm.team.apt.web.client.internal.items.workitem.Category;
import com.ibm.team.apt.web.client.internal.items.workitem.ContributesToRelease;
import com.ibm.team.apt.web.client.internal.items.workitem.Deliverable;
import com.ibm.team.apt.web.client.internal.items.workitem.EnumerationElement;
import com.ibm.team.apt.web.client.internal.items.workitem.StateTransition;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkItem;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkItemAttribute;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkItemType;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkflowAction;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkflowInfo;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkflowResolution;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkflowState;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkflowStateGroup;

public class ItemUtil extends DojoObject {

	/**
	 * The constructor is private, so this is the only object and every lookup shares its map.
	 */
	public static final ItemUtil INSTANCE = new ItemUtil();

	/**
	 * Keyed by ItemType.getQualifiedName() strings, not by ItemType objects; the value is the
	 * implementation class, and a later put with the same key would replace the earlier class.
	 */
	private final JSMap<Class<? extends IUIItem>> fMap;

	/**
	 * Registration happens once here, so any type missing a put in this constructor makes
	 * getImplementation throw for it.
	 */
	private ItemUtil() {
		fMap = new JSMap<Class<? extends IUIItem>>();

		fMap.put(ItemType.Contributor.getQualifiedName(), Contributor.class);
		fMap.put(ItemType.Link.getQualifiedName(), _Link.class);
		fMap.put(ItemType.LinkType.getQualifiedName(), LinkType.class);

		fMap.put(ItemType.Iteration.getQualifiedName(), Iteration.class);
		fMap.put(ItemType.IterationType.getQualifiedName(), IterationType.class);
		fMap.put(ItemType.Timeline.getQualifiedName(), Timeline.class);
		fMap.put(ItemType.ProcessArea.getQualifiedName(), ProcessArea.class);
		// TeamArea and ProjectArea resolve to the same ProcessArea class as ProcessArea itself, so
		// getImplementation returns one class for all three.
		fMap.put(ItemType.TeamArea.getQualifiedName(), ProcessArea.class);
		fMap.put(ItemType.ProjectArea.getQualifiedName(), ProcessArea.class);

		fMap.put(ItemType.PlanningAttributeDesc.getQualifiedName(), PlanningAttributeDescription.class);
		fMap.put(ItemType.SharedPlanModeDesc.getQualifiedName(), SharedPlanMode.class);
		fMap.put(ItemType.PlanModeDesc.getQualifiedName(), PlanMode.class);
		fMap.put(ItemType.ViewModeDesc.getQualifiedName(), ViewModeDescription.class);
		fMap.put(ItemType.GroupModeDesc.getQualifiedName(), GroupModeDescription.class);
		fMap.put(ItemType.SortModeDesc.getQualifiedName(), SortModeDescription.class);
		fMap.put(ItemType.FilterDesc.getQualifiedName(), FilterDescription.class);

		fMap.put(ItemType.PlanTypeDesc.getQualifiedName(), PlanType.class);

		// Plan check and scheduler descriptions both map to ConfigurationElement.
		fMap.put(ItemType.PlanCheckDesc.getQualifiedName(), ConfigurationElement.class);
		fMap.put(ItemType.SchedulerDesc.getQualifiedName(), ConfigurationElement.class);

		fMap.put(ItemType.PlanRecord.getQualifiedName(), PlanRecord.class);

		fMap.put(ItemType.Category.getQualifiedName(), Category.class);
		fMap.put(ItemType.WorkItem.getQualifiedName(), WorkItem.class);
		fMap.put(ItemType.WorkItemType.getQualifiedName(), WorkItemType.class);
		fMap.put(ItemType.WorkflowInfo.getQualifiedName(), WorkflowInfo.class);
		fMap.put(ItemType.WorkflowState.getQualifiedName(), WorkflowState.class);
		fMap.put(ItemType.WorkflowResolution.getQualifiedName(), WorkflowResolution.class);
		fMap.put(ItemType.WorkflowStateGroup.getQualifiedName(), WorkflowStateGroup.class);
		fMap.put(ItemType.WorkflowAction.getQualifiedName(), WorkflowAction.class);
		fMap.put(ItemType.WorkItemAttribute.getQualifiedName(), WorkItemAttribute.class);
		fMap.put(ItemType.EnumerationElement.getQualifiedName(), EnumerationElement.class);
		fMap.put(ItemType.StateTransition.getQualifiedName(), StateTransition.class);

		fMap.put(ItemType.CALMServiceProvider.getQualifiedName(), CALMServiceProvider.class);

		// WorkResourceDetails is served by TeamAllocation, whose class name differs from the type
		// name.
		fMap.put(ItemType.WorkResourceDetails.getQualifiedName(), TeamAllocation.class);

		fMap.put(ItemType.ContributorAbsence.getQualifiedName(), ContributorAbsence.class);

		fMap.put(ItemType.ProcessNature.getQualifiedName(), ProcessNature.class);

		fMap.put(ItemType.SnapshotType.getQualifiedName(), SnapshotType.class);

		fMap.put(ItemType.ContributorWorkEnvironment.getQualifiedName(), ContributorWorkEnvironment.class);
		fMap.put(ItemType.WikiPage.getQualifiedName(), WikiPage.class);

		fMap.put(ItemType.GeneralConfiguration.getQualifiedName(), GeneralConfiguration.class);

		// Hierarchy, mapping and collection items use the generic classes from this package.
		fMap.put(ItemType.ItemHierarchy.getQualifiedName(), UIItemHierarchy.class);
		fMap.put(ItemType.ItemMapping.getQualifiedName(), UIItemMapping.class);
		fMap.put(ItemType.ItemCollection.getQualifiedName(), UIItemCollection.class);

		fMap.put(ItemType.CmChangeRequest.getQualifiedName(), CmChangeRequestUIItem.class);

		// LeanPlanView has no class of its own and is served by the base UIItem.
		fMap.put(ItemType.LeanPlanView.getQualifiedName(), UIItem.class);
		fMap.put(ItemType.TeamAreaPath.getQualifiedName(), TeamAreaPath.class);
		fMap.put(ItemType.Deliverable.getQualifiedName(), Deliverable.class);
		fMap.put(ItemType.ContributesToRelease.getQualifiedName(), ContributesToRelease.class);
	}

	/**
	 * @param <T>
	 *            Client-side interface for the UI item
	 * @param type
	 *            Type of the item
	 * @return Implementation class of the UI item
	 */
	public <T extends IUIItem> Class<T> getImplementation(final ItemType type) {
		// The type must not be null; the lookup below calls getQualifiedName on it.
		assert type != null;

		// Looks up by qualified name; for example, ItemType.TeamArea yields ProcessArea.class,
		// while an unregistered type yields null.
		final Class<? extends IUIItem> result = fMap.get(type.getQualifiedName());
		if (result == null) {
			// An unregistered type fails at once with its qualified name in the message instead of
			// returning null.
			throw new RuntimeException(NLS.bind("NO IMPLEMENTATION FOR ITEM TYPE '${0}'", type.getQualifiedName()));
		}

		// The cast cannot be checked at run time, so the caller must pick a T that the registered
		// class implements.
		@SuppressWarnings("unchecked")
		Class<T> typedResult = (Class<T>) result;

		return typedResult;
	}

	/**
	 * Returns a new array with every null element dropped and the others kept in order;
	 * dojo.filter passes each element, its index and the array to select.
	 */
	public <T extends IUIItem> T[] removeNulls(final T[] from) {
		return dojo.filter(from, new dojo.Selector<T>() {
			@Override
			public boolean select(final T element, final int index, final T[] array) {
				// Only nulls are rejected; the index and array arguments are not used.
				return element != null;
			}
		});
	}
}
