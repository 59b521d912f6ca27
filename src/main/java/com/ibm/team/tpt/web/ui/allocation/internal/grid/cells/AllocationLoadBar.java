/*
 * Draws a load bar comparing a grouping element's pending estimated work with its available hours,
 * plus load and estimate text and a details hover. The constructor reads the available time and
 * sums the pending work from the child work items. postCreate then either shows an error text or
 * draws bar segments whose widths follow assigned against available time. Segment heights follow
 * the share of open work items that carry an estimate. Hover texts are built lazily and cached,
 * and handledErrorCases may pre-fill the allocation message.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AbstractGroupingElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.WorkItemElement;

/**
 * Bar widget showing the assigned work of a grouping element against its available time,
 * with textual load and estimation information and a hover with details.
 */
public class AllocationLoadBar extends _Widget implements _Templated {

	private static final String PERCENT ="%"; //$NON-NLS-1$
	private static final String SEPARATOR_STYLE = "separator";//$NON-NLS-1$

	@InitializeInPrototype private String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui", "allocation/internal/templates/AllocationLoadBar.html");//$NON-NLS-1$ //$NON-NLS-2$

	private static final String ASSIGNED_WORK_ESTIMATED_STYLE = "estimatedAssignedWork"; //$NON-NLS-1$
	private static final String ASSIGNED_WORK_UNESTIMATED_STYLE = "unEstimatedAssignedWork"; //$NON-NLS-1$
	private static final String OVER_ALLOCATION_ESTIMATED_STYLE = "estimatedOverAllocation"; //$NON-NLS-1$
	private static final String OVER_ALLOCATION_UNESTIMATED_STYLE = "unEstimatedOverAllocation"; //$NON-NLS-1$

	private String fAllocationHoverMessage = null;
	private String fAssignmentHoverMessage = null;
	private String fAvailabilityHoverMessage = null;
	private String fEstimationHoverMessage = null;

	private HTMLElement ftBarContainer;
	private HTMLElement ftLoadText;
	private HTMLElement ftEstimationText;

	/**
	 * Available time in milliseconds. A value of 0 means no allocations and -1 means no date
	 * range, as handledErrorCases reads them.
	 */
	private long fAvailableTime;
	/**
	 * Sum of the pending work, in milliseconds, over the estimated open work items.
	 */
	private long fAssignedTime;
	/**
	 * Count of unresolved child work items only; resolved ones are subtracted while the total is
	 * computed.
	 */
	private int fTotalWorkItems;
	private int fEstimatedWorkItems;

	private AllocationRootElement fRootElement;
	private AbstractGroupingElement fGroupingElement;

	public static class AllocationLoadBarParams extends _Widget._WidgetParameters{
		AbstractGroupingElement fGroupingElement;
		HTMLElement fCellContainer;
		AllocationRootElement fRootElement;
		public AllocationLoadBarParams(AbstractGroupingElement element, AllocationRootElement rootElement, HTMLElement cellContainer) {
		}
	}

	public AllocationLoadBar(AllocationLoadBarParams args) {
		super(args);
		fGroupingElement = args.fGroupingElement;
		fRootElement = args.fRootElement;
		// The available time is fetched before the work item data is computed, and the check below
		// depends on that order.
		fAvailableTime = fGroupingElement.getAvailableHours(fRootElement);
		initializeWorkItemData();
		if (fAvailableTime == -1) {
			// The -1 "no date range" marker is copied into the assigned time, overwriting the sum
			// just computed, so that handledErrorCases also sees an assigned time of zero or less.
			fAssignedTime = fAvailableTime;
		}
	}

	/**
	 * Computes the pending assigned time and the number of estimated and open work items.
	 */
	public void initializeWorkItemData() {
		fAssignedTime = 0;
		fEstimatedWorkItems = 0;
		WorkItemElement[] workItems = fGroupingElement.getChildWorkItems(fRootElement);
		fTotalWorkItems = workItems.length;
		if (workItems != null) {
			for(WorkItemElement workItem : workItems) {
				if(workItem.isResolved()){
					fTotalWorkItems--;
				} else {
					long estimate = workItem.getWorkItemEstimate();
					// Only consider work items that have estimates
					if (estimate != Duration.UNSPECIFIED.getMilliseconds()) {
						long pendingWork = estimate;
						long timespent = workItem.getTimeSpent();
						// If time spent is unspecified, ignore it and just use the estimate
						if (timespent != Duration.UNSPECIFIED.getMilliseconds()) {
							// If time spent surpasses estimate time, use the time spent rather than estimate time
							if (timespent < estimate) {
								pendingWork -= timespent; // give pending work
							} else {
								pendingWork = timespent;
							}
						}
						fAssignedTime += pendingWork;
						fEstimatedWorkItems++;
					}
				}
			}
		}
	}

