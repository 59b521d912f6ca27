/*
 * Lays out plan items as a scrum board: each item is placed under its group path, then under the
 * column for its workflow state group, and optionally under a container for its own workflow
 * state. Content refresh first adds the state containers beneath each default workflow group and
 * state group column, then lets the tree view mode place the items through modifyElement. Items
 * whose state group matches no column go into a special unknown-states group, which the sorter
 * puts after ordinary entries and which gets only a primary location tag. The state containers
 * used while placing items are collected in fStatesToExpand, and getElementsToExpandInitially
 * reads their entries back from the view model so they open on first display.
 */
package com.ibm.team.apt.shared.ui.internal.viewmodes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanInclusion;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.essentials.tags.StickyNoteTag;
import com.ibm.team.apt.api.ui.structure.GroupElementIdentifier;
import com.ibm.team.apt.api.ui.structure.IConfigurationElementFactory;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.api.ui.structure.IGroupProvider;
import com.ibm.team.apt.api.ui.structure.IScrumBoardItemContainer;
import com.ibm.team.apt.shared.client.internal.model.attributes.WorkflowInfoAttribute;
import com.ibm.team.apt.shared.ui.internal.columns.ScrumBoardColumnDescriptorFactory;
import com.ibm.team.apt.shared.ui.internal.columns.ScrumBoardColumnProvider;
import com.ibm.team.apt.shared.ui.internal.columns.ScrumBoardContainerFactory;
import com.ibm.team.apt.shared.ui.internal.structure.WorkflowGroupProvider;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;

import java.util.ArrayList;
import java.util.List;

public abstract class ScrumBoardViewMode extends TreeViewMode {

	/**
	 * Identifier of the fallback group; it has no parent, so paths built for it have a single
	 * element.
	 */
	private final SpecialGroupIdentifier UNKNOWN_STATES_GROUPID = new SpecialGroupIdentifier("_g1rrgZWPEd-pMb0BCC0_Cg"); //$NON-NLS-1$
	/**
	 * Fallback group for items whose workflow state group matches none of the board's state group
	 * columns; its group value is null.
	 */
	public final IGroupElement UNKNOWN_STATES_GROUP = new SpecialGroupElement("Items with unknown states", UNKNOWN_STATES_GROUPID); //$NON-NLS-1$
	
	/**
	 * Sorter added to whichever view model is current, so that it is present in only one model at
	 * a time.
	 */
	private final IViewEntryComparator fComparator;
	protected final ScrumBoardViewConfiguration fConfig;
	protected final ScrumBoardColumnProvider fBoardColumnProvider;
	/**
	 * Grows each time getSubColumnsPath places an item under an existing state container, and is
	 * read by getElementsToExpandInitially.
	 */
	private final IScrumBoardItemContainer<IWorkflowState>[] fStatesToExpand;

	/**
	 * Builds the board configuration first, then the comparator; both factory methods can be
	 * overridden and run while the superclass constructor has already finished.
	 */
	public ScrumBoardViewMode(IPlanningClient client, IConfigurationElement configuration, IGroupProvider groupProvider, ScrumBoardColumnProvider columnProvider, IConfigurationElementFactory factory) {
		super(client, configuration, groupProvider, columnProvider, factory);
		fConfig= createBoardConfiguration(configuration, factory);
		fComparator= createComparator();
		fBoardColumnProvider= columnProvider;
		fStatesToExpand= (IScrumBoardItemContainer[]) JSArrays.create();
		// Makes the tree view mode build ScrumBoardNode instances, which each have one path made
		// of the item alone.
		setElementInfoCreator(new ScrumboardNodeCreator(this));
	}

	protected ScrumBoardViewConfiguration createBoardConfiguration(IConfigurationElement configuration, IConfigurationElementFactory factory) {
		return new ScrumBoardViewConfiguration(configuration, factory);
	}

	protected IViewEntryComparator createComparator() {
		return new ScrumboardElementSorter();
	}

	public ScrumBoardViewConfiguration getViewConfiguration() {
		return fConfig;
	}
	
