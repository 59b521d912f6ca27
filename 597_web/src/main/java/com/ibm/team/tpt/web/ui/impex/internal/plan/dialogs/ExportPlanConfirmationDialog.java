/*
 * A templated dojo widget that asks the user to confirm exporting the plan shown in a plan editor,
 * then posts that plan's work item schedule to a REST export service. The constructor registers a
 * PlanModel listener with the editor, which stores the IPlanModel the editor hands over. Clicking
 * OK closes the dialog, waits on fgLoadedCondition, builds one DTO per plan item, posts the DTOs
 * as JSON and sends the browser to the Location header of the response. The dialog's close
 * callback clears fDialog and destroys the widget.
 */
package com.ibm.team.tpt.web.ui.impex.internal.plan.dialogs;

import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.XhrPostArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.jazz.web.client.Xhr;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.planning.IRunnableWithProgress;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.tpt.web.ui.impex.internal.ImpexMessages;
import com.ibm.team.tpt.web.ui.impex.internal.plan.dto.ExportPlanDTO;
import com.ibm.team.tpt.web.ui.impex.internal.plan.dto.ExportPlanWorkItemDTO;

public class ExportPlanConfirmationDialog extends _Widget implements _Templated {
	
	public ImpexMessages fMessages = (ImpexMessages)I18N.getLocalization("com.ibm.team.tpt.web.ui.impex.internal", "ImpexMessages"); //$NON-NLS-1$ //$NON-NLS-2$
	
	private static String EXPORT_PLAN_SERVICE_URI = "com.ibm.team.tpt.internal.service.rest.IExportPlanRestService"; //$NON-NLS-1$
	private static final String LOCATION_HEADER = "Location"; //$NON-NLS-1$
	
