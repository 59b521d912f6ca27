package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.LabelGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.LabelGadgetFactory;

public class AbstractBoardStateGroupHeaderGadget extends AbstractDojoObjectHTMLGadget {

	public static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-AbstractBoardStateGroupHeaderGadget"; //$NON-NLS-1$

	protected LabelGadget fLabelGadget;
	protected LabelGadgetFactory fLabelGadgetFactory;

	protected IWorkflowStateGroup fStateGroup;
	protected AbstractBoardViewer.ViewEntryChildIntegers fExcludedCount;

	/**
	 * @param stateGroup the {@link IWorkflowStateGroup} to identify the board column with an icon and label
	 * @param excludedCount the total and displayed children count, used to display the number of hidden children
	 */
	public AbstractBoardStateGroupHeaderGadget(IWorkflowStateGroup stateGroup, AbstractBoardViewer.ViewEntryChildIntegers excludedCount) {
		fStateGroup = stateGroup;
		fExcludedCount = excludedCount;
		// The label and icon are read once here, so stateGroup must be non-null and later changes
		// to it are not shown.
		fLabelGadgetFactory = new LabelGadgetFactory(fStateGroup.getLabel(), fStateGroup.getIconUri());
	}

	/* getter and setters */

	/**
	 * @return the number of children items that are hidden in the column
	 */
	public int getExcludedCount() {
		if (fExcludedCount == null) {
			return 0;
		}
		// For example, 12 total and 9 visible gives 3 hidden. A null count gives 0.
		return fExcludedCount.total - fExcludedCount.visible;
	}

	/**
	 * @param excludedCount the total and displayed children count
	 */
	public void setExcludedCount(AbstractBoardViewer.ViewEntryChildIntegers excludedCount) {
		// Only getExcludedCount reads this value; an already built header element is not updated.
		fExcludedCount = excludedCount;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget#getHTMLElement()
	 */
	@Override
	public HTMLElement getHTMLElement() {
		if (this.fRootElement == null) {
			// The root is built lazily on the first call. Later calls return the same span and
			// label gadget.
			this.fRootElement = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME), this.fRootElement);
			this.fLabelGadget = this.fLabelGadgetFactory.createGadget();
			this.fRootElement.appendChild(this.fLabelGadget.getHTMLElement());
		}
		return this.fRootElement;
	}

}
