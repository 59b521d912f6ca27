/*
 * Edits one release entry in a modal dialog. postCreate copies the entry's name, description,
 * visibility flag and date into the template inputs, and builds a checkbox and a date picker. show
 * wraps this widget's DOM in a Dialog. The OK handler checks the name, writes the inputs back into
 * the same entry object the caller passed in, flags it modified and dirty, and then runs the
 * caller's callback. OK and Cancel both close through hide, and the dialog's close callback
 * destroys this widget, its child widgets and its click connections.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.form.DateTextBox;
import com.ibm.jdojo.dijit.form._DateTimeTextBox;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.workitem.web.ui.internal.ReleasesMessages;

public class ReleasesDialog extends _Widget implements _Templated  {
	
	public interface IReleaseDialogCallback extends IJSFunction {
		void invoke();
	}
	
	/**
	 * Constructor inputs. onOK runs after a successful save, and editedRelease is changed in place
	 * by OK. sequenceValue is applied only to an entry whose own value is 0. releasesName, when
	 * not null, is the list that names are checked against for duplicates.
	 */
	public static class ReleasesDialogParameters extends _WidgetParameters {
		public IReleaseDialogCallback onOK;
		public ReleasesModel.ReleaseEntry editedRelease;
		public int sequenceValue;
		public String[] releasesName;
	}
	
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/page/templates/ReleasesDialog.html"); //$NON-NLS-1$
	public Class<ReleasesMessages> _messages =ReleasesMessages.class ;
	
	private static final String HIDE_RELEASE_LABEL = "Hide Release Visibility from All but Members of the Team"; //$NON-NLS-1$
	private static final String DIALOG_DEFAULT_WIDTH = "40em";//$NON-NLS-1$
	private static final String  RELEASE_NAME_ALREADY_PRESENT = "Release name already present.";  //$NON-NLS-1$
	
	private Dialog fDialog;
	private HTMLButtonElement fOkButton;
	private HTMLButtonElement fCancelButton;
	private HTMLInputElement fNameInput;
	private HTMLInputElement fDescriptionInput;
	private HTMLInputElement fCreationDateInput;
	private HTMLInputElement fFilterInput;
	private ConnectHandle fClickOKHandler;
	private ConnectHandle fClickCancelHandler;
	private IReleaseDialogCallback fOkCallback;
	
	private final ReleasesModel.ReleaseEntry fEditedRelease;
	private int fSequenceValue;
	private DateTextBox fDateText;
	private CheckBox fFilterCheckBox;
	private String[] fReleasesName;
	private HTMLElement fErrorMsg;
	
	public ReleasesDialog(ReleasesDialogParameters params)
	{
		fOkCallback = params.onOK;
		fEditedRelease = params.editedRelease;
		fSequenceValue = params.sequenceValue;
		fReleasesName = params.releasesName;
	}
	
	public void postCreate() {
		super.postCreate();
		connectHandlers();
		
		CheckBox.CheckBoxParameters filterParms = new CheckBox.CheckBoxParameters();
		filterParms.label = HIDE_RELEASE_LABEL;
		
		// The edited release may be null here. Inputs left unset keep whatever the template gives
		// them, and the checkbox keeps its default checked state.
		if(fEditedRelease != null)
		{
			if(fEditedRelease.getName() != null)
			{
				fNameInput.value = fEditedRelease.getName(); 
			}
			if(fEditedRelease.getDescription() != null)
			{
				fDescriptionInput.value = fEditedRelease.getDescription(); 
			}
			filterParms.checked = fEditedRelease.isVisibleToTeam(); 
		}
		fFilterCheckBox = new CheckBox(filterParms);
		dojo.place(fFilterCheckBox.domNode, fFilterInput);
		
		_DateTimeTextBox.DateTimeTextBoxParameters params = new _DateTimeTextBox.DateTimeTextBoxParameters();
		if(fEditedRelease != null  &&  fEditedRelease.getReleaseDate() != null)
		{
			// The date is preset only when the entry has one; getReleaseDate returns null for a
			// stored 0.
			params = params.value(fEditedRelease.getReleaseDate());
		}
		fDateText = new DateTextBox(params, fCreationDateInput);
	}
	
	private void connectHandlers() {
		fClickOKHandler = connect(fOkButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				onOk(event);
			}

		});
		
		fClickCancelHandler = connect(fCancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				onCancel(event);
			}

		});
	}
	
	private void onOk(MouseEvent event) {
		dojo.stopEvent(event);
		// A blank or whitespace-only name is rejected before anything is written to the entry, so
		// a failed OK leaves the entry unchanged and the dialog open.
		if (fNameInput.value == null  ||  dojo.trim(fNameInput.value).length() == 0) {
			// Each error path removes the first child and then appends one text node, so at most
			// one message shows at a time.
			if( fErrorMsg.hasChildNodes() ){
			    fErrorMsg.removeChild(fErrorMsg.firstChild);
			}
			
			fErrorMsg.appendChild(dojo.doc.createTextNode("Release name can not be empty.")); //$NON-NLS-1$
			fNameInput.focus();
			return;
		}else if(fReleasesName != null){
			// The entry's current name is excluded, so saving an edit without renaming is not
			// reported as a duplicate. The match uses the trimmed input and is exact and
			// case-sensitive. This check and the writes below dereference the edited release, so
			// callers must pass one even when adding.
			if(!dojo.trim(fNameInput.value).equals(fEditedRelease.getName()) && JSArrays.indexOf(fReleasesName, dojo.trim(fNameInput.value)) != -1){
				if( fErrorMsg.hasChildNodes() ){
				    fErrorMsg.removeChild(fErrorMsg.firstChild);
				}
				
				fErrorMsg.appendChild(dojo.doc.createTextNode(ReleasesDialog.RELEASE_NAME_ALREADY_PRESENT));
				fNameInput.focus();
				return;
			}
		}
		
		fEditedRelease.setName(dojo.trim(fNameInput.value));
		fEditedRelease.setDescription(dojo.trim(fDescriptionInput.value));
		
		// An unparsable date yields a Date whose getTime is NaN. That case and an empty picker
		// both clear the date, which the entry stores as 0.
		if(fDateText.value != null  &&  !JSNumbers.isNaN(fDateText.value.getTime())){
			fEditedRelease.setReleaseDate(fDateText.value);
		}
		else{
			fEditedRelease.setReleaseDate(null);
		}
		
		// Only a fresh entry with sequence 0 takes the supplied value. For example, a new entry
		// with 0 and a sequenceValue of 5 becomes 5. An existing entry with 3 keeps 3, and a
		// supplied 0 is ignored.
		if(fEditedRelease.getSequenceValue() == 0  &&  fSequenceValue > 0 && fEditedRelease.getSequenceValue() != fSequenceValue){
			fEditedRelease.setSequenceValue(fSequenceValue);
		}
		
		fEditedRelease.setVisibleToTeam(fFilterCheckBox.isChecked());
		// setModified flags the DTO, which makes ReleasesModel.getModifiedReleases return it;
		// setDirty marks only the entry's own flag.
		fEditedRelease.setModified();
		fEditedRelease.setDirty();
		
		// The callback runs before hide closes and destroys the dialog, so the entry already holds
		// the new values when it runs.
		fOkCallback.invoke();
			
		hide();
	}
	
	private void onCancel(MouseEvent event) {
		dojo.stopEvent(event);
		hide();
	}
	
	private void disconnectHandlers() {
		if (fClickOKHandler != null) {
			disconnect(fClickOKHandler);
			fClickOKHandler = null;
		}

		if (fClickCancelHandler != null) {
			disconnect(fClickCancelHandler);
			fClickCancelHandler = null;
		}
	}
	
	public void show() {
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		// show relies on postCreate having built the inputs. Each call creates a new Dialog around
		// this widget's own DOM node.
		args.contentNode = domNode;
		if(fEditedRelease.getName() != null  &&  dojo.trim(fEditedRelease.getName()).length() != 0){
			args.primaryTitle = JSStrings.substitute("Edit Release", new String[]{fEditedRelease.getName()}); //$NON-NLS-1$
		}else{
			args.primaryTitle = "Add Release"; //$NON-NLS-1$
		}
		args.width = DIALOG_DEFAULT_WIDTH;
		// Returning true lets the close go ahead. This callback is the shown path to
		// destroy(false), so closing by hide ends in teardown.
		args.onClose = new StyledBox.IStyledBoxCallback() {
			public boolean invoke() {
				onDialogClosed();
				return true;
			}
		};
		fDialog = new Dialog(args);
		fNameInput.focus();
	}
	
	/**
	 * Does nothing if show has not yet created the dialog.
	 */
	public void hide() {
		if (fDialog != null) {
			fDialog.close(null);
		}
	}
	
	private void onDialogClosed() {
		destroy(false);
	}
	
	public void destroy(boolean preserveDom) {
		// Disconnecting first keeps clicks from reaching onOk during teardown. The checkbox and
		// date box were built in postCreate, so they are destroyed here with the same preserveDom
		// flag before the base widget.
		disconnectHandlers();
		fFilterCheckBox.destroy(preserveDom);
		fDateText.destroy(preserveDom);
		
		super.destroy(preserveDom);
	}

}
