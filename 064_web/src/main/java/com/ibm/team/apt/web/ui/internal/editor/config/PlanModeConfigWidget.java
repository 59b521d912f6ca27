/*
 * Builds the editor panel for a single plan mode. It has a header with a name field and a
 * Set-default/OK/Cancel toolbar, an optional display grid, a details line naming the owner of a
 * shared plan mode, and a strip of tabs whose content widgets are swapped into one shared
 * container. postCreate builds the DOM once and leaves the panel hidden. setInput then pushes a
 * PlanModeEditData into every viewer that exists, while the column and card tabs build their
 * viewers on first selection from the stored input. OK and Cancel hand the edit back to the
 * PlanModesWidget. MakeDefaultAction holds a pending default plan mode id until the caller reads
 * it.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Position;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLAnchorElement.HTMLAnchorElementAttrs;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLInputElement.HTMLInputElementAttrs;
import com.ibm.jdojo.dom.HTMLLabelElement.HTMLLabelElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.jazz.ui.StyledBox.StyledBoxParameters;
import com.ibm.jdojo.jazz.ui.StyledBox.TrimStyles;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanMode;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.ISharedPlanMode;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryDefinition;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.apt.web.ui.internal.util.DomUtil;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel.FutureLabelParameters;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer.GridViewerAttrs;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;

public class PlanModeConfigWidget extends _Widget {
    /**
     * Element id for the board Column Display tab. It is needed because that tab's title is the
     * same as the list Column Display tab's, and the list tab uses its title as its id.
     */
    private static final String BOARD_COLUMN_DISPLAY_TAB_ID = "BoardColumnDisplayTabId";

    private static final String DISPLAY_OPTION_CLASS = "display-option";

	private final PlannedItemsTab fPlannedItemsTab;
	private final PlanModesWidget fPlanModesWidget;
	/**
	 * Name text field. Its value is copied into the edited plan mode's label on blur, not on each
	 * keystroke.
	 */
	private HTMLInputElement fInputName;

	/**
	 * Created only when isNewBoardConfiguration2 returns true in postCreate, so every use checks
	 * it for null.
	 */
	private GridViewer fDisplayConfigurationViewer;

	private GridViewer fConfigurationElementsViewer;

	/**
	 * The column, board and card tab contents are built lazily by setActiveTab. They stay null
	 * until their tab is first shown, which is why setInput and destroy test them.
	 */
	private GridViewer fColumnsViewer;
	private BoardConfigWidget fBoardConfig;

	private GridViewer fNoteAttributesViewer;

	/**
	 * Kept so that tab viewers built later can be seeded with the current edit data when they are
	 * created.
	 */
	private PlanModeEditData fInput;

	private HTMLElement fDetailsHeader;

	private HTMLElement fTabHeaders;

	private HTMLElement fTabContainer;

	/**
	 * Input shared by every viewer and the board widget. OK passes originalPlanMode and planMode
	 * together to finishPlanModeEdit, and the name field writes into planMode.
	 */
	public static class PlanModeEditData {
		public ResolvedPlanMode originalPlanMode;
		public ResolvedPlanMode planMode;

		public IUIItem[] configurationElements;
		
		public QuickQueryDefinition quickQueryDefinition;
		public IPlanModel planModel;

		
	}

	/**
	 * Toggle that records a pending default plan mode id without saving it. Example: the saved
	 * default is A and B is being edited. Clicking checks the toggle, stores A as previous and
	 * makes B the default, so isDirty is true. Clicking again restores A.
	 */
	static class MakeDefaultAction extends AbstractAction {
		private final PlanModeConfigWidget fOuter;
		private final String fOriginalDefaultPlanModeId;
		/**
		 * Default before the last check, restored when the toggle is unchecked.
		 */
		private String fPreviousDefaultPlanModeId;
		private String fCurrentPlanModeId;
		private String fDefaultPlanModeId;

		public MakeDefaultAction(PlanModeConfigWidget configWidget) {
			fOuter = configWidget;
			setName("Set this view as default");
			setCanHandle(true);
			
			// Reads the saved default from the plan record, so fPlannedItemsTab must already be
			// set. All three ids start equal, so isDirty begins false.
			IPlanRecord planRecord = fOuter.fPlannedItemsTab.getPlanEditor().getPlanRecord();
			fOriginalDefaultPlanModeId = planRecord.getDefaultPlanModeId();
			fPreviousDefaultPlanModeId = fOriginalDefaultPlanModeId;
			fDefaultPlanModeId = fOriginalDefaultPlanModeId;
		}
		
		@Override
		public String getId() {
			return Types.getName(MakeDefaultAction.class);
		}
		
		public int getStyle() {
			return 4;
		}
		
		@Override
		public void handle() {
			// The check is flipped first, so the branch below tests the new state.
			setChecked(!isChecked());
			if (isChecked()) {
				fPreviousDefaultPlanModeId = fDefaultPlanModeId;
				fDefaultPlanModeId = fCurrentPlanModeId;
			} else {
				fDefaultPlanModeId = fPreviousDefaultPlanModeId;
			}
		}

		public void clearDefault() {
			fDefaultPlanModeId = fOriginalDefaultPlanModeId;
			fPreviousDefaultPlanModeId = fOriginalDefaultPlanModeId;
		}

		public void setDefaultPlanMode(ResolvedPlanMode planMode) {
			fDefaultPlanModeId = planMode.getPlanMode().getId();
		}

		/**
		 * Called from every setInput. The toggle shows checked when the edited plan mode is
		 * already the pending default, and in that case it is disabled. Only a plan mode that is
		 * not the default when it is opened can be toggled.
		 */
		public void setCurrentPlanMode(ResolvedPlanMode planMode) {
			fCurrentPlanModeId = planMode.getPlanMode().getId();
			setChecked(fCurrentPlanModeId == fDefaultPlanModeId);
			setCanHandle(!isChecked());
		}

		/**
		 * Looks up the pending id in the plan modes widget's current input.
		 */
		public ResolvedPlanMode getDefaultPlanMode() {
			return fOuter.fPlanModesWidget.getInput().getPlanMode(fDefaultPlanModeId);
		}

		/**
		 * Dirty only while the pending default differs from the one read from the plan record at
		 * construction. clearDefault brings it back to clean.
		 */
		public boolean isDirty()
		{
			if (fOriginalDefaultPlanModeId != fDefaultPlanModeId)
				return true;
		
			return false;	
		}
		
		
	}

	static class CancelAction extends AbstractAction {
		
		private final PlanModeConfigWidget fOuter;

		public CancelAction(PlanModeConfigWidget configWidget) {
			fOuter = configWidget;
			setCanHandle(true);
			setName("Cancel");
		}
		
		@Override
		public String getId() {
			return Types.getName(CancelAction.class);
		}
		
		public int getStyle() {
			return 2;
		}
		
		@Override
		public void handle() {
			// Board changes are discarded and the pending default is reset before the edit is
			// cancelled. fBoardConfig is null if the board column tab was never opened.
			if (fOuter.fBoardConfig != null) {
    		fOuter.fBoardConfig.clearChanges();
    	}
    	fOuter.fMakeDefaultAction.clearDefault();
			fOuter.fPlanModesWidget.cancelEditPlanMode();
		}

	}

	static class OkAction extends AbstractAction {
		
		private final PlanModeConfigWidget fOuter;

		public OkAction(PlanModeConfigWidget configWidget) {
			fOuter = configWidget;
			setCanHandle(true);
			setName("OK");
		}
		@Override
		public String getId() {
			return Types.getName(OkAction.class);
		}
		
		public int getStyle() {
			return 2;
		}
		
		@Override
		public void handle() {
			// Pending board requests are handled before the edit is finished. The pending default
			// is left as it is, so the getters below still report it.
			if (fOuter.fBoardConfig != null) {
    		fOuter.fBoardConfig.handlePendingRequests();
    	}
    	PlanModeEditData input = fOuter.getInput();
			fOuter.fPlanModesWidget.finishPlanModeEdit(input.originalPlanMode, input.planMode);
		}
	}

	public static class PlanModeConfigWidgetParameters extends _WidgetParameters {

		public PlannedItemsTab plannedItemsTab;
	public PlanModesWidget planModesWidget;
	public PlanModeClient planModeClient;
	}
	
	/**
	 * Maps each tab id to one of the TAB_ selectors below, which setActiveTab and
	 * updateDisplayedTabs switch on.
	 */
	private final JSMap<Integer> fTabMap = new JSMap<Integer>();
	private final int TAB_OPTIONS = 0;
	private final int TAB_LIST_COLUMNS = 1;
	private final int TAB_BOARD_STATE_GROUPS = 2;
	private final int TAB_BOARD_NOTE_ATTRIBUTES = 3;
	private SimpleToolbarManager fToolbarManager;
	private MakeDefaultAction fMakeDefaultAction;

	public PlanModeConfigWidget(PlanModeConfigWidgetParameters params) {
		fPlannedItemsTab = params.plannedItemsTab;
		fPlanModesWidget = params.planModesWidget;
	}

	@Override
	public void postCreate() {
		// The panel starts hidden until setVisible(true) is called.
		dojo.addClass(domNode, "com-ibm-team-apt-web-ui-internal-editor-config-PlanModeConfigWidget");
		setVisible(false);
		HTMLElement container = (HTMLElement) dojo.create(HTMLTags.DIV, null);
			
		createHeader(container);
		
		// When isNewBoardConfiguration2 returns false, this grid is not built and
		// fDisplayConfigurationViewer stays null.
		if(BoardColumnsAndLimitsViewConfiguration.isNewBoardConfiguration2())
		{
			createDisplay(container);
		}
		
		
		fDetailsHeader = (HTMLElement) dojo.create(HTMLTags.DIV, null, container);
		dojo.addClass(fDetailsHeader, "details");

		fTabHeaders = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("tabHeaders"), container);
		fTabContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("tabContentElement"), container);

		// Options is the only tab whose widget exists before it is selected, so its viewer must be
		// built before addTab.
		createConfigurationElementsTabViewer();

		// Only Options starts visible; the others are revealed by updateDisplayedTabs. Options,
		// Card Display and the list Column Display tab use their titles as ids. The board tab's
		// explicit id keeps the two Column Display tabs apart, so setActiveTab("Column Display")
		// selects the list tab.
		addTab("Options", null, TAB_OPTIONS, fConfigurationElementsViewer, true);
		addTab("Column Display", null, TAB_LIST_COLUMNS, null, false);
		addTab("Column Display", BOARD_COLUMN_DISPLAY_TAB_ID, TAB_BOARD_STATE_GROUPS, null, false);
		addTab("Card Display", null, TAB_BOARD_NOTE_ATTRIBUTES, null, false);

		setActiveTab("Options");

		StyledBoxParameters params = new StyledBoxParameters();
		params.contentNode = container;
		params.closable = false;
		params.headerless = true;
		params.trim = TrimStyles.EDITOR_FOCUS;

		// Wraps the whole container. setActive calls its startup.
		fStyledBox = new StyledBox(params);

		domNode.appendChild(fStyledBox.domNode);
	}

	@Override
	public void destroy(boolean preserveDom) {
		if(fDisplayConfigurationViewer != null) {
			fDisplayConfigurationViewer.destroy(preserveDom);
		}
		
		// Destroyed without a null check because postCreate always creates it, as it does the
		// toolbar manager and the styled box. destroy therefore expects postCreate to have run.
		fConfigurationElementsViewer.destroy(preserveDom);

		if(fColumnsViewer != null) {
			fColumnsViewer.destroy(preserveDom);
		}

		if(fNoteAttributesViewer != null) {
			fNoteAttributesViewer.destroy(preserveDom);
		}
		
		if (fBoardConfig != null) {
			fBoardConfig.destroy(preserveDom);
		}

		fToolbarManager.destroy(preserveDom);
		fStyledBox.destroy(preserveDom);
		super.destroy(preserveDom);
	}

	private void createConfigurationElementsTabViewer() {
		fConfigurationElementsViewer = new GridViewer(new GridViewerAttrs(new PlanModeGadgetFactory(), null, false, true));
		ViewModel viewModel = new ViewModel();
		viewModel.setViewer(fConfigurationElementsViewer);
		viewModel.setModelTransformer(new PlanModeTransformer(this, fConfigurationElementsViewer, false));
	}

	private void createColumnsTabViewer(Tab tab) {
		fColumnsViewer = new GridViewer(new GridViewerAttrs(new PlanModeGadgetFactory(), null, false, true));
		ViewModel viewModel = new ViewModel();
		viewModel.setViewer(fColumnsViewer);
		viewModel.setModelTransformer(new PlanModeTransformer(this, fColumnsViewer, true));
		// The viewer may be created after setInput has already run, so it is seeded from fInput
		// here. Later setInput calls update it directly.
		fColumnsViewer.getViewModel().setInput(fInput);
		tab.fWidget = fColumnsViewer;
	}

	private void createBoardColumnsTabViewer(Tab tab) {
		// The board widget takes the stored edit data at construction and gets later input through
		// its own setInput.
		fBoardConfig = new BoardConfigWidget(new BoardConfigWidget.BoardConfigParams().planModeData(fInput));
		tab.fWidget = fBoardConfig;
	}
	
	private void createBoardCardDisplayTabViewer(Tab tab) {
		fNoteAttributesViewer = new GridViewer(new GridViewerAttrs(new BoardCardDisplayGadgetFactory(), null, false, true));
		ViewModel viewModel = new ViewModel();
		viewModel.setViewer(fNoteAttributesViewer);
		viewModel.setModelTransformer(new BoardCardDisplayTabViewModelTransformer(this, fNoteAttributesViewer, true));
		// Seeded from fInput for the same reason as the columns viewer.
		fNoteAttributesViewer.getViewModel().setInput(fInput);
		tab.fWidget = fNoteAttributesViewer;
	}
	
	protected void createHeader(HTMLElement parent) {
		HTMLElement container = (HTMLElement) dojo.create(HTMLTags.DIV, null, parent);
		dojo.addClass(container, "head");

		HTMLElement inputNameLabel = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLLabelElementAttrs().className("inputNameLabel"), container);
		dojo.place(dojo.doc.createTextNode("Name:"), inputNameLabel, Position.only);

		fInputName = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElementAttrs().type("text")
				.size("60").className("inputName"), container);
		// A blur before any setInput is ignored because there is no edit data to write into.
		own(connect(fInputName, EventType.BLUR, new IEventHandler<Event>() {
			@Override
			public void handle(Event event) {
				if (fInput != null) {
					fInput.planMode.setLabel(fInputName.value);
				}
			}
		}));

		//  toolbar  //////////////////////////////////////////////
		HTMLElement toolbar = (HTMLElement) dojo.create(HTMLTags.DIV, null, container);
		dojo.addClass(toolbar, "toolbar");
		fToolbarManager = new SimpleToolbarManager();
		// Kept in a field because Cancel, setInput and the default plan mode getters all use it.
		fMakeDefaultAction = new MakeDefaultAction(this);
		fToolbarManager.addItem( fMakeDefaultAction );
		fToolbarManager.addItem(new OkAction(this));
		fToolbarManager.addItem(new CancelAction(this));
		
		fToolbarManager.createToolbar(toolbar);

	}

	/**
	 * Header link, title node and content widget of one tab. fWidget is null for lazily built tabs
	 * until their first selection.
	 */
	private static class Tab {
		HTMLElement fHandle;
		HTMLElement fTitleDiv;
		_Widget fWidget;
		String id;
	}

	private final JSMap<Tab> fTabs = new JSMap<Tab>();

	private String fActiveTabId;

	private StyledBox fStyledBox;

	private void addTab(String name, String id, int tabSelector, _Widget widget, boolean isVisible) {
		// Without an explicit id the title becomes the id. That id serves as the element id and
		// the map key, and it is the value click handling passes to setActiveTab.
		id = (id == null) ? name : id;

		HTMLAnchorElement link = (HTMLAnchorElement) dojo.create(HTMLTags.A, new HTMLAnchorElementAttrs().href("#")
				.className("tab").title(name).id(id));

		dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("topBorder"), link, Position.last);
		dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("topLeftBorder"), link, Position.last);
		dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("topRightBorder"), link, Position.last);
		dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("leftBorder"), link, Position.last);
		dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("rightBorder"), link, Position.last);
		HTMLElement innerWrapper = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("innerWrapper"), link);
		HTMLElement titleDiv =  (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("title"), innerWrapper);
		titleDiv.appendChild(dojo.doc.createTextNode(name));
		fTabHeaders.appendChild(link);
		own(connect(link, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				event.preventDefault();
				// currentTarget is the anchor the handler is attached to, and its id equals the
				// tab id, so a click on any inner div still selects the right tab. preventDefault
				// stops the "#" href from navigating.
				HTMLElement element = (HTMLElement) event.currentTarget; 
				setActiveTab(element.id);
			}
		}));

		Tab tab = new Tab();
		tab.id = id;
		tab.fHandle = link;
		tab.fWidget = widget;
		tab.fTitleDiv = titleDiv;

		// Both maps use the same key, so a second tab with the same id would replace the first in
		// both.
		fTabMap.put(id, tabSelector);
		fTabs.put(id, tab);

		setTabVisible(tab, isVisible);
	}

	protected void setActiveTab(String id) {
		// Reselecting the tab that is already active does nothing.
		if (fActiveTabId != id) {
			// The previous tab's grid viewer is deactivated before the new content is swapped in.
			if (fActiveTabId != null) {
    			Tab tab = fTabs.get(fActiveTabId);
    			setActiveIfGridViewer(tab, false);
    		}

			int selector = fTabMap.get(id);
			Tab tab = fTabs.get(id);
			// Builds content for the lazy tabs on first selection. Options has no case because its
			// widget is passed to addTab.
			switch(selector) {
			case TAB_LIST_COLUMNS:
				if (fColumnsViewer==null) {
					createColumnsTabViewer(tab);
				}
				break;
			case TAB_BOARD_STATE_GROUPS:
    			if (fBoardConfig == null) {
    				createBoardColumnsTabViewer(tab);
    			}
    			break;
			case TAB_BOARD_NOTE_ATTRIBUTES:
				if(fNoteAttributesViewer == null) {
					createBoardCardDisplayTabViewer(tab);
				}
				break;
			}

			// Clears the highlight from every header, so only the chosen tab carries Selected.
			for (String key : fTabs.keys()) {
				dojo.removeClass(fTabs.get(key).fHandle, "Selected");
			}

			dojo.addClass(tab.fHandle, "Selected");

			// Swaps the tab's widget node into the shared content container. This needs
			// tab.fWidget to be set, which addTab or the lazy creation above provides for each of
			// the four selectors.
			DomUtil.replaceChildren(tab.fWidget.domNode, fTabContainer);

			setActiveIfGridViewer(tab, true);
			
			fActiveTabId = id;
		}
	}

	/**
	 * Only grid viewers receive setActive; the type check skips the board widget.
	 */
	private void setActiveIfGridViewer(Tab tab, boolean isActive) {
		if (tab != null && tab.fWidget != null && Types.isInstance(tab.fWidget, GridViewer.class)) {
			((GridViewer)tab.fWidget).setActive(isActive);
		}
	}

	public void setInput(PlanModeEditData input) {
		fInput = input;
		// The toggle's checked state is updated for the newly edited plan mode before the viewers
		// get the input.
		fMakeDefaultAction.setCurrentPlanMode(input.planMode);
		IPlanMode planMode = input.planMode.getPlanMode();
		fInputName.value = planMode.getLabel();
		if (fDisplayConfigurationViewer != null) {
			fDisplayConfigurationViewer.getViewModel().setInput(input);
		}
		fConfigurationElementsViewer.getViewModel().setInput(input);

		if (fColumnsViewer != null) {
			fColumnsViewer.getViewModel().setInput(input);
		}

		if (fNoteAttributesViewer != null) {
			fNoteAttributesViewer.getViewModel().setInput(input);
		}

		if (fBoardConfig != null) {
			fBoardConfig.setInput(input.planModel, input.planMode);
		}

		// The details line is rebuilt on every call. Tabs are re-evaluated only for shared plan
		// modes that are not new, so any other input keeps the tab visibility left by an earlier
		// call.
		dojo.empty(fDetailsHeader);
		if (planMode instanceof ISharedPlanMode && !planMode.isNew()) {
			ISharedPlanMode sharedPlanMode = (ISharedPlanMode)planMode;
			dojo.create(HTMLTags.DIV, new HTMLElementAttrs().innerHTML("Shared with:").className("keywordLabel"), fDetailsHeader);
			FutureLabelParameters<IUIItem> params = new FutureLabelParameters<IUIItem>(sharedPlanMode.getOwner());
			dojo.place(new FutureLabel(params).domNode, fDetailsHeader);

			updateDisplayedTabs(planMode);
		}
	}

	public PlanModeEditData getInput() {
		return fInput;
	}

	protected void updateDisplayedTabs(IPlanMode planMode) {
		IConfigurationElement viewMode = planMode.getViewMode();
		// True only when the view mode is one of the two named board implementations and
		// isNewBoardConfiguration2 returns true. A null view mode counts as not a board.
		boolean isNewBoard = (viewMode != null &&
				("com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode" == viewMode.getImplementationName() ||
				 "com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode" == viewMode.getImplementationName()) &&
				 BoardColumnsAndLimitsViewConfiguration.isNewBoardConfiguration2());

		// Each tab's visibility follows isNewBoard. Options has no case and stays as it is.
		for (String key : fTabs.keys()) {
			Tab tab = fTabs.get(key);
			int selector = fTabMap.get(key);

			switch(selector) {
			case TAB_LIST_COLUMNS:
				setTabVisible(tab, !isNewBoard);
				/////////////////////////////////////////////////////////////////////////
				//  If we just switched from the old board to the new, this tab is     //
				//  hidden, so select the card display tab instead if it was active.   //
				/////////////////////////////////////////////////////////////////////////
				if (isNewBoard && tab.id.equals(fActiveTabId)) {
					setActiveTab("Card Display");
				}
				break;

			case TAB_BOARD_STATE_GROUPS:
				setTabVisible(tab, isNewBoard);
				/////////////////////////////////////////////////////////////////////////
				//  If we just switched from the new board to the old, this tab is     //
				//  hidden, so select the options tab instead if it was active.        //
				/////////////////////////////////////////////////////////////////////////
				if (!isNewBoard && tab.id.equals(fActiveTabId)) {
					setActiveTab("Options");
				}
				break;

			case TAB_BOARD_NOTE_ATTRIBUTES:
				setTabVisible(tab, isNewBoard);

				/////////////////////////////////////////////////////////////////////////
				//  If we just switched from the new board to the old, this tab is     //
				//  hidden, so select the column display tab instead if it was active. //
				/////////////////////////////////////////////////////////////////////////
				if (!isNewBoard && tab.id.equals(fActiveTabId)) {
					setActiveTab("Column Display");
				}
				break;
			}
		}
	}

	private void setTabVisible(Tab tab, boolean isVisible) {
		if (tab.fHandle == null) {
			return;
		}

		// Only the header gets the hidden class and the content container is untouched. This is
		// why updateDisplayedTabs moves away from a hidden tab that is active.
		if (!isVisible) {
			dojo.addClass(tab.fHandle, "com-ibm-team-apt-web-ui-internal-editor-config-PlanModeConfigWidget-hidden");
		} else {
			dojo.removeClass(tab.fHandle, "com-ibm-team-apt-web-ui-internal-editor-config-PlanModeConfigWidget-hidden");
		}
	}

	/**
	 * Hides the whole widget through the hidden class, which isVisible reads back.
	 */
	public void setVisible(boolean value) {
		if (!value) {
			dojo.addClass(domNode, "hidden");
		} else {
			dojo.removeClass(domNode, "hidden");			
		}
	}

	public boolean isVisible() {
		return ! dojo.hasClass(domNode, "hidden");
	}

	/**
	 * Passes the active state to the active tab's grid viewer. startup is called on the styled box
	 * on every call, whatever the value of isActive.
	 */
	public void setActive(boolean isActive) {
		if (fActiveTabId != null) {
			Tab tab = fTabs.get(fActiveTabId);
			setActiveIfGridViewer(tab, isActive);
		}

		if (fStyledBox != null) {
			fStyledBox.startup();
		}
	}

	/**
	 * Both methods delegate to the toggle, so they report a default chosen during this edit until
	 * Cancel resets it.
	 */
	public boolean defaultPlanModeIsDirty() {
		return fMakeDefaultAction.isDirty();
	}

	public ResolvedPlanMode getCurrentDefaultPlanMode() {
		return fMakeDefaultAction.getDefaultPlanMode();
	}

	private void createDisplay(HTMLElement parent) {
	  // Because postCreate calls this before creating fDetailsHeader, the display grid sits
	  // between the header and the details line.
	  HTMLElement container = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(DISPLAY_OPTION_CLASS), parent);
	  container.appendChild(createDisplayConfigurationViewer().domNode);
  }

	private _Widget createDisplayConfigurationViewer() {
	  fDisplayConfigurationViewer = new GridViewer(new GridViewerAttrs(new PlanModeDisplayGadgetFactory(), null, false, true));
	  ViewModel viewModel = new ViewModel();
	  viewModel.setViewer(fDisplayConfigurationViewer);
	  // Wired the same way as the options viewer but without input; setInput supplies it.
	  viewModel.setModelTransformer(new PlanModeDisplayTransformer(this, fDisplayConfigurationViewer));
	  return fDisplayConfigurationViewer;
  }

}
