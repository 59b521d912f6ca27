/*
 * Import wizard step that lets the user pick a file, posts it through a hidden iframe to a server
 * upload service for checking, and turns on Next only after the XML reply reports no error. On
 * first focus it looks up the plan's project area asynchronously. A later file change waits until
 * that project area is stored in the shared ImportContext, then sends the form with the plan id,
 * project area label and file name as query parameters. The reply's request item id and optional
 * warning go into the context or a message. On Next, the checked date-range radio button is mapped
 * to a fixed option string before the wizard advances.
 */
package com.ibm.team.tpt.web.ui.impex.internal.wizard;

import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dojo.io.iframe;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLFormElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.PseudoRandomUUID;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.tpt.web.ui.impex.internal.ImpexMessages;

public class UploadFileStep extends ImportWizardPage {
	private static final String UPLOAD_IMPORT_FILE_URI = "com.ibm.team.tpt.common.internal.IUploadImportFileService"; //$NON-NLS-1$
	public static final String IMPORT_REQUEST_ITEM_ID = "importRequestItemId"; //$NON-NLS-1$
	/**
	 * The index of each entry matches the position of a radio button named dateRangeRadioButton in
	 * the page, because onNext picks the entry by the loop index of the checked button.
	 */
	private static final String[] fDateRangeArray =
{ "Retain_dates", "Import_dates", "Extend_dates" };
	               //Do not translate the strings above.


	private ImportContext fContext;
	/**
	 * Read by canFlipToNextPage. onValidate sets it true only when no error element or parse error
	 * is found, and onError sets it false.
	 */
	private boolean fCanMovetoNextStep=false;
	ImpexMessages fMessages= (ImpexMessages) I18N.getLocalization("com.ibm.team.tpt.web.ui.impex.internal", "ImpexMessages");

	private HTMLFormElement ftUploadForm;
	private HTMLInputElement ftUploadFileInput;
	private HTMLElement ftIconDiv;

	@InitializeInPrototype
	String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui", "impex/internal/wizard/templates/UploadFileStep.html"); // $NON-NLS-1$

	UploadFileStep(ImportWizardPage.ImportWizardPageParameters params) {
		super(params);
		stepTitle="Select import file"; //$NON-NLS-1$
	}

	@Override
	protected void onFirstFocus() {
		// get the project area context to validate file against
		PlanningItemStore store= PlanningClient2.getInstance().getItemStore();

		@SuppressWarnings("unchecked")
		IFuture<IProjectArea,Object> future = Future.newInstance(Functions.<IFuture.IResultCallback>getFunction(this, "onProjectArea"), null, null); //$NON-NLS-1$
		// The future calls onProjectArea with the resolved item, which fills
		// fContext.fProjectArea; until then waitForValidProjectArea holds back validation.
		store.withItem(fContext.fPlanEditor.getPlanRecord().getProjectArea(), future);
	}

	private void onProjectArea(IProjectArea projectArea){
		fContext.fProjectArea = projectArea;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// Only a change of the selected file starts validation; focusing the input lets the user
		// pick a file at once.
		this.connect(ftUploadFileInput, EventType.CHANGE, Functions.<IEventHandler> getFunction(this, "onDirectoryChange")); //$NON-NLS-1$
		ftUploadFileInput.focus();
	}


	@SuppressWarnings("nls")
	private void onDirectoryChange(Event theEvent) {
		dojo.stopEvent(theEvent);
		//reset the previous file validation error icon
		dojo.removeClass(ftIconDiv, "error"); //$NON-NLS-1$
		// An empty value, as when the selection is cleared, sends nothing and leaves the previous
		// validation state.
		if(ftUploadFileInput.value.length()!=0){
			fContext.fUploadFileInput = ftUploadFileInput;
			// Only the text after the last backslash is kept. For example "C:\dir\plan.xml" splits
			// into "C:", "dir" and "plan.xml", so the name is "plan.xml"; a value with no
			// backslash is kept whole.
			String[] substrings = JSStrings.split(fContext.fUploadFileInput.value, "\\");
			fContext.fFileName = substrings[substrings.length-1];
			waitForValidProjectArea();
		}
	}

	private static class Content{
		String mimetype;
		String fileFields;
	}

	private static class Query {
		String planId;
		String projectAreaName;
		String filename;
	}

	/**
	 * The file can be chosen before onProjectArea has run, so validation is queued behind a
	 * condition on the project area, under a fresh random id.
	 */
	private void waitForValidProjectArea(){
		Await.ICondition condition = new Await.ICondition() {
			@Override
			public boolean evaluate() {
				if (fContext.fProjectArea != null){
					return true;
				}
				return false;
			}
		};
		Await.condition(condition, PseudoRandomUUID.generate().getUuidValue(), new Window.IDeferredRunnable() {

			@Override
			public void run() {
				validateSelectedImportFile();
			}
		});

	}