	/**
	 * Gate for exportPlan through Await.condition; it holds as soon as fModel is non-null.
	 */
	private final Await.ICondition fgLoadedCondition = new Await.ICondition() {
		@Override
		public boolean evaluate() {
			if (fModel != null) {
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Static, so every instance shares it and each new dialog overwrites it; the static PlanModel,
	 * initializePlanModel and handleError reach the editor only through this field.
	 */
	private static PlanEditor fPlanEditor;
	private String fProjectAreaName;
	private PlanModel fModel;

	/**
	 * Load listener given to the editor by withPlanModel; when the editor delivers the plan it
	 * keeps the model for buildWorkItemScheduleData and starts initializePlanModel.
	 */
	private static class PlanModel extends DojoObject implements PlanEditor.IPlanLoadListener {
		private IPlanModel fPlanModel;

		public void onBeforePlanLoad() {
		}	
		public void onPlanLoaded(IPlanModel planModel) {
			fPlanModel = planModel;
			initializePlanModel(planModel);
		}

		public IPlanModel getPlanModel() {
			return fPlanModel;
		}
	}
	
	/**
	 * Resolved from the module path, and placed on the prototype by the annotation rather than set
	 * per instance.
	 */
	@InitializeInPrototype
	String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui", "impex/internal/plan/dialogs/templates/ExportPlanConfirmationDialog.html"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Attach points filled from the template before postCreate connects their click handlers.
	 */
	HTMLButtonElement ftOkButton;
	HTMLButtonElement ftCancelButton;	

	private Dialog fDialog;
	
	/**
	 * The editor must be stored before withPlanModel is called, since the listener's
	 * initializePlanModel reads the static fPlanEditor.
	 */
	public ExportPlanConfirmationDialog(ExportPlanConfirmationDialogParameters params) {
		fPlanEditor = params.planEditor;
		fProjectAreaName = params.projectAreaName;
		fModel = new PlanModel();
		fPlanEditor.withPlanModel(fModel);
	}

	@Override
	public void postCreate() {
		
		// Handlers are looked up by method name, so renaming onOk or onCancel breaks the binding
		// without a compile error.
		this.connect(this.ftOkButton, MouseEventType.CLICK, (IEventHandler)Functions.getFunction(this,"onOk")); //$NON-NLS-1$
		this.connect(this.ftCancelButton, MouseEventType.CLICK, (IEventHandler)Functions.getFunction(this,"onCancel")); //$NON-NLS-1$
	}
	
	private void onOk(MouseEvent event) {
		dojo.stopEvent(event);
		// The dialog is closed first, so the export waits on the condition and runs its request
		// after the dialog is gone.
		this.hide();
		exportPlan();
	}
	
	private void exportPlan() {
		
		Await.condition(fgLoadedCondition, "Export Plan", new Window.IDeferredRunnable() { //$NON-NLS-1$
			@Override
			public void run() {
				/* Initialize the ExportPlanDTO based on the work item schedule data */
				ExportPlanDTO exportPlanDto = new ExportPlanDTO();
				exportPlanDto.workItems = buildWorkItemScheduleData();
				exportPlanDto.projectAreaName = fProjectAreaName;
				// The plan is identified by the editor's plan record, not by the loaded model.
				exportPlanDto.planId = fPlanEditor.getPlanRecord().getItemId();

		    	// The endpoint is the server's service prefix followed by the service interface
		    	// name.
		    	String exportUri = TeamServerClient._getServicePrefix()
		    						+ EXPORT_PLAN_SERVICE_URI;
		    	
				XhrPostArgs xhrPostArgs = new XhrPostArgs();
				xhrPostArgs.url = exportUri;
				xhrPostArgs.handleAs = "text"; //$NON-NLS-1$
				// The true flag makes dojo.toJson pretty-print the body.
				xhrPostArgs.postData = dojo.toJson(exportPlanDto, true);
				JSMap<String> headers = new JSMap<String>();
				headers.put("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
				xhrPostArgs.headers = headers;
				xhrPostArgs.handle = new IoArgs.IIOCallback() {
					@Override
					public void call(Object response, IoCallbackArgs ioArgs) {
				         // On success the current window is sent to the URL in the response's
				         // Location header.
				         String location = ioArgs.xhr.getResponseHeader(LOCATION_HEADER); 
				         BrowserEnvironment.window.location.href = location;
				    }
				};
				xhrPostArgs.error = new IoArgs.IIOCallback() {
					@Override
					public void call(Object response, IoCallbackArgs ioArgs) {
						// Failures are only logged to the console; the user sees no message.
						Console.log("error callback"); //$NON-NLS-1$
					}
				};
				Xhr.rawXhrPost(xhrPostArgs);
			}
		});
	}
	
	private void onCancel(MouseEvent event) {
		dojo.stopEvent(event);
		this.hide();
	}
	
	public void show() {

		// The widget's own root node becomes the dialog content, so show must run after the widget
		// is built.
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		args.contentNode = this.domNode;
    	args.primaryTitle = "Export Plan"; //$NON-NLS-1$
        args.width = "37em"; //$NON-NLS-1$
        args.onClose = new StyledBox.IStyledBoxCallback() {
			@Override
			public boolean invoke() {
				ExportPlanConfirmationDialog.this.onDialogClosed();
				return true;
			}
        };
        this.fDialog = new Dialog(args);
	
	}
	
	/**
	 * Does nothing when the dialog was never shown or has already closed.
	 */
	public void hide() {
		if (fDialog != null) {
			fDialog.close(null);
		}
	}
	
	private void onDialogClosed() {
		// Clearing the reference makes later hide calls no-ops; destroy(false) then tears the
		// widget down.
		fDialog = null;
		destroy(false);
	}
	
	private ExportPlanWorkItemDTO[] buildWorkItemScheduleData() {
		
		// The work item data we will send in the request
		ExportPlanWorkItemDTO[] workitemDTOArray = (ExportPlanWorkItemDTO[])JSArrays.create();
		
		// Every plan element is visited; one that does not adapt to IPlanItem is skipped, so three
		// elements with one non-item yield two DTOs.
		IPlanElement[] planElements = fModel.getPlanModel().getAllPlanElements();
		for (int i = 0; i < planElements.length; i++) {
			// We need to pass the work item accumulated start/end date to the DTO
			ExportPlanWorkItemDTO workitemDTO = new ExportPlanWorkItemDTO();
			
			// We're only interested in plan item element
			IPlanItem planItem = (IPlanItem)planElements[i].getAdapter(IPlanItem.class);
			if (planItem == null) {
				continue;
			}
			
			// Set the identifier
			workitemDTO.id = (String)planElements[i].getAttributeValue(IPlanItem.ID);
			
			// Set the accumulated start and end date
	        ITimespan timespan = (ITimespan) planElements[i].getAttributeValue(IPlanItem.ACCUMULATED_TIME);
	        // With no accumulated timespan the start and end fields stay unset; otherwise both are
	        // sent as millisecond values from getTime.
	        if (timespan != null) {
	        	workitemDTO.accumulatedStart = timespan.getStart().getTime();
	        	workitemDTO.accumulatedEnd = timespan.getEnd().getTime();
	        } 
	        JSArrays.push(workitemDTOArray, workitemDTO, new ExportPlanWorkItemDTO[0]);
		}
		return workitemDTOArray;
	}
	
	/**
	 * Reports a three-unit task to the editor's progress service, marking each unit in turn; done
	 * sits in finally so the monitor is closed even if a step throws.
	 */
	private static void initializePlanModel(IPlanModel planModel) {
		IProgressService service = (IProgressService) fPlanEditor.getService(IProgressService.class);
		service.runWithProgress(new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Initializing plan data...", 3); //$NON-NLS-1$
					monitor.worked(1);
					monitor.worked(1);
					monitor.worked(1);
				} finally {
					monitor.done();
				}
			}
		});
	}
	
	/**
	 * Shows an error Status through the message service of the editor held in the static
	 * fPlanEditor.
	 */
	static void handleError(String message, Object exception) {
		IMessageService service = (IMessageService) fPlanEditor.getService(IMessageService.class);
		service.showMessage(new Status(Severity.ERROR, message, exception));
	}
	
}
