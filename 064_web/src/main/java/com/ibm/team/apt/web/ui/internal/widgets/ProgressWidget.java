/*
 * Shows plan progress bars in a Dojo widget, one for each configured presentation: complexity,
 * hours or load. The widget owns a ProgressModel that caches one ProgressData per presentation
 * name. doUpdate draws bars when every configured entry is cached; otherwise it shows a loading
 * label and hands the model to the plan editor. When a plan loads, the model initializes the plan
 * attributes it needs. It then computes progress locally from plan elements and team worktime, or
 * fetches it from the server, fills the cache and calls doUpdate again. A relevant attribute
 * change clears the cache and repeats that cycle.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.IWorktimeProvider;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.shared.client.internal.model.util.PlanItemBasedItemAccessor;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressComputer;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.LoadComputer2;
import com.ibm.team.apt.shared.client.internal.progress.LoadLabelProvider2;
import com.ibm.team.apt.shared.client.internal.progress.NewProgressComputer;
import com.ibm.team.apt.shared.client.internal.progress.ProgressInformation;
import com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.StoryPointProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningAdvancedProperties;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.util.TimespanUtil;
import com.ibm.team.apt.web.ui.internal.view.widgets.ProgressBar;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class ProgressWidget extends _Widget {

	/**
	 * Each constant's name() is its key in the progress cache and selects the matching computer
	 * and label provider.
	 */
	public enum Configuration {
		ProgressComplexity, ProgressHours, Load;
	}

	public static class ProgressWidgetParameters extends _WidgetParameters {
		public PlanEditor planEditor;
		public Configuration[] configuration;
	}

	/**
	 * Pairs progress numbers with the label provider that renders text for them.
	 */
	static class ProgressData {
		public ProgressInformation progressInformation;
		public IProgressLabelProvider labelProvider;
	}

	/**
	 * Loads and caches progress data for the widget. It receives the editor's plan load events and
	 * listens to changes in the plan model it is currently attached to.
	 */
	static class ProgressModel extends DojoObject implements PlanEditor.IPlanLoadListener, IPlanModelListener {
		/**
		 * Read from the plan record on load; when true, onPlanInit fetches progress from the
		 * server instead of computing it from the loaded plan elements.
		 */
		private boolean fDelayedChildrenLoading;
		final ProgressWidget fProgressWidget;
		private final PlanItemBasedItemAccessor fItemAccessor = new PlanItemBasedItemAccessor();
		/**
		 * The plan model currently listened to; PlanInitCallback compares against it to ignore
		 * results from a superseded load.
		 */
		IPlanModel fPlanModel;

		/**
		 * Static, so a single cache keyed by Configuration name is shared by every ProgressModel
		 * instance; reset replaces the map instead of clearing it.
		 */
		static JSMap<ProgressData> fProgressData = new JSMap<ProgressData>();

		public ProgressModel(ProgressWidget progressWidget) {
			fProgressWidget = progressWidget;
		}


		/**
		 * Drops all cached data, so the next doUpdate finds none and starts a new load.
		 */
		private void reset() {
			ProgressModel.fProgressData = new JSMap<ProgressData>();
		}

		/**
		 * Returns true if progress data is available for all given <code>presentations</code>.
		 */
		public boolean hasProgressData(Configuration[] presentations) {
			// An empty array returns true, so doUpdate would then draw nothing instead of loading.
			for (Configuration p : presentations) {
				if (!ProgressModel.fProgressData.contains(p.name()))
					return false;
			}
			return true;
		}

		public ProgressData getProgressData(Configuration presentation) {
			return ProgressModel.fProgressData.get(presentation.name());
		}


		/**
		 * Recomputes only when some change carries a delta for an attribute the progress accessor
		 * depends on, and that delta's old value is not Undefined. Both loops stop at the first
		 * such delta.
		 */
		public void onChanges(IPlanElementDelta[] changes) {
			IPlanningAttributeIdentifier[] attributes = fItemAccessor.getDependentAttributes();
			boolean affected = false;
			for (int elem = 0; !affected && elem < changes.length; elem++) {
				for (int attr = 0; !affected && attr < attributes.length; attr++) {
					IPlanningAttributeDelta d = changes[elem].getAttributeDelta(attributes[attr]);
					affected |= (d != null && d.getOldValue() != Undefined.VALUE());
				}
			}
			if (affected) {
				// Clearing first makes doUpdate show the loading state and hand the model to the
				// editor again.
				reset();
				fProgressWidget.doUpdate();
			}
		}

		@Override
		public void onBeforePlanLoad() {
			reset();
		}

		@Override
		public void onPlanLoaded(IPlanModel planModel) {
			// Detaches from the previous plan model so its changes stop reaching this model.
			if (fPlanModel != null) {
				fPlanModel.removeListener(this);
			}
			fPlanModel = planModel;
			if (fPlanModel != null) {
				fPlanModel.addListener(this);
				IPlanRecord planRecord = ((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
				fDelayedChildrenLoading = PlanningAdvancedProperties.getPlanShouldFetchAllChildrenOnDemand(planRecord);
			}

			// Bound to this particular planModel, so the callback is ignored if a newer plan has
			// been loaded by the time it fires.
			IFuture.IResultCallback<Void> onAttributes = new PlanInitCallback(this, planModel);

			Future<Void, Object> attrFuture = new Future<Void, Object>();
			// The widget's onError is looked up by its name, so that method must keep the name.
			attrFuture.setErrCallback((IFuture.IResultCallback<Object>) Functions.getFunction(fProgressWidget, "onError"));
			attrFuture.setCallback(onAttributes);

			// Requests the accessor's dependent attributes plus the scheduler, owner and iteration
			// that onPlanInit reads afterwards.
			IPlanningAttributeIdentifier[] attributes = (IPlanningAttributeIdentifier[]) JSArrays.concat(
					fItemAccessor.getDependentAttributes(), IPlanModel.WORKTIME_SCHEDULER,
					new IPlanningAttributeIdentifier[] { IResolvedPlan.PLAN_OWNER, IResolvedPlan.PLAN_ITERATION });
			// Initializes those attributes on all plan elements and on the plan model itself; the
			// future then calls PlanInitCallback or the widget's onError.
			planModel.initialize(attributes,
					(IPlanElement[]) JSArrays.concat(planModel.getAllPlanElements(), fPlanModel, new IPlanElement[0]),
					attrFuture, new Flag[0]);
		}

		/**
		 * Returns the descendants of parentProcess. The loop rereads children.length on each pass,
		 * so areas appended during the loop are expanded as well.
		 */
		private JSArray<IProcessArea> getProcessChildren(IProcessArea parentProcess,
				IUIItemHierarchy<IProcessArea> processAreaHierarchy) {
			JSArray<IProcessArea> children = new JSArray<IProcessArea>();
			children.pushArray(processAreaHierarchy.getChildren(parentProcess));
			for (int i = 0; i < children.length; ++i)
				children.pushArray(this.getProcessChildren(children.get(i), processAreaHierarchy));
			return children;
		}

		/**
		 * Runs after attribute initialization. Without delayed loading it computes progress in the
		 * browser for each configured presentation and redraws. With delayed loading it asks the
		 * server, and ProgressFetchCallback fills the cache for every presentation.
		 */
		final void onPlanInit() {
			if (!fDelayedChildrenLoading) {
				IIteration iteration = (IIteration) fPlanModel.getAttributeValue(IResolvedPlan.PLAN_ITERATION);
				IPlanningAttribute<?> scheduler = fPlanModel.findAttribute(IPlanModel.WORKTIME_SCHEDULER);
				IProcessArea processArea = (IProcessArea) fPlanModel.getAttributeValue(IResolvedPlan.PLAN_OWNER);
				IUIItemHierarchy<IProcessArea> processAreaHierarchy = (IUIItemHierarchy<IProcessArea>) fPlanModel
						.getAttributeValue(IPlanModel.PROCESS_AREA_HIERARCHY);
				// The members of the owning area and of all its descendant areas form the team
				// whose worktime feeds the time pair below.
				IProcessArea[] children = this.getProcessChildren(processArea, processAreaHierarchy).toArray();
				JSArray<IUIItemHandle<IContributor>> teamMembers = new JSArray<IUIItemHandle<IContributor>>();
				JSArray<IUIItemHandle<IContributor>> resultTeamMembers = new JSArray<IUIItemHandle<IContributor>>();

				for (IProcessArea teamArea : children)
					teamMembers.pushArray(teamArea.getMembers());
				teamMembers.pushArray(processArea.getMembers());
				// Sorting lets the pass below remove repeats by comparing each handle only with
				// the one before it.
				teamMembers.sort();

				IUIItemHandle<IContributor> tempTeamMember = null;

				// drop duplicates from the sorted member list
				for (int i = 0; i < teamMembers.length; ++i) {

					// Comparison is by reference and against the previous entry only: sorted [a,
					// a, b] becomes [a, b], while equal handles that are separate objects or not
					// adjacent both stay.
					if (tempTeamMember != teamMembers.get(i))
						resultTeamMembers.push(teamMembers.get(i));
					tempTeamMember = teamMembers.get(i);
				}

				TimespanUtil.TimePair timePair = TimespanUtil.getTimePair(
						resultTeamMembers.toArray(),
						iteration, (IWorktimeProvider) scheduler.getAdapter(IWorktimeProvider.class));

				for (Configuration presentation : fProgressWidget.fConfigurations) {
					ProgressData data = new ProgressData();
					// Each presentation gets its own ProgressInformation seeded with the real time
					// done and left; the computer below fills it from the plan elements.
					data.progressInformation = new ProgressInformation(timePair.realTimeDone, timePair.realTimeLeft);

					AbstractProgressComputer computer = null;
					switch (presentation) {
					// Complexity and hours use the same computer type and differ only in their
					// label provider.
					case ProgressComplexity:
						computer = new NewProgressComputer((IProgressItemAccessor) Types.cast(fItemAccessor,
								IProgressItemAccessor.class), data.progressInformation);
						data.labelProvider = new StoryPointProgressLabelProvider(new AbstractProgressLabelProvider.LabelProviderOptions(
								(AbstractProgressLabelProvider.IParamaterProvider) Functions.getFunction(this, "getLabelProviderParameter")));
						break;
					case ProgressHours:
						computer = new NewProgressComputer((IProgressItemAccessor) Types.cast(fItemAccessor,
								IProgressItemAccessor.class), data.progressInformation);
						data.labelProvider = new ProgressLabelProvider(new AbstractProgressLabelProvider.LabelProviderOptions(
								(AbstractProgressLabelProvider.IParamaterProvider) Functions.getFunction(this, "getLabelProviderParameter")));
						break;
					case Load:
						computer = new LoadComputer2((IProgressItemAccessor) Types.cast(fItemAccessor,
								IProgressItemAccessor.class), data.progressInformation);
						data.labelProvider = new LoadLabelProvider2(new AbstractProgressLabelProvider.LabelProviderOptions(
								(AbstractProgressLabelProvider.IParamaterProvider) Functions.getFunction(this, "getLabelProviderParameter")));
						break;
					default:
						// Reached only if a Configuration constant has no case above.
						throw new RuntimeException();
					}
					computer.computeProgressForCollection(fPlanModel.getAllPlanElements(), false);
					ProgressModel.fProgressData.put(presentation.name(), data);
				}
				fProgressWidget.doUpdate();
			} else {
				// Server path: the result and any error arrive through the two callbacks set on
				// this future.
				IFuture.IResultCallback<TeamRepositoryException> onError = new ProgressErrorCallback(this);
				AbstractProgressLabelProvider.LabelProviderOptions labelProviderOptions = new AbstractProgressLabelProvider.LabelProviderOptions(
						(AbstractProgressLabelProvider.IParamaterProvider) Functions.getFunction(this, "getLabelProviderParameter"));
				IFuture.IResultCallback<IterationPlanProgressDTO> onProgressInformation = new ProgressFetchCallback(this, labelProviderOptions);
				Future<IterationPlanProgressDTO, TeamRepositoryException> future = new Future<IterationPlanProgressDTO, TeamRepositoryException>();
				future.setErrCallback(onError);
				future.setCallback(onProgressInformation);
				// The request is keyed by the plan record's item id.
				PlanningClient2.getInstance().fetchPlanProgress(
						((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getItemId(),
						future);
			}
		}

		/**
		 * Passed by name through Functions.getFunction into the label provider options. Returns
		 * the complexity attribute's label or abbreviation, the string "true" for showLabels, and
		 * null for any other name.
		 */
		private String getLabelProviderParameter(String name) {
			if ("complexityLabel" == name) {
				IPlanningAttribute<?> attribute = fPlanModel.findAttribute(IPlanItem.COMPLEXITY);
				ComplexityAttribute caAttribute = (ComplexityAttribute) attribute;
				return caAttribute.getPresentationOptions().label;
			} else if ("complexityUnit" == name) {
				IPlanningAttribute<?> attribute = fPlanModel.findAttribute(IPlanItem.COMPLEXITY);
				ComplexityAttribute caAttribute = (ComplexityAttribute) attribute;
				return caAttribute.getPresentationOptions().abbreviation;
			} else if ("showLabels" == name) {
				return String.valueOf(true);
			} else {
				return null;
			}
		}
	}

	private PlanEditor fPlanEditor;
	/**
	 * Presentations to show, in display order; only these are computed locally and checked by
	 * hasProgressData.
	 */
	private Configuration[] fConfigurations;
	private HTMLElement fProgressContainer;
	private ProgressModel fModel;
	/**
	 * Bars drawn by the last doUpdate, kept so they can be destroyed before a redraw or on
	 * destroy.
	 */
	private ProgressBar[] fProgressBars;


	public ProgressWidget(ProgressWidgetParameters params) {
		super(params);
		fPlanEditor = params.planEditor;
		fConfigurations = params.configuration;
		fModel = new ProgressModel(this);
		// Registers the model so it receives the editor's plan load events.
		fPlanEditor.addReloadListener(fModel);
	}

	@Override
	public void postCreate() {
		dojo.addClass(this.domNode, "com-ibm-team-apt-web-ui-internal-widgets-ProgressWidget");
		// A new plan gets no container; doUpdate returns early for new plans, so the missing
		// container is never touched.
		if (!fPlanEditor.getPlanRecord().isNew()) {
			fProgressContainer = (HTMLElement) dojo.create(HTMLTags.DIV, null, this.domNode);
			this.doUpdate();
		}
	}

	public void doUpdate() {
		if (fPlanEditor.getPlanRecord().isNew()) {
			return;
		}
		// Empties the previous DOM and destroys the old bar widgets before starting a fresh list.
		dojo.empty(this.fProgressContainer);
		if (fProgressBars != null) {
			for (int i = 0; i < fProgressBars.length; i++)
				fProgressBars[i].destroy(false);
		}
		fProgressBars = new ProgressBar[0];


		if (fModel.hasProgressData(fConfigurations)) {
			for (Configuration p : fConfigurations) {
				ProgressData data = fModel.getProgressData(p);
				this.doShowProgressInformation(data);
			}
		} else {
			// Hands the model to withPlanModel; the progress arrives later and triggers another
			// doUpdate through onPlanInit or ProgressFetchCallback.
			this.doShowPending();
			fPlanEditor.withPlanModel(fModel);
		}
	}

	@Override
	public void destroy(boolean preserveDom) {
		if (fProgressBars != null) {
			for (int i = 0; i < fProgressBars.length; i++)
				fProgressBars[i].destroy(false);
		}
		super.destroy(preserveDom);
	}

	private void doShowPending() {
		HTMLElement widget = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("label"),
				this.fProgressContainer);
		widget.appendChild(dojo.doc.createTextNode("Loading..."));
	}

	/**
	 * Appends a bar, then the progress text and the quality text, both inserted as HTML, and
	 * records the bar so a later doUpdate or destroy can destroy it.
	 */
	private void doShowProgressInformation(ProgressData presentation) {
		ProgressBar widget = new ProgressBar(ProgressBar.constructorArgs(presentation.progressInformation,
				presentation.labelProvider, null,
				null),
				null);
		dojo.addClass(widget.domNode, "progressBar");
		dojo.place(widget.domNode, this.fProgressContainer);
		dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML(
				presentation.labelProvider.getProgressText(presentation.progressInformation)).className("inline-block"),
				this.fProgressContainer);
		dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().innerHTML(
						presentation.labelProvider.getQualityText(presentation.progressInformation)).className(
						"inline-block right"), this.fProgressContainer);

		JSArrays.push(fProgressBars, widget);
	}

	/**
	 * Reached by name from onPlanLoaded and through ProgressErrorCallback; shows the failure
	 * through the editor's message service.
	 */
	final void onError(Object result) {
		IMessageService messageService = (IMessageService) fPlanEditor.getService(IMessageService.class);
		messageService.showMessage(StatusUtil.error(result));
	}

}
