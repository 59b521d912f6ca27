/*
 * Project-area editor page that loads the area's work item email templates through
 * EmailTemplatesClient and lists them in a picker. It lets the user edit subject and body, with a
 * radio choice between plain text and HTML, and posts every template back on save. postCreate
 * resolves the project area, wires the DOM handlers, then loads. Edits change fCurrentTemplate
 * inside fTemplates and mark the page dirty. fIsDestroyed makes load callbacks that arrive after
 * destroy return early; destroy also clears state and disconnects the handlers.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.internal.admin.projects.AbstractProjectAreaEditorPage;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.dtos.EmailTemplateDTO;
import com.ibm.team.workitem.web.client.internal.EmailTemplatesClient;
import com.ibm.team.workitem.web.ui.internal.EmailTemplatesMessages;
import com.ibm.team.workitem.web.ui.internal.page.emailtemplates.EmailTemplate;
import com.ibm.team.workitem.web.ui.internal.page.emailtemplates.TestEmailTemplateDialog;

/**
 * A page to manage the mail templates for Work Items notifications per project areas
 */
public class MailTemplatesPage extends AbstractProjectAreaEditorPage {
	
	/**
	 * Read from a registered project area editor: itemId keys both load and save, and stateId is
	 * sent along with the save.
	 */
	private static class ProjectArea {
		String itemId;
		String stateId;
	}
			
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/page/templates/MailTemplatesPage.html");
		
