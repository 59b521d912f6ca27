/*
 * Builds the header at the top of the plan editor: the plan icon and editable name, a context-help
 * hover, the toolbar, the summary widget and a collapsible "Plan Details" section holding the plan
 * properties and, for saved plans, a gallery of progress and chart widgets. postCreate wires these
 * pieces in order, then feeds the current plan record through onPlanRecord, which the refresh
 * manager calls again on each refresh. Edits to the name or to any property field go through
 * onPlanChanged, which registers one save runnable with the editor's save manager; that runnable
 * sends only the changed fields to the item store and then reloads, refreshes or just updates the
 * plan model depending on what the server returned. When on-demand loading is enabled, the
 * properties widget and gallery are filled only once the details section is first expanded.
 * Per-plan, per-user UI state (auto-save, section expansion, gallery) is kept in browser local
 * storage under keys built by getStorageName.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.repository.web.client.session.Session;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IReportDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.PlanningUtil1;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanDTO;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.editor.actions.AutoSavePlanAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.CancelNewPlanAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.RefreshPlanAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.SavePlanAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.Separator;
import com.ibm.team.apt.web.ui.internal.editor.fields.IField;
import com.ibm.team.apt.web.ui.internal.page.DirtyPlans;
import com.ibm.team.apt.web.ui.internal.widgets.ChartWidget;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel;
import com.ibm.team.apt.web.ui.internal.widgets.ProgressWidget;
import com.ibm.team.apt.web.ui.internal.widgets.SummaryWidget;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.rtc.foundation.web.ui.toolbar.ToolBarContributionManager;
import com.ibm.team.rtc.foundation.web.ui.util.HTML5Features;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.widgets.Gallery;
import com.ibm.team.rtc.foundation.web.ui.widgets.Section;
import com.ibm.team.workitem.web.client.internal.rest.StaleDataException;

public class PlanEditorHeader extends _Widget implements _Templated {

	/**
	 * Construction parameters; fPlanEditor is the owning editor and is copied into the final field
	 * of the same name by the constructor.
	 */
	public static class PlanEditorHeaderParams extends _WidgetParameters {
		public PlanEditor	fPlanEditor;
	}
	
	/**
	 * Template loaded into the widget; the ft-prefixed elements below are the nodes from it that
	 * this class fills and uses as placement targets.
	 */
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/editor/templates/PlanEditorHeader.html"); //$NON-NLS-1$

	/**
	 * fGalleryInitialized stops initOnDemand from filling the gallery twice;
	 * fPlanHeaderInitialized is set only by initOnDemand and decides whether onPlanRecord
	 * re-initializes the properties widget and whether verifyRequiredFields checks owner,
	 * iteration and plan type.
	 */
	private boolean fGalleryInitialized = false;
	private boolean fPlanHeaderInitialized = false;

	/**
	 * Prefix of every local storage key this header writes; getStorageName appends the plan id and
	 * the signed-in contributor id.
	 */
	private static final String STORAGE = "com.ibm.team.apt.web.ui.internal.editor.PlanEditorHeader"; //$NON-NLS-1$
	private HTMLElement ftPlanName;
	private HTMLElement ftPlanIcon;
	private HTMLElement ftNameRequired;
	private HTMLElement ftContextHelp;
	private HTMLElement ftToolbar;
	private HTMLElement ftSummary;
	private HTMLElement ftPlanEditorDetails;
	private HTMLElement ftDirtyMarker;

	private final PlanEditor fPlanEditor;
	private SimpleToolbarManager fToolbarManager;
	/**
	 * The save runnable currently registered with the save manager, or null; a non-null value
	 * keeps onPlanChanged from registering a second one.
	 */
	private ISaveRunnable fPlanSaveRunnable;
	private InPlaceLabelEditor fPlanName;
	private FieldState fPlanNameFieldState;
	private HTMLElement fNameRequiredMarker;
	private PlanPropertiesWidget fPlanPropertiesWidget;
	private Gallery fGallery;
	private SummaryWidget fSummaryWidget;
	private Section fDetailsSection;
	private PageHoverHelp fPageHelp;
	private SavePlanAction fSaveAction;
	private RefreshPlanAction fRefreshAction;
	/**
	 * timerId is the pending timeout from setTimer; isTimer is true while that timeout is armed or
	 * while focus is being moved back to the name label on purpose, which keeps the FOCUS handler
	 * from starting another edit.
	 */
	private int timerId;
	protected boolean isTimer;
	protected String fTextDir;
	/**
	 * Subscription to the BIDI direction topic, made only when a base text direction is known;
	 * destroy releases it.
	 */
	private dojo.SubscribeHandle fOnStorageChangeHandle;

	/**
	 * Defines the persistence state for an auto-save action. 
	 */
	private static class AutoSavePersister extends DojoObject implements IPropertyListener<AbstractAction,Property> {

		/**
		 * Holds the PlanEditorHeader instance.
		 */
		private static PlanEditorHeader		fPlanEditorHeader;
		
		/**
		 * Sets the holder for the PlanEditorHeader instance.
		 * @param planEditorHeader PlanEditorHeader.
		 */
		public static void setPlanEditorHeader(PlanEditorHeader planEditorHeader) {
			// The holder is static, so each postCreate overwrites it and the listener writes under
			// the storage name of the header created most recently.
			fPlanEditorHeader = planEditorHeader;
		}

		@Override
		public void onPropertyChange(AbstractAction source, Property property, Object newValue) {
			assert source.getId() == "com.ibm.team.apt.web.ui.internal.actions.AutoSavePlanAction"; //$NON-NLS-1$
			// Stores the checked state as the string "true" or "false", which postCreate reads
			// back when the next header for the same plan and user is built.
			BrowserEnvironment.window.localStorage.setItem(fPlanEditorHeader.getStorageName() + "auto-save", String.valueOf(source.isChecked())); //$NON-NLS-1$		
		}

	}
	
	/**
	 * State of the plan name: NotSet while the placeholder "Plan Title" is shown, Normal when it
	 * matches the plan record, Changed after the user typed a different name; save only sends the
	 * label when Changed, and refuses to save while NotSet.
	 */
	private enum FieldState {
		NotSet, Normal, Changed
	}

	/**
	 * The name starts as NotSet; createPlanName sets it again and onPlanRecord moves it to Normal
	 * once a record has been applied.
	 */
	public PlanEditorHeader(PlanEditorHeaderParams headerAttrs) {
		super(headerAttrs);
		fPlanEditor = headerAttrs.fPlanEditor;
		fPlanNameFieldState = FieldState.NotSet;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		AutoSavePersister.setPlanEditorHeader(this);		
		// A new (unsaved) plan gets the create-plan help, a Cancel action instead of auto-save,
		// and later an expanded, editable details section.
		IPlanRecord planRecord= getPlanRecord();
		boolean isNewPlan= planRecord.isNew();
		// Shows the plan type icon; getIcon returns null for types it does not know, in which case
		// the "altplantype" CSS class provides the icon instead.
		if (planRecord.getPlanType() != null) {
			FutureLabel.FutureLabelParameters<IPlanType> params = new FutureLabel.FutureLabelParameters<IPlanType>(planRecord.getPlanType());  
            params.fStyles = new FutureLabel.Style[] { FutureLabel.Style.IconOnly };
            params.fDomNode = ftPlanIcon;
            params.fIcon = getIcon(planRecord.getPlanType().getItemId());
            if (params.fIcon == null) 
    			params.fIconClassName = "altplantype"; //$NON-NLS-1$
			new FutureLabel(params);
		}
		// Initialize the current BIDI direction if it was not set explicitly.
		if (fTextDir == null) {
			// The direction must be resolved before createPlanName and createHeaderDetails,
			// because both pass fTextDir to the widgets they build.
			fTextDir = BidiUtil.getWidgetBaseTextDir();
		}
		if (fTextDir != null) {
			fOnStorageChangeHandle = dojo.subscribe("bidiStorageChanged", this, "changeBaseTextDir");				 //$NON-NLS-1$
		}			
		// Must run before onPlanRecord at the end of this method, which writes into the fPlanName
		// editor created here.
		createPlanName();
		String helpContextId;
		if (isNewPlan)
		    helpContextId = "com.ibm.team.apt.web.ui.page_create_plan_web"; //$NON-NLS-1$
		else
		    helpContextId = "com.ibm.team.apt.web.ui.page_plan_items_web"; //$NON-NLS-1$
		fPageHelp = new PageHoverHelp(new PageHoverHelp.PageHoverHelpParameters(helpContextId));
		fPageHelp.placeAt(ftContextHelp);
		// Toolbar order is refresh, separator, then Cancel for a new plan or auto-save for an
		// existing one, then Save; contributions from other modules are added after the toolbar
		// has been created.
		fToolbarManager = new SimpleToolbarManager();
		fRefreshAction = new RefreshPlanAction(fPlanEditor);
		fToolbarManager.addItem(fRefreshAction);
		fToolbarManager.addItem(new Separator(null));
		if (isNewPlan) {
			fToolbarManager.addItem(new CancelNewPlanAction(planRecord));
		} else {
			AutoSavePlanAction autoSavePlanAction = new AutoSavePlanAction();
			// Check local storage flag auto-save is available.
			if (HTML5Features.LocalStorage.isSupported()) {
				// If nothing was persisted yet, the action keeps its own default checked state;
				// otherwise only the exact string "true" turns it on.
				autoSavePlanAction.addPropertyListener(new AutoSavePersister());
				String isAutoSavePersisted = BrowserEnvironment.window.localStorage.getItem(getStorageName() + "auto-save"); //$NON-NLS-1$
				boolean autoSaveState = false;
				if (isAutoSavePersisted != null) {
					autoSaveState = "true".equals(isAutoSavePersisted); //$NON-NLS-1$
					autoSavePlanAction.setChecked(autoSaveState);
				}
			}
			fToolbarManager.addItem(autoSavePlanAction);
		}
		fSaveAction = new SavePlanAction(fPlanEditor, fToolbarManager);
		fToolbarManager.addItem(fSaveAction);
		fToolbarManager.createToolbar(ftToolbar);
		ToolBarContributionManager contributionManager= 
			new ToolBarContributionManager(fPlanEditor, fToolbarManager, "com.ibm.team.apt.web.ui.internal.planEditor"); //$NON-NLS-1$
		contributionManager.addContributions();
		

		// The summary and the details section are built first and then moved into their template
		// nodes; createHeaderDetails also creates fPlanPropertiesWidget, which onPlanRecord below
		// needs.
		createSummary();
		dojo.place(fSummaryWidget.domNode, ftSummary);
		createHeaderDetails();
		dojo.place(fDetailsSection.domNode, ftPlanEditorDetails);
		// On every plan refresh the header re-applies the new record and completes the future at
		// once, so it never holds up the refresh.
		this.fPlanEditor.getRefreshManager().addRefreshContributor(
			new RefreshManager.IRefreshParticipant() {
				@Override
				public void doRefresh(IPlanRecord newPlanRecord, IFuture<Void,Object> future) {
					onPlanRecord(newPlanRecord);
					future.callback(null);
				}
			});
		// Shows the "*" dirty marker only while the save manager reports unsaved changes.
		this.fPlanEditor.getSaveManager()
			.addUnsavedChangesStateListener(
				new SaveManager.IUnsavedChangesListener() {
					@Override
					public void saveStateChanged(boolean hasUnsavedChanges) {
						dojo.toggleClass(ftDirtyMarker, "hidden", !hasUnsavedChanges); //$NON-NLS-1$
					}
				});	
		// Applies the initial record; this repeats the icon setup above and sets the name state to
		// Normal.
		onPlanRecord(planRecord);

	}
	
	public void startEditingPlanName() {
		fPlanName.startEdit();
	}
	
	/**
	 * Re-applies a plan record after load, refresh or save. Clearing fPlanSaveRunnable first means
	 * the next edit registers a fresh save runnable against the new record. The properties widget
	 * is only initialized here when on-demand loading is off or the details section has already
	 * been opened; otherwise initOnDemand does it on first expansion.
	 */
	public void onPlanRecord(IPlanRecord newPlanRecord) {
		fPlanSaveRunnable = null;
		if (newPlanRecord.getPlanType() != null) {
			FutureLabel.FutureLabelParameters<IPlanType> iconParams = new FutureLabel.FutureLabelParameters<IPlanType>(newPlanRecord.getPlanType());  
	        iconParams.fStyles = new FutureLabel.Style[] { FutureLabel.Style.IconOnly };
	        iconParams.fDomNode = ftPlanIcon;
	        iconParams.fIcon = getIcon(newPlanRecord.getPlanType().getItemId());
	        if (iconParams.fIcon == null)
				iconParams.fIconClassName = "altplantype"; //$NON-NLS-1$
			new FutureLabel(iconParams);
		}
		
		fPlanName.setValue(newPlanRecord.getLabel());
		fPlanNameFieldState= FieldState.Normal;

		if (!PlanningUtil1.onDemand || fPlanHeaderInitialized) {
			fPlanPropertiesWidget.init(newPlanRecord);
		}
	}
	
	public void addAction(IAction action) {
		assert action != null;
		fToolbarManager.addAction(action);
	}
	
	public SavePlanAction getSaveAction() {
		return fSaveAction;
	}
	
	public RefreshPlanAction getRefreshAction() {
		return fRefreshAction;
	}
	
	/**
	 * Destroys the child widgets this header created and then itself; fGallery is null for new
	 * plans, and the BIDI subscription exists only if a text direction was known in postCreate.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		fPlanPropertiesWidget.destroy(preserveDom);
		fPlanPropertiesWidget= null;
		fDetailsSection.destroy(preserveDom);
		fDetailsSection= null;
		fToolbarManager.destroy(preserveDom);
		fToolbarManager= null;
		fPageHelp.destroy(preserveDom);
		fPageHelp= null;
		// The gallery only exists for plans that are already saved.
		if (fGallery != null) {
			fGallery.destroy(preserveDom);
			fGallery = null;
		}
		if (fOnStorageChangeHandle != null) {
			dojo.unsubscribe(fOnStorageChangeHandle);
		}
		super.destroy(preserveDom);
	}
	
	/**
	 * Builds the clickable plan name: a DIV label made keyboard-focusable (tabIndex 0, textbox
	 * role) and wrapped in an InPlaceLabelEditor. The required "*" marker is visible at first only
	 * for new plans, and the dirty "*" marker only if the editor is already dirty.
	 */
	private void createPlanName() {
		fPlanNameFieldState= FieldState.NotSet;
		final IPlanRecord planRecord= getPlanRecord();
		String planTitle= planRecord.getLabel();

		fNameRequiredMarker= (HTMLElement) dojo.create(
			HTMLTags.SPAN,
			new HTMLElement.HTMLElementAttrs()
				.className("required") //$NON-NLS-1$
				.innerHTML("*") //$NON-NLS-1$
				.title("The value is required")); //$NON-NLS-1$
		dojo.toggleClass(fNameRequiredMarker, "hidden", !planRecord.isNew()); //$NON-NLS-1$
		dojo.place(fNameRequiredMarker, ftNameRequired);
		final HTMLElement label = (HTMLElement)dojo.create(
			HTMLTags.DIV,
			new HTMLElement.HTMLElementAttrs()
				.className("text") //$NON-NLS-1$
		);
		label.setAttribute("tabIndex", "0");				 //$NON-NLS-1$
		dijit.setWaiRole(label, "textbox");				 //$NON-NLS-1$
		dijit.setWaiState(label, "label", "Plan Name"); //$NON-NLS-1$ //$NON-NLS-2$
		dojo.place(dojo.doc.createTextNode(planTitle), label);
		dojo.place(label, ftPlanName);
		dojo.place(dojo.doc.createTextNode("*"), ftDirtyMarker); //$NON-NLS-1$
		dojo.toggleClass(ftDirtyMarker, "hidden", !fPlanEditor.isDirty()); //$NON-NLS-1$
		// The change callback returns the text the label should show. Trimmed empty input becomes
		// the "Plan Title" placeholder and marks the name NotSet; any other changed text marks it
		// Changed, records the pending name with DirtyPlans, asks the plans menu to refresh and
		// registers the save runnable.
		InPlaceLabelEditor.InPlaceLabelEditorAttrs params= new InPlaceLabelEditor.InPlaceLabelEditorAttrs(label, new InPlaceLabelEditor.IInPlaceInputChanged(){
			@Override
			public String textChanged(String newString, String oldString) {
				newString= dojo.trim(newString);
				if (newString.length() == 0) {
					newString= "Plan Title"; //$NON-NLS-1$
					dojo.addClass(label, "placeholder"); //$NON-NLS-1$
					fPlanNameFieldState= FieldState.NotSet;
				} else if (newString != oldString) {
					fPlanNameFieldState= FieldState.Changed;
					dojo.removeClass(label, "placeholder"); //$NON-NLS-1$
					DirtyPlans.INSTANCE.addDirtyEditedPlanName(getPlanRecord().getItemId(), newString);
					dojo.publish("rtc/plans/page/menu/refresh", new Object[] {this}); //$NON-NLS-1$
					onPlanChanged();
				}
				return newString;
			}
		});
		params.fEditEndHandler= new InPlaceLabelEditor.IEditEndHandler() {
			
			@Override
			public void onEditEnd(boolean natural) {
				// On IE focus is returned to the label with isTimer set, so the FOCUS handler does
				// not reopen the editor.
				if (dojo.isIE()) {
					clearTimer();
					isTimer = true;
					dijit.focus(label);
				}
				// If no name was entered the placeholder is put back; otherwise, for an existing
				// plan, the required marker is hidden again.
				if (getPlanRecord().isNew() || fPlanNameFieldState == FieldState.NotSet) {
					if (fPlanNameFieldState == FieldState.NotSet) {
						fPlanName.setValue("Plan Title"); //$NON-NLS-1$
					}
				} else {
					dojo.addClass(fNameRequiredMarker, "hidden"); //$NON-NLS-1$
				}
				// A natural edit end returns focus to the label; outside IE the timer is cleared
				// after focusing, which cancels any edit timer the FOCUS handler may have armed.
				if (natural) {
					if (dojo.isIE()) {
						clearTimer();
						isTimer = true;
						dijit.focus(label);
					} else {
						dijit.focus(label);
						clearTimer();
					}
				}				
			}
		};
		fPlanName= new InPlaceLabelEditor(params);
		// Set initial direction based on window properties.
		if (fTextDir != null) {
			fPlanName.setBaseTextDir(fTextDir);
		}
		
		connect(label, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Clicking clears the placeholder text so the user starts from an empty field,
				// then shows the required marker and opens the editor.
				if (fPlanNameFieldState  == FieldState.NotSet) {
					fPlanName.setValue(""); //$NON-NLS-1$
				}
				dojo.removeClass(fNameRequiredMarker, "hidden"); //$NON-NLS-1$
				fPlanName.startEdit();
			}
		});
		
        // Keyboard focus starts editing through a 1 ms timeout instead of directly, and only if no
        // timer is already armed; BLUR cancels it, so focus that passes straight through does not
        // open the editor.
        connect(label, EventType.FOCUS, new IEventHandler<Event>(){
        	public void handle(Event event){
				if (!isTimer) {
					isTimer = true;
					setTimer();
				}					
        	};
        });
        connect(label, EventType.BLUR, new IEventHandler<Event>(){
        	public void handle(Event event){
				clearTimer();
        	};
        });		

	}
	
	/**
	 * Arms the deferred edit start used by the FOCUS handler; the caller sets isTimer before
	 * calling, and clearTimer resets it.
	 */
	private void setTimer() {		
        timerId = BrowserEnvironment.window.setTimeout(
        	new Window.IDeferredRunnable() {
        		public void run() {
					dojo.removeClass(fNameRequiredMarker, "hidden"); //$NON-NLS-1$
					fPlanName.startEdit();
        		}
        	}, 1
        );	
	}
	
	/**
	 * Cancels the pending edit start and re-enables the FOCUS handler.
	 */
	private void clearTimer() {
    	BrowserEnvironment.window.clearTimeout(timerId);		
        isTimer = false;
	}
	
	/**
	 * Registers at most one save runnable per round of edits. It stays registered until the save
	 * passes validation, so repeated field changes before a save do not add duplicates.
	 */
	private void onPlanChanged() {
		if (fPlanSaveRunnable != null) {
			return;
		}
		fPlanSaveRunnable=new ISaveRunnable() {
			public void save(IProgressMonitor monitor, final ISaveResult saveCallback) {
				final IField<IUIItemHandle<IProcessArea>> owner= fPlanPropertiesWidget.getOwner();
				final IField<IUIItemHandle<IIteration>> iteration= fPlanPropertiesWidget.getIteration();
				final IField<IUIItemHandle<IPlanType>> planType= fPlanPropertiesWidget.getPlanType();
				final IField<String> restrictedScope= fPlanPropertiesWidget.getRestrictedScopeField();
				final IField<Boolean> fetchChildrenOnDemand = fPlanPropertiesWidget.getDelayedLoadingEnabledField();
				final IField<Boolean> allExecutionItems = fPlanPropertiesWidget.getAllExecutionItemsField();
				final String rankingMode = fPlanPropertiesWidget.getRankingMode();
				// On a validation error the runnable reports the message and stays registered, so
				// a later corrected edit does not register a second one.
				String errorMessage= verifyRequiredFields(owner, iteration,planType);
				if (errorMessage != null) {
					saveCallback.saveCompleted(StatusUtil.error(errorMessage));
					return;
				}	
				// Cleared before the store update so edits made while this save is in flight
				// register a new runnable.
				fPlanSaveRunnable= null;
				PlanningItemStore store= PlanningClient2.getInstance().getItemStore();
				final IterationPlanDTO	update= new IterationPlanDTO();
				// The DTO carries only values that differ from the record; for example, if only
				// the iteration field changed, just update.iteration is filled and owner, plan
				// type and label are left unset.
				if (fPlanNameFieldState == FieldState.Changed) {
					update.label= fPlanName.getValue();
				}
				if (owner.isChanged()) {
					update.teamArea= owner.getValue().getHandleValue();
				}
				if (iteration.isChanged()) {
					update.iteration= iteration.getValue().getHandleValue();
				}
				if (planType.isChanged()) {
					update.planType= planType.getValue().getHandleValue();
				}
				if (allExecutionItems.isChanged()) {
					update.alwaysLoadAllExecutionItems = allExecutionItems.getValue().booleanValue();
				}
				// The restricted-scope and on-demand fields may be absent from the properties
				// widget, so they are checked for null before use.
				if (restrictedScope != null && restrictedScope.isChanged()) {
					update.restrictedScope= restrictedScope.getValue();
				}
				if (fetchChildrenOnDemand != null &&fetchChildrenOnDemand.isChanged()) {
					update.fetchChildrenOnDemand = fetchChildrenOnDemand.getValue().booleanValue();
				}
				final IPlanRecord planRecord= getPlanRecord();
				// Every new plan is created with explicit ranking; existing plans send whatever
				// ranking mode the properties widget reports.
				if (planRecord.isNew()) {
					/**
					 * New plans are created in explicit ranking mode.
					 */
					update.rankingMode= "explicit";
				} else {
					update.rankingMode= rankingMode;
				}
				// Previous values are captured before updateItem so the success callback can
				// compare them with the saved record; a new plan has no owner or iteration yet, so
				// those are null.
				final String previousOwnerId= planRecord.isNew() ? null : planRecord.getOwner().getItemId();
				final String previousIterationId= planRecord.isNew() ? null : planRecord.getIteration().getItemId();
				final String previousPlanTypeId= planRecord.getPlanType() == null ? null : planRecord.getPlanType().getItemId();
				final String previousRestrictedScope= planRecord.getRestrictedScope();
				final boolean previousFetchChildrenOnDemand = planRecord.isFetchChildrenOnDemand();
				final boolean previousAllExecutionItems = planRecord.isLoadAllExecutionItems();
				final String previousRankingMode = planRecord.getRankingMode();
				store.updateItem(planRecord, update);
				Future<IPlanRecord,Object> onSaved= new Future<IPlanRecord,Object>();
				// A StaleDataException means the plan changed on the server since it was loaded;
				// the user gets a refresh hint naming the plan instead of the raw error.
				onSaved.setErrCallback(new IFuture.IResultCallback<Object>() {
					@Override
					public void call(Object error) {
						Status status = null;
						if (error instanceof StaleDataException) {
							status = StatusUtil.error(
									NLS.bind("The plan '${0}' was modified by another user. Please refresh it and add your changes again.", fPlanName.getValue())); //$NON-NLS-1$
						} else {
							status = StatusUtil.error(error);
						}
						saveCallback.saveCompleted(status);
					}
				});
				onSaved.setCallback(new IFuture.IResultCallback<IPlanRecord>() {
	
					@Override
					public void call(IPlanRecord result) {
						// A new plan is opened at its view URI by replacing the current location,
						// so the create page is not kept in browser history.
						saveCallback.saveCompleted(StatusUtil.ok());
						if (planRecord.isNew()) {
							String uri= PlanningUtil.getPlanViewURI(result.getItemId(), null);
							BrowserEnvironment.window.location.replace(uri);
						} else {
							// Any change of owner, iteration, plan type, restricted scope,
							// on-demand loading or the all-execution-items flag means the plan
							// model must be rebuilt; the XOR terms are true only when the boolean
							// flipped.
							boolean reloadPlanModel= previousOwnerId != result.getOwner().getItemId();
							reloadPlanModel|= previousIterationId != result.getIteration().getItemId();
							reloadPlanModel|= previousPlanTypeId != result.getPlanType().getItemId();
							reloadPlanModel|= ! previousRestrictedScope.equals(result.getRestrictedScope());
							reloadPlanModel |= previousFetchChildrenOnDemand ^ result.isFetchChildrenOnDemand();
							reloadPlanModel |= previousAllExecutionItems ^ result.isLoadAllExecutionItems();
							// A changed ranking mode wins over a reload: for example, changing
							// both ranking mode and owner runs a full refresh through the refresh
							// manager, and reloadPlanModel is not called; with no such change the
							// existing model is just updated.
							final boolean refreshPlan = previousRankingMode != result.getRankingMode();
							fPlanPropertiesWidget.init(result);
							fPlanNameFieldState= FieldState.Normal;
							fPlanName.setValue(result.getLabel());
							if (refreshPlan) {
								IFuture<Boolean,Object> onRefreshPlan= Future.newInstance(
									new IFuture.IResultCallback<Boolean>() {		
									@Override
									public void call(Boolean value) {
										// Do nothing...
									}
								}, new IFuture.IResultCallback<Object>() {
											@Override
											public void call(Object error) {
												onError(error);
											}
										}, null);
								IUIItemHandle<IPlanRecord> planHandle = fPlanEditor.getPlanHandle();
								fPlanEditor.getRefreshManager().refresh(planHandle, onRefreshPlan);
								
							} else if (reloadPlanModel) {
								fPlanEditor.reloadPlanModel(result);
							} else {
								fPlanEditor.updatePlanModel(result);
							}
						}
					}
				});
				// The save itself runs after updateItem has staged the changes; onSaved receives
				// the stored record or the error.
				store.saveItem(planRecord, onSaved);
			}
		};
		// The save manager decides when this runnable runs (explicit save or auto-save).
		fPlanEditor.getSaveManager().addSaveRunnable(fPlanSaveRunnable);
	}
	
	/**
	 * Returns the first message for a missing required value, or null when saving may proceed.
	 * Owner, iteration and plan type are checked only once initOnDemand has run, so with on-demand
	 * loading off only the name is checked.
	 */
	private String verifyRequiredFields(IField<IUIItemHandle<IProcessArea>> owner, IField<IUIItemHandle<IIteration>> iteration, IField<IUIItemHandle<IPlanType>> planType) {
		if (fPlanNameFieldState == FieldState.NotSet) {
			return "Please input a plan name before saving"; //$NON-NLS-1$
		}
		if (fPlanHeaderInitialized) {
			if (!owner.isSet()) {
				return "Please select an owner for the plan before saving"; //$NON-NLS-1$
			}
			if (!iteration.isSet()) {
				return "Please select an iteration for the plan before saving"; //$NON-NLS-1$
			}
			if (!planType.isSet()) {
				return "Please select a plan type before saving"; //$NON-NLS-1$
			}
		}
		return null;
	}
	
	/**
	 * Reports an error status through the editor's message service; setGalleryItems also reaches
	 * it by name through Functions.getFunction.
	 */
	private void onError(Object error) {
		IMessageService service= fPlanEditor.getService(IMessageService.class);
		service.showMessage(StatusUtil.error(error));
	}
	
	/**
	 * Gallery entry that creates its ProgressWidget on first request of its contents and reuses it
	 * afterwards; destroy only touches the widget if it was created.
	 */
	private static class ProgressWidgetGalleryItem extends DojoObject implements Gallery.GalleryItem {
		
		private PlanEditorHeader fOuter;
		private String	fTitle;
		private ProgressWidget.Configuration[] fConfiguration;
		private ProgressWidget	fWidget;
		
		public ProgressWidgetGalleryItem(PlanEditorHeader outer, String title, ProgressWidget.Configuration[] configuration) {
			this.fOuter= outer;
			this.fTitle= title;
			this.fConfiguration= configuration;
			this.fWidget= null;
		}
		
		/**
		 * The identifier depends on the title, so the "Progress" and "Load" entries get distinct
		 * identifiers.
		 */
		public String getIdentifier() {
			return "com.ibm.team.apt.gallery.progressWidget-" + this.fTitle;  //$NON-NLS-1$
		}

		public Node getContents() {
			if (this.fWidget == null) {
				ProgressWidget.ProgressWidgetParameters params= new ProgressWidget.ProgressWidgetParameters();	
				params.planEditor= this.fOuter.fPlanEditor;
				params.configuration= this.fConfiguration;
				this.fWidget= new ProgressWidget(params);
			}
			return this.fWidget.domNode;
		}

		public String getTitle() {
			return this.fTitle;
		}
		
		public void destroy(boolean preserveDom) {
			if (this.fWidget != null) {
				this.fWidget.destroy(preserveDom);
			}
		}
	}

	/**
	 * Gallery entry for one report chart; the ChartWidget and its listener are created only when
	 * the entry's contents are first requested.
	 */
	private static class ChartWidgetGalleryItem extends DojoObject implements Gallery.GalleryItem {
		
		private PlanEditorHeader fOuter;
		private IReportDescription	fReport;
		private ChartWidget	fWidget;
		
		public ChartWidgetGalleryItem(PlanEditorHeader outer, IReportDescription report) {
			this.fOuter= outer;
			this.fReport= report;
			this.fWidget= null;
		}
		
		public String getIdentifier() {
			return "com.ibm.team.apt.gallery.chartWidget-" + this.fReport.getLabel();  //$NON-NLS-1$
		}

		/**
		 * The listener is both applied to the current plan model and registered for reloads, so
		 * the chart is rebuilt whenever the plan model is reloaded.
		 */
		public Node getContents() {
			if (this.fWidget == null) {
				this.fWidget= new ChartWidget();
				ChartPlanModelListener listener= new ChartPlanModelListener(this.fOuter.fPlanEditor, this.fWidget, this.fReport);
				this.fOuter.fPlanEditor.withPlanModel(listener);
				this.fOuter.fPlanEditor.addReloadListener(listener);
			}
			return this.fWidget.domNode;
		}

		public String getTitle() {
			return this.fReport.getLabel();
		}
		
		public void destroy(boolean preserveDom) {
			if (this.fWidget != null) {
				this.fWidget.destroy(preserveDom);
			}
		}
	
	}
	
	/**
	 * Builds the details content: the properties widget on the left and, for saved plans only, the
	 * gallery on the right. Any field change in the properties widget goes to onPlanChanged.
	 */
	private HTMLElement createHeaderDetailsContent() {
		HTMLElement container= (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());
		HTMLElement headerDetailsContent= (HTMLElement) dojo.create(HTMLTags.DIV, null, container);
		dojo.addClass(headerDetailsContent, "wide-column inline-block"); //$NON-NLS-1$
		
		PlanPropertiesWidget.PlanPropertiesWidgetParams attrs=
				new PlanPropertiesWidget.PlanPropertiesWidgetParams(
					fPlanEditor, 
					new IField.IFieldChanged() {
						@Override
						public void fieldChanged() {
							onPlanChanged();
						}
					}, fTextDir); 
		fPlanPropertiesWidget= new PlanPropertiesWidget(attrs);
		headerDetailsContent.appendChild(fPlanPropertiesWidget.domNode);
		// Properties are editable from the start only for new plans; for existing plans
		// EditPreviewAction toggles editing.
		fPlanPropertiesWidget.setEditable(getPlanRecord().isNew());
		
		HTMLElement progressContainer= (HTMLElement)dojo.create(HTMLTags.DIV, null, container);
		dojo.addClass(progressContainer, "column inline-block");
		final IPlanRecord planRecord = fPlanEditor.getPlanRecord();
		if (!planRecord.isNew()) {
			Gallery.GalleryParameters params= new Gallery.GalleryParameters(getStorageName()  + ".gallery"); //$NON-NLS-1$
			fGallery = new Gallery(params);
			fGalleryInitialized = false;
			// With on-demand loading the gallery stays empty here and initOnDemand fills it when
			// the section is first expanded.
			if (!PlanningUtil1.onDemand) {
				setGalleryItems(planRecord);
			}
			progressContainer.appendChild(fGallery.domNode);
		}
		
		return container;
	}
	
	/**
	 * Fills the gallery with the Progress and Load entries. For a non-traditional process nature
	 * it first loads the plan type asynchronously and places one chart entry per report of that
	 * type before them; for a traditional one only the two progress entries are shown.
	 */
	private void setGalleryItems(IPlanRecord planRecord) {
		final PlanEditorHeader header= this;
		JSArray<Gallery.GalleryItem> items= new JSArray<Gallery.GalleryItem>();
		items.push(new ProgressWidgetGalleryItem(this, "Progress", new ProgressWidget.Configuration[] { ProgressWidget.Configuration.ProgressComplexity, ProgressWidget.Configuration.ProgressHours })); //$NON-NLS-1$
		items.push(new ProgressWidgetGalleryItem(this, "Load", new ProgressWidget.Configuration[] { ProgressWidget.Configuration.Load })); //$NON-NLS-1$
		if (!(PlanningClient2.getInstance().getProjectConfiguration(planRecord.getProjectArea())).getProcessNature().isTraditional()) {
			IFuture<IPlanType,Object> onItem= new Future<IPlanType,Object>();
			onItem.setErrCallback(Functions.getFunction(this, "onError")); //$NON-NLS-1$
			onItem.setCallback(new IFuture.IResultCallback<IPlanType>() {
				@Override
				public void call(IPlanType planType) {
					IReportDescription[] reports= planType.getReports();
					JSArray<Gallery.GalleryItem> allItems= new JSArray<Gallery.GalleryItem>();
					for (IReportDescription report : reports) {
						allItems.push(new ChartWidgetGalleryItem(header, report));
					}
					// Charts come first, followed by the two progress entries collected above.
					allItems.pushArray(items);
					fGallery.setItems(allItems.toArray());
				}
			});
			PlanningClient2.getInstance().getItemStore().withItem(getPlanRecord().getPlanType(), onItem);
		} else {
			fGallery.setItems(items.toArray());
		}
	}

	/**
	 * Feeds one report chart from the plan model: on each load it asks the model to initialize the
	 * iteration hierarchy, plan iteration, item type and team area path for the plan element, then
	 * hands the model to ChartPlanModelCallback.
	 */
	static class ChartPlanModelListener extends DojoObject implements PlanEditor.IPlanLoadListener {
		
		@InitializeInPrototype
		private String LEGEND_URL_PREFIX = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/widgets/images/").toString(); //$NON-NLS-1$ //$NON-NLS-2$

		static String INTERVAL_PARAM_NAME = "Interval"; //$NON-NLS-1$
		static String TEAMAREA_PARAM_NAME = "TeamAreaName"; //$NON-NLS-1$

		static String TYPE_PARAM_NAME = "Type"; //$NON-NLS-1$

		private IServiceProvider fServiceProvider;

		ChartWidget fChartWidget;

		IReportDescription	fReport;

		
		public ChartPlanModelListener(IServiceProvider serviceProvider, ChartWidget chartWidget, IReportDescription report) {
			this.fServiceProvider= serviceProvider;
			this.fChartWidget= chartWidget;
			this.fReport= report;
		}

		@Override
		public void onBeforePlanLoad() {
			// Nothing to do
		}

		@Override
		public void onPlanLoaded(final IPlanModel planModel) {
			IFuture<Void,Object> onHierarchy= new Future<Void,Object>();
			onHierarchy.setErrCallback(Functions.getFunction(this, "onError")); //$NON-NLS-1$
			onHierarchy.setCallback(new ChartPlanModelCallback(this, planModel));
			planModel.initialize(new IPlanningAttributeIdentifier[] {
					IPlanModel.ITERATION_HIERARCHY, IResolvedPlan.PLAN_ITERATION,
					IPlanItem.ITEM_TYPE, IResolvedPlan.PLAN_TEAM_AREA_PATH,
				}, new IPlanElement[] { planModel }, onHierarchy);
		}

		/**
		 * Collects the work item types from the item-type attribute whose isTopLevel is false; an
		 * empty value set gives an empty array.
		 */
		final JSArray<IWorkItemType> findExecutionItemTypes(IPlanModel planModel) {
			IPlanningAttributeValueSet valueSet= planModel.findAttribute(IPlanItem.ITEM_TYPE).getValueSet(null);
			Object[] workItemTypes = valueSet.getAllValues();
			JSArray<IWorkItemType> executionItems = JSArray.create();
			for (int i = 0; i < workItemTypes.length; i++) {
				if (!((IWorkItemType)workItemTypes[i]).isTopLevel()) {
					executionItems.push((IWorkItemType)workItemTypes[i]);
				}
			}

			return executionItems;
		}
		
		private void onError(Object error) {
			IMessageService service= (IMessageService) fServiceProvider.getService(IMessageService.class);
			service.showMessage(StatusUtil.error(error));
		}

		
		/**
		 * Legend icons are resolved relative to the widgets images folder of the module.
		 */
		final ChartWidget.ChartWidgetLegend newLegend(String iconName, String legend) {
			return new ChartWidget.ChartWidgetLegend(LEGEND_URL_PREFIX + iconName, legend);
		}
		
		/**
		 * Builds a list of team area paths joined by "','", walking the process area hierarchy
		 * depth-first and skipping non-team children with their subtrees. For example, starting at
		 * path "A" with one team child "B" that has no children, the result is "A','A/B".
		 */
		final String buildTeamAreaParameter(IPlanModel planModel, IProcessArea processArea, String teamAreaHierarchy) {
			String teamAreaParameter= teamAreaHierarchy;
			IUIItemHierarchy<IProcessArea> processAreaHierarchy = planModel.<IUIItemHierarchy<IProcessArea>>getAttributeValue(IPlanModel.PROCESS_AREA_HIERARCHY);
			for (IProcessArea child : processAreaHierarchy.getChildren(processArea)) {
				if (child.getItemType() == ItemType.TeamArea) {
					teamAreaParameter += "','" + buildTeamAreaParameter(planModel, child, teamAreaHierarchy + "/" + child.getLabel()); //$NON-NLS-1$
				}
			}
			return teamAreaParameter;
		}

	}
	

	
	/**
	 * Maps a plan type id of the form "prefix/typeId" to one of five built-in images; an id that
	 * is null, does not split into exactly two parts or names another type gives null.
	 */
	private ImageSource getIcon(String planTypeId) {
		if (planTypeId != null){
			String[] splitArr = JSStrings.split(planTypeId, "/");
			if (splitArr != null && splitArr.length == 2){	
				String planType = splitArr[1];

				if (planType == "com.ibm.team.apt.plantype.default"){
					return ImagePool.ITERATION_PLAN.getImageSource();
				} else if (planType == "com.ibm.team.apt.plantype.kanbanBoard"){
					return ImagePool.ITERATION_KANBAN.getImageSource();
				} else if (planType == "com.ibm.team.apt.plantype.release.project"){
					return ImagePool.RELEASE_BACKLOG.getImageSource();
				} else if (planType == "com.ibm.team.apt.plantype.crossProject"){
					return ImagePool.CROSS_PROJECT_PLAN.getImageSource();
				} else if (planType == "com.ibm.team.apt.plantype.product.backlog"){
					return ImagePool.PRODUCT_BACKLOG.getImageSource();
				}
			}
		}
		return null;
	}

	private void createHeaderDetails() {
		Section.SectionParameters params= new Section.SectionParameters();
		params.title= "Plan Details"; //$NON-NLS-1$
		params.expanded= getPlanRecord().isNew();
		params.content= createHeaderDetailsContent();
		// On every expand or collapse the active gallery entry is reset, the state is persisted
		// when local storage is available, and with on-demand loading an expansion triggers
		// initOnDemand.
		params.onExpand = new Section.IExpansionListener() {
			public void changed(boolean expanded) {
				if (fGallery != null) {
					fGallery.setActive(null);
				}
				if (HTML5Features.LocalStorage.isSupported()) {
					BrowserEnvironment.window.localStorage.setItem(getStorageName(), expanded ? "true" : "false");					 //$NON-NLS-1$
				}
				if (expanded && PlanningUtil1.onDemand) {
					initOnDemand();
				}

			}
		};

		// Restore the persisted expansion state if local storage is supported.
		if (!params.expanded && HTML5Features.LocalStorage.isSupported()) {
			// Only a stored "true" reopens the section. This branch runs only for saved plans (new
			// plans start expanded), so fGallery exists here.
			String isExpanded = BrowserEnvironment.window.localStorage.getItem(getStorageName());
			if (isExpanded == "true") { //$NON-NLS-1$
				fGallery.setActive(null);
				params.expanded = true;
			}
		}
		
		// Covers a section that starts expanded, either a new plan or one restored from storage,
		// since no expansion event fires for that initial state.
		if (params.expanded && PlanningUtil1.onDemand) {
			initOnDemand();
		}

		// The section gets an Edit/Preview action in its own toolbar.
		fDetailsSection= new Section(params);
		fDetailsSection.getManager().addAction(new EditPreviewAction(this));
	}

	
	/**
	 * Runs on each expansion with on-demand loading; the gallery is filled only once and only for
	 * saved plans, while the properties widget is re-initialized from the current record every
	 * time.
	 */
	private void initOnDemand() {
		final IPlanRecord newPlanRecord= getPlanRecord();
		if (!fGalleryInitialized && !newPlanRecord.isNew()) {
			setGalleryItems(newPlanRecord);
			fGalleryInitialized = true;
		}

		fPlanPropertiesWidget.init(newPlanRecord);
		fPlanHeaderInitialized= true;
	}
	
	/**
	 * Key unique per plan and signed-in user, for example STORAGE + "_" + planId + "_" + userId;
	 * auto-save and gallery state use this key with a suffix.
	 */
	private String getStorageName() {
		return STORAGE + '_' + this.fPlanEditor.getPlanHandle().getItemId() + '_' + Session.getAuthenticatedContributor().itemId;
	}

	private void createSummary() {
		SummaryWidget.SummaryWidgetParameters openClosedParams;
		openClosedParams= new SummaryWidget.SummaryWidgetParameters();
		openClosedParams.planEditor= fPlanEditor;
		fSummaryWidget= new SummaryWidget(openClosedParams);
	}
	
	public IPlanRecord getPlanRecord() {
		return fPlanEditor.getPlanRecord();
	}

	/**
	 * Called through the "bidiStorageChanged" topic subscribed in postCreate; applies the new
	 * direction to the name editor and the properties widget.
	 */
	private void changeBaseTextDir(String dir) {
		fPlanName.setBaseTextDir(dir);		
		this.fPlanPropertiesWidget.setBaseTextDir(dir);
	}
	
	/**
	 * Returns null if the summary widget has not been created yet.
	 */
	public SummaryWidget.SummaryModel getSummaryModel() {
		if (this.fSummaryWidget != null) {
			return this.fSummaryWidget.getSummaryModel();
		}
		return null;
	}

	
	/**
	 * Toggles the properties widget between editable and read-only. The name shows the mode it
	 * switches to: "Preview" while editable, "Edit" while read-only; new plans start editable.
	 */
	private static class EditPreviewAction extends AbstractAction {
		
		private final PlanEditorHeader	fOuter;
		private boolean					fEditable;
		
		public EditPreviewAction(PlanEditorHeader outer) {
			this.fOuter= outer;
			this.fEditable= this.fOuter.fPlanEditor.getPlanRecord().isNew();
			this.updateName();
			this.setCanHandle(true);
		}
		
		private void updateName() {
			if (this.fEditable) {
				this.setName("Preview"); //$NON-NLS-1$
			} else {
				this.setName("Edit"); //$NON-NLS-1$				
			}
		}
		
		@Override public String getId() {
			return Types.getName(EditPreviewAction.class);
		}
		
		/**
		 * Switching to edit mode also expands the details section so the editable fields are
		 * visible; switching to preview leaves the section as it is.
		 */
		@Override
		public void handle() {
			this.fEditable= ! this.fEditable;
			this.updateName();
			if (this.fEditable) {
				this.fOuter.fDetailsSection.setExpanded(true);
			}
			this.fOuter.fPlanPropertiesWidget.setEditable(this.fEditable);
		}
		
		public int getStyle() {
			return 32;
		}
	}
}
