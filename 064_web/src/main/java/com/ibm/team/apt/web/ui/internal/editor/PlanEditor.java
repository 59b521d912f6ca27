/*
 * Builds the plan editor page widget. It loads the editor configuration (plan modes and tab
 * descriptors) and, when needed, the plan model, then creates one PlanEditorTab per descriptor and
 * shows the selected tab in the tab content element. The constructor starts loading: in on-demand
 * mode it bundles a configuration request and a plan-items request into one doLoadPlanModel call;
 * otherwise it fetches the configuration alone and loads the model only if the initial tab asks
 * for prefetch. Each new model passes through changePlanModel, which moves the change, store,
 * save-runnable and creation listeners from the old model to the new one before load listeners are
 * told. postCreate must run before the page is activated, because it creates the header and the
 * Ctrl+S and Ctrl+Shift+R key handles that activation uses.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.jazz.ajax.ui.IWorkspaceAction;
import com.ibm.jdojo.jazz.core.ConfigurationElement;
import com.ibm.jdojo.jazz.core.Extension;
import com.ibm.jdojo.jazz.core.ExtensionPoint;
import com.ibm.jdojo.jazz.core.ExtensionRegistry;
import com.ibm.jdojo.jazz.core.RegistryFactory;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementCreationListener;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanMode;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanModelDataRequests;
import com.ibm.team.apt.web.client.PlanModelDataWorker;
import com.ibm.team.apt.web.client.PlanModelManager;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.PlanningUtil1;
import com.ibm.team.apt.web.client.internal.dto.ParameterDTO;
import com.ibm.team.apt.web.client.internal.dto.PlanEditorResultDTO;
import com.ibm.team.apt.web.client.internal.dto.PlanEditorTabContributionDTO;
import com.ibm.team.apt.web.ui.editor.PlanViewOptions;
import com.ibm.team.apt.web.ui.internal.IModifiablePage;
import com.ibm.team.apt.web.ui.internal.IPage;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.editor.actions.SavePlanAction;
import com.ibm.team.apt.web.ui.internal.progress.ProgressMonitor;
import com.ibm.team.apt.web.ui.internal.util.DomUtil;
import com.ibm.team.apt.web.ui.internal.widgets.SummaryWidget;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.web.ui.Platform;
import com.ibm.team.rtc.foundation.web.ui.service.IKeyBindingService;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;
import com.ibm.team.rtc.foundation.web.ui.widgets.TabWidget;
import com.ibm.team.workitem.web.client.internal.rest.InvalidConfigurationException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

/**
 * UI contribution to the plan editor, which includes a header and various tabs in the
 * content area.
 */
public class PlanEditor extends _Widget implements _Templated, IModifiablePage, IPlanModelContext, IServiceProvider, IPlanningAttributeDependent, IPlanEditor {

	/**
	 * Callbacks around plan model loading. onBeforePlanLoad is fired only by reloadPlanModel,
	 * before the old model is cleared. onPlanLoaded receives the model after a load, right away
	 * from doLoadPlanModel if a model already exists, and again for each refresh delivered through
	 * the refresh dispatcher.
	 */
	public static interface IPlanLoadListener {
		public void onBeforePlanLoad();
		public void onPlanLoaded(IPlanModel planModel);
	}
	/**
	 * View options property holding the plan mode id that is passed to the configuration and load
	 * requests.
	 */
	private static final String PLAN_MODE_PARAM = "planMode";
	/**
	 * Tab parameter whose value, if present, is passed to the tab's TabWidget as its uaKey.
	 */
	private static final String UA_KEY = "uaKey";
	/**
	 * Tab parameter that triggers an eager plan model load outside on-demand mode. It applies only
	 * to the initially requested tab and only when its string form is exactly "true".
	 */
	private static final String PREFETCH_PLAN_MODEL_PARAM = "planModel.prefetch";
	/**
	 * Construction parameters. The constructor reads all three fields directly and casts the
	 * action params to PlanViewOptions.
	 */
	public static class PlanEditorAttrs extends _WidgetParameters {
		private IPlanRecord fPlanRecord;
		private IWorkspaceAction.ActionParams fViewOptions;
		private IServiceProvider fServiceProvider;
		public PlanEditorAttrs(final IPlanRecord planRecord, final IWorkspaceAction.ActionParams actionParams, final IServiceProvider serviceProvider) {
			this.fPlanRecord = planRecord;
			this.fViewOptions = actionParams;
			fServiceProvider = serviceProvider;
		}
	} 
	
	/**
	 * Key codes registered in postCreate for key-down events; each handler checks the modifier
	 * keys itself.
	 */
	private static final int KEY_CODE_FOR_S = 83;
	private static final int KEY_CODE_FOR_R = 82;
	
	private final IServiceProvider fServiceProvider;
	private final IMessageService fMessageService;
	/**
	 * Tracks unsaved changes. The header's save action listens to it only while the page is
	 * active, and destroy disposes it.
	 */
	private final SaveManager fSaveManager;
	/**
	 * Built with this editor as its owner; the constructor adds a PlanEditorRefreshParticipant to
	 * it.
	 */
	private final RefreshManager fRefreshManager; 	
	/**
	 * Id of the tab whose DOM is shown in the content element. It stays null until setCurrentTab
	 * first succeeds, and it is compared with tab ids by identity.
	 */
	private String fCurrentTabId = null;
	/**
	 * Tabs in the order they were added. destroy sets this to null, which is why the removal
	 * methods check for null.
	 */
	private JSArray<PlanEditorTab> fTabWidgets = new JSArray<PlanEditorTab>();
	/**
	 * Record given at construction or replaced by reloadPlanModel and updatePlanModel.
	 * getPlanRecord prefers the loaded model's record over this one.
	 */
	private IPlanRecord fPlanRecord;
	/**
	 * Filled by onPlanEditorResult from the result's plan mode handles. Each result appends to it.
	 */
	private IUIItemHandle<IPlanMode>[] fPlanModes;
	private PlanModelManager fPlanModelManager;
	/**
	 * Registered with the plan model manager after the first successful load and removed again in
	 * destroy.
	 */
	private PlanModelManager.IPlanModelRefreshListener fPlanModelRefreshDispatcher;
	/**
	 * Current plan model. It is null until the first load and again between reloadPlanModel
	 * clearing it and the refresh delivering the new one. Only changePlanModel assigns it.
	 */
	private IPlanModel fPlanModel;
	private PlanEditorHeader fHeader;
	/**
	 * Listeners added through addReloadListener. They hear about reloads and refreshes, unlike the
	 * one-shot listeners passed to doLoadPlanModel.
	 */
	private final ListenerList<IPlanLoadListener> fLoadListeners;
	/**
	 * This field and the three listener fields below are attached to the current model by
	 * changePlanModel and detached when the model changes.
	 */
	private IPlanModelListener fPlanModelChangeListener;
	private WorkItemSaveRunnableManager fWorkItemSaveRunnableMgr;
	private IPlanModelListener fStoreChangeListener;
	private IPlanElementCreationListener fElementCreationListener;
	/**
	 * Handle of the last invalid-configuration warning, kept so that a later reload with a valid
	 * configuration can hide it.
	 */
	private IMessageService.MessageHandle fInvalidConfigHandle;
	/**
	 * Guards activation and deactivation so repeated calls neither add nor remove listeners twice;
	 * destroy expects it to be false.
	 */
	private boolean fActive;
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/editor/templates/PlanEditor.html"); //$NON-NLS-1$ //$NON-NLS-2$
	private HTMLElement ftHeaderElement, ftTabContainerElement, ftTabContentElement;
	/**
	 * Last options set through setViewOptions or updateViewOptions. Reloads read the plan mode id
	 * from these options.
	 */
	private PlanViewOptions fViewOptions;
	/**
	 * Key handles created in postCreate, active only while the page is active and deregistered in
	 * destroy.
	 */
	private IKeyBindingService.IKeyListenerHandle fOnCtrlSHandle;
	private IKeyBindingService.IKeyListenerHandle fOnCtrlShiftRHandle;
	private PlanningClient2 fPlanningClient;

