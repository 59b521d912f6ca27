/*
 * Builds a templated dialog widget for trying out an e-mail template: the user picks a work item,
 * a recipient and the recipient's relation, and for the work-item-change template also a modifier
 * and a change event type. Generate then sends the edited subject and body to the preview service
 * and shows the rendered text and any template errors. The caller constructs the widget with
 * TestDialogParameters, postCreate wires the buttons and child widgets, and show() wraps the
 * widget's domNode in a Dialog. Closing the dialog calls the caller's onClose and then destroy.
 * Static fields carry the chosen work item and the loaded contributor lists over to the next
 * dialog opened for the same project area, and Apply leaves the edited texts readable through the
 * getters.
 */
package com.ibm.team.workitem.web.ui.internal.page.emailtemplates;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLDocument;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLIFrameElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.client.dtos.EmailTemplateErrorInfoRestDTO;
import com.ibm.team.workitem.web.client.dtos.EmailTemplateEvaluationResultRestDTO;
import com.ibm.team.workitem.web.client.internal.EmailTemplatesClient;
import com.ibm.team.workitem.web.ui.internal.EmailTemplatesMessages;
import com.ibm.team.workitem.web.ui.internal.view.common.ContributorDropdownWidget;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog;

/**
 * Dialog that is used to test the output of a e-mail template.
 * <p>
 * The user can select a work item and two users (modifier, recipient).
 * </p>
 * <p>
 * When generating the output for the given template item the email template preview service is invoked.
 * </p>
 */
public class TestEmailTemplateDialog extends _Widget implements _Templated {
	
	/**
	 * Represents the different possible change events of a work item.
	 * The enum names are sent to the preview service.
	 */
	private enum ChangeEventType {
		
		/**
		 * Declaration order matters: postCreate appends one option per constant in this order, and
		 * getSelectedChangeEventType maps the select's selectedIndex back by position, so
		 * reordering the constants changes which name is sent for a given option.
		 */
		WORKITEM_CREATION("Work item creation"), //$NON-NLS-1$
		WORKITEM_CHANGED("Work item changed"), //$NON-NLS-1$
		WORKITEM_NEW_COMMENTS("New comments added"); //$NON-NLS-1$
		
		private final String fLabel;
		
		private ChangeEventType(String label) {
			fLabel = label;
		}
		
		public String getLabel() {
			return fLabel;
		}
		
	}
	
	/**
	 * Represents the different roles a recipient of an email notification
	 * can have for a given work item.
	 * The enum names are sent to the preview service.
	 */
	private enum Relation {
		
		/**
		 * As with ChangeEventType, options are appended in declaration order and mapped back by
		 * index, so the position here decides what each option sends: with the default order,
		 * index 4 maps to OWNER.
		 */
		UNKNOWN("Unknown"), //$NON-NLS-1$
		MODIFIER("Modifier"), //$NON-NLS-1$
		SUBSCRIBER("Subscriber"), //$NON-NLS-1$
		CREATOR("Creator"), //$NON-NLS-1$
		OWNER("Owner"); //$NON-NLS-1$
		
		private final String fLabel;
		
		private Relation(String label) {
			fLabel = label;
		}
		
		public String getLabel() {
			return fLabel;
		}
		
	}
	
	/**
	 * The element fields below, such as fSubjectText and fGenerateBtn, are never assigned in this
	 * class and are used as already filled from this template's DOM.
	 */
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/page/templates/TestEmailTemplateDialog.html"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The item id of the project area.
	 */
	private String projectAreaItemId;
	
	/**
	 * The id of the e-mail template for which the preview
	 * should be generated.<br><br>
	 * Is needed to determine whether the modifier combo 
	 * and the event type combo should be displayed.
	 */
	private String templateId;
	
	/**
	 * Set by show() and cleared in onDialogClosed, so hide() does nothing before show() or after
	 * the dialog has closed.
	 */
	private Dialog fDialog;

	/**
	 * The subject to display in the subject text area
	 */
	private String subject;

	/**
	 * The body to display in the body text area
	 */
	private String body;
	
	/**
	 * Indicates whether the test server page generates HTML preview
	 */
	private boolean isHtml;
	
	/**
	 * Functions that is called upon closing the dialog
	 */
	public StyledBox.IStyledBoxCallback onClose;
	