	/*
	 * @see com.ibm.jdojo.dijit._Widget#postCreate()
	 */
	@Override
	public void postCreate() {
		// When an error case applies, handledErrorCases has already written the error text, load
		// text and hover, so no bar is drawn.
		super.postCreate();

		// Handle all error cases first
		if (handledErrorCases()) {
			return;
		}

		// Calculate rounded percentages, accounting for over-allocation (if width exceeds 100%)
		long assignedPercent = JSMath.round(fAssignedTime * 100 / fAvailableTime);
		long overAllocationPercent = 100 - assignedPercent;
		boolean overAllocated = false;

		if (assignedPercent > 100) {
			overAllocated = true;
			overAllocationPercent = ((assignedPercent - 100) / assignedPercent) * 100;
			assignedPercent = 100 - overAllocationPercent;
		}

		// Display bars for assigned work and over-allocated time, if applicable
		int estimation = getEstimationPercent();

		// Each bar is split vertically by the estimation percentage. At 60% estimated, a 40%-high
		// unestimated segment is drawn above a 60%-high estimated one, both as wide as the
		// assigned share. At 100% only the estimated segment is drawn, and it is marked
		// completeEstimate.
		if (estimation < 100) {
			// unestimated
			HTMLElement unestimatedAssignmentDiv
			= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(ASSIGNED_WORK_UNESTIMATED_STYLE), ftBarContainer);
			dojo.style(unestimatedAssignmentDiv, CSSAttributeName.WIDTH, assignedPercent + PERCENT);
			dojo.style(unestimatedAssignmentDiv, CSSAttributeName.HEIGHT, (100 - estimation) + PERCENT);
			dojo.create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className(SEPARATOR_STYLE),unestimatedAssignmentDiv);
		}

		HTMLElement estimatedAssignmentDiv
		= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(ASSIGNED_WORK_ESTIMATED_STYLE), ftBarContainer);
		dojo.style(estimatedAssignmentDiv, CSSAttributeName.WIDTH, assignedPercent + PERCENT);
		dojo.style(estimatedAssignmentDiv, CSSAttributeName.HEIGHT, estimation + PERCENT);
		if(estimation==100){
			dojo.addClass(estimatedAssignmentDiv,"completeEstimate");//$NON-NLS-1$
		}
		dojo.create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className(SEPARATOR_STYLE),estimatedAssignmentDiv);

		// The over-allocation segments repeat the same vertical split, placed after the assigned
		// segments in the same container.
		if (overAllocated) {
			if (estimation < 100) {
				HTMLElement unestimatedOverAllocationDiv
				= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(OVER_ALLOCATION_UNESTIMATED_STYLE), ftBarContainer);
				dojo.style(unestimatedOverAllocationDiv, CSSAttributeName.WIDTH, overAllocationPercent + PERCENT);
				dojo.style(unestimatedOverAllocationDiv, CSSAttributeName.HEIGHT, (100 - estimation) + PERCENT);
			}
			HTMLElement estimatedOverAllocationDiv
			= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(OVER_ALLOCATION_ESTIMATED_STYLE), ftBarContainer);
			dojo.style(estimatedOverAllocationDiv, CSSAttributeName.WIDTH, overAllocationPercent + PERCENT);
			dojo.style(estimatedOverAllocationDiv, CSSAttributeName.HEIGHT, estimation + PERCENT);
			if(estimation==100){
				dojo.addClass(estimatedOverAllocationDiv,"completeEstimate");
			}
		}

		addAdditionalContent();
	}

	private void addAdditionalContent() {
		addTextualInformation();
		addHover();
	}

	private void addTextualInformation() {
		dojo.place(dojo.doc.createTextNode(getLoadString()), ftLoadText);
		dojo.place(dojo.doc.createTextNode(getEstimateString()), ftEstimationText);
	}

	/**
	 * The value comes from getEstimationPercent, so with no open work items the text shows 0%.
	 */
	private String getEstimateString() {
		return NLS.bind("Estimated: ${0}%", getEstimationPercent());
	}

	private Integer getEstimationPercent() {
		// The zero check keeps an empty or fully resolved item list from dividing by zero. For
		// example, 3 estimated out of 4 open items gives 75.
		return (fTotalWorkItems == 0) ? 0 : JSMath.round(fEstimatedWorkItems * 100 / fTotalWorkItems);
	}

	/**
	 * Both times are converted from milliseconds to hours, and the sign is shown for spare hours.
	 * For example, 40h allocated and 30h assigned gives "Load: 30 / 40 | +10 h", while an overload
	 * of 5h shows "-5" and an exact match shows "0".
	 */
	private String getLoadString() {
		// Convert milliseconds into hours and round down
		Integer allocatedHours = (int) (fAvailableTime / (60 * 60 * 1000));
		Integer assignedHours = (int) (fAssignedTime / (60 * 60 * 1000));
		int difference = allocatedHours - assignedHours;
		String available = (difference > 0) ? "+" + difference : difference + ""; //$NON-NLS-1$ //$NON-NLS-2$
		return NLS.bind("Load: ${0} / ${1} | ${2} h", assignedHours, allocatedHours, available);
	}

	/**
	 * The hover is attached to the bar container, and its contents are built through the callback.
	 * The message getters cache their strings, so any later hover reuses the first text.
	 */
	private void addHover() {
		HoverPopup.HoverPopupConstructorParameters hoverParams = new HoverPopup.HoverPopupConstructorParameters();
		hoverParams.around = new Node[] { ftBarContainer };
		hoverParams.createContents = new HoverPopup.ICreateContentsCallback() {

			public Node invoke(HoverPopup hoverPopup) {
				HTMLElement hoverContent = (HTMLElement) dojo.create(HTMLTags.DIV, null);
				HTMLElement allocationMessageDiv = (HTMLElement) dojo.create(HTMLTags.DIV, null, hoverContent);
				dojo.place(dojo.doc.createTextNode(getAllocationHoverMessage()), allocationMessageDiv);
				dojo.create("br", null, hoverContent);//$NON-NLS-1$

				HTMLElement availableMessageDiv = (HTMLElement) dojo.create(HTMLTags.DIV, null, hoverContent);
				dojo.place(dojo.doc.createTextNode(getAvailableHoverMessage()), availableMessageDiv);

				HTMLElement assignmentMessageDiv = (HTMLElement) dojo.create(HTMLTags.DIV, null, hoverContent);
				dojo.place(dojo.doc.createTextNode(getAssignmentHoverMessage()), assignmentMessageDiv);
				dojo.create("br", null, hoverContent);//$NON-NLS-1$

				HTMLElement estimationMessageDiv = (HTMLElement) dojo.create(HTMLTags.DIV, null, hoverContent);
				dojo.place(dojo.doc.createTextNode(getEstimationHoverMessage()), estimationMessageDiv);

				return hoverContent;
			}

		};
		new HoverPopup(hoverParams);
	}

	private String getAllocationHoverMessage() {
		// handledErrorCases may already have set this field to an error text, and in that case the
		// allocated hours are never fetched.
		if (fAllocationHoverMessage == null) {
			long allocatedTime = fGroupingElement.getAllocatedHours(fRootElement);
			fAllocationHoverMessage = NLS.bind("Total Hours Allocated: ${0}", (int) (allocatedTime / (60 * 60 * 1000)));
		}
		return fAllocationHoverMessage;
	}

	private String getAvailableHoverMessage() {
		if (fAvailabilityHoverMessage == null) {
			// Uses the same available time as the bar, so an error value of -1 would appear here
			// as 0 hours after the conversion.
			fAvailabilityHoverMessage = NLS.bind("Total Hours Available (from today): ${0}", (int) (fAvailableTime / (60 * 60 * 1000)));
		}
		return fAvailabilityHoverMessage;
	}

	private String getAssignmentHoverMessage() {
		if (fAssignmentHoverMessage == null) {
			fAssignmentHoverMessage = NLS.bind("Total Hours Estimated: ${0}", (int) (fAssignedTime / (60 * 60 * 1000)));
		}
		return fAssignmentHoverMessage;
	}

	private String getEstimationHoverMessage() {
		if (fEstimationHoverMessage == null) {
			// The counts are turned into strings with StringBuilder before binding, while the
			// other messages pass their numbers directly.
			fEstimationHoverMessage = NLS.bind("Items estimated: ${0} out of ${1} (${2}%) ",
					new StringBuilder().append(fEstimatedWorkItems).toString(),
					new StringBuilder().append(fTotalWorkItems).toString(),
					new StringBuilder().append(getEstimationPercent()).toString());
		}
		return fEstimationHoverMessage;
	}

	/**
	 * The checks run in order, and a later one replaces the earlier bar text. When assigned time
	 * is zero or less, the bar reads "No work assigned" even after an availability error, while
	 * the hover keeps the availability message set here. With any error, the text and hover are
	 * added here, because postCreate returns before it would add them.
	 */
	private boolean handledErrorCases() {
		String errorMessage = null;

		if (fAvailableTime == 0) {
			fAllocationHoverMessage = "No allocations";
			errorMessage = "No allocations";
		} else if (fAvailableTime == -1) {
			fAllocationHoverMessage = "No date range available for hours calculation";
			errorMessage = "No date range";
		}


		if (fAssignedTime <= 0) {
			errorMessage = "No work assigned";
		}

		if (errorMessage != null) {
			dojo.place(dojo.doc.createTextNode(errorMessage), ftBarContainer);
			addAdditionalContent();
		}

		if (errorMessage != null) {
			return true;
		} else {
			return false;
		}
	}
}