	/**
	 * Wires up the save and refresh managers, then starts loading if view options were given;
	 * without view options nothing is fetched here. The view options are the only source of the
	 * plan mode id for the initial requests.
	 */
	public PlanEditor(PlanEditorAttrs planAttrs) {
		super(planAttrs);
		fPlanningClient = PlanningClient2.getInstance();
		fServiceProvider = planAttrs.fServiceProvider;
		// The message service is looked up once; every error and configuration warning in this
		// class goes through it.
		fMessageService = (IMessageService) fServiceProvider.getService(IMessageService.class);
		fSaveManager = new SaveManager(fServiceProvider);
		fRefreshManager = new RefreshManager(this);
		RefreshManager refreshManager = fRefreshManager;
		PlanEditorRefreshParticipant refreshParticipant = new PlanEditorRefreshParticipant(this, PlanningClient2.getInstance());
		refreshManager.addRefreshContributor(refreshParticipant);
		fPlanRecord = planAttrs.fPlanRecord;
		fPlanModelManager = PlanningClient2.getInstance().getPlanModelManager();
		fLoadListeners = new ListenerList<IPlanLoadListener>();
		// Starts empty and is filled asynchronously when the configuration result arrives.
		fPlanModes = ((IUIItemHandle<IPlanMode>[]) (JSArrays.create()));
		PlanViewOptions viewOptions = (PlanViewOptions)planAttrs.fViewOptions;
		if (viewOptions != null) {
			// On-demand mode sends two requests together. The configuration result goes to
			// onPlanEditorResult, and the items request fills the plan model manager.
			if (PlanningUtil1.onDemand) {
				PlanModelDataWorker.IPlanModelDataRequest[] requests = JSArrays.create();
				String planViewId = (String) Properties.getProperty(viewOptions, PlanEditor.PLAN_MODE_PARAM);
				IUIItemHandle<IPlanRecord> planHandle = getPlanHandle();
				PlanModelDataRequests.GetPlanEditorConfigurationRequest req1 = new PlanModelDataRequests.GetPlanEditorConfigurationRequest(planHandle, planViewId, 2, onPlanEditorResult(viewOptions));
				JSArrays.push(requests, req1);
				PlanModelDataRequests.GetPlanItemsRequest req2 = new PlanModelDataRequests.GetPlanItemsRequest(fPlanModelManager, planHandle, planViewId, 2);
				JSArrays.push(requests, req2);
				// The listener array is empty, so the model is only installed through
				// changePlanModel and registered load listeners are not told about this first
				// load.
				boolean started = doLoadPlanModel(
                    new IPlanLoadListener[0], 
                    requests);
				// false means a model already exists or no load was scheduled. In either case the
				// configuration callback from the request would never run, so the configuration is
				// fetched directly so that tabs still get created.
				if (!started) {
					fetchPlanEditorDetails(viewOptions);
				}
                // Extra plan data is requested separately, whether or not the model load started.
                fPlanningClient.fetchPlanExtraData(planHandle.getItemId());
			} else {
				// Outside on-demand mode a single fetchPlan call returns the whole configuration.
				// The model is loaded later, or right away if the initial tab asks for prefetch.
				_fetchPlanEditorDetails(viewOptions);
			}
		}
	}

	private void fetchPlanEditorDetails(PlanViewOptions viewOptions) {
		// Fallback configuration fetch for on-demand mode, keyed by plan id and plan mode. Errors
		// already arrive as TeamRepositoryException and go to handleError, so an invalid
		// configuration replaces the tabs with a status tab.
		IFuture.IResultCallback<TeamRepositoryException> errHandler = new IFuture.IResultCallback<TeamRepositoryException>() {
			@Override
			public void call(TeamRepositoryException exception) {
				handleError(exception);
			}
		};
		IFuture<PlanEditorResultDTO, TeamRepositoryException> future = new Future<PlanEditorResultDTO, TeamRepositoryException>();
		future.setErrCallback(errHandler);
		future.setCallback(onPlanEditorResult(viewOptions));
		String planModeId = (String) Properties.getProperty(viewOptions, PLAN_MODE_PARAM);
		fPlanningClient.fetchPlanEditorConfiguration(viewOptions.id, planModeId, 2, future);
	}

	/**
	 * Get the composite result of all plan editor data: plan mode ID's, tab descriptors, plan details and plan 
	 * assignable categories.  
	 * @param viewOptions
	 */
	private void _fetchPlanEditorDetails(PlanViewOptions viewOptions) {
		// Errors arrive as raw exception data and are turned into a typed exception first, so that
		// handleError can recognise InvalidConfigurationException.
		IFuture.IResultCallback<TeamRepositoryExceptionData> errHandler = new IFuture.IResultCallback<TeamRepositoryExceptionData>() {
			@Override
			public void call(TeamRepositoryExceptionData result) {
				TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
				handleError(exception);			
			}
		};
		IFuture<PlanEditorResultDTO, TeamRepositoryExceptionData> future = new Future<PlanEditorResultDTO, TeamRepositoryExceptionData>();
		future.setErrCallback(errHandler);
		future.setCallback(onPlanEditorResult(viewOptions));
		// Only the plan id is sent here; unlike the on-demand fetch, no plan mode is passed.
		fPlanningClient.fetchPlan(viewOptions.id, future);
	}

