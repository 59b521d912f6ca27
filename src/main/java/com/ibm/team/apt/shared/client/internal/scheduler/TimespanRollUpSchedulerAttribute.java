/*
 * Computes, for each plan element, a schedule timespan that rolls up the timespans of the items it
 * references through a configured reference attribute. When there is nothing to roll up, it falls
 * back to the element's own timespan attribute or to its target iteration's dates. initialize and
 * onChange compute a ScheduleInfo and cache it on the element with define. computeValue walks
 * references downward and records each child-to-parent link in a shared map. bubbleUp then walks
 * that map upward to recompute ancestors and record change deltas, reporting circular references
 * through the message service. The cached ScheduleInfo also drives rendering hints and the
 * accumulated-time value given to the scheduler.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.IScheduleInfoProvider;
import com.ibm.team.apt.api.client.IScheduleRenderingHint;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.repository.IEndpointDescriptor;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

public class TimespanRollUpSchedulerAttribute extends AbstractSchedulerAttribute implements IPlanningAttributeListener, IScheduleInfoProvider {

	/**
	 * Key in the per-walk seen map for the element where bubbling starts, since that element has
	 * no parent in the walk.
	 */
	private static final String ROOT = "ROOT"; //$NON-NLS-1$
	/** Tracks, Tracked By, Related To, etc. */
	private IPlanningAttributeIdentifier fReferenceAttribute;
	/**
	 * Built lazily by getDependentAttributes and reused afterwards.
	 */
	private IPlanningAttributeIdentifier[] fDependentAttributes;
	private PlanningAttributeIdentifierImpl fTimespanAttribute;
	/**
	 * Maps a referenced item's id to the ids of the elements that reference it. doComputeValue
	 * fills it, onChange prunes it, and the upward walks consume entries from its lists with
	 * shift.
	 */
	private final JSMap<JSArray<String>> fChildrenToParent = new JSMap<JSArray<String>>();
	/**
	 * Ids found in a cycle during bubbling; doBubbleUp skips recomputing them, and this class only
	 * ever adds to the set.
	 */
	private final JSSet fCyclicElements = new JSSet();

	public TimespanRollUpSchedulerAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
		super(description, planningClient, context);
		
		// Both parameters are optional here; when either is missing, getDependentAttributes
		// returns nothing and initialize fails its future.
		String value = description.getParameter("referenceAttribute"); //$NON-NLS-1$
		if (value != null) {
			fReferenceAttribute = new PlanningAttributeIdentifierImpl(value);
		}
	
		value = description.getParameter("timespanAttribute"); //$NON-NLS-1$
		if (value != null) {
			fTimespanAttribute = new PlanningAttributeIdentifierImpl(value);
		}
	}
	
	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		if (fReferenceAttribute == null || fTimespanAttribute == null) {
			return new IPlanningAttributeIdentifier[0];
		}
		
		// TARGET is a dependency because fillInData falls back to the target iteration's dates.
		if (fDependentAttributes == null) {
			fDependentAttributes = new IPlanningAttributeIdentifier[] {
				fReferenceAttribute,
				fTimespanAttribute,
				com.ibm.team.apt.api.client.IPlanItem.TARGET,
			};
		}
		return fDependentAttributes;
	}

	@Override
	public void initialize(final IPlanModel planModel, final IPlanElement[] planElements, IFuture<Void,Object> future, Flag... flags) {
		if (fReferenceAttribute == null || fTimespanAttribute == null) {
			// The future fails and no element gets a value.
			future.errback("MISSING REQUIRED ATTRIBUTE"); //$NON-NLS-1$
			return;
		}
		final IPlanningAttributeIdentifier attribute = this;
		// All definitions and deltas made in this loop belong to one compound change.
		planModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
			public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
				for (int i = 0; i < planElements.length; ++i) {
					IPlanElement planElement = planElements[i];
					// Elements that adapt to IResolvedPlan are skipped and get no value.
					if (planElement.getAdapter(IResolvedPlan.class) == null) {
						ScheduleInfo data = computeValue(planModel, planElement);
						planElement.define(attribute, data);

						// bubbleUp reaches only parents whose references were already walked and
						// recorded in fChildrenToParent, and recomputes them to include this
						// element.
						bubbleUp(planModel, deltaBuilder, planElement);
					}

				}
				return null;
			}
		});
		// The callback fires only after the compound change has finished.
		future.callback(null);
	}

	/**
	 * Each walk starts with a fresh seen map, so cycle detection covers only this walk.
	 */
	private void bubbleUp(IPlanModel planModel, IPlanModelDeltaBuilder deltaBuilder, IPlanElement planElement) {
		JSMap<JSArray<String>> allSeenElements = new JSMap<JSArray<String>>();
		doBubbleUp(planModel, deltaBuilder, planElement, allSeenElements, fChildrenToParent.get(planElement.getIdentifier()), ROOT);
	}
	
	/**
	 * Seen lists are keyed by the id of the element the walk came from (ROOT at the start). An
	 * element reached twice under the same key counts as part of a cycle.
	 */
	private void doBubbleUp(IPlanModel planModel, IPlanModelDeltaBuilder deltaBuilder, IPlanElement planElement, JSMap<JSArray<String>> allSeenElements, JSArray<String> otherElementIds, String parentElementId) {
		JSArray<String> seenElements = allSeenElements.get(parentElementId);
		if (seenElements == null) {
			seenElements = new JSArray<String>();
			allSeenElements.put(parentElementId, seenElements);
		}
		
		String elementId = planElement.getIdentifier();
		// On a cycle, the error is reported, the id is marked cyclic, and this branch stops.
		if (seenElements.indexOf(elementId) != -1) {
			buildCircularRefError(planModel, planElement);
			fCyclicElements.add(elementId);
			return;
		}
		seenElements.push(elementId);
		// No parents are recorded for this element, so the walk ends here.
		if (otherElementIds == null) {
			return;
		}
		
		// The count is taken before the loop because shift removes each id from the stored list as
		// it is processed; a null entry ends the loop early.
		int tracksLength = otherElementIds.length;
		while (tracksLength > 0) {
			String otherElementId = otherElementIds.shift();
			if (otherElementId == null) {
				return;
			}
			IPlanElement otherElement = planModel.getPlanElement(otherElementId);
			if(!fCyclicElements.contains(otherElementId)) {
				// Clearing the cached value first is required, because doComputeValue returns any
				// defined value unchanged and the parent would otherwise keep a stale roll-up. The
				// value that define returns is passed as the old value in the delta.
				Object oldData = otherElement.define(this, null);
				ScheduleInfo newValue = computeValue(planModel, otherElement);
				otherElement.define(this, newValue);
				deltaBuilder.changed(otherElement, this, oldData, newValue);	
				// Recurses into this parent's own parents, with the current element's id as the
				// seen-list key.
				doBubbleUp(planModel, deltaBuilder, otherElement, allSeenElements, (JSArray) fChildrenToParent.get(otherElement.getIdentifier()), elementId);
			}
			tracksLength--;
		}
	}

	/**
	 * Uses the first reference only. Its link type is looked up by item id among the LINK_STORE
	 * attribute's values, and the endpoint descriptor for the reference's endpoint supplies the
	 * label. With no references or no matching link type, the default is returned.
	 */
	protected String getReferenceLabel(IPlanModel planModel, IPlanElement planElement) {
		IReferences trackedBy = (IReferences) planElement.getAttributeValue(fReferenceAttribute);
		String tracks = "Tracks"; //$NON-NLS-1$
		IReference[] references = trackedBy.getReferences();
		if (references.length!= 0) {
			IReference ref = references[0];
			ILink link = ref.getLink();
			IUIItemHandle<ILinkType> linkTypeHandle = link.getLinkType();
			IPlanningAttributeValueSet valueSet = planModel.findAttribute(IPlanModel.LINK_STORE).getValueSet(planModel);
			for (ILinkType linkType : (ILinkType[]) valueSet.getAllValues()) {
				if (linkType.getItemId().equals(linkTypeHandle.getItemId())) {
					IEndpointDescriptor endPointDescriptor = linkType.getEndpointDescriptor(ref.getEndpoint());
					tracks = endPointDescriptor.getLabel();
					break;
				}				
			}
		}
		return tracks;
	}

	/**
	 * For each parent other than the element itself, appends a parent/child line pair to the
	 * message and recurses into that parent; the parent list is consumed by shift. A message is
	 * shown on every loop pass with the text accumulated so far, so an element with two parents
	 * produces two messages.
	 */
	private void buildCircularRefError(IPlanModel planModel,
			IPlanElement planElement) {
		String childId = planElement.getIdentifier();
		String tracks = getReferenceLabel(planModel, planElement);
		String first = null;
		JSArray<String> parentIds = (JSArray<String>)fChildrenToParent.get(childId );
		int tracksLength = parentIds != null ? parentIds.length : 0;
		// The message is HTML with line breaks, so every inserted value is escaped.
		String errMsg = NLS.bind("A circular reference between plan items been detected. This plan may display inaccurate durations or dates. You can correct this by deleting a ${0} link:", escapeHtml(tracks)); //$NON-NLS-1$

		while (tracksLength > 0) {
			first = parentIds.shift();
			if (first != null && !childId.equals(first)) {
				IPlanElement parent = planModel.getPlanElement(first);
				IPlanElement child = planModel.getPlanElement(childId);
				String parentIdString = (String)parent.getAttributeValue(IPlanItem.ID);
				String parentSummaryString = (String)parent.getAttributeValue(IPlanItem.SUMMARY);
				String childIdString = (String)child.getAttributeValue(IPlanItem.ID);
				String childSummaryString = (String)child.getAttributeValue(IPlanItem.SUMMARY);
				errMsg += NLS.bind("</br>Work Item ${0}: ${1}</br>${2}</br>Work Item ${3}: ${4}", escapeHtml(parentIdString), escapeHtml(parentSummaryString), escapeHtml(tracks), escapeHtml(childIdString), escapeHtml(childSummaryString)); //$NON-NLS-1$
				buildCircularRefError(planModel, parent);
			}
			errMsg += "."; //$NON-NLS-1$
			getMessageService().showMessage(new Status(Severity.ERROR, errMsg, null));
			tracksLength--;
		}
	}

	protected IMessageService getMessageService() {
		return (IMessageService)fPlanningClient.getService(IMessageService.class);
	}

	/**
	 * Returns null for null. Escapes & < > " and ', so "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		String result = ""; //$NON-NLS-1$
		for (int i = 0; i < text.length(); i++) {
			String c = text.substring(i, i + 1);
			if ("&".equals(c)) { //$NON-NLS-1$
				result += "&amp;"; //$NON-NLS-1$
			} else if ("<".equals(c)) { //$NON-NLS-1$
				result += "&lt;"; //$NON-NLS-1$
			} else if (">".equals(c)) { //$NON-NLS-1$
				result += "&gt;"; //$NON-NLS-1$
			} else if ("\"".equals(c)) { //$NON-NLS-1$
				result += "&quot;"; //$NON-NLS-1$
			} else if ("'".equals(c)) { //$NON-NLS-1$
				result += "&#39;"; //$NON-NLS-1$
			} else {
				result += c;
			}
		}
		return result;
	}

	/**
	 * Each call uses a fresh seen set, which guards only against revisiting elements within one
	 * downward walk.
	 */
	public ScheduleInfo computeValue(IPlanModel planModel, IPlanElement planElement) {
		JSSet seenElements = new JSSet();
		return doComputeValue(planModel, planElement, seenElements);
	}

	public ScheduleInfo doComputeValue(IPlanModel planModel, IPlanElement planElement, JSSet seenElements) {
		// A value already defined on the element is returned as is; to get a fresh result, a
		// caller must first define the value as null.
		ScheduleInfo data = (ScheduleInfo) planElement.defined(this);
		if (data != null) {
			return data;
		}
		IPlanElement[] referencedItems = new IPlanElement[0];
		// An element already visited in this walk gets no referenced items, so inside a cycle it
		// uses only its own data.
		if (!seenElements.contains(planElement.getIdentifier())) {
			seenElements.add(planElement.getIdentifier());
			IReferences trackedBy = (IReferences) planElement.getAttributeValue(fReferenceAttribute);
			IReference[] references = trackedBy.getReferences();
			for (int i= 0; i < references.length; ++i) {
				IReference reference = references[i];
				// A reference without an item handle is keyed by its URI, which is then also the
				// lookup key in the plan model.
				String childItemId = reference.getItemHandle() != null ? reference.getItemHandle().getItemId() : reference.getUri();
				if (fChildrenToParent.contains(childItemId)) {
					// A parent id already listed for this child is not added again.
					if (!linkAlreadyPresent(childItemId, planElement.getIdentifier())) {
						fChildrenToParent.get(childItemId).push(planElement.getIdentifier());
					}
				}
				else {
					fChildrenToParent.put(childItemId, new JSArray<String>());
					fChildrenToParent.get(childItemId).push(planElement.getIdentifier());
				}

				IPlanElement referencedPlanElement = planModel.getPlanElement(childItemId);
				// Referenced items that are not in this plan model are still recorded in the map
				// but are not merged.
				if (referencedPlanElement != null) {
					JSArrays.push(referencedItems, referencedPlanElement);
				}
			}
			// Children are computed and cached first, so the merge loop below can read their
			// values with defined.
			for (int i= 0; i < referencedItems.length; ++i) {
				ScheduleInfo referencedItemData = doComputeValue(planModel, referencedItems[i], seenElements);
				referencedItems[i].define(this, referencedItemData);
			}
		}
		// A new ScheduleInfo is built on every call that reaches this point, even when the
		// element's children were skipped as already seen.
		data = new ScheduleInfo();
		fillInData(data, planElement);
		for (int i= 0; i < referencedItems.length; ++i) {
			mergeData(data, (ScheduleInfo) referencedItems[i].defined(this));
		}
		return data;
	}
	
	/**
	 * Returns the live map itself, not a copy.
	 */
	public JSMap<JSArray<String>> getChildrenToParent() {
		return fChildrenToParent;
	}

	private boolean linkAlreadyPresent(String childId, String parentId) {
		JSArray<String> parentIds = fChildrenToParent.get(childId);
		// parentIds is non-null here because doComputeValue calls this only after contains
		// succeeds.
		if (JSArrays.indexOf(parentIds.toArray(), parentId) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Fallback order: first the timespan attribute's value (typed Server when its type is
	 * undefined), then the target iteration's start and end dates, and finally type None with no
	 * value. Example: with no timespan value and a target iteration that has both dates, the
	 * result is type Iteration spanning those dates.
	 */
	protected void fillInData(ScheduleInfo data, IPlanElement planElement) {
		ScheduleInfo schedule = (ScheduleInfo) planElement.getAttributeValue(fTimespanAttribute);
		if (schedule != null) {
			data.type = Undefined.isDefined(schedule.type) ? schedule.type : Type.Server;
			data.value = schedule.value;
			data.explanation = schedule.explanation;
			data.scheduleUri = schedule.scheduleUri;
		}
		// An element whose own schedule is marked Summary does not fall back to iteration dates.
		if (data.value == null && (schedule == null || schedule.type != Type.Summary)) {
			IIteration iteration = (IIteration) planElement.getAttributeValue(IPlanItem.TARGET);
			if (iteration != null) {
				IInstant startDate = iteration.getStartDate();
				IInstant endDate= iteration.getEndDate();
				if (startDate != null && endDate != null) {
					data.type = Type.Iteration;
					data.value = new Timespan(startDate, endDate);
					data.explanation = NLS.bind("Using Start and End Dates from the Iteration '${0}'", iteration.getLabel()); //$NON-NLS-1$
				}
			}
		}
		else if (data.value != null && data.type == Type.Iteration && data.explanation == null){
			IIteration iteration = (IIteration) planElement.getAttributeValue(IPlanItem.TARGET);
			if (iteration != null) {
				data.explanation = NLS.bind("Using Start and End Dates from the Iteration '${0}'", iteration.getLabel()); //$NON-NLS-1$
			}
		}
		
		// Any element still without a value ends up as None, even if the attribute set another
		// type.
		if (data.value == null) {
			data.type = Type.None;
			data.value = null;
		}
	}
	
	/**
	 * The first merged child replaces an own value of type None or Iteration; left then becomes
	 * Summary, and later children are combined with union. Example: own type Iteration with
	 * children A and B gives A's timespan after the first merge and the union of A and B after the
	 * second. An own Server value is unioned with A from the start.
	 */
	protected void mergeData(ScheduleInfo left, ScheduleInfo right) {
		switch (left.type) {
		case None:
			left.type = Type.Summary;
			left.value = right.value;
			break;
		case Iteration:
			left.type = Type.Summary;
			left.value = right.value;
			break;
		default:
			left.type = Type.Summary;
			left.value = union(left.value, right.value);
			break;
		}
	}

	/*
	 * Listener
	 */
	
	@Override
	public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
		IPlanElement planElement = delta.getPlanElement();
		// Only a change to the reference attribute triggers a recompute; changes to other
		// attributes are ignored.
		IPlanningAttributeDelta attributeDelta = delta.getAttributeDelta(fReferenceAttribute);
		if (attributeDelta != null) {
			// Every child key whose parent list contains this element is removed entirely,
			// including its links to other parents. The recompute below records this element's
			// current links again.
			String[] oldKeys = new String[0];
			String keys[] = fChildrenToParent.keys();
			for (int i = 0; i < keys.length; i++) {
				JSArray<String> values = fChildrenToParent.get(keys[i]);
				for (int j = 0; j < values.length; j++) {
					if (values.get(j) == planElement.getIdentifier()) {
						JSArrays.push(oldKeys, keys[i]);
					}
				}
			}
			for (int i = 0; i < oldKeys.length; i++) {
				fChildrenToParent.remove(oldKeys[i]);
			}
			
			// Clearing the value first makes computeValue recompute it instead of returning the
			// cached one.
			Object oldValue = planElement.define(this, null);
			ScheduleInfo newValue = computeValue(planElement.getPlanModel(), planElement);
			planElement.define(this, newValue);
			deltaBuilder.changed(planElement, this, oldValue, newValue);
			bubbleUp(planElement.getPlanModel(), deltaBuilder, planElement);
		}
	}

	@Override
	public IPlanningAttributeIdentifier getLinkAttribute() {
		return null;
	}
	
	@Override
	public IScheduleRenderingHint getScheduleRenderingHint(IPlanElement planElement) {
		// Expects a value to be defined on the element already. The switch picks the border colour
		// and explanation for each type; Server gets no colour.
		ScheduleInfo data = (ScheduleInfo) planElement.defined(this);
		String color = null;
		String summary = null;
		switch (data.type) {
		case Iteration:
			color = "#00eecc";  //$NON-NLS-1$
			summary = data.explanation;
			break;
		case None:
			color = "#ff0000";  //$NON-NLS-1$
			summary = "No Start and End Date"; //$NON-NLS-1$
			break;
		case Server:
			summary = data.explanation;
			break;
		case Summary:
			color = "#cceeff";  //$NON-NLS-1$
			summary = "Start and End Dates are the Roll-Up of all tracked items"; //$NON-NLS-1$
			break;
		}
		String htmlTitle = escapeHtml(summary);
		// With a timespan, the title is HTML showing the medium-format start and end, the escaped
		// explanation and, when scheduleUri is set, a link to it. Without a timespan, the title is
		// only the escaped explanation.
		if (data.value != null) {
			IInstant.InstantFormatOptions options = new IInstant.InstantFormatOptions();
			options.formatLength = "medium"; //$NON-NLS-1$
			htmlTitle = "<div class=\"com-ibm-team-apt-rollup-hover\"><div class=\"timespan\">" + NLS.bind("${0} - ${1}", data.value.getStart().format(options), data.value.getEnd().format(options)) + "</div>"  //$NON-NLS-1$//$NON-NLS-2$
			+ "<div><div class=\"explain\">" + escapeHtml(summary) + "</div>" //$NON-NLS-1$ //$NON-NLS-2$
			+ "<div class=\"more\">" + (data.scheduleUri != null ? NLS.bind("<a href=\"${0}\">${1}</a>", escapeHtml(data.scheduleUri), "Open Schedule...") : "") + "</div>"  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
			+ "</div>"; //$NON-NLS-1$
		}
		// Summary elements get the summary shape and all others get the regular shape.
		return new Hint
				(data.type == Type.Summary ? IScheduleRenderingHint.Shape.Summary : IScheduleRenderingHint.Shape.Regular, color, htmlTitle);
	}
	
	
	@Override
	public ITimespan getScheduledValue(IPlanElement planElement, IPlanningAttributeIdentifier id) {
		// Only the accumulated-time attribute is answered, from the cached value; any other id
		// gives null.
		if (IPlanItem.ACCUMULATED_TIME.getId() == id.getId()) {
			return ((ScheduleInfo) planElement.defined(this)).value; 
		}
		return null;
	}

	@Override
	public <A> A getAdapter(Class<A> interfaceType) {
		// A request for IScheduleInfoProvider returns this object; any other type goes to the
		// superclass.
		if (interfaceType == IScheduleInfoProvider.class) {
			return (A) Types.cast(this, interfaceType);
		}
		return super.getAdapter(interfaceType);
	}

	/**
	 * Where a ScheduleInfo's timespan came from: the timespan attribute, the target iteration,
	 * nowhere, or a roll-up of referenced items.
	 */
	public enum Type {
		Server, Iteration, None, Summary,
	}
	
	/**
	 * The value cached on each plan element under this attribute, built by fillInData and
	 * mergeData.
	 */
	static public class ScheduleInfo {
		public ITimespan value;
		public Type type;
		public String explanation;
		public String scheduleUri;
	}
	
	/**
	 * Immutable rendering hint holding the shape, border colour and HTML title chosen by
	 * getScheduleRenderingHint.
	 */
	private static class Hint extends DojoObject implements IScheduleRenderingHint {
		private final Shape fShape;
		private final String fBorderColor;
		private final String fHtmlTitle;
		
		public Hint(Shape shape, String borderColor, String htmlTitle) {
			fShape = shape;
			fBorderColor = borderColor;
			fHtmlTitle = htmlTitle;
		}
		
		@Override
		public Shape getShape() {
			return fShape;
		}
		
		@Override
		public String getBorderColor() {
			return fBorderColor;
		}
		
		@Override
		public String getHtmlTitle() {
			return fHtmlTitle;
		}
		
	}

}
