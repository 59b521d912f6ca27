/*
 * Builds and maintains an editor that lets a user choose which workflow state groups appear as
 * board columns, which states appear as subcolumns, and, for Kanban boards, the work-in-progress
 * limits and how strictly they apply. The nested Input class gathers the state groups, their
 * states and the board view configuration from a plan model and plan mode, and createBoard turns
 * that into a table whose first column holds labels and whose other columns each hold one state
 * group. Checkbox changes are only recorded in two pending maps and enable a preview button;
 * handlePendingRequests then writes them into the configuration. Select/deselect buttons, limit
 * combos and limit inputs write to the configuration at once through Input.updateConfiguration.
 * The widget registers as a plan mode listener and rebuilds the board whenever it is notified or
 * given new input.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.shared.client.internal.model.attributes.WorkflowStateGroupAttribute;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewConfiguration;
import com.ibm.team.apt.shared.ui.internal.viewmodes.ScrumBoardViewMode;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.WorkflowInfosAttribute;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.LabelGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableCell;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.StyledTable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.StyledTableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.StyledTableRow;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.ComboView;

/**
 * Widget that renders the board column configuration and keeps itself registered with the current
 * plan mode so it can rebuild when that mode changes.
 */
public class BoardConfigWidget extends _Widget implements ResolvedPlanMode.IResolvedPlanModeListener {
	
	/**
	 * Caps each WIP limit input at four characters, so the largest limit that can be typed is
	 * 9999.
	 */
	private static final int WIP_INPUT_MAXLENGTH = 4;
	private static final String WIP_INPUT_SIZE = "3"; //$NON-NLS-1$
	/**
	 * CSS class added to the root node in postCreate so styles can target this widget.
	 */
	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-editor-config-BoardConfigWidget"; //$NON-NLS-1$
	private static final String SELECT_CONTAINER_CSS_CLASS = "selectContainer"; //$NON-NLS-1$
	private static final String INTERNAL_SELECT_CONTAINER_CSS_CLASS = "internalSelectContainer"; //$NON-NLS-1$
	
	/**
	 * Current model for the board; replaced only when Input.create returns a non-null result for a
	 * new plan model or plan mode.
	 */
	private Input						fInput;
	/**
	 * Table built by createBoard; kept so the next rebuild can destroy it before creating a new
	 * one.
	 */
	private StyledTable					fBoard;
	
	@SuppressWarnings("serial")
	private static class WorkItemTypeComparator extends DojoObject implements JSArrays.IComparator<IWorkItemType> {
		public int compare(IWorkItemType left, IWorkItemType right) {
			return JSStrings.localeCompare(left.getLabel(), right.getLabel());
		}
	}

	/**
	 * Pending state group checkbox changes keyed by state group id; a later toggle of the same
	 * group overwrites the earlier entry, so only the last checked value is applied.
	 */
	private JSMap<StateGroupContainer> fToggledStateGroups = new JSMap<StateGroupContainer>();
	/**
	 * Pending state checkbox changes keyed by state group id, each entry collecting every toggle
	 * of that group's states in the order they happened.
	 */
	private JSMap<StateAndStateGroupContainer> fToggledStates = new JSMap<StateAndStateGroupContainer>();
	/**
	 * Created in addStates and disabled until a checkbox is toggled; every pending-change path
	 * reads or updates its enabled state.
	 */
	private Button fPreviewButton;

	/**
	 * Registers with the plan mode before building the input so later plan mode changes reach
	 * onChanged; params.planModeData must be set.
	 */
	public BoardConfigWidget(BoardConfigParams params) {
		super(params);
		params.planModeData.planMode.getListener().addListener(this);
		fInput = Input.create(params.planModeData.planModel, params.planModeData.planMode);
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		dojo.addClass(this.domNode, CLASS_NAME);
		createBoard();
	}
	