	/**
	 * Builds the callback shared by both initial fetch paths. It records the plan modes, reads and
	 * sorts the tab descriptors, may start a prefetch, then creates the tabs and selects the one
	 * named by the view options.
	 */
	private IFuture.IResultCallback<PlanEditorResultDTO> onPlanEditorResult(final PlanViewOptions viewOptions) {
		return new IFuture.IResultCallback<PlanEditorResultDTO>() {
			public void call(PlanEditorResultDTO result) {
				for (String planMode : result.planModes) {
					JSArrays.push(fPlanModes, UIItemHandle.fromHandle(planMode));
				}
				TabDescriptor[] tabDescriptors = readTabDescriptors(result);
				// Prefetch matters only outside on-demand mode, because in on-demand mode the
				// constructor has already started the load.
				if (!PlanningUtil1.onDemand && viewOptions != null) {
					String tabId = viewOptions.page;
					if (tabId != null) {
						for (TabDescriptor tabDescriptor : tabDescriptors) {
							// if this tab is set prefetch=true, eagerly load plan model
							if (tabDescriptor.id == tabId) {
								Object value = tabDescriptor.parameters.get(PREFETCH_PLAN_MODEL_PARAM);
								String v = value != null ? String.valueOf(value) : null; // get into JS-string for identity compare
								// Example: a stored value of true or "true" becomes "true" and
								// matches, while "TRUE" or a missing value does not.
								if (v != null && v == "true") {
									doLoadPlanModel(new IPlanLoadListener[0], null);
								}
								// The loop stops at the first descriptor with the requested id;
								// prefetch settings on other tabs are never consulted.
								break;
							}
						}
					}
				}
				// Tabs are created before applyTab runs, because applyTab returns early while no
				// tabs exist.
				createTabs(tabDescriptors);
				applyTab(viewOptions);
			}
		};
	}
	
	/**
	 * Activates the current tab, connects the header's save action to unsaved-change notifications
	 * and enables both key handles. This needs postCreate to have created the header and the
	 * handles.
	 */
	public void onActivatePage() {
		if (!fActive) {
			fActive = true;
			PlanEditorTab currentTab = getCurrentTab();
			if (currentTab != null)
				currentTab.onActivateTab();
			fSaveManager.addUnsavedChangesStateListener(fHeader.getSaveAction().getUnsavedChangesStateListener());
			fOnCtrlSHandle.activate();
			fOnCtrlShiftRHandle.activate();
		}
	}

	/**
	 * Undoes onActivatePage step by step, in the same order.
	 */
	public void onDeactivatePage() {
		if (fActive) {
			fActive = false;
			PlanEditorTab currentTab = getCurrentTab();
			if (currentTab != null)
				currentTab.onDeactivateTab();
			fSaveManager.removeUnsavedChangesStateListener(fHeader.getSaveAction().getUnsavedChangesStateListener());
			fOnCtrlSHandle.deactivate();
			fOnCtrlShiftRHandle.deactivate();
		}
	}

	public boolean isDirty() {
		return fSaveManager.hasUnsavedChanges();
	}

	public boolean isOnDemand() {
		// the whole plan editor, with all its tabs, follows the global on-demand setting
		return PlanningUtil1.onDemand;
	}

	/**
	 * For a new plan, the header first starts editing the plan name. The options are then stored
	 * and the matching tab is selected.
	 */
	public void setViewOptions(IWorkspaceAction.ActionParams options) throws IPage.InvalidOptionsException {
		if (getPlanRecord().isNew()) {
			fHeader.startEditingPlanName();
		}
		PlanViewOptions viewOptions = (PlanViewOptions) options;
		this.fViewOptions = viewOptions;
		applyTab(viewOptions);
	}

	/**
	 * Selects the tab named by viewOptions.page and falls back to the first tab when no page is
	 * given or no tab has become current. It then passes the options to the current tab. Example:
	 * page "x" with no tab "x" and nothing shown yet leaves fCurrentTabId null, so the first tab
	 * is shown instead.
	 */
	private void applyTab(PlanViewOptions viewOptions) {
		// Nothing to do before tabs exist; onPlanEditorResult calls this again after creating
		// them.
		if (fTabWidgets == null || fTabWidgets.length == 0) {
			return;
		}

		String tabId = viewOptions.page;
		if (tabId != null) {
			setCurrentTab(tabId);
		}
		if ((tabId == null || fCurrentTabId == null) && fTabWidgets.length > 0) {
			setCurrentTab(fTabWidgets.get(0).getId());
		}
		PlanEditorTab currentTab = getCurrentTab();
		if (currentTab != null) {
			currentTab.applyViewOptions(viewOptions);
		}
	}

	public IWorkspaceAction.ActionParams getViewOptions() {
		return fViewOptions;
	}
	
	public String getPageLabel() {
		return getPlanRecord().getLabel();
	}
	
	/**
	 * Merges the previous options into the new ones, stores the result and replaces the browser
	 * location with the matching plan view URI, so the page navigates without adding a history
	 * entry. Example: old {planMode: m, page: a} and new {page: b} give {page: b, planMode: m}.
	 */
	public void updateViewOptions(PlanViewOptions viewOptions) {
		// copy over existing viewOptions params if new ones are missing them
		String[] names = Properties.getPropertyNames(fViewOptions);
		for (String name : names) {
			// Only properties that are undefined on the new object are copied. A property
			// explicitly set to null stays null.
			if (Properties.getProperty(viewOptions, name) == Undefined.VALUE()) {
				Object value = Properties.getProperty(fViewOptions, name);
				Properties.setProperty(viewOptions, name, value);
			}
		}
		fViewOptions = viewOptions;
		// The URI is built from fViewOptions after the merge, so it includes the inherited
		// properties.
		String action = PlanningUtil.getPlanViewURI(getPlanHandle().getItemId(), fViewOptions);
		BrowserEnvironment.window.location.replace(action);
	}
	
	public <T> T getService(Class<T> service) {
		return fServiceProvider.getService(service);
	}
	
	public SavePlanAction getSaveAction() {
		return fHeader.getSaveAction();
	}
	
	public SaveManager getSaveManager() {
		return fSaveManager;
	}
	
	public RefreshManager getRefreshManager() {
		return fRefreshManager;
	}
	
	public IUIItemHandle<IPlanMode>[] getPlanModes() {
		return fPlanModes;
	}

