/*
 * Implements the personal work view, which picks a project area, waits for its repository login,
 * loads the logged-in contributor's personal plan in a background job and shows it in dashboard
 * sections under a save-message bar and above a quick-query bar. A State value drives which
 * stacked page is visible and which actions are enabled; doStateChange records the state at once
 * and applies it to the widgets later on the UI thread. Loads and refreshes run through
 * deferredResolve with LoadResolver or RefreshResolver, and their PlanLoadResult reaches setInput
 * through PlanLoadListener. setInput validates the plan, moves the plan listener and notifies the
 * save strategy, view listeners, sections and colorize listeners. A login participant and a
 * project-area registry listener restart or reset this flow, and preferences keep the chosen
 * project area, autosave mode, tempo flags and colorize configurations between sessions.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.IItemResolveService;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.planchecker.PlanCheck;
import com.ibm.team.apt.internal.client.planchecker.PlanCheckEngine;
import com.ibm.team.apt.internal.client.planchecker.PlanCheckReport;
import com.ibm.team.apt.internal.client.util.IDeferredResolveListener;
import com.ibm.team.apt.internal.client.util.IDeferredResolver;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.util.IterationHierarchy;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.PlanningUICustomizationSupport;
import com.ibm.team.apt.internal.ide.ui.common.PlanningUIQuickQuerySupport;
import com.ibm.team.apt.internal.ide.ui.common.PlanningUIScriptEnvironment;
import com.ibm.team.apt.internal.ide.ui.common.PlanningUIScriptingSupport;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeConfiguration;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeDialog;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizerEvent;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.IColorizerConfigListener;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.IQuickQueryEntryFinder;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryBar;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryMode;
import com.ibm.team.apt.internal.ide.ui.quickquery.IQuickQueryDefinition;
import com.ibm.team.apt.internal.ide.ui.quickquery.IQuickQueryExpression;
import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;
import com.ibm.team.apt.internal.ide.ui.testing.IMyWorkViewTestAccess;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.AnimatedLoadingLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.InformationViewer;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.dashboard.ISection;
import com.ibm.team.jface.internal.dashboard.ColorRegistry;
import com.ibm.team.jface.internal.dashboard.views.PerspectiveSectionSlot;
import com.ibm.team.jface.internal.dashboard.views.SectionPart;
import com.ibm.team.jface.internal.dashboard.views.SectionsManager;
import com.ibm.team.jface.internal.dashboard.views.TeamCentralView;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.ConnectProjectAreasAction;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;
import com.ibm.team.process.internal.rcp.ui.RepositoryLoginErrorDialog;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.rcp.ui.internal.ConnectedProjectAreas;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.progress.UIJob;

/**
 * Besides being a dashboard view, the class serves as the plan's item resolve service (setInput
 * registers it with setItemResolveService) and as the plan accessor for scripting. Its
 * ISaveablePart2 methods report dirtiness from the plan and hand saving to the current save
 * strategy.
 */
