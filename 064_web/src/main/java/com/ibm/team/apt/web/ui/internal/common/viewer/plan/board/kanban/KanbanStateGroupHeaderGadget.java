/*
 * Renders a Kanban column header that shows the item count against a work-in-progress limit and
 * marks it with a CSS class by comparing the two. The gadget subscribes to a
 * KanbanStateGroupColumnDescriptor. Both setColumnDescriptor and each onChange copy the
 * descriptor's expected value into the limit and its rounded actual value into the count. Each
 * change to either number reruns updateLimits, which only draws once getHTMLElement has created
 * the root element. Calling destroy removes the gadget from the descriptor's listener array.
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
 * Extends the AbstractBoardStateGroupHeaderGadget to add limit information.
 */
public class KanbanStateGroupHeaderGadget extends AbstractBoardStateGroupHeaderGadget implements KanbanStateGroupColumnDescriptor.IListener, IDestroyable {

	public static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-AbstractBoardStateGroupHeaderGadget com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-kanban-KanbanStateGroupHeaderGadget"; //$NON-NLS-1$
	
	private static final String KANBAN_LIMITS_CLASS = "kanban-limits"; //$NON-NLS-1$
	
	/**
	 * Exactly one of these three modifiers is switched on while a positive limit applies, chosen
	 * by comparing the item count with the limit.
	 */
	private static final String UNDER_LIMITS_CLASS = KANBAN_LIMITS_CLASS + "-under"; //$NON-NLS-1$
	private static final String EQUAL_TO_LIMITS_CLASS = KANBAN_LIMITS_CLASS + "-equal-to"; //$NON-NLS-1$
	private static final String OVER_LIMITS_CLASS = KANBAN_LIMITS_CLASS + "-over"; //$NON-NLS-1$

	public KanbanStateGroupHeaderGadget(IWorkflowStateGroup stateGroup, AbstractBoardViewer.ViewEntryChildIntegers taskNoteCount) {
		super(stateGroup, taskNoteCount);
	}
	
	/**
	 * A limit of zero or less means no limit: the label is then emptied and loses the
	 * kanban-limits class.
	 */
	private int fLimit = 0;

	private int fItemCount = 0;

	private HTMLElement fLimitsLabel;

	private KanbanStateGroupColumnDescriptor fColumnDescriptor;

	private boolean fListening = false;

	/**
	 * Holds the same reference that startListening pushes, so stopListening's indexOf can find and
	 * remove it.
	 */
	private final KanbanStateGroupColumnDescriptor.IListener fThisAsListener = this;

	@Override
	public HTMLElement getHTMLElement() {
		if (fRootElement == null) {
			fRootElement = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME), fRootElement);

			fLabelGadget = fLabelGadgetFactory.createGadget();
			fRootElement.appendChild(fLabelGadget.getHTMLElement());

			// Values set before the element existed are drawn here, since updateLimits does
			// nothing while the root is null.
			updateLimits();
		}
		return fRootElement;
	}

	public void setLimit(int limit) {
		if (limit != fLimit) {
			fLimit = limit;
			updateLimits();
		}
	}

	public void setItemCount(int itemCount) {
		if (itemCount != fItemCount) {
			fItemCount = itemCount;
			updateLimits();
		}
	}

	private void updateLimits() {
		if (fRootElement != null) {
			if (fLimitsLabel == null) {
				fLimitsLabel = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs(), fRootElement);
			}
			// The label is cleared each time so the text node is replaced rather than added a
			// second time.
			NodeUtils.empty(fLimitsLabel);

			dojo.toggleClass(fLimitsLabel, KANBAN_LIMITS_CLASS, fLimit > 0);
			if (fLimit > 0) {
				dojo.toggleClass(fLimitsLabel, UNDER_LIMITS_CLASS, fItemCount < fLimit);
				dojo.toggleClass(fLimitsLabel, EQUAL_TO_LIMITS_CLASS, fItemCount == fLimit);
				dojo.toggleClass(fLimitsLabel, OVER_LIMITS_CLASS, fItemCount > fLimit);
	
				// For example, 6 items against a limit of 5 sets only the over class and, with the
				// default pattern, shows 6/5.
				String limitsText = NLS.bind(Messages.KanbanStateGroupHeaderGadget_Limits, fItemCount, fLimit);
				fLimitsLabel.appendChild(dojo.doc.createTextNode(limitsText));
			}
		}
	}

	/**
	 * Reads through the column descriptor, so setColumnDescriptor must have been called first.
	 */
	public KanbanViewConfiguration.Limit getLimit() {
		return  fColumnDescriptor.getKanbanConfiguration().getLimit();
	}

	public KanbanViewConfiguration.LimitStrategy getLimitStrategy() {
		return  fColumnDescriptor.getKanbanConfiguration().getLimitStrategy();
	}

	public int getLimitCount() {
		return  fLimit; 
	}

	public int getItemCount() {
		return  fItemCount; 
	}
	
	public IWorkflowStateGroup getStateGroup() {
		return fStateGroup;
	}

	@Override
	public void setExcludedCount(AbstractBoardViewer.ViewEntryChildIntegers excludedCount) {
		super.setExcludedCount(excludedCount);
		// Records in the descriptor's shared state which elements are excluded (true) and which
		// are included (false).
		for (IPlanElement element : excludedCount.excludedElements.values()) {
			KanbanStateGroupColumnDescriptor.updateExcludedElements(element, true);
		}
		
		for (IPlanElement element : excludedCount.includedElements.values()) {
			KanbanStateGroupColumnDescriptor.updateExcludedElements(element, false);
		}
		
	}


	public void setColumnDescriptor(KanbanStateGroupColumnDescriptor columnDescriptor) {
		// Unsubscribing must happen before the field is replaced, because stopListening removes
		// this gadget from the current descriptor's listener array.
		stopListening();
		fColumnDescriptor = columnDescriptor;
		startListening();
		setLimit(fColumnDescriptor.getExpected());
		// The actual value may be fractional and is rounded to a whole count; for example, 2.6
		// becomes 3.
		setItemCount(JSMath.round(fColumnDescriptor.getActual()));
	}

	@Override
	public void onChange(KanbanStateGroupColumnDescriptor descriptor) {
		setLimit(fColumnDescriptor.getExpected());
		setItemCount(JSMath.round(fColumnDescriptor.getActual()));
	}

	@Override
	public void destroy() {
		stopListening();
	}

	private void stopListening() {
		if (fListening) {
			JSArray<KanbanStateGroupColumnDescriptor.IListener> listener = fColumnDescriptor.getListener();
			int listenerIndex = listener.indexOf(fThisAsListener);
			if (listenerIndex >= 0) {
				listener.splice(listenerIndex, 1);
			}
		}
		// Repeated calls are harmless, because the array is only touched while the flag is set.
		fListening = false;
	}

	private void startListening() {
		fColumnDescriptor.getListener().push(fThisAsListener);
		fListening = true;
	}
}
