/*
 * Runs the plan editor page as a templated Dojo widget. It loads the editor configuration and the
 * plan model through the planning client, turns the configuration into sorted tab descriptors and
 * builds one tab per descriptor, then picks the visible tab from the view options. In on-demand
 * mode the constructor sends a configuration request and an items request as one batch with the
 * model load. Otherwise it fetches the plan, and a tab parameter can start a parallel model
 * prefetch. The current plan model is shared state: changePlanModel moves the change, store,
 * save-runnable and creation listeners to each new model, and a refresh listener registered with
 * the model manager swaps in refreshed models. Activating the page switches on the current tab,
 * the save action's unsaved-changes listener and the Ctrl/Cmd+S and Ctrl/Cmd+Shift+R bindings;
 * postCreate registers these bindings and destroy deregisters them.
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
import com.ibm.team.apt.api.common.process.IProjectArea;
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
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.web.ui.Platform;
import com.ibm.team.rtc.foundation.web.ui.service.IKeyBindingService;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;
import com.ibm.team.rtc.foundation.web.ui.widgets.TabWidget;
import com.ibm.team.workitem.web.client.internal.rest.InvalidConfigurationException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

public class PlanEditor extends _Widget implements _Templated, IModifiablePage, IServiceProvider, IPlanningAttributeDependent, IPlanEditor {

	/**
	 * View-options property that holds the plan mode id; its value is passed to the configuration,
	 * item and load requests.
	 */
	private static final String PLAN_MODE_PARAM = "planMode"; //$NON-NLS-1$
	/**
	 * Tab parameter whose value, converted to a string, is handed to the tab's TabWidget as its
	 * uaKey.
	 */
	private static final String UA_KEY = "uaKey"; //$NON-NLS-1$
	/**
	 * Tab parameter that, when its string form equals "true" on the tab named by the view options,
	 * starts a model load while tabs are being created; this applies only outside on-demand mode.
	 */
	private static final String PREFETCH_PLAN_MODEL_PARAM = "planModel.prefetch";//$NON-NLS-1$
	private final IServiceProvider fServiceProvider;

	/**
	 * Key code of the S key, bound in postCreate to save while Ctrl (Cmd on Mac) is held.
	 */
	private static final int KEY_CODE_FOR_S= 83;
	/**
	 * Key code of the R key, bound in postCreate to refresh while Ctrl/Cmd and Shift are held.
	 */
	private static final int KEY_CODE_FOR_R= 82;
	
	/**
	 * Load callbacks. Listeners added through addReloadListener are told before reloadPlanModel
	 * detaches the model, and again whenever a refresh delivers a new model. Per-call listeners
	 * get only onPlanLoaded.
	 */
	public static interface IPlanLoadListener {
		/**
		 * notify that plan model load is about to happen
		 */
		public void onBeforePlanLoad();
		/**
		 * notify when plan model load has completed
		 */
		public void onPlanLoaded(IPlanModel planModel);
	}
	
	/**
	 * Construction parameters; the constructor reads the plan record, the view options (cast to
	 * PlanViewOptions) and the service provider from these fields.
	 */
	public static class PlanEditorAttrs extends _Widget._WidgetParameters {
		private IPlanRecord fPlanRecord;
		private IWorkspaceAction.ActionParams fViewOptions;
		private IServiceProvider fServiceProvider;
		
		public PlanEditorAttrs(IPlanRecord planRecord, IWorkspaceAction.ActionParams viewOptions, IServiceProvider serviceProvider) {
		}
	}
	
	/**
	 * Widget template location resolved through dojo.moduleUrl. The ft element fields host the
	 * header, the tab strip and the content of the visible tab.
	 */
	@InitializeInPrototype private final String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/editor/templates/PlanEditor.html"); //$NON-NLS-1$ //$NON-NLS-2$

	private HTMLElement ftHeaderElement;
	
	private HTMLElement ftTabContainerElement;
	
	private HTMLElement ftTabContentElement;
	
	/**
	 * Tabs in display order. destroy sets this to null, which is why removeTab and removeAllTabs
	 * check for null.
	 */
	private JSArray<PlanEditorTab> fTabWidgets = new JSArray<PlanEditorTab>();
	/**
	 * Record used while no model is loaded; once a model exists, getPlanRecord returns the record
	 * resolved from the model instead.
	 */
	private IPlanRecord fPlanRecord;
	private PlanModelManager fPlanModelManager;
	private PlanEditorHeader fHeader;
	/**
	 * Options last set through setViewOptions or updateViewOptions; the constructor does not set
	 * them.
	 */
	private PlanViewOptions fViewOptions;
	private final SaveManager fSaveManager;
	private final RefreshManager fRefreshManager;
	private final ListenerList<IPlanLoadListener> fLoadListeners;
	/**
	 * Attached model; only changePlanModel assigns it, and the four listener fields below are
	 * created for it and removed from it there.
	 */
	private IPlanModel fPlanModel;
	private IPlanModelListener fPlanModelChangeListener;
	private WorkItemSaveRunnableManager fWorkItemSaveRunnableMgr;
	/**
	 * Created and registered with the model manager on the first completed load, reused
	 * afterwards, and removed in destroy.
	 */
	private PlanModelManager.IPlanModelRefreshListener fPlanModelRefreshDispatcher;
	private IPlanModelListener fStoreChangeListener;
	private IPlanElementCreationListener fElementCreationListener;
	private final IMessageService fMessageService;
	/**
	 * Handle of the invalid-configuration warning, kept so a valid reload can hide it.
	 */
	private IMessageService.MessageHandle fInvalidConfigHandle;
	/**
	 * Id of the tab whose node fills the content element; null until setCurrentTab first succeeds.
	 */
	private String fCurrentTabId = null;
	/**
	 * Makes repeated activate or deactivate calls no-ops; destroy asserts the page is inactive.
	 */
	private boolean fActive;
	private IKeyBindingService.IKeyListenerHandle fOnCtrlSHandle;
	private IKeyBindingService.IKeyListenerHandle fOnCtrlShiftRHandle;
	
	private PlanningClient2 fPlanningClient = PlanningClient2.getInstance();
	
	/**
	 * Create a new instance
	 */
	public PlanEditor(PlanEditorAttrs planAttrs) {
		super(planAttrs);
		
		// Services come from the attributes. The message service is looked up once and used for
		// all error and warning output.
		fServiceProvider = planAttrs.fServiceProvider;
		fMessageService = (IMessageService) fServiceProvider.getService(IMessageService.class);
		fSaveManager = new SaveManager(fServiceProvider);
		fRefreshManager = new RefreshManager(this);
		// Refresh contributions include a participant bound to this editor and the planning client
		// singleton.
		fRefreshManager.addRefreshContributor(new PlanEditorRefreshParticipant(this, PlanningClient2.getInstance()));

		this.fPlanRecord = planAttrs.fPlanRecord;
		fPlanModelManager = PlanningClient2.getInstance().getPlanModelManager();
		this.fLoadListeners = new ListenerList<IPlanLoadListener>();
		// Created before any request is sent, because the result handler appends plan modes here.
		this.fPlanModes = JSArrays.create();
		PlanViewOptions viewOptions = (PlanViewOptions) planAttrs.fViewOptions;
		// Without view options no configuration is requested, so the constructor builds no tabs.
		if (viewOptions != null) {
			/*
			 * Fetch the data for the plan editor.
			 */
			if (PlanningUtil1.onDemand) {
				// On demand, the configuration and the plan items go out as one batch with the
				// model load. The configuration request's callback is the same handler that builds
				// the tabs.
				PlanModelDataWorker.IPlanModelDataRequest[] requests = JSArrays.create(); 
				String planViewId = (String) Properties.getProperty(viewOptions, PlanEditor.PLAN_MODE_PARAM);
				IUIItemHandle<IPlanRecord> planHandle = getPlanHandle();
				// fetch editor configuration
				JSArrays.push(requests, new PlanModelDataRequests.GetPlanEditorConfigurationRequest(planHandle, planViewId, 2, onPlanEditorResult(viewOptions)) );
				// fetch plan items
				JSArrays.push(requests, new PlanModelDataRequests.GetPlanItemsRequest(planHandle, planViewId, 2) );
				// do load
				boolean loading = doLoadPlanModel(new PlanEditor.IPlanLoadListener[0], requests);
				// fPlanModel is still null here, so false can only come from the manager's load2.
				// In that case the configuration is fetched on its own so the tabs are still
				// created.
				if (!loading) {
					/* not prefetching, just fetch the plan editor configuration */
					fetchPlanEditorDetails(viewOptions);
				}
				
				// fetch extra data for plan
				PlanningClient2.getInstance().fetchPlanExtraData(planHandle.getItemId());
			} else {
				// Outside on-demand mode the full plan result is fetched; tab creation and any
				// prefetch happen in onPlanEditorResult.
				_fetchPlanEditorDetails(viewOptions);
			}
		}
	}

	/**
	 * ask server to fetch the additional details needed
	 * @param viewOptions
	 */
	private void fetchPlanEditorDetails(final PlanViewOptions viewOptions) {
		// Errors already arrive as TeamRepositoryException and go through handleError, so an
		// InvalidConfigurationException replaces the tabs with an error tab.
		IFuture.IResultCallback<TeamRepositoryException> errHandler = new IFuture.IResultCallback<TeamRepositoryException>() {
			public void call(TeamRepositoryException exception) {
				handleError(exception);
			}
		};
		IFuture<PlanEditorResultDTO, TeamRepositoryException> future = new Future<PlanEditorResultDTO, TeamRepositoryException>();
		future.setErrCallback(errHandler);
		future.setCallback(onPlanEditorResult(viewOptions));
		String planModeId = (String) Properties.getProperty(viewOptions, PlanEditor.PLAN_MODE_PARAM);
		// Requested by the view options' id and plan mode, with the same argument 2 as the
		// constructor's batched configuration request.
		PlanningClient2.getInstance().fetchPlanEditorConfiguration(viewOptions.id, planModeId, 2, future);
	}

	private void _fetchPlanEditorDetails(final PlanViewOptions viewOptions) {
		// This path receives raw exception data, so it builds an exception through the factory
		// first; handleError can then still recognise an invalid configuration.
		IFuture.IResultCallback<TeamRepositoryExceptionData> errHandler = new IFuture.IResultCallback<TeamRepositoryExceptionData>() {
			public void call(TeamRepositoryExceptionData result) {
				TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
				handleError(exception);
			}
		};
		IFuture<PlanEditorResultDTO, TeamRepositoryExceptionData> future = new Future<PlanEditorResultDTO, TeamRepositoryExceptionData>();
		future.setErrCallback(errHandler);
		future.setCallback(onPlanEditorResult(viewOptions));
		PlanningClient2.getInstance().fetchPlan(viewOptions.id, future);
	}
	
	/**
	 * Result handler shared by both fetch paths and the batched request. It records the plan
	 * modes, reads and sorts the tab descriptors, optionally starts a prefetch, creates the tabs
	 * and then selects one from the view options captured here.
	 */
	private IFuture.IResultCallback<PlanEditorResultDTO> onPlanEditorResult(final PlanViewOptions viewOptions) {
		IFuture.IResultCallback<PlanEditorResultDTO> onPlan = new IFuture.IResultCallback<PlanEditorResultDTO>() {
			public void call(PlanEditorResultDTO result) {
				/* plan modes */
				for (String planMode : result.planModes) {
					// Each mode string becomes a handle appended to fPlanModes.
					JSArrays.push(PlanEditor.this.fPlanModes, UIItemHandle.fromHandle(planMode));
				}
				/* tabs */
				TabDescriptor[] tabDescriptors = PlanEditor.this.readTabDescriptors(result);
				// Prefetch applies only outside on-demand mode, and only for the tab named in the
				// options' page.
				if (!PlanningUtil1.onDemand && viewOptions != null) {
					String tabId = viewOptions.page;
					if (tabId!=null) {
						for (TabDescriptor tabDescriptor : tabDescriptors) {
							if (tabDescriptor.id==tabId) {
								Object value = tabDescriptor.parameters.get(PREFETCH_PLAN_MODEL_PARAM);
								String v = value!=null ? String.valueOf(value) : null;
								// The value is compared with the string form of true, so both the
								// string "true" and a boolean true trigger the prefetch.
								if (v!=null && v==String.valueOf(true)) {
									/* prefetch plan model in parallel to creating tabs */
									PlanEditor.this.doLoadPlanModel(new PlanEditor.IPlanLoadListener[]{}, null);
								}
								break;
							}
						}
					}
				}
				// Tabs must exist before applyTab, which returns at once when the tab list is
				// empty.
				PlanEditor.this.createTabs(tabDescriptors);
				PlanEditor.this.applyTab(viewOptions);
			};
		};
		return onPlan;
	}

	@Override
	public void onActivatePage() {
		// Needs postCreate to have run, because fHeader and both key handles are used here.
		if (!fActive) {
			fActive= true;
			PlanEditorTab currentTab = getCurrentTab();
			if (currentTab!=null) {
				currentTab.onActivateTab();
			}
			// The save action tracks unsaved changes only while the page is active; deactivation
			// removes the same listener.
			fSaveManager.addUnsavedChangesStateListener(fHeader.getSaveAction().getUnsavedChangesStateListener());
			fOnCtrlSHandle.activate();
			fOnCtrlShiftRHandle.activate();
		}
	}
	
	@Override
	public void onDeactivatePage() {
		if (fActive) {
			fActive= false;
			PlanEditorTab currentTab = getCurrentTab();
			if (currentTab!=null) {
				currentTab.onDeactivateTab();
			}
			fSaveManager.removeUnsavedChangesStateListener(fHeader.getSaveAction().getUnsavedChangesStateListener());
			fOnCtrlSHandle.deactivate();
			fOnCtrlShiftRHandle.deactivate();
		}
	}
	
	/**
	 * Dirty exactly when the save manager reports unsaved changes.
	 */
	public boolean isDirty() {
		return fSaveManager.hasUnsavedChanges();
	}

	@Override
	public boolean isOnDemand() {
		return PlanningUtil1.onDemand;
	}
	
	@Override
	public void setViewOptions(IWorkspaceAction.ActionParams options) throws IPage.InvalidOptionsException {
		// A new plan opens with its name field in edit mode.
		if (getPlanRecord().isNew()) {
			fHeader.startEditingPlanName();
		}
		PlanViewOptions viewOptions = (PlanViewOptions) options;
		this.fViewOptions = viewOptions;
		// If tabs do not exist yet, applyTab does nothing; the result handler later applies the
		// options captured in the constructor.
		applyTab(viewOptions);
	}

	/**
	 * Example: with page "x" and no tab "x", setCurrentTab returns false and the current id stays
	 * as it was; if no tab was current yet, the first tab is chosen. Without a page, the first tab
	 * is chosen only when none is current.
	 */
	private void applyTab(PlanViewOptions viewOptions) {
		if (fTabWidgets==null || fTabWidgets.length==0) {
			return;
		}
		String tabId = viewOptions.page;
		if (tabId!=null) {
			setCurrentTab(tabId);
		} 
		if (tabId==null || fCurrentTabId==null) {
			if (fTabWidgets.length>0) {
				setCurrentTab(fTabWidgets.get(0).getId());
			}
		}
		// The chosen tab receives the full view options.
		PlanEditorTab currentTab = getCurrentTab();
		if (currentTab!=null) {
			currentTab.applyViewOptions(viewOptions);
		}
	}
	
	@Override
	public IWorkspaceAction.ActionParams getViewOptions() {
		return this.fViewOptions;
	}
	
	@Override
	public String getPageLabel() {
		return getPlanRecord().getLabel();
	}
	
	@Override
	public void updateViewOptions(PlanViewOptions viewOptions) {
		/* must not accidentally loose anything that has been set before the UI was initialized */
		for (String name : Properties.getPropertyNames(fViewOptions)) {
			Object value = Properties.getProperty(viewOptions, name);
			if (value==Undefined.VALUE()) {
				value = Properties.getProperty(fViewOptions, name);
				Properties.setProperty(viewOptions, name, value);
			}
		}
		this.fViewOptions = viewOptions;
		String action = PlanningUtil.getPlanViewURI(getPlanHandle().getItemId(), fViewOptions);
		// location.replace navigates to the new plan view URI without adding a browser history
		// entry.
		BrowserEnvironment.window.location.replace(action);
	}
	
	@Override
	public <T> T getService(java.lang.Class<T> service) {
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
	
	private IUIItemHandle<IPlanMode>[] fPlanModes;
	
	public IUIItemHandle<IPlanMode>[] getPlanModes() {
		return fPlanModes;
	}
	
	public IPlanRecord getPlanRecord() {
		if (fPlanModel!=null) {
			// With a model loaded, the record comes from the model's resolved plan, so updates
			// applied to the model show up here.
			return ((IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
		} else {
			return fPlanRecord;
		}
	}
	
	public IPlanModel getPlanModel() {
		return fPlanModel;
	}
	
	public IUIItemHandle<IPlanRecord> getPlanHandle() {
		// Handle built from the current record's item id only, with a null third argument.
		return UIItemHandle.stateHandleFrom(ItemType.PlanRecord, getPlanRecord().getItemId(), null); 
	}
	
	public void addReloadListener(IPlanLoadListener listener) {
		fLoadListeners.addListener(listener);
	}
	
	public void removeReloadListener(IPlanLoadListener listener) {
		fLoadListeners.removeListener(listener);
	}
	
	public void withPlanModel(IPlanLoadListener listener) {
		// If a model is already loaded, the listener is called synchronously; otherwise a load
		// starts and the listener is called once it completes.
		doLoadPlanModel(new IPlanLoadListener[]{listener}, null);
	}

	public void reloadPlanModel(IPlanRecord newPlanRecord) {
		// Order matters: store the new record, warn the registered listeners, detach the old
		// model, then refresh. The callback below only re-checks the category configuration; the
		// refreshed model reaches the editor through the refresh listener registered in
		// onPlanModeLoaded.
		this.fPlanRecord = newPlanRecord;
		final PlanEditor editor = this;

		IPlanLoadListener[] loadListeners = fLoadListeners.getListeners();
		for (IPlanLoadListener listener : loadListeners) {
			listener.onBeforePlanLoad();
		}
		// Detaching removes this editor's listeners from the old model. It also makes
		// getPlanRecord and getPlanHandle fall back to the new fPlanRecord.
		changePlanModel(null);
		
		IFuture.IResultCallback<Object> errHandler = new IFuture.IResultCallback<Object>() {
			public void call(Object exception) {
				handleError(exception);
			}
		};
		
		IFuture.IResultCallback<IPlanModel> callBack = new IFuture.IResultCallback<IPlanModel>() {
			@Override
			public void call(final IPlanModel newModel) {
				Future<IProcessArea, Object> future = new Future<IProcessArea, Object>();
				future.setCallback(new IFuture.IResultCallback<IProcessArea>() {
					public void call(final IProcessArea processArea) {
						String label= processArea.getLabel();
						// An unassigned root category shows the warning; a valid reload hides any
						// warning shown earlier.
						if (!isValidConfiguration(newModel)) {
							fInvalidConfigHandle = editor.addInvalidConfigurationError(label);
						} else if (fInvalidConfigHandle != null) {
							fMessageService.hideMessage(fInvalidConfigHandle, false);
						}
					};
				});
				// The owner's process area is resolved through the item store to get the label
				// used in the warning.
				fPlanningClient.getItemStore().withItem(fPlanRecord.getOwner(), future);
			};
		};
		
		IFuture<IPlanModel, Object> onPlanModel = Future.newInstance(callBack, errHandler, new ProgressMonitor());
		String planViewId = (String) Properties.getProperty(getViewOptions(), PLAN_MODE_PARAM);

		// On demand, the refresh carries configuration and item requests, so tabs are updated
		// together with the model.
		if (PlanningUtil1.onDemand) {
			PlanModelDataWorker.IPlanModelDataRequest[] planModelDataRequests = getPlanModelDataRequestsForRefresh();
			fPlanModelManager.refresh(getPlanHandle(), planViewId, planModelDataRequests , onPlanModel);
		} else {
			fPlanModelManager.refresh(getPlanHandle(), planViewId, null, onPlanModel);
		}
	}

	public void handleError(Object error) {
		// An invalid configuration replaces every tab with one error tab; any other error becomes
		// an error message.
		if (error instanceof InvalidConfigurationException) {
			handleInvalidConfigurationException((InvalidConfigurationException) error);
		} else {
			this.fMessageService.showMessage(StatusUtil.error(error));
		}
	}

	/**
	 * Refresh version of the constructor's batch: it passes 33 instead of 2 and routes the
	 * configuration to onTabDescriptors, which updates the existing tabs instead of creating all
	 * of them.
	 */
	private PlanModelDataWorker.IPlanModelDataRequest[] getPlanModelDataRequestsForRefresh() {
		PlanModelDataWorker.IPlanModelDataRequest[] requests = JSArrays.create();
		String planViewId = (String) Properties.getProperty(getViewOptions(), PLAN_MODE_PARAM);
		IFuture.IResultCallback<PlanEditorResultDTO> onPlan2 =  new IFuture.IResultCallback<PlanEditorResultDTO>() {
			public void call(PlanEditorResultDTO result) {
				PlanEditor.this.onTabDescriptors(PlanEditor.this.readTabDescriptors(result));
			};
		};
		/* update editor configuration on refresh */
		JSArrays.push(requests, new PlanModelDataRequests.GetPlanEditorConfigurationRequest(getPlanHandle(), planViewId, 33, onPlan2));
		/* update plan items (and most other data) on refresh */
		JSArrays.push(requests, new PlanModelDataRequests.GetPlanItemsRequest(getPlanHandle(), planViewId, 33));
		return requests;
	}

	private boolean doLoadPlanModel(final PlanEditor.IPlanLoadListener[] listeners, final PlanModelDataWorker.IPlanModelDataRequest[] planModelDataRequests) {
		// With a model present, the listeners are called synchronously and false is returned, so
		// batched requests passed in are not sent.
		if (fPlanModel!=null) {
			for (PlanEditor.IPlanLoadListener listener : listeners) {
				listener.onPlanLoaded(fPlanModel);
			}
			return false;
		}
		IProgressService service = getService(IProgressService.class);
		// The load runs under the progress service, and the Boolean the manager returns is passed
		// back to the caller.
		return (Boolean) service.runWithProgress(new IProgressRunnable<Boolean, RuntimeException>() {
			public Boolean run(IProgressMonitor monitor) throws RuntimeException {
				IFuture.IResultCallback<Object> errHandler = new IFuture.IResultCallback<Object>() {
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
				IFuture<IPlanModel, Object> onPlanModelLoaded = Future.newInstance(callBack, errHandler, new ProgressMonitor());
				// Uses an item handle for the record, unlike the state handle built by
				// getPlanHandle.
				IUIItemHandle<IPlanRecord> planHandle = UIItemHandle.itemHandleFor(getPlanRecord());
				// Batched requests go to load2; otherwise load uses the plan mode from the view
				// options.
				if (planModelDataRequests!=null) {
					return fPlanModelManager.load2(planHandle, planModelDataRequests, onPlanModelLoaded);
				} else {
					IWorkspaceAction.ActionParams viewOptions= getViewOptions();
					// Null when setViewOptions has not run yet, as can happen on the prefetch
					// path.
					String planViewId= viewOptions!=null ? (String) Properties.getProperty(viewOptions, PlanEditor.PLAN_MODE_PARAM) : null;
					return fPlanModelManager.load(planHandle, planViewId, onPlanModelLoaded);
				}				
			}
		});
	}
	
	/**
	 * The plan categories root is initialised first. Only after that is the model attached and are
	 * the listeners notified, so they see resolved categories.
	 */
	private void onPlanModeLoaded(final IPlanModel planModel, final PlanEditor.IPlanLoadListener[] listeners) {
		// initialize the plan categories before the listeners are notified
		Future<Void, Object> onPlanModelInit = new Future<Void, Object>();
		onPlanModelInit.setCallback(new IFuture.IResultCallback<Void>() {
			@Override
			public void call(Void result) {
				// Registered once per editor; a refresh then detaches the old model, attaches the
				// new one and notifies every listener from addReloadListener.
				if (PlanEditor.this.fPlanModelRefreshDispatcher==null) {
					PlanEditor.this.fPlanModelRefreshDispatcher= new PlanModelManager.IPlanModelRefreshListener() {
						@Override
						public boolean onPlanModel(IPlanModel oldPlanModel,
								IPlanModel newPlanModel) {
							PlanEditor.this.changePlanModel(newPlanModel);
							IPlanLoadListener[] listeners = PlanEditor.this.fLoadListeners.getListeners();
							for (int i=0; i<listeners.length; ++i) {
								listeners[i].onPlanLoaded(newPlanModel);
							}
							return true;
						}
					};
					PlanEditor.this.fPlanModelManager.addRefreshListener(getPlanHandle(), PlanEditor.this.fPlanModelRefreshDispatcher);
				}
				// If this model is already attached, changePlanModel returns without re-adding
				// listeners.
				changePlanModel(planModel);
				for (PlanEditor.IPlanLoadListener listener : listeners) {
					// Per-call listeners from withPlanModel or a prefetch receive fPlanModel,
					// which by now is this model.
					listener.onPlanLoaded(fPlanModel);
				}
				// obtain the owning process area, whose label is shown when the plan is not correctly configured
				Future<IProcessArea, Object> future = new Future<IProcessArea, Object>();
				future.setCallback(new IFuture.IResultCallback<IProcessArea>() {
					public void call(final IProcessArea processArea) {
						String label= processArea.getLabel();
						if (!isValidConfiguration(planModel)) {
							fInvalidConfigHandle = PlanEditor.this.addInvalidConfigurationError(label);
						}
					}
				});
				// Looks up the owner from fPlanRecord, not from the model's record.
				fPlanningClient.getItemStore().withItem(fPlanRecord.getOwner(), future);
			}
		});
		planModel.initialize(new IPlanningAttributeIdentifier[] { IResolvedPlan.PLAN_CATEGORIES_ROOT }, new IPlanElement[] { planModel }, onPlanModelInit);
	}

	private boolean isValidConfiguration(IPlanModel planModel) {
		IResolvedPlan resolvedPlan= (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);
		// A plan counts as misconfigured when its root category is unassigned.
		return !resolvedPlan.getRootCategory().isUnassigned();
	}

	private IMessageService.MessageHandle addInvalidConfigurationError(String label) {
		IUIItemHandle<IProcessArea> owner = fPlanRecord.getOwner();
		String errorMessage;
		// The message names a project area or a team area, depending on the owner handle's type.
		// The suggestion links to the project area editor URL, and the returned handle lets the
		// warning be hidden later.
		if (owner instanceof IProjectArea) {
			errorMessage= NLS.bind("There are no categories associated with the project area '${0}'.", label);
		} else {
			errorMessage= NLS.bind("There are no categories associated with the team area '${0}'.", label);
		}
		String suggestion= NLS.bind("${0} Use the <a href='${1}'>Project Area Editor</a> to associate work item categories with the team or project area and refresh the editor.", errorMessage, BuildArtifactUrlHelpers.projectAreaUrl(this.fPlanRecord.getProjectArea(), null));

		return fMessageService.showMessage(StatusUtil.messageWithWarning(suggestion));
	}
	
	private void handleInvalidConfigurationException(InvalidConfigurationException error) {
		// All tabs are destroyed first, so the status tab built below becomes the only tab and is
		// made current.
		this.removeAllTabs();

		String message = NLS.bind("${0} Use the <a href='${1}'>Project Area Editor</a> to associate work item categories with the team or project area and refresh the editor.", error.getMessage(), BuildArtifactUrlHelpers.projectAreaUrl(fPlanRecord.getProjectArea(), null));

		TabDescriptor descriptor = StatusTab.getDescriptor("Error...", new Status(Severity.INFO, message, error));
		this.addTab(new PlanEditorTab(new PlanEditorTab.PlanEditorTabAttrs(descriptor, this)));
		this.setCurrentTab(descriptor.id);
	}
	
	protected void changePlanModel(IPlanModel newPlanModel) {
		// Setting the same model again does nothing. Passing null only detaches, which
		// reloadPlanModel relies on.
		if (fPlanModel==newPlanModel) {
			return;
		}
		// Each listener is removed from the old model and its field set to null, so the null
		// checks below create fresh listeners for the new model.
		if (fPlanModel!=null) {
			if (fPlanModelChangeListener!=null) {
				fPlanModel.removeListener(fPlanModelChangeListener);
				fPlanModelChangeListener= null;
			}
			if (fStoreChangeListener!=null) {
				fPlanModel.removeListener(fStoreChangeListener);
				fStoreChangeListener= null;
			}
			if (fWorkItemSaveRunnableMgr!=null) {
				fPlanModel.removeListener(fWorkItemSaveRunnableMgr);
				// The save-runnable manager is created per model, so it is disposed as well as
				// detached.
				fWorkItemSaveRunnableMgr.dispose();
				fWorkItemSaveRunnableMgr= null;
			}
			if (fElementCreationListener!=null) {
				fPlanModel.removeCreationListener(fElementCreationListener);
				fElementCreationListener= null;
			}
		}
		fPlanModel= newPlanModel;
		if (fPlanModel!=null) {
			if (fPlanModelChangeListener==null) {
				fPlanModelChangeListener= new PlanLinkChangeListener(fPlanModel, this.getSaveManager());
				fPlanModel.addListener(fPlanModelChangeListener);
			}
			if (fStoreChangeListener==null) {
				fStoreChangeListener= new StoreChangeListener(fPlanModel, this.getSaveManager());
				fPlanModel.addListener(fStoreChangeListener);
			}
			if (fWorkItemSaveRunnableMgr==null) {
				fWorkItemSaveRunnableMgr= new WorkItemSaveRunnableManager(this.getSaveManager(), fPlanModel, this);
				fPlanModel.addListener(fWorkItemSaveRunnableMgr);			
			}
			if (fElementCreationListener==null) {
				fElementCreationListener= new IPlanElementCreationListener() {
					@Override
					public IPlanningAttributeIdentifier[] beforePlanElementCreation(
							ItemType itemType) {
						// New elements are created with the union of attributes that all tabs
						// depend on.
						return getDependentAttributes();
					}
				};
				fPlanModel.addCreationListener(fElementCreationListener);			
			}
		}
	}
	
	String getPlanViewUrl(PlanViewOptions viewOptions) {
		// Looks up getPlanViewURI on the util JavaScript object by name at run time and calls it
		// with the current record's id and the given options.
		String result = (String) Functions.callDirect(dojo.getObject("com.ibm.team.apt.web.client.util"), "getPlanViewURI", new Object[] { getPlanRecord().getItemId(), viewOptions }); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}
	
	public void addTab(PlanEditorTab planEditorTab) {
		// The optional uaKey parameter is converted to a string; when it is absent, null is
		// passed.
		Object uaKeyValue = planEditorTab.getParameter(UA_KEY);
		String uaKey = null;
		if (uaKeyValue!=null) {
			uaKey = String.valueOf(uaKeyValue);
		}
		// Each tab header links to the plan view URL with page set to the tab's id.
		TabWidget tab = new TabWidget(new TabWidget.TabWidgetParams(planEditorTab.getLabel(), getPlanViewUrl(new PlanViewOptions().page(planEditorTab.getId()))).uaKey(uaKey));
		ftTabContainerElement.appendChild(tab.domNode);
		planEditorTab.setTabWidget(tab);
		// Appended at the end: createTabs adds tabs in sorted order, and onTabDescriptors appends
		// new tabs after the ones it keeps.
		fTabWidgets.push(planEditorTab);
	}

	public void removeAllTabs() {
		if (fTabWidgets==null) {
			// already destroyed
			return;
		}
		// Takes tabs from the front until none are left, destroying each one.
		while (fTabWidgets.length!=0) {
			PlanEditorTab tab= this.fTabWidgets.shift();
			tab.destroy(false);
		}
	}
	
	public void removeTab(PlanEditorTab planEditorTab) {
		if (fTabWidgets==null) {
			// already destroyed
			return;
		}
		// Only the tab's header widget is destroyed here; onTabDescriptors destroys the tab itself
		// after this call.
		TabWidget tab = planEditorTab.getTabWidget();
		tab.destroy(false);
		int tabIndex = fTabWidgets.indexOf(planEditorTab);
		assert tabIndex!=-1;
		// Next tab to show: the one after the removed tab, else the one before. With [a,b,c],
		// removing c selects b, and removing a also selects b.
		String nextTabId= null;
		if (fTabWidgets.length>(tabIndex+1)) {
			nextTabId= fTabWidgets.get(tabIndex+1).getId();
		} else if (tabIndex>0) {
			nextTabId= fTabWidgets.get(tabIndex-1).getId();
		}
		fTabWidgets.splice(tabIndex, 1);
		// Switches whenever a neighbour exists, whether or not the removed tab was current.
		if (nextTabId!=null) {
			this.setCurrentTab(nextTabId);
		}
	}
	
	private boolean setCurrentTab(String tabId) {
		assert tabId!=null;
		// Selecting the current id again does nothing and returns true. False means no tab has the
		// id.
		if (fCurrentTabId!=tabId) {
			if (fCurrentTabId!=null) {
				PlanEditorTab oldTabWidget= getTabById(fCurrentTabId);				
				if (oldTabWidget!=null) {
					oldTabWidget.onDeactivateTab();
				}
			}
			PlanEditorTab tabWidget= getTabById(tabId);				
			if (tabWidget==null) {
				return false;
			}
			// The new tab's node becomes the content of ftTabContentElement; only then is the id
			// recorded and the tab activated.
			DomUtil.replaceChildren(tabWidget.domNode, ftTabContentElement);
			fCurrentTabId= tabId;
			tabWidget.onActivateTab();
		}
		return true;
	}

	public PlanEditorTab getCurrentTab() {
		return fCurrentTabId!=null ? getTabById(fCurrentTabId) : null;
	}
	
	
	@Override
	public void postCreate() {
		// Template attach points exist at this point. The header and both key handles created here
		// are used by page activation and by destroy.
		super.postCreate();
		PlanEditorHeader.PlanEditorHeaderParams headerAttrs = new PlanEditorHeader.PlanEditorHeaderParams();
		headerAttrs.fPlanEditor= this;
		fHeader = new PlanEditorHeader(headerAttrs);

		dojo.place(fHeader.domNode, ftHeaderElement, dojo.Position.only);

		fOnCtrlSHandle= Platform.getInstance().getService(IKeyBindingService.class).registerKey(KEY_CODE_FOR_S, KeyboardEventType.KEY_DOWN, new IKeyBindingService.IKeyListener() {
			public void handle(KeyboardEvent event) {
				// Mac uses Cmd (metaKey); other platforms use Ctrl.
				boolean ctrlOrMetaKey= (dojo.isMac()) ? event.metaKey : event.ctrlKey;
				if (ctrlOrMetaKey) {
					// The browser's default for this combination is suppressed even when the save
					// action cannot run.
					event.preventDefault();
					IAction saveAction= fHeader.getSaveAction();
					if (saveAction!=null) {
						if (saveAction.canHandle()) {
							saveAction.handle();
						}
					}
				}
			}
		});

		fOnCtrlShiftRHandle= Platform.getInstance().getService(IKeyBindingService.class).registerKey(KEY_CODE_FOR_R, KeyboardEventType.KEY_DOWN, new IKeyBindingService.IKeyListener() {
			public void handle(KeyboardEvent event) {
				boolean ctrlOrMetaKey= (dojo.isMac()) ? event.metaKey : event.ctrlKey;
				// Shift is also required, so Ctrl/Cmd+R without Shift is not handled here.
				if (ctrlOrMetaKey && event.shiftKey) {
					event.preventDefault();
					IAction refreshAction= fHeader.getRefreshAction();
					if (refreshAction!=null) {
						if (refreshAction.canHandle()) {
							refreshAction.handle();
						}
					}
				}
			}
		});
	}
	
	/**
	 * create tabs based on the given tab descriptors
	 * @param tabDescriptors
	 */
	private void createTabs(TabDescriptor[] tabDescriptors) {
		// Tabs are added in the order of the given descriptors, which readTabDescriptors has
		// already sorted.
		for (TabDescriptor tabDescriptor : tabDescriptors) {
			PlanEditorTab planEditorTab= new PlanEditorTab(new PlanEditorTab.PlanEditorTabAttrs(tabDescriptor, this));
			addTab(planEditorTab);
		}
	}

	/**
	 * New tab descriptors received, update tabs.
	 * @param newTabDescriptors
	 */
	private void onTabDescriptors(TabDescriptor[] newTabDescriptors) {
		
		// Example: old tabs [a,b] and descriptors [b,c]. Tab a is removed (removeTab selects b), b
		// is kept unchanged, and c is created with the current options and appended, giving [b,c].
		// If a had been current, the first descriptor, b, is then selected.
		PlanEditorTab currentTab = getCurrentTab();
		String currentTabId = currentTab != null ? currentTab.getId() : null;
		
		JSSet<String> newTabIds = new JSSet<String>();
		for (TabDescriptor newTab : newTabDescriptors) {
			newTabIds.add(newTab.id);
		}
		
		JSSet<String> oldTabIds = new JSSet<String>();
		
		PlanEditorTab[] removeTabs = JSArrays.create();
		for (int i = 0; i<this.fTabWidgets.length; ++i) {
			PlanEditorTab tab = this.fTabWidgets.get(i);
			if (!newTabIds.contains(tab.getId())) {
				JSArrays.push(removeTabs, tab);
				continue;
			}
			oldTabIds.add(tab.getId());
		}
		for (PlanEditorTab tab : removeTabs) {
			removeTab(tab);
			tab.destroy(false);
		}

		for (TabDescriptor tabDescriptor : newTabDescriptors) {
			if (oldTabIds.contains(tabDescriptor.id)) {
				continue;
			}		
			PlanEditorTab planEditorTab= new PlanEditorTab(new PlanEditorTab.PlanEditorTabAttrs(tabDescriptor, this));
			planEditorTab.applyViewOptions(fViewOptions);
			addTab(planEditorTab);
		}
		// With no descriptors every tab has been removed, and nothing is selected.
		if (newTabDescriptors.length==0) {
			return;
		}
		if (currentTabId==null || !newTabIds.contains(currentTabId)) {
			currentTabId = newTabDescriptors[0].id;
		}
		setCurrentTab(currentTabId);
	}

	public void reloadTabs() {
		// Errors are shown as plain messages without conversion, so unlike the fetch paths this
		// shows no invalid-configuration tab.
		IFuture.IResultCallback<TeamRepositoryExceptionData> errHandler = new IFuture.IResultCallback<TeamRepositoryExceptionData>() {
			@Override
			public void call(TeamRepositoryExceptionData result) {
				fMessageService.showMessage(StatusUtil.error(result));		
			}
		};

		IFuture<PlanEditorResultDTO, TeamRepositoryExceptionData> handleFuture =  new Future<PlanEditorResultDTO, TeamRepositoryExceptionData>();
		handleFuture.setErrCallback(errHandler);
		handleFuture.setCallback(new IFuture.IResultCallback<PlanEditorResultDTO>() {
			@Override
			public void call(final PlanEditorResultDTO planEditorResultDTO) {
				PlanEditor.this.onTabDescriptors(PlanEditor.this.readTabDescriptors(planEditorResultDTO));
			}
		});

		// Refetches by fPlanRecord's item id and applies only the tab descriptors from the result.
		PlanningClient2.getInstance().fetchPlan(fPlanRecord.getItemId(), handleFuture);
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// Teardown order: save manager, refresh listener, model handed back to the manager,
		// header, tabs, key bindings, then the widget. Afterwards fTabWidgets is null.
		assert !this.fActive;
		this.fSaveManager.dispose();
		if (this.fPlanModelRefreshDispatcher != null) {
			this.fPlanModelManager.removeRefreshListener(this.getPlanHandle(), this.fPlanModelRefreshDispatcher);
		}
		if (this.fPlanModel!=null) {
			this.fPlanModelManager.dispose(this.fPlanModel);
		}
		this.fHeader.destroy(preserveDom);
		this.fHeader = null;
		for (int tabIndex= 0; tabIndex<fTabWidgets.length; ++tabIndex) {
			this.fTabWidgets.get(tabIndex).destroy(false);
		}
		this.fTabWidgets = null;
		this.fOnCtrlSHandle.deregister();
		this.fOnCtrlShiftRHandle.deregister();
		super.destroy(preserveDom);
	}
	
	private PlanEditorTab getTabById(String tabId) {
		for (int tabIndex= 0; tabIndex<fTabWidgets.length; ++tabIndex) {
			// Linear search by id; returns null when no tab matches.
			if (fTabWidgets.get(tabIndex).getId()==tabId) {
				return fTabWidgets.get(tabIndex);
			}
		}
		return null;
	}

	private TabDescriptor[] readTabDescriptors(PlanEditorResultDTO plan) {
		// Collects dynamic tabs from the result, static tabs declared as staticTab elements on the
		// extension point, and contributed tabs when present, then sorts them all.
		TabDescriptor[] result = new TabDescriptor[] {};

		// add the dynamic tabs
		for (PlanEditorTabContributionDTO dto : plan.dynamicTabs) {
			TabDescriptor tabDescriptor = PlanEditor.fromDto(dto);
			JSArrays.push(result, tabDescriptor);
		}

		// add the static tabs
		final ExtensionRegistry registry = RegistryFactory.getRegistry();
		final ExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.team.apt.web.ui.planEditorTab");
		assert extensionPoint != null;
		for (Extension extension : extensionPoint.getExtensions()) {
			final ConfigurationElement[] staticTabs = extension.getConfigurationElements();
			for (ConfigurationElement staticTab : staticTabs) {
				if ("staticTab".equals(staticTab.getName())) {
					TabDescriptor tabDescriptor = new TabDescriptor();
					tabDescriptor.id = staticTab.getAttribute("id");
					tabDescriptor.label = staticTab.getAttribute("name"); 
					tabDescriptor.iconURL = staticTab.getAttribute("icon");
					tabDescriptor.widgetClass = staticTab.getAttribute("implementation");
					// A static tab without a priority attribute gets 100.
					tabDescriptor.priority = BrowserEnvironment.parseInt(staticTab.getAttribute("priority") != null ? staticTab.getAttribute("priority"): "100");
					tabDescriptor.parameters = new JSMap<Object>();
					ConfigurationElement[] parameters = staticTab.getChildren();
					for (ConfigurationElement parameter : parameters) {
						if ("parameter".equals(parameter.getName())) {
							// Only "parameter" children become entries, keyed by their key
							// attribute with their value attribute.
							tabDescriptor.parameters.put(parameter.getAttribute("key"), parameter.getAttribute("value"));
						}
					}
					JSArrays.push(result, tabDescriptor);
				}
			}
		}
	        
		// add the contributed tabs
		if (plan.contributedTabs != null) {
			for (PlanEditorTabContributionDTO tab : plan.contributedTabs) {
				TabDescriptor tabDescriptor = PlanEditor.fromDto(tab);
				JSArrays.push(result, tabDescriptor);
			}
		}
	       
		// sort the tabs by priority
		JSArrays.sort(result, new JSArrays.IComparator<TabDescriptor>() {
			public int compare(TabDescriptor left, TabDescriptor right) {
				if(left.priority != right.priority) {
					// Ascending priority with labels breaking ties; for example, priority 50 sorts
					// before 100, and two tabs at 100 sort by label.
					return left.priority - right.priority; 
				}
				return left.label.compareTo(right.label);
			};
		});
		
		return result;
	}

	private static TabDescriptor fromDto(PlanEditorTabContributionDTO tab) {
		// Maps name to label and implementation to widgetClass; a null parameter list gives an
		// empty map.
		TabDescriptor tabDescriptor = new TabDescriptor();
		tabDescriptor.id = tab.id;
		tabDescriptor.label = tab.name;
		tabDescriptor.iconURL = tab.iconURL;
		tabDescriptor.widgetClass = tab.implementation;
		tabDescriptor.priority = tab.priority;
		tabDescriptor.parameters = new JSMap<Object>();
		if (tab.parameters != null) {
			for (ParameterDTO parameter : tab.parameters) {
				tabDescriptor.parameters.put(parameter.key, parameter.value);
			}
		}
		return tabDescriptor;
	}

	@Override
	public void savePlan(final ISaveResult result) {
		// Saving is delegated to the save manager, which reports through the given result.
		fSaveManager.save(result);
	}
	
	@SuppressWarnings("unchecked")
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// Union over all tabs keyed by attribute id, so an attribute requested by two tabs appears
		// once; tabs returning null add nothing. The order follows the map's key order.
		JSMap<IPlanningAttributeIdentifier> allDependentAttributes = new JSMap<IPlanningAttributeIdentifier>();
		for (int tabIndex= 0; tabIndex<this.fTabWidgets.length; ++tabIndex) {
			PlanEditorTab planEditorTab= this.fTabWidgets.get(tabIndex);
			IPlanningAttributeIdentifier[] dependentAttributes= planEditorTab.getDependentAttributes();
			if (dependentAttributes!=null) {
				for (IPlanningAttributeIdentifier attr: dependentAttributes) {
					allDependentAttributes.put(attr.getId(), attr);
				}
			}
		}
		JSArray<IPlanningAttributeIdentifier> result = JSArray.create();
		String[] attrKeys = allDependentAttributes.keys();
		for (int i = 0; i<attrKeys.length;++i) {
			result.push(allDependentAttributes.get(attrKeys[i]));
		}
		return (IPlanningAttributeIdentifier[]) result.toArray();
	}
	
	public void updatePlanModel(final IPlanRecord record) {
		// Stores the record and, when a model is loaded, passes it to the model through the
		// concrete PlanModel.
		this.fPlanRecord = record;
		if (this.fPlanModel != null) {
			((PlanModel)this.fPlanModel).updateItem(record);
		}
	}


}
