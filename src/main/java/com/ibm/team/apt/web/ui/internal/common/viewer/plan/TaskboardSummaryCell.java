/*
 * Shows a work item's type icon and its summary as a link inside a block of fixed height. When the
 * cell is not read-only, a click on the block itself opens an in-place text area of that same
 * height. The trimmed text from the editor is written to the SUMMARY attribute and is shown as the
 * new label. Destroying the cell also destroys the summary link.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor.IInPlaceInputChanged;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor.InPlaceEditorType;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor.InPlaceLabelEditorAttrs;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;

public class TaskboardSummaryCell extends CellGadget implements IMouseClickHandler, IKeyboardHandler {
    
	private ResourceLink fSummaryResourceLink;
	/**
	 * Pixel height used both for the summary block and for the editor.
	 */
	private final int fFinalSummaryHeight;
	private IPlanElement fPlanElement;
	
	public TaskboardSummaryCell(IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, int finalSummaryHeight, GridViewer viewer) {
		super(column, rowEntry, viewer);
		fFinalSummaryHeight = finalSummaryHeight;
		fPlanElement = (IPlanElement)rowEntry.getElement();
	}
	
	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		HTMLElement summary = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("summary"), cellContainer);
		IPlanItem planItem = (IPlanItem)fPlanElement.getAdapter(IPlanItem.class);
		HTMLElement typeIcon = PlanCellUtils.getWorkItemTypeIcon(planItem);
		dojo.place(typeIcon, summary);
		HTMLElement summaryBlock = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("summaryBlock"), summary);
		// For example, 40 becomes a style of "40px".
		dojo.style(summaryBlock, "height", fFinalSummaryHeight+"px");
		fSummaryResourceLink = PlanCellUtils.getWorkItemSummaryResourceLink(fPlanElement);
		dojo.place(fSummaryResourceLink.domNode, summaryBlock);
	}

	@Override
	public boolean onMouseClick(MouseEvent event) {
		// Read-only cells return false so the click is not consumed.
		if (isReadOnly()) return false;

		HTMLElement element = (HTMLElement)event.target;
		// event.target is the element clicked, so clicks on the link inside the block do not start
		// editing.
		if (dojo.hasClass(element,"summaryBlock")) {
			doEditSummary();
			return true;
		}
		return false;
	}
	
	protected void doEditSummary() {    	    	
		InPlaceLabelEditorAttrs attrs = new InPlaceLabelEditorAttrs(fSummaryResourceLink.domNode,
				new IInPlaceInputChanged() {
					public String textChanged(String newText, String oldText) {
						// Surrounding whitespace is removed before storing; the same trimmed text
						// is returned for display.
						newText = dojo.trim(newText);
						fPlanElement.setAttributeValue(IPlanItem.SUMMARY, newText);
						return newText;
					}
				}
		);
		attrs.fEditorType = InPlaceEditorType.HTMLTextArea;
		
		attrs.fHeight = fFinalSummaryHeight; 
		InPlaceLabelEditor inPlaceLabelEditor = new InPlaceLabelEditor(attrs);
		inPlaceLabelEditor.startEdit();
	}
	
	public boolean onKeyDown(KeyboardEvent event) {
		// When editable, every key press returns true even though nothing acts on it here.
		if (isReadOnly()) return false;  // Only thing we know how to do is edit summary.  Nothing to do here.

		return true;
	}

	
	@Override
	protected void doDestroy() {
		// The link is null if the content was never created.
		if(fSummaryResourceLink != null) {
			fSummaryResourceLink.destroy(false);
		}
				
		super.doDestroy();
	}	
}
