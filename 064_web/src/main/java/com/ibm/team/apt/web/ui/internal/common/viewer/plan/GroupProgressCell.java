/*
 * Shows a progress bar in a plan view's group row. The bar kind comes from the row's bar
 * configuration tag and a mouse click moves it to the next kind. Creating the cell registers it as
 * a plan model listener. Unless the configuration is None, it also asks the shared
 * ProgressInitializationContext to resolve the progress attributes of every plan element. After
 * that, GroupProgressComputer walks the row's subtree, and GroupLoadComputer does too for
 * contributor groups. Progress for work items still pending is read from DeferredProgressCache or
 * fetched through PlanningClient2, then stored as one presentation per bar kind and rendered.
 * Since all of this finishes asynchronously, every callback checks the destroyed flag and model
 * disposal first.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.IWorktimeProvider;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.GroupLoadComputer;
import com.ibm.team.apt.shared.client.internal.progress.GroupProgressComputer;
import com.ibm.team.apt.shared.client.internal.progress.LoadLabelProvider2;
import com.ibm.team.apt.shared.client.internal.progress.ProgressInformation;
import com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.StoryPointProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.scheduler.AgileWorkTimeSchedulerAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.TraditionalWorkTimeSchedulerAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.ui.internal.progress.BarConfigurationPublisher;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.WorkItemProgressDTO;
import com.ibm.team.apt.web.client.internal.items.planning.PlanRecord;
import com.ibm.team.apt.web.client.internal.progress.DTOBasedProgressInformation;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode;
import com.ibm.team.apt.web.ui.internal.progress.ProgressMonitor;
import com.ibm.team.apt.web.ui.internal.util.TimespanUtil;
import com.ibm.team.apt.web.ui.internal.view.widgets.ProgressBar;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

import java.util.List;

/**
 * The cell's lifetime runs from doCreateCellContent, which registers the listener and starts the
 * first computation, to doDestroy, which unregisters it and drops the model. Both the mouse and
 * keyboard handlers report whether they consumed the event.
 */
public class GroupProgressCell extends CellGadget implements IMouseClickHandler, IPlanModelListener, IKeyboardHandler {
	/**
	 * Pairs a label provider with the progress figures it formats, which is the input a
	 * ProgressBar needs.
	 */
	private static class ProgressPresentation {
		IProgressLabelProvider fLabelProvider;
		ProgressInformation fProgressInformation;
	}

	/**
	 * Keyed by the name() of a Bars constant. It stays empty until the first deferred result
	 * arrives, so render draws nothing before then.
	 */
	private JSMap<ProgressPresentation> fAvailablePresentations = new JSMap<ProgressPresentation>();
	/**
	 * Replaced on every render; the previous widget is destroyed first so that only one bar lives
	 * in the container.
	 */
	private ProgressBar fProgressBar;
	/**
	 * The div created in doCreateCellContent. Every render replaces its contents.
	 */
	private HTMLElement fContainer;
	/**
	 * The bar kind currently shown. onMouseClick advances it, and it selects the presentation in
	 * render.
	 */
	private Bars fBarConfiguration;
	/**
	 * Set in doDestroy and read by the asynchronous callbacks, which may fire after the cell is
	 * gone.
	 */
	private boolean fDestroyed = false;
	/**
	 * Set to null on destroy, so callbacks must check isDestroyed before touching it.
	 */
	private IPlanModel fPlanModel;

	private ResolvedPlanMode fResolvedPlanMode;

	public GroupProgressCell(IPropertyColumn column, IViewEntry<? extends IGroupElement> rowEntry, GridViewer viewer, ResolvedPlanMode resolvedPlanMode) {
		super(column, rowEntry, viewer);
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<BarConfigurationPublisher.BarConfigurationTag> tags = (List) rowEntry.getTags(BarConfigurationPublisher.BarConfigurationTag.class);
		fBarConfiguration = tags.size() > 0 ? tags.get(0).getValue() : Bars.None;
		// Assumes the view model's input is a plan model; the listener and disposal checks rely on
		// this reference.
		fPlanModel = (IPlanModel) fRowEntry.getModel().getInput();
		this.fResolvedPlanMode = resolvedPlanMode;
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// Registered before any computation so that later attribute changes can trigger
		// recomputation. It is removed again in doDestroy.
		fPlanModel.addListener(this);
		
		dojo.addClass(cellContainer, "progress");
		// The container holds the bar plus the progress and quality text. dojo.create and
		// dojo.place put it inside the cell.
		fContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("progress-container"));
		dojo.place(fContainer, cellContainer);
		