	/**
	 * Only when templateId equals this id does the dialog create the modifier dropdown, show the
	 * modifier and event type controls, require a modifier and send modifier and changeEventType
	 * to the service.
	 */
	private static final String WORK_ITEM_CHANGED_TEMPLATE_ID = "com.ibm.team.workitem.configuration.emailTemplates.workItemChange"; //$NON-NLS-1$

	/**
	 * Decides which relation option starts out selected.
	 */
	private Relation fDefaultRelation = Relation.OWNER;
	
	private ChangeEventType fDefaultChangeEventType = ChangeEventType.WORKITEM_CREATION;
	
	/**
	 * Set at the start of destroy; every service callback checks it first, so a response that
	 * arrives after the dialog closed does not touch destroyed widgets.
	 */
	private boolean fIsDestroyed = false;
	
	private HTMLElement fMessageBoxContainer;
	private HTMLElement fSubjectErrorContainer;
	private HTMLElement fBodyErrorContainer;
	private MessageBox fMessageBox;
	private TemplateErrorMessageBox fSubjectErrorBox;
	private TemplateErrorMessageBox fBodyErrorBox;
	/**
	 * Static so the chosen work item outlives this dialog; postCreate clears it when the next
	 * dialog is for a different project area.
	 */
	private static String fSelectedWorkItemID;
	private static String fSelectedWorkItemSummary;
	private HTMLInputElement fSelectedWorkItemLabel;
	private HTMLElement fRecipientNameComboContainer;
	private ContributorDropdownWidget fRecipientNameCombo;
	private HTMLSelectElement fRecipientRelationCombo;
	private HTMLTextAreaElement fSubjectText;
	private HTMLTextAreaElement fBodyText;
	private HTMLTextAreaElement fSubjectTextPreview;
	private HTMLTextAreaElement fBodyTextPreview;
	private HTMLIFrameElement fBodyHtmlPreview;
	private HTMLElement fModifierContainer;
	private ContributorDropdownWidget fModifierCombo;
	private HTMLElement fChangeEventTypeContainer;
	private HTMLSelectElement fChangeEventTypeCombo;
	private HTMLButtonElement fSelectWorkItemBtn;
	private HTMLButtonElement fGenerateBtn;
	private HTMLButtonElement fApplyBtn;
	private HTMLButtonElement fCancelBtn;
	public Class<EmailTemplatesMessages> fMessages = EmailTemplatesMessages.class;
	
	/**
	 * Set to true only by the Apply button, so closing through Cancel or the dialog's own close
	 * leaves it false.
	 */
	private boolean fShouldApplyResult = false;
	
	/**
	 * The subject which can be accessed after this dialog is closed.
	 * Only set when the apply button has been clicked
	 */
	private String fTemplateSubject;
	
	/**
	 * The body which can be accessed after this dialog is closed.
	 * Only set when the apply button has been clicked
	 */
	private String fTemplateBody;

	/**
	 * Kept so that disconnectHandlers can release exactly these four connections in destroy.
	 */
	private ConnectHandle fSelectWorkItemBtnHandler;
	private ConnectHandle fGenerateBtnHandler;
	private ConnectHandle fCancelBtnHandler;
	private ConnectHandle fApplyBtnHandler;
	
	/**
	 * Caching the recipients between dialogs
	 */
	private static JSArray<ContributorDropdownWidget.Contributor> fCachedRecipients;
	
	/**
	 * Caching the modifiers between dialogs
	 */
	private static JSArray<ContributorDropdownWidget.Contributor> fCachedModifiers;
	
	/**
	 * Caching the project area between dialogs to determine whether
	 * cached contributors are still valid.
	 */
	private static String fCachedProjectArea;
	
	/**
	 * dijit's widget base mixes these fields into the same-named widget fields; the constructor
	 * sets the three values every dialog needs, and onClose, body and subject return the parameter
	 * object so they can be chained.
	 */
	public static class TestDialogParameters extends _WidgetParameters {
		
		public String projectAreaItemId;
		
		public String templateId;
		
		public String subject;

		public String body;
		
		public boolean isHtml;
		
		public StyledBox.IStyledBoxCallback onClose;
		
