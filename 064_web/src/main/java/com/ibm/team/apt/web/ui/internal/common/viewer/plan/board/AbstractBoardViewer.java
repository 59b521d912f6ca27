/*
 * Renders a plan as boards. Each group element becomes an AbstractBoard whose columns are workflow
 * state groups and states, and work items become task-note cards placed in its cells. The
 * inherited table viewer walks the view model and passes each entry to addElement, which sends it
 * to addGroup, addStateGroup or addState. Those methods create boards and columns on demand,
 * record each entry's gadget in fViewEntryIdtoHTMLGadget, and evaluate children only under
 * expanded columns; removeElement, updateElement and the resort methods keep that tree and the DOM
 * in step. Collapse state lives in fExpansionMap and survives clear() while the plan mode label
 * stays the same. The viewer also shows an empty board or a placeholder for a childless plan,
 * debounces relayouts, and opens a drop overlay for drags that do not carry an in-window object
 * and did not start in this window.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojox.util.OrderedMap;
import com.ibm.jdojox.util.TreeMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.api.ui.structure.IScrumBoardItemContainer;
import com.ibm.team.apt.api.ui.structure.ITaskboardItemContainer;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.WorkflowStateGroupAttribute;
import com.ibm.team.apt.shared.ui.internal.columns.BoardColumnDescriptorFactory;
import com.ibm.team.apt.shared.ui.internal.filters.QuickQueryTextFilter;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.shared.ui.internal.viewmodes.ScrumBoardViewMode;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.WorkflowInfosAttribute;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CardDisplaySize;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.EmptyPlanPlaceholderGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.GroupHeaderContainerGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.GroupInfoGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ResizeableColumnGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ViewportChangeHandler;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode;
import com.ibm.team.apt.web.ui.internal.util.CardSizeManager;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.ICollapsible;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHideable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.AbstractTableElement;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.model.TableViewer;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.ColumnResizeHelper;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.StyledTableColumn;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

import java.util.List;

/**
 * Subclasses decide which board, task note and move helper are built; this class owns the mapping
 * from view entries to gadgets, the expansion bookkeeping and the DOM lifecycle around them.
 */
public abstract class AbstractBoardViewer extends TableViewer {

	/**
	 * Bundles the viewer's collaborators; the constructor keeps the instance itself, so later
	 * changes to its fields are seen by the getters below.
	 */
	public static class AbstractBoardViewerParameters {
		public IResolvedPlanModeContext fResolvedPlanModeContext;
		public IPlanModelContext fPlanModelContext;
		public IServiceProvider fServiceProvider;
		/**
		 * Leaving this null makes the whole viewer read-only (see isReadOnly), which also disables
		 * the cross-plan drop overlay.
		 */
		public IPlanningAttributeDependent fPlanningAttributeDependent;
		public CardSizeManager fCardSizeManager;
		/**
		 * Read only by the constructor, so setting it after construction has no effect.
		 */
		public boolean fHasSecondaryScrollbar;
		/**
		 * Each setter is declared to return the parameters object, allowing chained configuration.
		 */
		public native AbstractBoardViewerParameters fResolvedPlanModeContext(IResolvedPlanModeContext resolvedPlanModeContext);
		public native AbstractBoardViewerParameters fPlanModelContext(IPlanModelContext planModelContext);
		public native AbstractBoardViewerParameters fServiceProvider(IServiceProvider serviceProvider);
		public native AbstractBoardViewerParameters fPlanningAttributeDependent(IPlanningAttributeDependent planningAttributeDependent);
		public native AbstractBoardViewerParameters fCardSizeManager(CardSizeManager cardSizeManager);
		public native AbstractBoardViewerParameters fHasSecondaryScrollbar(boolean hasSecondaryScrollbar);
	}
	
	/**
	 * Queried on every clear() so the viewer picks up a plan mode that changed since the last
	 * rendering.
	 */
	public static interface IResolvedPlanModeContext {
		/**
		 * @return the currently resolved plan mode
		 */
		public ResolvedPlanMode getPlanMode();
	}
	
	/**
	 * Toggled on the table container once, in the constructor, from isReadOnly().
	 */
	public static final String READ_ONLY_CSS_CLASS = "read-only" ; //$NON-NLS-1$
	
	/**
	 * Suffixed with the lower-cased card size id by classForCardSize.
	 */
	protected static final String BOARD_CARD_SIZE_CLASS_PREFIX = "default-card-size-"; //$NON-NLS-1$
	protected static final String EMPTY_BOARD_CSS_CLASS = "empty-board"; //$NON-NLS-1$
	/**
	 * Set on every board created by createBoard and removed from group boards by addTask once they
	 * hold a card.
	 */
	protected static final String NO_ITEM_ON_BOARD_CSS_CLASS = "no-item-board"; //$NON-NLS-1$
	protected static final String GROUP_BOARD_CSS_CLASS = "group-board"; //$NON-NLS-1$
	/**
	 * Added in addGroup to boards whose parent tree element is itself below the root, that is,
	 * groups inside groups.
	 */
	protected static final String NESTED_BOARD_CSS_CLASS = "nested-board"; //$NON-NLS-1$
	
	
	/**
	 * Class of the outer div that getHTMLElement wraps around the root element.
	 */
	private static final String ABSTRACT_BOARD_VIEWER_CSS_CLASS = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-AbstractBoardViewer" ; //$NON-NLS-1$
	
	/**
	 * DOM attribute read by updateSelectedEntry to find the dijit widget behind a clicked element.
	 */
	private static final String WIDGET_ID = "widgetid"; //$NON-NLS-1$
	
	/**
	 * Created lazily by getHTMLElement and returned in place of the root element.
	 */
	protected HTMLElement fOuterDiv;
	protected final AbstractBoardViewerParameters fAbstractBoardViewerParamters;
	
	protected ResolvedPlanMode fPlanMode;
	

	/**
	 * Last card size applied to the tables; setCardSize compares ids against it to skip redundant
	 * restyling.
	 */
	private CardDisplaySize fCardSize;
	
	private final AbstractBoardKeyboardNavigationHandler fKeyboardHandler;
	
	/**
	 * Maps a column, board or state id to true when expanded and false when collapsed; missing ids
	 * get a default written in by getIsCollaspedViewEntry.
	 */
	protected JSMap<Boolean> fExpansionMap;
	
	protected EmptyPlanPlaceholderGadget fEmptyPlanPlaceholderGadget;
	/**
	 * Non-null only while the plan root has no children and no groups exist; addTask and clear()
	 * tear it down.
	 */
	protected AbstractBoard fEmptyBoard;
	
	protected ListenerCollection.IListenerHandle fDocumentEnterEvent;
	
	protected ConnectHandle fPageResizeEvent;
	/**
	 * Holds -1 when no relayout is pending; every scheduler cancels the previous timeout first so
	 * at most one is outstanding.
	 */
	protected int fTableWidthChangedTimeoutID;
	/**
	 * Holds -1 when no overlay removal is pending; a new drag entering the document cancels the
	 * pending removal.
	 */
	protected int fRemoveOverlayTimeoutID;
	
	/**
	 * The widget found by the last updateSelectedEntry call, used to deselect it on the next one.
	 */
	protected Object fSelectedEntry;
	
	/**
	 * Created once by the first addGroup call and reused by every later one.
	 */
	private dojo.SubscribeHandle fGroupHandle;

	protected BoardCrossPlanDropOverlay fDropOverlay;
	
	protected ListenerCollection.IListener<Void, NativeDragHelper.DragObject> onDragEnterDocument;
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDropPlanDropOverlay;
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDragLeavePlanDropOverlay;
	
	/**
	 * Cache built by getAllStates: one array per state group, the group at index 0 followed by its
	 * states.
	 */
	private JSArray<IUIItem>[] fAllStates;
	
	/**
	 * fTableContainer is used immediately, so the superclass constructor must already have created
	 * it.
	 */
	public AbstractBoardViewer(AbstractBoardViewerParameters params) {
		fAbstractBoardViewerParamters = params;
		fExpansionMap = new JSMap<Boolean>();
		fTableContainer.toggleClass(READ_ONLY_CSS_CLASS, isReadOnly());
		fTableContainer.setShouldTablesLink(true);
		
		// The keyboard handler is built with this viewer and initialized before anything else
		// touches it.
		fKeyboardHandler= new AbstractBoardKeyboardNavigationHandler(this);
		fKeyboardHandler.initialize();
		
		if (params.fHasSecondaryScrollbar) {
			addSecondaryScrollbar();
		}
		
		// Registers for document-wide drag-enter events; the handle is released in destroy().
		fDocumentEnterEvent = NativeDragHelper.addGlobalListener(NativeDragHelper.NativeDragHelperEvents.DOCUMENT_DRAG_ENTER, dojo.hitch(this, onDragEnterDocument));
		
		// -1 marks both timers as idle; the cancel checks elsewhere rely on this sentinel.
		fTableWidthChangedTimeoutID = -1;
		fRemoveOverlayTimeoutID = -1;
	}
	