		// Only the initial computation is skipped for None. onChanges does not look at the
		// configuration.
		if(fBarConfiguration != Bars.None) {
			computeProgressLazy();
		}
	}

	protected boolean isDestroyed() {
		return fDestroyed;
	}

	@Override
	protected void doDestroy() {
		// Set before anything is torn down so that callbacks still in flight return early.
		fDestroyed = true;
		
		if (fProgressBar != null) {
			fProgressBar.destroy(false);
		}

		// The listener must be removed before the reference is cleared, otherwise the model would
		// keep calling a cell whose fPlanModel is null.
		fPlanModel.removeListener(this);
		fPlanModel = null;
		
		super.doDestroy();
	}

	/**
	 * Recomputes in two filter stages. First a delta must touch one of the progress attributes;
	 * then the changed element must appear in this row's subtree. A typical edit elsewhere in the
	 * plan therefore costs no computation.
	 */
	public void onChanges(IPlanElementDelta[] deltas) {
		if(isDestroyed())
			return;

		boolean affectsProgress = false;
		// These are the six identifiers that initializePlan resolves: four plan item attributes
		// and two plan-level ones.
		IPlanningAttributeIdentifier[] dependentAttributes = ProgressInitializationContext.INSTANCE.getDependentAttributes();
		// Both loops stop at the first matching delta because their conditions test
		// !affectsProgress.
		for(int i = 0; !affectsProgress && i < deltas.length; ++i) {
			for(int j = 0; !affectsProgress && j < dependentAttributes.length; ++j) {
				IPlanningAttributeDelta attrDelta = deltas[i].getAttributeDelta(dependentAttributes[j]);
				// A delta whose old value is undefined is the first resolution of the value, not
				// an edit, so it does not count.
				affectsProgress |= attrDelta != null && attrDelta.getOldValue() != Undefined.VALUE(); // consider only changes
			}
		}

		if(!affectsProgress)
			return;

		final IPlanElementDelta[] deltas_ = deltas;
		// The tree may only be searched inside readModel. Searching from fRowEntry restricts the
		// check to entries under this group row.
		Boolean affectsChildren = fViewer.getViewModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				boolean anyEntryFound = false; 
				for(int i = 0; !anyEntryFound && i < deltas_.length; ++i) {
					IViewEntry<IPlanElement> entry = readAccessor.getEntryNavigator(true).findFirstEntryInSubtree(deltas_[i].getPlanElement(), fRowEntry);
					anyEntryFound |= entry != null;
				}
				return anyEntryFound;
			}
		});
		
		// When every changed element lies outside this group, the shown progress is still valid
		// and nothing is recomputed.
		if(!affectsChildren)
			return;
		
		computeProgressLazy();
	}

	/**
	 * Draws the presentation stored for the current bar kind. If that kind has no presentation
	 * yet, the method returns and the existing bar and text stay as they are.
	 */
	private void render(HTMLElement container) {
		final ProgressPresentation currentPresentation = fAvailablePresentations.get(fBarConfiguration.name());
		if (currentPresentation == null) {
			return;
		}
		if (fProgressBar != null) {
			fProgressBar.destroy(false);
		}
		// The bar takes the full cell width and a height of one text line.
		fProgressBar = new ProgressBar(ProgressBar.constructorArgs(currentPresentation.fProgressInformation, currentPresentation.fLabelProvider, "100%", "1em"), null); //$NON-NLS-1$ //$NON-NLS-2$
		// dojo.Position.only replaces everything in the container, removing the old progress and
		// quality text before the new divs are appended.
		dojo.place(fProgressBar.domNode, container, dojo.Position.only);
		// Progress text goes left and quality text right, both formatted by the same label
		// provider from the same figures.
		dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML(currentPresentation.fLabelProvider.getProgressText(currentPresentation.fProgressInformation)).className("inline-block"), container); //$NON-NLS-1$
		dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML(currentPresentation.fLabelProvider.getQualityText(currentPresentation.fProgressInformation)).className("inline-block right"), container); //$NON-NLS-1$
	}

	/**
	 * Resolves the required attributes first and computes afterwards. The initialization may be
	 * queued behind another cell's or delayed by a timer, so the callback checks the cell and the
	 * model again before computing. Failures are only logged to the console.
	 */
	private void computeProgressLazy() {
		Future<Void, Object> future = new Future<Void, Object>();
		future.setCallback(new IFuture.IResultCallback<Void>() {

			public void call(Void result) {
				if(isDestroyed()) // we could be destroyed by now
					return;
				
				if(fPlanModel.isDisposed()) // the plan model we operate on could be already dead
					return;
				
				computeProgress();
			}
		});
		future.setErrCallback(new IFuture.IResultCallback<Object>() {

			public void call(Object result) {
				Console.error(result);
			}
		});

		// Every cell goes through the single shared instance, so several cells created at once
		// share a single model initialization.
		ProgressInitializationContext.INSTANCE.initializePlan(future, fPlanModel);
	}

	/**
	 * We need to force resolution of all attributes that are of interest to the
	 * progress computation for work items prior to calculating progress.
	 */
	public static class ProgressInitializationContext extends DojoObject {
		// attributes to be resolved for all plan items
		private static final IPlanningAttributeIdentifier[] PROGRESS_REQUIRED_PLAN_ITEM_ATTRIBUTES = new IPlanningAttributeIdentifier[] { 
				IPlanItem.RESOLVED, 
				IPlanItem.ITEM_TYPE, 
				IPlanItem.EFFECTIVE_DURATION,
				IPlanItem.COMPLEXITY 
		};
		
		// additional attributes required
		private static final IPlanningAttributeIdentifier[] PROGRESS_REQUIRED_ADDITIONAL_ATTRIBUTES = new IPlanningAttributeIdentifier[] { 
				IPlanModel.WORKTIME_SCHEDULER,
				IResolvedPlan.PLAN_ITERATION };

		/**
		 * A single shared instance whose queue and flag coordinate initialization for all cells.
		 */
		public static final ProgressInitializationContext INSTANCE = new ProgressInitializationContext();

		/**
		 * Static and true from the call that starts planModel.initialize until its callback or
		 * errback has drained the queue. While it is true, further calls only enqueue.
		 */
		static boolean initialializingPlanModel = false;
		/**
		 * Callers' futures waiting for the initialization that is running. They are answered and
		 * removed in FIFO order.
		 */
		JSArray<Future<Void, Object>> fFutures = new JSArray<Future<Void, Object>>();

		/**
		 * Returns the four base plan item attributes plus the plan item attributes of the first
		 * agile or traditional scheduler found among the scheduler attribute's dependencies. The
		 * loop breaks at the first of the two found, so at most one extra set is added.
		 */
		public IPlanningAttributeIdentifier[] getPlanItemDependentAttributes(final IPlanModel planModel) {
			IPlanningAttributeIdentifier[] attributes = JSArrays.create();
			JSArrays.pushArray(attributes, PROGRESS_REQUIRED_PLAN_ITEM_ATTRIBUTES);

			// add attributes based on configured worktime scheduler
			IPlanningAttribute<WorktimeScheduler> attribute = planModel.findAttribute(IPlanModel.WORKTIME_SCHEDULER);
			// A scheduler attribute that is missing or does not implement
			// IPlanningAttributeDependent contributes nothing, leaving only the four base
			// identifiers.
			if (attribute instanceof IPlanningAttributeDependent) {
				IPlanningAttributeIdentifier[] dependentAttributes = ((IPlanningAttributeDependent) attribute).getDependentAttributes();
				for (IPlanningAttributeIdentifier attributeId : dependentAttributes) {
					if (attributeId == IPlanModel.AGILE_WORKTIME_SCHEDULER) {
						JSArrays.pushArray(attributes, AgileWorkTimeSchedulerAttribute.PLAN_ITEM_ATTRIBUTES);
						break;
					}
					if (attributeId == IPlanModel.TRADITIONAL_WORKTIME_SCHEDULER) {
						JSArrays.pushArray(attributes, TraditionalWorkTimeSchedulerAttribute.PLAN_ITEM_ATTRIBUTES);
						break;
					}
				}
			}
			
			return attributes;
		}

		/**
		 * Unlike getPlanItemDependentAttributes, this list has no scheduler-specific attributes.
		 * It is both the set resolved by initialize and the filter used by onChanges.
		 */
		final IPlanningAttributeIdentifier[] getDependentAttributes() {
			IPlanningAttributeIdentifier[] attributes = JSArrays.create();
			
			JSArrays.pushArray(attributes, PROGRESS_REQUIRED_PLAN_ITEM_ATTRIBUTES);
			JSArrays.pushArray(attributes, PROGRESS_REQUIRED_ADDITIONAL_ATTRIBUTES);
			
			return attributes;
		}

		/**
		 * Initializes all {@link PlanElement}s of the {@link PlanModel} with the attribute values
		 * required for the progress computation.
		 * If {@link #initializePlan(Future, IPlanModel)} gets called multiple times for different futures
		 * before an initial call has completed execution, subsequent calls will be enqueued until the initial
		 * call has completed and all of the enqueued futures will then be called back in FIFO order.
		 *  
		 * @param resultCallback callback that gets called back if the plan model has been initialized successfully.
		 * @param planModel the plan model for which to initialize attribute values
		 */
		public void initializePlan(Future<Void, Object> resultCallback, final IPlanModel planModel) {
			// Enqueued before anything else, so the drain loop of the initialization that is
			// running also answers this caller.
			fFutures.push(resultCallback);
			
			// Each call builds a future, but only the one built by the call that starts
			// initialization reaches planModel.initialize. Later callers are served through the
			// queue.
			Future<Void, Object> future = new Future<Void, Object>();
			
			future.setCallback(new Future.IResultCallback<Void>() {
				@Override
				public void call(Void result) {
					// The length is re-read on each pass. A callback that calls initializePlan
					// again while the flag is still true only pushes, and this same loop serves
					// that entry too.
					while(fFutures.length > 0) {
						fFutures.get(0).callback(result);
						fFutures.removeAt(0);
					}
					// Cleared only after draining, so the next call starts a fresh initialization
					// that sees the current plan elements.
					initialializingPlanModel = false;
				}
				
			});
			future.setErrCallback(new Future.IResultCallback<Object>() {

				@Override
				public void call(Object result) {
					// Errors fan out the same way: every waiting caller receives the errback in
					// queue order.
					while(fFutures.length > 0) {
						fFutures.get(0).errback(result);
						fFutures.removeAt(0);
					}
					initialializingPlanModel = false;
				}
				
			});
			
			// Only the first caller while no initialization is running starts one.
			if(!initialializingPlanModel) {
				initialializingPlanModel = true;
				// dojo.isIE is undefined on other browsers, so the delayed path runs only on IE.
				// The delay is two milliseconds per plan element, for example 500 elements wait
				// 1000 ms.
				if(dojo.isIE != Undefined.DOUBLE()) {
					// on IE the plan is initialized after a delay that grows with the plan size
					BrowserEnvironment.window.setTimeout(new TimeoutHandler<Future<Void, Object>>(future) {
						public void run() {
							// Elements are read again when the timer fires, so elements added
							// during the delay are included.
							IPlanElement[] planElements = planModel.getAllPlanElements();
							planModel.initialize(getDependentAttributes(), planElements, future,
									new Flag[0]);
						}
					}, planModel.getAllPlanElements().length * 2);					
				} else {
					IPlanElement[] planElements = planModel.getAllPlanElements();
					planModel.initialize(getDependentAttributes(), planElements, future, new Flag[0]);
				}
			}
		}
	}

	/**
	 * An unassigned contributor group gets no bar. contributor stays null for groups that are not
	 * contributors, and then only progress is computed, not load. Work time done and left for the
	 * contributor in the plan iteration seeds both computations.
	 */
	private void computeProgress() {
		final IGroupElement groupElement = (IGroupElement) fRowEntry.getElement();
		IUIItem item = (IUIItem) groupElement.getAdapter(IUIItem.class);
		final IContributor contributor = (item instanceof IContributor) ? (IContributor) item : null;
		if (contributor != null && contributor.isUnassignedContributor()) {
			return;
		}
		final IViewModel viewModel = fRowEntry.getModel();
		final IPlanModel planModel = (IPlanModel) viewModel.getInput();
		IPlanningAttribute<?> scheduler = planModel.findAttribute(IPlanModel.WORKTIME_SCHEDULER);
		IIteration iteration = planModel.getAttributeValue(IResolvedPlan.PLAN_ITERATION);
		// Assumes the plan has a worktime scheduler attribute, since getAdapter is called on it
		// directly.
		final TimespanUtil.TimePair timePair = TimespanUtil.getTimePairForOne(contributor, iteration, (IWorktimeProvider) scheduler.getAdapter(IWorktimeProvider.class));
		final GroupProgressCell cell = this;
		// The subtree walk runs inside readModel so that it sees a consistent view of the entries.
		viewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			public Void run(IViewModelReader readAccessor) throws RuntimeException {

				final ViewEntryBasedItemAccessor baseAccessor = new ViewEntryBasedItemAccessor(readAccessor.getEntryNavigator(false), fResolvedPlanMode);
				@SuppressWarnings("unchecked")
				IProgressItemAccessor<Object> itemAccessor = Types.cast(baseAccessor, IProgressItemAccessor.class);
				final ProgressInformation progressInformation = new ProgressInformation(timePair.realTimeDone, timePair.realTimeLeft);
				@SuppressWarnings({ "unchecked", "rawtypes" })
				final GroupProgressComputer progressComputer = new GroupProgressComputer(itemAccessor, progressInformation);

				// The computer is told whether the view loads children lazily, so that rows with
				// unloaded children can be handled that way.
				progressComputer.setDelayedChildrenLoadingMode(viewModel.isDelayedChildrenLoadingEnabled());
				progressComputer.compute(fRowEntry);

				ProgressInformation loadInformation = null;
				GroupLoadComputer loadComputer = null;
				// Load is computed only for contributor rows, starting from a separate
				// ProgressInformation with the same time pair.
				if (contributor != null) {
					loadInformation = new ProgressInformation(timePair.realTimeDone, timePair.realTimeLeft);
					loadComputer = new GroupLoadComputer(itemAccessor, loadInformation);
					loadComputer.setDelayedChildrenLoadingMode(viewModel.isDelayedChildrenLoadingEnabled());
					loadComputer.compute(fRowEntry);
				}
				// Entries the computer could not settle locally are resolved asynchronously before
				// anything is drawn.
				cell.calculateProgressForPendingElements(progressComputer, progressInformation, loadComputer, loadInformation);
				return null;
			}
		});
	}

	/**
	 * With no pending elements the future completes at once with null, and the result callback
	 * renders the locally computed figures. Otherwise the work item entries among the pending
	 * elements are collected as handles and their progress is requested as a group. Pending
	 * entries of other item types are not requested.
	 */
	private void calculateProgressForPendingElements(final GroupProgressComputer progressComputer,
			final ProgressInformation localProgressInformation, final GroupLoadComputer loadComputer, final ProgressInformation localLoadInformation) {

		IFuture<IProgressInformation, Object> future = setupDeferredProgressFuture(progressComputer, localProgressInformation, loadComputer, localLoadInformation);

		JSArray<Object> pendingElements = progressComputer.pendingElements();
		JSArray<IUIItemHandle<IWorkItem>> workItemhandles = new JSArray<IUIItemHandle<IWorkItem>>();
		if (pendingElements.length == 0) {
			future.callback(null);
		} else {
			for (int index = 0; index < pendingElements.length; index++) {

				// Pending elements are expected to be view entries whose element is a PlanElement.
				IViewEntry entry = (IViewEntry) pendingElements.get(index);
				PlanElement planElement = (PlanElement) entry.getElement();
				IUIItem item = planElement.getItem();

				if (item.getItemType() == ItemType.WorkItem) {
					IUIItemHandle<IWorkItem> workItemHandle = (IUIItemHandle<IWorkItem>) UIItemHandle.itemHandleFrom(ItemType.WorkItem, item.getItemId());
					workItemhandles.push(workItemHandle);
				}
			}
			fetchWorkItemProgressByGroup(workItemhandles.toArray(), future);
		}
	}

	/**
	 * Builds the future that finishes the computation. Its result callback stores the
	 * presentations and renders; its error callback reports the failure. Both paths mark the
	 * monitor as done.
	 */
	private IFuture<IProgressInformation, Object> setupDeferredProgressFuture(final GroupProgressComputer progressComputer,
			final ProgressInformation localProgressInformation, final GroupLoadComputer loadComputer, final ProgressInformation localLoadInformation) {
		
		final IProgressMonitor monitor = new ProgressMonitor();

		IFuture.IResultCallback<Object> onError = new IFuture.IResultCallback<Object>() {

			public void call(Object errorObject) {
				monitor.done();
				reportError(errorObject);
			}
		};

		final GroupProgressCell cell = this;
		IFuture.IResultCallback<IProgressInformation> onResult = new IFuture.IResultCallback<IProgressInformation>() {

			public void call(IProgressInformation fetchedProgressInformation) {
				// The monitor is still completed when the cell or model is gone, so the work is
				// not left open.
				if(!isDestroyed() && !fPlanModel.isDisposed()) {
					// A null result means nothing was pending, and the local figures are used
					// unchanged.
					if (fetchedProgressInformation != null) {
						progressComputer.updateProgressInfo(fetchedProgressInformation);
						if (loadComputer != null) {
							loadComputer.updateProgressInfo(fetchedProgressInformation);
						}
					}
					// The hours and size presentations share the same figures and differ only in
					// label provider.
					ProgressPresentation hoursPresentation = new ProgressPresentation();

					// The label provider gets getLabelProviderParameter looked up by its name
					// string, so renaming that method breaks this lookup without a compile error.
					hoursPresentation.fLabelProvider = new ProgressLabelProvider(new AbstractProgressLabelProvider.LabelProviderOptions(Functions.getFunction(cell, "getLabelProviderParameter")));
					hoursPresentation.fProgressInformation = localProgressInformation;
					fAvailablePresentations.put(Bars.ProgressHours.name(), hoursPresentation);
					ProgressPresentation complexityPresentation = new ProgressPresentation();
					complexityPresentation.fLabelProvider = new StoryPointProgressLabelProvider(new AbstractProgressLabelProvider.LabelProviderOptions(Functions.getFunction(cell, "getLabelProviderParameter")));
					complexityPresentation.fProgressInformation = localProgressInformation;
					fAvailablePresentations.put(Bars.ProgressSize.name(), complexityPresentation);

					// Rendering happens here, before the load presentation below is stored.
					render(fContainer);

					ProgressPresentation loadPresentation = new ProgressPresentation();
					loadPresentation.fLabelProvider = new LoadLabelProvider2(new AbstractProgressLabelProvider.LabelProviderOptions(Functions.getFunction(cell, "getLabelProviderParameter")));
					// Null for groups that are not contributors, because no load was computed for
					// them.
					loadPresentation.fProgressInformation = localLoadInformation;
					fAvailablePresentations.put(Bars.Load.name(), loadPresentation);
				}
				
				monitor.done();	
			}
		};

		IFuture<IProgressInformation, Object> future = new Future();
		future.setCallback(onResult);
		future.setErrCallback(onError);
		return future;
	}

	/**
	 * The cache key is the handle list together with the project area, plan, plan view and group
	 * identifiers. A hit calls the callback synchronously; a miss requests the data from the
	 * server. Both paths end in the same callback, which wraps the DTO and stores it in the cache
	 * again.
	 */
	private void fetchWorkItemProgressByGroup(IUIItemHandle<IWorkItem>[] handles, final IFuture<IProgressInformation, Object> future) {
		IViewModel viewModel = fRowEntry.getModel();
		PlanModel planModel = (PlanModel) viewModel.getInput();
		PlanRecord planRecord = (PlanRecord) ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
		IUIItemHandle<IProjectArea> projectArea = planRecord.getProjectArea();
		final String projectAreaId = projectArea.getItemId();
		final String planId = planRecord.getItemId();
		final String planViewId = fResolvedPlanMode.getPlanMode().getId();
		final IGroupElement groupElement = (IGroupElement) fRowEntry.getElement();
		final String groupElementId = groupElement.getGroupElementIdentifier().getIdentifier();
		
		DeferredProgressCache cache = DeferredProgressCache.getInstance();
		WorkItemProgressDTO dto = cache.getProgress(handles, projectAreaId, planId, planViewId, groupElementId);
		Future<WorkItemProgressDTO, TeamRepositoryException> onProgressInformation = new Future<WorkItemProgressDTO, TeamRepositoryException>();
		onProgressInformation.setErrCallback(new Future.IResultCallback<TeamRepositoryException>() {
			public void call(TeamRepositoryException result) {
				future.errback(result);
			}
		});
		onProgressInformation.setCallback(new Future.IResultCallback<WorkItemProgressDTO>() {

			public void call(WorkItemProgressDTO result) {
				// The -1 arguments are passed unchanged; the figures that matter come from the
				// DTO.
				final IProgressInformation workitemProgress = new DTOBasedProgressInformation(-1, -1, result);
				// Stored under the same key it was looked up with, so the next computation for
				// this group and these handles is answered from the cache.
				cache.setProgress(result, handles, projectAreaId, planId, planViewId, groupElementId);
				future.callback(workitemProgress);
			}
		});
		// On a hit no request is sent, and the result arrives before this method returns.
		if(dto != null) {
			onProgressInformation.callback(dto);
		} else {
			PlanningClient2.getInstance().fetchWorkItemsProgressByGroup(handles, projectAreaId, planId, planViewId, groupElementId, onProgressInformation);
		}
	}

	/**
	 * Shows the error to the user through the message service registered with PlanningClient2.
	 */
	private void reportError(Object errorObject) {
		((IMessageService) (PlanningClient2.getInstance().getService(IMessageService.class))).showMessage(new Status(Severity.ERROR, "An error occurred while computing progress.",
				errorObject));
	}

	/**
	 * Called by the label providers through the function obtained by name, which is why the
	 * compiler sees no caller.
	 */
	@SuppressWarnings("unused")
	private String getLabelProviderParameter(String name) {
		// The complexity label and unit come from the presentation options of the plan's
		// complexity attribute, which must be a ComplexityAttribute.
		if ("complexityLabel".equals(name)) {
			@SuppressWarnings("cast")
			IPlanningAttribute<?> attribute = ((IPlanModel) fRowEntry.getModel().getInput()).findAttribute(IPlanItem.COMPLEXITY);
			return ((ComplexityAttribute) attribute).getPresentationOptions().label;
		} else if ("complexityUnit".equals(name)) {
			@SuppressWarnings("cast")
			IPlanningAttribute<?> attribute = ((IPlanModel) fRowEntry.getModel().getInput()).findAttribute(IPlanItem.COMPLEXITY);
			return ((ComplexityAttribute) attribute).getPresentationOptions().abbreviation;
		} else if ("showLabels".equals(name)) {
			// Labels are always requested. Any other parameter name returns null.
			return String.valueOf(true);
		}
		return null;
	}

	/**
	 * Cycles through the bar kinds and re-renders. The click is consumed only when the row has a
	 * bar configuration.
	 */
	public boolean onMouseClick(MouseEvent event) {
		if(fBarConfiguration != Bars.None) {
			int idx = fBarConfiguration.ordinal();
			// The index wraps with the modulo and is then raised to at least 1, so ordinal 0 is
			// never chosen by clicking. For the last ordinal n-1, (n-1+1) % n = 0, which becomes
			// 1.
			fBarConfiguration = Bars.values()[JSMath.max(1, (idx + 1) % Bars.values().length)];
			render(fContainer);
			return true;
		}
		return false;
	}

	/**
	 * Adapts view entries for the progress computers. It reads resolved, item type, effective
	 * duration and complexity, which initializePlan resolved beforehand. Children come from the
	 * navigator it was given.
	 */
	public static class ViewEntryBasedItemAccessor extends DojoObject implements IProgressItemAccessor<IViewEntry<?>> {
		private final IViewModelNavigator fNavigator;

		protected ViewEntryBasedItemAccessor(IViewModelNavigator navigator, ResolvedPlanMode resolvedPlanMode) {
			this.fNavigator = navigator;
		}

		public boolean isPlanItem(IViewEntry<?> entry) {
			Object element = entry.getElement();
			return element instanceof IPlanElement;
		}

		public boolean isResolved(IViewEntry<?> entry) {
			Object element = entry.getElement();
			assert element instanceof IPlanElement;
			return (Boolean) ((IPlanElement) element).getAttributeValue(IPlanItem.RESOLVED);
		}

		public boolean isTopLevelPlanItem(IViewEntry<?> entry) {
			Object element = entry.getElement();
			assert element instanceof IPlanElement;
			IWorkItemType itemType = (IWorkItemType) ((IPlanElement) element).getAttributeValue(IPlanItem.ITEM_TYPE);
			return itemType.isTopLevel();
		}

		public IPlanDuration getDuration(IViewEntry<?> entry) {
			Object element = entry.getElement();
			assert element instanceof IPlanElement;
			IPlanDuration effectiveDuration = (IPlanDuration) ((IPlanElement) element).getAttributeValue(IPlanItem.EFFECTIVE_DURATION);
			return effectiveDuration;
		}

		public IProgressInformation getProgressInformation(IViewEntry<?> entry) {
			Object element = entry.getElement();
			// Reads the element's progress attribute. No null check or assertion is made before
			// the cast to IPlanElement.
			ProgressInformation progressInformation = (ProgressInformation) ((IPlanElement) element).getAttributeValue(IPlanItem.PROGRESS);
			return progressInformation;
		}

		public boolean hasUnloadedChildren(IViewEntry<?> entry) {
			return entry.hasUnloadedChildren();
		}

		public long getComplexity(IViewEntry<?> entry) {
			Object element = entry.getElement();
			assert element instanceof IPlanElement;
			// Complexity is returned as a whole number. A missing value gives 0; otherwise parsing
			// the string form truncates the fraction, so 2.5 becomes "2.5" and then 2.
			Double value = (Double) ((IPlanElement) element).getAttributeValue(IPlanItem.COMPLEXITY);

			if (value == null) {
				return 0;
			}
			return JSNumbers.parseInt(String.valueOf(value));
		}

		/**
		 * An entry without the primary location tag counts as auxiliary, so this method and
		 * isPrimaryElement always return opposite values.
		 */
		public boolean isAuxiliaryPlanItem(IViewEntry<?> entry) {
			return !entry.hasTag(PrimaryLocationTag.INSTANCE);
		}

		public boolean isPrimaryElement(IViewEntry<?> entry) {
			return entry.hasTag(PrimaryLocationTag.INSTANCE);
		}

		/**
		 * Copies the navigator's child entries into a new array, which the computers use to
		 * descend the tree.
		 */
		public IViewEntry<?>[] getChildren(IViewEntry<?> entry) {
			IViewEntry<?>[] result = new IViewEntry[0];
			for (IViewEntry<?> child : this.fNavigator.childEntries(entry)) {
				JSArrays.push(result, child);
			}
			return result;
		}
	}

	/**
	 * Consumes the space key (code 32) without acting on it. Every other key is left to the grid.
	 */
	public boolean onKeyDown(KeyboardEvent event) {
		switch(event.keyCode) {
		case 32: // space
			return true;
		}
		return false;
	}
}
