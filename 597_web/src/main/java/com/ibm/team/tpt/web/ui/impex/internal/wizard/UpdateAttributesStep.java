/*
 * Builds the wizard page where the user picks, for each mapped work item type, which done state to
 * use, and sets two checkboxes that decide whether only new tasks are created and whether
 * completed tasks are resolved. On first focus it wires the checkboxes, builds the header and asks
 * the import service for the done states of the two types chosen on the previous page. The rows
 * are built only when the success callback arrives, and only then is moving to the next page
 * allowed. Each done-state cell carries the selected state's identifier as an attribute, seeded
 * with the first state and updated on change. onNext copies the first two rows' values into the
 * shared context.
 */
package com.ibm.team.tpt.web.ui.impex.internal.wizard;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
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
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.tpt.web.client.internal.MSPImportClient;
import com.ibm.team.tpt.web.dtos.DoneStatesDTO;
import com.ibm.team.tpt.web.dtos.DoneStatesForWorkItemTypeDTO;
import com.ibm.team.tpt.web.dtos.DoneStatesForWorkItemTypeResultDTO;
import com.ibm.team.tpt.web.ui.impex.internal.ImpexMessages;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

public class UpdateAttributesStep extends ImportWizardPage
{
  
  // UI of whole page and table
	public Node ftTableBody;
	public Node ftTableHeaderRowLineTop;
	public Node ftTableHeaderRowLineBottom;
	public Node ftTableHeaderRow;
	public Node ftTable;
	/**
	 * ftCheckBox1 feeds fCreateNewTasksOnly; ftCheckBox2 feeds fResolveCompletedTasks and enables
	 * or disables the done-state selects.
	 */
	public HTMLInputElement ftCheckBox1;
	public HTMLInputElement ftCheckBox2;

	private HTMLElement fCurrentSelectionElement;
	
	/**
	 * Every done-state select created so far, kept so onCheckBox2Change can toggle all of them
	 * together.
	 */
	private JSArray<HTMLSelectElement> fSelectElements = new JSArray<>();
	
  public ImpexMessages fMessages;
	
	@InitializeInPrototype
	String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui", "impex/internal/wizard/templates/UpdateAttributesStep.html");

	UpdateAttributesStep(ImportWizardPageParameters params)
	{
		super(params);

		this.fMessages = (ImpexMessages) I18N.getLocalization("com.ibm.team.tpt.web.ui.impex.internal", "ImpexMessages");
		
		this.stepTitle = "Update work items";
		
		// Next is not enabled here; createClosedStateMappingRow enables it once the server reply
		// has filled the table.
		this.setCancel(true);			
	}