	/**
	 * Decides whether a foreign drag may be dropped and performs the drop for the overlay.
	 */
	public abstract BoardMoveHelper getBoardMoveHelper();
	
	/**
	 * Opens the overlay only when none exists, the viewer is editable and its root element is
	 * attached to the page body; otherwise it keeps an already open overlay by cancelling its
	 * removal.
	 */
	protected void onDragEnterDocument(NativeDragHelper.DragObject data) {
		if ((fDropOverlay == null) && !isReadOnly() && BrowserEnvironment.window.document.body.contains(fRootElement)) {
			// only drags coming from outside this window open the overlay
			if ((data != null) && ((data.getDragObject() != null) || data.didDragStartInCurrentWindow()))
				return;
			
			// Any non-null answer from canCrossPlanDrop keeps the overlay closed.
			if ((data != null) && (getBoardMoveHelper().canCrossPlanDrop(this, data) != null)) {
				return;
			}
			
			// The overlay is parented to this viewer and appended to the root element, and the
			// drop and leave callbacks bound here close it again.
			fDropOverlay = new BoardCrossPlanDropOverlay(getPlanModel(), this);
			fDropOverlay.setParent(this);
			fDropOverlay.onDrop=dojo.hitch(this, onDropPlanDropOverlay);
			fDropOverlay.onDragLeave=dojo.hitch(this, onDragLeavePlanDropOverlay);
			fRootElement.appendChild(fDropOverlay.getHTMLElement());
		} else {
			// keep the existing overlay by cancelling its pending removal
			if (fRemoveOverlayTimeoutID != -1) {
				BrowserEnvironment.window.clearTimeout(fRemoveOverlayTimeoutID);
				fRemoveOverlayTimeoutID = -1;
			}
		}
	}
	
