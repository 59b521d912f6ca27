package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.connector.scm.cc.ide.ui.properties.CCStreamSelectorPart;
import com.ibm.team.connector.scm.cc.ide.ui.properties.CCWorkspacePart;
import com.ibm.team.connector.scm.cc.ide.ui.properties.NewStreamPromptDialog;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.CCProvider;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * An editor page for displaying CC info related to the Sync Stream
 * 
 */

public class SyncStreamClearCasePage extends SyncStreamAbstractPage {
	
	/* Unique page ID */
	public static final String PAGE_ID = "com.ibm.team.connector.scm.cc.ide.ui.SyncStreamEditorPart.clearcase"; //$NON-NLS-1$
	
	// the sync stream that was used to initialize the editor
	private final ISynchronizedStream m_syncStream;
	
	/* UI items of interest */
	private CCStreamSelectorPart m_streamPart;
	private Button m_changeButton;
	private Button m_unlockButton;
	private CCWorkspacePart m_ccWorkspacePart;
	private Button m_newWorkspacebutton;
	private TextWithLabelsPart m_ccCiCommentPart;
	
	/**
	 * constructor.
	 * @param editor
	 */
	public SyncStreamClearCasePage(FormEditor editor, SyncStreamWorkingCopy workingCopy) {
		super(editor, PAGE_ID, Messages.SyncStreamClearCasePage_CLEARCASE_PAGE_TITLE, workingCopy);
		IEditorInput input = editor.getEditorInput();
		// Only a SyncStreamEditorInput is accepted. Any other input makes construction fail, so
		// m_syncStream is never null on a built page.
		if (input instanceof SyncStreamEditorInput) {
			m_syncStream = ((SyncStreamEditorInput)input).getSyncStream();
		} else {
			m_syncStream = null;
			throw new IllegalArgumentException("unknown editor input type passed to SyncStreamClearCasePage"); //$NON-NLS-1$
		}		
	}
	
	/* (non-JavaDoc)
	 * create the content of this form page.
	 */
	protected void createFormContent(final IManagedForm managedForm) {
		/* create the main body composite */
		Composite body = createCompositeFromForm(managedForm, 2);
		Control mainSection = createMainSection(body);
		GridDataFactory.fillDefaults().
						grab(true, false).
						span(1, 1).
						applyTo(mainSection);
		// These run after createMainSection because the buttons and comment part only exist from
		// then on. Registering earlier would pass null and fail on getEnabled().
		registerControlForBusyDisablement(m_changeButton);
		registerControlForBusyDisablement(m_unlockButton);
		registerControlForBusyDisablement(m_newWorkspacebutton);
		registerControlForBusyDisablement(m_ccCiCommentPart.getTextControl());
		// The listener is attached only after every part exists, so change events never reach a
		// null part.
		m_workingCopy.addListener(m_changeListener);
		// If the copy is already busy, no BUSY event will come for that state, so controls are
		// disabled here.
		if (m_workingCopy.isBusy()) {
			updateBusyEnablement();
		}
		
		/* set the page's context-sensitive help ID */
		PlatformUI.getWorkbench().getHelpSystem().setHelp(body, "com.ibm.team.connector.scm.cc.ide.ui.sync_stream_editor_cc_page"); //$NON-NLS-1$
		
	}
	
