/*
 * Shows an allocation's date range in a tree-grid row and switches between a read-only label and a
 * pair of date pickers. enterEditMode and exitEditMode swap the children of one shared container.
 * Changes in either picker are written straight to the AllocationElement and narrow the other
 * picker's limits, so the start date cannot pass the end date. When edit mode ends, the label is
 * rebuilt from the element, so it shows any dates edited meanwhile.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.form.DateTextBox;
import com.ibm.jdojo.dijit.form._DateTimeTextBox;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.GadgetUtility;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;

/* A grid cell displaying an allocation's date range. In edit mode it replaces the label with start and end date widgets. */
public class AllocationCell extends CellGadget implements IEditableCell, IMouseClickHandler{

	private TreeTwistie fTreeTwistie;
	private HTMLElement fDateRangeContainer;
	private HTMLElement fDateRangeLabelContainer;
	private HTMLElement fDateRangeWidgetContainer;

	private DateTextBoxExtended fEndDateWidget;
	private DateTextBoxExtended fStartDateWidget;
	private AllocationElement fAllocationElement;
	private AllocationRootElement fAllocationRootElement;
	private boolean fInEditMode = false;

	/**
	 * The cell registers itself with its AllocationElement through addEditableCell. The row
	 * element must be an AllocationElement and the viewer's input an AllocationRootElement, or the
	 * casts throw.
	 */
	public AllocationCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, (IViewEntry) rowEntry, viewer);
		// The twistie's indent comes from the row's tree level, found by GadgetUtility for
		// AllocationElement rows.
		fTreeTwistie = new TreeTwistie(GadgetUtility.getTreeLevel(rowEntry, AllocationElement.class), (IViewEntry) rowEntry, (GridViewer) fViewer);
		fAllocationRootElement = (AllocationRootElement)viewer.getViewModel().getInput();
		fAllocationElement = (AllocationElement)fRowEntry.getElement();
		fAllocationElement.addEditableCell(this);
	}

	/**
	 * Attaches the children nodes the to parent {@link HTMLElement}.
	 *
	 * @param cellContainer
	 *            the parent {@link HTMLElement}.
	 */
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// Builds the fixed part of the cell: a content div holding the twistie and
		// fDateRangeContainer. Only the children of fDateRangeContainer change later, which lets
		// edit mode swap them without touching the twistie.
		HTMLElement contentDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("content"), cellContainer); //$NON-NLS-1$
		dojo.place(fTreeTwistie.createGadget(), contentDiv);
		fDateRangeContainer = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("labelContainer"), contentDiv);
		dojo.place(fDateRangeContainer, contentDiv);
		createLabel();
		dojo.place(fDateRangeLabelContainer, fDateRangeContainer);
	}

	private void createLabel() {
		fDateRangeLabelContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("labelContainer"), fDateRangeContainer);
		// The label text comes from the element and is resolved against the root element, and it
		// is read again each time the label is rebuilt.
		dojo.place(dojo.doc.createTextNode(fAllocationElement.getLabel(fAllocationRootElement)), fDateRangeLabelContainer);
	}

	/**
	 * Must run after the old children are cleared, since it adds a new widget container to
	 * fDateRangeContainer. The callbacks below keep the two limits linked: a new start date of
	 * March 5 becomes the end picker's min, so no earlier end date can be picked.
	 */
	private void createDateRangeEditor() {
		fDateRangeWidgetContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("labelContainer"), fDateRangeContainer);

		createDateWidgets();

		fStartDateWidget.setCallBackOnChange(new IDateChanged() {

			@Override
			public void dateChanged(Object newValue) {
				// A cleared or non-date value resets the element to the default start date, which
				// is also the value that createDateWidgets shows as an empty box.
				JSDate updatedStartDate = AllocationUtils.fgDefaultStartDate;
				if (newValue!=null && newValue instanceof JSDate) {
					updatedStartDate = (JSDate)newValue;
				}
				fAllocationElement.setStartDate(updatedStartDate);
				//Update the end date widget constraint to reflect the new value of start date so as to prevent the end date from being earlier than the start date
				DateTextBoxConstraint endDateConstraints = (DateTextBoxConstraint)fEndDateWidget.constraints;
				// The min is set on the same constraints object the widget holds, and that object
				// is then assigned back.
				endDateConstraints.min = updatedStartDate;
				fEndDateWidget.constraints = endDateConstraints;
			}
		});

		fEndDateWidget.setCallBackOnChange(new IDateChanged() {

			@Override
			public void dateChanged(Object newValue) {
				// A cleared end date falls back to the default end date, as the start handler does
				// for its default.
				JSDate updatedEndDate = AllocationUtils.fgDefaultEndDate;
				if (newValue!=null && newValue instanceof JSDate) {
					updatedEndDate = (JSDate)newValue;
				}
				fAllocationElement.setEndDate(updatedEndDate);

				//Update the start date widget constraint to reflect the new value of end date so as to prevent the start date from ever being set later than the end date
				DateTextBoxConstraint startDateConstraints = (DateTextBoxConstraint)fStartDateWidget.constraints;
				startDateConstraints.max = updatedEndDate;
				fStartDateWidget.constraints = startDateConstraints;
			}
		});
	}

	private void createDateWidgets() {
		dojo.place(dojo.doc.createTextNode("Start Date"), fDateRangeWidgetContainer);

		// Dates are compared by getTime because two distinct date objects for the same instant are
		// not equal by reference. A start equal to the default is shown as an empty box rather
		// than as that default date.
		boolean isDefaultStart = fAllocationElement.getStartDate().getTime() == AllocationUtils.fgDefaultStartDate.getTime();
		_DateTimeTextBox.DateTimeTextBoxParameters startDateWidgetParams = new _DateTimeTextBox.DateTimeTextBoxParameters().value(fAllocationElement.getStartDate());
		if (isDefaultStart) {
			startDateWidgetParams.value(null);
		}
		fStartDateWidget = new DateTextBoxExtended(startDateWidgetParams, fDateRangeWidgetContainer);
		dojo.place(fStartDateWidget.domNode, fDateRangeWidgetContainer);
		// The widget's constraints object is viewed through DateTextBoxConstraint so that its min
		// and max can be set. The start picker is capped at the element's current end date.
		DateTextBoxConstraint newConstraint = (DateTextBoxConstraint)fStartDateWidget.constraints;
		newConstraint.max = fAllocationElement.getEndDate();

		dojo.place(dojo.doc.createTextNode("End Date"), fDateRangeWidgetContainer);
		boolean isDefaultEnd = fAllocationElement.getEndDate().getTime() == AllocationUtils.fgDefaultEndDate.getTime();
		_DateTimeTextBox.DateTimeTextBoxParameters endtDateWidgetParams = new _DateTimeTextBox.DateTimeTextBoxParameters().value(fAllocationElement.getEndDate());
		if (isDefaultEnd) {
			endtDateWidgetParams.value(null);
		}
		fEndDateWidget = new DateTextBoxExtended(endtDateWidgetParams, fDateRangeWidgetContainer);
		dojo.place(fEndDateWidget.domNode, fDateRangeWidgetContainer);
		newConstraint = (DateTextBoxConstraint)fEndDateWidget.constraints;
		// The end picker's lower limit starts at the element's current start date, the mirror of
		// the start picker's cap.
		newConstraint.min = fAllocationElement.getStartDate();
	}

	@Override
	public boolean isInEditMode() {
		return fInEditMode ;
	}

	@Override
	public void enterEditMode() {
		fInEditMode = true;
		AllocationUtils.removeAllChildren(fDateRangeContainer);
		createDateRangeEditor();
		dojo.place(fDateRangeWidgetContainer, fDateRangeContainer);
	}

	@Override
	public void exitEditMode() {
		// The null checks cover a call made before edit mode was ever entered. The widget fields
		// keep their destroyed widgets afterwards, but onMouseClick ignores them because
		// fInEditMode is now false.
		fInEditMode = false;
		if (fStartDateWidget != null) {
			fStartDateWidget.destroyRecursive();
		}
		if (fEndDateWidget != null) {
			fEndDateWidget.destroyRecursive();
		}
		AllocationUtils.removeAllChildren(fDateRangeContainer);
		createLabel();
		dojo.place(fDateRangeLabelContainer, fDateRangeContainer);
	}

	/*class to help set date widget constraints*/
	static class DateTextBoxConstraint {
		/**
		 * Lower bound for the picker; both fields mirror the keys of the widget's constraints
		 * object.
		 */
		JSDate min;
		JSDate max;
	}

	/* Date text box that notifies an optional callback when its value changes */
	private static class DateTextBoxExtended extends DateTextBox{
		IDateChanged fCallBack;

		public DateTextBoxExtended(_DateTimeTextBox.DateTimeTextBoxParameters params, HTMLElement element) {
			super(params, element);
		}

		public void setCallBackOnChange(IDateChanged callback) {
			fCallBack = callback;
		}

		/**
		 * The callback runs first so that the element and the other picker's limits are updated.
		 * The finally block makes sure the base onChange still runs if the callback throws.
		 */
		@Override
		public void onChange(Object newValue) {
			if (fCallBack != null) {
				try {
					fCallBack.dateChanged(newValue);
				} finally {
					super.onChange(newValue);
				}
			} else {
				super.onChange(newValue);
			}
		}
	}

	/* Callback invoked when the value of a date widget changes */
	public interface IDateChanged extends IJSFunction{
		/**
		 * Date that was newly set.
		 * @param newValue the new value of the date widget
		 */
		public void dateChanged(Object newValue);
	}

	@Override
	public boolean onMouseClick(MouseEvent event) {
		if (fInEditMode) {
			if (fStartDateWidget != null && dojo.isDescendant((HTMLElement)event.target, fStartDateWidget.domNode)) {
				fStartDateWidget.focus();
			} else if (fEndDateWidget != null && dojo.isDescendant((HTMLElement)event.target, fEndDateWidget.domNode)) {
				fEndDateWidget.focus();
			}
		}
		return false;
	}
}