	/**
	 * Returns true when an overlay existed and handled the drop, false when there was nothing to
	 * drop on.
	 */
	protected Boolean onDropPlanDropOverlay (NativeDragHelper.DragObject data) {				
		if (fDropOverlay != null) {
			getBoardMoveHelper().onPlanDrop(fDropOverlay, data);
			// remove the overlay asynchronously
			if (fRemoveOverlayTimeoutID != -1) {
				BrowserEnvironment.window.clearTimeout(fRemoveOverlayTimeoutID);
				fRemoveOverlayTimeoutID = -1;
			}
			
			// A zero-millisecond timeout lets the current drop event finish before the overlay is
			// destroyed and detached.
			fRemoveOverlayTimeoutID = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
				@Override
				public void run() {
					HTMLElement element = fDropOverlay.getHTMLElement();
					fDropOverlay.destroy();
					fDropOverlay = null;
					fRootElement.removeChild(element);
				}
			}, 0);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Schedules removal instead of removing at once, so a drag-enter arriving right after the
	 * leave can cancel it in onDragEnterDocument and the overlay does not flicker.
	 */
	protected Boolean onDragLeavePlanDropOverlay(NativeDragHelper.DragObject data) {
		if (fDropOverlay != null) {
			// remove the overlay asynchronously
			if (fRemoveOverlayTimeoutID != -1) {
				BrowserEnvironment.window.clearTimeout(fRemoveOverlayTimeoutID);
				fRemoveOverlayTimeoutID = -1;
			}
			
			fRemoveOverlayTimeoutID = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
				@Override
				public void run() {
					HTMLElement element = fDropOverlay.getHTMLElement();
					fDropOverlay.destroy();
					fDropOverlay = null;
					fRootElement.removeChild(element);
				}
			}, 0);
			return true;
		}
		return false;
	}

	/**
	 * Before the inherited evaluation, handles the case of a live root entry with no children: the
	 * placeholder is hidden when the viewer is read-only or groups exist and shown otherwise.
	 */
	protected void evaluateViewEntry(final IViewModelReader readAccessor, IViewEntry<?> viewEntry) {
		if (viewEntry.isRootEntry() && (viewEntry.isDisposed() == false) && (readAccessor.getChildren(viewEntry).size() < 1)) {
			// hide(true) hides, so the placeholder is visible only for an editable viewer without
			// groups.
			if (fEmptyPlanPlaceholderGadget != null) fEmptyPlanPlaceholderGadget.hide(isReadOnly() || hasGroups());
			
			// we have no more children show an empty board
			if ((fEmptyBoard == null) && !hasGroups()){
				try {
					// The empty board reuses EMPTY_BOARD_CSS_CLASS as its identifier and gets the
					// same class for styling.
					fEmptyBoard = this.instantiateBoard(EMPTY_BOARD_CSS_CLASS, this.getPlanModel());
					fEmptyBoard.getBoard().addClass(EMPTY_BOARD_CSS_CLASS);
					fEmptyBoard.setParent(this);
					// Inserting before the placeholder keeps the placeholder below the empty board
					// when both are shown.
					if (fEmptyPlanPlaceholderGadget != null) {
						fRootElement.insertBefore(fEmptyBoard.getBoard().getHTMLElement(), fEmptyPlanPlaceholderGadget.getHTMLElement());
					} else {
						fRootElement.appendChild(fEmptyBoard.getBoard().getHTMLElement());						
					}
					
					// Fills the empty board with every unfiltered state group and state column, so
					// users still see the board layout.
					addStatesToBoard(fEmptyBoard, getAllStates());
				} catch (Exception e) {
					// Any failure while building rolls back the partly built board so a later call
					// can try again.
					if (fEmptyBoard != null){
						fEmptyBoard.getBoard().destroy();
					}
					fEmptyBoard = null;
				} 
			}
		}
		
		// Runs in every case, whether or not the empty-board handling above applied.
		super.evaluateViewEntry(readAccessor, viewEntry);
	}
	
	private boolean hasGroups() {
		//there are groups, when there is at least one table besides the root table.
		if(fTableContainer.getTables().length > 1){
			return true;
		}
		return false;
	}

	/**
	 * Idempotent: each piece below is created only on the first call, and every call returns the
	 * same outer div.
	 */
	@Override
	public HTMLElement getHTMLElement(){
		// Called for its side effects; its return value is discarded in favour of fOuterDiv.
		super.getHTMLElement();
		
		if (fEmptyPlanPlaceholderGadget == null) {
			fEmptyPlanPlaceholderGadget = new EmptyPlanPlaceholderGadget(new EmptyPlanPlaceholderGadget.EmptyPlanPlaceholderGadgetParameters()
																	.fPlanModel(this.getPlanModel())
																	.fViewer(this)
																	.fPlanningAttributeDependent(fAbstractBoardViewerParamters.fPlanningAttributeDependent)
																	.fServiceProvider(fAbstractBoardViewerParamters.fServiceProvider)
																	.fViewModel(this.getViewModel()));
			fEmptyPlanPlaceholderGadget.setParent(this);
			// Starts hidden; evaluateViewEntry decides when it appears.
			fEmptyPlanPlaceholderGadget.hide(true);
			fRootElement.appendChild(fEmptyPlanPlaceholderGadget.getHTMLElement());
		}
		
		if (fPageResizeEvent == null) {
			final AbstractBoardViewer self = this;
			// Each window resize restarts a 200 ms timer, so a burst of resize events causes one
			// tableWidthChanged call after the last one.
			fPageResizeEvent = dojo.connect(BrowserEnvironment.window, EventType.RESIZE, new IEventHandler<Event>() {

				@Override
				public void handle(Event event) {
					if (fTableWidthChangedTimeoutID != -1) {
						BrowserEnvironment.window.clearTimeout(fTableWidthChangedTimeoutID);
						fTableWidthChangedTimeoutID = -1;
					}
					
					// defer the relayout until the resize events stop arriving
					fTableWidthChangedTimeoutID = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
						
						@Override
						public void run() {
							tableWidthChanged();
							// Resets the sentinel so the next resize or card-size change schedules
							// afresh.
							self.fTableWidthChangedTimeoutID = -1;
						}
					}, 200);
				}
			});
		}
		
		if (this.fOuterDiv == null) {
			// The outer div carries the viewer's own CSS class and contains the root element.
			this.fOuterDiv = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(ABSTRACT_BOARD_VIEWER_CSS_CLASS));
			this.fOuterDiv.appendChild(this.fRootElement);
		}
		
		return this.fOuterDiv;
	}
	
	/**
	 * Read-only exactly when no planning attribute dependent was supplied.
	 */
	public boolean isReadOnly() {
		if (fAbstractBoardViewerParamters.fPlanningAttributeDependent == null){
			return true;
		}
		return false;
	}

	/**
	 * Resets the rendering for a new pass while keeping collapse state when the plan mode did not
	 * change.
	 */
	@Override
	public void clear() {
		super.clear();
		
		// Clears expansion state the first time, when no mode was recorded, and whenever the
		// resolved mode's label differs from the recorded one.
		if ((fPlanMode == null) || (fPlanMode.getLabel() != fAbstractBoardViewerParamters.fResolvedPlanModeContext.getPlanMode().getLabel())) {
			fExpansionMap.clear();
		}
		
		// Recorded after the comparison so the next clear() compares against this mode.
		fPlanMode = fAbstractBoardViewerParamters.fResolvedPlanModeContext.getPlanMode();
				
		if (fEmptyPlanPlaceholderGadget != null) fEmptyPlanPlaceholderGadget.hide(true);
		// The empty board is detached and destroyed so the next evaluation can decide afresh
		// whether one is needed.
		if (fEmptyBoard != null) {
			fRootElement.removeChild(fEmptyBoard.getBoard().getHTMLElement());
			fEmptyBoard.getBoard().destroy();
			fEmptyBoard = null;
		}
	}
		
	public IServiceProvider getServiceProvider() {
		return fAbstractBoardViewerParamters.fServiceProvider;
	}
	
	public IPlanningAttributeDependent getPlanningAttributeDependent() {
		return fAbstractBoardViewerParamters.fPlanningAttributeDependent;
	}
	
	public IPlanModelContext getPlanModelContext() {
		return fAbstractBoardViewerParamters.fPlanModelContext;
	}
	
	protected IPlanModel getPlanModel() {
		return fAbstractBoardViewerParamters.fPlanModelContext.getPlanModel();
	}
	
	protected BoardColumnsAndLimitsViewConfiguration getBoardConfigurations() {
		// Requires the view model's transformer to be a ScrumBoardViewMode; any other transformer
		// fails with a cast error.
		return ((ScrumBoardViewMode)getViewModel().getModelTransformer()).getViewConfiguration();
	}
	
	/**
	 * Returns true when the entry's column or board is collapsed, writing a default into
	 * fExpansionMap the first time an id is seen so later calls agree.
	 */
	protected boolean getIsCollaspedViewEntry(IViewEntry<?> viewEntry){
		TreeMap.TreeMapElement<TreeMapPair> gadget = fViewEntryIdtoHTMLGadget.getElementByIdentifier(viewEntry.getIdentifier());
		
		// Only gadgets that report themselves collapsible take this path; a non-collapsible gadget
		// falls through to false.
		if ((gadget != null) && (gadget.getData().gadget instanceof ICollapsible) && ((ICollapsible)gadget.getData().gadget).isCollapsible()) {
			if (gadget.getData().gadget instanceof TableColumn) {
				Boolean isExpanded = fExpansionMap.get(((TableColumn)gadget.getData().gadget).getIdentifier());
				
				// Columns default to expanded.
				if (isExpanded == null) {
					isExpanded = true;
					fExpansionMap.put(((TableColumn)gadget.getData().gadget).getIdentifier(), isExpanded);
				}
				
				return !isExpanded;
			} else if (gadget.getData().gadget instanceof AbstractBoard) {
				Boolean isExpanded = fExpansionMap.get(((AbstractBoard)gadget.getData().gadget).getBoard().getIdentifier());
				
				if (isExpanded == null) {
					// Boards default to expanded only if their entry appears in
					// fInitialExpansionMap; otherwise they start collapsed.
					isExpanded = fInitialExpansionMap.get(gadget.getData().viewEntry.getIdentifier()) != null;
					fExpansionMap.put(((AbstractBoard)gadget.getData().gadget).getBoard().getIdentifier(), isExpanded);
				}
				
				return !isExpanded;
			}
		} else if (gadget == null) {

			// No gadget exists yet, so the id is derived the same way AbstractBoard names its
			// columns, letting the answer match the column that will be built.
			String id = null;
			if (viewEntry.getElement() instanceof IScrumBoardItemContainer) {
				IWorkflowState state = getState(viewEntry);
				IWorkflowStateGroup stateGroup = getStateGroupElement(viewEntry);
				id = AbstractBoard.getStateId(state, stateGroup);
			} else if (viewEntry.getElement() instanceof IEntryColumn) {
				id = AbstractBoard.getStateGroupId(this.getStateGroupElement(viewEntry));
			} else {
				// Entries that are neither states nor state groups are never collapsed.
				return false;
			}
			
			Boolean isExpanded = fExpansionMap.get(id);
			
			if (isExpanded == null) {
				isExpanded = true;
				fExpansionMap.put(id, isExpanded);
			}
			
			return !isExpanded;
		}
		
		return false;
	}
	
	/**
	 * Records the new state in fExpansionMap and applies it to the gadget, with one redirect for
	 * columns described below.
	 */
	protected void setIsCollaspedViewEntry(IViewEntry<?> viewEntry, boolean collapse){
		TreeMap.TreeMapElement<TreeMapPair> gadget = fViewEntryIdtoHTMLGadget.getElementByIdentifier(viewEntry.getIdentifier());
		
		if ((gadget != null) && (gadget.getData().gadget instanceof ICollapsible) && ((ICollapsible)gadget.getData().gadget).isCollapsible()) {
			// When collapsing a column whose collapsible, visible siblings are already all
			// collapsed, the parent column is collapsed instead. For example, with states A and B
			// in one group and A already collapsed, collapsing B collapses the group column and B
			// itself is left unchanged.
			if (collapse && gadget.getData().gadget instanceof StyledTableColumn) {
				StyledTableColumn column = ((StyledTableColumn)gadget.getData().gadget);
				boolean allSibilingsCollapsed = true;
				
				for (TableColumn sibling : column.getSiblings()) {
					if ((sibling != column) && (sibling instanceof StyledTableColumn) && ((ICollapsible)sibling).isCollapsible() && !((IHideable)sibling).isHidden() && !((ICollapsible)sibling).isCollapsed()) {
						allSibilingsCollapsed = false;
						break;
					}
				}
				
				if (allSibilingsCollapsed) {
					if (((StyledTableColumn)column).getParentColumn() != null) {
						// Recurses with the parent tree element's entry; without a parent column
						// the request is dropped.
						this.setIsCollaspedViewEntry(gadget.getParent().getData().viewEntry, collapse);	
					}
					return;
				}
			}
			
			// Boards are keyed by their table's identifier, columns by their own, matching the
			// keys read in getIsCollaspedViewEntry.
			if (gadget.getData().gadget instanceof TableColumn) {
				fExpansionMap.put(((TableColumn)gadget.getData().gadget).getIdentifier(), !collapse);
			} else if (gadget.getData().gadget instanceof AbstractBoard) {
				fExpansionMap.put(((AbstractBoard)gadget.getData().gadget).getBoard().getIdentifier(), !collapse);
			}
			
			((ICollapsible)gadget.getData().gadget).setIsCollapsed(collapse);
		}
	}
	
	/**
	 * Builds the state layout once and then returns the cached result. For groups New and Active
	 * and a workflow with states A in New and B, C in Active, the result is [[New, A], [Active, B,
	 * C]].
	 */
	protected JSArray<IUIItem>[] getAllStates() {
		if (fAllStates == null) {
			OrderedMap<JSArray<IUIItem>> states = new OrderedMap<JSArray<IUIItem>>();		
			
			WorkflowInfosAttribute infosAttribute = (WorkflowInfosAttribute) getPlanModel().findAttribute(IPlanModel.WORKFLOW_INFOS);
			WorkflowStateGroupAttribute stateGroupAttribute = (WorkflowStateGroupAttribute) getPlanModel().findAttribute(IPlanItem.WORKFLOW_STATEGROUP);
				
			// Group order from the value set fixes the order of the returned arrays, since
			// OrderedMap keeps insertion order.
			IWorkflowStateGroup[] stateGroups = stateGroupAttribute.getValueSet(null).getAllValues();
			
			for (IWorkflowStateGroup stateGroup : stateGroups) {
				JSArray<IUIItem> stateGroupArray = new JSArray<IUIItem>();
				stateGroupArray.push(stateGroup);
				states.addElementAtEnd(stateGroup.getId(), stateGroupArray);
			}
			
			// A state appears once per workflow that lists it, so the same state can occur several
			// times in one array; addStatesToBoard collapses such repeats by keying on the item
			// id.
			for (IWorkflowInfo info : infosAttribute.getValue(getPlanModel())) {
				for (IUIItemHandle<IWorkflowState> stateHandle : info.getStates()) {
					for (IWorkflowStateGroup stateGroup : stateGroups) {
						// A state is added to every group that contains it, not just the first.
						if (stateGroup.containsState(stateHandle)) {
							IWorkflowState state = infosAttribute.getResolvedState(stateHandle);
							states.getElementByIdentifier(stateGroup.getId()).push(state);
						}
					}
				}
			}
	
			fAllStates = states.getValueArray();
		}
		
		return fAllStates;
	}
	
	/**
	 * Returns the entry's element only when it is a group element, otherwise null.
	 */
	protected IGroupElement getGroupElement(IViewEntry<?> viewEntry) {
		if (viewEntry.getElement() instanceof IGroupElement) {
			return (IGroupElement)viewEntry.getElement();
		} else {
			return null;
		}
	}
	
	/**
	 * Resolves the state group for a state-group column entry or a state entry, and null for
	 * anything else.
	 */
	protected IWorkflowStateGroup getStateGroupElement(IViewEntry<?> viewEntry) {
		if (viewEntry.getElement() instanceof IEntryColumn) {
			// A column without a descriptor is itself the state group.
			if (((IEntryColumn)viewEntry.getElement()).getColumnDescriptor() == null) {
				return (IWorkflowStateGroup)(IEntryColumn)viewEntry.getElement();
			} else if (((IEntryColumn)viewEntry.getElement()).getColumnDescriptor() instanceof BoardColumnDescriptorFactory.StateGroupColumnDescriptor) {
				return ((BoardColumnDescriptorFactory.StateGroupColumnDescriptor)((IEntryColumn)viewEntry.getElement()).getColumnDescriptor()).getStateGroup();
			} else {
				return null;
			}
		} else if (viewEntry.getElement() instanceof IScrumBoardItemContainer) {
			// A state entry has no group of its own, so its parent entry, the state-group column,
			// is resolved inside a model read.
			return viewEntry.getModel().readModel(new IViewModelReadFunction<IWorkflowStateGroup,RuntimeException> () {

				@Override
				public IWorkflowStateGroup run(IViewModelReader readAccessor)
						throws RuntimeException {
					return AbstractBoardViewer.this.getStateGroupElement(readAccessor.getParent(viewEntry));
				}
				
			});
		} else {
			return null;
		}
	}
	
	/**
	 * Unlike getState, only state container entries yield a state here; every other entry gives
	 * null.
	 */
	protected IWorkflowState getStateElement(IViewEntry<?> viewEntry) {
		if (viewEntry.getElement() instanceof IScrumBoardItemContainer) {
			return (IWorkflowState)((IScrumBoardItemContainer)viewEntry.getElement()).getItem();
		} else {
			return null;
		}
	}
	
	/**
	 * For work items a pending workflow action takes precedence: its end state is returned instead
	 * of the stored state.
	 */
	protected IWorkflowState getState(IViewEntry<?> viewEntry) {
		if (viewEntry.getElement() instanceof IScrumBoardItemContainer) {
			return (IWorkflowState)((IScrumBoardItemContainer)viewEntry.getElement()).getItem();
		} else {
			final PlanElement element = getPlanElement(viewEntry);
			
			if (element != null) {
				IWorkflowAction action = (IWorkflowAction)element.getAttributeValue(IPlanItem.WORKFLOW_ACTION);
				
				if (action == null) {
					return (IWorkflowState)element.getAttributeValue(IPlanItem.WORKFLOW_STATE);
				} else {
					final WorkflowInfosAttribute infosAttribute = (WorkflowInfosAttribute) getPlanModel().findAttribute(IPlanModel.WORKFLOW_INFOS);
					return infosAttribute.getResolvedState(action.getEndState());
				}
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Taskboard containers stand for their top-level plan element; plain plan elements are
	 * returned as they are.
	 */
	protected PlanElement getPlanElement(IViewEntry<?> viewEntry) {
		if (viewEntry.getElement() instanceof ITaskboardItemContainer) {
			return (PlanElement)((ITaskboardItemContainer)viewEntry.getElement()).getTopLevelElement();
		} else if (viewEntry.getElement() instanceof PlanElement) {
			return (PlanElement)viewEntry.getElement();
		} else {
			return null;
		}
	}
	
	/**
	 * Maps a clicked DOM element to a view entry, selecting it when it is a task note; returns
	 * null when the click is not inside a task note, group header or group info gadget.
	 */
	public IViewEntry<?> updateSelectedEntry (HTMLElement target) {
		// the goal here is to get the mouse target and the widget ID.
		HTMLElement mouseTarget = target; 
		String widgetId = null;
		
		// Climbs until an element with a widget id is found or a task-note element is reached.
		while ((widgetId == null) && !dojo.hasClass(mouseTarget, "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-TaskNote")) { //$NON-NLS-1$
			widgetId = mouseTarget.getAttribute(WIDGET_ID);
	
			mouseTarget = (HTMLElement)mouseTarget.parentNode;
		}
		// Reaching the task-note element without an id falls back to the widget id on its first
		// child.
		if (widgetId == null){
			widgetId = ((HTMLElement)mouseTarget.childNodes.item(0)).getAttribute(WIDGET_ID);
		}
		
		// we do the above to get closer to the _Widget that are we ultimately want, like the task note gadget or state group column
		Object widget = dijit.byId(widgetId);
		
		// Climbs the gadget parent chain to the nearest task note, group header container or group
		// info gadget.
		while (!(widget instanceof TaskNote) &&
				!(widget instanceof GroupHeaderContainerGadget) &&
				((widget instanceof GroupInfoGadget) == false)) {
			if ((widget instanceof AbstractWidgetHTMLGadget) || (widget instanceof _Widget)) {
				widget = ((AbstractWidgetHTMLGadget)widget).getParent();	
			} else {
				return null;
			}
		}
		
		// The previous selection is cleared before the new widget is recorded.
		unSelectOldEntry();
		
		this.fSelectedEntry = widget;
		
		if (widget instanceof TaskNote) {
			((TaskNote)widget).setSelected(true);
			
			// Task notes map to entries through fTaskNoteToIViewEntry, filled by addTask.
			return fTaskNoteToIViewEntry.get(((TaskNote)widget).getIdentifier());
		} else if (widget instanceof GroupHeaderContainerGadget) {
			return ((GroupHeaderContainerGadget)widget).getViewEntry();
		} else if (widget instanceof GroupInfoGadget) {
			return ((GroupInfoGadget)widget).getViewEntry();
		} else {
			return getViewEntryForHTMLGadget((IHTMLGadget)widget);
		} 
		
	}
	
	/**
	 * Only task notes carry a selected state; other recorded widgets need nothing undone.
	 */
	public void unSelectOldEntry () {
		if (fSelectedEntry instanceof TaskNote) {
			((TaskNote)this.fSelectedEntry).setSelected(false);
		} 
	}
	
	
	public TreeMap<TreeMapPair> getVisibleElementTree() {
		return fViewEntryIdtoHTMLGadget;
	}
	
	/**
	 * Collects the gadget of every row and column pair across all tables; tables without rows or
	 * columns contribute nothing.
	 */
	public AbstractBoardCellGadget[] getAllCells() {
		JSArray<AbstractBoardCellGadget> allCells = new JSArray<AbstractBoardCellGadget>();
		
		for (Table table : fTableContainer.getTables()) {
			if ((table.getRows() != null) && (table.getColumns(null) != null)) {
				for (TableRow row : table.getRows()) {
					for (TableColumn column : table.getColumns(null)) {
						allCells.push((AbstractBoardCellGadget)table.getCell(row, column).getGadget());
					}	
				}
			}
		}
		
		return allCells.toArray();
	}
	
	public ResolvedPlanMode getPlanMode() {
		return fPlanMode;
	}
	
	/**
	 * For example a size id of "LARGE" yields "default-card-size-large".
	 */
	private String classForCardSize(final CardDisplaySize size) {
		return new StringBuilder(BOARD_CARD_SIZE_CLASS_PREFIX).append(size.getId().toLowerCase()).toString();
	}
	
	/**
	 * The note's attributes come from the current plan mode's column provider for that entry.
	 */
	protected IPropertyColumn[] getTaskNoteAttributes(IViewModelReader readAccessor, IViewEntry<?> task) {
		return getPlanMode().getColumnProvider(getPlanModelContext()).provideColumnInfo(task, readAccessor).getPropertyColumns().getColumns(readAccessor);
	}
	
	/**
	 * Builds a board only; callers place it in the DOM and the table container.
	 */
	protected abstract AbstractBoard instantiateBoard(String identifier, IPlanModel planModel);
	
	protected abstract TaskNote createTaskNote(PlanElement element, CardSizeManager cardSizeManager, IPropertyColumn[] columns, IViewEntry<?> viewEntry);
	
	/**
	 * Creates a board and registers its table with the table container, which becomes the board's
	 * parent.
	 */
	protected AbstractBoard createBoard(String identifier, IPlanModel planModel) {							
		final AbstractBoard board = this.instantiateBoard(identifier, planModel);
		

		fTableContainer.addTable(board.getBoard(), null);
		board.setParent(fTableContainer);
		
		// The no-item class stays until addTask places a card on a group board.
		board.getBoard().addClass(NO_ITEM_ON_BOARD_CSS_CLASS);

		return board;
	}
	
	/**
	 * Applies the current card size to every table and schedules a relayout, doing nothing when
	 * the size id is unchanged.
	 */
	public void setCardSize() {
		final CardDisplaySize cardSize = getCardSizeManager().getCardSize(null);
		
		if ((fCardSize == null) || (cardSize.getId() != fCardSize.getId())) {
			for (final Table table : fTableContainer.getTables()) {
				if (fCardSize != null) {
					// The old size class is removed first so each table carries exactly one size
					// class.
					table.removeClass(classForCardSize(fCardSize));
				}
				
				table.addClass(classForCardSize(cardSize));
			}
	
			fCardSize = cardSize;
			
			final AbstractBoardViewer self = this;
			
			if (fTableWidthChangedTimeoutID != -1) {
				BrowserEnvironment.window.clearTimeout(fTableWidthChangedTimeoutID);
				fTableWidthChangedTimeoutID = -1;
			}
			
			// A 1 ms timeout runs the relayout after the restyled tables have been laid out,
			// replacing any relayout already pending.
			fTableWidthChangedTimeoutID = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable(){
				public void run(){
					tableWidthChanged();
					self.fTableWidthChangedTimeoutID = -1;
				}
			}, 1);
		}
	}

	@Override
	protected void tableWidthChanged() {
		for (Table table : fTableContainer.getTables()) {
			ColumnResizeHelper.clearTableSizings(table);
			((AbstractBoard)table.getParent()).adjustColumnWidths();
		}
		super.tableWidthChanged();
		ViewportChangeHandler.notifyViewportHasChanged();
	}
	
	/**
	 * Keeps the "lastStateInStateGroup" marker on the right element: on the group column's cells
	 * while collapsed, and on the last state column while expanded.
	 */
	private final StyledTableColumn.onCollapseEvent stateGroupCollapseEvent = new StyledTableColumn.onCollapseEvent() {
		@Override
		public boolean onCollapse(StyledTableColumn stateGroupColumn, boolean collapsed) {
			if (collapsed) {
				stateGroupColumn.addCellClass("lastStateInStateGroup");
			} else{
				stateGroupColumn.removeCellClass("lastStateInStateGroup");
				
				TableColumn[] stateColumns = stateGroupColumn.getSubColumns();
				if(stateColumns.length > 0)
				{
					// Only the last sub-column is marked; a group with no state columns gets no
					// marker.
					stateColumns[stateColumns.length-1].addClass("lastStateInStateGroup");
					stateColumns[stateColumns.length-1].addCellClass("lastStateInStateGroup");
				}
			}
			// Returning true lets the collapse proceed.
			return true;
		}
	};
	
	
	/**
	 * Messages logged with Console.error when a dispatch meets an element type it does not handle.
	 */
	private static final String AbstractBoardViewer_NOT_IMPLEMENTED_RESORT_ELEMENT = "Not Implemented Type: resortElement";
	private static final String AbstractBoardViewer_NOT_IMPLEMENTED_REMOVE_ELEMENT = "Not Implemented Type: removeElement";
	private static final String AbstractBoardViewer_NOT_IMPLEMENTED_UPDATE_ELEMENT = "Not Implemented Type: updateElement";
	private static final String AbstractBoardViewer_UNEXPECTED_TYPE_ADD_GROUP = "Unexpected Type: addGroup";
	private static final String AbstractBoardViewer_NOT_IMPLEMENTED_ADD_ELEMENT = "Not Implemented Type: addElement";
	private static final String AbstractBoardViewer_UNEXPECTED_TYPE_ADD_STATE_GROUP = "Unexpected Type: addStateGroup";
	private static final String AbstractBoardViewer_UNEXPECTED_TYPE_ADD_STATE = "Unexpected Type: addState";
	private static final String AbstractBoardViewer_UNEXPECTED_TYPE_RESORT_STATE_GROUP =  "Unexpected Type: resortStateGroup";
	private static final String AbstractBoardViewer_UNEXPECTED_TYPE_RESORT_STATE = "Unexpected Type: resortState";
	
	/**
	 * Adds columns for every unfiltered state group and its states, skipping columns the board
	 * already has, then applies the current card size and recomputes widths.
	 */
	protected void addStatesToBoard(AbstractBoard board, JSArray<IUIItem>[] statesArray) {
		for (final JSArray<IUIItem> states : statesArray) {
			// Index 0 of each array is the state group, as built by getAllStates; the states
			// follow from index 1.
			IWorkflowStateGroup stateGroup = (IWorkflowStateGroup)states.get(0);

			if (!getBoardConfigurations().isStateGroupFiltered(stateGroup)) {
				TableColumn stateGroupColumn = null;
				if (board.getStateGroup(stateGroup) == null) {
					stateGroupColumn =  board.addStateGroup(new AbstractBoard.StateGroupProperties().stateGroup(stateGroup).excludedCount(new ViewEntryChildIntegers()));
					// The group column's data is the state group itself, which addState reads
					// back.
					stateGroupColumn.setData(states.get(0));
					final StyledTableColumn tableColumn = (StyledTableColumn)stateGroupColumn;
					tableColumn.addCollapseEventCallback(stateGroupCollapseEvent);
				}
				
				// A group that hides its states gets one column, created with a null state, whose
				// data maps each state's item id to the state, so every state of the group lands
				// in that column.
				if (getBoardConfigurations().isStateGroupHidingStates(stateGroup)) {
					final TableColumn column = board.addState(null, stateGroup);
					final JSMap<IWorkflowState> stateGroupStates = new JSMap<IWorkflowState>();
		
					// Starts at 1 to skip the group at index 0.
					for (int i = 1; i < states.length; i++) {
						stateGroupStates.put(states.get(i).getItemId(), (IWorkflowState)states.get(i));
					} 
					
					column.setData(stateGroupStates);
				} else {
					IWorkflowState state = null;
					TableColumn stateColumn = null;

					for (int i = 1; i < states.length; i++) {
						state = (IWorkflowState)states.get(i);

						if (!getBoardConfigurations().isStateFiltered(stateGroup, state)) {
							stateColumn = board.getState(state, stateGroup);
							
							// An existing column is reused and only gains the state in its map, so
							// repeated states from several workflows add no extra columns.
							if (stateColumn == null) {
								stateColumn = board.addState(state, stateGroup);
								stateColumn.setData(new JSMap<IWorkflowState>());
							} 
							
							((JSMap<IWorkflowState>)stateColumn.getData()).put(state.getItemId(), state);
						}
					} 
				}
			}
		}
		
		CardDisplaySize cardSize = getCardSizeManager().getCardSize(null);
		board.getBoard().addClass(classForCardSize(cardSize));
		// Also updates fCardSize so setCardSize compares against the size just applied.
		fCardSize = cardSize;
		
		board.adjustColumnWidths();
	}

	/**
	 * Creates a board for a group entry, registers it in the tree under the parent element and
	 * evaluates the group's children into it.
	 */
	protected void addGroup(IViewModelReader readAccessor, TreeMap.TreeMapElement<TreeMapPair> rootTreeElement, IViewEntry<?> groupEntry) {

		if(fGroupHandle == null){
			// When a board publishes this topic with no columns in its header row yet, all state
			// columns are added then, so group boards get their columns only when they become
			// visible.
			fGroupHandle = dojo.subscribe("PUBLISH_GROUP_VISIBLE", this, new dojo.ITopicListener(){
				
				@Override
				public void topicInvoked(Object... args) {
					final AbstractBoard board = (AbstractBoard)args[0];
					
					if (board.getBoard().getColumnCount(0) == 0) {
						addStatesToBoard(board, getAllStates());
					}
				}
			});
		}

		if (groupEntry.getElement() instanceof IGroupElement) {
			AbstractBoard board = createBoard(groupEntry.getIdentifier(), this.getPlanModel());	
	
			// The tree entry must exist before evaluateViewEntry so child entries can find their
			// parent board.
			rootTreeElement.addChildAtEnd(groupEntry.getIdentifier(), new TreeMapPair().viewEntry(groupEntry).gadget(board));

			board.getBoard().setGroupHeaderFactory(new GroupHeaderContainerGadget.GroupHeaderContainerGadgetFactory(groupEntry,
					this.getPlanModel(),
					this.getPlanningAttributeDependent(),
					this.getServiceProvider(),
					board,
					this));

			board.getBoard().addClass(GROUP_BOARD_CSS_CLASS);
			
			this.evaluateViewEntry(readAccessor, groupEntry);
			
			// A parent on the parent tree element means this group is nested inside another
			// group's board.
			if(rootTreeElement.getParent() != null){
				board.getBoard().addClass(NESTED_BOARD_CSS_CLASS);
				handleNestedGroup(rootTreeElement, board);
			}
		} else {
			Console.error(AbstractBoardViewer_UNEXPECTED_TYPE_ADD_GROUP);
		}
	}

	/**
	 * Registers the board of a nested group with the board of its parent group.
	 */
	private void handleNestedGroup(TreeMap.TreeMapElement<TreeMapPair> rootTreeElement, AbstractBoard newBoard) {
		// Only a parent that is itself a board can take a dependent; otherwise nothing is
		// registered.
		IHTMLGadget gadget = rootTreeElement.getData().gadget;
		if(gadget instanceof AbstractBoard){
			AbstractBoard parentBoard = (AbstractBoard)gadget;
			parentBoard.addDependentBoard(newBoard);
		}
		
	}

	/**
	 * Counts of leaf plan elements below an entry, with the included and excluded elements keyed
	 * by identifier.
	 */
	public static class ViewEntryChildIntegers extends DojoObject {
		public ViewEntryChildIntegers setIncludedElements(
				JSMap<IPlanElement> includedElements) {
			this.includedElements = includedElements;
			return this;
		}

		public ViewEntryChildIntegers setExcludedElements(
				JSMap<IPlanElement> excludedElements) {
			this.excludedElements = excludedElements;
			return this;
		}

		public int total;
		public int visible;
		public int primary;
		
		public JSMap<IPlanElement> includedElements;
		public JSMap<IPlanElement> excludedElements;

		/**
		 * Sums the counters and merges both maps; it reads both maps of both objects, so only
		 * instances given maps through the two setters may take part. An identifier present in
		 * both sides keeps a single map entry, while the counters still add up.
		 */
		public void add(ViewEntryChildIntegers toAdd){
			this.total += toAdd.total;
			this.visible += toAdd.visible;
			this.primary += toAdd.primary;
			
			for(final String key: toAdd.includedElements.keys()){
				this.includedElements.put(key, toAdd.includedElements.get(key));
			}
			
			for(final String key: toAdd.excludedElements.keys()){
				this.excludedElements.put(key, toAdd.excludedElements.get(key));
			}
		}
	}

	/**
	 * Returns true when any leaf below the entry, or the entry itself if it is a leaf, is a plan
	 * element; inner entries count only through their leaves.
	 */
	protected boolean doesViewEntryContainTaskNotes(IViewModelReader readAccessor, IViewEntry<?> entry) {
		final List<IViewEntry<?>> childEntries = readAccessor.getEntryNavigator(false).childEntries(entry);

		if (childEntries.size() > 0) {
			for (IViewEntry<?> childEntry : childEntries) {
				if (doesViewEntryContainTaskNotes(readAccessor, childEntry)) {
					return true;
				}
			}
			
			return false;
		} else {
			if (entry.getElement() instanceof PlanElement) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Counts leaf plan elements under the entry recursively. For a state with three items, one
	 * primary and one in a filtered state, the result is total 3, primary 1, visible 2, excluded
	 * 1.
	 */
	protected ViewEntryChildIntegers getChildCounts(IViewModelReader readAccessor, IViewEntry<?> entry) {
		final ViewEntryChildIntegers integers = new ViewEntryChildIntegers().setIncludedElements(new JSMap<IPlanElement>()).setExcludedElements(new JSMap<IPlanElement>());
		final IViewModelNavigator navigator = readAccessor.getEntryNavigator(false);
		
		List<IViewEntry<?>> childEntries = navigator.childEntries(entry);

		if (childEntries.size() > 0) {
			for (IViewEntry<?> childEntry : childEntries) {
				integers.add(getChildCounts(readAccessor, childEntry));
			}	
			
			return integers;
		} else {
			if (entry.getElement() instanceof PlanElement) {
				integers.total ++;
				IPlanElement element = (IPlanElement)entry.getElement();
				
				if (isPrimary(entry)) integers.primary ++;
				
				// Reads as hidden-state OR (not visible AND rejected by a non-text filter), so an
				// item hidden only by the quick text filter still counts as visible.
				if (isViewEntryStateOrStateGroupHidden(entry) || !entry.isVisible() && isViewEntryFiltered(entry, readAccessor)) {
					integers.excludedElements.put(element.getIdentifier(), element);
				} else {
					integers.visible ++;
					integers.includedElements.put(element.getIdentifier(), element);
				}
			}
		}
		return integers;
			
	}

	/**
	 * True when any filter other than the quick query text filter rejects the entry.
	 */
	private boolean isViewEntryFiltered(IViewEntry<?> entry, IViewModelReader readAccessor) {
		IViewEntryFilter[] filters = ((ViewModel)entry.getModel()).getFilters();
		
		for (IViewEntryFilter filter : filters) {
			if ((filter instanceof QuickQueryTextFilter) == false) {
				// quick query text filters are ignored here
				if (filter.select(entry, readAccessor) == false) {
					return true;
				}
			} 
		}
		
		return false;
	}

	protected boolean isPrimary(IViewEntry<?> entry) {
		return entry.hasTag(PrimaryLocationTag.INSTANCE);
	}
	
	/**
	 * Adds or reuses the column for a state-group entry, attaches its twistie, registers it in the
	 * tree and evaluates its states unless the column is collapsed.
	 */
	protected void addStateGroup(IViewModelReader readAccessor, TreeMap.TreeMapElement<TreeMapPair> groupTreeElement, IViewEntry<?> stateGroupEntry) {
		// The root tree element with no gadget means an ungrouped plan, so a board with a null
		// identifier is created for it.
		if ((groupTreeElement.getData().gadget == null) && (groupTreeElement.getParent() == null)) {
			groupTreeElement.getData().gadget = createBoard(null, this.getPlanModel());
		}
		
		if (stateGroupEntry.getElement() instanceof IEntryColumn) {
			AbstractBoard group = (AbstractBoard)groupTreeElement.getData().gadget;
			// When the tree element holds a table element rather than a board, the board is
			// reached through its table's parent.
			if (!(group instanceof AbstractBoard)) {
				group = (AbstractBoard)((AbstractTableElement)(Object)group).getTable().getParent();
			}

			IWorkflowStateGroup stateGroup = getStateGroupElement(stateGroupEntry);
			
			// A filtered state group gets no column and no tree entry, so its children are never
			// evaluated.
			if (!getBoardConfigurations().isStateGroupFiltered(stateGroup)) {
				AbstractBoard.StateGroupProperties stateGroupProperties = new AbstractBoard.StateGroupProperties().stateGroup(stateGroup);
				// The counts are taken from the view model now, before any child is evaluated.
				stateGroupProperties.excludedCount = this.getChildCounts(readAccessor, stateGroupEntry);
				stateGroupProperties.columnDescriptor = (BoardColumnDescriptorFactory.StateGroupColumnDescriptor)((IEntryColumn)stateGroupEntry.getElement()).getColumnDescriptor();
				

				StyledTableColumn stateGroupColumn = (StyledTableColumn)group.getStateGroup(stateGroup);
				if (stateGroupColumn == null) {
					// A board without columns is first filled with the full layout so the new
					// group takes its place among all groups; if the group is still absent it is
					// added alone.
					if (group.getBoard().getColumnCount(0) == 0) {
						addStatesToBoard(group, this.getAllStates());
						stateGroupColumn = (StyledTableColumn)group.getStateGroup(stateGroup);
						
						if (stateGroupColumn == null) {
							stateGroupColumn = (StyledTableColumn)group.addStateGroup(new AbstractBoard.StateGroupProperties().stateGroup(stateGroup).excludedCount(new ViewEntryChildIntegers()));
						}
					} else {
						stateGroupColumn = (StyledTableColumn)group.addStateGroup(new AbstractBoard.StateGroupProperties().stateGroup(stateGroup).excludedCount(new ViewEntryChildIntegers()));
					}
				}
				
				ViewEntryTwistie twistie =  new ViewEntryTwistie(new ViewEntryTwistie.ViewEntryTwistieParameters().fViewer(this).fViewEntry(stateGroupEntry));
				
				String collapseTooltip = NLS.bind("Collapse State Group: ${0}", stateGroup.getLabel());
				String expandTooltip = NLS.bind("Expand State Group: ${0}", stateGroup.getLabel());
				twistie.setTooltips(collapseTooltip, expandTooltip);
				
				if (stateGroupColumn.getGadget() instanceof ResizeableColumnGadget) {
					((ResizeableColumnGadget)stateGroupColumn.getGadget()).setTwistie(twistie);
				}
				
				// Registered before evaluating children so addState can find this column as the
				// parent tree element.
				groupTreeElement.addChildAtEnd(stateGroupEntry.getIdentifier(), new TreeMapPair().viewEntry(stateGroupEntry).gadget(stateGroupColumn));
				
				// Collapsed columns skip their children, so their states and cards are not built.
				if (!stateGroupColumn.isCollapsed()) {
					this.evaluateViewEntry(readAccessor, stateGroupEntry);
				}

				// Applied after the children were evaluated.
				group.setStateGroupProperties(stateGroupProperties);
			}
		} else {
			Console.error(AbstractBoardViewer_UNEXPECTED_TYPE_ADD_STATE_GROUP);
		}
	}
	
	/**
	 * Adds or reuses the column for a state entry inside its state-group column and evaluates its
	 * cards unless the column is collapsed.
	 */
	protected void addState(IViewModelReader readAccessor, final TreeMap.TreeMapElement<TreeMapPair> stateGroupTreeElement, IViewEntry<?> stateEntry) {
		// Requires the parent tree element to hold a column; the board is that column's table's
		// parent and the state group is the column's data.
		if ((stateGroupTreeElement !=  null) && (stateGroupTreeElement.getData().gadget instanceof TableColumn) && (stateEntry.getElement() instanceof IScrumBoardItemContainer)) {
			AbstractBoard group = ((AbstractBoard)(((TableColumn)stateGroupTreeElement.getData().gadget).getTable().getParent()));
			IWorkflowStateGroup stateGroup = (IWorkflowStateGroup)((TableColumn)stateGroupTreeElement.getData().gadget).getData();
			IWorkflowState state = getStateElement(stateEntry);
			
			// Groups that hide their states, and filtered states, get no state column and no tree
			// entry here.
			if (!getBoardConfigurations().isStateGroupHidingStates(stateGroup) && (!getBoardConfigurations().isStateFiltered(stateGroup, state))) {
				StyledTableColumn stateColumn = (StyledTableColumn)group.getState(state, stateGroup);
				
				if (stateColumn == null) {
					stateColumn = (StyledTableColumn)group.addState(state, stateGroup);
				} 
				
				ViewEntryTwistie twistie =  new ViewEntryTwistie(new ViewEntryTwistie.ViewEntryTwistieParameters().fViewer(this).fViewEntry(stateEntry));
								
				if (stateColumn.getGadget() instanceof ResizeableColumnGadget) {
					((ResizeableColumnGadget)stateColumn.getGadget()).setTwistie(twistie);
				}
			
				String collapseTooltip = NLS.bind("Collapse State: ${0}", state.getLabel());
				String expandTooltip = NLS.bind("Expand State: ${0}", state.getLabel());
				
				twistie.setTooltips(collapseTooltip, expandTooltip);

				stateGroupTreeElement.addChildAtEnd(stateEntry.getIdentifier(), new TreeMapPair().viewEntry(stateEntry).gadget(stateColumn));

				// As for state groups, a collapsed state column does not build its cards.
				if (!stateColumn.isCollapsed()) {
					this.evaluateViewEntry(readAccessor, stateEntry);
				}
			}
		} else {
			Console.error(AbstractBoardViewer_UNEXPECTED_TYPE_ADD_STATE);
		}
	}
	 
	/**
	 * Builds a task note for a work-item entry, places it in the cell at the given column and row,
	 * and records which entry it stands for.
	 */
	protected TaskNote addTask(IViewModelReader readAccessor, AbstractBoard group, TableColumn column, TableRow row, IViewEntry<?> workItemEntry) {
		final PlanElement task = this.getPlanElement(workItemEntry);
		
		final IPropertyColumn[] attributes = getTaskNoteAttributes(readAccessor, workItemEntry);
		final TaskNote gadget = createTaskNote(task, getCardSizeManager(), attributes, workItemEntry);
		
		group.addTaskNote(column, row, gadget, null);
		
		// Only group boards become collapsible once they hold a card.
		if (group.getBoard().hasClass(GROUP_BOARD_CSS_CLASS)) {
			group.setIsCollapsible(true);
			group.getBoard().removeClass(NO_ITEM_ON_BOARD_CSS_CLASS);
		}
		
		// A card now exists, so the placeholder is hidden and any empty board is removed.
		if (fEmptyPlanPlaceholderGadget != null) fEmptyPlanPlaceholderGadget.hide(true);
		if (fEmptyBoard != null) {
			fRootElement.removeChild(fEmptyBoard.getBoard().getHTMLElement());
			fEmptyBoard.getBoard().destroy();
			fEmptyBoard = null;
		}

		// Lets updateSelectedEntry map the note back to its entry.
		fTaskNoteToIViewEntry.put(gadget.getIdentifier(), workItemEntry);
		
		return gadget;
	}

	private CardSizeManager getCardSizeManager() {
		return fAbstractBoardViewerParamters.fCardSizeManager;
	}
	
	/**
	 * Resorting a state group resorts each of its child entries in turn.
	 */
	protected void resortStateGroup(IViewModelReader readAccessor, IViewEntry<?> stateGroupViewEntry) {
		if (stateGroupViewEntry.getElement() instanceof IEntryColumn) {
			List<IViewEntry<?>> children = readAccessor.getChildren(stateGroupViewEntry);
			
			for (IViewEntry<?> child : children) {
				this.resortElement(readAccessor, child);
			}
			
		} else {
			Console.error(AbstractBoardViewer_UNEXPECTED_TYPE_RESORT_STATE_GROUP);
		}
	}
	
	/**
	 * Reorders the cards of a state to match the order of its children in the model.
	 */
	protected void resortState(IViewModelReader readAccessor, IViewEntry<?> stateViewEntry) {
		if (stateViewEntry.getElement() instanceof IScrumBoardItemContainer) {
			List<IViewEntry<?>> children = readAccessor.getChildren(stateViewEntry);

			// Reads children.get(0), so the state must have at least one child; its tree element
			// supplies the parent tree element and the cell shared by all the cards.
			TreeMap.TreeMapElement<TreeMapPair> treeElement = fViewEntryIdtoHTMLGadget.getElementByIdentifier(children.get(0).getIdentifier());
			
			// A first child without a tree element, for example under a collapsed column, means no
			// cards were built and nothing is reordered.
			if (treeElement != null) {
				TreeMap.TreeMapElement<TreeMapPair> parentTreeElement = treeElement.getParent();
				AbstractBoardCellGadget cellGadget = (AbstractBoardCellGadget)treeElement.getData().gadget.getParent();
	
				for (IViewEntry<?> child : children) {
					treeElement = fViewEntryIdtoHTMLGadget.getElementByIdentifier(child.getIdentifier());
					
					TreeMapPair task = treeElement.getData();
					// Each child is removed and re-added at the end, in model order, both in the
					// tree and in the cell, so the final order follows the children list.
					treeElement.remove();
					parentTreeElement.addChildAtEnd(treeElement.getIdentifier(), task);
					
					cellGadget.removeTask((TaskNote)task.gadget);
					cellGadget.addTask((TaskNote)task.gadget, null);
				}
			}
			
		} else {
			Console.error(AbstractBoardViewer_UNEXPECTED_TYPE_RESORT_STATE);
		}
	}
	
	
	/**
	 * Skips groups and states that have no rendered column.
	 */
	protected void resortElement(IViewModelReader readAccessor, IViewEntry<?> viewEntry) {
		if (viewEntry.getElement() instanceof IEntryColumn) {
			if (!getBoardConfigurations().isStateGroupFiltered(getStateGroupElement(viewEntry))) {
				resortStateGroup(readAccessor, viewEntry);	
			} 
		} else if (viewEntry.getElement() instanceof IScrumBoardItemContainer) {
			// A state is resorted when its group shows a single column for all states, or when the
			// state itself is not filtered.
			if (getBoardConfigurations().isStateGroupHidingStates(getStateGroupElement(readAccessor.getParent(viewEntry))) || !getBoardConfigurations().isStateFiltered(getStateGroupElement(readAccessor.getParent(viewEntry)), getStateElement(viewEntry))) {
				resortState(readAccessor, viewEntry);
			}
		} else {
			Console.error(AbstractBoardViewer_NOT_IMPLEMENTED_RESORT_ELEMENT);
		}
	}

	/**
	 * Returns whether the state or state group of the entry is filtered out of the board.
	 */
	protected boolean isViewEntryStateOrStateGroupHidden(IViewEntry<?> viewEntry) {
		// Only plan elements can be hidden; every other entry gives false.
		if (viewEntry.getElement() instanceof PlanElement) {
			IWorkflowStateGroup stateGroup = (IWorkflowStateGroup)((PlanElement) viewEntry.getElement()).getAttributeValue(IPlanItem.WORKFLOW_STATEGROUP);
			IWorkflowState state = (IWorkflowState)((PlanElement) viewEntry.getElement()).getAttributeValue(IPlanItem.WORKFLOW_STATE);

			// Without a stored state, the end state of the pending workflow action is used, as in
			// getState.
			if (state == null) {
				WorkflowInfosAttribute infosAttribute = (WorkflowInfosAttribute) getPlanModel().findAttribute(IPlanModel.WORKFLOW_INFOS);
				IWorkflowAction action = (IWorkflowAction)((PlanElement) viewEntry.getElement()).getAttributeValue(IPlanItem.WORKFLOW_ACTION);
				state = infosAttribute.getResolvedState(action.getEndState());
			}

			
			if (getBoardConfigurations().isStateGroupFiltered(stateGroup)) {
				return true;
			} else if (!getBoardConfigurations().isStateGroupHidingStates(stateGroup) && getBoardConfigurations().isStateFiltered(stateGroup, state)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * An entry is visible only if its state and group are shown and the inherited check agrees.
	 */
	public boolean isViewEntryVisible(IViewEntry<?> viewEntry) {
		return (!isViewEntryStateOrStateGroupHidden(viewEntry)
				&& super.isViewEntryVisible(viewEntry));
	}
	
	/**
	 * Sends each entry to the builder for its kind: groups, state-group columns or states.
	 */
	protected void addElement(IViewModelReader readAccessor, TreeMap.TreeMapElement<TreeMapPair> parentTreeElement, IViewEntry<?> viewEntry) {
		if (viewEntry.getElement() instanceof IGroupElement) {
			this.addGroup(readAccessor, parentTreeElement, viewEntry);
		} else if (viewEntry.getElement() instanceof IEntryColumn) {
			this.addStateGroup(readAccessor, parentTreeElement, viewEntry);
		} else if (viewEntry.getElement() instanceof IScrumBoardItemContainer) {
			this.addState(readAccessor, parentTreeElement, viewEntry);
		} else {
			Console.error(AbstractBoardViewer_NOT_IMPLEMENTED_ADD_ELEMENT);
		}
	}

	/**
	 * Removes depth-first, children before parents, so cards leave their cells before their
	 * board's table is removed.
	 */
	protected void removeElement(final IViewModelReader readAccessor, TreeMap.TreeMapElement<TreeMapPair> treeElement) {
		if (treeElement != null) {
			for (TreeMap.TreeMapElement<TreeMapPair> childEntry : treeElement.getChildren()) {
				this.removeElement(readAccessor, childEntry);
			}
			
			IHTMLGadget gadget = treeElement.getData().gadget;
			
			if (gadget == null) {
				Console.error("Value does not exist, therefore it cannot be updated");
				return;
			} 
			
			if (gadget instanceof AbstractBoard) {
				// A board's table is removed from the container and its tree entry dropped.
				this.fTableContainer.removeTable(((AbstractBoard)gadget).getBoard().getIdentifier());
				fViewEntryIdtoHTMLGadget.getElementByIdentifier(treeElement.getIdentifier()).remove();
			} else if (gadget instanceof TableColumn) {
				// nothing to do for columns
			} else if (gadget instanceof TableRow) {
				Console.error(AbstractBoardViewer_NOT_IMPLEMENTED_REMOVE_ELEMENT);
			} else if (gadget instanceof TaskNote) {
				((AbstractBoardCellGadget)gadget.getParent()).removeTask((TaskNote)gadget);
				fGadgetsToRemove.push(gadget);
				fViewEntryIdtoHTMLGadget.getElementByIdentifier(treeElement.getIdentifier()).remove();
			} else {
				Console.error(AbstractBoardViewer_NOT_IMPLEMENTED_REMOVE_ELEMENT);
			}
		}
	}
	
	/**
	 * Applies model changes to existing gadgets; columns need nothing, and cards receive the
	 * changed property names.
	 */
	protected void updateElement(IViewModelReader readAccessor, TreeMap.TreeMapElement<TreeMapPair> treeElement, String[] properties) {
		if (treeElement != null) {
			IHTMLGadget gadget = treeElement.getData().gadget;
			if (gadget == null) {
				Console.error("Value does not exist, therefore it cannot be updated");
			} else if (gadget instanceof AbstractBoard) {
				// A header that can refresh itself is refreshed; otherwise a new header factory is
				// installed for the board.
				IHTMLGadget header = ((AbstractBoard)gadget).getBoard().getGroupHeader();
				if(header instanceof IRefreshable){
					((IRefreshable)header).refreshGadget();
				}else{
					((AbstractBoard)gadget).getBoard().setGroupHeaderFactory(new GroupHeaderContainerGadget.GroupHeaderContainerGadgetFactory(treeElement.getData().viewEntry,
							this.getPlanModel(),
							this.getPlanningAttributeDependent(),
							this.getServiceProvider(),
							(AbstractBoard)gadget,
							this));
				}
			} else if (gadget instanceof TableColumn) {
				// nothing to do for columns
			} else if (gadget instanceof TaskNote) {
				((TaskNote)gadget).update(properties);
			} else {
				Console.error(AbstractBoardViewer_NOT_IMPLEMENTED_UPDATE_ELEMENT);
			} 
		}
		
	}
	
	/**
	 * Delegates to the keyboard handler, which tracks focus.
	 */
	public IViewEntry<?> getFocusedIViewEntry() {
		return fKeyboardHandler.getFocusedIViewEntry();
	}
	
	public HTMLElement getContainingDomElement() {
		return fTableContainer.getHTMLElement();
	}
	
	/**
	 * Releases everything this class created: placeholder, empty board, overlay, global listeners
	 * and pending timers, so no deferred callback runs on a destroyed viewer.
	 */
	public void destroy(){
		super.destroy();
		
		if (fEmptyPlanPlaceholderGadget != null) {
			fEmptyPlanPlaceholderGadget.destroyRecursive(false);
			fEmptyPlanPlaceholderGadget = null;
		}
		
		if (fEmptyBoard != null) {
			fRootElement.removeChild(fEmptyBoard.getBoard().getHTMLElement());
			fEmptyBoard.destroy();
			fEmptyBoard = null;
		}
		
		if (fDropOverlay != null) {
			fRootElement.removeChild(fDropOverlay.getHTMLElement());
			fDropOverlay.destroy();
			fDropOverlay = null;
		}
		
		if (fDocumentEnterEvent != null) {
			NativeDragHelper.removeGlobalListener(fDocumentEnterEvent);
			fDocumentEnterEvent = null;
		}
		
		if (fPageResizeEvent != null) {
			dojo.disconnect(this.fPageResizeEvent);
			this.fPageResizeEvent = null;
		}
		
		// Cancelling here stops a scheduled tableWidthChanged from running after destruction.
		if (fTableWidthChangedTimeoutID != -1) {
			BrowserEnvironment.window.clearTimeout(fTableWidthChangedTimeoutID);
			fTableWidthChangedTimeoutID = -1;
		}
		
		if (this.fRemoveOverlayTimeoutID != -1) {
			BrowserEnvironment.window.clearTimeout(this.fRemoveOverlayTimeoutID);
			fRemoveOverlayTimeoutID = -1;
		}
	}
}