@SuppressWarnings({"restriction", "unchecked"})
public class MyWorkView extends TeamCentralView
	implements ISaveablePart2, IItemResolveService, IAdaptable, PlanningUIScriptEnvironment.IPlanAccessor {

	// Fixed colorizers for the tempo probability simulation: thresholds 0.2 through 0.9, each
	// label bound to the matching percentage (20 through 90), and a red that gets lighter as the
	// threshold rises. They are appended to fQuickQueryColorConfigs only while tempo colorizing is
	// on, are removed before the colorize dialog sees the list, and are never written to
	// preferences.
	private static final List<ColorizeConfiguration> TEMPO_COLORIZERS =
			Arrays.asList(new ColorizeConfiguration[]{
			new MyWorkColorizeConfiguration(1001, NLS.bind(Messages.MyWorkView_TEMPO_COLORIZE_LABEL, 20),
				"probability<0.2", new RGB(198, 0, 0)),
			new MyWorkColorizeConfiguration(1002, NLS.bind(Messages.MyWorkView_TEMPO_COLORIZE_LABEL, 30),
					"probability<0.3", new RGB(202, 23, 23)),
			new MyWorkColorizeConfiguration(1003, NLS.bind(Messages.MyWorkView_TEMPO_COLORIZE_LABEL, 40),
					"probability<0.4", new RGB(211, 57, 58)),
			new MyWorkColorizeConfiguration(1004, NLS.bind(Messages.MyWorkView_TEMPO_COLORIZE_LABEL, 50),
					"probability<0.5", new RGB(219, 93, 93)),
			new MyWorkColorizeConfiguration(1005, NLS.bind(Messages.MyWorkView_TEMPO_COLORIZE_LABEL, 60),
					"probability<0.6", new RGB(226, 128, 128)),
			new MyWorkColorizeConfiguration(1006, NLS.bind(Messages.MyWorkView_TEMPO_COLORIZE_LABEL, 70),
					"probability<0.7", new RGB(234, 163, 163)),
			new MyWorkColorizeConfiguration(1007, NLS.bind(Messages.MyWorkView_TEMPO_COLORIZE_LABEL, 80),
					"probability<0.8", new RGB(242, 198, 198)),
			new MyWorkColorizeConfiguration(1008, NLS.bind(Messages.MyWorkView_TEMPO_COLORIZE_LABEL, 90),
					"probability<0.9", new RGB(250, 233, 233)),
	});

	// Full load of the personal plan. It resolves the process, license, script environment,
	// quick-query parser, custom attributes and plan checks, then fetches and connects the plan
	// for the logged-in contributor. It runs on a job thread started by deferredResolve.
	private class LoadResolver implements IDeferredResolver<PlanLoadResult> {
		@Override
		public PlanLoadResult resolve(IProgressMonitor monitor) throws TeamRepositoryException {
			// Progress is split into seven units; each remote step below takes one child of one
			// unit.
			SubMonitor progress = SubMonitor.convert(monitor, Messages.MyWorkView_MONITOR_LOADING_DATA, 7);
			try {
				PlanLoadResult result = null;

				// Guards against overlapping loads, for example two login notifications in a row.
				// Only the caller that sees a count of 0 does the work; a concurrent caller sees 1
				// or more and returns null, which PlanLoadListener.resolved ignores.
				final int loadCount = fIsLoading.getAndIncrement();
				if (loadCount == 0) {
					result = new PlanLoadResult();

                    // A load needs a repository and a project area, which handleProjectAreaChange
                    // sets before any login can trigger this resolver.
                    Assert.isTrue(fTeamRepository != null && fProjectArea != null);
                    IIterationPlanClient client = PlanningClientPlugin.getIterationPlanClient(fTeamRepository);
					IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(fTeamRepository);
					IAuditableCommonProcess processCommon = auditableClient.getProcess(fProjectArea, progress.newChild(1));

					// assertLicense throws LicenseNotGrantedException when the license is missing;
					// that case only clears the tempo flag and the load goes on.
					ILicenseClient licenseClient = (ILicenseClient) fTeamRepository.getClientLibrary(ILicenseClient.class);
					try {
						licenseClient.assertLicense("com.ibm.team.apt.riskManagement.probabilitySimulation", progress.newChild(1)); //$NON-NLS-1$
						result.fHasTempoLicense = true;
					} catch (LicenseNotGrantedException e) {
						result.fHasTempoLicense = false;
					}

                    // The script environment is requested before the attribute descriptors are
                    // fetched and is joined only after that fetch.
                    final TeamFuture<IScriptEnvironment> future = PlanningUIScriptingSupport.getScriptEnvironmentFuture(fProjectArea, MyWorkView.this);

					final List<IAttributeDefinitionDescriptor> attributeDescriptors =
                        client.findConfigurationElements(IAttributeDefinitionDescriptor.class, processCommon, progress.newChild(1));

                    result.fScriptEnvironment = future.join(0);
                    // The parser depends on the script environment, so it can only be built after
                    // the join.
                    result.fQuickQueryParser = PlanningUIQuickQuerySupport.createQuickQueryParser(IQuickQueryDefinition.class, result.fScriptEnvironment);

					final List<IPlanningAttribute<?, ?>> customAttributes =
						PlanningUICustomizationSupport.createCustomAttributes(attributeDescriptors, result.fScriptEnvironment);

					// The tempo check's enablement is set from the view's current flag before the
					// plan is fetched, so the new plan starts with the user's tempo choice.
					final List<PlanCheck> planChecks =
						PlanningUICustomizationSupport.createPlanChecks(MyWorkViewPlanType.INSTANCE.getPlanChecks(),
								result.fScriptEnvironment, licenseClient, progress.newChild(1));
					setTempoEnablementState(planChecks, isTempoSimulationEnabled());

					// The plan belongs to the contributor logged in right now;
					// PersonalPlanViewLoginParticipant compares this owner later to decide whether
					// a new login needs a reload.
					result.fPlan = client.fetchPersonalPlan(fProjectArea,
						attributeDescriptors, customAttributes, planChecks, fTeamRepository.loggedInContributor(), progress.newChild(1));
					// Connecting here, on the job thread, means setInput receives a plan that is
					// already live, and setInput marks it as connected.
					result.fPlan.connect(progress.newChild(1));
				}

				// Null when another load was already running; otherwise a result whose plan
				// setInput may still reject.
				return result;
			} finally {
				// Runs on success, on failure and for skipped calls alike, so the counter goes
				// back to zero once every caller has left.
				fIsLoading.decrementAndGet();
			}
		}
	}

	// Routes the outcome of a deferred plan load into the view: a result goes to setInput, while a
	// cancel or failure clears the input and shows the Error page.
	private class PlanLoadListener implements IDeferredResolveListener<PlanLoadResult> {

		@Override
		public void resolved(PlanLoadResult result) {
			// A null result comes from a load skipped by the fIsLoading guard; the running load
			// will deliver the real result.
			if (result != null) {
				setInput(result);
			}
		}

		@Override
		public void canceled() {
			// setInput(null) overwrites fErrorStatus with null and requests the Error state
			// itself, so the status has to be assigned after it. The Error page is drawn
			// asynchronously and therefore reads this later value.
			setInput(null);
			fErrorStatus = Status.CANCEL_STATUS;
			doStateChange(State.Error);
		}

		@Override
		public void failed(IStatus state) {
			setInput(null);
			fErrorStatus = state;
			doStateChange(State.Error);
		}
	}

	// Reloads the plan while the view is connected, keeping the script environment, parser and
	// license flag of the current load and rebuilding attributes, plan checks and the plan itself.
	private class RefreshResolver implements IDeferredResolver<PlanLoadResult> {
		@Override
		public PlanLoadResult resolve(IProgressMonitor monitor) throws TeamRepositoryException {
			final SubMonitor progress = SubMonitor.convert(monitor, Messages.MyWorkView_MONITOR_LOADING_DATA, 6);
			// Only used when the state is Connected, which setInput reaches only with a plan and
			// its script environment and parser in place.
			Assert.isNotNull(fPlan);
			Assert.isNotNull(fScriptEnvironment);
			Assert.isNotNull(fQuickQueryParser);

			// The old plan stays captured here because fPlan is replaced only later, when setInput
			// runs.
			final ResolvedPersonalPlan oldPlan = fPlan;

			// These values are copied from the view rather than recomputed, so a refresh does not
			// check the license again or rebuild the parser.
			final PlanLoadResult result = new PlanLoadResult();
			result.fScriptEnvironment = fScriptEnvironment;
			result.fQuickQueryParser = fQuickQueryParser;
			result.fHasTempoLicense = fHasTempoLicense;

            // Clients come from the old plan's project area, so the refresh stays in that area
            // even if the view's selection has moved on.
            IIterationPlanClient client = PlanningClientPlugin.getIterationPlanClient(oldPlan.getProjectArea());
			IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(oldPlan.getProjectArea());
			IAuditableCommonProcess processCommon = auditableClient.getProcess(oldPlan.getProjectArea(), progress.newChild(1));

			ILicenseClient licenseClient = (ILicenseClient) fTeamRepository.getClientLibrary(ILicenseClient.class);

			final List<IAttributeDefinitionDescriptor> attributeDescriptors =
                client.findConfigurationElements(IAttributeDefinitionDescriptor.class, processCommon, progress.newChild(1));

			final List<IPlanningAttribute<?, ?>> customAttributes =
				PlanningUICustomizationSupport.createCustomAttributes(attributeDescriptors, result.fScriptEnvironment);

			final List<PlanCheck> planChecks =
				PlanningUICustomizationSupport.createPlanChecks(MyWorkViewPlanType.INSTANCE.getPlanChecks(),
						result.fScriptEnvironment, licenseClient, progress.newChild(1));
			setTempoEnablementState(planChecks, isTempoSimulationEnabled());

			// The same owner as the old plan is used, not the contributor logged in now.
			result.fPlan = client.fetchPersonalPlan(oldPlan.getProjectArea(),
				attributeDescriptors, customAttributes, planChecks, oldPlan.getPlanOwner(), progress.newChild(1));

			// The old plan is disconnected and awaited before the new one connects.
			// fIsPlanConnected is then cleared so that setInput does not disconnect the old plan a
			// second time when it swaps inputs.
			oldPlan.disconnect();
			oldPlan.waitForDisconnect(progress.newChild(1));
			fIsPlanConnected = false;

			// A null plan skips the connect; setInput then treats the result as no plan and
			// switches to Error.
			if (result.fPlan != null) {
				result.fPlan.connect(progress.newChild(1));
			}
			return result;
		}
	}

	// View states. Each constant dispatches to the matching setUiState method of the view, so
	// adding a state means adding a page handler as well. StateAwareAction instances list the
	// states in which they are enabled.
	enum State {
		NotConfigured {
			@Override
			public void setUiState(MyWorkView view) {
				view.setUiStateNotConfigured();
			}
		},
		NotLoggedIn {
			@Override
			public void setUiState(MyWorkView view) {
				view.setUiStateNotLoggedIn();
			}
		},
		Loading {
			@Override
			public void setUiState(MyWorkView view) {
				view.setUiStateLoading();
			}
		},
		Connected {
			@Override
			public void setUiState(MyWorkView view) {
				view.setUiStateConnected();
			}
		},
		Error {
			@Override
			public void setUiState(MyWorkView view) {
				view.setUiStateError();
			}
		};

		public abstract void setUiState(MyWorkView view);
	}

	// Passed to setViewId in the constructor.
	public static final String ID = "com.ibm.team.apt.internal.ui.myWorkView"; //$NON-NLS-1$

	// Key in the workbench view memento, not in the preference store; it keeps the quick-start
	// flag.
	private static final String PREF_SHOW_QUICKSTARTAFFORDANCE = "showQuickstartAffordance"; //$NON-NLS-1$

	// Status codes that setInput puts on its INFO statuses and that setUiStateError maps to hint
	// messages with links.
	private static final int CODE_NO_TEAMAREA = 1000;

	private static final int CODE_NO_DEVLINE = 1001;

	private static final int CODE_NO_CURRENTITERATION = 1002;

	// Keys in the plugin preference store written by savePreferences and read by loadPreferences.
	private static final String STATE_PROJECT_AREA = "projectAreaId"; //$NON-NLS-1$

	private static final String STATE_AUTOSAVE = "autosave"; //$NON-NLS-1$

	private static final String STATE_TEMPO_ENABLE = "tempo"; //$NON-NLS-1$

	private static final String STATE_TEMPO_COLORIZE = "tempoColorize"; //$NON-NLS-1$

	private static final String STATE_SETTINGS = "settings"; //$NON-NLS-1$

	// Element names of the XML memento stored as a string under STATE_SETTINGS.
	private static final String SETTINGS_MEMENTO_ROOT = "settings"; //$NON-NLS-1$

	private static final String SETTINGS_MEMENTO_COLORIZE = "quickColorize"; //$NON-NLS-1$

	private static final String SETTINGS_MEMENTO_COLORIZECONFIG = "config"; //$NON-NLS-1$

	private final MyWorkSettings fSettings = new MyWorkSettings(this);

	// Must be declared before the action fields below, because each StateAwareAction constructor
	// calls addStateListener while the instance fields are being initialized in order.
	private ListenerList fStateListener = new ListenerList(ListenerList.IDENTITY);

	private ListenerList fViewListeners = new ListenerList(ListenerList.IDENTITY);

	private ListenerList fSelectionListeners = new ListenerList(ListenerList.IDENTITY);

	// Sections that registered through registerPlanViewer. The quick-query finder, the selection
	// mediator and setInput all iterate this list.
	private List<AbstractPlanItemViewerSection> fViewers = new ArrayList<AbstractPlanItemViewerSection>();

	// Updated synchronously by doStateChange, while the matching UI change runs later, so reads
	// here see the newest state even before the page switches.
	State fCurrentState = State.NotConfigured; // initial state

	// Status shown by the Error page; null yields an empty message without an image.
	IStatus fErrorStatus;

	private AtomicInteger fIsLoading = new AtomicInteger();

	// Replaced by enableAutosave. It is non-null from the constructor on, which savePreferences,
	// doSave and ToggleAutosaveAction rely on.
	private AbstractSaveStrategy fSaveStrategy;

	private ITeamRepository fTeamRepository;

	private IProjectAreaHandle fProjectArea;

	// Current plan, or null when nothing valid is loaded; only setInput assigns it.
	ResolvedPersonalPlan fPlan;

	// Tells setInput whether the outgoing plan still has to be disconnected; RefreshResolver
	// clears it after disconnecting the old plan itself.
	private boolean fIsPlanConnected;

	// Serializes initializeView, which both createPartControl and setInput call.
	private Object fInitializationLock = new Object();

	private IPlanElementListener fPlanListener;

	public IScriptEnvironment fScriptEnvironment;

	private ShowCurrentAction fShowCurrentAction = new ShowCurrentAction();

	private SaveAction fSaveAction = new SaveAction();

	private SelectProjectAreaAction fSelectProjectAreaAction = new SelectProjectAreaAction();

	private EditWorkLocationAction fEditWorkLocationAction = new EditWorkLocationAction();

	private PreferencesAction fConfigureAction = new PreferencesAction();

	private ToggleAutosaveAction fToggleAutosaveAction = new ToggleAutosaveAction();

	private QuickColorizeAction fColorizeAction = new QuickColorizeAction();
	private MarkAllReadAction fMarkAllReadAction = new MarkAllReadAction();

	// Every state-aware action, kept so that dispose can unregister each one from the state
	// listeners.
	private StateAwareAction[] fActions = new StateAwareAction[]{
			fShowCurrentAction,
			fToggleAutosaveAction,
			fSaveAction,
			fSelectProjectAreaAction,
			fEditWorkLocationAction,
			fMarkAllReadAction,
			fConfigureAction,
			fColorizeAction
	};

	private MyWorkActionContributor fActionContributor;

	private Composite fContainer;

	private AnimatedLoadingLabel fLoadingControl;

	private Composite fTextControl;

	private Link fMessageLink;

	private Label fTextImage;

	private InformationViewer fSaveMessageViewer;

	private Composite fTeamCentralControl;

	private Composite fSectionHolder;

	private QuickQueryBar fQuickQueryBar;

	public QuickQueryParser fQuickQueryParser;
	// Active colorize configurations: user-defined ones, plus TEMPO_COLORIZERS while tempo
	// colorizing is on. Most changes synchronize on the list.
	private List<ColorizeConfiguration> fQuickQueryColorConfigs = new ArrayList<ColorizeConfiguration>();
	private ListenerList fColorizeConfigListeners = new ListenerList();

	private ResourceManager fResourceManager;

	private ConnectedProjectAreaRegistry fProjectAreaRegistry;

	private ProjectAreaListener fProjectAreaListener = new ProjectAreaListener();

	private ITeamRepository.ILoginParticipant fLoginParticipant = new PersonalPlanViewLoginParticipant();

	// Set at the start of dispose so that property and plan listeners firing afterwards leave
	// disposed widgets alone.
	private boolean fIsDisposed;

	// Overlay variants of the view icon chosen by getTitleImageDescriptor from the plan check
	// report's worst severity.
	private OverlayIcon fTitleImageWithWarning;
	private OverlayIcon fTitleImageWithError;
	private OverlayIcon fTitleImageWithFatalError;

	private final ISelectionMediator fSelectionMediator = new SelectionMediator();

	private boolean fShowQuickstartAffordance = true;

	// Tempo flags. loadPreferences overwrites the first two; the license flag comes from each load
	// result.
	private boolean fIsTempoEnabled = false;

	private boolean fIsTempoColorizeEnabled = true;

	private boolean fHasTempoLicense = false;

	// Test hook that forwards each call to the matching tempo method of the view.
	private final IMyWorkViewTestAccess fTestAccess = new IMyWorkViewTestAccess() {

		@Override
		public void triggerTempoSimulation() {
			MyWorkView.this.triggerTempoSimulation();
		}

		@Override
		public boolean isTempoSimulationEnabled() {
			return MyWorkView.this.isTempoSimulationEnabled();
		}

		@Override
		public boolean isShowTempoColorsEnabled() {
			return MyWorkView.this.isShowTempoColorsEnabled();
		}

		@Override
		public boolean hasTempoLicense() {
			return MyWorkView.this.hasTempoLicense();
		}

		@Override
		public void setTempoSimulationEnabled(boolean enabled) {
			MyWorkView.this.setTempoSimulationEnabled(enabled);
		}

		@Override
		public void setShowTempoColorsEnabled(boolean enabled) {
			MyWorkView.this.setShowTempoColorsEnabled(enabled);
		}
	};

	// The constructor runs before any widget exists, so enableAutosave here creates the save
	// strategy without a message viewer; createTeamCentralContainer attaches the viewer later.
	public MyWorkView() {
		setViewId(ID);
		// overlay in the bottom left corner of the view icon
		fTitleImageWithWarning = new OverlayIcon(ImagePool.ITERATION_PLAN_PERSONAL, new ImageDescriptor[] { null, ImagePool.WARNING_OVR }, SWT.LEFT | SWT.BOTTOM);
		fTitleImageWithError = new OverlayIcon(ImagePool.ITERATION_PLAN_PERSONAL, new ImageDescriptor[] { null, ImagePool.ERROR_OVR }, SWT.LEFT | SWT.BOTTOM);
		fTitleImageWithFatalError = new OverlayIcon(ImagePool.ITERATION_PLAN_PERSONAL, new ImageDescriptor[] { null, ImagePool.FATALERROR_OVR }, SWT.LEFT | SWT.BOTTOM);
		// One listener instance is reused for every plan that setInput installs.
		fPlanListener = new PlanListener();
		this.fProjectAreaRegistry = ConnectedProjectAreaRegistry.getDefault();
		enableAutosave(true);
	}

	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}

	// Ignores null, which a cancelled project area dialog returns, and ignores the area already
	// shown. Otherwise it drops the current plan before switching repositories.
	public void setProjectArea(IProjectAreaHandle projectAreaHandle) {
		if (projectAreaHandle != null && !projectAreaHandle.sameItemId(fProjectArea)) {
			setInput(null);
			handleProjectAreaChange(projectAreaHandle);
		}
	}

	public Control getControl() {
		return fContainer;
	}

	// Same value as getPlan, typed as a personal plan.
	public ResolvedPersonalPlan getInput() {
		return fPlan;
	}

	public void addSelectionListener(ISelectionListener selectionListener) {
		fSelectionListeners.add(selectionListener);
	}

	public void removeSelectionListener(ISelectionListener selectionListener) {
		fSelectionListeners.remove(selectionListener);
	}

	public void registerPlanViewer(AbstractPlanItemViewerSection planViewer) {
		fViewers.add(planViewer);
	}

	public void unregisterPlanViewer(AbstractPlanItemViewerSection planViewer) {
		fViewers.remove(planViewer);
	}

	// Does nothing before contributeToActionBars has created the contributor.
	public void notifyPlanSectionActivated(AbstractPlanSection section) {
		if (fActionContributor != null) {
			fActionContributor.setActiveSection(section);
			fActionContributor.refresh(section);
		}
	}

	public void notifyPlanSectionDeactivated(AbstractPlanSection section) {

	}

	public QuickQueryBar getQuickQueryBar() {
		return fQuickQueryBar;
	}

	public QuickQueryParser getQuickQueryParser() {
		return fQuickQueryParser;
	}

	public ISelectionMediator getSelectionMediator() {
		return fSelectionMediator;
	}

	// Read-only view of the live list, so callers see later changes, including tempo colorizers
	// being added or removed.
	public List<ColorizeConfiguration> getColorizeConfigurations() {
		return Collections.unmodifiableList(fQuickQueryColorConfigs);
	}

	public void addColorizeConfigListener(IColorizerConfigListener listener) {
		fColorizeConfigListeners.add(listener);
	}

	public void removeColorizeConfigListener(IColorizerConfigListener listener) {
		fColorizeConfigListeners.remove(listener);
	}

	// The dashboard's last selected section, but only when it is a plan item viewer section;
	// otherwise null.
	public AbstractPlanItemViewerSection getCurrentSection() {
		SectionPart lastSelectedSection = getSectionsManager().getLastSelectedSection();
		if (lastSelectedSection != null) {
			ISection section = lastSelectedSection.getSectionImpl();
			if (section instanceof AbstractPlanItemViewerSection) {
				return (AbstractPlanItemViewerSection) section;
			}
		}
		return null;
	}

	public boolean shouldShowQuickStartAffordance() {
		return fShowQuickstartAffordance;
	}

	public void disableQuickStartAffordance() {
		fShowQuickstartAffordance = false;
	}

	// Needs the widgets built by createPartControl.
	void updateSaveMessages() {
		fSaveMessageViewer.refresh();
	}

	// Logs in with a cancelable forked progress dialog. A repository failure is shown in a login
	// error dialog and logged; a cancel (InterruptedException) is dropped. A successful login
	// reaches PersonalPlanViewLoginParticipant, which starts the load.
	void ensureLoggedIn() {
		try {
			IRunnableWithProgress login = new TeamRunnable() {
				@Override
				protected void execute(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
					fTeamRepository.login(monitor);
				}
			};

			new ProgressMonitorDialog(fContainer.getShell()).run(true, true, login);
		} catch (InvocationTargetException e) {
			// Only repository exceptions get a dialog, but every InvocationTargetException is
			// logged.
			if (e.getCause() instanceof TeamRepositoryException) {
				TeamRepositoryException repositoryException = (TeamRepositoryException) e.getCause();
				reportLoginException(fContainer.getShell(), repositoryException);
			}
			PlanningUIPlugin.log(Messages.MyWorkView_FAILURE_LOG_IN, e);
		} catch (InterruptedException e) {
			// ignore
		}
	}

	// Firing PROP_DIRTY makes the workbench and the SaveAction listener read isDirty again.
	void dirtyStateChanged() {
		firePropertyChange(ISaveablePart2.PROP_DIRTY);
	}

	// The dialog is opened asynchronously on the shell's display, so this may be called from any
	// thread; the exception is logged right away.
	public static void reportLoginException(final Shell shell, final TeamRepositoryException exception) {
		DisplayHelper.asyncExec(shell, new Runnable() {
			@Override
			public void run() {
				RepositoryLoginErrorDialog.openError(shell, exception);
			}
		});
		ProcessRCPUIPlugin.getDefault().log(exception);
	}

	// Switches between the autosave and manual save strategies. The old strategy is detached from
	// the message viewer and from the plan before the new one is attached with the current plan
	// and login state.
	@SuppressWarnings("deprecation")
	void enableAutosave(boolean isAutosave) {
		if (fSaveStrategy != null) {
			// When the requested mode equals the current one, nothing changes. For example, asking
			// for autosave while the strategy id is the autosave id returns at once and keeps any
			// pending messages.
			if (isAutosave == // we don't want to do anything in this case
					"com.ibm.team.apt.mywork.autosave".equals(fSaveStrategy.getId())) { //$NON-NLS-1$
				return;
			}
			if (fSaveMessageViewer != null) {
				fSaveMessageViewer.removeInformationMessageListener(fSaveStrategy.getMessageListener());
				fSaveMessageViewer.setInput(null);
			}
			// Passing null as the new input lets the outgoing strategy release the current plan.
			fSaveStrategy.inputChanged(fPlan, null);
			fSaveStrategy = null;
		}

		if (isAutosave) {
			// activate the strategy
			fSaveStrategy = new AutoSaveStrategy(this);
		} else {
			fSaveStrategy = new ManualSaveStrategy(this);
		}
		fSaveStrategy.inputChanged(null, fPlan);
		// The new strategy learns the login state from the view state, because it will not see the
		// login event that already happened.
		fSaveStrategy.setLoggedIn(fCurrentState == State.Connected);
		if (fSaveMessageViewer != null) {
			fSaveMessageViewer.setInput(fSaveStrategy);
			fSaveMessageViewer.addInformationMessageListener(fSaveStrategy.getMessageListener());
		}
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);

		// Registered before loadPreferences, which may pick a project area and start a load.
		this.fProjectAreaRegistry.addListener(fProjectAreaListener);

		loadPreferences();
	}

	// Builds three pages in a stack layout (loading label, message text and dashboard), then shows
	// the text page and applies whatever state was reached before the widgets existed.
	@Override
	public void createPartControl(Composite parent) {
		fContainer = new Composite(parent, SWT.NONE);
		fContainer.setLayout(new StackLayout());

		// Images and colors created through this manager are disposed together with fContainer.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), fContainer);
		ColorRegistry colorreg = ColorRegistry.getDefault();
		Color background = JazzResources.getColor(fResourceManager, colorreg.getColorDescriptor("TEAM_CENTRAL_BACKGROUND")); //$NON-NLS-1$
		fContainer.setBackground(background);

		createLoadingContainer(fContainer);
		createTextContainer(fContainer);
		createTeamCentralContainer(fContainer);

		// Must follow createTeamCentralContainer, since the action contributor needs
		// fQuickQueryBar.
		contributeToActionBars();
		showPage(fTextControl);
		// State changes made before this point only set fCurrentState because updateUIState skips
		// them without a container; this replays the stored state.
		updateUIState(null, fCurrentState);
		// Refreshes the dirty state when a plan was loaded before the widgets existed.
		initializeView();
	}

	public IMyWorkSettings getSettings() {
		return fSettings;
	}

	// Order matters: preferences are saved while the save strategy and colorize list are intact,
	// and setInput(null) still uses fSaveStrategy and fQuickQueryBar, which is why the bar is
	// disposed after it.
	@Override
	public void dispose() {
		savePreferences();

		// Set before setInput so that PROP_DIRTY listeners fired while tearing down skip their
		// work.
		fIsDisposed = true;
		setInput(null); // disconnects listener and zaps the plan content
		if (fTeamRepository != null) {
			fTeamRepository.removeLoginParticipant(fLoginParticipant);
		}

		this.fProjectAreaRegistry.removeListener(this.fProjectAreaListener);

		for (StateAwareAction action : fActions) {
			action.dispose();
		}

		if (fQuickQueryBar != null) {
			fQuickQueryBar.dispose();
		}

		super.dispose();
	}

	// Shown while in the Loading state and started with start(0); showPage stops it when another
	// page takes over.
	private void createLoadingContainer(Composite parent) {
		fLoadingControl = new AnimatedLoadingLabel(parent, SWT.NONE);
		fLoadingControl.setFont(JFaceResources.getBannerFont());
	}

	private void createTextContainer(Composite parent) {
		fTextControl = new Composite(parent, SWT.NONE);
		fTextControl.setBackground(parent.getBackground());
		GridLayoutFactory.fillDefaults().margins(4, 3).numColumns(2).applyTo(fTextControl);

		fTextImage = new Label(fTextControl, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).hint(16, 16).applyTo(fTextImage);
		fTextImage.setBackground(fTextControl.getBackground());

		fMessageLink = new Link(fTextControl, SWT.WRAP);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(fMessageLink);
		fMessageLink.setBackground(fTextControl.getBackground());

		// event.text carries the anchor id of the clicked link. The ids match those bound into the
		// hint messages by the setUiState methods.
		fMessageLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if ("teamarea".equals(event.text)) { //$NON-NLS-1$
					IWorkbenchPage page = getSite().getPage();
					try {
						// Reveals the project area in the project area explorer view if that view
						// can adapt to IShowInTarget.
						IViewPart teamOrganizationView = page.showView("com.ibm.team.process.projectAreaExplorer"); //$NON-NLS-1$
						if (teamOrganizationView != null) {
							IShowInTarget target = (IShowInTarget) teamOrganizationView.getAdapter(IShowInTarget.class);
							if (target != null) {
								target.show(new ShowInContext(null, new StructuredSelection(fProjectArea)));
							}
						}
					} catch (PartInitException e) {
						MessageDialog.openError(page.getWorkbenchWindow().getShell(), Messages.MyWorkView_FAILURE_OPEN_TEAM_ORGANIZATION, e.getMessage());
					}
				} else if ("projectarea".equals(event.text)) { //$NON-NLS-1$
					IWorkbenchPage page = getSite().getPage();
					EditorUtilities.openProjectAreaEditor(page, fProjectArea, "processAreaOverview"); //$NON-NLS-1$
				} else if ("refresh".equals(event.text)) { //$NON-NLS-1$
					// refreshViewer may ask before discarding unsaved changes.
					refreshViewer();
				} else if (event.text.equals("login")) { //$NON-NLS-1$
					ensureLoggedIn();
				} else if (event.text.equals("setupProjectArea")) { //$NON-NLS-1$
					new ConnectProjectAreasAction().run();
				} else if (event.text.equals("selectProjectArea")) { //$NON-NLS-1$
					fSelectProjectAreaAction.run();
				}
			}
		});
	}

	// Stacks the save-message viewer, the dashboard sections and the quick-query bar in one
	// column; only the section holder takes extra space.
	private void createTeamCentralContainer(Composite parent) {
		fTeamCentralControl = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(fTeamCentralControl);

		fSaveMessageViewer = new InformationViewer(fTeamCentralControl, SWT.BORDER);
		fSaveMessageViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		fSaveMessageViewer.setComparator(new InformationViewer.MessageComparator());
		fSaveMessageViewer.setLabelProvider(new InformationViewer.MessageLabelProvider());
		// The viewer's input is the save strategy itself, and its rows are the strategy's current
		// messages.
		fSaveMessageViewer.setContentProvider(new IStructuredContentProvider() {
			private final Object[] NO_ELEMENTS = new Object[0];

			@Override
			public Object[] getElements(Object inputElement) {
				return ((AbstractSaveStrategy) inputElement).getMessages().toArray();
			}

			@Override
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

		});
		// The constructor already created a strategy while this viewer did not yet exist, so it is
		// attached here.
		if (fSaveStrategy != null) { // already initialized
			fSaveMessageViewer.setInput(fSaveStrategy);
			fSaveMessageViewer.addInformationMessageListener(fSaveStrategy.getMessageListener());
		}

		fSectionHolder = new Composite(fTeamCentralControl, SWT.NONE);
		fSectionHolder.setBackground(parent.getBackground());
		GridDataFactory.fillDefaults().grab(true, true).minSize(0, 0).applyTo(fSectionHolder);

		createQuickFilter(fTeamCentralControl);

		// The inherited dashboard is built inside the section holder, not directly in the page.
		super.createPartControl(fSectionHolder);
	}

	private void createQuickFilter(Composite parent) {
		this.fQuickQueryBar = new QuickQueryBar(parent);

		// Quick-query find participant that fans each request out to the entry finders of all
		// registered sections and walks sections in the order of the current perspective's slots.
		fQuickQueryBar.registerParticipant(new IQuickQueryEntryFinder() {
			@Override
			public QuickQueryMode getMode() {
				return QuickQueryMode.Find;
			}

			// Installed when at least one section's finder is; false with no sections.
			@Override
			public boolean isInstalled() {
				for (AbstractPlanItemViewerSection planSection : fViewers) {
					if (planSection.getEntryFinder().isInstalled()) {
						return true;
					}
				}
				return false;
			}

			@Override
			public void setEnabled(boolean enabled) {
				for (AbstractPlanItemViewerSection planSection : fViewers) {
					planSection.getEntryFinder().setEnabled(enabled);
				}
			}

			@Override
			public void setExpression(IQuickQueryExpression expression) {
				for (AbstractPlanItemViewerSection planSection : fViewers) {
					planSection.getEntryFinder().setExpression(expression);
				}
				// run the search
				if (expression != null && !fContainer.isDisposed()) {
					// The search is posted to the UI thread, and disposal is checked again inside
					// the runnable because the view may close before it runs.
					fContainer.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (!fContainer.isDisposed()) {
								find(true);
							}
						}
					});
				}
			}

			// Searches from the current section's position. When nothing matches there, or there
			// is no section, it falls through to findNext(true).
			@Override
			public boolean find(boolean searchAll) {
				AbstractPlanItemViewerSection currentSection = getCurrentSection();

				if (currentSection != null) {
					clearOtherSectionsSelection(currentSection);
				}
				if (currentSection == null
						|| !currentSection.getEntryFinder().find(false)) {
					if (!findNext(true)) { // wrap around
						return false;
					}
				}
				return true;
			}

			@Override
			public boolean findNext(boolean searchAll) {
				List<AbstractPlanItemViewerSection> allSections = getAllSections();
				AbstractPlanItemViewerSection currentSection = getCurrentSection();
				// The restart branch below can run at most once per call, because canRestart is
				// cleared after the first jump to the first section and a beep marks it.
				boolean canRestart = searchAll;

				outer:
				while (true) {
					// restart if we hit the end
					if (currentSection == null && canRestart) {
						if (allSections.size() > 0) {
							currentSection = allSections.get(0);
						}
						canRestart = false;
						beep();
					}
					if (currentSection == null) {
						break;
					}

					clearOtherSectionsSelection(currentSection);

					// When a match lies in a collapsed section, setCurrentSection expands it and
					// the search runs once more so the match is found in the now visible viewer.
					if (currentSection.getEntryFinder().findNext(false)) {
						// work again after scrolling into view
						if (setCurrentSection(currentSection)) {
							currentSection.getEntryFinder().findNext(false);
						}
						return true;
					}

					// Moves to the next section in slot order; after the last one (or an unknown
					// section) the search ends with false.
					int currentSectionIndex = allSections.indexOf(currentSection);
					if (currentSectionIndex >= 0 && currentSectionIndex < (allSections.size() - 1)) {
						currentSection = allSections.get(currentSectionIndex + 1);
					} else {
						currentSection = null;
						break outer;
					}
				}
				return false;
			}

			// Mirror of findNext going backwards: a restart starts from the last section and the
			// walk stops after index 0.
			@Override
			public boolean findPrevious(boolean searchAll) {
				List<AbstractPlanItemViewerSection> allSections = getAllSections();
				AbstractPlanItemViewerSection currentSection = getCurrentSection();
				boolean canRestart = searchAll;

				outer:
				while (true) {
					// restart if we hit the end
					if (currentSection == null && canRestart) {
						if (allSections.size() > 0) {
							currentSection = allSections.get(allSections.size() - 1);
						}
						canRestart = false;
						beep();
					}
					if (currentSection == null) {
						break;
					}

					clearOtherSectionsSelection(currentSection);
					if (currentSection.getEntryFinder().findPrevious(false)) {
						// work again after scrolling into view
						if (setCurrentSection(currentSection)) {
							currentSection.getEntryFinder().findPrevious(false);
						}
						return true;
					}

					int currentSectionIndex = allSections.indexOf(currentSection);
					if (currentSectionIndex > 0) {
						currentSection = allSections.get(currentSectionIndex - 1);
					} else {
						currentSection = null;
						break outer;
					}
				}
				return false;
			}

			// Marks the slot holding this exact section instance as last selected. Returns true
			// only when it also had to expand that section, telling the caller to repeat the find.
			private boolean setCurrentSection(AbstractPlanItemViewerSection currentSection) {
				SectionsManager sectionsManager = getSectionsManager();
				for (Object sectionSlot : sectionsManager.getPerspectivesManager().getCurrentPerspective().getSectionSlots()) {
					String sectionId = ((PerspectiveSectionSlot) sectionSlot).getSectionId();
					SectionPart sectionPart = sectionsManager.getSection(sectionId);
					if (sectionPart != null) {
						ISection sectionImpl = sectionPart.getSectionImpl();
						if (sectionImpl == currentSection) {
							sectionsManager.setLastSelectedSection(sectionPart);
							if (!sectionPart.isExpanded()) {
								sectionPart.setSectionExpanded(true, false, true);
								return true;
							}
						}
					}
				}
				return false;
			}

			// Sections are gathered from the current perspective's slots, so their order and
			// membership follow the perspective, not fViewers.
			private List<AbstractPlanItemViewerSection> getAllSections() {
				List<AbstractPlanItemViewerSection> result = new ArrayList<AbstractPlanItemViewerSection>();
				SectionsManager sectionsManager = getSectionsManager();
				for (Object sectionSlot : sectionsManager.getPerspectivesManager().getCurrentPerspective().getSectionSlots()) {
					String sectionId = ((PerspectiveSectionSlot) sectionSlot).getSectionId();
					SectionPart sectionPart = sectionsManager.getSection(sectionId);
					if (sectionPart != null) {
						ISection sectionImpl = sectionPart.getSectionImpl();
						if (sectionImpl instanceof AbstractPlanItemViewerSection) {
							result.add((AbstractPlanItemViewerSection) sectionImpl);
						}
					}
				}
				return result;
			}

			// Falls back to the first section of the perspective when no plan section was selected
			// last, so the inner finder gets null only when there are no sections.
			private AbstractPlanItemViewerSection getCurrentSection() {
				AbstractPlanItemViewerSection currentSection = MyWorkView.this.getCurrentSection();
				if (currentSection != null) {
					return currentSection;
				}

				List<AbstractPlanItemViewerSection> allSections = getAllSections();
				return allSections.size() > 0 ? allSections.get(0) : null;
			}

			// Reads the section's selected entries, sets an empty selection and then sets the
			// saved entries again on the same view model.
			@SuppressWarnings("rawtypes")
			private void clearOtherSectionsSelection(AbstractPlanItemViewerSection currentSection) {
				List<IViewEntry<?>> selectedEntries = currentSection.getViewModel().getSelectedEntries();
				currentSection.getViewModel().setSelectedEntries(Collections.EMPTY_LIST);
				currentSection.getViewModel().setSelectedEntries(selectedEntries);
			}

			// The beep is posted asynchronously to the default display so it can be requested from
			// any thread.
			private void beep() {
				final Display display = Display.getDefault();
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						display.beep();
					}
				});
			}
		});
	}

	private void contributeToActionBars() {
		fActionContributor = new MyWorkActionContributor(getViewSite(), fQuickQueryBar);
		fActionContributor.contributeToActionBar();

		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
		addPreferences(bars.getMenuManager());
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(fShowCurrentAction);
		manager.add(fSaveAction);
	}

	// isDynamic returns true, so fill runs each time the menu is built and lists the three
	// settings actions and the work-location action between separators.
	private void addPreferences(IMenuManager menuManager) {
		menuManager.add(new ContributionItem() {

			@Override
			public void fill(Menu menu, int index) {
				new MenuItem(menu, SWT.SEPARATOR);
				new ActionContributionItem(fSelectProjectAreaAction).fill(menu, -1);
				new ActionContributionItem(fToggleAutosaveAction).fill(menu, -1);
				new ActionContributionItem(fColorizeAction).fill(menu, -1);
				new MenuItem(menu, SWT.SEPARATOR);
				new ActionContributionItem(fEditWorkLocationAction).fill(menu, -1);
			}

			@Override
			public boolean isDynamic() {
				return true;
			}
		});
	}

	// Puts the preferences action and a separator ahead of the inherited settings entries.
	@Override
	protected void addSettingsToMenu(Menu settingsSubMenu) {
		new ActionContributionItem(fConfigureAction).fill(settingsSubMenu, -1);
		new MenuItem(settingsSubMenu, SWT.SEPARATOR);
		super.addSettingsToMenu(settingsSubMenu);
	}

	final void addStateListener(UIStateListener listener) {
		fStateListener.add(listener);
	}

	final void removeStateListener(UIStateListener listener) {
		fStateListener.remove(listener);
	}

	public void addViewListener(MyWorkViewListener listener) {
		fViewListeners.add(listener);
	}

	public void removeViewListener(MyWorkViewListener listener) {
		fViewListeners.remove(listener);
	}

	// Returns without effect until the container exists and once it is disposed. The page switch
	// and listener notification run later on the UI thread, with newState fixed when the runnable
	// is created.
	private void updateUIState(final State oldState, final State newState) {
		if (fContainer == null || fContainer.isDisposed()) {
			return;
		}
		UI.asyncExec(fContainer, new Runnable() {
			@Override
			public void run() {
				newState.setUiState(MyWorkView.this);

				for (Object listener : fStateListener.getListeners()) {
					((UIStateListener) listener).notifyStateChange(newState);
				}
			}
		});
	}

	// Picks what to show without a project area. Uninitialized areas are left out. With no
	// connected area at all the link offers setup; with exactly one initialized area it is chosen
	// at once; otherwise the link offers a selection.
	private void setUiStateNotConfigured() {
		showPage(fTextControl);
		fTextImage.setImage(fResourceManager.createImage(ImagePool.INFO_OBJ));
		fTextImage.setEnabled(true);

		boolean hasUninitializedProjectAreas = false;
		ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		List<IProjectAreaHandle> projectAreas = new ArrayList<IProjectAreaHandle>(registry.getConnectedProjectAreas(/* monitor */null));
		for (Iterator<IProjectAreaHandle> iterator = projectAreas.iterator(); iterator.hasNext();) {
			if (isUninitializedProjectArea(iterator.next())) {
				iterator.remove();
				hasUninitializedProjectAreas = true;
			}
		}

		// With two connected areas where one is uninitialized, one area remains and is selected
		// automatically. If every area is uninitialized the list is empty but the flag is set, so
		// the selection link appears.
		if (projectAreas.isEmpty() && !hasUninitializedProjectAreas) {
			fMessageLink.setText(NLS.bind(Messages.MyWorkView_HINT_NO_PROJECT_AREA, "setupProjectArea")); //$NON-NLS-1$
		} else if (projectAreas.size() == 1) {
			setProjectArea(projectAreas.get(0));
		} else {
			fMessageLink.setText(NLS.bind(Messages.MyWorkView_HINT_SELECT_PROJECT_AREA, "selectProjectArea")); //$NON-NLS-1$
		}
	}

	// When a plan is already displayed it stays visible after a logout; otherwise the text page
	// offers the login and selectProjectArea links.
	private void setUiStateNotLoggedIn() {
		// keep showing the plan if it is already displayed
		if (fPlan == null || ((StackLayout) fContainer.getLayout()).topControl != fTeamCentralControl) {
			showPage(fTextControl);

			ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
			String name = registry.getProjectAreaName(fProjectArea);

			this.fMessageLink.setText(NLS.bind(Messages.MyWorkView_HINT_NOT_LOGGED_IN,
					name, new String[] { "login", "selectProjectArea" })); //$NON-NLS-1$ //$NON-NLS-2$

			this.fTextImage.setImage(fResourceManager.createImage(ImagePool.INFO_OBJ));
			this.fTextImage.setEnabled(true);
		}
	}

	// A refresh keeps the dashboard visible; the loading animation appears only when the dashboard
	// is not the top page.
	private void setUiStateLoading() {
		if (((StackLayout) fContainer.getLayout()).topControl != fTeamCentralControl) {
			showPage(fLoadingControl);
			fLoadingControl.start(0);
		}
	}

	private void setUiStateConnected() {
		showPage(fTeamCentralControl);

		if (fSaveStrategy != null) {
			fSaveStrategy.setLoggedIn(true);
		}
	}

	// The severity chooses the image; CANCEL shows the cancel message and no image. The three
	// CODE_ values then replace the message with hints that link to the team area or project area
	// and to refresh.
	private void setUiStateError() {
		String message = ""; //$NON-NLS-1$
		Image image = null;

		if (fErrorStatus != null) {
			message = fErrorStatus.getMessage();

			switch (fErrorStatus.getSeverity()) {
				case IStatus.INFO:
					image = fResourceManager.createImage(ImagePool.INFO_OBJ);
					break;
				case IStatus.WARNING:
					image = fResourceManager.createImage(ImagePool.WARNING_OBJ);
					break;
				case IStatus.ERROR:
					image = fResourceManager.createImage(ImagePool.ERROR_OBJ);
					break;
				case IStatus.CANCEL:
					message = Messages.MyWorkView_FAILURE_LOAD_DATA_CANCELD;
					break;
			}
		}

		showPage(fTextControl);
		fTextImage.setImage(image);
		fTextImage.setEnabled(true);

		// For example, a plan whose contributor belongs to no team area yields CODE_NO_TEAMAREA,
		// so the message names the project area and offers teamarea and refresh links.
		if (fErrorStatus != null && fErrorStatus.getCode() == CODE_NO_TEAMAREA) {
			ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
			String name = registry.getProjectAreaName(fProjectArea);
			message = MessageFormat.format(Messages.MyWorkView_HINT_NOT_MEMBER, name, "teamarea", "refresh"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (fErrorStatus != null && fErrorStatus.getCode() == CODE_NO_DEVLINE) {
			message = NLS.bind(Messages.MyWorkView_HINT_NO_DEVELOPMENT_LINES, "projectarea", new Object[] {"refresh"}); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (fErrorStatus != null && fErrorStatus.getCode() == CODE_NO_CURRENTITERATION) {
			message = NLS.bind(Messages.MyWorkView_HINT_NO_DELIVERABLES, "projectarea", new Object[] {"refresh"}); //$NON-NLS-1$ //$NON-NLS-2$
		}
		fMessageLink.setText(message);
	}

	// Re-showing the top page is a no-op; leaving the loading page stops its animation before the
	// layout switches.
	private void showPage(Composite page) {
		final StackLayout stackLayout = (StackLayout) fContainer.getLayout();
		if (stackLayout.topControl == page) {
			return;
		}
		if (stackLayout.topControl == fLoadingControl) {
			fLoadingControl.stop();
		}
		stackLayout.topControl = page;
		fContainer.layout(true, true);
	}

	// Looks up the current-work section by its fixed id and casts its implementation.
	final SectionCurrentWork getTimeline() {
		SectionPart sectionPart = getSectionsManager().getSection("com.ibm.team.apt.internal.ui.mywork.SectionMyCurrentWork"); //$NON-NLS-1$
		return (SectionCurrentWork) sectionPart.getSectionImpl();
	}

	// Swaps the displayed plan. The old plan loses its listener and resolve service, the new plan
	// is checked for membership, development lines and a current iteration, and then every
	// dependent part is told about the change. A rejected or missing plan leads to the Error
	// state.
	final void setInput(PlanLoadResult loadResult) {
		final ResolvedPersonalPlan oldInput = fPlan;

		// first, take down any data and pieces currently in place...
		if (oldInput != null) {
			// The old plan is only disconnected when this view still owns its connection;
			// RefreshResolver may already have done it.
			if (fIsPlanConnected) {
				fPlan.disconnect();
			}
			fPlan.removeListener(fPlanListener);
			fPlan.setItemResolveService(null);
		}

		// extra validation since we cannot allow attempts to view plans outside of project area or with no dev lines/iterations
		Status cancelSetInput = null;

		// Checks run in order and the first failure wins. For example, a plan with two development
		// lines where neither hierarchy has a current iteration passes the first two checks and
		// fails with CODE_NO_CURRENTITERATION.
		if (loadResult != null && loadResult.fPlan != null) {
			if (!loadResult.fPlan.isMemberOfProjectArea()) {
				cancelSetInput = new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(), CODE_NO_TEAMAREA,
						"Logged-in contributor not member of a team area or no development lines configured.", null ); //$NON-NLS-1$
			} else if (loadResult.fPlan.getDevelopmentLines().size() == 0) {
				cancelSetInput = new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(), CODE_NO_DEVLINE,
						"No development lines configured.", null); //$NON-NLS-1$
			} else {
				boolean foundCurrentIteration = false;
				for (IDevelopmentLine developmentLine : loadResult.fPlan.getDevelopmentLines()) {
					final IterationHierarchy iterationHierarchy =
							loadResult.fPlan.getDevelopmentLineIterationHierarchy(developmentLine);
					if (iterationHierarchy != null && iterationHierarchy.getCurrentIteration() != null) {
						foundCurrentIteration = true;
						break;
					}
				}
				if (!foundCurrentIteration) {
					cancelSetInput = new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(), CODE_NO_CURRENTITERATION,
						Messages.MyWorkView_MSG_NO_DELIVERABLES, null);
				}
			}
		}

		// A rejected plan was connected by the resolver, so it is disconnected here and never
		// becomes fPlan.
		if (cancelSetInput != null) {
			loadResult.fPlan.disconnect();
			fPlan = null; // note, this is kind of redundant, but it makes clear what we want to do
			fScriptEnvironment = null;
			fQuickQueryParser = null;
			fHasTempoLicense = false;
		} else if (loadResult != null) {
			fPlan = loadResult.fPlan;
			fScriptEnvironment = loadResult.fScriptEnvironment;
			fQuickQueryParser = loadResult.fQuickQueryParser;
			fHasTempoLicense = loadResult.fHasTempoLicense;
		} else {
			fPlan = null;
			fScriptEnvironment = null;
			fQuickQueryParser = null;
			fHasTempoLicense = false;
		}

		// Null for a valid plan and for a null load result; the failure paths of PlanLoadListener
		// set their own status afterwards.
		fErrorStatus = cancelSetInput;
		State newState = State.Connected;

		// Connected only with a plan; the listener and resolve service go on the new plan before
		// listeners hear about it.
		if (fPlan != null) {
			fIsPlanConnected = true;
			fPlan.addListener(fPlanListener);
			fPlan.setItemResolveService(this);

			initializeView();
			// Starts the plan checks, whose report changes reach PlanListener and then the title
			// icon.
			fPlan.triggerCheckerCalculation();
		} else {
			newState = State.Error;
		}
		// The save strategy, view listeners and section actions get the old and new plan even when
		// the new one is null.
		fSaveStrategy.inputChanged(oldInput, fPlan);

		// notify all interested parties
		for (Object listener : fViewListeners.getListeners()) {
			((MyWorkViewListener) listener).inputChanged(oldInput, fPlan);
		}
		for (AbstractPlanSection section : fViewers) {
			fActionContributor.refresh(section);
		}
		// A null parser is passed through when there is no plan.
		fQuickQueryBar.setQuickQueryParser(fQuickQueryParser);
		// Colorize configurations are reapplied to the new plan by firing a Changed event for each
		// one.
		if (fPlan != null) {
			for (final ColorizeConfiguration config : fQuickQueryColorConfigs) {
				fireColorizeChanged(config);
			}
		}
		doStateChange(newState);
	}

	// Delivers the event on the UI thread and checks disposal again inside the runnable, since the
	// view may close before it runs.
	private void fireColorizeChanged(final ColorizeConfiguration changedConfiguration) {
		if (!fSectionHolder.isDisposed()) {
			fSectionHolder.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!fSectionHolder.isDisposed()) {
						final ColorizerEvent event = new ColorizerEvent(ColorizerEvent.Type.Changed,
								changedConfiguration);
						for (Object listener : fColorizeConfigListeners.getListeners()) {
							((IColorizerConfigListener) listener).configChanged(event);
						}
					}
				}
			});
		}
	}

	// Only acts once both the widgets and a plan exist, so whichever of createPartControl and
	// setInput comes second fires PROP_DIRTY. syncExec waits for the UI thread because setInput
	// may run on a job thread.
	private void initializeView() {
		synchronized (fInitializationLock) {
			if (fContainer != null && fPlan != null) {
				getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						firePropertyChange(ISaveablePart2.PROP_DIRTY);
					}
				});
			}
		}
	}

	// The state field changes after the UI update is queued but before it runs, so callers see the
	// new state at once.
	final void doStateChange(final State newState) {
		updateUIState(fCurrentState, newState);
		fCurrentState = newState;
	}

	// Runs the resolver in a job scheduled through the site's progress service. With disableUI it
	// switches to Loading first and, if nothing else changed the state meanwhile, restores the old
	// state afterwards.
	@Override
	public <T> void deferredResolve(final IDeferredResolver<T> resolver, final IDeferredResolveListener<T> resolveListener, final boolean disableUI) {
		Job resolveJob = new Job(Messages.MyWorkView_JOB_LOADING_DATA) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus result = null;
				// Saved before switching to Loading so the finally block can go back to it.
				final State oldState = fCurrentState;

				if (disableUI) {
					doStateChange(State.Loading);
				}
				try {
					try {
						// The listener's resolved callback runs on the job thread, while failed is
						// called on the UI thread below.
						final T resolved = resolver.resolve(monitor);
						resolveListener.resolved(resolved);
					} catch (TeamRepositoryException e) {
						result = new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(),
								NLS.bind(Messages.MyWorkView_FAILURE_LOAD_DATA, e.getMessage()), e);
					}
					// Only TeamRepositoryException becomes a failure status; the job itself always
					// returns OK, so errors surface through the view and not the job.
					if (result != null) {
						final IStatus finalResult = result;
						getDisplay().syncExec(new Runnable() {
							@Override
							public void run() {
								resolveListener.failed(finalResult);
							}
						});
					}
				} finally {
					// A listener that moved to Connected or Error keeps its state; only a state
					// still at Loading is rolled back.
					if (disableUI && fCurrentState == State.Loading) {
						doStateChange(oldState);
					}
				}
				return Status.OK_STATUS;
			}
		};

		// Scheduling is posted to the UI thread because the site's progress service is obtained
		// and used there.
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				getProgressService().schedule(resolveJob, 0, true);
			}
		});
	}

	// Runs the resolver synchronously for the caller: it blocks in syncExec while a non-cancelable
	// forked progress run does the work, then rethrows any failure as TeamRepositoryException.
	@Override
	public <T> T blockingResolve(final IDeferredResolver<T> resolver) throws TeamRepositoryException {
		// One-element arrays carry the result and exception out of the nested anonymous runnables.
		final Object[] result = new Object[1];
		final TeamRepositoryException[] resolveException = new TeamRepositoryException[1];
		getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					getProgressService().run(true, false, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask(Messages.MyWorkView_MONITOR_LOADING_ADDITIONAL_DATA, 1);
							try {
								final State oldState = fCurrentState;
								// Unlike deferredResolve, this always enters Loading and restores
								// the previous state only if it is still Loading.
								doStateChange(State.Loading);
								try {
									result[0] = resolver.resolve(new SubProgressMonitor(monitor, 1));
								} catch (TeamRepositoryException e) {
									resolveException[0] = e;
								} finally {
									if (fCurrentState == State.Loading) {
										doStateChange(oldState);
									}
								}
							} finally {
								monitor.done();
							}
						}
					});
				} catch (InvocationTargetException e) {
					// Progress framework failures and interruptions are wrapped so callers handle
					// a single exception type.
					resolveException[0] = new TeamRepositoryException(e);
				} catch (InterruptedException e) {
					resolveException[0] = new TeamRepositoryException(e);
				}
			}
		});

		if (resolveException[0] != null) {
			throw resolveException[0];
		}

		return (T) result[0];
	}

	// A view closed before a plan was loaded has nothing to save. A dirty plan returns DEFAULT so
	// the workbench uses its own prompt; a clean plan still asks a question and answers YES or NO
	// from it.
	public int promptToSaveOnClose() {
		// Without a plan there is nothing to save; this happens when the view
		// is closed before it has been fully initialized.
		if (fPlan == null) {
			return ISaveablePart2.NO;
		}

		if (fPlan.isDirty()) {
			return ISaveablePart2.DEFAULT;
		}

		if (MessageDialog.openQuestion(getSite().getShell(), Messages.MyWorkView_ITEM_UPDATES,
					Messages.MyWorkView_ITEM_UPDATES_DETAILS)) {
			return ISaveablePart2.YES;
		} else {
			return ISaveablePart2.NO;
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// delegate!!!
		fSaveStrategy.doSave(monitor);
	}

	@Override
	public void doSaveAs() {
		// SaveAs not allowed for this view
	}

	// False without a plan; otherwise the plan's own dirty flag.
	@Override
	public boolean isDirty() {
		if (fPlan == null) {
			return false;
		}
		return fPlan.isDirty();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		if (fPlan == null) {
			return false;
		}
		return fPlan.isDirty();
	}

	private IWorkbenchSiteProgressService getProgressService() {
		return (IWorkbenchSiteProgressService) getSite().getAdapter(IWorkbenchSiteProgressService.class);
	}

	private Display getDisplay() {
		return getSite().getShell().getDisplay();
	}

	// Moves the login participant to the new area's repository and shows NotLoggedIn until a login
	// arrives.
	private void handleProjectAreaChange(IProjectAreaHandle projectArea) {
		if (fTeamRepository != null) {
			fTeamRepository.removeLoginParticipant(fLoginParticipant);
		}

		fProjectArea = projectArea;
		doStateChange(State.NotLoggedIn);

		// The repository is taken from the handle's origin, so each project area is tied to the
		// repository it came from.
		fTeamRepository = (ITeamRepository) fProjectArea.getOrigin();
		fTeamRepository.addLoginParticipant(fLoginParticipant);

		// An already logged-in repository starts the load here directly through handleLogin.
		if (fTeamRepository.loggedIn()) {
			fLoginParticipant.handleLogin(fTeamRepository);
		}
	}

	// Restores tempo flags, the settings memento with saved colorize configurations, the project
	// area and the autosave mode, and may then start loading through handleProjectAreaChange.
	private void loadPreferences() {
		final IPreferenceStore preferences = PlanningUIPlugin.getDefault().getPreferenceStore();

		// An absent key reads as an empty string, which Boolean.valueOf turns into false,
		// replacing the field's initial value.
		fIsTempoEnabled = Boolean.valueOf(preferences.getString(STATE_TEMPO_ENABLE)).booleanValue();
		fIsTempoColorizeEnabled = Boolean.valueOf(preferences.getString(STATE_TEMPO_COLORIZE)).booleanValue();

		// The settings are an XML memento stored as one preference string; a parse error is logged
		// and the rest of the loading goes on.
		String serializedSettings = preferences.getString(STATE_SETTINGS);
		if (serializedSettings != null && serializedSettings.length() > 0) {
			try {
				final com.ibm.team.foundation.common.util.IMemento settingsMemento = XMLMemento.createReadRoot(new StringReader(serializedSettings));
				fSettings.loadState(settingsMemento);
				final com.ibm.team.foundation.common.util.IMemento colorizeMemento = settingsMemento.getChild(SETTINGS_MEMENTO_COLORIZE);
				if (colorizeMemento != null) {
					final com.ibm.team.foundation.common.util.IMemento[] children = colorizeMemento.getChildren(SETTINGS_MEMENTO_COLORIZECONFIG);
					// Saved configurations are sorted by priority and renumbered from zero. For
					// example, priorities 5, 2 and 9 become 0, 1 and 2 in that order, with the
					// tempo colorizers appended after them.
					synchronized (fQuickQueryColorConfigs) {
						for (com.ibm.team.foundation.common.util.IMemento configurationMemento : children) {
							final ColorizeConfiguration configuration = new MyWorkColorizeConfiguration();
							configuration.readState(configurationMemento);
							fQuickQueryColorConfigs.add(configuration);
						}
						// sort
						Collections.sort(fQuickQueryColorConfigs, new Comparator<ColorizeConfiguration>() {
							@Override
							public int compare(ColorizeConfiguration o1, ColorizeConfiguration o2) {
								return o1.getPriority() - o2.getPriority();
							}
						});
						// now renumber the priorities
						for (int i = 0; i < fQuickQueryColorConfigs.size(); i++) {
							fQuickQueryColorConfigs.get(i).setPriority(i);
						}
						// Tempo colorizers are added here only when a colorize element exists in
						// the saved settings.
						if (fIsTempoColorizeEnabled) {
							fQuickQueryColorConfigs.addAll(TEMPO_COLORIZERS);
						}
					}
				}
			} catch (CoreException e) {
				PlanningUIPlugin.log(e);
			}
		}

		// The saved id is matched against the connected areas; a malformed id string is logged and
		// ignored.
		String projectAreaString = preferences.getString(STATE_PROJECT_AREA);
		if (projectAreaString != null && projectAreaString.length() > 0) {
			try {
				UUID projectAreaId = UUID.valueOf(projectAreaString);
				for (Object element : fProjectAreaRegistry.getConnectedProjectAreas(/*monitor*/null, true)) {
					IProjectAreaHandle projectArea = (IProjectAreaHandle) element;
					if (projectArea.getItemId().equals(projectAreaId)) {
						fProjectArea = projectArea;
						break;
					}
				}
			} catch (IllegalArgumentException e) {
				PlanningUIPlugin.log(e);
			}
		}
		// load autosave preference - default is true
		enableAutosave(!preferences.contains(STATE_AUTOSAVE) ||
				Boolean.valueOf(preferences.getString(STATE_AUTOSAVE)));

		// Without a saved match, the default project area is used unless it is known to be
		// uninitialized.
		if (fProjectArea == null) {
			fProjectArea = ConnectedProjectAreas.getInstance().getDefaultProjectArea(true);
			if (fProjectArea != null && isUninitializedProjectArea(fProjectArea)) {
				fProjectArea = null;
			}
		}

		if (fProjectArea != null) {
			handleProjectAreaChange(fProjectArea);
		}
	}

	// Only looks at the item manager's cached copy; an area that is not cached counts as
	// initialized.
	private boolean isUninitializedProjectArea(IProjectAreaHandle projectAreaHandle) {
		IItemManager itemManager = PlanningClientPlugin.getTeamRepository(projectAreaHandle).itemManager();
		IProjectArea projectArea = (IProjectArea) itemManager.getSharedItemIfKnown(projectAreaHandle);
		if (projectArea != null && projectArea.isInitialized() != true) {
			return true;
		}
		return false;
	}

	// Writes the project area id, autosave mode and tempo flags, then serializes the settings and
	// user colorize configurations into one XML string.
	private void savePreferences() {
		final IPreferenceStore preferences = PlanningUIPlugin.getDefault().getPreferenceStore();
		if (fProjectArea != null) {
			preferences.putValue(STATE_PROJECT_AREA, fProjectArea.getItemId().getUuidValue());
		}
		// Autosave is recorded as whether the current strategy carries the autosave id.
		preferences.putValue(STATE_AUTOSAVE, Boolean.valueOf("com.ibm.team.apt.mywork.autosave".equals(fSaveStrategy.getId())).toString()); //$NON-NLS-1$
		preferences.putValue(STATE_TEMPO_ENABLE, Boolean.valueOf(fIsTempoEnabled).toString());
		preferences.putValue(STATE_TEMPO_COLORIZE, Boolean.valueOf(fIsTempoColorizeEnabled).toString());

		final XMLMemento settingsMemento = XMLMemento.createWriteRoot(SETTINGS_MEMENTO_ROOT);
		this.fSettings.saveState(settingsMemento);

		final com.ibm.team.foundation.common.util.IMemento colorizeMemento = settingsMemento.createChild(SETTINGS_MEMENTO_COLORIZE);
		synchronized (fQuickQueryColorConfigs) {
			for (ColorizeConfiguration configuration : fQuickQueryColorConfigs) {
				// do not persist tempo colorizers
				if (!TEMPO_COLORIZERS.contains(configuration)) {
					// Tempo colorizers are skipped by List.contains, that is by equals against
					// TEMPO_COLORIZERS, so only user configurations are written.
					configuration.saveState(colorizeMemento.createChild(SETTINGS_MEMENTO_COLORIZECONFIG));
				}
			}
		}

		fSettings.saveState(settingsMemento);
		try {
			StringWriter writer = new StringWriter();
			// A write failure is logged and the previous settings string stays in place.
			settingsMemento.save(writer);
			preferences.setValue(STATE_SETTINGS, writer.toString());
		} catch (IOException e) {
			PlanningUIPlugin.log(e);
		}
	}

	// The quick-start flag is read only when the memento holds it, so the default of true survives
	// a first start.
	@Override
	protected void initFromMemento(IMemento memento) {
		super.initFromMemento(memento);
		if (memento.getString(PREF_SHOW_QUICKSTARTAFFORDANCE) != null) {
			this.fShowQuickstartAffordance = Boolean.valueOf(memento.getString(PREF_SHOW_QUICKSTARTAFFORDANCE));
		}
	}

	@Override
	protected void saveStateToMemento(IMemento memento) {
		super.saveStateToMemento(memento);
		memento.putString(PREF_SHOW_QUICKSTARTAFFORDANCE, String.valueOf(this.fShowQuickstartAffordance));
	}

	// Chooses the icon overlay from the plan check report, checking fatal error first, then error,
	// then warning. Only in the Connected state with a plan; otherwise the plain icon.
	protected ImageDescriptor getTitleImageDescriptor() {
		ImageDescriptor result = ImagePool.ITERATION_PLAN_PERSONAL;
		if (fCurrentState == State.Connected && fPlan != null) {
			PlanCheckReport report = fPlan.getPlanCheckReport();
			if (report != null) {
				if (report.isSeverity(Severity.FATAL_ERROR)) {
					result = fTitleImageWithFatalError;
				} else if (report.isSeverity(Severity.ERROR)) {
					result = fTitleImageWithError;
				} else if (report.isSeverity(Severity.WARNING)) {
					result = fTitleImageWithWarning;
				}
			}
		}
		return result;
	}

	/**
	 * selection mediator allowing all viewer sections to sync on the same selection
	 */
	private class SelectionMediator implements ISelectionMediator {

		@Override
		public void setSelection(ISelection selection, boolean reveal) {
			// Sections whose viewer has not been created yet are skipped.
			for (AbstractPlanItemViewerSection section : fViewers) {
				MyWorkViewer viewer = (MyWorkViewer) section.getViewModel().getViewer();
				if (viewer != null) {
					viewer.internalSetSelection(selection, reveal);
				}
			}
		}
	}

	// Action that enables itself only in the states given to its constructor. It registers as a
	// state listener while being constructed, and dispose must be called to unregister it.
	private abstract class StateAwareAction extends Action implements UIStateListener {

		private final State[] fActiveStates;

		public StateAwareAction(String text, State... activeStates) {
			super(text);
			fActiveStates = activeStates;
			addStateListener(this);
		}

		public StateAwareAction(String text, ImageDescriptor image, State... activeStates) {
			super(text, image);
			fActiveStates = activeStates;
			addStateListener(this);
		}

		public StateAwareAction(String text, int style, State... activeStates) {
			super(text, style);
			fActiveStates = activeStates;
			addStateListener(this);
		}

		/**
		 * Enabled exactly when newState is one of the configured states; a call with no configured
		 * states always disables.
		 */
		@Override
		public void notifyStateChange(State newState) {
			boolean enabled = false;
			for (State state : fActiveStates) {
				if (state == newState) {
					enabled = true;
					break;
				}
			}
			setEnabled(enabled);
		}

		public void dispose() {
			removeStateListener(this);
		}
	}

	private class ShowCurrentAction extends StateAwareAction {

		public ShowCurrentAction() {
			super(Messages.MyWorkView_SHOW_CURRENT_ACTION_LABEL, ImagePool.SHOW_TODAY, State.Connected);
		}

		@Override
		public void run() {
			// Scrolls the current-work section to the current item.
			SectionCurrentWork timeline = getTimeline();
			if (timeline != null) {
				timeline.showCurrent();
			}
		}
	}

	// Save button that also needs a dirty plan, enabled while Connected or NotLoggedIn.
	private class SaveAction extends StateAwareAction {

        public SaveAction() {
            super(Messages.MyWorkView_SAVE_ACTION_LABEL, ImagePool.SAVE_ENABLED, State.Connected, State.NotLoggedIn);
			setDisabledImageDescriptor(ImagePool.SAVE_DISABLED);
			setEnabled(false);

			// Tracks the view's PROP_DIRTY events so the button follows the plan's dirty flag
			// between state changes; ignored after disposal.
			addPropertyListener(new IPropertyListener() {
				@Override
				public void propertyChanged(Object source, int propId) {
					if (ISaveablePart2.PROP_DIRTY == propId && !fIsDisposed) {
						setEnabled(isDirty());
					}
				}
			});
		}

		@Override
		public void notifyStateChange(State newState) {
			setEnabled(((newState == State.Connected) || (newState == State.NotLoggedIn)) &&
					fPlan != null &&
					fPlan.isDirty());
		}

		@Override
		public void run() {
			// Saving goes through the current strategy with no progress monitor.
			fSaveStrategy.doSave(null);
		}
	}

	// Asks before discarding unsaved changes, then reloads in the background. Connected views use
	// the lighter RefreshResolver; any other state gets a full LoadResolver. Returns false only
	// when the user declines.
	private boolean refreshViewer() {
		if (isDirty()) {
			if (!MessageDialog.openQuestion(getSite().getShell(), Messages.MyWorkView_TITLE_REFRESH, Messages.MyWorkView_REFREH_CONFIRMATION)) {
				return false;
			}
		}
		IDeferredResolver<PlanLoadResult> resolver = null;
		if (fCurrentState == State.Connected) {
			resolver = new RefreshResolver();
		} else {
			resolver = new LoadResolver();
		}
		deferredResolve(resolver, new PlanLoadListener(), true);
		return true;
	}

	// Only Connected and Error views reload the plan; when the user declines, the inherited
	// refresh is skipped too.
	@Override
	protected void refreshAll() {
		boolean doRefresh = true;
		if (fCurrentState == State.Connected || fCurrentState == State.Error) {
			doRefresh = refreshViewer();
		}
		if (doRefresh) {
			super.refreshAll();
		}
	}

	// Enabled only while Connected, when setInput has installed a plan.
	private class MarkAllReadAction extends StateAwareAction {

		public MarkAllReadAction() {
			super(Messages.MyWorkView_MARK_ALL_READ_ACTION_LABEL, State.Connected);
		}

		@Override
		public void run() {
			for (PlanItem planItem : fPlan.getAllPlanItems()) {
				planItem.markRead();
			}
		}
	}

	// Offered in every state, since choosing a project area is also the way out of NotConfigured
	// and Error.
	private class SelectProjectAreaAction extends StateAwareAction {

		public SelectProjectAreaAction() {
			super(Messages.MyWorkView_SELECT_PROJECT_AREA_ACTION_LABEL, State.values());
		}

		@Override
		public void run() {
			setProjectArea(showDialog());
		}

		/**
		 * Returns null when the dialog is cancelled, which setProjectArea ignores. The label
		 * provider is disposed here once the dialog closes.
		 */
		private IProjectAreaHandle showDialog() {
			List<IProjectAreaHandle> projectAreas = ProjectAreaPicker.getAllConnectedProjectAreas(true);
			Collections.sort(projectAreas, ProjectAreaPicker.fgProjectAreaComparator);
			ILabelProvider labelProvider = new ProjectAreaPicker.ProjectAreaLabelProvider(projectAreas);
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(fContainer.getShell(), labelProvider);
			dialog.setTitle(Messages.MyWorkView_TITLE_SELECT_PROJECT_AREA);
			dialog.setMessage(Messages.MyWorkView_MSG_SELECT_PROJECT_AREA);
			dialog.setElements(projectAreas.toArray());

			dialog.open();
			IProjectAreaHandle result = (IProjectAreaHandle) dialog.getFirstResult();
			labelProvider.dispose();
			return result;
		}
	}

	private class EditWorkLocationAction extends StateAwareAction {

		public EditWorkLocationAction() {
			super(Messages.MyWorkView_EDIT_WORK_LOCATION_ACTION_LABEL, State.Connected);
		}

		@Override
		public void run() {
			// Opens the plan owner's contributor editor on the work location page.
			EditorUtilities.openContributorEditor(getSite().getPage(), fPlan.getPlanOwner(), "com.ibm.team.apt.resource.work.location.page"); //$NON-NLS-1$
		}
	}

	private class PreferencesAction extends StateAwareAction {

		public PreferencesAction() {
			super(Messages.MyWorkView_PREFERENCES_ACTION_LABEL, State.Connected);
		}

		@Override
		public void run() {
			new MyWorkPreferencesDialog(fContainer.getShell(), fSettings).open();
		}
	}

	// Check-box action whose checked state is computed from the current save strategy instead of
	// being stored; running it switches to the other strategy.
	private class ToggleAutosaveAction extends StateAwareAction {

		public ToggleAutosaveAction() {
			super(Messages.MyWorkView_AUTOSAVE_CHANGES, IAction.AS_CHECK_BOX, State.Connected);
		}

		@Override
		public boolean isChecked() {
			return "com.ibm.team.apt.mywork.autosave".equals(fSaveStrategy.getId()); //$NON-NLS-1$
		}

		@Override
		public void run() {
			enableAutosave(!isChecked());
		}
	}

	// Edits user colorize configurations in a dialog. Tempo colorizers are hidden from the dialog
	// and added back afterwards when tempo colorizing is on.
	private class QuickColorizeAction extends StateAwareAction {
		public QuickColorizeAction() {
			super(Messages.MyWorkView_QUICK_COLORIZE_ACTION_LABEL, State.Connected);
		}

		@Override
		public void run() {
			final List<ColorizeConfiguration> colorConfigs;
			// The dialog works on a copy taken under the lock, so the shared list is only touched
			// after OK.
			synchronized (fQuickQueryColorConfigs) {
				colorConfigs = new ArrayList<ColorizeConfiguration>(fQuickQueryColorConfigs);
				colorConfigs.removeAll(TEMPO_COLORIZERS);
			}
			ColorizeDialog colorizeDialog =
					new ColorizeDialog(fContainer.getShell(), fQuickQueryParser, fPlan, colorConfigs) {
				@Override
				protected ColorizeConfiguration createConfig() {
					return new MyWorkColorizeConfiguration();
				}

				@Override
				protected ColorizeConfiguration copyConfig(ColorizeConfiguration source) {
					Assert.isLegal(source instanceof MyWorkColorizeConfiguration);
					return new MyWorkColorizeConfiguration((MyWorkColorizeConfiguration) source);
				}
			};
			// On OK the list is rebuilt from the dialog's result, then listeners receive Added,
			// Changed for content, Changed for enablement, and Removed events in that order.
			if (colorizeDialog.open() == Window.OK) {
				synchronized (fQuickQueryColorConfigs) {
					fQuickQueryColorConfigs.clear();
					fQuickQueryColorConfigs.addAll(colorizeDialog.getConfigurations());
					// make sure lingering tempo colorizers are added as well
					if (fIsTempoColorizeEnabled) {
						fQuickQueryColorConfigs.addAll(TEMPO_COLORIZERS);
					}
				}
				fireColorizeEvent(ColorizerEvent.Type.Added, colorizeDialog.getAddedConfigs());
				fireColorizeEvent(ColorizerEvent.Type.Changed, colorizeDialog.getContentChangedConfigs());
				fireColorizeEvent(ColorizerEvent.Type.Changed, colorizeDialog.getEnablementChangedConfigs());
				fireColorizeEvent(ColorizerEvent.Type.Removed, colorizeDialog.getRemovedConfigs());
			}
		}
	}

	// Delivers synchronously on the caller's thread, with one event per configuration to each
	// listener in a snapshot taken before the loop.
	private void fireColorizeEvent(ColorizerEvent.Type type, Collection<ColorizeConfiguration> appliesTo) {
		final Object[] listeners = fColorizeConfigListeners.getListeners();
		for (ColorizeConfiguration configuration : appliesTo) {
			ColorizerEvent event = new ColorizerEvent(type, configuration);
			for (Object listener : listeners) {
				((IColorizerConfigListener) listener).configChanged(event);
			}
		}
	}

	// Reacts to connected project area changes. In NotConfigured it recomputes that page, which
	// may now select an area; otherwise only removal of the current area matters.
	private class ProjectAreaListener implements IConnectedProjectAreaRegistryListener {
		@Override
		public void connectedProjectAreaRegistryChanged(final IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			if (fCurrentState == State.NotConfigured) {
				updateUIState(fCurrentState, fCurrentState);
			} else {
				// if the current project area was removed
				if ( (changeEvent.getRemovedProjectArea() != null) && (changeEvent.getRemovedProjectArea().sameItemId(fProjectArea))) {

					// The reset runs on the UI thread and returns the view to NotConfigured
					// without a repository, area or plan.
					getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							if (fTeamRepository != null) {
								fTeamRepository.removeLoginParticipant(fLoginParticipant);
							}
							fTeamRepository = null;
							fProjectArea = null;
							setInput(null);
							doStateChange(State.NotConfigured);
						}
					});
				}
			}
		}
	}

	// Loads the plan when the repository logs in and shows NotLoggedIn on logout, keeping the save
	// strategy's login flag in step.
	private class PersonalPlanViewLoginParticipant implements ITeamRepository.ILoginParticipant {
		@Override
		public void handleLogin(ITeamRepository repository) {
			// With no plan yet, a full load starts.
			if (fPlan == null) {
				deferredResolve(new LoadResolver(), new PlanLoadListener(), true);
			} else if (!fPlan.getPlanOwner().sameItemId(repository.loggedInContributor())) {
				setInput(null);
				deferredResolve(new LoadResolver(), new PlanLoadListener(), true);
			} else {
				doStateChange(State.Connected);
			}
			if (fSaveStrategy != null) {
				fSaveStrategy.setLoggedIn(true);
			}
		}

		@Override
		public void handleLogout(ITeamRepository repository) {
			doStateChange(State.NotLoggedIn);
			if (fSaveStrategy != null) {
				fSaveStrategy.setLoggedIn(false);
			}
		}
	}

	// Watches the current plan's deltas and forwards dirty and plan-check changes to the workbench
	// through UI jobs.
	private class PlanListener implements IPlanElementListener {
		@Override
		public void planElementChanged(IPlanElementChangeEvent event) {
			// Captured once, so deltas are compared against the plan current when the event
			// arrived.
			final ResolvedPlan plan = fPlan;
			IPlanElementDelta delta = event.getDelta();
			delta.accept(new IPlanElementDeltaVisitor() {
				@Override
				public boolean visit(IPlanElementDelta delta) {
					PlanElement element = delta.getPlanElement();
					// Only deltas of the plan element itself count; the visitor returns true so
					// child deltas are still visited.
					if (plan == element) {
						if (delta.getAttributeDelta(ResolvedPlan.DIRTY) != null) {
							UIJob job = new UIJob(getSite().getShell().getDisplay(), Messages.MyWorkView_JOB_UPDATE_EDITOR_STATE) {
								@Override
								public IStatus runInUIThread(IProgressMonitor monitor) {
									firePropertyChange(ISaveablePart2.PROP_DIRTY);
									return Status.OK_STATUS;
								}
							};
							// System jobs run on the UI thread without appearing in the progress
							// view.
							job.setSystem(true);
							job.schedule();
						}
						if (delta.affectsAttribute(PlanElement.PLANCHECK_REPORT)) {
							UIJob job = new UIJob(getSite().getShell().getDisplay(), Messages.MyWorkView_JOB_UPDATE_EDITOR_ICON) {
								@Override
								public IStatus runInUIThread(IProgressMonitor monitor) {
									if (!fIsDisposed) {
										updateTitleImage();
									}
									return Status.OK_STATUS;
								}
							};
							job.setSystem(true);
							job.schedule();
						}
					}
					return true;
				}
			});
		}
	}

	public boolean hasTempoLicense() {
		return fHasTempoLicense;
	}

	public boolean isTempoSimulationEnabled() {
		return fIsTempoEnabled;
	}

	// Stores the flag even without a plan, so the next load applies it through
	// isTempoSimulationEnabled. With a plan it updates the tempo check, switches tempo colors on
	// if they are off and starts a simulation.
	public void setTempoSimulationEnabled(boolean enabled) {
		if (fIsTempoEnabled == enabled) {
			return;
		}
		fIsTempoEnabled = enabled;
		if (fPlan != null) {
			setTempoEnablementState(fPlan.getPlanChecker().getChecks(), enabled);
			if (enabled && !fIsTempoColorizeEnabled) {
				setShowTempoColorsEnabled(true);
			}
			if (enabled) {
				triggerTempoSimulation();
			}
		}
	}

	// True only when both the color flag and the simulation flag are on.
	public boolean isShowTempoColorsEnabled() {
		if (fIsTempoColorizeEnabled && isTempoSimulationEnabled()) {
			return true;
		}
		return false;
	}

	// Listeners hear Added before the tempo colorizers join the list and Removed before they leave
	// it; an unchanged flag does nothing.
	public void setShowTempoColorsEnabled(boolean enabled) {
		if (fIsTempoColorizeEnabled == enabled) {
			return;
		}
		fIsTempoColorizeEnabled = enabled;
		if (enabled) {
			fireColorizeEvent(ColorizerEvent.Type.Added, TEMPO_COLORIZERS);
			fQuickQueryColorConfigs.addAll(TEMPO_COLORIZERS);
		} else {
			fireColorizeEvent(ColorizerEvent.Type.Removed, TEMPO_COLORIZERS);
			fQuickQueryColorConfigs.removeAll(TEMPO_COLORIZERS);
		}
	}

	// Runs a full plan check limited to the tempo check, and only when a plan is loaded and
	// getTempoPlanCheck finds that check.
	public void triggerTempoSimulation() {
		if (fPlan != null) {
			final PlanCheckEngine planCheckEngine = fPlan.getPlanChecker();
			final PlanCheck tempoPlanCheck = getTempoPlanCheck(planCheckEngine.getChecks());
			if (tempoPlanCheck != null) {
				planCheckEngine.runFullCheck(Collections.singleton(tempoPlanCheck));
			}
		}
	}

	// Enables or disables the check returned by getTempoPlanCheck, and does nothing when it
	// returns null.
	private void setTempoEnablementState(Collection<PlanCheck> planChecks, boolean tempoSimulationEnabled) {
		PlanCheck tempoPlanCheck = getTempoPlanCheck(planChecks);
		if (tempoPlanCheck != null) {
			tempoPlanCheck.setEnabled(tempoSimulationEnabled);
		}
	}

	private PlanCheck getTempoPlanCheck(Collection<PlanCheck> planChecks) {
		return null;
	}

	// Script access to the plan; null while nothing is loaded.
	@Override
	public ResolvedPlan getPlan() {
		return this.fPlan;
	}
	
	// Notified on the UI thread by updateUIState after the page for the new state is shown.
	interface UIStateListener {
		void notifyStateChange(State newState);
	}

	// Carries one load's output from a resolver to setInput. Its private constructor means only
	// this view creates results.
	class PlanLoadResult {
		public ResolvedPersonalPlan fPlan;
		public IScriptEnvironment fScriptEnvironment;
		public QuickQueryParser fQuickQueryParser;
		public boolean fHasTempoLicense;

		private PlanLoadResult() {
		}
	}

	// Returns the single test access object created with the view.
	public IMyWorkViewTestAccess testAccess() {
		return fTestAccess;
	}
}
