/*
 * Renders a clickable progress bar for one group row of a plan view and keeps it current. The
 * constructor reads the bar kind from the entry's tags. getHTMLElement builds the DOM once,
 * subscribes to plan model changes and, unless the kind is Bars.None, asks the shared
 * ProgressInitializationContext to load the plan attributes that progress needs. When that load
 * finishes, computeProgress walks the group's subtree through a view-entry accessor and stores one
 * presentation per bar kind, and render draws the presentation for the current kind. Later plan
 * changes that touch progress attributes inside the group repeat this path, clicks cycle the bar
 * kind, and destroy stops all of it.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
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
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.LoadComputer2;
import com.ibm.team.apt.shared.client.internal.progress.LoadLabelProvider2;
import com.ibm.team.apt.shared.client.internal.progress.NewProgressComputer;
import com.ibm.team.apt.shared.client.internal.progress.ProgressInformation;
import com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.StoryPointProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.scheduler.AgileWorkTimeSchedulerAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.TraditionalWorkTimeSchedulerAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.ui.internal.progress.BarConfigurationPublisher;
import com.ibm.team.apt.web.ui.internal.util.TimespanUtil;
import com.ibm.team.apt.web.ui.internal.view.widgets.ProgressBar;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget;

import java.util.List;

public class GroupProgressGadget extends AbstractDojoObjectHTMLGadget implements IPlanModelListener, IDestroyable {

	/**
	 * CSS class set on the root span created in getHTMLElement.
	 */
	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-GroupProgressGadget"; //$NON-NLS-1$

	/**
	 * Lets the progress and load computers read view entries as plan items. Every method except
	 * isPlanItem, the two tag checks, getChildren and hasUnloadedChildren casts the entry's
	 * element to IPlanElement, so a caller must first use isPlanItem to filter out non-plan
	 * entries such as group rows.
	 */
	private static class ViewEntryBasedItemAccessor extends DojoObject implements IProgressItemAccessor<IViewEntry<?>> {

		/**
		 * Navigator used only by getChildren; computeProgress builds it from the read accessor
		 * that is active during the computation.
		 */
		private final IViewModelNavigator fNavigator;

		ViewEntryBasedItemAccessor(IViewModelNavigator navigator) {
			fNavigator = navigator;
		}

		public boolean isPlanItem(IViewEntry<?> entry) {
			Object element = entry.getElement();
			return element instanceof IPlanElement;
		}

		public boolean isResolved(IViewEntry<?> entry) {
			Object element = entry.getElement();
			assert(element instanceof IPlanElement);
			IPlanElement planItem = (IPlanElement) element;
			// Unboxes the RESOLVED attribute. That attribute is one of those loaded by
			// ProgressInitializationContext, so it has to be initialized before any computation
			// calls this.
			return(Boolean) planItem.getAttributeValue(IPlanItem.RESOLVED);
		}

		public boolean isTopLevelPlanItem(IViewEntry<?> entry) {
			Object element = entry.getElement();
			assert(element instanceof IPlanElement);
			IPlanElement planItem = (IPlanElement) element;
			// Top-level status comes from the item's work item type rather than from the item's
			// place in the view tree.
			return ((IWorkItemType) planItem.getAttributeValue(IPlanItem.ITEM_TYPE)).isTopLevel();
		}

		public IPlanDuration getDuration(IViewEntry<?> entry) {

			Object element = entry.getElement();

			assert(element instanceof IPlanElement);

			IPlanElement planItem = (IPlanElement) element;
			// Returns the effective duration, one of the attributes requested in
			// PROGRESS_REQUIRED_PLAN_ITEM_ATTRIBUTES.
			return (IPlanDuration) planItem.getAttributeValue(IPlanItem.EFFECTIVE_DURATION);
		}

		public long getComplexity(IViewEntry<?> entry) {
			Object element = entry.getElement();

			assert(element instanceof IPlanElement);
			IPlanElement planItem = (IPlanElement) element;
			// A missing complexity counts as 0. A fractional value is truncated by going through
			// its string form, so 3.7 becomes "3.7" and then 3.
			Double value = (Double)planItem.getAttributeValue(IPlanItem.COMPLEXITY);
			if (value == null)
				return 0;
			return JSNumbers.parseInt(String.valueOf(value));
		}

		/**
		 * Exact complement of isPrimaryElement. An entry without the primary-location tag is
		 * treated as an auxiliary appearance of an item that is shown elsewhere.
		 */
		public boolean isAuxiliaryPlanItem(IViewEntry<?> entry) {
			return !entry.hasTag(PrimaryLocationTag.INSTANCE);
		}

		public boolean isPrimaryElement(IViewEntry<?> entry) {
			return entry.hasTag(PrimaryLocationTag.INSTANCE);
		}

		public IViewEntry<?>[] getChildren(IViewEntry<?> entry) {
			// Copies the navigator's children into a fresh JS array so the computer receives a
			// plain array. An entry with no children yields an empty array, never null.
			IViewEntry[] result = new IViewEntry[0];
			for (IViewEntry<?> child : fNavigator.childEntries(entry)) {
				JSArrays.push(result, child);
			}
			return result;
		}

		public IProgressInformation getProgressInformation(IViewEntry<?> entry) {
			Object element = entry.getElement();
			// The PROGRESS attribute value is cast straight to the concrete ProgressInformation
			// class.
			ProgressInformation progressInformation = (ProgressInformation) ((IPlanElement) element).getAttributeValue(IPlanItem.PROGRESS);
			return progressInformation;
		}

		public boolean hasUnloadedChildren(IViewEntry<?> entry) {
			return entry.hasUnloadedChildren();
		}
	}

	/**
	 * Pairs the label provider with the progress data it formats. Hours and size presentations
	 * share one ProgressInformation and differ only in their label provider.
	 */
	private static class ProgressPresentation {
		IProgressLabelProvider fLabelProvider;
		ProgressInformation fProgressInformation;
	}

	/**
	 * Group row whose subtree is summarized. Its element must adapt to IUIItem, and its model's
	 * input must be an IPlanModel.
	 */
	private final IViewEntry<?> fGroupEntry;

	// these are lazily filled out
	private JSMap<ProgressPresentation> fAvailablePresentations = new JSMap<ProgressPresentation>();
	private ProgressBar fProgressBar;
	private HTMLElement fContainer;
	/**
	 * Bar kind currently shown. onMouseClick changes it, and Bars.None disables both computing and
	 * cycling.
	 */
	private Bars fBarConfiguration;

	/**
	 * Set by destroy; checked by onChanges and by the asynchronous callback in computeProgressLazy
	 * so work arriving after teardown is dropped.
	 */
	private boolean fDestroyed = false;

	private IPlanModel fPlanModel;

    private ConnectHandle fClickHandle;

	public GroupProgressGadget(IViewEntry<?> entry) {
		fGroupEntry = entry;
		// Only the first bar-configuration tag counts. With no tag the bar kind is Bars.None, so
		// getHTMLElement never starts a computation.
		List<BarConfigurationPublisher.BarConfigurationTag> tags = entry.getTags(BarConfigurationPublisher.BarConfigurationTag.class);
		fBarConfiguration = !tags.isEmpty() ? (Bars) tags.get(0).getValue() : Bars.None;
		fPlanModel = (IPlanModel) entry.getModel().getInput();
	}

	@Override
	public HTMLElement getHTMLElement() {

		// Builds the DOM only on the first call, which also ensures the model listener is
		// registered once per gadget.
		if (fRootElement == null) {
			fRootElement = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME));
			fPlanModel.addListener(this);
			dojo.addClass(fRootElement, "progress"); //$NON-NLS-1$
			// Inner container that render empties and refills each time; the root span itself is
			// never replaced.
			fContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("progress-container"));
			dojo.place(fContainer, fRootElement);

			if (fBarConfiguration != Bars.None)
				computeProgressLazy();
		}
		return fRootElement;
	}

	/**
	 * Recomputes only when three conditions hold: the gadget is alive, some delta changes a
	 * progress attribute, and a changed element lies in this group's subtree. Other changes are
	 * ignored cheaply.
	 */
	public void onChanges(IPlanElementDelta[] deltas) {

		// short-circuit this logic into insiginificance if we've been torn
		// down.
		if (isDestroyed())
			return;

		// find out if the attribute change was included in the set of deltas.
		// if so, we'll have to recompute.
		boolean affectsProgress = false;
		// The same six identifiers passed to planModel.initialize: four plan item attributes plus
		// the worktime scheduler and plan iteration.
		IPlanningAttributeIdentifier[] progressAttributes = ProgressInitializationContext.INSTANCE
				.getDependentAttributes();
		for (int i = 0; !affectsProgress && i < deltas.length; ++i) {
			for (int j = 0; !affectsProgress && j < progressAttributes.length; ++j) {
				IPlanElementDelta delta = deltas[i];
				IPlanningAttributeDelta attributeDelta = delta.getAttributeDelta(progressAttributes[j]);
				// A delta whose old value is Undefined marks an attribute being loaded for the
				// first time, not a real edit. Such deltas do not count, so the initialization in
				// computeProgressLazy does not trigger itself again.
				affectsProgress |= (attributeDelta != null && attributeDelta.getOldValue() != Undefined.VALUE());
			}
		}
		if (!affectsProgress) {
			return;
		}

		// check if anything we care about changed from last time. check
		// subtree of group for the changed plan item.
		boolean affectsChildren = fGroupEntry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			// Runs under the view model's read access. It stops at the first changed element that
			// findFirstEntryInSubtree locates below fGroupEntry.
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				// iterate over all entries in all subtrees, and
				// see if any of the plan elements in the model are involved
				// in the current change set.
				boolean anyEntryFound = false;
				for (int i = 0; !anyEntryFound && i < deltas.length; ++i) {
					IPlanElement planElement = deltas[i].getPlanElement();
					IViewEntry<IPlanElement> result = readAccessor.getEntryNavigator(true).findFirstEntryInSubtree(planElement, fGroupEntry);
					anyEntryFound |= (result != null);
				}
				return anyEntryFound;
			}
		});
		if (!affectsChildren)
			return;

		// otherwise compute
		computeProgressLazy();
	}

	private void render(HTMLElement container) {
		// Nothing is drawn when no presentation exists for the current kind. That happens before
		// the first computation, for the unassigned contributor row, and for Load on groups that
		// are not contributors.
		ProgressPresentation currentPresentation = fAvailablePresentations.get(fBarConfiguration.name());
		if (currentPresentation == null)
			return;

		// create bar
		if (fProgressBar != null)
			fProgressBar.destroy(false);

        // disconnect any old listeners
        if (fClickHandle != null) {
            dojo.disconnect(fClickHandle);
        }

		fProgressBar = new ProgressBar(ProgressBar.constructorArgs(
				currentPresentation.fProgressInformation,
				currentPresentation.fLabelProvider, "100%", "1em"), null); //$NON-NLS-1$ //$NON-NLS-2$

		// Position.only replaces everything in the container, including the two text divs from the
		// previous render, with the new bar.
		dojo.place(fProgressBar.domNode, container, dojo.Position.only);
		// Progress text and quality text are appended after the bar as two inline divs, the second
		// right-aligned. Their HTML comes from the label provider.
		dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML(currentPresentation.fLabelProvider.getProgressText(currentPresentation.fProgressInformation)).className("inline-block"), container); //$NON-NLS-1$
		dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML(currentPresentation.fLabelProvider.getQualityText(currentPresentation.fProgressInformation)).className("inline-block right"), container); //$NON-NLS-1$

		// wire up click handler
        fClickHandle = dojo.connect(fProgressBar.domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				onMouseClick(event);
			}
		});

	}

	/**
	 * Defers the computation until the shared context has initialized the plan's progress
	 * attributes. Errors from that initialization are only logged to the console.
	 */
	private void computeProgressLazy() {
		Future<Void, Object> future = new Future<Void, Object>();
		future.setCallback(new IFuture.IResultCallback<Void>() {

			public void call(Void value) {
				// The destroyed check must come before the disposed check, because destroy sets
				// fPlanModel to null and the next line would then fail.
				if (isDestroyed())
					return;
                // plan model might be torn down while future was in transit
                if (fPlanModel.isDisposed())
                    return;
                computeProgress();
				// Computes first so the presentations exist before render looks them up.
				render(fContainer);
			}
		});
		future.setErrCallback(new IFuture.IResultCallback<Object>() {

			public void call(Object result) {
				Console.error(result);
			}
		});

		ProgressInitializationContext.INSTANCE.initializePlan(future, fPlanModel);
	}

	/**
	 * Process-wide coordinator that makes concurrent gadgets share a single plan-model
	 * initialization instead of starting one each.
	 */
	public static class ProgressInitializationContext extends DojoObject {

		/**
		 * Plan item attributes required to compute progress.
		 */
		private static final IPlanningAttributeIdentifier[] PROGRESS_REQUIRED_PLAN_ITEM_ATTRIBUTES = new IPlanningAttributeIdentifier[] {
				IPlanItem.RESOLVED, IPlanItem.ITEM_TYPE,
				IPlanItem.EFFECTIVE_DURATION, IPlanItem.COMPLEXITY };

		private static final IPlanningAttributeIdentifier[] PROGRESS_REQUIRED_ADDITIONAL_ATTRIBUTES = new IPlanningAttributeIdentifier[] {
				IPlanModel.WORKTIME_SCHEDULER, IResolvedPlan.PLAN_ITERATION };

		/**
		 * Extends the base plan item attributes with those of the worktime scheduler in use. Only
		 * the first agile or traditional dependent found is added, because of the break after each
		 * match.
		 */
		public IPlanningAttributeIdentifier[] getPlanItemDependentAttributes(IPlanModel planModel) {
			IPlanningAttributeIdentifier[] result = (IPlanningAttributeIdentifier[]) JSArrays.create();
			JSArrays.pushArray(result, PROGRESS_REQUIRED_PLAN_ITEM_ATTRIBUTES);
			IPlanningAttribute<WorktimeScheduler> scheduler = planModel.findAttribute(IPlanModel.WORKTIME_SCHEDULER);
			if (scheduler instanceof IPlanningAttributeDependent) {
				IPlanningAttributeDependent dependent = (IPlanningAttributeDependent) scheduler;
				IPlanningAttributeIdentifier[] dependents = dependent.getDependentAttributes();
				for (IPlanningAttributeIdentifier attributeId : dependents) {
					if (attributeId == IPlanModel.AGILE_WORKTIME_SCHEDULER) {
						JSArrays.pushArray(result, AgileWorkTimeSchedulerAttribute.PLAN_ITEM_ATTRIBUTES);
						break;
					} else if (attributeId == IPlanModel.TRADITIONAL_WORKTIME_SCHEDULER) {
						JSArrays.pushArray(result, TraditionalWorkTimeSchedulerAttribute.PLAN_ITEM_ATTRIBUTES);
						break;
					}
				}
			}
			return result;
		}

		/**
		 * Returns a new array on each call, so callers may modify it.
		 */
		final IPlanningAttributeIdentifier[] getDependentAttributes() {
			IPlanningAttributeIdentifier[] result = (IPlanningAttributeIdentifier[]) JSArrays.create();
			JSArrays.pushArray(result, PROGRESS_REQUIRED_PLAN_ITEM_ATTRIBUTES);
			JSArrays.pushArray(result, PROGRESS_REQUIRED_ADDITIONAL_ATTRIBUTES);
			return result;
		}

		public static final ProgressInitializationContext INSTANCE = new ProgressInitializationContext();
		/**
		 * Callbacks waiting for the initialization now running. Each completion or error path
		 * notifies all of them and then replaces the list with an empty one.
		 */
		JSArray<Future<Void, Object>> fFutures = new JSArray<Future<Void, Object>>();

		/**
		 * Shared guard. While it is true, further initializePlan calls only enqueue their callback
		 * and rely on the running initialization to notify them.
		 */
		static boolean initialializingPlanModel = false;

		public void initializePlan(Future<Void, Object> resultCallback, final IPlanModel planModel) {

			// Enqueued before the guard check, so a caller that arrives during a running
			// initialization is still notified when it ends.
			fFutures.push(resultCallback);

			Future<Void, Object> future = new Future<Void, Object>();
			future.setCallback(new IFuture.IResultCallback<Void>() {
				public void call(Void value) {
					// The guard is cleared before callbacks run, so a callback can start a new
					// initialization.
					initialializingPlanModel = false;
					for (int i = 0; i < fFutures.length; ++i)
						fFutures.get(i).callback(value);
					fFutures = new JSArray<Future<Void, Object>>();
				}
			});
			future.setErrCallback(new IFuture.IResultCallback<Object>() {
				public void call(Object result) {
					initialializingPlanModel = false;
					for (int i = 0; i < fFutures.length; ++i)
						fFutures.get(i).errback(result);
					fFutures = new JSArray<Future<Void, Object>>();
				}
			});

			if (!initialializingPlanModel) {
				initialializingPlanModel = true;
				// When dojo.isIE is undefined, meaning the browser is not detected as Internet
				// Explorer, initialization starts synchronously. Otherwise it is deferred by a
				// timeout that grows with plan size: 500 plan elements give 1000 ms.
				if (dojo.isIE == Undefined.DOUBLE())
					planModel.initialize(getDependentAttributes(),
							planModel.getAllPlanElements(), future, new Flag[0]);
				else
					BrowserEnvironment.window.setTimeout(
							new Runnable() {
								public void run() {
									planModel
									.initialize(
											getDependentAttributes(),
											planModel
													.getAllPlanElements(),
													future, new Flag[0]);
								}
							}, planModel.getAllPlanElements().length * 2);
			}
		}


	}

	/**
	 * Builds the hours, size and, for contributor groups, load presentations. It takes available
	 * and elapsed time from TimespanUtil for the group's contributor (null for non-contributor
	 * groups) within the plan iteration.
	 */
	private void computeProgress() {
		final IViewModel viewModel = fGroupEntry.getModel();

		IUIItem item = (IUIItem) ((IGroupElement) fGroupEntry.getElement()).getAdapter(IUIItem.class);
		final IContributor contributor = (item instanceof IContributor) ? (IContributor) item : null;
		// Returns before any presentation is stored, so the unassigned row keeps whatever
		// presentations it had. The first time, none exist and render draws nothing.
		if (contributor != null && contributor.isUnassignedContributor()) {
			// no progress for unassigned row
			return;
		}


		final IPlanModel planModel = ((IPlanModel) fGroupEntry.getModel().getInput());
		IPlanningAttribute<?> scheduler = planModel.findAttribute(IPlanModel.WORKTIME_SCHEDULER);
		IIteration iteration = (IIteration) planModel.getAttributeValue(IResolvedPlan.PLAN_ITERATION);
		
		// Expects the WORKTIME_SCHEDULER attribute to exist in the plan model and to adapt to
		// IWorktimeProvider.
		final TimespanUtil.TimePair timePair = TimespanUtil.getTimePairForOne(contributor, iteration, (IWorktimeProvider) scheduler.getAdapter(IWorktimeProvider.class));

		// compute once
		viewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

			public Void run(IViewModelReader readAccessor) throws RuntimeException {

				// The accessor is typed for IViewEntry, so it is cast to accept Object to match
				// the computers' generic signature.
				IProgressItemAccessor<Object> itemAccessor = (IProgressItemAccessor<Object>) Types.cast(
						new ViewEntryBasedItemAccessor(readAccessor.getEntryNavigator(false)), IProgressItemAccessor.class);

				{
					// The hours and size bars read this single computed object; only their label
					// providers differ.
					ProgressInformation progressInformation = new ProgressInformation(timePair.realTimeDone, timePair.realTimeLeft);
					NewProgressComputer progressComputer = new NewProgressComputer(itemAccessor, progressInformation);
					// Delayed-children mode is taken from the view model so the computer accounts
					// for children the view has not loaded yet.
					progressComputer.setDelayedChildrenLoadingMode(viewModel.isDelayedChildrenLoadingEnabled());
					progressComputer.compute(fGroupEntry);

					ProgressPresentation hoursPresentation = new ProgressPresentation();
					hoursPresentation.fLabelProvider = new ProgressLabelProvider(
							new AbstractProgressLabelProvider.LabelProviderOptions(new AbstractProgressLabelProvider.IParamaterProvider() {
								public String getParameter(String parameter) {
									return getLabelProviderParameter(parameter);
								}
							}));
					hoursPresentation.fProgressInformation = progressInformation;
					fAvailablePresentations.put(Bars.ProgressHours.name(), hoursPresentation);

					ProgressPresentation complexityPresentation = new ProgressPresentation();
					complexityPresentation.fLabelProvider = new StoryPointProgressLabelProvider(
							new AbstractProgressLabelProvider.LabelProviderOptions(new AbstractProgressLabelProvider.IParamaterProvider() {
								public String getParameter(String parameter) {
									return getLabelProviderParameter(parameter);
								}
							}));
					complexityPresentation.fProgressInformation = progressInformation;
					fAvailablePresentations.put(Bars.ProgressSize.name(), complexityPresentation);
				}

				if (contributor != null) {
					// Load uses its own ProgressInformation, seeded with the same time pair, so
					// LoadComputer2 does not overwrite the values the progress bars show.
					ProgressInformation progressInformation2 = new ProgressInformation(timePair.realTimeDone, timePair.realTimeLeft);
					LoadComputer2 loadComputer = new LoadComputer2(itemAccessor, progressInformation2);
					loadComputer.setDelayedChildrenLoadingMode(viewModel.isDelayedChildrenLoadingEnabled());
					loadComputer.compute(fGroupEntry);

					ProgressPresentation loadPresentation = new ProgressPresentation();
					loadPresentation.fLabelProvider = new LoadLabelProvider2(
							new AbstractProgressLabelProvider.LabelProviderOptions(new AbstractProgressLabelProvider.IParamaterProvider() {
								public String getParameter(String parameter) {
									return getLabelProviderParameter(parameter);
								}
							}));
					loadPresentation.fProgressInformation = progressInformation2;
					fAvailablePresentations.put(Bars.Load.name(), loadPresentation);
				}

				return null;
			}
		});
	}

	/**
	 * Answers label provider queries. The two complexity parameters come from the plan's
	 * COMPLEXITY attribute, which must be a ComplexityAttribute; showLabels is always "true"; any
	 * other name gives null.
	 */
	private String getLabelProviderParameter(String parameter) {
		if ("complexityLabel" == parameter) { //$NON-NLS-1$
			IPlanningAttribute<?> attribute = ((IPlanModel) fGroupEntry.getModel().getInput()).findAttribute(IPlanItem.COMPLEXITY);
			return ((ComplexityAttribute) attribute).getPresentationOptions().label;
		} else if ("complexityUnit" == parameter) { //$NON-NLS-1$
			IPlanningAttribute<?> attribute = ((IPlanModel) fGroupEntry.getModel().getInput()).findAttribute(IPlanItem.COMPLEXITY);
			return ((ComplexityAttribute) attribute).getPresentationOptions().abbreviation;
		} else if ("showLabels" == parameter) { //$NON-NLS-1$
			return String.valueOf(true);
		}
		return null;
	}

	/**
	 * Moves to the next bar kind and redraws. Ordinal 0 is never chosen: with n kinds, from index
	 * n-1 the next index is (n-1+1)%n = 0, which JSMath.max raises to 1. Returns false without
	 * changes when the kind is Bars.None.
	 */
	public boolean onMouseClick(MouseEvent event) {
		if (fBarConfiguration != Bars.None) {
			int ordinal = fBarConfiguration.ordinal();
			fBarConfiguration = Bars.values()[JSMath.max(1, (ordinal + 1) % Bars.values().length)];
			render(fContainer);
			return true;
		}
		return false;
	}

	protected boolean isDestroyed() {
		return fDestroyed;
	}

	/**
	 * After this the gadget ignores plan changes and pending initialization results. It releases
	 * the bar, the listener and the click handler, and drops the plan model reference.
	 */
	public void destroy() {
		fDestroyed = true;
		if (fProgressBar != null)
			fProgressBar.destroy(true);
		fPlanModel.removeListener(this);
        if (fClickHandle != null )
            dojo.disconnect(fClickHandle);
        fPlanModel = null;
    }

}