	/**
	 * Detaches the sorter from the old model before the superclass replaces fViewModel, then
	 * attaches it to the new one; reversing the order would leave it on the old model.
	 */
	@Override
	public void inputChanged(IViewModel viewModel, Object input) {
		if (fViewModel != null) {
			fViewModel.removeComparator(fComparator);
		}
		super.inputChanged(viewModel, input);
		if (fViewModel != null) {
			fViewModel.addComparator(fComparator);
		}
	}
	
	/**
	 * Adds the workflow, inclusion, type, ranking, id and resolution attributes to the superclass
	 * list, since placing and sorting items reads them.
	 */
	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return (IPlanningAttributeIdentifier[]) JSArrays.concat(super.getDependentAttributes(), IPlanItem.WORKFLOW_INFO,
				new IPlanningAttributeIdentifier[] { IPlanItem.WORKFLOW_STATE, IPlanItem.WORKFLOW_ACTION, IPlanItem.INCLUSION, IPlanItem.WORKFLOW_STATEGROUP, IPlanItem.ITEM_TYPE, IPlanItem.RANKING, IPlanItem.ID, IPlanItem.WORKFLOW_RESOLUTION });
	}
	
	/**
	 * Rebuilds the board header from the configuration and then configures the state group
	 * columns, which the header refresh sets up first.
	 */
	@Override
	protected void doRefreshHeader(IViewModelUpdater updateAccessor) {
		fBoardColumnProvider.refreshScrumBoardHeader(fConfig, getDescriptorFactory(), fGroupProvider, updateAccessor);
		fBoardColumnProvider.configureScrumBoardColumns(fBoardColumnProvider.getColumns().getStateGroupColumnList(), updateAccessor);
	}
	
	/**
	 * Returns a new descriptor factory on each call, bound to the current board configuration.
	 */
	protected ScrumBoardColumnDescriptorFactory getDescriptorFactory() {
		return new ScrumBoardColumnDescriptorFactory(fConfig);
	}
	
	/**
	 * State container entries are added before the superclass places the items, so the containers
	 * are already in the model when items are added under them.
	 */
	@Override
	protected void doRefreshContent(IViewModelUpdater updateAccessor, ElementInfo[] elements) {
		addStateEntries(updateAccessor, elements);
		super.doRefreshContent(updateAccessor, elements);
	}
	
	/**
	 * An item that is not included in the plan is still shown when at least one element it
	 * references is included.
	 */
	@Override
	protected boolean includeInView(ElementInfo elementInfo) {
		IPlanInclusion inclusionAttribute = (IPlanInclusion) elementInfo.getAttributeValue(IPlanItem.INCLUSION);
		if ((!inclusionAttribute.isIncluded()) && (!isChildInView(elementInfo))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Follows each reference of the reference attribute to its endpoint item and looks that item
	 * up in the same plan model; references whose item is not in the model are skipped.
	 */
	private boolean isChildInView(ElementInfo elementInfo) {
		IReferences references = (IReferences) elementInfo.getAttributeValue(fReferenceAttribute);
		for (IReference reference : references.getReferences()) {
			IUIItemHandle<IUIItem> linkedElementHandle = reference.getLink().getItemHandle(reference.getEndpoint());
			IPlanModel planModel = elementInfo.getPlanElement().getPlanModel();
			IPlanElement linkedElement= planModel.getPlanElement(linkedElementHandle.getItemId());
			if (linkedElement != null) {
				IPlanInclusion inclusion = (IPlanInclusion) linkedElement.getAttributeValue(IPlanItem.INCLUSION); 
				if (inclusion.isIncluded()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only a workflow group provider produces groups whose value is workflow info, so other
	 * providers get no state entries.
	 */
	protected void addStateEntries(IViewModelUpdater updateAccessor, ElementInfo[] elements) {
		if (! (fGroupProvider instanceof WorkflowGroupProvider)) {
			return;
		}
		
		GroupElementIdentifier[] groupIds = fGroupProvider.getDefaultGroupIds();
		for (GroupElementIdentifier groupId : groupIds) {
			Object[] parent = getGroupPath(groupId);
			// The last element of the path is the group itself; a group without workflow info,
			// such as a special group, is skipped.
			IWorkflowInfo workflowInfo = (IWorkflowInfo) ((IGroupElement) parent[parent.length - 1]).getGroupValue();
			if (workflowInfo == null) {
				continue;
			}
			IEntryColumn[] stateGroupColumns = fBoardColumnProvider.getColumns().getStateGroupColumns();
			for (IEntryColumn stateGroupColumn : stateGroupColumns) {
				// each state group column gets its own copy of the group path
				Object[] stateGroupPath = new Object[0];
				JSArrays.pushArray(stateGroupPath, parent);
				// For example, a default group path [A, B] and a state group column C give the
				// path [A, B, C], and each configured state container of C's state group is added
				// beneath it.
				IWorkflowStateGroup stateGroup = ((ScrumBoardColumnDescriptorFactory.StateGroupColumnDescriptor) stateGroupColumn.getColumnDescriptor()).getStateGroup();
				JSArrays.push(stateGroupPath, stateGroupColumn, new Object[0]);
				IEntryColumn[] stateColumns = fBoardColumnProvider.getColumns().getStateColumnList(workflowInfo, stateGroup).getColumns(updateAccessor);
				for (IEntryColumn stateColumn : stateColumns) {
					IWorkflowState state = ((ScrumBoardColumnDescriptorFactory.StateColumnDescriptor) stateColumn.getColumnDescriptor()).getState();
					IScrumBoardItemContainer<IWorkflowState> stateContainer = ScrumBoardContainerFactory.INSTANCE.createContainer(state);
					// Only states that the board configuration declares as containers get an
					// entry; the others add nothing under the column.
					if (fConfig.isContainerExists(stateContainer)) {
						updateAccessor.addEntry(IViewModel.Domain.Content, stateGroupPath, stateContainer);
					}
				}
			}
		}
	}


	/**
	 * Walks up the parent chain and inserts each ancestor at the front, so the root comes first:
	 * for C with parent B and grandparent A, the result is [A, B, C].
	 */
	protected Object[] getGroupPath(GroupElementIdentifier groupId) {
		Object[] result= new Object[0];
		GroupElementIdentifier parent= groupId.getParent();
		while (parent != null) {
			JSArrays.unshift(result, getGroupElement(parent), new Object[0]);
			parent= parent.getParent();
		}
		IGroupElement group = getGroupElement(groupId);
		JSArrays.push(result, group, new Object[0]);
		return result;
	}

	/**
	 * Adds or removes one item: an item with no matching state group column goes to the
	 * unknown-states group, otherwise it is placed once for each group path the group provider
	 * returns.
	 */
	@Override
	protected void modifyElement(IViewModelUpdater updater, ElementInfo elementInfo, boolean remove) {
		IPlanElement planElement= elementInfo.getPlanElement();
		IEntryColumn stateGroupColumn = getStateGroupColumn(elementInfo);
		if (stateGroupColumn == null) {
			doModifyElement(new Object[] { UNKNOWN_STATES_GROUP }, planElement, UNKNOWN_STATES_GROUPID, remove, updater);
		} else {
			IGroupElement[][] groupPaths= getGroupElementPaths(new IPlanElement[] { planElement });
			for (IGroupElement[] groupPath : groupPaths) {
				IMappable[] path= new IMappable[0];
				JSArrays.pushArray(path, groupPath);
				JSArrays.push(path, stateGroupColumn, new IMappable[0]);
				// Appends the state container when one applies, giving paths such as [group...,
				// stateGroupColumn, stateContainer].
				JSArrays.pushArray(path, getSubColumnsPath(elementInfo));
				
				// An empty group path leaves the parent identifier null, so the item sits directly
				// under the state group column.
				GroupElementIdentifier parent= null;
				if (groupPath.length > 0)
					parent= groupPath[groupPath.length - 1].getGroupElementIdentifier();
				
				doModifyElement(path, planElement, parent, remove, updater);
			}
		}
	}

	/**
	 * Returns an empty path when the board has no state columns, when the item has no usable
	 * state, or when its state is not a configured container; it also records each container it
	 * returns for initial expansion.
	 */
	protected IMappable[] getSubColumnsPath(ElementInfo elementInfo) {
		IMappable[] result= new IMappable[0];
		if (fBoardColumnProvider.getColumns().getStateColumns().length > 0) {
			IScrumBoardItemContainer<IWorkflowState> stateContainer = getStateContainer(elementInfo);
			if (stateContainer != null) {
				if (fConfig.isContainerExists(stateContainer)) {
					JSArrays.push(result, stateContainer, new IMappable[0]);
					JSArrays.push(fStatesToExpand, stateContainer, new IScrumBoardItemContainer[0]);
				}
			}
		}
		return result;
	}

	@Override
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		List<IViewEntry<?>> toExpand= super.getElementsToExpandInitially();
		List<IViewEntry<?>> statesToExpand = (List<IViewEntry<?>>) fViewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
			@Override
			public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
				List<IViewEntry<?>> stateEntries = new ArrayList<IViewEntry<?>>();
				for (IScrumBoardItemContainer<IWorkflowState> stateToExpand : fStatesToExpand) {
					stateEntries.addAll(readAccessor.getElementEntries(stateToExpand));
				}
				return stateEntries;
			}
		});
		toExpand.addAll(statesToExpand);
		return toExpand;
	}
	
	/**
	 * Identity comparison with the special identifier: items in the unknown-states group get only
	 * the primary location tag, while all others keep the superclass tags plus a sticky note tag
	 * that carries the board's new-board flag.
	 */
	@Override
	protected IViewEntryTag<?>[] computeTags(GroupElementIdentifier parentIdentifier, ElementInfo node) {
		if (parentIdentifier != UNKNOWN_STATES_GROUPID) {
			IViewEntryTag<?>[] tags = super.computeTags(parentIdentifier, node);
			JSArrays.push(tags, new StickyNoteTag(this, getViewConfiguration().isNewBoard()), new IViewEntryTag<?>[0]);
			return tags;
		} else {
			return new IViewEntryTag<?>[] { (IViewEntryTag<?>) PrimaryLocationTag.INSTANCE };
		}
	}

	/**
	 * Matches the item's state group against each column's state group by reference; the first
	 * match wins, and null means the item goes to the unknown-states group.
	 */
	protected IEntryColumn getStateGroupColumn(ElementInfo elementInfo) {
		IWorkflowStateGroup stateGroup = (IWorkflowStateGroup) elementInfo.getAttributeValue(IPlanItem.WORKFLOW_STATEGROUP);
		IEntryColumn[] stateGroupColumns = fBoardColumnProvider.getColumns().getStateGroupColumns();
		for (IEntryColumn stateGroupColumn : stateGroupColumns) {
			ScrumBoardColumnDescriptorFactory.StateGroupColumnDescriptor descriptor = (ScrumBoardColumnDescriptorFactory.StateGroupColumnDescriptor) stateGroupColumn.getColumnDescriptor();
			if (descriptor.getStateGroup() == stateGroup) {
				return stateGroupColumn;
			}
		}
		return null;
	}

	@Override
	protected IMoveHandler createMoveHandler() {
		return new ScrumBoardMoveHandler(this);
	}

	/**
	 * When the item has a pending workflow action, the action's end state, resolved through the
	 * workflow info attribute, replaces the current state, so the item shows in the state it is
	 * moving to.
	 */
	private IScrumBoardItemContainer<IWorkflowState> getStateContainer(ElementInfo elementInfo) {
		IWorkflowState state = (IWorkflowState) elementInfo.getAttributeValue(IPlanItem.WORKFLOW_STATE);
		IWorkflowAction action = (IWorkflowAction) elementInfo.getAttributeValue(IPlanItem.WORKFLOW_ACTION);
		if(action != null) {
			WorkflowInfoAttribute workflowAttribute = (WorkflowInfoAttribute)fInput.findAttribute(IPlanItem.WORKFLOW_INFO);
			state = workflowAttribute.getResolvedState(action.getEndState());
		}
		if (state != null && state.getId() != "null") { //$NON-NLS-1$
			return ScrumBoardContainerFactory.INSTANCE.createContainer(state);
		}
		return null;
	}
	
	/**
	 * True only when grouping is by workflow and the board configuration has a container for the
	 * given item.
	 */
	public <T extends IUIItem> boolean isGroupedByItem(T item) {
		if (fGroupProvider instanceof WorkflowGroupProvider) {
			IScrumBoardItemContainer<T> container = ScrumBoardContainerFactory.INSTANCE.createContainer(item);
			return fConfig.isContainerExists(container);
		}
		return false;
	}
	
	/**
	 * Each node reports one path holding only its own plan element, so board items are never
	 * nested under other plan elements.
	 */
	protected static class ScrumBoardNode extends TreeViewMode.GraphNode {
		
		public ScrumBoardNode(ScrumboardNodeCreator creator, IPlanElement planElement, JSMap<Object> values) {
			super(creator, planElement, values);
		}
		
		@Override
		public IPlanElement[][] computePaths() {
			IPlanElement[] path= { getPlanElement() };
			return new IPlanElement[][] {path};
		}
	}

	protected static class ScrumboardNodeCreator extends TreeViewMode.GraphNodeCreator {

		protected ScrumboardNodeCreator(ScrumBoardViewMode viewMode) {
			super(viewMode);
		}

		@Override
		protected ElementInfo newInstance(IPlanElement planElement, JSMap<Object> values) {
			return new ScrumBoardNode(this, planElement, values);
		}

	}
	
	/**
	 * Group identifier with a fixed id and no parent.
	 */
	private static class SpecialGroupIdentifier extends DojoObject implements GroupElementIdentifier {
		private final String fId;

		public SpecialGroupIdentifier(String id) {
			fId= id;
		}

		public String getIdentifier() {
			return fId;
		}

		public GroupElementIdentifier getParent() {
			return null;
		}
	}
	
	/**
	 * Group element with a fixed label, no adapters and no group value.
	 */
	private static class SpecialGroupElement extends DojoObject implements IGroupElement {
		private final SpecialGroupIdentifier fIdentifier;
		private final String fLabel;

		public SpecialGroupElement(String label, SpecialGroupIdentifier identifier) {
			fIdentifier = identifier;
			fLabel = label;
		}

		public String getIdentifier() {
			return fIdentifier.getIdentifier();
		}

		public GroupElementIdentifier getGroupElementIdentifier() {
			return fIdentifier;
		}

		public String getLabel() {
			return fLabel;
		}

		public <T> T getAdapter(Class<T> adapterType) {
			return null;
		}

		public Object getGroupValue() {
			return null;
		}
	}

	/**
	 * Orders only the special groups: they sort after every other entry and among themselves by
	 * label, ignoring case; any other pair gets Undefined.INT() instead of an order.
	 */
	protected static class ScrumboardElementSorter extends DojoObject implements IViewEntryComparator {

		public static final int DEFAULT_SORT_PRIORITY= 200;

		public int getPriority() {
			return DEFAULT_SORT_PRIORITY;
		}

		public void inputChanged(IViewModel viewModel, Object input) {
			// do nothing
		}

		public boolean isComparatorProperty(String property) {
			return false;
		}

		public int compare(IViewEntry<?> e1, IViewEntry<?> e2, IViewModelReader readAccessor, boolean forceResort) {
			Object o1 = e1.getElement();
			Object o2 = e2.getElement();
			boolean g1= o1 instanceof SpecialGroupElement;
			boolean g2= o2 instanceof SpecialGroupElement;
			if (g1 != g2)
				return (g1 ? 1 : 0) - (g2 ? 1 : 0);
			if (g1 && g2) {
				return ((IGroupElement)o1).getLabel().compareToIgnoreCase(((IGroupElement)o2).getLabel());
			}
			return Undefined.INT();
		}
	}


	/**
	 * Plain holder for the data of one workflow change on a plan element.
	 */
	static class WorkflowActionData {
		IPlanElement element;
		boolean ignore;
		IWorkflowAction adoptAction;
		IWorkflowResolution resolution;
		boolean setParent;
		IPlanElement newParent;
		public WorkflowActionData(IPlanElement element, boolean ignore,
				IWorkflowAction adoptAction, IWorkflowResolution resolution) {
		}
	}
}