	/**
	 * Rebuilds the whole board from fInput. Columns are added before rows because rows look up
	 * their cells by column, and the WIP row is added before the states row so limits appear above
	 * the subcolumns.
	 */
	private void createBoard() {
		// On a rebuild the old table is destroyed and the root node emptied, so repeated calls do
		// not stack boards.
		if(fBoard != null) {
			fBoard.destroy();
			dojo.empty(this.domNode);
		}
		// Create board container
		HTMLElement boardContainer = (HTMLElement) dojo.create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className("boardContainer"), this.domNode); //$NON-NLS-1$
		// add Kanban WIP settings
		if (fInput.isKanban()) {
			// WIP controls exist only for Kanban; getKanbanConfiguration asserts this case.
			addKanbanWiPSettings(boardContainer);
		}
		// Init board table
		fBoard = new StyledTable(BoardConfigWidget.class.getName());
		// add labels
		StyledTableColumn settingsColumn = fBoard.addColumn("labelSettings", null, new LabelGadgetFactory("Columns (State Groups):"), null); //$NON-NLS-1$ //$NON-NLS-2$
		settingsColumn.addCellClass("settingsColumn"); //$NON-NLS-1$
		settingsColumn.addClass("settingsColumn"); //$NON-NLS-1$
		// Adds one checkbox column per state group and returns them keyed by group id so later
		// rows can find each group's cell.
		JSMap<StyledTableColumn> stateGroupColumns = addStateGroups();
		// add Kanban WiP
		if(fInput.isKanban()) {
			// Must run after addStateGroups, because it looks up each group's column in
			// stateGroupColumns.
			addKanbanWiP(fBoard, settingsColumn, stateGroupColumns);
		}
		// add States
		addStates(settingsColumn, stateGroupColumns);
		// Create Column-Matrix
		HTMLElement columnMatrixContainer = (HTMLElement) dojo.create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className("column-matrix-container"), boardContainer); //$NON-NLS-1$
		// place board
		dojo.place(fBoard.getHTMLElement(), columnMatrixContainer);
	}

	/**
	 * Adds two combos, for limit strategy and for what the limit counts, whose selections are
	 * written to the Kanban configuration and pushed to the plan mode immediately, without waiting
	 * for the preview button.
	 */
	private void addKanbanWiPSettings(HTMLElement parentContainer) {
		HTMLElement wipSettingsContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("wipSettingsContainer"), parentContainer); //$NON-NLS-1$
		// WIP Limit Strategy
		ComboView.ComboViewElement[] limitStrategieValues = getInputForLimitStrategyCombo();
		// The current value is matched by enum name against the combo element ids, since the combo
		// elements are built from those names.
		ComboView.ComboViewElement currentStrategy = getCurrentStrategy(limitStrategieValues);
		ComboLabelGadget strictness = new ComboLabelGadget(new ComboLabelGadget.ComboLabelParams().label("Strictness: ").className("wipStrategy").selectionChangedCallback(new CallBacks.ICallback<AbstractView.ViewChangedEvent<ComboView.ComboViewElement>>(){ //$NON-NLS-1$ //$NON-NLS-2$
			public void invokeCallback(AbstractView.ViewChangedEvent<ComboView.ComboViewElement> callbackArg) {
				// The combo element id is the enum name, so parseValue turns it back into the
				// strategy constant.
				fInput.getKanbanConfiguration().setLimitStrategy(KanbanViewConfiguration.LimitStrategy.parseValue(callbackArg.value.id));
				fInput.updateConfiguration();
			}
		}).selectedValue(currentStrategy).values(limitStrategieValues));
		dojo.place(strictness.getHTMLElement(), wipSettingsContainer);
		
		// WIP limit by
		ComboView.ComboViewElement[] limitByValues = getInputForLimitsByCombo();
		ComboView.ComboViewElement currentLimitBy = getCurrentLimitBy(limitByValues);
		ComboLabelGadget wipBy = new ComboLabelGadget(new ComboLabelGadget.ComboLabelParams().label("Limit Work in Progress By: ").className("wipBy").selectionChangedCallback(new CallBacks.ICallback<AbstractView.ViewChangedEvent<ComboView.ComboViewElement>>(){ //$NON-NLS-1$ //$NON-NLS-2$
			public void invokeCallback(AbstractView.ViewChangedEvent<ComboView.ComboViewElement> callbackArg) {
				fInput.getKanbanConfiguration().setLimitBy(KanbanViewConfiguration.Limit.parseValue(callbackArg.value.id));
				fInput.updateConfiguration();
			}
		}).selectedValue(currentLimitBy).values(limitByValues));
		dojo.place(wipBy.getHTMLElement(), wipSettingsContainer);
	}

	
	/**
	 * Each checkbox starts checked when the group is not filtered out of the configuration;
	 * unchecking only records a pending change through createStateGroupListener.
	 */
	private JSMap<StyledTableColumn> addStateGroups() {
		JSMap<StyledTableColumn> stateGroupColumns = new JSMap<StyledTableColumn>();
		for(IWorkflowStateGroup stateGroup : fInput.getStateGroups()) {
			CheckboxLabelGadget.CheckboxLabelParams params = new CheckboxLabelGadget.CheckboxLabelParams()
			.label(stateGroup.getLabel())
			.iconUri(stateGroup.getIconUri())
			.checked(!(fInput.getConfiguration().isStateGroupFiltered(stateGroup)))
			.checkListener(createStateGroupListener(stateGroup));
			// The column id is the state group id, which is also the key used in stateGroupColumns
			// and the pending-change maps.
			StyledTableColumn stateGroupColumn = fBoard.addColumn(stateGroup.getId(), null, new CheckboxLabelGadget.CheckboxLabelGadgetFactory(params), null);
			stateGroupColumn.addCellClass("stateGroupColumn"); //$NON-NLS-1$
			stateGroupColumn.addClass("stateGroupColumn"); //$NON-NLS-1$
			stateGroupColumns.put(stateGroup.getId(), stateGroupColumn);
		}
		return stateGroupColumns;
	}
	
	/**
	 * Adds a row of text inputs, one per state group column, each prefilled with the group's
	 * current limit or an empty string when none is set.
	 */
	private void addKanbanWiP(final StyledTable board, StyledTableColumn settingsColumn, JSMap<StyledTableColumn> stateGroupColumns) {
		// add wip settings row
		StyledTableRow wipRow = fBoard.addRow("wip", null); //$NON-NLS-1$
		// add label
		addSettingLabel(wipRow.getCellByColumn(settingsColumn), "Work in Progress Limits:"); //$NON-NLS-1$
		for(IWorkflowStateGroup stateGroup : fInput.getStateGroups()) {
			// The input is placed inside the gadget already created for this row's cell in the
			// group's column.
			HTMLElement contentContainer = wipRow.getCellByColumn(stateGroupColumns.get(stateGroup.getId())).getGadget().getHTMLElement();
			new InputGadget(new InputGadget.InputGadgetParams().inputValueChangeListener(createWorkInProgressLimitListener(stateGroup)).size(WIP_INPUT_SIZE).maxLength(WIP_INPUT_MAXLENGTH).value(fInput.getKanbanConfiguration().getExpectedWorkLimitOrEmptyFor(stateGroup))).placeAt(contentContainer);
		}
		
	}

	/**
	 * Adds the states row: a label, per-group select/deselect buttons and one checkbox per state,
	 * plus global select/deselect buttons and the preview button in the label column.
	 */
	private void addStates(StyledTableColumn settingsColumn, JSMap<StyledTableColumn> stateGroupColumns) {
		// Create State Rows
		StyledTableRow statesRow = fBoard.addRow("states-row", null); //$NON-NLS-1$
		TableCell statesColumn = statesRow.getCellByColumn(settingsColumn);
		addSettingLabel(statesColumn, "Subcolumns (States):"); //$NON-NLS-1$
		statesRow.addClass("states-row"); //$NON-NLS-1$
		for(IWorkflowStateGroup stateGroup : fInput.getStateGroups()) {
			// Groups without states get an empty array, so they show only their select/deselect
			// buttons.
			JSArray<IWorkflowState> states = fInput.getStatesByStateGroups(stateGroup);
			HTMLElement statesContainer = statesRow.getCellByColumn(stateGroupColumns.get(stateGroup.getId())).getGadget().getHTMLElement();
			addInternalSelectButtons(statesContainer, stateGroup);
			for(IWorkflowState state : states.toArray()) {
				// A state starts unchecked if its whole group hides states or the state itself is
				// filtered; the info element lists the work item types whose workflow has this
				// state in this group.
				CheckboxLabelGadget.CheckboxLabelParams params = new CheckboxLabelGadget.CheckboxLabelParams()
				.label(state.getLabel())
				.checked(!(fInput.getConfiguration().isStateGroupHidingStates(stateGroup) || fInput.getConfiguration().isStateFiltered(stateGroup, state)))
				.iconUri(state.getIconUri())
				.cssClass("stateLabel") //$NON-NLS-1$
				.checkListener(createStateListener(stateGroup,state))
				.infoElement(new BoardConfigWorkItemsGadget(fInput.getWorkItemTypes(stateGroup, state)).getHTMLElement());
				dojo.place(new CheckboxLabelGadget(params).getHTMLElement(), statesContainer);
			}
		}

		addBaseSelectButtons(statesColumn);
		// Assigned here, so the check listeners and clearChanges rely on addStates having run
		// before any checkbox is toggled.
		fPreviewButton = addPreviewButton(statesColumn);
	}

	/**
	 * Adds the icon-only select-all and deselect-all buttons that act on one state group.
	 */
	private void addInternalSelectButtons(HTMLElement statesContainer,
			IWorkflowStateGroup stateGroup) {
		HTMLElement selectContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(INTERNAL_SELECT_CONTAINER_CSS_CLASS), statesContainer);
		HTMLElement selectAllButton = addSelectAllButton(selectContainer, stateGroup, true);
		HTMLElement deselectAllButton = addDeselectAllButton(selectContainer, stateGroup, true);
		dojo.place(selectAllButton, selectContainer);
		dojo.place(deselectAllButton, selectContainer);
	}

	/**
	 * Adds the labelled select-all and deselect-all buttons that act on every state group.
	 */
	private void addBaseSelectButtons(TableCell statesColumn) {
		HTMLElement selectContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(SELECT_CONTAINER_CSS_CLASS), statesColumn.getHTMLElement());
		HTMLElement selectAllButton = addSelectAllButton(selectContainer, null, false);
		HTMLElement deselectAllButton = addDeselectAllButton(selectContainer, null, false);
		dojo.place(selectAllButton, selectContainer);
		dojo.place(deselectAllButton, selectContainer);
	}
	
	/**
	 * Button that applies the pending checkbox changes; it starts disabled and is enabled by the
	 * first toggle.
	 */
	private Button addPreviewButton(TableCell statesColumn) {
		HTMLElement applyContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs(), statesColumn.getHTMLElement());
		Button.ButtonParameters params = new Button.ButtonParameters();
		IEventHandler<MouseEvent> clickListener = (IEventHandler<MouseEvent>) createApplyAllChangesListener();
		params.label = "Preview changes"; //$NON-NLS-1$
		params.title = "Preview changes"; //$NON-NLS-1$
		Button button = new Button(params);
		// hitch binds the handler to this widget so the listener runs with the widget as its
		// context.
		button.connect(button.domNode, MouseEventType.CLICK, dojo.hitch(this, clickListener));
		dojo.place(button.domNode, applyContainer);
		button.setEnabled(false);
		return button;
	}

	/**
	 * Builds a select-all button in its own container; isInternal picks an icon button for one
	 * state group or a labelled button for all groups, and the returned container is placed by the
	 * caller.
	 */
	private HTMLElement addSelectAllButton(HTMLElement parentContainer, IWorkflowStateGroup stateGroup, boolean isInternal) {
		HTMLElement selectAllContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());
		Button.ButtonParameters params = new Button.ButtonParameters();
		IEventHandler<MouseEvent> clickListener;
		if (isInternal) {
			params.imgClass = Sprites.cssClassName(PlanImagePool.SELECT_ALL);
			params.title = "Select all"; //$NON-NLS-1$
			clickListener= (IEventHandler<MouseEvent>) createInternalSelectAllListener(stateGroup);
		} else {
			params.label = "Select all states"; //$NON-NLS-1$
			params.title = "Select all states"; //$NON-NLS-1$
			clickListener = (IEventHandler<MouseEvent>) createSelectAllListener();
		}
		Button button = new Button(params);
		button.connect(button.domNode, MouseEventType.CLICK, dojo.hitch(this, clickListener));
		dojo.place(button.domNode, selectAllContainer);
		return selectAllContainer;
	}
	
	/**
	 * Mirror of addSelectAllButton for deselecting; stateGroup is only used when isInternal is
	 * true.
	 */
	private HTMLElement addDeselectAllButton(HTMLElement parentContainer, IWorkflowStateGroup stateGroup, boolean isInternal) {
		HTMLElement deselectAllContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());
		Button.ButtonParameters params = new Button.ButtonParameters();
		IEventHandler<MouseEvent> clickListener;
		if(isInternal) {
			params.imgClass = Sprites.cssClassName(PlanImagePool.DESELECT_ALL);
			params.title = "Deselect all"; //$NON-NLS-1$
			clickListener = (IEventHandler<MouseEvent>) createInternalDeselectAllListener(stateGroup);
		} else {
			params.label = "Deselect all states"; //$NON-NLS-1$
			params.title = "Deselect all states"; //$NON-NLS-1$
			clickListener = (IEventHandler<MouseEvent>) createDeselectAllListener();
		}
		Button button = new Button(params);
		button.connect(button.domNode, MouseEventType.CLICK, dojo.hitch(this, clickListener));
		dojo.place(button.domNode, deselectAllContainer);
		return deselectAllContainer;
	}
	
	/**
	 * Unfilters every state and unhides the states of every group, pushes the configuration, then
	 * drops pending toggles, which would otherwise be applied on top of the new selection.
	 */
	private CheckboxLabelGadget.SelectListener createSelectAllListener() {
		return new CheckboxLabelGadget.SelectListener() {
			
			public void clicked() {
				for(IWorkflowStateGroup stateGroup : fInput.getStateGroups()) {
					for (IWorkflowState state : fInput.getStatesByStateGroups(stateGroup).toArray()) {
						fInput.getConfiguration().filterState(stateGroup, state, false);
					}
					fInput.getConfiguration().hideStateGroupStates(stateGroup, false);
				}
				fInput.updateConfiguration();
				clearChanges();
			}
		};
	}
	
	/**
	 * Same as the global select-all but limited to one state group; pending toggles for all groups
	 * are still cleared.
	 */
	private CheckboxLabelGadget.SelectListener createInternalSelectAllListener(final IWorkflowStateGroup stateGroup) {
		return new CheckboxLabelGadget.SelectListener() {
			
			public void clicked() {
				for (IWorkflowState state : fInput.getStatesByStateGroups(stateGroup).toArray()) {
					fInput.getConfiguration().filterState(stateGroup, state, false);
				}
				fInput.getConfiguration().hideStateGroupStates(stateGroup, false);
				fInput.updateConfiguration();
				clearChanges();
			}
		};
	}

	/**
	 * Filters every state and hides the states of every group, then pushes the configuration and
	 * discards pending toggles.
	 */
	private CheckboxLabelGadget.SelectListener createDeselectAllListener() {
		return new CheckboxLabelGadget.SelectListener() {
			
			public void clicked() {
				for(IWorkflowStateGroup stateGroup : fInput.getStateGroups()) {
					for (IWorkflowState state : fInput.getStatesByStateGroups(stateGroup).toArray()) {
						fInput.getConfiguration().filterState(stateGroup, state, true);
					}
					fInput.getConfiguration().hideStateGroupStates(stateGroup, true);
				}
				fInput.updateConfiguration();
				clearChanges();
			}
		};
	}

	/**
	 * Filters and hides all states of one group only; pending toggles for every group are
	 * discarded afterwards.
	 */
	private CheckboxLabelGadget.SelectListener createInternalDeselectAllListener(final IWorkflowStateGroup stateGroup) {
		return new CheckboxLabelGadget.SelectListener() {
			
			public void clicked() {
				for (IWorkflowState state : fInput.getStatesByStateGroups(stateGroup).toArray()) {
					fInput.getConfiguration().filterState(stateGroup, state, true);
				}
				fInput.getConfiguration().hideStateGroupStates(stateGroup, true);
				fInput.updateConfiguration();
				clearChanges();
			}
		};
	}
	
	/**
	 * Click handler of the preview button that applies the pending changes.
	 */
	private CheckboxLabelGadget.SelectListener createApplyAllChangesListener() {
		return new CheckboxLabelGadget.SelectListener() {
			
			public void clicked() {
				handlePendingRequests();
				
			}
		};
	}

	/**
	 * Applies recorded toggles to the configuration. For each group, state entries are applied in
	 * recorded order, so a state toggled off then on ends unfiltered, and the group's states are
	 * hidden only when isEmptyStateGroup reports that all were unchecked. Group toggles are
	 * applied afterwards.
	 */
	public void handlePendingRequests() {
		int numberOfUpdates = fToggledStates.keys().length + fToggledStateGroups.keys().length;
		// With nothing pending, the configuration is not pushed and only the button is disabled.
		if(numberOfUpdates > 0) {
			for(StateAndStateGroupContainer stateAndStateGroupContainer : fToggledStates.values()) {
				IWorkflowStateGroup stateGroup = stateAndStateGroupContainer.getStateGroup();
				for(StateContainer stateContainer : stateAndStateGroupContainer.getStates()) {
					fInput.getConfiguration().filterState(stateGroup, stateContainer.getState(), !stateContainer.isChecked());
				}
				if(stateAndStateGroupContainer.isEmptyStateGroup()) {
					fInput.getConfiguration().hideStateGroupStates(stateGroup, true);
				} else {
					fInput.getConfiguration().hideStateGroupStates(stateGroup, false);
				}
			}
			for(StateGroupContainer stateGroupContainer : fToggledStateGroups.values()) {
				fInput.getConfiguration().filterStateGroup(stateGroupContainer.getStateGroup(), !stateGroupContainer.isChecked());
			}
			fInput.updateConfiguration();
			clearChanges();
		}
		// The button is disabled on both paths so it stays off until the next toggle.
		fPreviewButton.setEnabled(false);
	}
	
	/**
	 * Forgets all pending toggles; the checkboxes themselves keep their displayed state.
	 */
	public void clearChanges() {
		fToggledStates.clear();
		fToggledStateGroups.clear();
		fPreviewButton.setEnabled(false);
	}

	/**
	 * Returns the combo element whose id equals the current strategy's enum name; the assert
	 * records that such an element is expected to exist.
	 */
	private ComboView.ComboViewElement getCurrentStrategy(ComboView.ComboViewElement[] limitStrategies) {
		ComboView.ComboViewElement currentStrategy = null;
		for(ComboView.ComboViewElement strategy : limitStrategies) {
			if(strategy.id == fInput.getKanbanConfiguration().getLimitStrategy().name()) {
				currentStrategy = strategy;
				break;
			}
		}
		assert currentStrategy != null;
		return currentStrategy;
	}

	/**
	 * Returns the combo element whose id equals the current limit-by enum name.
	 */
	private ComboView.ComboViewElement getCurrentLimitBy(ComboView.ComboViewElement[] limitByValues) {
		ComboView.ComboViewElement currentLimit = null;
		for(ComboView.ComboViewElement limit : limitByValues) {
			if(limit.id == fInput.getKanbanConfiguration().getLimit().name()) {
				currentLimit = limit;
				break;
			}
		}
		assert currentLimit != null;
		return currentLimit;
	}

	/**
	 * Returning true accepts the typed value and false rejects it. Blank or whitespace-only input
	 * removes the group's limit, a number of zero or more sets it, and anything else is rejected
	 * without touching the configuration. For example " " removes the limit, "5" sets 5, "-2" and
	 * "abc" are rejected.
	 */
	private InputGadget.InputValueChangeListener createWorkInProgressLimitListener(final IWorkflowStateGroup stateGroup) {
		return new InputGadget.InputValueChangeListener() {
			public boolean onValueChanged(String oldValue, String newValue) {
				if(dojo.trim(newValue).length()==0) {
					fInput.getKanbanConfiguration().removeLimit(stateGroup);
					fInput.updateConfiguration();
					return true;
				}
				if(!JSNumbers.isNaN(newValue)){
					int limitValue = JSNumbers.parseInt(newValue);
					if(limitValue >= 0) {
						fInput.getKanbanConfiguration().setLimit(stateGroup, limitValue);
						fInput.updateConfiguration();
						return true;
					}
				}
				return false;
			}
		};
	}

	/**
	 * Records the latest checked value for the group and enables preview; the configuration
	 * changes only when the pending changes are applied.
	 */
	private CheckboxLabelGadget.CheckListener createStateGroupListener(final IWorkflowStateGroup stateGroup) {
		return new CheckboxLabelGadget.CheckListener() {
			public void check(boolean isChecked) {
				if(!fPreviewButton.enabled) {
					fPreviewButton.setEnabled(true);
				}
					// put replaces any earlier entry for this group id, so only the newest value
					// survives.
					fToggledStateGroups.put(stateGroup.getId(), new StateGroupContainer(stateGroup, isChecked));
			}
		};
	}

	/**
	 * Records a state toggle under its group id, creating the group entry on the first toggle with
	 * the group's total state count so isEmptyStateGroup can compare against it.
	 */
	private CheckboxLabelGadget.CheckListener createStateListener(final IWorkflowStateGroup stateGroup, final IWorkflowState state) {
		return new CheckboxLabelGadget.CheckListener() {
			public void check(boolean isChecked) {
				if(!fPreviewButton.enabled) {
					fPreviewButton.setEnabled(true);
				}
				if(fToggledStates.contains(stateGroup.getId())) {
					fToggledStates.get(stateGroup.getId()).addState(new StateContainer(state, isChecked));
				} else {
					fToggledStates.put(stateGroup.getId(), new StateAndStateGroupContainer(stateGroup, new StateContainer(state, isChecked), fInput.getStatesByStateGroups(stateGroup).length));
				}
			}
		};
	}
	
	private void addSettingLabel(TableCell tableCell, String label) {
		tableCell.setGadgetFactory(new LabelGadgetFactory(label));
	}

	
	/**
	 * Builds combo elements from every LimitStrategy constant, using its enum name as id and its
	 * label as text.
	 */
	private ComboView.ComboViewElement[] getInputForLimitStrategyCombo() {
		ComboView.ComboViewElement[] input = new ComboView.ComboViewElement[0];
		for(KanbanViewConfiguration.LimitStrategy limitStrategy : KanbanViewConfiguration.LimitStrategy.values()) {
			JSArrays.push(input, new ComboView.ComboViewElement(limitStrategy.name(), limitStrategy.getLabel()));
		}
		return input;
	}
	
	/**
	 * Builds combo elements from every Limit constant, using its enum name as id and its label as
	 * text.
	 */
	private ComboView.ComboViewElement[] getInputForLimitsByCombo() {
		ComboView.ComboViewElement[] input = new ComboView.ComboViewElement[0];
		for(KanbanViewConfiguration.Limit limit : KanbanViewConfiguration.Limit.values()) {
			JSArrays.push(input, new ComboView.ComboViewElement(limit.name(), limit.getLabel()));
		}
		return input;
	}

	/**
	 * Moves the listener registration to the new plan mode first, then rebuilds the board when the
	 * mode is a board.
	 */
	public void setInput(IPlanModel planModel, ResolvedPlanMode planMode) {
		updatePlanModeListener(planMode);
		reloadBoard(planModel, planMode);
	}

	/**
	 * Only Kanban and taskboard view modes are rebuilt; if no workflows exist, Input.create
	 * returns null and the current input and board stay unchanged.
	 */
	private void reloadBoard(IPlanModel planModel, ResolvedPlanMode planMode) {
		if (BoardConfigWidget.isBoard(planMode.getViewMode())) {
			Input newInput = Input.create(planModel, planMode);
			if (newInput != null) {
				fInput = newInput;
				createBoard();
			}
		}
	}

	/**
	 * Unregisters from the old plan mode so the widget is not notified by a mode it no longer
	 * shows.
	 */
	private void updatePlanModeListener(ResolvedPlanMode planMode) {
		if(fInput != null) {
			fInput.fPlanMode.getListener().removeListener(this);
		}
		planMode.getListener().addListener(this);
	}
	
	/**
	 * Snapshot of the data the board needs: all state groups, their states keyed by group id, the
	 * plan model and plan mode, the board view configuration read from the mode, and a lazy lookup
	 * of work item types per state.
	 */
	public static class Input extends DojoObject implements IPlanModelContext {
		private final IWorkflowStateGroup[] fStateGroups;
		private final JSMap<JSArray<IWorkflowState>> fStatesByStateGroupIds;
		private final IPlanModel fPlanModel;
		private final ResolvedPlanMode fPlanMode;
		private final BoardColumnsAndLimitsViewConfiguration fConfiguration;
		private final WorkItemTypeFinder fWorkItemTypeFinder;
		
		
		private Input(IWorkflowStateGroup[] stateGroups, JSMap<JSArray<IWorkflowState>> statesByStateGroup, IPlanModel planModel, ResolvedPlanMode planMode, WorkItemTypeFinder workItemTypeFinder) {
			fStateGroups = stateGroups;
			fStatesByStateGroupIds = statesByStateGroup;
			fPlanModel = planModel;
			fPlanMode = planMode;
			fConfiguration = extractConfiguration(planMode);
			fWorkItemTypeFinder = workItemTypeFinder;
		}

		/**
		 * Reads the configuration from the mode's view model transformer, which is cast to
		 * ScrumBoardViewMode.
		 */
		private BoardColumnsAndLimitsViewConfiguration extractConfiguration(ResolvedPlanMode planMode) {
			ScrumBoardViewMode boardViewMode = Types.cast(planMode.getViewModelTransformer(this) ,ScrumBoardViewMode.class);
			return boardViewMode.getViewConfiguration();
		}

		public BoardColumnsAndLimitsViewConfiguration getConfiguration() {
			return fConfiguration;
		}
		
		/**
		 * Casts the shared configuration to the Kanban type; the assert records that this is only
		 * called for Kanban modes.
		 */
		public KanbanViewConfiguration getKanbanConfiguration() {
			assert isKanban();
			return Types.cast(fConfiguration, KanbanViewConfiguration.class);
		}

		public IWorkflowStateGroup[] getStateGroups() {
			return fStateGroups;
		}

		/**
		 * Returns the states of a group, or an empty array when the group has none, so callers can
		 * always loop over the result and use its length.
		 */
		public JSArray<IWorkflowState> getStatesByStateGroups(IWorkflowStateGroup stateGroup) {
			JSArray<IWorkflowState> states = fStatesByStateGroupIds.get(stateGroup.getId());
			return states == null? new JSArray<IWorkflowState>(): states;
		}

		/**
		 * Pushes the edited configuration to the plan mode by replacing the old configuration
		 * element with the updated one.
		 */
		void updateConfiguration() {
			fPlanMode.replaceConfigurationElement(fConfiguration.getConfiguration(), fConfiguration.getUpdatedConfiguration());
		}

		public IWorkItemType[] getWorkItemTypes(IWorkflowStateGroup stateGroup, IWorkflowState state) {
			return fWorkItemTypeFinder.getWorkItemTypes(stateGroup, state);
		}
		
		/**
		 * Returns null when the plan model has no workflows. Otherwise, for each workflow, state
		 * group and workflow state contained in that group, the resolved state is stored under the
		 * group id keyed by its label, so states with the same label from different workflows
		 * collapse into one entry, the last one resolved. Groups that contain no state get no
		 * entry.
		 */
		static public Input create(IPlanModel planModel, ResolvedPlanMode planMode) {
			Input result = null;
			JSMap<JSMap<IWorkflowState>> statesByStateLabelByStateGroupIds = new JSMap<JSMap<IWorkflowState>>();
			
			WorkflowInfosAttribute workflowInfoAttribute = (WorkflowInfosAttribute) planModel.findAttribute(IPlanModel.WORKFLOW_INFOS);
			IWorkflowInfo[] allWorkflows = workflowInfoAttribute.getAllWorkflows(planModel);
			if (allWorkflows.length > 0) {
				
				WorkflowStateGroupAttribute stateGroupAttribute = (WorkflowStateGroupAttribute) planModel.findAttribute(IPlanItem.WORKFLOW_STATEGROUP);
				IWorkflowStateGroup[] allStateGroups = (IWorkflowStateGroup[]) stateGroupAttribute.getValueSet(null).getAllValues();
				
				
				for(IWorkflowInfo workflow : allWorkflows) {
					for(IWorkflowStateGroup stateGroup : allStateGroups) {
						for(IUIItemHandle<IWorkflowState> stateHandle : workflow.getStates()) {
							if(stateGroup.containsState(stateHandle)) {
								if(!statesByStateLabelByStateGroupIds.contains(stateGroup.getId())) {
									statesByStateLabelByStateGroupIds.put(stateGroup.getId(), new JSMap<IWorkflowState>());
								}
								JSMap<IWorkflowState> grpStates = statesByStateLabelByStateGroupIds.get(stateGroup.getId());
								IWorkflowState resolvedState = workflowInfoAttribute.getResolvedState(stateHandle);
								grpStates.put(resolvedState.getLabel(), resolvedState);
							}
						}
					}
				}
				
				JSMap<JSArray<IWorkflowState>> statesByStateGroupId = new JSMap<JSArray<IWorkflowState>>();
				
				for(String stateGroupId : statesByStateLabelByStateGroupIds.keys()) {
					// The map's value list is used as the group's state array; the order follows
					// the label map's values.
					statesByStateGroupId.put(stateGroupId, (JSArray<IWorkflowState>) (Object) statesByStateLabelByStateGroupIds.get(stateGroupId).values());
				}
				
				// All state groups are kept, including those with no states, so every group gets a
				// column.
				result = new Input(allStateGroups, statesByStateGroupId, planModel, planMode, new WorkItemTypeFinder(planModel, allWorkflows, allStateGroups));
			}
			return result;
		}

		/**
		 * A mode counts as Kanban only when its view mode implementation name matches the Kanban
		 * view mode class name.
		 */
		public boolean isKanban() {
			if(fPlanMode.getViewMode().getImplementationName() == "com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode") { //$NON-NLS-1$
				return true;
			}
			return false;
		}

		public IPlanModel getPlanModel() {
			return fPlanModel;
		}
		
	}
	
	
	
	/**
	 * Finds the work item types whose workflow contains a given state in a given state group. The
	 * lookup maps are built on first use and kept for the finder's lifetime.
	 */
	private static class WorkItemTypeFinder extends DojoObject {
		private final IPlanModel fPlanModel;
		private final IWorkflowInfo[] fAllWorkflows;
		private final IWorkflowStateGroup[] fAllStateGroups;
		private final WorkItemTypeComparator fTypeComparator;
		private IWorkItemType[] allValues;
		private JSMap<IWorkItemType[]> fWorkItemTypeByWorkflowId;
		private JSMap<IWorkflowInfo[]> fWorkflowByStateGroupAndState;
		
		public WorkItemTypeFinder(IPlanModel planModel, IWorkflowInfo[] allWorkflows, IWorkflowStateGroup[] allStateGroups) {
			fPlanModel = planModel;
			fAllWorkflows = allWorkflows;
			fAllStateGroups = allStateGroups;
			fTypeComparator = new WorkItemTypeComparator();
		}
		
		/**
		 * Collects the types of every workflow registered under the group-and-state key and
		 * returns them sorted by label.
		 */
		public IWorkItemType[] getWorkItemTypes(IWorkflowStateGroup stateGroup, IWorkflowState state) {
			if(fWorkflowByStateGroupAndState == null) {
				_load();
			}
			IWorkflowInfo[] infos = fWorkflowByStateGroupAndState.get(_createLookupKey(stateGroup, state));
			JSArray<IWorkItemType> types = new JSArray<IWorkItemType>();
			// Relies on _load having stored at least one workflow under this key.
			for (IWorkflowInfo info : infos) {
				types.pushArray(fWorkItemTypeByWorkflowId.get(info.getId()));
			}
			return JSArrays.sort(types.toArray(), fTypeComparator);
		}
		
		/**
		 * Builds keys such as "StateGroup:<id>-State:<label>", using "null" for a missing state,
		 * so states are matched by label, as in Input.create.
		 */
		private String _createLookupKey(IWorkflowStateGroup stateGroup, IWorkflowState state) {
			String stateLabel = state == null ? "null" : state.getLabel(); //$NON-NLS-1$
			return new StringBuilder("StateGroup:").append(stateGroup.getId()).append("-State:").append(stateLabel).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		/**
		 * Returns the workflow whose id equals the type's workflow, or null when the type's
		 * workflow is not among the given workflows.
		 */
		private IWorkflowInfo _getWorkflow(IWorkflowInfo[] allWorkflows, IWorkItemType type) {
			for (IWorkflowInfo info : allWorkflows) {
				if(type.getWorkflow().equals(info.getId())) {
					return info;
				}
			}
			return null;
		}
		
		/**
		 * First groups all work item types by workflow id, skipping types whose workflow is
		 * unknown, then records for each group-and-state key every workflow that has such a state.
		 * A workflow that has two states with the same label in one group is pushed twice under
		 * that key.
		 */
		private void _load() {
			fWorkItemTypeByWorkflowId = new JSMap<IWorkItemType[]>();
			fWorkflowByStateGroupAndState = new JSMap<IWorkflowInfo[]>();
			IPlanningAttributeValueSet valueSet = fPlanModel.findAttribute(IPlanItem.ITEM_TYPE).getValueSet(null);
			allValues = (IWorkItemType[]) valueSet.getAllValues();
			for (IWorkItemType type : allValues) {
				IWorkflowInfo workflow = _getWorkflow(fAllWorkflows, type);
				if(workflow != null) {
					IWorkItemType[] types = fWorkItemTypeByWorkflowId.get(workflow.getId());
					if(types == null) {
						types = JSArrays.create();
						fWorkItemTypeByWorkflowId.put(workflow.getId(), types);
					}
					JSArrays.push(types, type);
				}
			}
			WorkflowInfosAttribute workflowInfoAttribute = (WorkflowInfosAttribute) fPlanModel.findAttribute(IPlanModel.WORKFLOW_INFOS);
			for(IWorkflowInfo workflow : fAllWorkflows) {
				for(IWorkflowStateGroup stateGroup : fAllStateGroups) {
					for(IUIItemHandle<IWorkflowState> stateHandle : workflow.getStates()) {
						if(stateGroup.containsState(stateHandle)) {
							String key = _createLookupKey(stateGroup, workflowInfoAttribute.getResolvedState(stateHandle));
							IWorkflowInfo[] infos = fWorkflowByStateGroupAndState.get(key);
							if(infos == null) {
								infos = JSArrays.create();
							}
							JSArrays.push(infos, workflow);
							fWorkflowByStateGroupAndState.put(key, infos);
						}
					}
				}
			}
		}

	}
	
	/**
	 * True only for the Kanban and taskboard view mode implementation names; a null view mode is
	 * never a board.
	 */
	private static boolean isBoard(IConfigurationElement viewMode) {
		if (viewMode != null && (viewMode.getImplementationName() == "com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode" //$NON-NLS-1$
				|| viewMode.getImplementationName() == "com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Construction parameters; planModeData supplies both the plan model and the plan mode.
	 */
	static public class BoardConfigParams extends _Widget._WidgetParameters {

		/**
		 * This parameter is mandatory.
		 */
		public PlanModeConfigWidget.PlanModeEditData planModeData;
		
		public native BoardConfigParams planModeData(PlanModeConfigWidget.PlanModeEditData planModeData);
		
	}

	/**
	 * Rebuilds from the current plan model and the notified plan mode; the change type is not
	 * used.
	 */
	public void onChanged(int type, ResolvedPlanMode planMode) {
		reloadBoard(fInput.getPlanModel(), planMode);
	}

	/**
	 * Pending toggles of one state group's states, with the group's total state count captured
	 * when the first toggle was recorded.
	 */
	public static class StateAndStateGroupContainer extends DojoObject {
		IWorkflowStateGroup fStateGroup;
		JSArray<StateContainer> fStates = new JSArray<StateContainer>();
		int fNumberOfStates;
		
		public StateAndStateGroupContainer(IWorkflowStateGroup stateGroup, StateContainer state, int numberOfStates) {
			fStateGroup = stateGroup;
			fStates.push(state);
			fNumberOfStates = numberOfStates;
		}
		
		public IWorkflowStateGroup getStateGroup() {
			return fStateGroup;
		}
		
		public void addState(StateContainer state) {
			fStates.push(state);
		}
		
		public StateContainer[] getStates() {
			return fStates.toArray();
		}

		/**
		 * Counts recorded entries whose checkbox was unchecked and compares the count with the
		 * group's total state count. For example, a group of 3 states whose three states were each
		 * unchecked once counts 3 == 3 and is reported as empty, so its states get hidden.
		 */
		public boolean isEmptyStateGroup() {
			int uncheckedStates = 0;
			for(StateContainer stateContainer : fStates.toArray()) {
				if(!stateContainer.isChecked()) {
					uncheckedStates++;
				}
			}
			if(uncheckedStates == fNumberOfStates) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * One pending state group toggle and the checked value it ended with.
	 */
	public static class StateGroupContainer extends DojoObject {
		IWorkflowStateGroup fStateGroup;
		boolean fIsChecked;

		public StateGroupContainer(IWorkflowStateGroup stateGroup, boolean isChecked) {
			fStateGroup = stateGroup;
			fIsChecked = isChecked;
		}
		
		public IWorkflowStateGroup getStateGroup() {
			return fStateGroup;
		}
		
		public boolean isChecked() {
			return fIsChecked;
		}
	}
	
	/**
	 * One recorded state toggle and the checked value it set.
	 */
	public static class StateContainer extends DojoObject {
		IWorkflowState fState;
		boolean fisChecked;

		public StateContainer(IWorkflowState state, boolean isChecked) {
			fState = state;
			fisChecked = isChecked;
		}
		
		public IWorkflowState getState() {
			return fState;
		}
		
		public boolean isChecked() {
			return fisChecked;
		}
	}

}
