/*
 * Shows one plan through one of its plan modes inside a dashboard viewlet, using a grid, a
 * taskboard or a kanban viewer. settingsChanged and refresh store the plan and plan mode handles
 * and call loadData. loadData disposes the old plan model and starts two independent asynchronous
 * paths: one builds an uncached plan model, the other resolves the plan record and then the
 * selected plan mode. fCondition holds until the model, both handles and the mode list are all
 * present, and only then runs showPlan. showPlan fetches the project configuration, initializes
 * the model with the attributes the mode needs, and inside a view model update installs the
 * viewer, comparator, colorizers, filters, bar configuration and transformer.
 */
package com.ibm.team.apt.web.ui.internal.viewlet;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dashboard.web.ui.Viewlet;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanMode;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumnProvider;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumns;
import com.ibm.team.apt.shared.ui.internal.progress.BarConfigurationPublisher;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryColorizer;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryDefinition;
import com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode;
import com.ibm.team.apt.shared.ui.internal.viewmodes.ScrumBoardViewMode;
import com.ibm.team.apt.shared.ui.internal.viewmodes.TaskboardViewMode;
import com.ibm.team.apt.web.client.PlanModelDataRequests;
import com.ibm.team.apt.web.client.PlanModelDataWorker;
import com.ibm.team.apt.web.client.PlanModelManager;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningUtil1;
import com.ibm.team.apt.web.client.ProjectConfiguration;
import com.ibm.team.apt.web.client.WorkItemChangedListener;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CardDisplaySize;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlannedItemsTableStyle;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.kanban.KanbanViewer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.taskboard.TaskboardViewer;
import com.ibm.team.apt.web.ui.internal.editor.config.PlanModeClient;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.apt.web.ui.internal.parts.ProjectConfigurationUtil;
import com.ibm.team.apt.web.ui.internal.progress.ProgressMonitor;
import com.ibm.team.apt.web.ui.internal.util.CardSizeManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.model.TableViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer2;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.workitem.web.client.internal.rest.ItemNotFoundException;

/**
 * The viewlet is its own progress service and service provider, and it is the resolved plan mode
 * context handed to both board viewers, which read the current mode through getPlanMode.
 */
public class PlanModeViewlet extends Viewlet implements IProgressService, IServiceProvider, AbstractBoardViewer.IResolvedPlanModeContext{

	/**
	 * The dojoattachpoint names bind the three inner divs to ftMessage, ftLoading and ftPlan,
	 * which the set*Visibility helpers show or hide.
	 */
	@InitializeInPrototype
	String templateString = "<div>" +
			"<div dojoattachpoint=\"ftMessage\" style=\"margin:0.4em;\"></div>" +
			"<div dojoattachpoint=\"ftLoading\" style=\"margin:0.4em;color:#999;\">Loading...</div>" +
			"<div dojoattachpoint=\"ftPlan\"></div>" +
			"</div>";

	/**
	 * Message area whose HTML is replaced by setMessage; every link inside it opens the viewlet
	 * settings.
	 */
	private HTMLElement ftMessage;
	private HTMLElement ftLoading;
	private HTMLElement ftPlan;

	/**
	 * Returned by getPreferenceProvider as the editor for the Plan preference.
	 */
	private final PlanChooserWidget fPlanChooserWidget = new PlanChooserWidget();

	/**
	 * The viewer currently bound to fViewModel; its element is the one child that _updateViewer
	 * keeps in ftPlan.
	 */
	private IViewModelViewer2 fCurrentViewer;
	private GridViewer fGridViewer;
	private TaskboardViewer fTaskboardViewer;
	private KanbanViewer fKanbanViewer;

	/**
	 * Created in postCreate; its input is the current plan model once showPlan has run.
	 */
	private ViewModel fViewModel;
	/**
	 * Built in the constructor with lazy callbacks that read getPlanMode, so they only give
	 * results after showPlan has set fPlanMode.
	 */
	private final CardSizeManager fCardSizeManager;

	/**
	 * The context that is used to model object to get the current plan model.
	 * @see IPlanModelContext
	 */
	private final IPlanModelContext fPlanModelContext = new PlanModelContext(this);