	@Override
	protected void onFirstFocus() {
          
		  // Each checkbox is connected and its current value copied at once, so the context
		  // matches the checkbox even if the user never changes it.
		  connect(this.ftCheckBox1, EventType.CHANGE, (IEventHandler) Functions.getFunction(this, "onCheckBox1Change"));	
		  fContext.fCreateNewTasksOnly = (boolean)this.ftCheckBox1.checked;
      
      createClosedStateMappingTableHeader();
      // The request is asynchronous, so this returns before any body row exists.
      getDoneStatesForWorkItemTypes();
               
      connect(this.ftCheckBox2, EventType.CHANGE, (IEventHandler) Functions.getFunction(this, "onCheckBox2Change"));
			fContext.fResolveCompletedTasks = (boolean)this.ftCheckBox2.checked;
     }
 
		
	public void createClosedStateMappingTableHeader() {
		HTMLElement rowLineTop1 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		this.ftTableHeaderRowLineTop.appendChild(rowLineTop1);

		HTMLElement headerColumn1 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		String label1 = String.valueOf("Mapped work item type");
		headerColumn1.appendChild(BrowserEnvironment.window.document.createTextNode(label1));
		headerColumn1.id = "Mapped_Task_Type";
		dojo.addClass(headerColumn1, "aptHeaderRowColumn0");				

		this.ftTableHeaderRow.appendChild(headerColumn1);
		
		HTMLElement rowLineBottom1 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		this.ftTableHeaderRowLineBottom.appendChild(rowLineBottom1);
		
		HTMLElement rowLineTop2 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		this.ftTableHeaderRowLineTop.appendChild(rowLineTop2);

		HTMLElement headerColumn2 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		String label2 = String.valueOf("Mapped closed state");
		headerColumn2.appendChild(BrowserEnvironment.window.document.createTextNode(label2));
		headerColumn2.id = "Mapped_Resolved_State";
		dojo.addClass(headerColumn2, "aptHeaderRowColumn0");				


		this.ftTableHeaderRow.appendChild(headerColumn2);
		
		HTMLElement rowLineBottom2 = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.TH);
		this.ftTableHeaderRowLineBottom.appendChild(rowLineBottom2);
		
	}
	
	public void createClosedStateMappingRow(DoneStatesForWorkItemTypeResultDTO doneStatesForWorkItemTypeResultDTO) {

		HTMLElement result = null;
		HTMLElement column = null;
		String id = null;
		// count selects the first-column label: row 0 shows the summary task label, later rows the
		// task label.
		int count = 0;
		
		
		// One row is added per DTO in the order the reply lists them, and onNext reads rows 0 and
		// 1 as the summary task and task rows.
		for (DoneStatesForWorkItemTypeDTO doneStatesForWorkItemTypeDTO: doneStatesForWorkItemTypeResultDTO.doneStatesForWorkItemTypes){
			result = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TR);
			// Gives ids DoneStatesMapping_Table_Row_ID0, DoneStatesMapping_Table_Row_ID1 and so
			// on.
			id = new StringBuilder("DoneStatesMapping_Table_Row_ID").append(count).toString();
			
			result.id = id;
			
			if (count == 0) {
				column = createMappedTaskColumn(this.fContext.fMappedSummaryTaskLabel);
			} else {
				if(!this.fContext.fMappedSummaryTask.equals(this.fContext.fMappedTaskLabel)){
					column = createMappedTaskColumn(this.fContext.fMappedTaskLabel);
				}
			}
			result.appendChild(column);
			
			column = createDoneStatesColumn(doneStatesForWorkItemTypeDTO);
			result.appendChild(column);
			this.ftTableBody.appendChild(result);
			count++;
			}
		// Next is enabled only after the rows are in the table, so onNext has cells to read.
		setCanFlipToNextPage(true);
	}
	
	
	/**
   * Requests the done states of the mapped work item types and fills the table with them.
   */
	public void getDoneStatesForWorkItemTypes(){
	 
	  MSPImportClient.ParamsDoneStatesForWorkItemType params = new MSPImportClient.ParamsDoneStatesForWorkItemType();
      	  
      // On success the reply is turned straight into table rows.
      ServiceResponseHandler.IServiceResponseCallback<DoneStatesForWorkItemTypeResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<DoneStatesForWorkItemTypeResultDTO>(){
        public void invoke(DoneStatesForWorkItemTypeResultDTO doneStatesForWorkItemTypeResultDTO) {

          UpdateAttributesStep.this.createClosedStateMappingRow(doneStatesForWorkItemTypeResultDTO);
          
        }
      };

      // On failure the raw data is logged, converted to an exception, and its message shown in an
      // error dialog; no rows are built.
      ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>(){
        @SuppressWarnings("synthetic-access")
        public void invoke(TeamRepositoryExceptionData data) {

        	Console.debug(data);
			TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(data);
              MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
              params.type = MessageBox.Type.Error;
              params.summary = exception.getMessage();
              UpdateAttributesStep.this.showMessage(params);            
        }
      };
	   
      
      // The request carries the type identifiers, not the labels, chosen on the previous page,
      // plus the project area's item id.
      params.workItemTypeIdSummaryTask = this.fContext.fMappedSummaryTask;
      params.workItemTypeIdTask = this.fContext.fMappedTask;
      params.projectAreaId = this.fContext.fProjectArea.getItemId();
      
      ServiceResponseHandler<DoneStatesForWorkItemTypeResultDTO> responseHandler = new ServiceResponseHandler<DoneStatesForWorkItemTypeResultDTO>(
          onSuccess, onFailure);
  
      // The response handler routes the reply to the success or the failure callback.
      MSPImportClient.getDoneStatesForWorkItemType(responseHandler,params);
	}
	
	
	private HTMLElement createMappedTaskColumn (String value) {		
		HTMLTableCellElement result = (HTMLTableCellElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
		result.headers = "Mapped_Task_Type";
		dojo.addClass(result, "aptViewerColumn0");
		result.appendChild(BrowserEnvironment.window.document.createTextNode(value));
		return result;
	}
	
  private HTMLElement createDoneStatesColumn(DoneStatesForWorkItemTypeDTO doneStatesForWorkItemTypeDTO) {
    
    HTMLTableCellElement result = (HTMLTableCellElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
    result.headers = "Done_States";
    dojo.addClass(result, "aptViewerColumn0");

    HTMLSelectElement selectElement = (HTMLSelectElement) BrowserEnvironment.window.document.createElement(HTMLTags.SELECT);
    
    // The select is recorded before its options are added so the second checkbox reaches it.
    fSelectElements.push(selectElement);
    String firstId = null;
    
    for (DoneStatesDTO doneStatesDTO: doneStatesForWorkItemTypeDTO.doneStates){
      HTMLOptionElement optionElement = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, new HTMLElement.HTMLElementAttrs().id(doneStatesForWorkItemTypeDTO.workItemTypeId));
      // The option shows the state name; identifier and name are also kept as attributes for the
      // change handler.
      optionElement.appendChild(dojo.doc.createTextNode(doneStatesDTO.name));
      optionElement.setAttribute("doneStateIdentifier", doneStatesDTO.identifier );
      optionElement.setAttribute("doneStateName", doneStatesDTO.name);

      // firstId keeps the first state's identifier, matching the option the select shows at first;
      // with no done states it stays null and the select is empty.
      if(firstId==null){
        firstId =  doneStatesDTO.identifier;
      }
      
      selectElement.appendChild(optionElement);
    }
    
    connect(selectElement, EventType.CHANGE, (IEventHandler) Functions.getFunction(this, "onDoneStateChange"));
    
    // The cell keeps the type id and the current done-state id; onNext reads doneStateIdentifier
    // from it.
    result.setAttribute("workItemTypeId", doneStatesForWorkItemTypeDTO.workItemTypeId);
    result.setAttribute("doneStateIdentifier",firstId);
    
    result.appendChild(selectElement);
    
    return result;
  }

  private void onDoneStateChange(Event event) {
    // event.target is the select and its parent the TD, whose first child is that select. Picking
    // the second option gives index 1, and that option's doneStateIdentifier is written onto the
    // TD.
    this.fCurrentSelectionElement =  (HTMLElement)event.target.parentNode;
    HTMLSelectElement select = (HTMLSelectElement)this.fCurrentSelectionElement.childNodes.item(0);
    int index = select.selectedIndex;
    HTMLOptionElement option = (HTMLOptionElement)select.options.item(index);
    String identifier = option.getAttribute("doneStateIdentifier");
    this.fCurrentSelectionElement.setAttribute("doneStateIdentifier",identifier);
  }
	
	public void onNext() {
		// The body node is cast to read its rows; childNodes.item(1) in rows 0 and 1 is the
		// done-state cell for the summary task and the task.
		HTMLTableElement table = (HTMLTableElement)(Object)this.ftTableBody;
		
		  this.fContext.fSummaryTaskMappedDoneStateId = ((HTMLElement)table.rows.item(0).childNodes.item(1)).getAttribute("doneStateIdentifier");
		  this.fContext.fTaskMappedDoneStateId = ((HTMLElement)table.rows.item(1).childNodes.item(1)).getAttribute("doneStateIdentifier");
		  
		  // The wizard advances only after both done-state ids are in the context.
		  this.fContext.fWizard.contentWidget.processNext();
	}

	private void onCheckBox1Change(Event event){

	  // Each change copies the checkbox value into the context.
	  fContext.fCreateNewTasksOnly = (boolean)this.ftCheckBox1.checked;
	}
	
	private void onCheckBox2Change(Event event){

	  // The HTML disabled attribute is removed or set to itself to toggle each select.
	  String disabled = "disabled";
	  
    for (HTMLSelectElement selectElement:(HTMLSelectElement[])fSelectElements.toArray()){
      // When checked, every recorded select is enabled; when unchecked, every one is disabled, so
      // both rows' choices lock together.
      if((boolean)this.ftCheckBox2.checked)
        selectElement.removeAttribute(disabled);
      else
        selectElement.setAttribute(disabled, disabled);
    }
    
    // The context flag is updated after the selects have been toggled.
    fContext.fResolveCompletedTasks = (boolean)this.ftCheckBox2.checked; 
	}
}
