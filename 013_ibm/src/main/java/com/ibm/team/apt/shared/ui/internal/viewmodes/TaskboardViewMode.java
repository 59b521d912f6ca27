/*
 * Builds the taskboard variant of the scrum board, where each row is a container for one top-level
 * plan item (such as a story) and each card sits under that row in a column for its workflow state
 * group and state. TaskboardNode works out each element's top-level parent through its first
 * outgoing link. modifyElement and addStateEntries use that parent to build entry paths of the
 * form group elements, top-level container, column, then element. TaskboardColumnProvider may add
 * a parent column at the front, which then shows the top-level item itself and which the move
 * handler refuses to move or drop into. TaskboardElementSorter orders the rows by rank, then by
 * ID.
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
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.essentials.IColumnContext;
import com.ibm.team.apt.api.ui.structure.GroupElementIdentifier;
import com.ibm.team.apt.api.ui.structure.IConfigurationElementFactory;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.api.ui.structure.IGroupProvider;
import com.ibm.team.apt.api.ui.structure.IScrumBoardItemContainer;
import com.ibm.team.apt.api.ui.structure.ITaskboardItemContainer;
import com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.RankingAttribute;
import com.ibm.team.apt.shared.ui.internal.columns.ScrumBoardColumnDescriptorFactory;
import com.ibm.team.apt.shared.ui.internal.columns.ScrumBoardColumnProvider;
import com.ibm.team.apt.shared.ui.internal.columns.ScrumBoardColumns;
import com.ibm.team.apt.shared.ui.internal.columns.ScrumBoardContainerFactory;
import com.ibm.team.apt.shared.ui.internal.structure.WorkflowGroupProvider;
import com.ibm.team.apt.shared.ui.internal.utils.MoveResponse;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * View mode for taskboards.
 * 
 */
public class TaskboardViewMode extends ScrumBoardViewMode {
	
	/**
	 * Kept with its own taskboard type, so that element placement and the move handler can reach
	 * the parent column.
	 */
	private final TaskboardColumnProvider fTaskboardColumnProvider;
	
	/**
	 * Width in em for the parent column added in refreshScrumBoardHeader.
	 */
	private static final double PARENT_COLUMN_WIDTH = 11.7;
	
	/**
	 * Ranking mode of the plan record that makes rows compare by the NEW_RANKING attribute instead
	 * of RANKING.
	 */
	public static final String EXPLICIT_RANKING = "explicit";
	
	/**
	 * Adds an order for top-level containers, applied only when the inherited comparison leaves
	 * the pair undecided.
	 */
	public static class TaskboardElementSorter extends ScrumboardElementSorter {
		
		@Override
		public int compare(IViewEntry<?> viewEntry1, IViewEntry<?> viewEntry2, IViewModelReader readAccessor, boolean resort) {
			int result = super.compare(viewEntry1, viewEntry2, readAccessor, resort);
			// Undefined.INT() marks a pair the scrum board sorter did not order; if neither
			// element is a TopLevelItemContainer, it is returned unchanged.
			if (result == Undefined.INT()) {
				Object o1 = viewEntry1.getElement();
				Object o2 = viewEntry2.getElement();
				boolean topLevelItem1 = o1 instanceof TopLevelItemContainer;
				boolean topLevelItem2 = o2 instanceof TopLevelItemContainer;
				if (topLevelItem1 != topLevelItem2) {
					// Containers come before other entries: container first and entry second gives
					// 0 - 1 = -1.
					result = (topLevelItem1 ? 0 : 1) - (topLevelItem2 ? 0 : 1);
				} else if (topLevelItem1 && topLevelItem2) {
					IPlanElement p1 = ((TopLevelItemContainer) o1).getTopLevelElement();
					IPlanElement p2 = ((TopLevelItemContainer) o2).getTopLevelElement();
					if (p1 != null && p2 != null) {
						// If one side has no top-level element, it sorts last: a null p1 against a
						// set p2 gives 1 - 0 = 1.
						result= compareRank(p1, p2);
						if (result == 0) {
							int id1 = (int) p1.getAttributeValue(IPlanItem.ID);
							int id2 = (int) p2.getAttributeValue(IPlanItem.ID);
							// Equal ranks fall back to ascending ID; for example, IDs 12 and 40
							// give -28, so item 12 comes first.
							result = id1 - id2;
						}
					} else {
						result = (p1 == null ? 1 : 0) - (p2 == null ? 1 : 0);
					}
				}
			}
			return result;
		}
		
