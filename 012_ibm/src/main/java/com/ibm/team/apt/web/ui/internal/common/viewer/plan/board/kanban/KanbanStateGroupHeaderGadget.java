/*
 * Shows a kanban column header made of a label plus a "count/limit" badge styled as under, equal
 * to or over the limit. Limit and count come from a KanbanStateGroupColumnDescriptor:
 * setColumnDescriptor registers this gadget in the descriptor's listener array, onChange re-reads
 * both values, and destroy unregisters. The root element is built lazily in getHTMLElement;
 * updateLimits does nothing before then, and the setters redraw only when a value actually
 * changes. setExcludedCount also pushes per-element exclusion flags to the descriptor.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.kanban;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.shared.ui.internal.columns.KanbanStateGroupColumnDescriptor;
import com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewConfiguration;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardStateGroupHeaderGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.util.NodeUtils;

/**
 * A kanban board state group header gadget. Displays the item count against the column limit and listens for limit changes.
 * 
 */
public class KanbanStateGroupHeaderGadget extends AbstractBoardStateGroupHeaderGadget implements KanbanStateGroupColumnDescriptor.IListener, IDestroyable {
	/**
	 * Two space-separated class names so both the shared header styles and the kanban styles
	 * apply.
	 */
	public static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-AbstractBoardStateGroupHeaderGadget com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-kanban-KanbanStateGroupHeaderGadget"; //$NON-NLS-1$

	private static final String KANBAN_LIMITS_CLASS = "kanban-limits"; //$NON-NLS-1$
	private static final String UNDER_LIMITS_CLASS = "kanban-limits-under"; //$NON-NLS-1$
	private static final String EQUAL_TO_LIMITS_CLASS = "kanban-limits-equal-to"; //$NON-NLS-1$
	private static final String OVER_LIMITS_CLASS = "kanban-limits-over"; //$NON-NLS-1$

	/**
	 * A limit of 0 or below means no limit, and no count text is shown.
	 */
	private int fLimit = 0;
	private int fItemCount = 0;
	private HTMLElement fLimitsLabel;
	private KanbanStateGroupColumnDescriptor fColumnDescriptor;
	/**
	 * Tracks whether this instance was pushed into the descriptor's listener array, so
	 * stopListening only searches when it was.
	 */
	private boolean fListening = false;
	/**
	 * One stored reference is used both for push and indexOf, so removal finds the same entry that
	 * was added.
	 */
	private final KanbanStateGroupColumnDescriptor.IListener fThisAsListener = this;

	/**
	 * @param stateGroup The workflow state group the gadget represents
	 * @param taskNoteCount The current taskNote count for the state group
	 */
	public KanbanStateGroupHeaderGadget(IWorkflowStateGroup stateGroup, AbstractBoardViewer.ViewEntryChildIntegers taskNoteCount) {
		super(stateGroup, taskNoteCount);
	}

	@Override
	public HTMLElement getHTMLElement() {
		if (this.fRootElement == null) {
			// The parent argument is still null here, so the span is created detached and handed
			// to the caller to place.
			this.fRootElement = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME), this.fRootElement);

			// add the label 
			this.fLabelGadget = this.fLabelGadgetFactory.createGadget();
			this.fRootElement.appendChild(this.fLabelGadget.getHTMLElement());
		
