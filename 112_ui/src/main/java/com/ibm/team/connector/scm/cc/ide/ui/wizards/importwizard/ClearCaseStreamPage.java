package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.LabelBranchStream;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.common.ClearCaseUtils;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.SaveCCInfo;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ClearCaseStreamPage extends WizardPage {

	private UCMStreamSelectorPart m_ucmStreamPart;
	private String m_stream;
	private Button m_ucmButton;
	private Button m_baseCCButton;

	private BaseCCBranchSelectorPart m_baseCCBranchPart;
	private BaseCCLabelSelectorPart m_baseCCLabelPart;

	private final String m_userIDStr;
	private Button m_importOnly;
	private boolean m_bImportOnly;
	private boolean m_bWarnedUserOnce;
	private boolean m_bErrorOccurred;

	protected ClearCaseStreamPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setPageComplete(false);
		setDescription(TEXT_DESCRIPTION);
		m_stream = null;
		m_ucmButton = null;
		m_baseCCButton = null;
		m_importOnly = null;
		m_userIDStr = InteropPlugin.getCCUserId();
		m_bImportOnly = false;
		m_bWarnedUserOnce = false;
	}

	public void createControl(Composite parent) {
		m_bErrorOccurred = false;
		Composite composite = new Composite(parent, SWT.NONE);
		initializeDialogUnits(composite);

		FormToolkit toolkit = new DefaultSwtToolkit(Display.getCurrent());

		ClearCaseInteropManager iropManager = ClearCaseInteropManager
				.getInstance();
		SaveCCInfo info = iropManager.getSaveCCInfo();

		boolean bIsUCMSelector = true;
		m_bImportOnly = info.getImportOnly();
		String stream = InteropConstants.EMPTY_STRING;
		String branchStr = InteropConstants.EMPTY_STRING;
		String labelStr = InteropConstants.EMPTY_STRING;
		if (info != null) {
			stream = info.getStreamPVOB();
			// A saved value that parses as a label/branch object opens the page in base ClearCase
			// mode with both fields prefilled. Any other value is shown as a UCM stream.
			LabelBranchStream lbStream = new LabelBranchStream(stream);
			if (lbStream.isValidLabelBranchStreamObject()) {
				bIsUCMSelector = false;
				branchStr = lbStream.getBranch();
				labelStr = lbStream.getLabel();
			}
		}

		// Create label for User Id
		Label label = toolkit
				.createLabel(
						composite,
						NLS
								.bind(
										Messages.ClearCaseInfoPage_CLEARCASE_USER_ID_LABEL,
										m_userIDStr));
		GridData data = new GridData();
		data.horizontalSpan = NUM_COLUMNS;
		label.setLayoutData(data);

		data = new GridData();
		data.horizontalSpan = NUM_COLUMNS;
		label.setLayoutData(data);

		// Create control for importing UCM streams
		m_ucmButton = toolkit
				.createButton(
						composite,
						Messages.ClearCaseInfoPage_IMPORT_UCM_RADIO_BUTTON,
						SWT.RADIO);
		m_ucmButton
				.setToolTipText(Messages.ClearCaseInfoPage_IMPORT_UCM_RADIO_BUTTON_TOOLTIP);
		data = new GridData();
		data.horizontalSpan = NUM_COLUMNS;
		m_ucmButton.setLayoutData(data);

		m_ucmStreamPart = new UCMStreamSelectorPart(composite,
				bIsUCMSelector ? info.getStreamPVOB()
						: InteropConstants.EMPTY_STRING, INDENT_PIXELS,
				NUM_COLUMNS);

		// Add listeners for UCM Stream Selector
		m_ucmStreamPart.getTextWithLabelsPart().addModifyListener(
				new ModifyListener() {

					// Enable/disable the 'Next' button depending on the content of
					// the text box.
					public void modifyText(final ModifyEvent e) {
					    m_bErrorOccurred = false;
						// Any edit clears an earlier reported error and recomputes completeness
						// from the required fields.
						setPageComplete(areAllRequiredFieldsCompleted());
					}
				});

		// Listener used to handle "Tab" key traversal
		m_ucmStreamPart.getTextWithLabelsPart().addTraverseListener(
				new TraverseListener() {

					public void keyTraversed(final TraverseEvent event) {
						// Tab out of the UCM field is handled here and the default traversal is
						// cancelled. If a stream was entered, focus jumps to the import-only
						// checkbox. If the field is empty, the page switches to base ClearCase
						// mode and focuses the branch field.
						if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
							event.doit = false;
							if (m_ucmStreamPart.getTextWithLabelsPart()
									.getTextContents().length() > 0) {
								m_importOnly.setFocus();
							} else {
								m_ucmButton.setSelection(false);
								m_baseCCButton.setSelection(true);
								onSelectionChanged(true);
								m_baseCCBranchPart.getTextWithLabelsPart()
										.setFocus();
							}
						} else {
							event.doit = true;
						}
					}
				});

		// Create control for importing base ClearCase branches/labels
		m_baseCCButton = toolkit
				.createButton(
						composite,
						Messages.ClearCaseInfoPage_IMPORT_BASE_CC_RADIO_BUTTON,
						SWT.RADIO);
		m_baseCCButton
				.setToolTipText(Messages.ClearCaseInfoPage_IMPORT_BASE_CC_RADIO_BUTTON_TOOLTIP);
		data = new GridData();
		data.horizontalSpan = NUM_COLUMNS;
		m_baseCCButton.setLayoutData(data);

		// Create control for import streams to integrate against base ClearCase
		// streams.
		m_baseCCBranchPart = new BaseCCBranchSelectorPart(composite,
				bIsUCMSelector ? InteropConstants.EMPTY_STRING : branchStr,
				INDENT_PIXELS, NUM_COLUMNS);

		m_baseCCBranchPart.getTextWithLabelsPart().addModifyListener(
				new ModifyListener() {

					public void modifyText(ModifyEvent e) {
					    m_bErrorOccurred = false;
						setPageComplete(areAllRequiredFieldsCompleted());
					}

				});

		m_baseCCLabelPart = new BaseCCLabelSelectorPart(composite,
				bIsUCMSelector ? InteropConstants.EMPTY_STRING : labelStr,
				INDENT_PIXELS, NUM_COLUMNS);

		m_baseCCLabelPart.getTextWithLabelsPart().addModifyListener(
				new ModifyListener() {

					public void modifyText(ModifyEvent e) {
					    m_bErrorOccurred = false;
						setPageComplete(areAllRequiredFieldsCompleted());
					}

				});

		// SWT sends a selection event to a radio button when it is deselected as well. This one
		// listener therefore also handles switching to base ClearCase, and the base button needs
		// none of its own.
		m_ucmButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onSelectionChanged(true);
			}
		});

		// Create the "import only" checkbox
		m_importOnly = toolkit.createButton(composite,
				Messages.ClearCaseInfoPage_CC_IMPORT_ONLY_CHECKBOX, SWT.CHECK);
		m_importOnly
				.setToolTipText(Messages.ClearCaseInfoPage_CC_IMPORT_ONLY_CHECKBOX_TOOLTIP);
		m_importOnly.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The cached flag follows the checkbox before enablement is recomputed, because
				// getStreamText and the validators read it.
				m_bImportOnly = m_importOnly.getSelection();
				onSelectionChanged(true);

			}

		});
		data = new GridData();
		data.horizontalSpan = NUM_COLUMNS;
		data.horizontalAlignment = GridData.FILL;
		m_importOnly.setLayoutData(data);

		GridLayoutFactory freeFormLayoutFactory = GridLayoutFactory
				.fillDefaults().numColumns(NUM_COLUMNS).extendedMargins(
						LayoutConstants2.getWizardPageMargins());

		freeFormLayoutFactory.generateLayout(composite);

		// Programmatic setSelection fires no selection events, so the enablement that matches
		// these states is applied by the explicit onSelectionChanged call below.
		m_importOnly.setSelection(info.getImportOnly());
		m_ucmButton.setSelection(bIsUCMSelector);
		m_baseCCButton.setSelection(!bIsUCMSelector);

		// Set the tab order to match the label order.
		Control[] tabOrder = {
				m_ucmButton,
				m_ucmStreamPart.getTextWithLabelsPart().getTextControl(),
				m_baseCCButton,
				m_baseCCBranchPart.getTextWithLabelsPart().getTextControl(),
				m_baseCCLabelPart.getTextWithLabelsPart().getTextControl(),
				m_importOnly};
		composite.setTabList(tabOrder);

		setControl(composite);

		Dialog.applyDialogFont(composite);

		setPageComplete(areAllRequiredFieldsCompleted());
		// Passing false sets enablement and focus only. It shows no dialog, keeps the restored
		// branch text, and leaves the message and buttons alone.
		onSelectionChanged(false);

		// This help context id ties the composite to its workbench help entry.
		final String CONTEXT_ID = "com.ibm.team.connector.scm.cc.ide.ui.cc_info_page"; //$NON-NLS-1$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				CONTEXT_ID);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus is set after the page is made visible, on the field that the current mode
		// requires.
		setFocusToControl(m_ucmButton.getSelection(), m_importOnly.getSelection());
	}

	/**
	 * Returns the selected stream, read on the UI thread.
	 */
	public String getStream() {
		// The value is read inside syncExec because SWT widgets may only be touched on the UI
		// thread. The result goes through a field because the anonymous Runnable cannot assign a
		// local variable.
		m_stream = InteropConstants.EMPTY_STRING;
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				m_stream = getStreamText();
			}

		});
		return m_stream;
	}

	public String getUserId() {
		return m_userIDStr;
	}

	/**
	 * This method gets called to determine whether only a import of the
	 * selected branch is needed, or an integration against the selected branch
	 */
	public boolean isImportOnly() {
		return getImportOnly();
	}


	/**
	 * Returns the current branch/label stream selection.
	 * 
	 * @return String - current branch/label selection.
	 */
	private String getStreamText() {
		if (m_ucmButton.getSelection()) {
			return m_ucmStreamPart.getTextWithLabelsPart().getTextContents();
		}

		// Create a legacy label:branch stream string
		String branch = m_baseCCBranchPart.getTextWithLabelsPart()
				.getTextContents();
		String label = m_baseCCLabelPart.getTextWithLabelsPart()
				.getTextContents();
		// If only a import is selected, build up the branch string
		// using a concatenation of the "no branch" name and the vobTag.
		if (m_bImportOnly) {
			branch = ClearCaseUtils.getNoBranchName()
					+ ClearCaseUtils.getSelectorSeparator()
					+ ClearCaseUtils.getVobTagFromSelector(label);
		}
		return LabelBranchStream.createLabelBranchStreamObject(label, branch);
	}

	private boolean getImportOnly() {
		return m_bImportOnly;
	}

	/**
	 * Validate the UCM stream selected by the user.
	 * 
	 * @return boolean
	 */
	private boolean validateUCMStreamSelector() {
		// If the page controls are not yet initialized, validation fails rather than reading the
		// widgets.
		if (!isPageInitialized()) {
			return false;
		}

		if (m_ucmButton.getSelection()) {
			String streamTxt = m_ucmStreamPart.getTextWithLabelsPart()
					.getTextContents();

			boolean bStreamOK = ClearCaseUtils.validateCCSelector(streamTxt);

			if (!bStreamOK) {
				// On failure, the error is shown and focus moves to the offending field so the
				// user can correct it.
				setErrorMsg(Messages.ClearCaseInfoPage_INVALID_CC_STREAM_SELECTOR_ERROR);
				m_ucmStreamPart.getTextWithLabelsPart().setFocus();
				return false;
			}
			resetErrorMessage();
		}
		return true;
	}

	/**
	 * Validate the Base component branch selected by the user if the
	 * integrate stream radio button is selected.
	 * 
	 * @return boolean
	 */
	private boolean validateBranchSelector() {
		if (!isPageInitialized()) {
			return false;
		}

		// Import only skips the branch check because the branch is built from the label in
		// getStreamText.
		if (m_bImportOnly) {
			return true;
		}

		if (m_baseCCButton.getSelection()) {
			// Check the form for errors and report any.
			String currTxt = m_baseCCBranchPart.getTextWithLabelsPart()
					.getTextContents();

			boolean bBranchOK = ClearCaseUtils.validateCCSelector(currTxt);

			if (!bBranchOK) {
				setErrorMsg(Messages.ClearCaseInfoPage_INVALID_BRANCH_SELECTOR_ERROR);
				m_baseCCBranchPart.getTextWithLabelsPart().setFocus();
				return false;
			}
			resetErrorMessage();
		}
		return true;

	}

	/**
	 * Validate the Base component label selected by the user if the
	 * integrate stream radio button is selected. If the user selected
	 * "Import Only", then this must be a valid selector. If they did
	 * not select "Import Only", then the label may also be empty.
	 * 
	 * @return boolean
	 */
	private boolean validateLabelSelector() {
		if (!isPageInitialized()) {
			return false;
		}

		if (m_baseCCButton.getSelection()) {
			// Check the form for errors and report any.
			String currTxt = m_baseCCLabelPart.getTextWithLabelsPart()
					.getTextContents();

			boolean bLabelValidates = ClearCaseUtils
					.validateCCSelector(currTxt);

			final boolean bImportOnly = getImportOnly();
			// With import only, the label must be a valid selector. Otherwise an empty label is
			// also accepted.
			final boolean bLabelOK = (bImportOnly && bLabelValidates)
					|| (!bImportOnly && ((currTxt.length() == 0) || bLabelValidates));

			if (!bLabelOK) {
				setErrorMsg(Messages.ClearCaseInfoPage_INVALID_LABEL_SELECTOR_ERROR);
				m_baseCCLabelPart.getTextWithLabelsPart().setFocus();
				return false;
			}
			resetErrorMessage();
		}
		return true;
	}


	/**
	 * Returns whether or not all fields on this page pass validation.
	 * 
	 * @return <code>true</code> if all fields pass validation, and
	 *         <code>false</code> otherwise.
	 */
	public boolean allFieldsPassValidation() {
		// The checks short-circuit, so only the first failing field gets the error message and
		// focus.
		if (validateUCMStreamSelector() && validateBranchSelector()
				&& validateLabelSelector()) {
			return true;
		}

		return false;
	}

	private void setErrorMsg(String errorStr) {
		// Use setMessage(null) so that any custom message added to the
		// message area is cleared.
		setMessage(null);
		setErrorMessage(errorStr);
	}

	/**
	 * Reset the error message, but put the page description back into the
	 * message text area.
	 */
	private void resetErrorMessage() {
		// The description is restored only when an error was shown, so other messages in the
		// message area stay as they are.
		if (getErrorMessage() != null) {
			setErrorMessage(null);
			setMessage(TEXT_DESCRIPTION);
		}
	}

	private void updateButtons() {
		getContainer().updateButtons();
	}

	public boolean isPageComplete() {
        // An error reported through displayError keeps the page incomplete, so Next stays
        // disabled, until the user edits one of the three text fields. Each field's modify
        // listener clears this flag.
        if (m_bErrorOccurred) {
            return false;
		}
        return areAllRequiredFieldsCompleted();
	}

	/**
	 * bWarnUser is true for user-driven changes. Only then is the import history dialog shown, the
	 * branch text cleared in import-only mode, and the error and buttons refreshed.
	 */
	private void onSelectionChanged(boolean bWarnUser) {
		boolean bUcmEnabled = m_ucmButton.getSelection();
		boolean bBaseCCEnabled = m_baseCCButton.getSelection();
		boolean bImportOnly = m_importOnly.getSelection();

		// Disable the branch field for stream and label selectors
		// if this is an import only selection, or a UCM stream selector.
		boolean bDisableBranchType = bUcmEnabled
				|| (bBaseCCEnabled && bImportOnly);

		m_ucmStreamPart.getTextWithLabelsPart().setEnabled(bUcmEnabled,
				TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
		m_ucmStreamPart.getTextWithLabelsPart().setEnabled(bUcmEnabled,
				TextWithLabelsPart.getTextEnum());

		if (bBaseCCEnabled && bImportOnly) {
			// The dialog appears at most once for the life of this page object.
			if (!m_bWarnedUserOnce && bWarnUser) {
				// Show the import history information dialog only once.
				MessageDialog.openInformation(
						getShell(),
						Messages.ClearCaseStreamPage_IMPORT_HISTORY_DIALOG_TITLE,
						Messages.ClearCaseStreamPage_IMPORT_HISTORY_DIALOG_MESSAGE);
				m_bWarnedUserOnce = true;
			}
			if (bWarnUser) {
				m_baseCCBranchPart.getTextWithLabelsPart().setText(
						InteropConstants.EMPTY_STRING);
			}
		}
		m_baseCCBranchPart.getTextWithLabelsPart().setEnabled(
				!bDisableBranchType,
				TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
		m_baseCCBranchPart.getTextWithLabelsPart().setEnabled(
				!bDisableBranchType, TextWithLabelsPart.getTextEnum());

		m_baseCCLabelPart.getTextWithLabelsPart().setEnabled(!bUcmEnabled,
				TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
		m_baseCCLabelPart.getTextWithLabelsPart().setEnabled(!bUcmEnabled,
				TextWithLabelsPart.getTextEnum());

		setFocusToControl(bUcmEnabled, bImportOnly);

		if (bWarnUser) {
			resetErrorMessage();
			updateButtons();
		}
	}

	/**
	 * The focused field is the same one that areAllRequiredFieldsCompleted requires for each mode.
	 */
	private void setFocusToControl(boolean bUcmEnabled, boolean bImportOnly) {
		if (bUcmEnabled) {
			m_ucmStreamPart.getTextWithLabelsPart().setFocus();
		} else if (bImportOnly) {
			m_baseCCLabelPart.getTextWithLabelsPart().setFocus();
		} else {
			m_baseCCBranchPart.getTextWithLabelsPart().setFocus();
		}
	}

	/**
	 * The field for the current mode is focused, the page is marked incomplete until the next
	 * edit, the message is shown, and the exception is logged.
	 */
	public void displayError(InteropWrappedException except) {
		if (m_ucmButton.getSelection()) {
			m_ucmStreamPart.getTextWithLabelsPart().setFocusAndSelection();
		} else if (m_bImportOnly) {
			m_baseCCLabelPart.getTextWithLabelsPart().setFocusAndSelection();
		} else {
			m_baseCCBranchPart.getTextWithLabelsPart().setFocus();
		}
		m_bErrorOccurred = true;
		setPageComplete(false);
		setErrorMsg(except.getLocalizedMessage());
		MessageController.logError(except);
	}

	/**
	 * This checks only that the required field for the current mode is non-empty. Selector syntax
	 * is checked separately by allFieldsPassValidation.
	 */
	private boolean areAllRequiredFieldsCompleted()
	{
	    if (!isPageInitialized()) {
	        return false;
	    }
	    boolean bUcmEnabled = m_ucmButton.getSelection();
	    if (bUcmEnabled)
	    {
	        if (TextWithLabelsPart.isStringEmpty(m_ucmStreamPart.getTextWithLabelsPart().getTextContents()))
	        {
	                return false;
	        };
	    }
	    else
	    {
	        if (m_bImportOnly)
	        {
	            if (TextWithLabelsPart.isStringEmpty(m_baseCCLabelPart.getTextWithLabelsPart().getTextContents()))
	            {
	                return false;
	            };
	        }
	        else
	        {
	            if (TextWithLabelsPart.isStringEmpty(m_baseCCBranchPart.getTextWithLabelsPart().getTextContents()))
	            {
	                return false;
	            };
	        }
	    }
	    return true;
	}

    /**
     * All checks report false or incomplete until the UCM text control exists and is valid.
     */
    private boolean isPageInitialized() {
        return m_ucmStreamPart.getTextWithLabelsPart().isValidControl(TextWithLabelsPart.getTextEnum());
    }

	/**
	 * With no previous page, the Back button stays disabled on this page.
	 */
	public IWizardPage getPreviousPage() {
		return null;
	}


    /**
     * The following constant defines how far the UCM Stream Selector widget should be indented from the left side (in pixels)
     */
    private static final int INDENT_PIXELS = 20;

    /**
     * Every control spans this single column.
     */
    private static final int NUM_COLUMNS = 1;

    private static final String TEXT_DESCRIPTION = Messages.ClearCaseInfoPage_CC_INFO_PAGE_DESCRIPTION;

}