	/**
	 * Plan chosen in the settings; null when the preference is unset or cannot be parsed into a
	 * handle.
	 */
	private IUIItemHandle<IPlanRecord> fPlanHandle;
	private IPlanModel fPlanModel;
	private WorkItemChangedListener fWorkItemListener;
	private PlanModelManager fPlanModelManager;
	private IUIItemHandle<IPlanMode> fPlanModeHandle;
	/**
	 * Resolved plan modes for the selected handle; settingsChanged clears it when the mode handle
	 * changes, so fCondition waits for a fresh list.
	 */
	private ResolvedPlanMode.ResolvedPlanModeList fPlanModeList;
	/**
	 * Cached choices for the PlanMode preference; cleared whenever the scope item or plan setting
	 * changes.
	 */
	private PreferenceOptions fPlanModeOptions;
	/**
	 * True while a plan mode options fetch is pending, so repeated calls do not start more
	 * fetches.
	 */
	private boolean fResolvingPlanModes;
	/**
	 * Set when loading finds a missing handle or the view update fails; while set,
	 * getPreferenceOptions offers no plan mode choices.
	 */
	private boolean fViewletIsMisconfigured;
	/**
	 * Parameter read from the first view mode description of the plan mode to pick the default
	 * card size.
	 */
	private static final String CARD_SIZE_PARAMETER ="CARD_SIZE"; //$NON-NLS-1$
	private final CardDisplaySize DEFAULT_CARD_SIZE = CardDisplaySize.MEDIUM;
	
	/**
	 * Await gate for showPlan: the model and the mode list arrive through separate futures in
	 * either order, and showPlan dereferences all four fields.
	 */
	private final Await.ICondition fCondition= new Await.ICondition() {
		@Override
		public boolean evaluate() {
			if (fPlanHandle == null || fPlanModeHandle == null || fPlanModel == null || fPlanModeList == null) {
				return false;
			}
			return true;
		}
	};
	
	/* cached objects for quick update */
	private IViewEntryComparator fComparator = null;
	private QuickQueryColorizer[] fColorizers = null;
	private IViewEntryFilter[] fFilters = null;
	private BarConfigurationPublisher fBarConfigurationPublisher = null;
	private ResolvedPlanMode fPlanMode = null;	

	/**
	 * Registers with the shared planning client and takes its plan model manager; the card size
	 * callbacks are evaluated only later, on demand.
	 */
	public PlanModeViewlet(Viewlet.ViewletParameters viewletParameters) {
		super(viewletParameters);
		fWorkItemListener= null;
		fResolvingPlanModes= false;
		fViewletIsMisconfigured= false;
		PlanningClient2 planningClient2= PlanningClient2.getInstance();
		fPlanModelManager= planningClient2.getPlanModelManager ();
		planningClient2.register(this);
		
		fCardSizeManager = new CardSizeManager(new CardSizeManager.ContextBuilder() {
			@Override
			public String getContext(){
				// Card sizes are stored per plan mode, keyed by the id of the current mode.
				return getPlanMode().getPlanMode().getId();
		}},
		new CardSizeManager.DefaultCardSizeBuilder(){
			@Override
			public CardDisplaySize getDefaultCardSize() {
				// Uses the CARD_SIZE parameter of the first view mode description; with no
				// descriptions, or when fromString yields null, the default is MEDIUM.
				IViewModeDescription[] configurations= getPlanMode().getConfigurationElements(IViewModeDescription.class);
				CardDisplaySize cardDisplaySize = null;
				if(configurations.length > 0){
					cardDisplaySize = CardDisplaySize.fromString(configurations[0].getParameter(CARD_SIZE_PARAMETER));
				}				
				return cardDisplaySize == null ? DEFAULT_CARD_SIZE : cardDisplaySize;
			}});
	}