		/**
		 * Only p1's plan model picks the mode, so both elements are taken to belong to the same
		 * plan.
		 */
		protected int compareRank(IPlanElement p1, IPlanElement p2) {
			IPlanModel planModel = p1.getPlanModel();
			int value;
			if (isExplicitRanking(planModel)) {
				value= getExplicitRank(p1).compareTo(getExplicitRank(p2));
			} else {
				value= getAttributeRank(p1).compareTo(getAttributeRank(p2));
			}
			return value;
		}
		
		protected boolean isExplicitRanking(IPlanModel planModel) {
			boolean explicitRanking;
			// The mode comes from the plan record of the IResolvedPlan adapter of the model.
			String rankingMode = ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getRankingMode();
			explicitRanking = EXPLICIT_RANKING.equals(rankingMode);
			return explicitRanking;
		}
		
		/**
		 * A missing RANKING value becomes UNRANKED, so compareTo never gets null.
		 */
		protected RankingAttribute.Value getAttributeRank(IPlanElement planElement) {
			RankingAttribute.Value rank;
			rank = (RankingAttribute.Value) planElement.getAttributeValue(IPlanItem.RANKING);
			if (rank == null) {
				rank= RankingAttribute.Value.UNRANKED;
			}
			return rank;
		}
		
		/**
		 * Same as getAttributeRank, but for the NEW_RANKING attribute and its UNRANKED value.
		 */
		protected com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute.Value getExplicitRank(IPlanElement planElement) {
			com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute.Value rank;
			rank = (com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute.Value) planElement.getAttributeValue(IPlanItem.NEW_RANKING);
			if (rank == null) {
				rank= NewRankingAttribute.Value.UNRANKED;
			}
			return rank;
		}		
	}

	public TaskboardViewMode(IPlanningClient planningClient, IConfigurationElement configuration, IGroupProvider groupProvider, TaskboardColumnProvider columnProvider, IConfigurationElementFactory configFactory) {
		super(planningClient, configuration, groupProvider, columnProvider, configFactory);
		fTaskboardColumnProvider = columnProvider;
		// Makes every node a TaskboardNode, which modifyElement casts to and whose computePaths
		// gives the top-level parent.
		setElementInfoCreator(new TaskboardNodeCreator(this));
	}
	
	@Override
	protected ScrumBoardViewConfiguration createBoardConfiguration(IConfigurationElement configuration, IConfigurationElementFactory configFactory) {
		return new TaskboardViewConfiguration(configuration, configFactory);
	}
	
	@Override
	protected IViewEntryComparator createComparator() {
		return new TaskboardElementSorter();
	}

	@Override
	public TaskboardViewConfiguration getConfiguration() {
		// The cast relies on createBoardConfiguration supplying a TaskboardViewConfiguration.
		return (TaskboardViewConfiguration) fConfig;
	}
	
	/**
	 * Adds an empty state container under every state column of each top-level row. This is only
	 * done when grouping is by workflow, because the workflow is read from the group value.
	 */
	protected void addStateEntries(IViewModelUpdater updateAccessor, ElementInfo[] topLevelElements) {
		if (fGroupProvider instanceof WorkflowGroupProvider) {
			for (ElementInfo elementInfo: topLevelElements) {
				String groupId = fGroupProvider.getGroupId(elementInfo);
				Object[] path = getGroupPath(groupId);
				// The last group element in the path holds the IWorkflowInfo, and a row with no
				// workflow gets no state entries.
				IWorkflowInfo workflowInfo = (IWorkflowInfo) ((IGroupElement) path[path.length- 1]).getGroupValue();
				if (workflowInfo != null) {
					TopLevelItemContainer topLevelItemContainer = getTopLevelContainer(elementInfo);
					JSArrays.push(path, topLevelItemContainer);
					
					IEntryColumn[] stateColumns = fBoardColumnProvider.getColumns().getStateGroupColumns();
					for (IEntryColumn stateColumn: stateColumns) {
						// A fresh copy per state group column keeps each column's path from taking
						// on the columns pushed for earlier groups.
						Object[] subPath = new Object[0];
						JSArrays.pushArray(subPath, path);
						IWorkflowStateGroup stateGroup = ((ScrumBoardColumnDescriptorFactory.StateGroupColumnDescriptor) (stateColumn.getColumnDescriptor())).getStateGroup();

						JSArrays.push(subPath, stateColumn);
						
						IEntryColumnList stateColumnList = fBoardColumnProvider.getColumns().getStateColumnList(workflowInfo, stateGroup);
						// The states listed depend on both the row's workflow and the current
						// state group, so rows with different workflows can get different state
						// entries.
						IEntryColumn[] states = stateColumnList.getColumns(updateAccessor);
						for (IEntryColumn column : states) {
							IWorkflowState state = ((ScrumBoardColumnDescriptorFactory.StateColumnDescriptor) column.getColumnDescriptor()).getState();
							IScrumBoardItemContainer<IWorkflowState> stateContainer = ScrumBoardContainerFactory.INSTANCE.createContainer(state);
							// Resulting path: group elements, top-level container, state group
							// column, then this state's container.
							updateAccessor.addEntry(IViewModel.Domain.Content, subPath, stateContainer);
						}
					}
				}
			}
		}
	}
		
