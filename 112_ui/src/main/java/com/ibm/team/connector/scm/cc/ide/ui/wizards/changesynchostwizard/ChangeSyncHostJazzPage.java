/*
 * Builds a wizard page that moves a synchronized stream's sync host to the machine the page runs
 * on. It collects the install location, the script location prefix, the sync user's password and
 * whether to start the engine later. Widgets are built in createControl, and their modify and
 * focus listeners call updateButtons. That makes the wizard container query isPageComplete, which
 * runs the three validators in order. Each validator returns a result and also sets or clears the
 * page's error message, with per-field flags hiding errors until a field has been edited or
 * validated once.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards.changesynchostwizard;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.connector.scm.cc.ide.ui.editor.JazzSyncUserIdPart;
import com.ibm.team.connector.scm.cc.ide.ui.editor.JazzSyncUserIdPwPart;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.InstallLocationPart;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.StartJBELaterCheckboxPart;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ChangeSyncHostJazzPage extends WizardPage implements
		InstallLocationPart.IHandleStatus {

	/**
	 * Stream that supplies the current sync host, the stored and default script prefixes, and is
	 * handed on to the install location and user id parts.
	 */
	private final ISynchronizedStream m_stream;

	private TextWithLabelsPart m_syncHostPart;

	/**
	 * Local host name read once at construction; it is both what the host field shows and what
	 * getNewSyncHostName returns, so the new sync host is always this machine.
	 */
	private final String m_currMachineName;

	private TextWithLabelsPart m_scriptLocationPrefixPart;

	private InstallLocationPart m_installLocPart;

	private JazzSyncUserIdPart m_syncUserIdPart;

	private JazzSyncUserIdPwPart m_syncUserIdPwPart;

	private Button m_startJBELaterCheckbox;

	/**
	 * Starts false, which is also the checkbox's initial state, and is kept in step by the
	 * checkbox's selection listener.
	 */
	private boolean m_bStartJBELater;

	/**
	 * Turns on install-location error messages; set when an edited location field loses focus or
	 * when a location passes validation while marked edited.
	 */
	private boolean m_bInstallLocValidatedOnce;

	/**
	 * Set by the first script location that passes, including the check made during createControl;
	 * until then a failing location returns false without showing any error.
	 */
	private boolean m_bScriptValidatedOnce;

	/**
	 * Set once a non-empty password has been seen, so the initially empty field shows no error but
	 * clearing it later shows the must-enter error.
	 */
	private boolean m_bPasswordValidatedOnce;

	/**
	 * Starts true, so the first focus loss on the install location enables its errors even if
	 * nothing was typed.
	 */
	private boolean m_bInstallLocEdited;

	private static final int NUM_COLUMNS = 2;

	private static final int NUM_GROUP_COLUMNS = 2;
	
	private static final String DESCRIPTION_TEXT = Messages.ChangeSyncHostJazzPage_CHANGE_SYNC_HOST_WIZARD_PAGE_DESCRIPTION;

	public ChangeSyncHostJazzPage(String pageName, String title,
			ImageDescriptor titleImage, ISynchronizedStream stream) {
		super(pageName, title, titleImage);
		m_stream = stream;
		setDescription(DESCRIPTION_TEXT);
		m_bStartJBELater = false;
		m_bInstallLocValidatedOnce = false;
		m_bScriptValidatedOnce = false;
		m_bPasswordValidatedOnce = false;
		m_bInstallLocEdited = true;

		// Store the name of the current machine.
		m_currMachineName = InteropPlugin.getLocalHost();

		// Set page to incomplete.
		setPageComplete(false);
	}

	public void createControl(Composite parent) {

		// Create the main composite for this wizard page.
		Composite composite = new Composite(parent, SWT.NONE);
		// Computes font metrics from the composite so dialog-unit conversions are available to the
		// page.
		initializeDialogUnits(composite);

		FormToolkit toolkit = new DefaultSwtToolkit(Display.getCurrent());

		// Create the area for specifying the new the sync host.
		String currSyncHostName = m_stream.getSyncHostMachineName();
		// This comparison drives two differences below: a notice naming the old host when the
		// hosts differ, and an informational dialog when they match.
		boolean bCurrHostIsSyncHost = m_currMachineName
				.equals(currSyncHostName);

		if (!bCurrHostIsSyncHost) {
			Label label = toolkit
					.createLabel(
							composite,
							NLS
									.bind(
											Messages.ChangeSyncHostJazzPage_SYNC_ENGINE_PROCESS_STOPPED_MESSAGE_LABEL,
											currSyncHostName), SWT.WRAP);
			GridDataFactory.fillDefaults().grab(true, false)
					.span(NUM_COLUMNS, 1).applyTo(label);
		}

		// Example: on machine "hostA" that is already the sync host, the field shows the
		// annotation message with "hostA" bound into it; on any other machine it shows just
		// "hostA". The text is display only; getNewSyncHostName returns the plain name.
		String seedText = bCurrHostIsSyncHost ? NLS
				.bind(
						Messages.ChangeSyncHostJazzPage_CURR_MACHINE_IS_SYNC_HOST_ANNOTATION,
						m_currMachineName) : m_currMachineName;
		m_syncHostPart = new TextWithLabelsPart(
				composite,
				Messages.ChangeSyncHostJazzPage_NEW_SYNC_HOST_MACHINE_LABEL, seedText,
				Messages.ChangeSyncHostJazzPage_NEW_SYNC_HOST_MACHINE_TOOLTIP);
		GridDataFactory
				.fillDefaults()
				.span(NUM_COLUMNS, 1)
				.applyTo(
						m_syncHostPart
								.getControl(TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL));
		GridDataFactory.fillDefaults().grab(true, false).span(NUM_COLUMNS, 1)
				.applyTo(
						m_syncHostPart
								.getControl(TextWithLabelsPart
										.getTextEnum()));
		// Read-only because the new host is fixed to the local machine.
		m_syncHostPart.disableTextControl();

		Group group = new Group(composite, SWT.NONE);
		group
				.setText(Messages.ChangeSyncHostJazzPage_INSTALL_SCRIPT_GROUPBOX);
		GridDataFactory.fillDefaults().grab(true, false).span(NUM_COLUMNS, 1)
				.applyTo(group);

		// Save the location for CC Interop on the new sync host.
		m_installLocPart = new InstallLocationPart(
				group, toolkit, true, m_stream, 2, this);
		// Any edit marks the location edited and asks the container to re-check completion, which
		// reruns validation and may show an error.
		m_installLocPart.getTextWithLabelsPart().addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent arg0) {
						m_bInstallLocEdited = true;
						updateButtons();
					}
				});
		m_installLocPart.getTextWithLabelsPart().addFocusListener(
				new FocusAdapter() {
					public void focusLost(FocusEvent e) {
						// Once an edited install location loses focus,
						// turn on error messages for it.
						if (m_bInstallLocEdited) {
							m_bInstallLocValidatedOnce = true;
						}
						updateButtons();
					}
				}, TextWithLabelsPart.getTextEnum());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				m_installLocPart.getTextWithLabelsPart().getControl(
						TextWithLabelsPart.getTextEnum()));

		// Use the stream's script location prefix if it is valid, otherwise
		// fall back to the default prefix.
		String currScriptLocPrefix = m_stream.getScriptLocationPrefix();
		// Checked while m_bScriptValidatedOnce is still false, so a failing stream prefix is
		// replaced silently and the default prefix is not checked; a passing one sets the flag, so
		// later bad edits show an error at once.
		if (!validateScriptLocation(currScriptLocPrefix)) {
			currScriptLocPrefix = m_stream.getDefaultScriptLocationPrefix();
		}

		m_scriptLocationPrefixPart = new TextWithLabelsPart(group, toolkit,
				Messages.ChangeSyncHostJazzPage_SCRIPT_LOCATION_LABEL, currScriptLocPrefix, Messages.ChangeSyncHostJazzPage_SCRIPT_LOCATION_TOOLTIP,
				false, Messages.ChangeSyncHostJazzPage_SCRIPT_LOCATION_FORMAT_LABEL);

		m_scriptLocationPrefixPart.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				updateButtons();
			}
		});

		GridDataFactory
				.fillDefaults()
				.grab(true, false)
				.span(NUM_COLUMNS, 1)
				.applyTo(
						m_scriptLocationPrefixPart
								.getControl(TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL));
		GridDataFactory.fillDefaults().grab(true, false).span(NUM_COLUMNS, 1)
				.applyTo(
						m_scriptLocationPrefixPart
								.getControl(TextWithLabelsPart
										.getTextEnum()));
		GridDataFactory
				.fillDefaults()
				.span(NUM_COLUMNS, 1)
				.applyTo(
						m_scriptLocationPrefixPart
								.getControl(TextWithLabelsPart.ControlsEnum.SECOND_LABEL_CONTROL));

		// Runs after all children of the group exist, since generateLayout supplies grid data only
		// for children that are present and have none.
		GridLayoutFactory.fillDefaults().numColumns(NUM_GROUP_COLUMNS).extendedMargins(
				LayoutConstants2.getGroupMargins()).generateLayout(group);

		// Create the sync user area.
		group = new Group(composite, SWT.NONE);
		group.setText(Messages.ChangeSyncHostJazzPage_SYNC_USER_GROUPBOX);
		GridDataFactory.fillDefaults().grab(true, false).span(NUM_COLUMNS, 1)
				.applyTo(group);

		m_syncUserIdPart = new JazzSyncUserIdPart(group, toolkit, null, m_stream);

		m_syncUserIdPwPart = new JazzSyncUserIdPwPart(group, toolkit);
		m_syncUserIdPwPart.getTextWithLabelsPart().addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent arg0) {
						updateButtons();
					}
				});

		GridLayoutFactory.fillDefaults().numColumns(NUM_GROUP_COLUMNS).extendedMargins(
				LayoutConstants2.getGroupMargins()).generateLayout(group);

		setControl(composite);
		Dialog.applyDialogFont(composite);
		GridLayoutFactory
				.fillDefaults()
				.numColumns(NUM_COLUMNS)
				.extendedMargins(
						LayoutConstants2.getWizardPageMargins())
				.generateLayout(composite);

		m_startJBELaterCheckbox = new StartJBELaterCheckboxPart(
				composite, toolkit, m_bStartJBELater).getButton();
		m_startJBELaterCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Keeps the field current so getStartJBELater reports the latest choice.
				m_bStartJBELater = m_startJBELaterCheckbox.getSelection();
			}
		});

		// If the current machine is already the sync host, inform the user
		// before moving the focus.
		if (m_currMachineName.equals(currSyncHostName)) {
			// asyncExec defers the dialog until current event handling ends, letting the page
			// appear first; openInformation blocks, so focus moves only after the dialog is
			// closed.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog
							.openInformation(
									getShell(),
									Messages.ChangeSyncHostJazzPage_CHANGE_SYNC_HOST_INFORMATIONAL_DIALOG_TITLE,
									Messages.ChangeSyncHostJazzPage_CHANGE_SYNC_HOST_INFORMATIONAL_DIALOG_MESSAGE);
					putFocusInEmptyField();
				}
			});
		} else {
			// Set the focus to the first empty field.
			putFocusInEmptyField();
		}

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				"com.ibm.team.connector.scm.cc.ide.ui.jazz_change_sync_host_page"); //$NON-NLS-1$

	}

	/**
	 * Focuses the first empty field in page order: install location, then script prefix, then
	 * password. The user id is not considered, and if none is empty, focus is left where it is.
	 */
	private void putFocusInEmptyField() {
		if (TextWithLabelsPart.isStringEmpty(m_installLocPart
				.getTextWithLabelsPart().getTextContents())) {
			// Set the focus to the install loc if it is empty.
			m_installLocPart.getTextWithLabelsPart().setFocus();
		} else if (TextWithLabelsPart
				.isStringEmpty(m_scriptLocationPrefixPart.getTextContents())) {
			// Set the focus to the script prefix loc if it is empty.
			m_scriptLocationPrefixPart.setFocus();
		} else if (TextWithLabelsPart.isStringEmpty(m_syncUserIdPwPart
				.getTextWithLabelsPart().getTextContents())) {
			m_syncUserIdPwPart.getTextWithLabelsPart().setFocus();
		}
	}

	/**
	 * Callback from InstallLocationPart: a status that isStringEmpty accepts clears the error and
	 * restores the description, and any other text becomes the error. Always returns false.
	 */
	@Override
	public boolean handleStatusMessage(String statusMsg) {

		if (TextWithLabelsPart.isStringEmpty(statusMsg)) {
			resetErrorMsg();
		} else {
			displayErrorMsg(statusMsg);
		}

		return false;
	}

	/**
	 * Computed from current field contents on every call instead of the flag from setPageComplete,
	 * so the constructor's setPageComplete(false) does not affect the result.
	 */
	@Override
	public boolean isPageComplete() {
		return allFieldsValidated();
	}

	/**
	 * Requires the page to be in a container; the container then calls isPageComplete and
	 * canFinish, which is what triggers validation and error display.
	 */
	private void updateButtons() {
		getContainer().updateButtons();

	}

	/**
	 * Order matters with short-circuit evaluation: the first failing validator leaves its error
	 * shown and later ones do not run to clear it. Example: a bad install location plus an empty
	 * password shows only the install location error.
	 */
	private boolean allFieldsValidated() {
		if (validateInstallLocation()
				&& validateScriptLocation(m_scriptLocationPrefixPart
						.getTextContents()) && validateSyncUserPassword()) {
			return true;
		}
		return false;
	}

	private boolean validateInstallLocation() {

		// Only report an error once the install location has been edited and
		// validated before.
		String errMsg = m_installLocPart.validateInstallLoc(null);
		if (errMsg != null) {
			// The error is shown only when the field is both edited and already enabled for
			// errors; otherwise the page is just incomplete.
			if (m_bInstallLocValidatedOnce && m_bInstallLocEdited) {
				displayErrorMsg(errMsg);
			}
			return false;
		}
		// No error. We are ok to go.
		resetErrorMsg();
		if (m_bInstallLocEdited) {
			m_bInstallLocValidatedOnce = true;
		}
		return true;
	}

	private boolean validateScriptLocation(String scriptLoc) {

		// Does the folder exist, or can it be created in a writable parent?
		File scriptFolder = new File(scriptLoc);
		// An existing directory passes directly. Anything else passes if its parent exists and is
		// writable, so the folder could be created. Example: a missing "C:\scripts\new" under a
		// writable "C:\scripts" passes, while a bare relative name like "scripts" has a null
		// parent and fails.
		if (!scriptFolder.isDirectory() || !(scriptFolder.exists())) {
			File parentFile = scriptFolder.getParentFile();

			if ((parentFile == null) || !parentFile.exists()
					|| !parentFile.canWrite()) {

				if (m_bScriptValidatedOnce) {
					displayErrorMsg(Messages.ChangeSyncHostJazzPage_SCRIPT_LOC_NOT_EXIST_OR_NOT_WRITABLE_ERROR);
				}
				return false;
			}
		}
		m_bScriptValidatedOnce = true;
		resetErrorMsg();
		return true;
	}

	private void resetErrorMsg() {
		setErrorMessage(null);
		setMessage(DESCRIPTION_TEXT);
	}

	private void displayErrorMsg(String errMsg) {
		setMessage(null);
		setErrorMessage(errMsg);
	}

	/**
	 * Only emptiness is checked; the password's content is not verified here.
	 */
	private boolean validateSyncUserPassword() {
		if (m_syncUserIdPwPart.getTextWithLabelsPart().getTextContents()
				.length() > 0) {
			m_bPasswordValidatedOnce = true;
			resetErrorMsg();
			return true;
		}

		if (m_bPasswordValidatedOnce) {
			displayErrorMsg(Messages.ChangeSyncHostJazzPage_MUST_ENTER_PASSWORD_ERROR);
		}
		return false;
	}

	/**
	 * Always the local machine name read at construction, not the text shown in the field.
	 */
	public String getNewSyncHostName() {
		return m_currMachineName;
	}

	public String getInstallLocation() {
		return m_installLocPart.getTextWithLabelsPart().getTextContentsSafely();
	}

	public String getScriptPrefixLocation() {
		return m_scriptLocationPrefixPart.getTextContentsSafely();
	}

	public String getUserId() {
		return m_syncUserIdPart.getTextWithLabelsPart().getTextContentsSafely();
	}

	public String getUserIdPw() {
		return m_syncUserIdPwPart.getTextWithLabelsPart()
				.getTextContentsSafely();
	}

	/**
	 * Returns the mirrored field rather than reading the checkbox.
	 */
	public boolean getStartJBELater() {
		return m_bStartJBELater;
	}

}