			// Draws the badge for values set before the element existed, since updateLimits
			// skipped them while the root was null.
			updateLimits();
		}

		return this.fRootElement;
	}

	public void setLimit(int limit) {
		if (limit != this.fLimit) {
			this.fLimit = limit;

			updateLimits();
		}
	}

	public void setItemCount(int itemCount) {
		if (itemCount != this.fItemCount) {
			this.fItemCount = itemCount;

			updateLimits();
		}
	}

	/**
	 * The badge span is created once, then emptied and refilled on every call so text never
	 * accumulates.
	 */
	private void updateLimits() {
		if (this.fRootElement != null) {
			if (this.fLimitsLabel == null) {
				this.fLimitsLabel = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs(), this.fRootElement);
			}
			NodeUtils.empty(this.fLimitsLabel);

			// Example: limit 5 and count 3 give "kanban-limits-under" and text "3/5"; count 5
			// gives the equal class, count 7 the over class. With limit 0 the kanban-limits class
			// is removed and the span stays empty.
			dojo.toggleClass(this.fLimitsLabel, KANBAN_LIMITS_CLASS, this.fLimit > 0);
			if (this.fLimit > 0) {
				dojo.toggleClass(this.fLimitsLabel, UNDER_LIMITS_CLASS, this.fItemCount < this.fLimit);
				dojo.toggleClass(this.fLimitsLabel, EQUAL_TO_LIMITS_CLASS, this.fItemCount == this.fLimit);
				dojo.toggleClass(this.fLimitsLabel, OVER_LIMITS_CLASS, this.fItemCount > this.fLimit);
				String limitsText = NLS.bind("${0}/${1}", this.fItemCount, new Object[] { this.fLimit }); //$NON-NLS-1$
				this.fLimitsLabel.appendChild(dojo.doc.createTextNode(limitsText));
			}
		}
	}

	/**
	 * @return The update limit object for this header
	 */
	public KanbanViewConfiguration.Limit getLimit() {
		// Requires setColumnDescriptor to have been called; getLimitStrategy below has the same
		// precondition.
		return this.fColumnDescriptor.getKanbanConfiguration().getLimit();
	}

	/**
	 * @return The update limit strategy for this header
	 */
	public KanbanViewConfiguration.LimitStrategy getLimitStrategy() {
		return this.fColumnDescriptor.getKanbanConfiguration().getLimitStrategy();
	}

	/**
	 * @return The limit for this header
	 */
	public int getLimitCount() {
		return this.fLimit;
	}

	/**
	 * @return The item count for this header
	 */
	public int getItemCount() {
		return this.fItemCount;
	}

	/**
	 * @return The IWorkflowStateGroup for this header
	 */
	public IWorkflowStateGroup getStateGroup() {
		return this.fStateGroup;
	}
	
	@Override
	public void setExcludedCount( AbstractBoardViewer.ViewEntryChildIntegers excludedCount )
	{
		super.setExcludedCount( excludedCount );
		// Each excluded element is flagged true and each included element false in the
		// descriptor's exclusion record.
		for (IPlanElement element : (IPlanElement[]) excludedCount.excludedElements.values()) {
			KanbanStateGroupColumnDescriptor.updateExcludedElements(element, true);
		}
	
		for (IPlanElement element : (IPlanElement[]) excludedCount.includedElements.values()) {
			KanbanStateGroupColumnDescriptor.updateExcludedElements(element, false);
		}
	}
	
	/**
	 * sets the kanban state group column descriptor for this gadget and registers to listen for changes
	 * @param columnDescriptor
	 */
	public void setColumnDescriptor(KanbanStateGroupColumnDescriptor columnDescriptor) {
		this.fColumnDescriptor = columnDescriptor;
		// Stopping before starting keeps the listener from being pushed twice when the same
		// descriptor is set again.
		stopListening();
		startListening();
		
		setLimit(this.fColumnDescriptor.getExpected());
		// The actual value may be fractional and is rounded, e.g. 2.6 becomes a count of 3.
		setItemCount((int) JSMath.round(this.fColumnDescriptor.getActual()));
	}

	@Override
	public void onChange(KanbanStateGroupColumnDescriptor descr) {
		setLimit(this.fColumnDescriptor.getExpected());
		setItemCount((int) JSMath.round(this.fColumnDescriptor.getActual()));
	}
	
	@Override
	public void destroy() {
		// Destroying only unregisters the listener; the DOM elements are left in place.
		stopListening();
	}
	
	private void stopListening() {
		if (this.fListening) {
			JSArray<KanbanStateGroupColumnDescriptor.IListener> listener = this.fColumnDescriptor.getListener();
			int listenerIndex = listener.indexOf(this.fThisAsListener);
			// indexOf returns -1 when the entry is absent, so splice is skipped then.
			if (listenerIndex >= 0) {
				listener.splice(listenerIndex, 1);
			}
		}
		// The flag is cleared even when no entry was found, so a later stop does nothing.
		this.fListening = false;
	}
	
	private void startListening() {
		this.fColumnDescriptor.getListener().push(this.fThisAsListener);
		this.fListening = true;
	}
	
}