		public TestDialogParameters(String projectAreaItemId, String templateId, boolean isHtml) {
			this.projectAreaItemId = projectAreaItemId;
			this.templateId = templateId;
			this.isHtml = isHtml;
		}
		
		public native TestDialogParameters onClose(StyledBox.IStyledBoxCallback callback);

		public native TestDialogParameters body(String body);

		public native TestDialogParameters subject(String subject);
		
	}
	
	public TestEmailTemplateDialog(TestDialogParameters params) {
		super(params);
	}

	@Override
	public void postCreate() {
		// connectHandlers runs first, and the template's attach points are already filled here, so
		// every element field used below is available.
		super.postCreate();

		connectHandlers();
		
		// Cached state belongs to one project area. If the previous dialog was for area A and this
		// one is for area B, the cached contributors and selected work item are dropped; if both
		// are for A, the remembered work item label is shown again. The first dialog finds no
		// cached area and keeps everything as is.
		if (fCachedProjectArea != null) {
			if (!fCachedProjectArea.equals(projectAreaItemId)) {
				fCachedRecipients = null;
				fCachedModifiers = null;
				fSelectedWorkItemID = null;
				fSelectedWorkItemSummary = null;
			} else {
				if (fSelectedWorkItemID != null) {
					fSelectedWorkItemLabel.value = fSelectedWorkItemSummary;
				}
			}
		}
		
		// Recorded here so the next dialog can compare its project area against this one.
		fCachedProjectArea = projectAreaItemId;
		
		// A null subject or body becomes an empty text area.
		fSubjectText.value = (subject != null) ? subject : ""; //$NON-NLS-1$
		fBodyText.value = (body != null) ? body : ""; //$NON-NLS-1$
		
		fMessageBox = new MessageBox();
		fSubjectErrorBox = new TemplateErrorMessageBox();
		fBodyErrorBox = new TemplateErrorMessageBox();
		
		// The message boxes go into containers from the template so they appear in their fixed
		// places in the layout.
		dojo.place(fMessageBox.domNode, fMessageBoxContainer);
		dojo.place(fSubjectErrorBox.domNode, fSubjectErrorContainer);
		dojo.place(fBodyErrorBox.domNode, fBodyErrorContainer);
		
		ContributorDropdownWidget.ContributorDropdownWidgetParameters params = new ContributorDropdownWidget.ContributorDropdownWidgetParameters();
		// The recipient dropdown starts with the signed-in contributor, read from a global object,
		// and receives whatever contributor list an earlier dialog cached.
		params.defaultContributor = getAuthenticatedContributor();
		params.cachedContributors = fCachedRecipients;
		this.fRecipientNameCombo = new ContributorDropdownWidget(params, fRecipientNameComboContainer);
		
		// Each option text is the relation's label, and defaultSelected on OWNER makes it the
		// initial choice.
		for (Relation r : Relation.values()) {
			fRecipientRelationCombo.appendChild(createComboBoxOption(r.getLabel(), r == fDefaultRelation));
		}
		
		// templateId must not be null here, or equals throws.
		final boolean showEventTypeAndModifier = templateId.equals(WORK_ITEM_CHANGED_TEMPLATE_ID);
		
		if (showEventTypeAndModifier) {
			params = new ContributorDropdownWidget.ContributorDropdownWidgetParameters();
			params.defaultContributor = getAuthenticatedContributor();
			params.cachedContributors = fCachedModifiers;
			// Unlike the recipient dropdown, this one is created without a container and placed
			// afterwards; for other templates fModifierCombo stays null, which destroy and
			// checkIfArgumentsComplete allow for.
			this.fModifierCombo = new ContributorDropdownWidget(params);
			dojo.place(fModifierCombo.domNode, fModifierContainer);
			
			for (ChangeEventType t : ChangeEventType.values()) {
				fChangeEventTypeCombo.appendChild(createComboBoxOption(t.getLabel(), t == fDefaultChangeEventType));
			}
			
			// Setting display to inherit shows the modifier and event type rows only for the
			// work-item-change template.
			fModifierContainer.style.display = "inherit"; //$NON-NLS-1$
			fChangeEventTypeContainer.style.display = "inherit"; //$NON-NLS-1$
		}
	}