	@Override
	protected void modifyElement(IViewModelUpdater updateAccessor, ElementInfo _elementInfo, boolean remove) {
		IEntryColumn stateGroupColumn = getStateGroupColumn(_elementInfo);
		// The inherited placement runs when the element has no state group column or the board is
		// a kanban board.
		if (stateGroupColumn == null || getConfiguration().isKanbanBoard()) {
			super.modifyElement(updateAccessor, _elementInfo, remove);
		}
		TaskboardNode node = (TaskboardNode) _elementInfo;
		IPlanElement element = node.getPlanElement();
		TopLevelItemContainer topLevelItemContainer = getTopLevelContainer(node);

		boolean topLevelItem = node.isIsTopLevel();
		
		for (IGroupElement[] path : getGroupElementPaths(new IPlanElement[] { element})) {
			// The element itself goes under its state group column and sub-columns, except when it
			// is a top-level item and the parent column exists. In that case the parent column
			// shows it instead.
			if (!topLevelItem || fTaskboardColumnProvider.fTopLevelItemColumn == null) {
				IMappable[] myPath = new IMappable[0];
				JSArrays.pushArray(myPath, path);
				JSArrays.push(myPath, topLevelItemContainer);
				JSArrays.push(myPath, stateGroupColumn);
				JSArrays.pushArray(myPath, getSubColumnsPath(_elementInfo));
				GroupElementIdentifier groupElementId = null;
				if (path.length > 0) {
					// The last group element identifies the group; with no grouping the path is
					// empty and the identifier stays null.
					groupElementId = path[path.length-1].getGroupElementIdentifier();
				}
				doModifyElement(myPath, element, groupElementId, remove, updateAccessor);
			}
			// When the parent column exists, the row's top-level element is also placed in that
			// column, under the same group path and container.
			if (fTaskboardColumnProvider.fTopLevelItemColumn != null && topLevelItemContainer.getTopLevelElement() != null) {
				IMappable[] myPath = new IMappable[0];
				JSArrays.pushArray(myPath, path);
				JSArrays.push(myPath, topLevelItemContainer);
				JSArrays.push(myPath, fTaskboardColumnProvider.fTopLevelItemColumn);
				GroupElementIdentifier groupElementId = null;
				if (path.length > 0) {
					groupElementId = path[path.length-1].getGroupElementIdentifier();
				}
				doModifyElement(myPath, topLevelItemContainer.getTopLevelElement(), groupElementId, remove, updateAccessor);
			}
		}
	}

	private TopLevelItemContainer getTopLevelContainer(ElementInfo elementInfo) {
		// For a TaskboardNode, the single path has two entries when a top-level parent was found,
		// and the first is that parent. A task under story S gives [S, task], and S itself gives
		// [S, S]. A task with no known parent gives [task], so the container holds null.
		IPlanElement[] topLevelPath = elementInfo.computePaths()[0];
		IPlanElement topLevelElement = topLevelPath.length > 1 ? topLevelPath[0] : null;
		TopLevelItemContainer topLevelItemContainer = new TopLevelItemContainer(topLevelElement);
		return topLevelItemContainer;
	}
	
	@Override
	protected IMoveHandler createMoveHandler() {
		return new TaskBoardMoveHandler(this);
	}
	