	private void validateSelectedImportFile(){
		Query query=new Query();
		query.planId=fContext.fPlanEditor.getPlanRecord().getItemId();
		query.projectAreaName=fContext.fProjectArea.getLabel();
		query.filename = fContext.fFileName;

		Content content=new Content();
		content.mimetype="application/xml"; //$NON-NLS-1$
		content.fileFields = "uploadFileInput"; //$NON-NLS-1$

		iframe.SendParams args=new iframe.SendParams();
		// The form carries the file input, so the selected file is posted with it; the content
		// fields are added as extra form values.
		args.form=ftUploadForm;
		args.content=content;
		args.handleAs="xml"; //$NON-NLS-1$
		args.method="POST"; //$NON-NLS-1$
		// Gives a URL of the form service prefix + service name +
		// "?planId=…&projectAreaName=…&filename=…", with the values encoded by dojo.objectToQuery.
		args.url=TeamServerClient._getServicePrefix() + UPLOAD_IMPORT_FILE_URI + "?" + dojo.objectToQuery(query); //$NON-NLS-1$
		args.handle= Functions.<IoArgs.IIOCallback> getFunction(this, "onValidate"); // $NON-NLS-1$
		args.error=Functions.<IoArgs.IIOCallback> getFunction(this, "onError"); // $NON-NLS-1$
		iframe.send(args);
		// The message cannot be closed by the user; onValidate hides it when the reply arrives.
		MessageBox.ShowMessageParams params= new MessageBox.ShowMessageParams();
		params.summary= "Validating file..."; //$NON-NLS-1$
		params.closeable(false);
		showMessage(params);
        triggerButtonStateUpdate();

	}

	private void onValidate(Object response, IoCallbackArgs ioargs){
		hideMessage();
		Document data=(Document)response;
		if(!checkAndNotifyError(data)){
			//get the ID of the import request
			fContext.fImportRequestItemId = getNodeValue(_getElementByTagName(data, IMPORT_REQUEST_ITEM_ID));
			//warnings/info
			Node warning = _getElementByTagName(data, "Messages"); //$NON-NLS-1$
			if (warning != null) {
				// Only the first child node of the Messages element is shown as the warning text.
				MessageBox.ShowMessageParams msgParams= new MessageBox.ShowMessageParams(getNodeValue(warning.childNodes.item(0)));
				msgParams.type(MessageBox.Type.Warning);
				msgParams.closeable(true);
				showMessage(msgParams);
			}
			fCanMovetoNextStep=true;
			triggerButtonStateUpdate();
		}
	}

	private void onError(Object response, IoCallbackArgs ioargs){
		fCanMovetoNextStep=false;
		triggerButtonStateUpdate();

		MessageBox.ShowMessageParams params= new MessageBox.ShowMessageParams();
		params.type= MessageBox.Type.Error;
		params.errorObject= response;
		showMessage(params);
    }

	// returns true when an error message has been found
	@SuppressWarnings("boxing")
	private boolean checkAndNotifyError(Document document) {
		String errorMessage = null;

		// An ERRORCODE element in the reply wins. Only on IE 8, and only when that element is
		// absent, the document's parseError is checked, and a nonzero code supplies the reason
		// text.
		Node error = _getElementByTagName(document, "ERRORCODE"); //$NON-NLS-1$
		if (error != null) {
			 errorMessage = error.childNodes.item(0).nodeValue;
		} else if (dojo.isIE==8.0) {
			IXMLDOMParseError pe = _getParseError(document);
			if (pe != null && pe.errorCode != 0) {
				errorMessage = pe.reason;
			}
		}

		if (errorMessage != null) {
			// Marking the icon div with the error class is undone by onDirectoryChange on the next
			// file choice.
			dojo.addClass(ftIconDiv, "error"); //$NON-NLS-1$
			MessageBox.ShowMessageParams msgParams= new MessageBox.ShowMessageParams(errorMessage);
			msgParams.type(MessageBox.Type.Error);
			msgParams.closeable(true);
			showMessage(msgParams);

			triggerButtonStateUpdate();
			return true;
		}

		return false;
	}



	@SuppressWarnings("nls")
	public void onNext() {
		// If no button is checked, fDateRange keeps whatever value it already had.
		NodeList radioButtonlist = BrowserEnvironment.window.document.getElementsByName("dateRangeRadioButton");
		for (int i=0; i < radioButtonlist.length; i++){
			HTMLInputElement radioButton = (HTMLInputElement)radioButtonlist.item(i);
			if (radioButton.checked){
				//base on the selected radio button, set the date option
				fContext.fDateRange = fDateRangeArray[i];
				break;
			}
		}
		fContext.fWizard.contentWidget.processNext();

	}

	private static String getNodeValue(Node node) {
		// Returns the value of the first child only, so an element holding text split across
		// several child nodes yields just the first part.
		if (node != null && node.childNodes != null && node.childNodes.length > 0) {
			return node.childNodes.item(0).nodeValue;
		}
		return ""; //$NON-NLS-1$
	}

	private Node _getElementByTagName(Document document, String tagName) {
		if (dojo.isIE==8.0) {
			// On IE 8 an XPath on local-name() matches the tag whatever its namespace prefix.
			// Either branch returns the first match only.
			return _selectNodes(document, "//*[local-name()='"+tagName+"']").item(0);
		}
		return document.getElementsByTagName(tagName).item(0);
	}
	@Inline("${doc}.selectNodes(${expression})")
	private native NodeList _selectNodes(Document doc, String expression);
	@Inline("${doc}.parseError")
	private native IXMLDOMParseError _getParseError(Document doc);

	private static class IXMLDOMParseError {
		public int errorCode;
		public String reason;
	}

	@Override
	public Object canFinish() {
		// This step never finishes the wizard; it can only advance to the next page or be
		// cancelled.
		return false;
	}

	@Override
	public Object canCancel() {
		return true;
	}

	@Override
	public Object canFlipToNextPage() {
		return fCanMovetoNextStep;
	}
}