	static String iconPath = String.valueOf(dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/common/images/"));
	private ProjectArea fProjectArea;
	/**
	 * Set by subject and body edits and cleared by refresh; exposed through changesPending.
	 */
	private boolean fPendingChanges;
	private HTMLSelectElement fTemplatesPicker;
	private HTMLElement fTemplateName;
	private HTMLElement fTemplateDescription;
	private HTMLTextAreaElement fSubjectText;
	private HTMLTextAreaElement fBodyText;
	private HTMLButtonElement fTestButton;
	private HTMLInputElement fPlainTextRadio;
	private HTMLInputElement fHTMLRadio;
	/**
	 * Kept in the same order as the picker options, so option i corresponds to fTemplates[i].
	 */
	private EmailTemplate[] fTemplates;
	private EmailTemplate fCurrentTemplate;
	private TestEmailTemplateDialog fTestDialog;
	private boolean fIsDestroyed;
	private ConnectHandle fTemplatesPickerHandler;
	private ConnectHandle fPlainTextRadoiHandler;
	private ConnectHandle fHtmlRadioHandler;
	private ConnectHandle fSubjectTextHandler;
	private ConnectHandle fBodyTextHandler;
	private ConnectHandle fTestButtonHandler;
	
	public Class<EmailTemplatesMessages> fMessages = com.ibm.team.workitem.web.ui.internal.EmailTemplatesMessages.class;

	/**
	 * Scans the dijit registry for widgets of the project area editor class and returns the first
	 * whose itemId equals itemUUID, or null if none match.
	 */
	private ProjectArea getProjectArea() {
		Object[] projectAreaEditors = dijit.registry.byClass("com.ibm.team.process.web.ui.internal.admin.projects.ProjectAreaEditor").toArray();
		for (Object projectAreaEditor : projectAreaEditors) {
			if (itemUUID == ((ProjectArea)projectAreaEditor).itemId) {
				return (ProjectArea) projectAreaEditor;
			}
		}
		return null;
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		// Must precede refresh, because loadTemplates reads fProjectArea.itemId.
		fProjectArea = getProjectArea();
		connectHandlers();
		refresh();
	}

	@Override
	public void destroy(boolean preserveDom) {
		// Set before anything else so in-flight load callbacks see it and return early.
		fIsDestroyed = true;
		fProjectArea = null;
		fCurrentTemplate = null;
		fTemplates = null;
		fTestDialog = null;
		disconnectHandlers();
		super.destroy(preserveDom);
	}

	public boolean changesPending() {
		return fPendingChanges;
	}
	
	@Override
	public void doSave(final AbstractProjectAreaEditorPage.ISaveCallback callback) {
		saveTemplates(callback);
	}
	
	public void refresh() {
		fPendingChanges = false;
		// With no itemUUID nothing is loaded, but the pending flag is still cleared.
		if(itemUUID == null || itemUUID.length() == 0){
			return;
		}
		loadTemplates();
	}
	
	private void loadTemplates() {
		
		ServiceResponseHandler.IServiceResponseCallback<EmailTemplateDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<EmailTemplateDTO[]>() {
			public void invoke(EmailTemplateDTO[] result) {
				if(fIsDestroyed){
					return;
				}
				clearMessage();
				// Rebuilds the whole template array from the returned DTOs, replacing any earlier
				// edits.
				fTemplates = new EmailTemplate[result.length];
				for (int i = 0; i < result.length; i++) {
					fTemplates[i] = EmailTemplate.fromDTO(result[i]);
				}
				
				final int optionLength = fTemplatesPicker.options.length;
				// Removes options from last to first so the remaining indices stay valid; with 3
				// options, it removes indices 2, 1, then 0.
				for (int i = optionLength; i > 0; i--) {
					fTemplatesPicker.remove(i - 1);
				}
				for (int i = 0; i < result.length; i++) {
					
					// Marks the first option as default-selected, matching fCurrentTemplate =
					// fTemplates[0] below.
					fTemplatesPicker.appendChild(createComboBoxOption(result[i].name, i==0));
				}
				
				// An empty result leaves fCurrentTemplate and the detail fields as they were.
				if (result.length > 0) {
					fCurrentTemplate = fTemplates[0];
					refreshEmailTemplateDetails();
				}
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			
			public void invoke(TeamRepositoryExceptionData result) {
				if(fIsDestroyed){
					return;
				}
				displayErrorMessage(result.message);
			}
		};
		
		clearMessage();
		displayPendingMessage("Loading templates");
		
		ServiceResponseHandler<EmailTemplateDTO[]> handler = new ServiceResponseHandler<EmailTemplateDTO[]>(onSuccess, onFailure);
		displayPendingMessage("Loading templates");
		EmailTemplatesClient.ParamsGetEmailTemplates parms = new EmailTemplatesClient.ParamsGetEmailTemplates();
		parms.projectAreaItemId = fProjectArea.itemId;
		EmailTemplatesClient.getEmailTemplatesForProjectArea(handler, parms);
	}
	
	
	private void saveTemplates(final AbstractProjectAreaEditorPage.ISaveCallback callback) {
		JSArray<EmailTemplateDTO> templatesToSave = new JSArray<EmailTemplateDTO>();
		
		// Every loaded template is sent, not only the edited ones.
		for (EmailTemplate template : fTemplates) {
			templatesToSave.push(template.toDTO());
		}
		
		// With no templates nothing is posted and the save callback is not invoked.
		if (templatesToSave.length == 0) {
			return;
		}
		
		ServiceResponseHandler.IServiceResponseCallback<Void> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<Void>() {
			
			public void invoke(Void val) {
				// Reports success with a null error, then reloads from the server, which also
				// clears fPendingChanges.
				callback.onSave(null);
				refresh();
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			
			public void invoke(TeamRepositoryExceptionData result) {
				// Marks the page dirty again so the failed changes can be retried, then passes the
				// error to the caller.
				setDirty();
				callback.onSave(result);
			}
		};
		
		EmailTemplatesClient.ParamsPostEmailTemplates params = new EmailTemplatesClient.ParamsPostEmailTemplates();
		params.projectAreaItemId = fProjectArea.itemId;
		params.stateId = fProjectArea.stateId;
		// The templates travel as a single JSON string; false turns off pretty printing.
		params.emailTemplates = dojo.toJson(templatesToSave.toArray(), false);
				
		ServiceResponseHandler<Void> handler = new ServiceResponseHandler<Void>(onSuccess, onFailure);		
		EmailTemplatesClient.postEmailTemplatesForProjectArea(handler, params);
		
	}
	
	private HTMLOptionElement createComboBoxOption(String value, boolean isDefault) {
		HTMLOptionElement option = (HTMLOptionElement)dojo.doc.createElement("option");
		option.appendChild(dojo.doc.createTextNode(value));
		option.defaultSelected = isDefault;
		return option;
	}
		
	private void connectHandlers() {
		fTemplatesPickerHandler = connect(fTemplatesPicker, EventType.CHANGE, new IEventHandler<Event> () {
			public void handle(Event event) {
				dojo.stopEvent(event);
				// selectedIndex indexes fTemplates directly because options were appended in array
				// order.
				fCurrentTemplate = fTemplates[fTemplatesPicker.selectedIndex];
				refreshEmailTemplateDetails();
			}			
		});
		
		// Switching the format only changes which stored body is displayed; it does not modify the
		// template.
		fPlainTextRadoiHandler = connect(fPlainTextRadio, EventType.CHANGE, new IEventHandler<Event> () {
			public void handle(Event event) {
				dojo.stopEvent(event);
				refreshEmailTemplateBody();
			}			
		});
		
		fHtmlRadioHandler = connect(fHTMLRadio, EventType.CHANGE, new IEventHandler<Event> () {
			public void handle(Event event) {
				dojo.stopEvent(event);
				refreshEmailTemplateBody();
			}			
		});
		
		// Each key release copies the whole field into the current template and marks the page
		// dirty.
		fSubjectTextHandler = connect(fSubjectText, "keyup", new IEventHandler<Event> () {
			public void handle(Event event) {
				dojo.stopEvent(event);
				subjectChanged();
			}			
		});
		
		fBodyTextHandler = connect(fBodyText, "keyup",  new IEventHandler<Event> () {
			public void handle(Event event) {
				dojo.stopEvent(event);
				bodyChanged();
			}			
		});
		
		fTestButtonHandler = connect(fTestButton, MouseEventType.CLICK, new IEventHandler<MouseEvent> (){
			public void handle(MouseEvent event) {
				// Open the dialog
				TestEmailTemplateDialog.TestDialogParameters params = new TestEmailTemplateDialog.TestDialogParameters(
						fProjectArea.itemId,
						fCurrentTemplate.getId(),
						isHTMLSelected());
				
				// The dialog starts from the current, possibly unsaved, field values rather than
				// the stored template.
				params.subject(fSubjectText.value).body(fBodyText.value);
				
				params.onClose(new StyledBox.IStyledBoxCallback() {
					
					public boolean invoke() {
						// Returning true lets the dialog close. Results are copied back only when
						// the dialog says to apply them, and the change handlers run so the
						// template and dirty state follow the new values.
						if (fTestDialog != null && fTestDialog.shouldApplyResult()) {
							fSubjectText.value = fTestDialog.getTemplateSubject();
							fBodyText.value = fTestDialog.getTemplateBody();
							subjectChanged();
							bodyChanged();
						}
						return true;
					}
				});
				
				// The onClose callback reads fTestDialog when it runs, so assigning it here, after
				// the callback is registered, is enough.
				fTestDialog = new TestEmailTemplateDialog(params);

				fTestDialog.show();
			}

		});
	}
	
	
	private void disconnectHandlers() {
		disconnect(fTemplatesPickerHandler);
		disconnect(fPlainTextRadoiHandler);
		disconnect(fHtmlRadioHandler);
		disconnect(fSubjectTextHandler);
		disconnect(fBodyTextHandler);
		disconnect(fTestButtonHandler);
	}

	/**
	 * Does nothing when no template is selected, so typing before a load completes changes no
	 * state.
	 */
	private void subjectChanged() {
		if (fCurrentTemplate != null) {
			fCurrentTemplate.setSubject(fSubjectText.value);
			fPendingChanges = true;

			setDirty();
		}
	}

	private void bodyChanged() {
		if (fCurrentTemplate != null) {
			fPendingChanges = true;

			setDirty();

			// Store the body in either plain text or HTML depending on the
			// current active radio button.
			if (isHTMLSelected()) {
				// The body is written to the HTML or plain text slot chosen by the radio button at
				// the moment of the edit.
				fCurrentTemplate.setHtmlBody(fBodyText.value);
			} else {
				fCurrentTemplate.setPlainTextBody(fBodyText.value);
			}
		}
	}

	private void refreshEmailTemplateDetails() {
		if (fCurrentTemplate == null) {
			return;
		}
		
		// clear previous details
		if(fTemplateDescription.hasChildNodes()) {
			// Removes only the first child, which is the text node appended by the previous call.
			fTemplateDescription.removeChild(fTemplateDescription.firstChild);
		}
		if(fTemplateName.hasChildNodes()) {
			fTemplateName.removeChild(fTemplateName.firstChild);
		}
		
		// add new details
		fTemplateName.appendChild(dojo.doc.createTextNode(
				fCurrentTemplate.getName())
		);
		fTemplateDescription.appendChild(dojo.doc.createTextNode(
				fCurrentTemplate.getDescription())
		);
		
		// Setting the value programmatically fires no keyup, so displaying a template does not
		// mark the page dirty.
		fSubjectText.value = fCurrentTemplate.getSubject();

		// display the body depending on which radio button is active
		refreshEmailTemplateBody();
	}

	private void refreshEmailTemplateBody() {
		if (fCurrentTemplate == null) {
			return;
		}
		// display the body depending on which radio button is active
		if (isHTMLSelected()) {
			fBodyText.value = fCurrentTemplate.getHtmlBody();
		} else {
			fBodyText.value = fCurrentTemplate.getPlainTextBody();
		}
	}

	private boolean isHTMLSelected() {
		// The HTML radio decides the format; when it is unchecked, the plain text body is used.
		return fHTMLRadio.checked;
	}
	
}