	/**
	 * Helper method to create the page's main section controls
	 * 
	 * @param body
	 * @return the main section
	 */
	private Control createMainSection(Composite body) {
	
		FormToolkit toolkit = getManagedForm().getToolkit();		
		
		/* create main properties section */
		Section mainSection = createSection(toolkit, body, 384, Messages.SyncStreamClearCasePage_DETAILS_SECTION_TITLE);		
		mainSection.setDescription(Messages.SyncStreamClearCasePage_DETAILS_SECTION_DESCRIPTION);
		
		/* create section body */
		Composite composite = createCompositeForSection(mainSection, toolkit, 4);		
		
		// straight label:value line for CC user id on this machine
		String labelStr = Messages.SyncStreamClearCasePage_CLEARCASE_USER_ID_LABEL;
		Label label = toolkit.createLabel(composite, labelStr);
		GridDataFactory.fillDefaults().
						  align(SWT.BEGINNING, SWT.CENTER).
						  span(1, 1).
						  applyTo(label);

		// A width hint of 1 with grab keeps a long user id from widening the form. The label takes
		// only the leftover width across its 3 columns.
		label = toolkit.createLabel(composite, InteropPlugin.getCCUserId());
		GridDataFactory.fillDefaults().
						  align(SWT.FILL, SWT.CENTER).
						  grab(true, false).
						  hint(1, SWT.DEFAULT).
						  span(3, 1).
						  applyTo(label);

		// make the CC stream selection panel
		m_streamPart = new CCStreamSelectorPart(composite, toolkit, InteropConstants.EMPTY_STRING);
		// The text is filled before the modify listener is added, so this first setText does not
		// write back into the working copy.
		updateCCStream();
		m_streamPart.getTextWithLabelsPart().addModifyListener(
			new ModifyListener() {

				public void modifyText(ModifyEvent arg0) {
					// The change listener is detached around the write. Otherwise the CC_STREAM
					// event would call updateCCStream and reset the text being typed.
					m_workingCopy.removeListener(m_changeListener);
					m_workingCopy.setCCStream(m_streamPart.getTextWithLabelsPart().getTextContents());
					m_workingCopy.addListener(m_changeListener);
				}
			}
		);
		
		// make the stream picking "change" action, which opens a picking dialog w/parent form Shell
		m_changeButton = m_streamPart.getChangeButton();
		m_changeButton.addSelectionListener(
			new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					final NewStreamPromptDialog inputDlg = m_streamPart.getPromptingDialog(getSite().getShell());
					// setText fires the modify listener above, which pushes the new selector into
					// the working copy.
					if (inputDlg.open() == InputDialog.OK) {
						/* no need to manually call update, listener is attached to control */
						m_streamPart.getTextWithLabelsPart().setText(inputDlg.getStreamSelector());
					}
				}
			}
		);

		// unlock operation is associated with the status tool tip of the CC stream part text control
		m_unlockButton = m_streamPart.getUnlockButton();
		// This sets the initial lock enablement and tooltip; later changes arrive as
		// CC_STREAM_LOCKED events.
		updateStreamLocked();
		m_unlockButton.addSelectionListener(
			new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					// The button is not updated here; it changes when the working copy reports
					// CC_STREAM_LOCKED.
					m_workingCopy.unlockSyncStream();
				}
			}
		);
		
		// make the CC workspace part of the panel
		m_ccWorkspacePart = new CCWorkspacePart(composite, toolkit, InteropConstants.EMPTY_STRING, 4);
		updateCCWorkspace();		
		
		// get the (optional) new workspace button so that we can put the new pathname prompt behind it
		m_newWorkspacebutton = m_ccWorkspacePart.getNewButton();
		m_newWorkspacebutton.addSelectionListener(
			new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					// get the current path value for the new workspace, if there is one associated with the stream
					final String initValue = (String)m_syncStream.getThatProviderInitArgs().get(CCProvider.providerInitArgs.STG_LOC.getKeyString());
					final InputDialog inputDlg = m_ccWorkspacePart.getPromptingDialog(getSite().getShell(), initValue);
					if (inputDlg.open() == InputDialog.OK) {
						m_workingCopy.createNewOtherWorkspace(inputDlg.getValue());
					}
				}
			}
		);
		
		GridDataFactory.fillDefaults().
		 							align(SWT.BEGINNING, SWT.CENTER).
		 							span(1, 1).
		 							applyTo(m_ccWorkspacePart.getTextWithLabelsPart().getControl(TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL));
		GridDataFactory.fillDefaults().
		  							align(SWT.FILL, SWT.CENTER).
		  							grab(true, false).
		  							hint(1, SWT.DEFAULT).
		  							span(1, 1).
		  							applyTo(m_ccWorkspacePart.getTextWithLabelsPart().getControl(TextWithLabelsPart.getTextEnum()));
		GridDataFactory.fillDefaults().
												align(SWT.FILL, SWT.CENTER).
												span(1, 1).
												applyTo(m_newWorkspacebutton);		
		
		// make the CC Checkin comment part of the panel
		m_ccCiCommentPart = new TextWithLabelsPart(composite,
												   toolkit,
												   Messages.SyncStreamClearCasePage_CHECKIN_COMMENT_LABEL,
												   InteropConstants.EMPTY_STRING,
												   Messages.SyncStreamClearCasePage_CHECKIN_COMMENT_TOOLTIP,
												   false);
		// As with the stream text, this is filled before the modify listener is attached so it is
		// not echoed back.
		updateCCCiComment();
		
		// avoid grabbing excess vertical space...pad the component(s) below the comment
		TextWithLabelsPart.padRowWithLabels(composite, toolkit, 4, 2);
		
		// make the last row take extra horiz. space
		GridDataFactory.fillDefaults().
									  align(SWT.BEGINNING, SWT.CENTER).
									  span(1, 1).
									  applyTo(m_ccWorkspacePart.getTextWithLabelsPart().getControl(TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL));
		GridDataFactory.fillDefaults().
									  align(SWT.FILL, SWT.CENTER).
									  grab(true, false).
									  hint(1, SWT.DEFAULT).
									  span(1, 1).
									  applyTo(m_ccCiCommentPart.getControl(TextWithLabelsPart.getTextEnum()));
				
		// be ready to keep track of the CC comment controls updates.
		m_ccCiCommentPart.addModifyListener(
			new ModifyListener() {
	
				public void modifyText(ModifyEvent arg0) {
					// This is detached for the same reason as the stream listener: it stops the
					// CC_CI_COMMENT event from resetting the comment text during typing.
					m_workingCopy.removeListener(m_changeListener);
					m_workingCopy.setClearCaseCIComment(m_ccCiCommentPart.getTextContents());
					m_workingCopy.addListener(m_changeListener);
				}
			}
		);

		return mainSection;
	}

	/**
	 * updates the text of the CC stream part from the current value in the model working copy
	 */
	private void updateCCStream() {
		if (m_streamPart.getTextWithLabelsPart().isValidControl(TextWithLabelsPart.getTextEnum())) {
			m_streamPart.getTextWithLabelsPart().setText(m_workingCopy.getCCStream());
		}
	}
	
	/**
	 * update enable/disable of controls associated with locked/unlocked states for the working
	 * copy sync stream.
	 */
	private void updateStreamLocked() {
		// An event can arrive after the page's controls are disposed, so a missing or disposed
		// button means nothing is updated.
		if (m_unlockButton != null && !m_unlockButton.isDisposed()) {
			// method handles the tooltip stuff for the stream control itself.
			m_unlockButton.setEnabled(m_workingCopy.isSyncStreamLocked());
			if (m_streamPart != null && m_streamPart.getTextWithLabelsPart().isValidControl(TextWithLabelsPart.getTextEnum())) {
				final Control control = m_streamPart.getTextWithLabelsPart().getTextControl();
				if (control != null && control instanceof Text) {
					final Text textCtrl = (Text)control;
					// String.valueOf lets a null base tooltip through without throwing. The locked
					// or unlocked status text is always appended.
					final String tooltip = new StringBuilder(String.valueOf(m_streamPart.getStreamTextTooltip())).append(
								           m_workingCopy.isSyncStreamLocked()
								           ? Messages.SyncStreamClearCasePage_CC_STREAM_CURRENT_STATUS_LOCKED_TOOLTIP
								           : Messages.SyncStreamClearCasePage_CC_STREAM_CURRENT_STATUS_UNLOCKED_TOOLTIP).toString();
					textCtrl.setToolTipText(tooltip);
				}
			}
		}
	}
	
	/**
	 * updates the CC workspace TextWithLabelsPart from the current working copy value
	 */
	private void updateCCWorkspace() {
		if (m_ccWorkspacePart.getTextWithLabelsPart().isValidControl(TextWithLabelsPart.getTextEnum())) {
			m_ccWorkspacePart.getTextWithLabelsPart().setText(m_workingCopy.getCCWorkspace());
		}
	}
	
	/**
	 * updates the CC check in comment TWL from the current working copy's SSWC
	 */
	private void updateCCCiComment() {
		if (m_ccCiCommentPart.isValidControl(TextWithLabelsPart.getTextEnum())) {
			m_ccCiCommentPart.setText(m_workingCopy.getClearCaseCIComment());
		}
	}
	
	/**
	 * model changes affect private members, which impact the UI.
	 */
	private IChangeListener<?,?> m_changeListener = new IChangeListener<Object, Object>() {

		/**
		 * Refreshes the UI parts for the changed working copy property
		 */
		public void changed(Object source, Object property) {
			// Properties are compared by identity with the PROPERTY constants. Each event
			// refreshes only its matching part, and unknown properties are ignored.
			if (property == SyncStreamWorkingCopy.PROPERTY.BUSY) {
				updateBusyEnablement();
			}
			
			if (property == SyncStreamWorkingCopy.PROPERTY.CC_STREAM) {
				updateCCStream();				
			}
			if (property == SyncStreamWorkingCopy.PROPERTY.CC_STREAM_LOCKED) {
				updateStreamLocked();
			}
			if (property == SyncStreamWorkingCopy.PROPERTY.CC_WORKSPACE) {
				updateCCWorkspace();
			}
			if (property == SyncStreamWorkingCopy.PROPERTY.CC_CI_COMMENT) {
				updateCCCiComment();
			}
		}
	};
	
	/**
	 * puts the focus on the check in comment field
	 */
	public void setFocus() {
		// This needs createFormContent to have run first; before that m_ccCiCommentPart is null.
		m_ccCiCommentPart.setFocus();
	}

	public void dispose() {
		super.dispose();
	}
}