	// -------------------
	
	public static class TaskboardNodeCreator extends ScrumboardNodeCreator {
		
		public TaskboardNodeCreator(TaskboardViewMode viewMode) {
			super(viewMode);
		}
		
		@Override
		protected ElementInfo newInstance(IPlanElement element, JSMap<Object> jsMap) {
			return new TaskboardNode(this, element, jsMap);
		}

	}
	
	private static class TaskboardNode extends ScrumBoardNode {

		public TaskboardNode(TaskboardNodeCreator taskboardNodeCreator, IPlanElement element, JSMap<Object> jsMap) {
			super(taskboardNodeCreator, element, jsMap);
		}
		
	    /**
	     * Return a single path starting at the top-level parent, if there is one, and ending at this element. A
	     * top-level element appears twice in its own path.
	     * 
	     * @return path (top-level parent to current element), never <code>null</code> or empty
	     */
	    public IPlanElement[][] computePaths() {
	    	// Element first, then the parent is put in front, so a top-level element yields [self,
	    	// self].
	    	IPlanElement[] path = new IPlanElement[] { getPlanElement() };
	    	ElementInfo topLevelParent = getTopLevelParent();
	    	if (topLevelParent != null)
	    		JSArrays.unshift(path, topLevelParent.getPlanElement());
			return new IPlanElement[][] { path };
	    }
	    
	    /**
	     * Follows only the first outgoing link, recursively, until an element whose type is top
	     * level is reached. It returns null when a node has no outgoing link or its target is not
	     * in the creator's cache.
	     */
	    private ElementInfo getTopLevelParent() {
	    	if (isIsTopLevel())
	    		return this;
	    	if (fOutgoing.length > 0) {
	    		TaskboardNode elemInfo = (TaskboardNode) fCreator.fromCache(fOutgoing[0]);
		    	if (elemInfo != null)
		    		return elemInfo.getTopLevelParent();
	    	}
    		return null;
		}
				
		public boolean isIsTopLevel() {
			// The item type attribute must be set, since isTopLevel is called on it without a null
			// check.
			IWorkItemType itemType = (IWorkItemType) getAttributeValue(IPlanItem.ITEM_TYPE);
			return itemType.isTopLevel();
		}
	}

	
    /**
     * Move handler for the taskboard; the top-level item column can neither be moved nor be a drop target.
     * 
     * 
     * @see IMoveHandler
     */
    private static class TaskBoardMoveHandler extends ScrumBoardMoveHandler {
    	
     	public TaskBoardMoveHandler(TaskboardViewMode viewMode) {
    		super(viewMode);
    	}

		protected IMoveHandler.IMoveResponse canMoveIntoEntry(IViewEntry<?> candidateTarget){
			// Compared by identity with the parent column, which is null when no parent column was
			// added.
			if (candidateTarget.getElement() == getTopLevelItemColumn()) {
				return MoveResponse.DENY;
			}
			return super.canMoveIntoEntry(candidateTarget);
		}

		protected IMoveHandler.IMoveResponse canMoveEntry(IViewEntry<?> source){
			if (source.getElement() == getTopLevelItemColumn()) {
				return MoveResponse.DENY;
			}
			return super.canMoveEntry(source);
		}  	
     	
    	/**
    	 * Finds the top-level element of the nearest TopLevelItemContainer entry above the given
    	 * entry, or null when none exists.
    	 */
    	protected IPlanElement getTopLevelParent(IViewEntry<?> element, IViewModelReader readAccessor) {
    		IViewEntry<TopLevelItemContainer> topLevelItemContainer = readAccessor.getEntryNavigator(false).parentEntryOfType(element, TopLevelItemContainer.class);
    		if (topLevelItemContainer == null) {
    			return null;
    		}
    		return (TopLevelItemContainer.class.cast(topLevelItemContainer.getElement())).getTopLevelElement();
    	}
    	
        private IEntryColumn getTopLevelItemColumn()
        {
          // Reads the column through the view mode, so the result reflects the latest header
          // refresh.
          return ((TaskboardViewMode) fViewMode).fTaskboardColumnProvider.getTopLevelItemColumn();
        }

    }
    
	
	// -------------------
	
	
	public static class TaskboardColumnProvider extends ScrumBoardColumnProvider {
		
		private static final String PARENT_COLUMN_ID = "__parent_column"; //$NON-NLS-1$