	/**
	 * Only the grid viewer receives the activation flag.
	 */
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		fGridViewer.setActive(active);
	}

	/**
	 * The project area handle is built from the dashboard scope item id, so project configuration
	 * lookups follow the viewlet scope.
	 */
	public IUIItemHandle<IProjectArea> getProjectHandle () {
		return UIItemHandle.itemHandleFrom(ItemType.ProjectArea, getScopeItem().itemId);
	}

	/**
	 * Options are resolved lazily. The first call starts a fetch and returns null, and a call made
	 * while that fetch runs also returns null. Once the fetch has finished, calls return the
	 * cached list until a scope or plan change clears it. Each option value is the handle string
	 * of a plan mode, which settingsChanged later parses with fromHandle.
	 */
	public IPreferenceOptions getPreferenceOptions(String preferenceId, final ViewletSettings currentSettings) {
		if (!fViewletIsMisconfigured && Preferences.PlanMode.fqn() == preferenceId) {
			final PlanModeViewlet viewlet= this;
			// The plan is read from the working settings, not from fPlanHandle, so the choices
			// follow the plan currently picked in the settings dialog.
			final IUIItemHandle<IPlanRecord> planHandle= UIItemHandle.<IPlanRecord>fromHandle((String) currentSettings.preferences.get(Preferences.Plan.fqn()));
			if (planHandle == null) {
				return null;
			}

			if (!fResolvingPlanModes && fPlanModeOptions != null) {
				return fPlanModeOptions;
			}
			if (fResolvingPlanModes) {
				return null;
			}

			// The flag is set before the asynchronous call so that re-entrant calls return null
			// instead of starting a second fetch.
			fResolvingPlanModes= true;
			final Future<IPlanRecord, Object> onItem= new Future<IPlanRecord, Object>();
			onItem.setErrCallback((IFuture.IResultCallback) Functions.getFunction(viewlet, "onError"));
			onItem.setCallback(new IFuture.IResultCallback<IPlanRecord>() {
				@Override
				public void call(final IPlanRecord planRecord) {
					Future<ResolvedPlanMode.ResolvedPlanModeList, Object> future= new Future<ResolvedPlanMode.ResolvedPlanModeList, Object>();
					future.setErrCallback((IFuture.IResultCallback) Functions.getFunction(viewlet, "onError"));
					future.setCallback(new IFuture.IResultCallback<ResolvedPlanMode.ResolvedPlanModeList>() {
						@Override
						public void call(ResolvedPlanMode.ResolvedPlanModeList planModeList) {
							// One option per plan mode of the plan, labelled by the mode and
							// valued by its handle string.
							JSArray<Option> options= new JSArray<Option>();
							for (ResolvedPlanMode resolvedPlanMode : planModeList.getPlanModes()) {
								options.push(new Option(resolvedPlanMode.getLabel(), UIItemHandle.itemHandleFor(resolvedPlanMode.getPlanMode()).getHandleValue()));
							}
							fPlanModeOptions= new PreferenceOptions((Option[]) options.toArray());
							fResolvingPlanModes= false;
						}
					});
					// Lists every plan mode available for the plan, unlike loadData, which
					// resolves only the selected one.
					new com.ibm.team.apt.web.ui.internal.editor.config.PlanModeClient(planRecord.getProjectArea(), PlanningClient2.getInstance()).fetchPlanModesForPlan(planRecord, future);
				}
			});

			PlanningClient2.getInstance().getItemStore().withItem(planHandle, onItem, new Flag[0]);
		}
		return null;
	}  

	/**
	 * Returns the ids of settings that depend on the changing one. A scope change resets both the
	 * plan and the mode, because the plan belongs to the old scope. A plan change keeps the plan,
	 * drops the cached options and clears the misconfigured flag so that options are offered
	 * again.
	 */
	public String[] settingChanging(String settingId, ViewletSettings workingCopy) {
		if (SETTING_SCOPE_ITEM == settingId) {
			workingCopy.preferences.put(Preferences.Plan.fqn(), Undefined.VALUE());
			workingCopy.preferences.put(Preferences.PlanMode.fqn(), Undefined.VALUE());
			fPlanModeOptions= null;
			return new String[] {Preferences.Plan.fqn(), Preferences.PlanMode.fqn()};
		}
		if ((Preferences.Plan.fqn() == settingId)) {
			fPlanModeOptions= null;
			fViewletIsMisconfigured= false;
			return new String[] {Preferences.PlanMode.fqn()};
		}
		return new String[0];
	}

	/**
	 * The plan handle is always replaced, and the mode list survives only when the mode handle is
	 * unchanged; loadData then rebuilds the model.
	 */
	public void settingsChanged(ViewletSettings oldSettings, final ViewletSettings newSettings) {
		IUIItemHandle<IPlanRecord> planHandle= UIItemHandle.<IPlanRecord>fromHandle((String) newSettings.preferences.get(Preferences.Plan.fqn()));
		this.fPlanHandle= planHandle;
		IUIItemHandle<IPlanMode> planModeHandle= UIItemHandle.<IPlanMode>fromHandle((String) newSettings.preferences.get(Preferences.PlanMode.fqn()));
		if (!areEqual(planModeHandle, this.fPlanModeHandle)) {
			this.fPlanModeList= null;
		}
		this.fPlanModeHandle= planModeHandle;
		loadData();
	}
	
	/**
	 * True for the same object, or for two non-null handles with identical handle values; a single
	 * null gives false.
	 */
	private static boolean areEqual(IUIItemHandle<? extends IUIItem> handle1, IUIItemHandle<? extends IUIItem> handle2) {
		if (handle1 == handle2) {return true;}
		if ((handle1 == null) || (handle2 == null)) {return false;}
		if (handle1.getHandleValue() == handle2.getHandleValue()) {return true;}
		return false;
	}

	/**
	 * In on-demand mode the model is filled by a configuration request plus an items-with-parents
	 * request; otherwise a single request loads the whole plan model.
	 */
	private PlanModelDataWorker.IPlanModelDataRequest[] getPlanModelDataRequests(IUIItemHandle<IPlanRecord> planHandle) {
		PlanModelDataWorker.IPlanModelDataRequest[] requests= (PlanModelDataWorker.IPlanModelDataRequest[]) JSArrays.create();
		if (PlanningUtil1.onDemand) {
			PlanModelDataRequests.GetPlanConfigurationRequest configRequest= new PlanModelDataRequests.GetPlanConfigurationRequest(planHandle, 2);
			PlanModelDataWorker.IPlanModelDataRequest itemRequest= new PlanModelDataRequests.GetPlanItemsWithParentsRequest(planHandle, 2);
			JSArrays.push(requests, configRequest, new PlanModelDataWorker.IPlanModelDataRequest[] {itemRequest});
		} else {
			JSArrays.push(requests, new PlanModelDataRequests.GetPlanModel2Request(planHandle));
		}
		return requests;
	}

	/**
	 * Reloads everything for the current handles. Any existing model is discarded first, so
	 * fCondition stays false until the new model and the mode list have both arrived.
	 */
	private void loadData() {
		// Without both handles nothing can be fetched, so the settings link is shown and the
		// viewlet is marked misconfigured.
		if (fPlanHandle == null || fPlanModeHandle == null) {
			setPlanVisibility(false);
			setMessage("There seems to be a misconfiguration on the widget <a href=\"#\">settings</a>, please check.");
			setMessageVisibility(true);
			setLoadingVisibility(false);
			fViewletIsMisconfigured= true;
			return;
		}
		
		// The loading state is shown only when nothing is displayed yet, so reloading a plan whose
		// mode list is kept leaves the old view in place until the update swaps it.
		if(fPlanModel == null || fPlanModeList == null){
			setPlanVisibility(false);
			setMessageVisibility(false);
			setLoadingVisibility(true);
			getSite().setLoading(true);
		}
		fViewletIsMisconfigured= false;
		
		final PlanModeViewlet viewlet= this;
		Future<IPlanModel, Object> fetchModelFuture= new Future<IPlanModel, Object>();
		fetchModelFuture.setErrCallback((IFuture.IResultCallback) Functions.getFunction(this, "onError"));
		fetchModelFuture.setCallback(new IFuture.IResultCallback<IPlanModel>() {
			@Override
			public void call(IPlanModel newPlanModel) {
				// The model is always requested uncached, and the previous one was disposed, so a
				// new instance is expected.
				assert newPlanModel != fPlanModel;
				fPlanModel= newPlanModel;
				// The listener is tied to this model and is disposed together with it in
				// disposeCurrentPlanModel.
				fWorkItemListener= new WorkItemChangedListener(fPlanModel);
				getSite().setSecondaryTitle(((IResolvedPlan) newPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getLabel());
			}
		});

		// Disposal happens before the request so that the old model and its listener are released
		// and fPlanModel reads null until the new one arrives.
		disposeCurrentPlanModel();

		this.fPlanModelManager.createUncachedPlanModel(this.fPlanHandle, this.getPlanModelDataRequests(this.fPlanHandle), fetchModelFuture);

		
		// Second path: the plan record is refreshed, then only the selected plan mode handle is
		// resolved into fPlanModeList.
		Future<IPlanRecord, Object> future= new Future<IPlanRecord, Object>();
		future.setErrCallback((IFuture.IResultCallback) Functions.getFunction(this, "onError"));
		future.setCallback(new IFuture.IResultCallback<IPlanRecord>() {
			@Override
			public void call(final IPlanRecord planRecord) {
				getSite().setSecondaryTitle(planRecord.getLabel());
				Future<ResolvedPlanMode.ResolvedPlanModeList, Object> onPlanModes= new Future<ResolvedPlanMode.ResolvedPlanModeList, Object>();
				onPlanModes.setErrCallback(new IFuture.IResultCallback<Object>() {
					public void call(Object error) {
						// A missing item points to settings that no longer match, so the settings
						// link is shown instead of a site error.
						if (error instanceof ItemNotFoundException) {
							setPlanVisibility(false);
							setMessage("There seems to be a misconfiguration on the widget <a href=\"#\">settings</a>, please check.");
							setMessageVisibility(true);
							setLoadingVisibility(false);
						} else {
							onError(error);
						}
					}
				});
				onPlanModes.setCallback(new IFuture.IResultCallback<ResolvedPlanMode.ResolvedPlanModeList>() {
					@Override
					public void call(ResolvedPlanMode.ResolvedPlanModeList planModeList) {
						fPlanModeList= planModeList;
						// The wait is keyed by the class name, and showPlan is looked up by name
						// on this viewlet once fCondition holds.
						Await.condition(fCondition, Types.getName(PlanModeViewlet.class), (Window.IDeferredRunnable) Functions.getFunction(viewlet, "showPlan"));
					}
				});
				new PlanModeClient(planRecord.getProjectArea(), PlanningClient2.getInstance()).fetchResolvedPlanModes(planRecord, new IUIItemHandle[] { fPlanModeHandle }, onPlanModes, Flag.Refresh);
			}
		});
		
		PlanningClient2.getInstance().getItemStore().withItem(fPlanHandle, future, new Flag[] {Flag.Refresh});
	}

	/**
	 * Re-reads both handles from the stored preferences and reloads; with a missing handle the
	 * message is replaced by a prompt to select a plan.
	 */
	public void refresh()  {
		this.fPlanHandle= UIItemHandle.fromHandle(this.getPreference(Preferences.Plan.fqn()));
		this.fPlanModeHandle= UIItemHandle.fromHandle(this.getPreference(Preferences.PlanMode.fqn()));
		this.loadData();
		if ((this.fPlanHandle == null) || (this.fPlanModeHandle == null)) {
			this.setMessage("You must select a plan in the widget <a href=\"#\">settings</a>.");
			this.setMessageVisibility(true);
			this.setLoadingVisibility(false);
			this.setPlanVisibility(false);
		}
	}
	
	/**
	 * Only the Plan preference has a custom editor; other preferences use the default one.
	 */
	public Object getPreferenceProvider(String preferenceId) {
		if (Preferences.Plan.fqn() == preferenceId) {
			return this.fPlanChooserWidget;
		}

		return null;
	}

	/**
	 * Creates the view model and all three viewers once; the grid viewer is bound and placed
	 * first, and board viewers are swapped in later by _updateViewer.
	 */
	public void postCreate() {

		this.fPlanModeOptions = null;
		this.fPlanModel = null;

		this.fViewModel = new ViewModel();

		this.fGridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new PlanGadgetFactory(null), new PlannedItemsTableStyle()));

		// Both board viewers share these parameters, so card sizes, the current plan model and the
		// current plan mode all come from this viewlet.
		final AbstractBoardViewer.AbstractBoardViewerParameters paramters = new AbstractBoardViewer.AbstractBoardViewerParameters()
			.fCardSizeManager(this.fCardSizeManager).fPlanModelContext(this.fPlanModelContext).fServiceProvider(this).fResolvedPlanModeContext(this)
			.fHasSecondaryScrollbar(false);
		
		this.fTaskboardViewer = new TaskboardViewer(paramters);
		this.fKanbanViewer = new KanbanViewer(paramters);
		
		this.fCurrentViewer = this.fGridViewer;
		fViewModel.setViewer(this.fGridViewer);
		
		if(this.fCurrentViewer instanceof GridViewer){
			this.fGridViewer.placeAt(this.ftPlan);
		}else if(this.fCurrentViewer instanceof TableViewer){
			this.ftPlan.appendChild(((TableViewer)this.fCurrentViewer).getHTMLElement());
		}
	}

	/**
	 * Disposes the model, detaches each board viewer element only if it is attached, clears the
	 * boards and destroys the grid before the base class teardown.
	 */
	@Override
	public void destroy() {
		disposeCurrentPlanModel();
		
		HTMLElement viewerElement= this.fTaskboardViewer.getHTMLElement();
		if (viewerElement.parentNode != null) {
			viewerElement.parentNode.removeChild(viewerElement);
		}
		this.fTaskboardViewer.clear();
		
		viewerElement= this.fKanbanViewer.getHTMLElement();
		if (viewerElement.parentNode != null) {
			viewerElement.parentNode.removeChild(viewerElement);
		}
		this.fKanbanViewer.clear();
		
		this.fGridViewer.destroy(false);

		super.destroy();
	}
	
	/**
	 * Also nulls the fields, which makes fCondition fail and PlanModelContext return null until a
	 * new model arrives.
	 */
	private void disposeCurrentPlanModel(){
		if (fPlanModel != null) {
			fPlanModel.dispose();
			fPlanModel = null;
		}
		if (fWorkItemListener != null) {
			this.fWorkItemListener.dispose();
			this.fWorkItemListener = null;
		}
	}

	/**
	 * Updates the layout of the viewlet after it has been zoomed.
	 */
	@Override
	public void postZoom() {
		super.postZoom();
		this.fGridViewer.updateLayout();
	}


	/**
	 * Stops the site loading indicator before reporting, so a failed fetch does not leave it
	 * spinning.
	 */
	private void onError(Object error) {
		getSite().setLoading(false);
		getSite().error(error);
	}

	/**
	 * Null until showPlan has run for the first time.
	 */
	@Override
	public ResolvedPlanMode getPlanMode(){
		return fPlanMode;
	}

	/**
	 * Initializes the "Plan" part of the viewlet after a plan model was fetched. Hides the
	 * "Plan" box until the initialization is finished.
	 */
	private void showPlan() {
		
		// The plan box stays hidden while the model initializes; the update shows it again on
		// success.
		this.setPlanVisibility(false);
		this.setMessageVisibility(false);
		this.setLoadingVisibility(true);
		
		final String planModeId = this.fPlanModeHandle.getItemId();
		// The mode list was fetched for fPlanModeHandle alone, so the selected mode is looked up
		// by its item id.
		final ResolvedPlanMode planMode = this.fPlanModeList.getPlanModeByItemId(planModeId);
		this.fPlanMode = planMode;
		this.getSite().setTitle(planMode.getLabel(), false);
		final PlanModeViewlet viewlet= this;

        // The project configuration supplies the process nature that the mode's comparator needs.
        final Future<ProjectConfiguration, Object> onProjectConfiguration = new Future<ProjectConfiguration, Object>();
        onProjectConfiguration.setErrCallback((IFuture.IResultCallback) Functions.getFunction(viewlet, "onError"));
        onProjectConfiguration.setCallback(new IFuture.IResultCallback<ProjectConfiguration>() {
			@Override
			public void call(final ProjectConfiguration projectConfiguration) {

				final PlanColumnProvider columnProvider = planMode.getColumnProvider(fPlanModelContext);
				// The action and marker columns are hidden in this viewlet.
				columnProvider.setColumnVisibility(PlanColumns.ACTION.getIdentifier(), false);
				columnProvider.setColumnVisibility(PlanColumns.MARKER.getIdentifier(), false);

				final QuickQueryDefinition quickQueryDefinition = new QuickQueryDefinition(fPlanModelContext);
				final String rankingMode = ((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getRankingMode();

				// These pieces are collected only to gather the attributes they depend on, so the
				// model loads exactly what the comparator, colorizers, filters, bar, transformer
				// and columns read.
				final JSArray<Object> items = new JSArray<Object>();

				items.push(planMode.getViewEntryComparator(projectConfiguration.getProcessNature(), rankingMode, fPlanModel));
				items.pushArray(planMode.getColorizers(quickQueryDefinition));
				items.pushArray(planMode.getViewEntryFilters(quickQueryDefinition));
				items.push(planMode.getBarConfiguration());
				items.push(planMode.getViewModelTransformer(fPlanModelContext));
				items.push(columnProvider);
				
				final JSArray<IPlanningAttributeIdentifier> attributes = new JSArray<IPlanningAttributeIdentifier>();
				for (final Object item : items.toArray()) {
					if (item instanceof IPlanningAttributeDependent) {
						attributes.pushArray(((IPlanningAttributeDependent)item).getDependentAttributes());
					}
				}
				// CONTEXT_ROOT is added because the update later sets it to the web URL.
				attributes.pushArray(new IPlanningAttributeIdentifier[] { IPlanItem.CONTEXT_ROOT });

				// Runs after the model has loaded the attributes; all view changes happen inside
				// one view model update.
				Future<Void, Object> onInitialize = new Future<Void, Object>();
				onInitialize.setErrCallback((IFuture.IResultCallback) Functions.getFunction(viewlet, "onError"));
				onInitialize.setCallback(new IFuture.IResultCallback<Void>() {
					@Override
					public void call(Void result) {
						fViewModel.updateModel(new IViewModelUpdateFunction<Void,RuntimeException>(){
							@Override
							public Void run(IViewModelUpdater updateAccessor) throws RuntimeException{
								try{
									final IPlanModel planModel = (IPlanModel)fViewModel.getInput();
									// When the input is a different model, input and transformer
									// are cleared before the new input is set, and the viewer is
									// chosen for the new mode.
									if (planModel != fPlanModel){
										fViewModel.setInput(null);
										fViewModel.setModelTransformer(null);
										fViewModel.setInput(fPlanModel);
										_updateViewer();
								}
						
							fPlanModel.setAttributeValue(IPlanItem.CONTEXT_ROOT, getWebURL());

							final String rankingMode = ((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getRankingMode();
							final IViewEntryComparator comparator =
									planMode.getViewEntryComparator(projectConfiguration.getProcessNature(), rankingMode, fPlanModel);
							// Identity check: an unchanged comparator is left alone; a new one
							// replaces the old one in the view model.
							if (comparator != fComparator) {
								if (fComparator != null) {
									fViewModel.removeComparator(fComparator);
								}
								if (comparator != null) {
									fViewModel.addComparator(comparator);
								}
								fComparator = comparator;
							}
	
							final QuickQueryColorizer[] colorizers = planMode.getColorizers(quickQueryDefinition);
							// Old colorizers are detached from the view model before the new ones
							// are attached.
							if (colorizers != fColorizers) {
								if (fColorizers != null) {
									for (final QuickQueryColorizer colorizer : fColorizers) {
										colorizer.setViewModel(null);
									}
								}
								if (colorizers != null) {
									for (final QuickQueryColorizer colorizer : colorizers) {
										colorizer.setViewModel(fViewModel);
									}
								}
								fColorizers = colorizers;
							}
	
							final IViewEntryFilter[] filters = planMode.getViewEntryFilters(quickQueryDefinition);
							// Old filters are removed and the new ones added only when the array
							// instance changes.
							if (filters != fFilters) {
								if (fFilters != null) {
									for (final IViewEntryFilter filter : fFilters) {
										fViewModel.removeFilter(filter);
									}
								}
								if (filters != null) {
									for (final IViewEntryFilter filter : filters) {
										fViewModel.addFilter(filter);
									}
								}
								fFilters = filters;
							}
	
							final BarConfigurationPublisher barConfigurationPublisher = planMode.getBarConfiguration();
							// The old bar publisher is detached before the new one is bound to the
							// view model.
							if (barConfigurationPublisher != fBarConfigurationPublisher) {
								if (fBarConfigurationPublisher != null) {
									fBarConfigurationPublisher.setViewModel(null);
								}
								fBarConfigurationPublisher = barConfigurationPublisher;
								fBarConfigurationPublisher.setViewModel(fViewModel);
							}
	
							final IViewModelTransformer viewModelTransformer = planMode.getViewModelTransformer(fPlanModelContext);
							if (viewModelTransformer != fViewModel.getModelTransformer()){
								fViewModel.setModelTransformer(viewModelTransformer);
							}
	
							setPlanVisibility(true);
							setLoadingVisibility(false);
							setPlanVisibility(true);
							getSite().setLoading(false);
							fViewletIsMisconfigured= false;
						
								}catch(RuntimeException e){
									setLoadingVisibility(false);
									setPlanVisibility(false);
									setMessage("There seems to be a misconfiguration on the widget <a href=\"#\">settings</a>, please check.");
									setMessageVisibility(true);
									getSite().setLoading(false);
									fViewletIsMisconfigured= true;
								}
								return null;
							}
						});
					}
				});

				// The model itself comes first, followed by all of its plan elements, so
				// attributes load for the plan and for every element.
				IPlanElement[] planElements= new IPlanElement[0];
				JSArrays.push(planElements, fPlanModel);
				JSArrays.pushArray(planElements, fPlanModel.getAllPlanElements());
				fPlanModel.initialize((IPlanningAttributeIdentifier[]) attributes.toArray(), planElements, onInitialize, new Flag[]{});
			}
		});
        // Starts the chain that ends in the view model update.
        ProjectConfigurationUtil.getInstance(getProjectHandle()).withProjectConfiguration(onProjectConfiguration);

	}

	/**
	 * Links the title to the plan item with the selected plan mode id as a query parameter; falls
	 * back to the default link while state is missing or the mode is not in the list.
	 */
	@Override
	public Object getTitleHyperlinkURL()  {
		if ((fPlanModel == null) || (fPlanModeHandle == null) || (fPlanModeList == null)) {
			return super.getTitleHyperlinkURL();
		}
		
		final ResolvedPlanMode planMode= fPlanModeList.getPlanModeByItemId(fPlanModeHandle.getItemId());
		
		if (planMode == null) {
			return super.getTitleHyperlinkURL();
		}

		PlannedItemsTab.PlannedItemsTabOptions options = new PlannedItemsTab.PlannedItemsTabOptions();
		options.planMode = planMode.getPlanMode().getId();
		return new StringBuilder(String.valueOf(Location.getItemURI(((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord()))).append('?').append(dojo.objectToQuery(options)).toString();
	}

	private void setMessageVisibility(boolean visible) {
		dojo.style(ftMessage, "display", visible ? "block" : "none");
	}

	/**
	 * Replaces the message HTML, then makes every link in it stop the event and toggle the
	 * settings; the handlers are attached to the new nodes on each call.
	 */
	private void setMessage(String text) {
		ftMessage.innerHTML = text;
		dojo.query("a", ftMessage).forEach(new dojo.Iterator<HTMLElement>() {
			public void apply(HTMLElement node, int index, HTMLElement[] array) {
				dojo.connect(node, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent event) {
						dojo.stopEvent(event);
						getSite().toggleSettings();
					}
				});
			}
		});
	}

	private void setLoadingVisibility(boolean visible) {
		dojo.style(ftLoading, "display", visible ? "block" : "none");
	}

	private void setPlanVisibility(boolean visible) {
		dojo.style(ftPlan, "display", visible ? "block" : "none");
	}

	@Override
	public <T, E extends Exception> T runWithProgress(IProgressRunnable<T, E> code) throws E {
		// Runs the code synchronously with a new progress monitor and returns its result.
		return code.run(new ProgressMonitor());
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getService(Class<T> service) {
		// Only the progress service is provided; any other service request gets null.
		if (service == IProgressService.class){
			return (T)this;
		}
		return null;
	}
	
private void _updateViewer(){
		
		// The viewer follows the mode transformer: a scrum board set to the new board uses the
		// kanban or taskboard viewer, and any other mode uses the grid. For example, with the grid
		// shown and a kanban mode, ftPlan holds the grid then the kanban element, and removing the
		// first child leaves only the kanban element. A new board that is neither kanban nor
		// taskboard keeps the current viewer.
		IViewModelTransformer newViewModeTransformer = this.fPlanMode.getViewModelTransformer(fPlanModelContext);
		
		if(newViewModeTransformer instanceof ScrumBoardViewMode && ((ScrumBoardViewMode) newViewModeTransformer).getViewConfiguration().isNewBoard()){
			if(newViewModeTransformer instanceof KanbanViewMode){
				if(!(this.fCurrentViewer instanceof KanbanViewer)){
					this.fCurrentViewer = fKanbanViewer;
					fViewModel.setViewer(fKanbanViewer);
					ftPlan.appendChild(this.fKanbanViewer.getHTMLElement());
					ftPlan.removeChild(ftPlan.firstChild);
				}
			}else if(newViewModeTransformer instanceof TaskboardViewMode){
				if(!(this.fCurrentViewer instanceof TaskboardViewer)){
					this.fCurrentViewer = fTaskboardViewer;
					fViewModel.setViewer(fTaskboardViewer);
					ftPlan.appendChild(this.fTaskboardViewer.getHTMLElement());
					ftPlan.removeChild(ftPlan.firstChild);
				}
			}
		}else{
			if(!(this.fCurrentViewer instanceof GridViewer)){
				this.fCurrentViewer = fGridViewer;
				this.fViewModel.setViewer(this.fGridViewer);
				ftPlan.appendChild(this.fGridViewer.domNode);
				this.ftPlan.removeChild(this.ftPlan.firstChild);
			}			
		}		
	}

	/**
	 * Reads the viewlet's fPlanModel on each call, so column providers and board viewers always
	 * see the current model, or null after disposal.
	 */
	private static class PlanModelContext extends DojoObject implements IPlanModelContext {
		private final PlanModeViewlet fOuter;
		
		private PlanModelContext(PlanModeViewlet outer) {
			this.fOuter= outer;
		}
		
		@Override
		public IPlanModel getPlanModel() {
			return fOuter.fPlanModel;
		}
	}
}