	private ContributorDropdownWidget.Contributor getAuthenticatedContributor() {
		return (ContributorDropdownWidget.Contributor) dojo.getObject("com.ibm.team.repository.web.client.internal.AUTHENTICATED_CONTRIBUTOR"); //$NON-NLS-1$
	}
	
	/**
	 * The text node is both the label and the option's value, and defaultSelected marks the option
	 * to select initially.
	 */
	private HTMLOptionElement createComboBoxOption(String value, boolean isDefault) {
		HTMLOptionElement option = (HTMLOptionElement) dojo.doc.createElement("option"); //$NON-NLS-1$
		option.appendChild(dojo.doc.createTextNode(value));
		option.defaultSelected = isDefault;
		return option;
	}
	
	private void connectHandlers() {
		// Opens a single-selection work item picker limited to this project area; on OK only
		// result[0] is used.
		this.fSelectWorkItemBtnHandler = this.connect(fSelectWorkItemBtn, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				SelectWorkItemDialog.SelectWorkItemDialogParameters params = new SelectWorkItemDialog.SelectWorkItemDialogParameters();
				params.allowsMultiple = false;
				params.projectAreaItemId = projectAreaItemId;
				params.onOk = new SelectWorkItemDialog.IOnOkCallback() {
					public void onOk(SelectWorkItemContent.WorkItemResult[] result, Object key) {
						SelectWorkItemContent.WorkItemResult workItem = result[0];
						// The item id is what the preview requests send, while the summary, such
						// as "42: Fix crash" for id 42, is passed through Html.escape and shown in
						// the label; both are static so the next dialog can reuse them.
						fSelectedWorkItemID = workItem.workItemItemId;
						fSelectedWorkItemSummary = Html.escape(workItem.id + ": " + workItem.summary); //$NON-NLS-1$
						fSelectedWorkItemLabel.value = fSelectedWorkItemSummary;
					}
				};
				params.exclusionList = (String[]) JSArrays.create();
				new SelectWorkItemDialog(params);
			}
		});
		
		// Clears earlier messages, validates, shows a non-closable progress message and starts the
		// subject request; the body request only starts after the subject succeeds, and only a
		// successful body request hides the progress message.
		this.fGenerateBtnHandler = this.connect(fGenerateBtn, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				fMessageBox.hideMessage();
				fSubjectErrorBox.hideMessage();
				fBodyErrorBox.hideMessage();
				
				if (!checkIfArgumentsComplete()) return;
				
				final MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams().closeable(false);
				params.summary = "Generating preview"; //$NON-NLS-1$
				fMessageBox.showMessage(params);
				
				generateOutputForSubject();
			}
		});
		
		this.fCancelBtnHandler = this.connect(fCancelBtn, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				onCancel(event);
			}
		});
		
		// Stores the editor texts, not the previews, as the result, sets the apply flag, and then
		// closes exactly like Cancel.
		this.fApplyBtnHandler = this.connect(fApplyBtn, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				TestEmailTemplateDialog.this.fSubjectErrorBox.close();
				TestEmailTemplateDialog.this.fBodyErrorBox.close();
				TestEmailTemplateDialog.this.fTemplateBody = fBodyText.value;
				TestEmailTemplateDialog.this.fTemplateSubject = fSubjectText.value;
				TestEmailTemplateDialog.this.fShouldApplyResult = true;
				onCancel(event);
			}
		});
	}
	
	private void disconnectHandlers() {
		this.disconnect(this.fSelectWorkItemBtnHandler);
		this.disconnect(this.fGenerateBtnHandler);
		this.disconnect(this.fCancelBtnHandler);
		this.disconnect(this.fApplyBtnHandler);
	}
	
	/**
	 * Stopping the event keeps the button's default action from running; hide closes the Dialog,
	 * whose onClose callback then runs onDialogClosed.
	 */
	private void onCancel(MouseEvent event) {
		dojo.stopEvent(event);
		this.hide();
	}
	
	/**
	 * The caller's onClose must be set, since it is invoked without a null check; it runs before
	 * destroy, and the result getters keep working afterwards because they only read plain fields.
	 */
	private void onDialogClosed() {
		fDialog = null;
		onClose.invoke();
		this.destroy(false);
	}

	public void hide() {
		if (fDialog != null) fDialog.close(null);
	}

	/**
	 * Each call creates a new Dialog around this widget's domNode; the onClose callback returns
	 * true after tearing the widget down.
	 */
	public void show() {
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		args.contentNode = domNode;
		args.primaryTitle = "Test E-Mail Template"; //$NON-NLS-1$
		args.width = "800px"; //$NON-NLS-1$
		args.onClose = new StyledBox.IStyledBoxCallback() {
			public boolean invoke() {
				onDialogClosed();
				return true;
			}
		};
		fDialog = new Dialog(args);
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// Marked first so that service callbacks still in flight ignore their responses.
		fIsDestroyed = true;
		
		disconnectHandlers();
		
		fMessageBox.destroy(preserveDom);
		fSubjectErrorBox.destroy(preserveDom);
		fBodyErrorBox.destroy(preserveDom);
		
		// Contributor lists are cached only when the dropdown has one, so a dropdown that never
		// loaded its contributors does not wipe a list cached by an earlier dialog.
		if (fRecipientNameCombo.getContributors() != null) fCachedRecipients = fRecipientNameCombo.getContributors();
		
		fRecipientNameCombo.destroy(preserveDom);
		
		if (fModifierCombo != null) {
			if (fModifierCombo.getContributors() != null) fCachedModifiers =fModifierCombo.getContributors();
			fModifierCombo.destroy(preserveDom);
		}
		
		super.destroy(preserveDom);
	}

	/**
	 * Checks run in order recipient, work item, modifier, and only the first failure is shown; the
	 * modifier check applies only to the work-item-change template, where fModifierCombo exists.
	 */
	private boolean checkIfArgumentsComplete() {
		if (fRecipientNameCombo.getSelectedContributor() == null) {
			showError("No recipient selected", true); //$NON-NLS-1$
			return false;
		} else if (fSelectedWorkItemID == null || fSelectedWorkItemID.length() == 0) {
			showError("No work item selected", true); //$NON-NLS-1$
			return false;
		} else if (templateId.equals(WORK_ITEM_CHANGED_TEMPLATE_ID) && fModifierCombo.getSelectedContributor() == null) {
			showError("No modifier selected", true); //$NON-NLS-1$
			return false;
		}
		return true;
	}
	
	private void generateOutputForSubject() {
		// result.exceptions arrives as a JSON string and is parsed into an error array; errors
		// appear in the subject error box, but the body request is started whether or not the
		// subject had errors.
		ServiceResponseHandler.IServiceResponseCallback<EmailTemplateEvaluationResultRestDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<EmailTemplateEvaluationResultRestDTO>() {
			public void invoke(EmailTemplateEvaluationResultRestDTO result) {
				if (fIsDestroyed) return;
				
				fSubjectTextPreview.value = result.template;
				EmailTemplateErrorInfoRestDTO[] exceptions = (EmailTemplateErrorInfoRestDTO[]) dojo.fromJson(result.exceptions);
				if (exceptions.length > 0) {
					fSubjectErrorBox.showMessage(
						new TemplateErrorMessageBox.ShowTemplateErrorParams(exceptions)
					);
				}
				
				generateOutputForBody();
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				// On failure the body is never requested, and showError replaces the progress
				// message in the same message box.
				if (fIsDestroyed) return;
				showError("Could not generate preview for subject", true); //$NON-NLS-1$
			}
		};
		
		final EmailTemplatesClient.ParamsTestEmailTemplate params = new EmailTemplatesClient.ParamsTestEmailTemplate();
		params.workItem = fSelectedWorkItemID;
		params.recipient = fRecipientNameCombo.getSelectedContributor().itemId;
		params.recipientRelation = getSelectedRecipientRelation().name();
		// The subject is always evaluated as plain text, whatever isHtml says.
		params.isHtml = false;
		params.template = fSubjectText.value;
		params.templateId = this.templateId;
		
		// Modifier and event type are sent only for the work-item-change template, using the enum
		// names, for example WORKITEM_CHANGED.
		if (templateId.equals(WORK_ITEM_CHANGED_TEMPLATE_ID)) {
			params.modifier = fModifierCombo.getSelectedContributor().itemId;
			params.changeEventType = getSelectedChangeEventType().name();
		}
		
		ServiceResponseHandler<EmailTemplateEvaluationResultRestDTO> handler = new ServiceResponseHandler<EmailTemplateEvaluationResultRestDTO>(onSuccess, onFailure);
		EmailTemplatesClient.postTestEmailTemplate(handler, params);
	}
	
	private void generateOutputForBody() {
		ServiceResponseHandler.IServiceResponseCallback<EmailTemplateEvaluationResultRestDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<EmailTemplateEvaluationResultRestDTO>() {
			public void invoke(EmailTemplateEvaluationResultRestDTO result) {
				if (fIsDestroyed) return;
				
				// HTML output replaces the text area with the iframe and writes the result, passed
				// through Html.removeScript, into the iframe's own document; plain output goes
				// into the text area.
				if (isHtml) {
					fBodyTextPreview.style.display = "none"; //$NON-NLS-1$
					fBodyHtmlPreview.style.display = "inherit"; //$NON-NLS-1$
					HTMLDocument document = (HTMLDocument) fBodyHtmlPreview.contentDocument;
					document.open();
					document.write(Html.removeScript(result.template));
					document.close();
					
					// Every link in the rendered body gets target _blank, so clicking one opens a
					// new window instead of loading the page inside the preview iframe.
					dojo.query("a", fBodyHtmlPreview.contentDocument).forEach(new dojo.Iterator<HTMLAnchorElement>() { //$NON-NLS-1$
						public void apply(HTMLAnchorElement element, int index, HTMLAnchorElement[] array) {
							element.target = "_blank"; //$NON-NLS-1$
						}
					});
					
				} else {
					fBodyTextPreview.value = result.template;
				}
				
				EmailTemplateErrorInfoRestDTO[] exceptions = (EmailTemplateErrorInfoRestDTO[]) dojo.fromJson(result.exceptions);
				if (exceptions.length > 0) {
					fBodyErrorBox.showMessage(new TemplateErrorMessageBox.ShowTemplateErrorParams(exceptions));
				}
				
				// Hiding the progress message here marks the end of the subject-then-body chain.
				fMessageBox.hideMessage();
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				if (fIsDestroyed) return;
				showError("Could not generate preview for body", true); //$NON-NLS-1$
			}
		};
		
		final EmailTemplatesClient.ParamsTestEmailTemplate params = new EmailTemplatesClient.ParamsTestEmailTemplate();
		params.workItem = fSelectedWorkItemID;
		params.recipient = fRecipientNameCombo.getSelectedContributor().itemId;
		params.recipientRelation = getSelectedRecipientRelation().name();
		params.isHtml = isHtml;
		params.template = fBodyText.value;
		params.templateId = this.templateId;
		
		if (templateId.equals(WORK_ITEM_CHANGED_TEMPLATE_ID)) {
			params.modifier = fModifierCombo.getSelectedContributor().itemId;
			params.changeEventType = getSelectedChangeEventType().name();
		}
		
		ServiceResponseHandler<EmailTemplateEvaluationResultRestDTO> handler = new ServiceResponseHandler<EmailTemplateEvaluationResultRestDTO>(onSuccess, onFailure);
		EmailTemplatesClient.postTestEmailTemplate(handler, params);
	}
	
	private Relation getSelectedRecipientRelation() {
		// Maps the option position back to the constant, relying on postCreate having appended the
		// options in ordinal order.
		return Relation.values()[fRecipientRelationCombo.selectedIndex];
	}
	
	private ChangeEventType getSelectedChangeEventType() {
		return ChangeEventType.values()[fChangeEventTypeCombo.selectedIndex];
	}
	
	/**
	 * Replaces whatever the shared message box shows, including the progress message.
	 */
	private void showError(String message, boolean closable) {
		MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
		params.summary = message;
		params.type = MessageBox.Type.Error;
		params.closable = closable;
		fMessageBox.showMessage(params);
	}
	
	/**
	 * Meant to be read after the dialog has closed: true only when it was closed with Apply, in
	 * which case getTemplateSubject and getTemplateBody hold the editor texts at that moment, and
	 * both are null otherwise.
	 */
	public boolean shouldApplyResult() {
		return fShouldApplyResult;
	}
	
	public String getTemplateSubject() {
		return fTemplateSubject;
	}
	
	public String getTemplateBody() {
		return fTemplateBody;
	}
	
}
