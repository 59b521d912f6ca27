/*
 * Builds a wizard page where the user maps two fixed external task kinds, "Summary Task" and
 * "Task", to work item types of the loaded plan, and passes the choice on through the shared
 * wizard context. The constructor registers a listener with the plan editor that keeps the plan
 * model once it loads. On first focus the page builds its header cells and then one row per
 * external kind, each with a select filled from the plan's item type values. Each select's cell
 * carries the chosen type's identifier and label as attributes, seeded with the first type and
 * rewritten on every change. onNext copies those attributes into the context before advancing.
 */
package com.ibm.team.tpt.web.ui.impex.internal.wizard;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTableElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkItemType;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.tpt.web.ui.impex.internal.ImpexMessages;

public class TaskMappingStep extends ImportWizardPage
{
	public Node ftTableBody;
	public Node ftTableHeaderRowLineTop;
	public Node ftTableHeaderRowLineBottom;
	public Node ftTableHeaderRow;
	public Node ftTable;

	/**
	 * Listener that only records the plan model handed to onPlanLoaded; getPlanModel returns null
	 * until that callback has run.
	 */
	private static class PlanModel extends DojoObject implements PlanEditor.IPlanLoadListener
	{
		private IPlanModel fPlanModel;
	
		public PlanModel()
		{
		}
	
		public void onBeforePlanLoad() {}
	
		public void onPlanLoaded(IPlanModel planModel)
		{
			this.fPlanModel = planModel;
		}
	
		public IPlanModel getPlanModel()
		{
			return this.fPlanModel;
		}
	}
	
	private HTMLElement fCurrentSelectionElement;
	
	private PlanModel fModel;
		
	public ImpexMessages fMessages;
	
	/**
	 * Marked to be initialized in the prototype, so every instance shares this one template URL.
	 */
	@InitializeInPrototype
	String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui", "impex/internal/wizard/templates/TaskMappingStep.html");

	public TaskMappingStep(ImportWizardPageParameters params)
	{
		super(params);
		
		this.fMessages = (ImpexMessages) I18N.getLocalization("com.ibm.team.tpt.web.ui.impex.internal", "ImpexMessages");		
		
		this.stepTitle = "Choose work item types";
		// This page cannot finish the wizard but can be cancelled, and Next is allowed at once
		// because every select starts with a default type already recorded on its cell.
		this.setFinish(false);
		this.setCancel(true);
		this.setCanFlipToNextPage(true);

		this.fModel = new PlanModel();
		
		// Hands the listener to the plan editor so fModel receives the plan model;
		// createMappedTaskColumn reads it on first focus, so the plan has to be loaded by then.
		this.fContext.fPlanEditor.withPlanModel(this.fModel);					
	}

	@Override
	protected void onFirstFocus()
	{		
		// The header is built first because the body cells name the header ids in their headers
		// attribute.
		createTaskMappingTableHeader();
		createTaskMappingRow();
	}

	public void createTaskMappingTableHeader() {
		// Each header column also adds one empty TH to the top and bottom line rows, so those rows
		// keep the same column count as the labelled header row.
		HTMLElement rowLineTop1 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		this.ftTableHeaderRowLineTop.appendChild(rowLineTop1);

		HTMLElement headerColumn1 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		String label1 = String.valueOf("External task type");
		headerColumn1.appendChild(BrowserEnvironment.window.document.createTextNode(label1));
		// This id is what the first body column's headers attribute refers to.
		headerColumn1.id = "External_Task_Type";
		dojo.addClass(headerColumn1, "aptHeaderRowColumn0");				

		this.ftTableHeaderRow.appendChild(headerColumn1);
		
		HTMLElement rowLineBottom1 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		this.ftTableHeaderRowLineBottom.appendChild(rowLineBottom1);
		
		HTMLElement rowLineTop2 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		this.ftTableHeaderRowLineTop.appendChild(rowLineTop2);

		HTMLElement headerColumn2 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		String label2 = String.valueOf("Mapped work item type");
		headerColumn2.appendChild(BrowserEnvironment.window.document.createTextNode(label2));
		headerColumn2.id = "Mapped_Task_Type";
		dojo.addClass(headerColumn2, "aptHeaderRowColumn0");				
		
		this.ftTableHeaderRow.appendChild(headerColumn2);
		
		HTMLElement rowLineBottom2 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		this.ftTableHeaderRowLineBottom.appendChild(rowLineBottom2);
	}
		
