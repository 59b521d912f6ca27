/*
 * Renders the allocation percentage of a grid row. For allocation rows, it can switch between a
 * read-only label and a validated text box. The constructor gets the root element from the viewer
 * input and registers allocation rows with their element through addEditableCell.
 * doCreateCellContent must run first, because it builds the container that enterEditMode and
 * exitEditMode later empty and refill. Edits reach the element through a change callback on an
 * extended text box, which parses the text and calls setAssignment.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.form.ValidationTextBox;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AbstractGroupingElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ContributorElement;

//It implements IMouseClickHandler
public class AllocationPercentCell extends CellGadget implements IEditableCell, IMouseClickHandler {
	
	/**
	 * Accepts a whole number from 0 to 100 with no leading zero. For example, "7", "42" and "100"
	 * match, while "07", "101" and "4.5" do not.
	 */
	private static final String PERCENT_VALIDATION_REG_EX = "^([0-9]|[1-9]\\d|100)$";
	
	/**
	 * Set and cleared only for allocation rows. onMouseClick reads it to decide whether to focus
	 * the text box.
	 */
	private boolean fInEditMode = false;

	private AbstractGroupingElement fGroupingElement;
	private HTMLElement fCellContainer;
	private HTMLElement fPercentContainer, fPercentLabelContainer;
	private HTMLElement fPercentWidgetContainer;
	private AllocationRootElement fAllocationRootElement;
	private ValidationTextBoxExtended fPercentWidget;
	
	public AllocationPercentCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		// The viewer's input is the allocation root, which every assignment range lookup in this
		// cell takes as its argument.
		fAllocationRootElement = (AllocationRootElement) ((AllocationRootElement) fViewer.getViewModel().getInput());
		fGroupingElement = (AbstractGroupingElement)fRowEntry.getElement();
		// Only allocation rows register with their element, because only they are editable; other
		// grouping rows stay read-only.
		if (isAllocationCell()) {
			AllocationElement allocationElement = (AllocationElement) fGroupingElement;
			allocationElement.addEditableCell(this);
		}
	}
		
	protected void doCreateCellContent(HTMLElement cellContainer) {
		
		// Rows that are not grouping elements, and the unassigned contributor row, get an empty
		// cell. This also leaves fPercentLabelContainer null, so a later enterEditMode builds no
		// text box.
		if((fRowEntry.getElement() instanceof AbstractGroupingElement) && !ContributorElement.isUnassignedContributor((IMappable)fRowEntry.getElement())){
			
			fCellContainer = cellContainer;
			HTMLElement title = (HTMLElement) dojo.create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className("labelContainer"),fCellContainer);
			HTMLElement warningDiv = (HTMLElement) dojo.create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className("allocationWarningContainer"),title);
			// The warning marker and its hover appear only on allocation rows whose element
			// reports a warning allocation.
			if(isAllocationCell() && ((AllocationElement)fGroupingElement).isWarningAllocation()){
				dojo.addClass(warningDiv,"allocationWarning");
				AllocationUtils.addHover(warningDiv, "The user allocation percentage is system-calculated, and can change. To specify a fixed allocation percentage, click the Edit date range option.");
			}
			dojo.place(dojo.doc.createTextNode("Allocation: "), title);//$NON-NLS-1$
			
			fPercentContainer = (HTMLElement) dojo.create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className("labelContainer"),fCellContainer);//$NON-NLS-1$
			dojo.place(fPercentContainer,fCellContainer);
			// createPercentText already appends the label to fPercentContainer. The place call
			// keeps it there as the last child, since dojo.place moves a node rather than copying
			// it.
			createPercentText();
			dojo.place(fPercentLabelContainer, fPercentContainer);
		}
	}

	private boolean isAllocationCell() {
		return (fGroupingElement instanceof AllocationElement);
	}

	public boolean isInEditMode() {
		return fInEditMode;
	}

	public void enterEditMode() {
		if (isAllocationCell()) {
			fInEditMode = true;
			// Skips building the box when edit mode is requested before the cell content exists.
			if(fPercentLabelContainer!=null){
				// Clears the text label before the box is built, so the row never shows both.
				AllocationUtils.removeAllChildren(fPercentContainer);
				createPercentWidget();
				dojo.place(fPercentLabelContainer, fPercentWidgetContainer);
			}
		}
	}

	public void exitEditMode() {
		if (isAllocationCell()) {
			fInEditMode = false;
			// Tears down only when a box was created. The box is destroyed with its child widgets
			// before the container is emptied, then a fresh text label is built from the current
			// assignment range.
			if(fPercentWidget!=null){
				fPercentWidget.destroyRecursive();
				AllocationUtils.removeAllChildren(fPercentContainer);
				createPercentText();
				dojo.place(fPercentLabelContainer, fPercentContainer);
			}
		}
	}
	
	public interface IValueChanged extends IJSFunction{
		public void valueChanged(Object newValue);
	}
	/**
	 * Text box that forwards each change to a callback before letting the base class handle it.
	 */
	private static class ValidationTextBoxExtended extends ValidationTextBox{

		IValueChanged fCallBack;
		public ValidationTextBoxExtended(ValidationTextBoxParameters params, HTMLElement element){
			super(params, element);
		}
		
		public void setCallBackOnChange(IValueChanged callback){
			fCallBack = callback;
		}
		
		public void onChange(Object newValue){
 
			
			// With no callback set, the box behaves like a plain validation text box.
			if(fCallBack!=null){
				fCallBack.valueChanged(newValue);
			}
	
			super.onChange(newValue);
		}
		
		
	}
	
	private void createPercentWidget(){
		  fPercentWidgetContainer = (HTMLElement)dojo.create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className("labelContainer"),fPercentContainer);//$NON-NLS-1$
		  ValidationTextBox.ValidationTextBoxParameters textBoxParams = new ValidationTextBox.ValidationTextBoxParameters();
		  textBoxParams.regExp(PERCENT_VALIDATION_REG_EX);
		  textBoxParams.invalidMessage("Allocation percent must be between 1 and 100");//$NON-NLS-1$
		  // Allocation rows start the box with their single assignment number; other rows start it
		  // with the assignment range against the root element.
		  String allocationValue = isAllocationCell() ? ((AllocationElement) fGroupingElement).getAssignment() + "" : fGroupingElement.getAssignmentRange(fAllocationRootElement);
		  textBoxParams.displayedValue(allocationValue);
		  // Trimming lets an input such as " 50 " still match the pattern.
		  textBoxParams.trim(true);
		  fPercentWidget = new ValidationTextBoxExtended(textBoxParams, fPercentWidgetContainer);
		  
		  //add call back
		  fPercentWidget.setCallBackOnChange(new IValueChanged() { 
			public void valueChanged(Object newValue) {
				String editedValue = fPercentWidget.value;
				// A non-empty value is parsed and stored on the element. An empty one leaves the
				// assignment unchanged and shows the range message on the box.
				if( editedValue!= null && !editedValue.equals("")){//$NON-NLS-1$
					int assignment = BrowserEnvironment.parseInt(editedValue);
					((AllocationElement)fGroupingElement).setAssignment(assignment);
				}	
				else{
					fPercentWidget.displayMessage("Allocation percent must be between 1 and 100");//$NON-NLS-1$
				}
			} 
		
		  });
	}
	
	private void createPercentText(){
		fPercentLabelContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs(),fPercentContainer);
		// The label always shows the assignment range, even on allocation rows, unlike the box's
		// initial value.
		String allocationValue = fGroupingElement.getAssignmentRange(fAllocationRootElement);
		dojo.place(dojo.doc.createTextNode(allocationValue), fPercentLabelContainer);
	}
	
	
	/**
	 * Handles mouse click event for this gadget and its children
	 * @return {boolean} False.
	 */
	public boolean onMouseClick(MouseEvent event) { // implement IMouseClickHandler 
		// While editing, a click inside the box's own DOM node moves focus to it. Clicks
		// elsewhere, or outside edit mode, do nothing.
		if(fInEditMode && (fPercentWidget!=null) && dojo.isDescendant((HTMLElement)event.target, fPercentWidget.domNode)){
			fPercentWidget.focus();
		}
		return false;
	}
}