	/**
	 * Once a model is loaded, its resolved plan's record wins. Before that, and while a reload is
	 * in progress, the stored record is used.
	 */
	public IPlanRecord getPlanRecord() {
		if (fPlanModel != null) {
			return ((IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
		}
		return fPlanRecord;
	}

	public IPlanModel getPlanModel() {
		return fPlanModel;
	}
	
	public IUIItemHandle<IPlanRecord> getPlanHandle() {
		// A fresh handle is built on every call from the current record's item id, so it follows
		// record changes.
		return UIItemHandle.stateHandleFrom(ItemType.PlanRecord, getPlanRecord().getItemId(), null);
	}
	
	/**
	 * Registered listeners hear about reloads and refreshes, but not about the first load.
	 */
	public void addReloadListener(IPlanLoadListener handler) {
		fLoadListeners.addListener(handler);
	}
	
	public void removeReloadListener(IPlanLoadListener handler) {
		fLoadListeners.removeListener(handler);
	}
	
	/**
	 * Calls the listener with the model: immediately if it is already loaded, otherwise after a
	 * load started here has finished initializing.
	 */
	public void withPlanModel(IPlanLoadListener listener) {
		IPlanLoadListener[] listeners = new IPlanLoadListener[] { listener };
		doLoadPlanModel(listeners, null);
	}

	/**
	 * Full reload: stores the new record, warns registered listeners, clears the current model and
	 * asks the plan model manager to refresh. The callback here does not install the new model.
	 * The refresh dispatcher added in onPlanModeLoaded calls changePlanModel for it, and this
	 * callback only re-checks the owner's category configuration.
	 */
	public void reloadPlanModel(IPlanRecord newPlanRecord) {
		// the record may have been updated, keep it
		fPlanRecord = newPlanRecord;
		// remember as local final variable, as this is used in async processing
		final PlanEditor editor = this;

		// notify listeners prior to reloading (now we can call updatePlanModel)
		for (IPlanLoadListener listener : fLoadListeners.getListeners()) {
			listener.onBeforePlanLoad();
		}
		// clear plan model, so it can not be used in the meantime
		changePlanModel(null);
		// since all editors listen, get a new plan model and push it out to all editors        
		IFuture.IResultCallback<Object> errHandler = new IFuture.IResultCallback<Object>() {
			@Override
			public void call(Object exception) {
				handleError(exception);
			}
		};
		
		IFuture.IResultCallback<IPlanModel> callBack = new IFuture.IResultCallback<IPlanModel>() {
			@Override
			public void call(final IPlanModel newModel) {
				Future<IProcessArea, Object> future = new Future<IProcessArea, Object>();
				future.setCallback(new IFuture.IResultCallback<IProcessArea>() {
					@Override
					public void call(IProcessArea processArea) {
						final String label = processArea.getLabel();
						// If the configuration is invalid, show the warning and keep its handle;
						// if it is valid again, hide a warning left over from an earlier load.
						if (!isValidConfiguration(newModel)) {
							fInvalidConfigHandle = editor.addInvalidConfigurationError(label);
						} else if (fInvalidConfigHandle != null) {
							fMessageService.hideMessage(fInvalidConfigHandle, false);
						}
					}
				});
				// The owner's process area is resolved only to obtain its label for the warning
				// text.
				fPlanningClient.getItemStore().withItem(fPlanRecord.getOwner(), future, new Flag[0]);
			}
		};
		// The error handler and the success callback are bundled with a progress monitor into the
		// future handed to the manager.
		final IFuture<IPlanModel, Object> onPlanModel = Future.<IPlanModel, Object>newInstance(callBack, errHandler, new ProgressMonitor());
		IWorkspaceAction.ActionParams params = getViewOptions();
		String planViewId = (String) Properties.getProperty(params, PLAN_MODE_PARAM);
		// An on-demand refresh also re-reads the configuration, so the tab set is reconciled
		// through onTabDescriptors.
		if (PlanningUtil1.onDemand) {
			PlanModelDataWorker.IPlanModelDataRequest[] planModelDataRequests = getPlanModelDataRequestsForRefresh();
			fPlanModelManager.refresh(getPlanHandle(), planViewId, planModelDataRequests, onPlanModel);
		} else {
			fPlanModelManager.refresh(getPlanHandle(), planViewId, null, onPlanModel);
		}
	}
	
	/**
	 * An invalid configuration replaces all tabs with a status tab; any other error is shown as an
	 * error message.
	 */
	public void handleError(Object error) {
		if (error instanceof InvalidConfigurationException) {
			handleInvalidConfigurationException((InvalidConfigurationException)error);
		} else {
			fMessageService.showMessage(StatusUtil.error(error));
		}
	}

	/**
	 * Builds the requests for an on-demand refresh: a configuration request whose result updates
	 * the tabs in place, and a plan-items request that fills the manager.
	 */
	private PlanModelDataWorker.IPlanModelDataRequest[] getPlanModelDataRequestsForRefresh() {
		PlanModelDataWorker.IPlanModelDataRequest[] requests = JSArrays.create();
		IWorkspaceAction.ActionParams params = getViewOptions();
		String planViewId = (String) Properties.getProperty(params, PlanEditor.PLAN_MODE_PARAM);
		IFuture.IResultCallback<PlanEditorResultDTO> onPlan2 = new IFuture.IResultCallback<PlanEditorResultDTO>() {
			@Override
			public void call(PlanEditorResultDTO result) {
				onTabDescriptors(readTabDescriptors(result));
			}
		};
		JSArrays.push(requests, new PlanModelDataRequests.GetPlanEditorConfigurationRequest(getPlanHandle(), planViewId, 33, onPlan2));
		JSArrays.push(requests, new PlanModelDataRequests.GetPlanItemsRequest(fPlanModelManager, getPlanHandle(), planViewId, 33));
		return requests;
	}

	/**
	 * Load the plan model if not already loaded
	 * @param listeners A set of listeners to notify once the plan model has been loaded or already present
	 * @return Whether the plan model has been scheduled for loading
	 */
	private boolean doLoadPlanModel(final IPlanLoadListener[] listeners, final PlanModelDataWorker.IPlanModelDataRequest[] planModelDataRequests) {
		// already loaded, notify and return
		if (fPlanModel != null)
		{
			// With a model already loaded, the listeners are called synchronously, and false tells
			// the caller that no load was scheduled.
			for (IPlanLoadListener listener : listeners) {
				listener.onPlanLoaded(fPlanModel);
			}
			return false;
		}
		
		// The load starts inside the progress service so that progress is shown while the request
		// runs.
		IProgressService service = getService(IProgressService.class);
		return service.runWithProgress(new IProgressRunnable<Boolean, RuntimeException>(){
			public Boolean run(IProgressMonitor monitor) throws RuntimeException {
				IFuture.IResultCallback<Object> errHandler = new IFuture.IResultCallback<Object>() {
					@Override
					public void call(Object exception) {
						handleError(exception);
					}
				};
				IFuture.IResultCallback<IPlanModel> callBack = new IFuture.IResultCallback<IPlanModel>() {
					@Override
					public void call(IPlanModel planModel) {
						onPlanModeLoaded(planModel, listeners);
					}
				};
				// Success goes to onPlanModeLoaded together with the one-shot listeners; failure
				// goes to handleError.
				IFuture<IPlanModel, Object> onPlanModelLoaded = Future.<IPlanModel, Object>newInstance(callBack, errHandler, new ProgressMonitor());
				// load the plan model while the progress is shown, then initialize it and notify the listeners
				IUIItemHandle<IPlanRecord> planHandle = UIItemHandle.itemHandleFor(getPlanRecord());
				// Explicit requests, from the constructor in on-demand mode, go through load2.
				// Otherwise load is given the plan mode from the current view options.
				if (planModelDataRequests != null) {
					return fPlanModelManager.load2(planHandle, planModelDataRequests, onPlanModelLoaded);
				} else {
					 IWorkspaceAction.ActionParams params = getViewOptions();
					 // When no view options are set yet, the plan mode id is null rather than read
					 // from a missing object.
					 String planViewId = params != null ? (String) Properties.getProperty(params, PLAN_MODE_PARAM) : null;
					 return fPlanModelManager.load(planHandle, planViewId, onPlanModelLoaded);
				}
			}
		});
	}

	/**
	 * Initializes the new model with the plan categories root before publishing it, so tabs
	 * already see categories when they are notified. After initialization it registers the refresh
	 * dispatcher once, installs the model, calls the one-shot listeners and checks the category
	 * configuration.
	 */
	private void onPlanModeLoaded(final IPlanModel planModel, final IPlanLoadListener[] listeners) {
		// next initialize asynchronously with hierarchy parts first, call listeners
		Future<Void, Object> onPlanModelInit = new Future<Void, Object>();
		onPlanModelInit.setCallback(new IFuture.IResultCallback<Void>() {
			@Override
			public void call(Void result) {
				// establish listener for plan model refresh, after first time plan model is loaded
				if (fPlanModelRefreshDispatcher == null) {
					fPlanModelRefreshDispatcher = new PlanModelManager.IPlanModelRefreshListener() {
						// Handles models pushed by the manager. The model is installed before the
						// registered listeners run, so getPlanModel already returns the new model
						// inside onPlanLoaded.
						public boolean onPlanModel(IPlanModel oldPlanModel, IPlanModel newPlanModel) {
							// NOTE: we need to establish the new plan model, before we can notify any listeners!
							changePlanModel(newPlanModel);
							// refresh notification of plan changed
							IPlanLoadListener[] listeners = fLoadListeners.getListeners();
							for (int i = 0; i < listeners.length; i++) {
								listeners[i].onPlanLoaded(newPlanModel);
							}
							return true;
						}
					};
					// Registered under the plan handle that is current at that moment; destroy
					// removes it using the then-current handle.
					fPlanModelManager.addRefreshListener(getPlanHandle(), fPlanModelRefreshDispatcher);
				}

				// establish new plan model, so that it can be used by tab when listeners are notified
				changePlanModel(planModel);
				// refresh notification of plan changed
				for (IPlanLoadListener listener : listeners) {
					// fPlanModel is passed rather than the parameter; the two are the same after
					// changePlanModel.
					listener.onPlanLoaded(fPlanModel);
				}
                // check whether the plan owner has categories -- if it does not, we are missing the right configuration for this plan and need to highlight this to the user
                Future<IProcessArea, Object> future = new Future<IProcessArea, Object>();
                future.setCallback(new IFuture.IResultCallback<IProcessArea>() {
					@Override
					public void call(IProcessArea processArea) {
                        String label = processArea.getLabel();
                        // This check only shows the warning; unlike the check in reloadPlanModel,
                        // it never hides an earlier one.
                        if (!isValidConfiguration(planModel)) {
                            fInvalidConfigHandle = addInvalidConfigurationError(label);
                        }
					}
				});
                fPlanningClient.getItemStore().withItem(fPlanRecord.getOwner(), future, new Flag[0]);
			}
		});
		// The model itself is the only element initialized, and only for the categories root
		// attribute. The future above runs once that step completes.
		planModel.initialize(new IPlanningAttributeIdentifier[] { IResolvedPlan.PLAN_CATEGORIES_ROOT },
				new IPlanElement[] { planModel },
				onPlanModelInit, new Flag[0]);
	}
	
	private boolean isValidConfiguration(IPlanModel planModel) {
        // a project area owner is always valid; otherwise the root category must not be the "Unassigned" one
        boolean ownerIsProjectArea = fPlanRecord.getOwner().getItemId() == fPlanRecord.getProjectArea().getItemId();
        if(ownerIsProjectArea) {
            return true;
        } else {
        	// For a team area owner, the configuration is valid only if the resolved plan's root
        	// category is not the unassigned one.
        	IResolvedPlan resolvedPlan = (IResolvedPlan)planModel.getAdapter(IResolvedPlan.class);
            return !resolvedPlan.getRootCategory().isUnassigned();
        }
	}
	
	/**
	 * Shows a warning that names the owner's area and links to the project area editor. The
	 * returned handle lets a later valid reload hide it.
	 */
	private IMessageService.MessageHandle addInvalidConfigurationError(String label) {
        String errorMessage = NLS.bind("There are no categories associated with the team area '${0}'.", 
                label);
        return fMessageService.showMessage(StatusUtil.messageWithWarning(
                NLS.bind("${0} Use the <a href='${1}'>Project Area Editor</a> to associate work item categories with the team or project area and refresh the editor.", errorMessage, BuildArtifactUrlHelpers.projectAreaUrl(fPlanRecord.getProjectArea(), null))
        ));
	}
	
	/**
	 * Drops every tab, shows one status tab carrying the error message plus a link to the project
	 * area editor, and selects that tab.
	 */
	private void handleInvalidConfigurationException(InvalidConfigurationException error) {
		removeAllTabs();

		// provide help to user how to resolve this while retaining the error details
        String message = NLS.bind("${0} Use the <a href='${1}'>Project Area Editor</a> to associate work item categories with the team or project area and refresh the editor.", error.getMessage(), 
        		BuildArtifactUrlHelpers.projectAreaUrl(fPlanRecord.getProjectArea(), null));
        Status status = new Status(Severity.INFO, message, error);
        
		// create a special tab instead
		TabDescriptor descriptor = StatusTab.getDescriptor("Error...", status); //$NON-NLS-1$
        addTab(new PlanEditorTab(
				new PlanEditorTab.PlanEditorTabAttrs(
						descriptor,this)));

		// setCurrentTab deactivates the previous tab only if its id still resolves, and after
		// removeAllTabs it no longer does.
		setCurrentTab(descriptor.id);
	}

	/**
	 * Moves the four model listeners from the old model to the new one. Detaching clears each
	 * field, so the attach step creates fresh listeners bound to the new model. Passing null only
	 * detaches, and passing the current model again does nothing, so listeners are never attached
	 * twice.
	 */
	protected void changePlanModel(IPlanModel newPlanModel) {
		if (fPlanModel == newPlanModel) {
			return;
		}
		if (fPlanModel != null) {
			if (fPlanModelChangeListener != null) {
				fPlanModel.removeListener(fPlanModelChangeListener);
				fPlanModelChangeListener = null;
			}
			if (fStoreChangeListener != null) {
				fPlanModel.removeListener(fStoreChangeListener);	
				fStoreChangeListener = null;
			}
			if (fWorkItemSaveRunnableMgr != null) {
				fPlanModel.removeListener(fWorkItemSaveRunnableMgr);
				// The save-runnable manager is disposed as well as detached, unlike the other
				// three listeners.
				fWorkItemSaveRunnableMgr.dispose();
				fWorkItemSaveRunnableMgr = null;
			}
			if (fElementCreationListener != null) {
				fPlanModel.removeCreationListener(fElementCreationListener);
				fElementCreationListener = null;
			}
		}
		fPlanModel = newPlanModel;
		if (fPlanModel != null) {
			if (fPlanModelChangeListener == null) {
				fPlanModelChangeListener = new PlanLinkChangeListener(fPlanModel, getSaveManager());
				fPlanModel.addListener(fPlanModelChangeListener);
			}
			if (fStoreChangeListener == null) {
				fStoreChangeListener = new StoreChangeListener(fPlanModel, getSaveManager());
				fPlanModel.addListener(fStoreChangeListener);
			}
			if (fWorkItemSaveRunnableMgr == null) {
				fWorkItemSaveRunnableMgr = new WorkItemSaveRunnableManager(getSaveManager(), fPlanModel, this);
				fPlanModel.addListener(fWorkItemSaveRunnableMgr);
			}
			if (fElementCreationListener == null) {
				fElementCreationListener = new IPlanElementCreationListener() {
					public IPlanningAttributeIdentifier[] beforePlanElementCreation(ItemType itemType) {
						// New elements are created with the union of the attributes that all tabs
						// depend on, computed at creation time.
						return getDependentAttributes();
					}
				};
				fPlanModel.addCreationListener(fElementCreationListener);
			}
		}
	}

	/**
	 * Looks up the dojo utility object by name at call time and calls its getPlanViewURI with the
	 * record id and the options. addTab uses the result for tab links.
	 */
	String getPlanViewUrl(PlanViewOptions viewOptions) {
		return (String) Functions.callDirect(dojo.getObject("com.ibm.team.apt.web.client.util"), "getPlanViewURI", new Object[] { getPlanRecord().getItemId(), viewOptions }); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Creates the clickable TabWidget that links to the plan view for this tab's page, appends it
	 * to the tab strip and records the tab. Its content is not shown until setCurrentTab.
	 */
	public void addTab(PlanEditorTab planEditorTab) {
		Object value = planEditorTab.getParameter(UA_KEY);
		// The uaKey is turned into a string only when present; otherwise the widget gets null.
		String strUaKey = null;
		if (value != null)
			strUaKey = String.valueOf(value); 	// get into JS-string for identity compare
		
		TabWidget tab = new TabWidget(new TabWidget.TabWidgetParams(planEditorTab.getLabel(), getPlanViewUrl(new PlanViewOptions().page(planEditorTab.getId())))
											.uaKey(strUaKey));
		ftTabContainerElement.appendChild(tab.domNode);
		planEditorTab.setTabWidget(tab);
		fTabWidgets.push(planEditorTab);
	}
	
	/**
	 * Empties the list from the front, destroying each tab in order.
	 */
	public void removeAllTabs() {
		if (fTabWidgets == null) {
			return;
		}
		while (fTabWidgets.length != 0) {
			PlanEditorTab tab = fTabWidgets.shift();
			tab.destroy(false);
		}
	}

	/**
	 * Destroys the tab's TabWidget, removes the tab from the list and selects a neighbour.
	 * Example: with tabs [a, b, c], removing b selects c, removing c selects b, and removing the
	 * only tab selects nothing.
	 */
	public void removeTab(PlanEditorTab planEditorTab) {
		if (fTabWidgets == null) {
			return;
		}
		TabWidget tab = planEditorTab.getTabWidget();
		tab.destroy(false);
		int tabIndex = fTabWidgets.indexOf(planEditorTab);
		// The tab must be in the list; the assert records this precondition before the index is
		// used.
		assert (tabIndex != -1);
		// select the following tab, or the preceding one if the removed tab was the last
		String nextTabId = null;
		if (fTabWidgets.length > tabIndex + 1) {
			nextTabId = fTabWidgets.get(tabIndex + 1).getId();
		} else if (tabIndex > 0) {
			nextTabId = fTabWidgets.get(tabIndex - 1).getId();
		}
		// The neighbour's id is captured before the splice, while the indices still match.
		fTabWidgets.splice(tabIndex, 1);
		if (nextTabId != null) {
			setCurrentTab(nextTabId);
		}
	}

	/**
	 * Deactivates the previous tab, swaps the content element's children for the new tab's DOM and
	 * activates the new tab. It returns false when no tab has the id, and true without changes
	 * when the id is already current.
	 */
	private boolean setCurrentTab(String tabId) {
		assert (tabId != null);
		if (fCurrentTabId != tabId) {
			if (fCurrentTabId != null) {
				PlanEditorTab oldTabWidget = getTabById(fCurrentTabId);
				if (oldTabWidget != null) {
					oldTabWidget.onDeactivateTab();
				}
			}
			PlanEditorTab tabWidget = getTabById(tabId);
			if (tabWidget == null) {
				return false;
			}
			DomUtil.replaceChildren(tabWidget.domNode, ftTabContentElement);
			// fCurrentTabId is set before onActivateTab, so getCurrentTab already returns the new
			// tab during activation.
			fCurrentTabId = tabId;
			tabWidget.onActivateTab();
		}
		return true;
	}
	
	public PlanEditorTab getCurrentTab() {
		return fCurrentTabId != null ? getTabById(fCurrentTabId) : null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.jdojo.dijit._Widget#postCreate()
	 */
	public void postCreate() {
		// Runs after the template is built. It places the header into its element, then registers
		// key-down handlers that trigger save on Ctrl+S and refresh on Ctrl+Shift+R (Cmd on Mac),
		// each only when the header's action can handle it.
		super.postCreate();
		
		PlanEditorHeader.PlanEditorHeaderParams headerAttrs = new PlanEditorHeader.PlanEditorHeaderParams();
		headerAttrs.fPlanEditor = this;
		fHeader = new PlanEditorHeader(headerAttrs);
		// Position.only replaces anything already inside the header element.
		dojo.place(fHeader.domNode, ftHeaderElement, dojo.Position.only);
		
		// subscribe to ctrl+s and ctrl+shift+r for all plan editor pages to save and refresh
		fOnCtrlSHandle = 
			((IKeyBindingService)Platform.getInstance().getService(IKeyBindingService.class)).registerKey
				(KEY_CODE_FOR_S, KeyboardEventType.KEY_DOWN, new IKeyBindingService.IKeyListener() {
					public void handle(KeyboardEvent event) {
						boolean ctrlOrMetaKey = (dojo.isMac()) ? event.metaKey : event.ctrlKey; 
						if (ctrlOrMetaKey) {
							// The browser's own shortcut is prevented as soon as the modifier
							// matches, even when the save action cannot run.
							event.preventDefault();
							IAction saveAction = fHeader.getSaveAction();
							if (saveAction != null && saveAction.canHandle()) {
								saveAction.handle();
							}
						}
					}
			});
		fOnCtrlShiftRHandle =
			((IKeyBindingService)Platform.getInstance().getService(IKeyBindingService.class)).registerKey
				(KEY_CODE_FOR_R, KeyboardEventType.KEY_DOWN, new IKeyBindingService.IKeyListener() {
					public void handle(KeyboardEvent event) {
						boolean ctrlOrMetaKey = (dojo.isMac()) ? event.metaKey : event.ctrlKey; 
						// Shift is required, so a plain Ctrl+R is left to the browser.
						if (ctrlOrMetaKey && event.shiftKey) {
							event.preventDefault();
							IAction refreshAction = fHeader.getRefreshAction();
							if (refreshAction != null && refreshAction.canHandle()) {
								refreshAction.handle();
							}

						}
					}
			});
	}
	
	/**
	 * Creates one tab per descriptor in the given sorted order; no tab is selected here.
	 */
	private void createTabs(TabDescriptor[] tabDescriptors) {		
		for (TabDescriptor tabDescriptor : tabDescriptors) {
			PlanEditorTab planEditorTab = new PlanEditorTab(new PlanEditorTab.PlanEditorTabAttrs(tabDescriptor, this));
			addTab(planEditorTab);
		}
	}
	
	/**
	 * Reconciles the tab list with a new set of descriptors by id. Tabs whose id is gone are
	 * removed, new ids get tabs appended at the end with the current view options, and existing
	 * tabs are kept. Example: tabs [a, b] and descriptors [b, c] remove a, keep b and add c; if a
	 * was current, b becomes current.
	 */
	private void onTabDescriptors(TabDescriptor[] newTabDescriptors) {
        PlanEditorTab currentTab = getCurrentTab();
        String currentTabId =  currentTab != null ? currentTab.getId() : null;

        JSSet newTabIds = new JSSet();
        for (TabDescriptor newTab : newTabDescriptors) {
        	newTabIds.add(newTab.id);
		}
        JSSet oldTabIds = new JSSet();
        PlanEditorTab[] removeTabs = JSArrays.create();
        for (int i = 0; i < fTabWidgets.length; i++) {
        	PlanEditorTab tab = fTabWidgets.get(i);
        	if (!newTabIds.contains(tab.getId())) {
        		JSArrays.push(removeTabs, tab);
        	} else {
        		oldTabIds.add(tab.getId());
        	}
        }
        for (PlanEditorTab tab : removeTabs) {
			removeTab(tab);
			tab.destroy(false);
		}
        for (TabDescriptor tabDescriptor : newTabDescriptors) {
        	if (!oldTabIds.contains(tabDescriptor.id)) {
        		PlanEditorTab planEditorTab = new PlanEditorTab(new PlanEditorTab.PlanEditorTabAttrs(tabDescriptor, this));
        		// New tabs receive the current view options before they are added, because no
        		// applyTab call follows for them.
        		planEditorTab.applyViewOptions(fViewOptions);
        		addTab(planEditorTab);
        	}        	
		}
    	
        // With no descriptors the selection step is skipped.
        if (newTabDescriptors.length == 0) {
        	return;
        }
        // The previous tab stays selected if it survived; otherwise the first descriptor's tab is
        // selected.
        if (currentTabId == null || !newTabIds.contains(currentTabId)) {
        	currentTabId = newTabDescriptors[0].id;
        }

    	setCurrentTab(currentTabId);
	}
	
	/**
	 * Fetches the plan configuration again by record id and reconciles the tabs through
	 * onTabDescriptors. Errors are shown as plain messages, without the invalid-configuration
	 * handling used elsewhere.
	 */
	public void reloadTabs() {
		IFuture.IResultCallback<TeamRepositoryExceptionData> errHandler = new IFuture.IResultCallback<TeamRepositoryExceptionData>() {
			@Override
			public void call(TeamRepositoryExceptionData result) {
				fMessageService.showMessage(StatusUtil.error(result));
			}};
		IFuture<PlanEditorResultDTO, TeamRepositoryExceptionData> handleFuture = new Future<PlanEditorResultDTO, TeamRepositoryExceptionData>();
		handleFuture.setErrCallback(errHandler);
		handleFuture.setCallback(new IFuture.IResultCallback<PlanEditorResultDTO>() {
			@Override
			public void call(PlanEditorResultDTO planEditorResultDTO) {
				onTabDescriptors(readTabDescriptors(planEditorResultDTO));
			}
		} );

		// The plan mode is not passed, as in the non on-demand initial fetch.
		PlanningClient2.getInstance().fetchPlan(fPlanRecord.getItemId(), handleFuture);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.jdojo.dijit._Widget#destroy(boolean)
	 */
	public void destroy(boolean preserveDom) {
		// The page must be deactivated first. Teardown runs through the save manager, the refresh
		// dispatcher, model disposal through the manager, the header, the tabs, and then the key
		// handles and the widget itself.
		assert !fActive;
		fSaveManager.dispose();
		if (fPlanModelRefreshDispatcher != null) {
			fPlanModelManager.removeRefreshListener(getPlanHandle(), fPlanModelRefreshDispatcher);
		}
		if (fPlanModel != null) {
			// The model is disposed through the manager that loaded it, not through the model
			// itself.
			fPlanModelManager.dispose(fPlanModel);
		}
		fHeader.destroy(preserveDom);
		fHeader = null;
		for (int tabIndex = 0; tabIndex < fTabWidgets.length; tabIndex++) {
			PlanEditorTab tab = fTabWidgets.get(tabIndex);
			tab.destroy(false);
		}
		// Setting this to null makes the later tab removal methods return early.
		fTabWidgets = null;
		fOnCtrlSHandle.deregister();
		fOnCtrlShiftRHandle.deregister();
		super.destroy(preserveDom);
	}
	
	/**
	 * Linear search comparing ids by identity; returns null if no tab matches.
	 */
	private PlanEditorTab getTabById(String tabId) {
		for (int tabIndex = 0; tabIndex < fTabWidgets.length; tabIndex++) {
			if (fTabWidgets.get(tabIndex).getId() == tabId)
				return fTabWidgets.get(tabIndex);
		}
		return null;
	}

	/**
	 * Collects descriptors from three sources: the result's dynamic tabs, the staticTab elements
	 * of the planEditorTab extension point and the result's contributed tabs. It then sorts them
	 * by ascending priority, breaking ties by label. Example: priority 50 "Plan", 100 "B" and 100
	 * "A" sort as Plan, A, B.
	 */
	private TabDescriptor[] readTabDescriptors(PlanEditorResultDTO plan) {
		TabDescriptor[] result = new TabDescriptor[0];
		for (PlanEditorTabContributionDTO dto : plan.dynamicTabs) {
			TabDescriptor tabDescriptor = fromDto(dto);
			JSArrays.push(result, tabDescriptor);
		}
		ExtensionRegistry registry = RegistryFactory.getRegistry();
		ExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.team.apt.web.ui.planEditorTab"); //$NON-NLS-1$
		assert(extensionPoint != null);
		Extension[] extensions = extensionPoint.getExtensions();
		for (Extension extension : extensions) {
			ConfigurationElement[] staticTabs = extension.getConfigurationElements();
			for (ConfigurationElement staticTab : staticTabs) {
				if ("staticTab".equals(staticTab.getName())) { //$NON-NLS-1$
					TabDescriptor tabDescriptor = new TabDescriptor();
					tabDescriptor.id = staticTab.getAttribute("id"); //$NON-NLS-1$
					tabDescriptor.label = staticTab.getAttribute("name"); //$NON-NLS-1$
					tabDescriptor.iconURL = staticTab.getAttribute("icon"); //$NON-NLS-1$
					tabDescriptor.widgetClass = staticTab.getAttribute("implementation"); //$NON-NLS-1$
					// A static tab without a priority attribute gets 100.
					tabDescriptor.priority = BrowserEnvironment.parseInt(staticTab.getAttribute("priority") != null ? staticTab.getAttribute("priority") : "100"); //$NON-NLS-1$ //$NON-NLS-2$
					tabDescriptor.parameters = new JSMap<Object>();
					for (ConfigurationElement parameter : staticTab.getChildren()) {
						// Only child elements named parameter become entries, keyed by their key
						// attribute.
						if ("parameter".equals(parameter.getName())) { //$NON-NLS-1$
							tabDescriptor.parameters.put(parameter.getAttribute("key"), parameter.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					JSArrays.push(result, tabDescriptor);
				}
			}
		}	
		PlanEditorTabContributionDTO[] contributedTabs = plan.contributedTabs;
		if (contributedTabs != null) {
			for (PlanEditorTabContributionDTO tab : contributedTabs) {
				TabDescriptor tabDescriptor = fromDto(tab);
				JSArrays.push(result, tabDescriptor);
			}
		}
		
		// sort by priority
		JSArrays.sort(result, new JSArrays.IComparator<TabDescriptor>() {
			public int compare(TabDescriptor left, TabDescriptor right) {
				if (left.priority != right.priority) {
					// The difference of the two priorities: a negative value puts left first.
					return left.priority - right.priority;
				}
				// order by tab name otherwise
				return left.label.compareTo(right.label);
			}
		});
	
		return result;
	}

	/**
	 * Copies a tab contribution DTO into a descriptor. parameters always starts as an empty map
	 * and stays empty when the DTO has none, so callers can call get on it safely.
	 */
	private static TabDescriptor fromDto(PlanEditorTabContributionDTO tab) {
		TabDescriptor tabDescriptor = new TabDescriptor();
		tabDescriptor.id = tab.id;
		tabDescriptor.label = tab.name;
		tabDescriptor.iconURL = tab.iconURL;
		tabDescriptor.widgetClass = tab.implementation;
		tabDescriptor.priority = tab.priority;
		tabDescriptor.parameters = new JSMap<Object>();
		if (tab.parameters == null) {
			return tabDescriptor;
		}
		for (ParameterDTO parameter : tab.parameters) {
			tabDescriptor.parameters.put(parameter.key, parameter.value);
		}
		return tabDescriptor;
	}

	/**
	 * Saving is delegated to the save manager, which reports through the given result.
	 */
	public void savePlan(ISaveResult result) {
		fSaveManager.save(result);
	}

	/**
	 * Union of every tab's dependent attributes, deduplicated by attribute id; for a repeated id,
	 * the instance from the later tab is kept. The creation listener uses it so that new elements
	 * get these attributes.
	 */
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		JSMap<IPlanningAttributeIdentifier> allDependentAttributes = new JSMap<IPlanningAttributeIdentifier>();
		for (int tabIndex = 0; tabIndex < fTabWidgets.length; tabIndex++) {
			PlanEditorTab planEditorTab = fTabWidgets.get(tabIndex);
			IPlanningAttributeIdentifier[] dependentAttributes = planEditorTab.getDependentAttributes();
			if (dependentAttributes != null) {
				for (IPlanningAttributeIdentifier attr : dependentAttributes) {
					allDependentAttributes.put(attr.getId(), attr);
				}
			}
		}
		JSArray<IPlanningAttributeIdentifier> result = JSArray.<IPlanningAttributeIdentifier>create();
		String[] attrKeys = allDependentAttributes.keys();
		for (int i = 0; i < attrKeys.length; i++) {
			result.push(allDependentAttributes.get(attrKeys[i]));			
		}
		// The order follows the map's key order, not tab order.
		return (IPlanningAttributeIdentifier[]) result.toArray();
	}

	/**
	 * Keeps the stored record current and, once a model is loaded, updates the model's item too.
	 * This relies on the model being a PlanModel.
	 */
	public void updatePlanModel(IPlanRecord record) {
		// always keep record up to date
		fPlanRecord = record;
		// also pass update through to model
		if (fPlanModel != null) {
			((PlanModel)fPlanModel).updateItem(record);
		}
	}
	
	/**
	 * @return Summary model of the plan header, or null if there is no header.
	 */
	public SummaryWidget.SummaryModel getSummaryModel() {
		// The header is null before postCreate and after destroy.
		if (fHeader != null) {
			return fHeader.getSummaryModel();
		}
		return null;
	}
}