	public void createTaskMappingRow() {
		
		HTMLElement result = null;
		HTMLElement column = null;
		String id = null;
		
		// The loop builds two rows: count 0 becomes the "Summary Task" row and count 1 the "Task"
		// row, and onNext relies on that order.
		int columnCount = 2;
		
		for ( int count = 0; count < columnCount; count++) {
			result = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TR);
			// Gives ids TaskMapping_Table_Row_ID0 and TaskMapping_Table_Row_ID1.
			id = new StringBuilder("TaskMapping_Table_Row_ID").append(count).toString();
			result.id = id;
			
			if (count == 0) {
				column = createTaskTypeColumn("Summary Task");
			} else {
				column = createTaskTypeColumn("Task");
			}
			
			result.appendChild(column);
			
			column = createMappedTaskColumn();
			result.appendChild(column);
			
	    	this.ftTableBody.appendChild(result);
		}
	}
	
	private HTMLElement createTaskTypeColumn(String value) {	
		HTMLTableCellElement result = (HTMLTableCellElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
		result.headers = "External_Task_Type";
		dojo.addClass(result, "aptViewerColumn0");
		result.appendChild(BrowserEnvironment.window.document.createTextNode(value));
		return result;
	}

	private HTMLElement createMappedTaskColumn() {
		HTMLTableCellElement result = (HTMLTableCellElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
		result.headers = "Mapped_Task_Type";
		dojo.addClass(result, "aptViewerColumn0");
		HTMLSelectElement selectElement = (HTMLSelectElement)BrowserEnvironment.window.document.createElement(HTMLTags.SELECT);
		
		// Copies the plan model into the shared context; this runs once per row, storing the same
		// model each time.
		fContext.fPlanModel = this.fModel.getPlanModel();
		// The value set of the item type attribute lists the work item types the plan offers, and
		// getAllValues is cast to WorkItemType.
		IPlanningAttributeValueSet valueSet = fContext.fPlanModel.findAttribute(IPlanItem.ITEM_TYPE).getValueSet(null);
		WorkItemType[] workItemTypes = (WorkItemType[]) valueSet.getAllValues();
								
		for (int i=0; i<workItemTypes.length; i++) {
			// Option ids run WorkItemType0, WorkItemType1 and so on within each select.
			HTMLOptionElement optionElement = (HTMLOptionElement)dojo.create(HTMLTags.OPTION, new HTMLElement.HTMLElementAttrs().
					id(new StringBuilder("WorkItemType").append(i).toString()));

			optionElement.appendChild(dojo.doc.createTextNode(workItemTypes[i].getLabel()));
			// The identifier and label are stored on the option so the change handler can copy
			// them without the type array.
			optionElement.setAttribute("mappedIdentifier", workItemTypes[i].getIdentifier());
			optionElement.setAttribute("mappedLabel", workItemTypes[i].getLabel());
			selectElement.appendChild(optionElement);

		}
		
		connect(selectElement, EventType.CHANGE, (IEventHandler) Functions.getFunction(this, "onWorkItemTypeChange"));
		
		/* by default choose the first option */
		result.setAttribute("mappedWorkItemType", workItemTypes[0].getIdentifier());
		// onNext reads these cell attributes, not the select itself; indexing element 0 requires
		// at least one work item type.
		result.setAttribute("mappedWorkItemTypeLabel", workItemTypes[0].getLabel());
		
		result.appendChild(selectElement);
		
		return result;
	}

	private void onWorkItemTypeChange(Event event) {
	
		// event.target is the select and its parent is the TD; the select is the TD's only child,
		// so childNodes.item(0) returns it. Choosing the third option gives selectedIndex 2, and
		// that option's identifier and label are written onto the TD.
		this.fCurrentSelectionElement =  (HTMLElement)event.target.parentNode;
		HTMLSelectElement select = (HTMLSelectElement)this.fCurrentSelectionElement.childNodes.item(0);
		int index = select.selectedIndex;
		HTMLOptionElement option = (HTMLOptionElement)select.options.item(index);
		String identifier = option.getAttribute("mappedIdentifier");
		
		this.fCurrentSelectionElement.setAttribute("mappedWorkItemType", identifier);
		
		String label = option.getAttribute("mappedLabel");
			
		this.fCurrentSelectionElement.setAttribute("mappedWorkItemTypeLabel", label);					
	}
	
	public void onNext() {
		// The body node is cast so its rows can be read; row 0 is the Summary Task row, row 1 the
		// Task row, and childNodes.item(1) in each is the mapped-type cell.
		HTMLTableElement table = (HTMLTableElement)(Object)this.ftTableBody;
		
		fContext.fMappedSummaryTask = ((HTMLElement)table.rows.item(0).childNodes.item(1)).getAttribute("mappedWorkItemType");
		fContext.fMappedSummaryTaskLabel = ((HTMLElement)table.rows.item(0).childNodes.item(1)).getAttribute("mappedWorkItemTypeLabel");
				
		fContext.fMappedTask = ((HTMLElement)table.rows.item(1).childNodes.item(1)).getAttribute("mappedWorkItemType");
		fContext.fMappedTaskLabel = ((HTMLElement)table.rows.item(1).childNodes.item(1)).getAttribute("mappedWorkItemTypeLabel");

		// The wizard advances only after the context holds both mappings.
		this.fContext.fWizard.contentWidget.processNext();
	}
	
	/**
	 * Display error message in pop-up dialog
	 */
	private void onError(Object response) {
		
		// The button state is refreshed before the dialog opens, and the raw response is passed as
		// errorObject for the message box to render.
		triggerButtonStateUpdate();
		
		MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
		params.type = MessageBox.Type.Error;
		params.errorObject = response;
		this.showMessage(params);
	}
}
