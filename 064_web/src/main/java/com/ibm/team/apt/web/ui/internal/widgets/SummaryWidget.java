/*
 * Shows a plan summary as two label/value boxes: item counts (total, open, closed) and when the
 * plan's iteration ends. SummaryModel listens for plan loads and plan element deltas, keeps a
 * UUID-keyed map of included plan items plus total and closed counters, and calls its listeners
 * after each change. The widget's constructor registers a listener that rewrites both boxes from
 * the model's counts and the iteration's start and end dates. postCreate puts the boxes into the
 * template and hooks the model to the plan editor, and destroy disposes the model so it stops
 * listening to the plan model.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.number;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.planning.IPlanInclusion;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningAdvancedProperties;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkflowState;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.common.util.SimpleDurationFormat;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;

public class SummaryWidget extends _Widget implements _Templated {
	
	/**
	 * The single attach point ftDetails is the container where postCreate places the two detail
	 * boxes.
	 */
	@InitializeInPrototype 
	final String templateString = 
		"<div dojoAttachPoint='ftDetails'></div>";//$NON-NLS-1$
	
	public static class SummaryModel extends DojoObject implements IPlanModelListener, PlanEditor.IPlanLoadListener {
		
		/**
		 * These attributes are initialized before items are read: INCLUSION decides whether an
		 * element is counted at all, and RESOLVED backs the isResolved check that feeds the closed
		 * count.
		 */
		private final IPlanningAttributeIdentifier[] ATTRIBUTES = { IPlanItem.RESOLVED, IPlanItem.INCLUSION };
		
		public interface ISummaryModelListener extends IJSFunction {
			void onChange(SummaryModel model);
		}
		
		private final IServiceProvider fServiceProvider;
		
		IPlanModel fPlanModel;
		/**
		 * Keyed by item UUID, so deltas for items already counted are not added twice, and
		 * removals apply only to counted items.
		 */
		private JSMap<IPlanItem> fPlanItems;
		IInstant fStartDate;
		IInstant fEndDate;
		private int fTotalItems;
		private int fClosedItems;
		private ListenerList<ISummaryModelListener> fListeners;
		
		public SummaryModel(IServiceProvider serviceProvider, ISummaryModelListener listener) {
			fServiceProvider = serviceProvider;
			fListeners = new ListenerList<SummaryModel.ISummaryModelListener>();
			addListener(listener);
		}
		
		public void onBeforePlanLoad() {}

		/**
		 * Once a plan model is loaded, the answer comes from that plan record's property; before
		 * that, the global property is used. The widget uses it to choose between the two count
		 * label forms.
		 */
		public boolean isDelayedLoadingEnabled() {
			if (Undefined.isDefined(fPlanModel)) {
				IPlanRecord planRecord = fPlanModel.<IResolvedPlan>getAdapter(IResolvedPlan.class).getPlanRecord();
				return PlanningAdvancedProperties.getPlanShouldFetchAllChildrenOnDemand(planRecord);
			}
			return PlanningAdvancedProperties.getFetchingInplacedChildrenOnDemandProperty(); 
		}
		
		public void addListener(ISummaryModelListener listener) {
			fListeners.addListener(listener);
		}

		public void removeListener(ISummaryModelListener listener) {
			fListeners.removeListener(listener);
		}
		
		final void notifyListeners(final SummaryModel model) {
			for(ISummaryModelListener listener : fListeners.getListeners()) {
				listener.onChange(model);
			}
		}

		/**
		 * Resets the map and counters and detaches from any previous plan model. It then
		 * initializes ATTRIBUTES for the plan and all its elements. Only after the included items
		 * are counted and the iteration's dates are fetched does it register for deltas and notify
		 * listeners.
		 */
		public void onPlanLoaded(final IPlanModel planModel) {
			fPlanItems = new JSMap<IPlanItem>();
			fClosedItems = 0;
			fTotalItems = 0;
			if (fPlanModel != null) {
				fPlanModel.removeListener(this);
			}
			fPlanModel = planModel;
			
			final SummaryModel model = this;
			
			Future<Void, Object> future = new Future<Void, Object>();
			// Binds the private onError method by name as the error callback.
			future.setErrCallback((IFuture.IResultCallback<Object>) Functions.getFunction(this, "onError")); //$NON-NLS-1$
			future.setCallback(new IFuture.IResultCallback<Void>() {
				public void call(Void result) {
					//check that the model is still current
					if (fPlanModel != planModel)
						return;
					
					for(IPlanElement planElement : planModel.getAllPlanElements()) {
						IPlanInclusion inclusion = planElement.getAttributeValue(IPlanItem.INCLUSION);
						// Elements whose inclusion is null or not included are left out of every
						// count.
						if (inclusion != null && inclusion.isIncluded()) {
							addItem(planElement.<IPlanItem>getAdapter(IPlanItem.class));
						}
					}
					
					Future<IIteration, Object> iterationFuture = new Future<IIteration, Object>();
					iterationFuture.setErrCallback((IFuture.IResultCallback<Object>) Functions.getFunction(model, "onError")); //$NON-NLS-1$
					iterationFuture.setCallback(new IFuture.IResultCallback<IIteration>() {
						public void call(IIteration iteration) {
							fStartDate = iteration.getStartDate();
							fEndDate = iteration.getEndDate();
							fPlanModel.addListener(model);
							notifyListeners(model);
						}
					});
					
					PlanningClient2.getInstance().getItemStore().withItem(planModel.<IResolvedPlan>getAdapter(IResolvedPlan.class).getPlanRecord().getIteration(), iterationFuture);
				}});
			
			// The plan model itself goes first, followed by all of its elements, so its own
			// attributes are initialized too.
			IPlanElement[] planElements = new IPlanElement[] { planModel };
			JSArrays.<IPlanElement>pushArray(planElements, planModel.getAllPlanElements());
			fPlanModel.initialize(ATTRIBUTES, planElements, future);
		}

		public void onChanges(IPlanElementDelta[] deltas) {
			for(IPlanElementDelta delta : deltas) {
				onChange(delta);
			}
		}
		
		/**
		 * Elements that do not adapt to IPlanItem are ignored. An Added delta counts only unknown
		 * items, a Removed delta only known ones, and a Changed delta reacts to inclusion or
		 * workflow state.
		 */
		private void onChange(final IPlanElementDelta delta) {
			final IPlanItem item = delta.getPlanElement().<IPlanItem>getAdapter(IPlanItem.class);
			if (item == null) {
				return;
			}
			
			boolean itemIsKnown = fPlanItems.contains(item.getUuid());
			
			// INCLUSION is read only after initialize finishes for this one element, and the item
			// is added only if it turns out to be included.
			if (delta.isType(IPlanElementDelta.Type.Added) && !itemIsKnown) {
				final SummaryModel model = this;
				
				//newly added
				fPlanModel.initialize(ATTRIBUTES, new IPlanElement[] { delta.getPlanElement()}, Future.newInstance(new IFuture.IResultCallback<Void>()  {
					public void call(Void result) {
						IPlanInclusion inclusion = delta.getPlanElement().getAttributeValue(IPlanItem.INCLUSION);
						if (inclusion.isIncluded()) {
							addItem(item);
							notifyListeners(model);
						}
					}}, null, null));
			}  else if (delta.isType(IPlanElementDelta.Type.Removed) && itemIsKnown) {
				removeItem(item);
				notifyListeners(this);
			} else if (delta.isType(IPlanElementDelta.Type.Changed)) {
				IPlanningAttributeDelta wfDelta = delta.getAttributeDelta(IPlanItem.WORKFLOW_STATE);
				IPlanningAttributeDelta inclusionDelta = delta.getAttributeDelta(IPlanItem.INCLUSION);
				// An old value of Undefined means the attribute was not loaded before, so the
				// change cannot be judged and is ignored.
				if (inclusionDelta != null && inclusionDelta.getOldValue() != Undefined.VALUE()) {
					boolean wasIncluded = ((IPlanInclusion)inclusionDelta.getOldValue()).isIncluded();
					boolean isNowIncluded = ((IPlanInclusion)inclusionDelta.getNewValue()).isIncluded();
					
					if (!wasIncluded && isNowIncluded && !itemIsKnown) {
						// Increments the plan model's total, mirroring the decrement in
						// removeItem.
						fPlanModel.setTotalPlanItemNumber(fPlanModel.getTotalPlanItemNumber() + 1);
						addItem(item);
						notifyListeners(this);
					} else if (wasIncluded && !isNowIncluded && itemIsKnown) {
						removeItem(item);
						notifyListeners(this);
					}
				
				} else if (wfDelta != null && wfDelta.getOldValue() != Undefined.VALUE() && itemIsKnown) {
					WorkflowState oldWF = (WorkflowState) wfDelta.getOldValue();
					WorkflowState newWF = (WorkflowState) wfDelta.getNewValue();
					
					// XOR is true only when the closed state flips. For example, open to closed
					// adds 1 and closed to open subtracts 1. A null old state is skipped.
					if (oldWF != null && oldWF.isClosed() ^ newWF.isClosed()) { //boolean xor
						fClosedItems += newWF.isClosed() ? 1 : -1;
						notifyListeners(this);
					}
				}
			}
		}
		
		/**
		 * Lowers the plan model's total as well as the local count. The closed count drops only if
		 * the item is resolved, which keeps getOpenItems consistent.
		 */
		private void removeItem(IPlanItem item) {
			fPlanModel.setTotalPlanItemNumber(fPlanModel.getTotalPlanItemNumber() - 1);
			fTotalItems--;
			fClosedItems -= item.isResolved() ? 1 : 0;
			fPlanItems.remove(item.getUuid());
		}

		/**
		 * Unlike removeItem, this leaves the plan model's total unchanged.
		 */
		final void addItem(IPlanItem item) {
			fTotalItems++;
			fClosedItems += item.isResolved() ? 1 : 0;
			fPlanItems.put(item.getUuid(), item);
		}
		
		/**
		 * Reports load failures through the message service of the provider given at construction.
		 */
		private void onError(Object error) {
			IMessageService messageService = fServiceProvider.getService(IMessageService.class);
			messageService.showMessage(StatusUtil.error(error));
		}

		/**
		 * Only detaches the listener. Counts and dates keep their last values.
		 */
		public void dispose() {
			if (fPlanModel != null) {
				fPlanModel.removeListener(this);
			}
		}

		public IInstant getStartDate() {
			return fStartDate;
		}
		
		public IInstant getEndDate() {
			return fEndDate;
		}
		
		public int getLoadedItems() {
			return fTotalItems;
		}
		
		public int getClosedItems() {
			return fClosedItems;
		}
		
		/**
		 * Derived value: for example, 10 loaded items with 3 closed gives 7 open.
		 */
		public int getOpenItems() {
			return fTotalItems - fClosedItems;
		}
	}

	/**
	 * A root div holding a label div and a value div, all laid out inline-block.
	 */
	private static class SummaryDetailWidget extends DojoObject {
		
		private static final String CLASS_DETAIL = "detail"; //$NON-NLS-1$
		private static final String CLASS_LABEL = "label"; //$NON-NLS-1$
		private static final String CLASS_VALUE = "value"; //$NON-NLS-1$
		private static final String CLASS_INLINE_BLOCK = "inline-block"; //$NON-NLS-1$
		private HTMLElement ftRoot;
		private HTMLElement ftLabel;
		private HTMLElement ftValue;

		public SummaryDetailWidget() {
			ftRoot = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_DETAIL + " " + CLASS_INLINE_BLOCK)); //$NON-NLS-1$
			// Position.only replaces any children of the root, and Position.last then appends the
			// value after the label.
			ftLabel = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_LABEL + " " + CLASS_INLINE_BLOCK), ftRoot, dojo.Position.only); //$NON-NLS-1$
			ftValue = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_VALUE + " " + CLASS_INLINE_BLOCK), ftRoot, dojo.Position.last); //$NON-NLS-1$
		}

		public void setContents(String label, String value) {
			// Each class is removed when its text is null and added back otherwise. The label
			// always gets a trailing colon.
			dojo.toggleClass(ftLabel, CLASS_LABEL, label != null);
			ftLabel.innerHTML = NLS.bind("${0}:", label); //$NON-NLS-1$
			dojo.toggleClass(ftValue, CLASS_VALUE, value != null);
			// The value is inserted as HTML, not as plain text.
			ftValue.innerHTML = value;
		}
		
	}
	
	public static class SummaryWidgetParameters extends _WidgetParameters {

		public PlanEditor planEditor;
		
	}
	
	/**
	 * Set through the template's dojoAttachPoint.
	 */
	HTMLElement ftDetails;
	
	SummaryDetailWidget fItemsCount;
	SummaryDetailWidget fEndDate;
	
	private PlanEditor fPlanEditor;
	private SummaryModel fModel;

	public SummaryWidget(SummaryWidgetParameters params) {
		super(params);
		fPlanEditor = params.planEditor;
		
		fItemsCount = new SummaryDetailWidget();
		fEndDate = new SummaryDetailWidget();
		
		// Placeholder "--" values are shown until the model first notifies.
		fItemsCount.setContents(NLS.bind("${0} items", "--"), NLS.bind("${0} open, ${1} closed", "--", "--"));  //$NON-NLS-1$ //$NON-NLS-2$
		fEndDate.setContents("Ends in", "--"); //$NON-NLS-1$ //$NON-NLS-2$
		
		fModel = new SummaryModel(fPlanEditor, new SummaryModel.ISummaryModelListener() {
			
			public void onChange(SummaryModel model) {
				
				// With delayed loading, the plan model's total can exceed the loaded count, so
				// both numbers are shown.
				if (model.isDelayedLoadingEnabled()) {
					fItemsCount.setContents(NLS.bind("${0} items total, ${1} loaded items", model.fPlanModel.getTotalPlanItemNumber(), model.getLoadedItems()), NLS.bind("${0} open, ${1} closed", model.getOpenItems(), model.getClosedItems())); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					fItemsCount.setContents(NLS.bind("${0} items", model.getLoadedItems()), NLS.bind("${0} open, ${1} closed", model.getOpenItems(), model.getClosedItems())); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				IInstant endDate = model.getEndDate();
				if (endDate == null) {
					fEndDate.setContents("Ends in", "--"); //$NON-NLS-1$ //$NON-NLS-2$
				}  else {
					// Both instants are truncated to midnight, so the comparisons below are by
					// calendar day.
					IInstant fromDay = Instant.currentTime().setHours(0,0,0,0);
					IInstant endDay = endDate.setHours(0,0,0,0);
					IInstant.InstantFormatOptions dateFormatOptions = new IInstant.InstantFormatOptions();
					dateFormatOptions.selector="date"; //$NON-NLS-1$
					dateFormatOptions.formatLength="medium"; //$NON-NLS-1$
					
					// Four cases: end is today; end is in the past; start is still ahead;
					// otherwise the days remaining are shown.
					if (fromDay.eq(endDay)) {
						fEndDate.setContents("Ends", "today"); //$NON-NLS-1$ //$NON-NLS-2$
					} else if (fromDay.after(endDay)) {
						fEndDate.setContents("Ended on", endDate.format(dateFormatOptions)); //$NON-NLS-1$
					}  else {
						IInstant startDate = model.getStartDate();
						IInstant startDay = startDate == null ? null : startDate.setHours(0,0,0,0);
						
						if (startDay != null && fromDay.before(startDay)) {
							fEndDate.setContents("Starts on", startDate.format(dateFormatOptions)); //$NON-NLS-1$
						} else {
							//days
							IDuration duration = fromDay.durationUntil(endDay);
							// Integer division by the milliseconds in a day: 48 hours gives 2. A
							// gap under 24 hours gives 0, which is shown as 1.
							long days = duration.getMilliseconds() / (1000 * 60 * 60 * 24);
							days = days == 0 ? 1 : days;
							number.FormatOptions healthTimeFormatOptions = new number.FormatOptions();
							// The pattern "#" formats the day count as a whole number.
							healthTimeFormatOptions.pattern="#"; //$NON-NLS-1$
							String durationString = SimpleDurationFormat.getAsString(days, SimpleDurationFormat.DurationUnit.Days, healthTimeFormatOptions, false);
							fEndDate.setContents("Ends in", durationString); //$NON-NLS-1$
						}
					}
				}
			}
		});
	}

	@Override
	public void postCreate() {
		dojo.addClass(this.domNode, "com-ibm-team-apt-web-ui-internal-widgets-SummaryWidget"); //$NON-NLS-1$
		
		dojo.place(fItemsCount.ftRoot, ftDetails, dojo.Position.only);
		dojo.place(fEndDate.ftRoot, ftDetails, dojo.Position.last);
		
		// The reload listener is always registered, but the plan model is requested right away
		// only for a plan record that is not new.
		fPlanEditor.addReloadListener(fModel);
		if (!fPlanEditor.getPlanRecord().isNew()) {
			fPlanEditor.withPlanModel(fModel);
		}
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// Detaches the model from the plan model before the widget itself is torn down.
		fModel.dispose();
		super.destroy(preserveDom);
	}
	
	public SummaryModel getSummaryModel() {
		return fModel;
	}
}