		private IEntryColumn fTopLevelItemColumn;

		public TaskboardColumnProvider(IColumnDescription[] defaultColumns, IColumnContext columnContext) {
			super(defaultColumns, columnContext);
		}

		@Override
		public void refreshScrumBoardHeader(ScrumBoardViewConfiguration scrumBoardConfiguration, ScrumBoardColumnDescriptorFactory columnDescriptorFactory, IGroupProvider groupProvider, IViewModelUpdater updateAccessor) {
			// The parent column is added after the inherited header is built, so that it can go at
			// the front of the state group column list.
			super.refreshScrumBoardHeader(scrumBoardConfiguration, columnDescriptorFactory, groupProvider, updateAccessor);
			ScrumBoardColumns scrumBoardColumns = getColumns();
			IEntryColumnList stateGroupColumnList = scrumBoardColumns.getStateGroupColumnList();
			TaskboardViewConfiguration taskboardConfiguration = (TaskboardViewConfiguration) scrumBoardConfiguration;
			// A null label, as for kanban boards or when the parent column is hidden, adds no
			// column, and fTopLevelItemColumn is left unchanged.
			if (taskboardConfiguration.getParentLabel() != null) {
				fTopLevelItemColumn = stateGroupColumnList.addColumnAtFront(PARENT_COLUMN_ID, taskboardConfiguration.getParentLabel(), null, false, null, updateAccessor);
				fTopLevelItemColumn.setSize(new IColumn.Size(PARENT_COLUMN_WIDTH, IColumn.Unit.em), null, 1.0, updateAccessor);
			}
		}
		
		@Override
		public ColumnTag provideColumnInfo(IViewEntry<?> viewEntry, IViewModelReader readAccessor)  {
			// Top-level row containers get an empty column tag instead of the inherited column
			// lookup.
			if (viewEntry.getElement() instanceof TopLevelItemContainer) {
				return new ColumnTag(null, null);
			}
			return super.provideColumnInfo(viewEntry, readAccessor);
		}

		public IEntryColumn getTopLevelItemColumn() {
			return fTopLevelItemColumn;
		}
		
	}
	
	// -------------------
	
	public static class TopLevelItemContainer extends DojoObject implements ITaskboardItemContainer {

		/**
		 * Built from "topLevelContainer_" plus the top-level element's identifier, or "null". All
		 * containers without a top-level element therefore share one identifier.
		 */
		private final String fId;
		private final IPlanElement fTopLevelElement;
		
		public TopLevelItemContainer(IPlanElement topLevelElement) {
			// May be null for elements without a top-level parent. The sorter places such rows
			// last.
			fTopLevelElement = topLevelElement;
			fId = new StringBuilder("topLevelContainer_").append(topLevelElement != null ? topLevelElement.getIdentifier() : "null").toString();
		}
		
		public String getIdentifier() {
			return fId;
		}
		
		public IPlanElement getTopLevelElement() {
			return fTopLevelElement;
		}
	}
	
	// -------------------

	private static class TaskboardViewConfiguration extends ScrumBoardViewConfiguration {
		
		/**
		 * Read by modifyElement to decide whether the inherited placement also runs.
		 */
		private final boolean fIsKanbanBoard;
		/**
		 * Null means no parent column. Otherwise this is the heading of the column added by
		 * TaskboardColumnProvider.
		 */
		private final String fParentLabel;

		public TaskboardViewConfiguration(IConfigurationElement configuration, IConfigurationElementFactory configFactory) {
			super(configuration, configFactory);
			String type = configuration.getParameter("type");
			fIsKanbanBoard = type != null && type == "kanban";
			String parentLabel = null;
			// A kanban board never gets a parent label. Otherwise the showParent parameter
			// decides, and a missing value counts as showing the column.
			if (!fIsKanbanBoard && (configuration.getParameter("showParent") == null || configuration.getParameter("showParent") == "true")) {
				String parameter = configuration.getParameter("parentColumnLabel");
				// A missing parentColumnLabel parameter falls back to "Story".
				parentLabel = parameter != null ? parameter : "Story";
			}
			fParentLabel = parentLabel;
		}

		public boolean isKanbanBoard() {
			return fIsKanbanBoard;
		}

		public String getParentLabel() {
			return fParentLabel;
		}


		
	}

}
