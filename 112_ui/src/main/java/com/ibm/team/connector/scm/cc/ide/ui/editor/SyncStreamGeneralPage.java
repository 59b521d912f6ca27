/*
 * Builds the general page of a synchronized-stream form editor: a status section, an
 * install-location section and, for import-only streams, an import-only section with no controls
 * of its own. The constructor takes the stream from a SyncStreamEditorInput. createFormContent
 * then builds the sections, registers the install-location text and button for busy disablement
 * and subscribes a change listener to the working copy. Through that listener, BUSY, STATUS and
 * INSTALL_LOCATION changes refresh the page. Typing in the install-location field writes back into
 * the working copy, and validation messages from the install-location part become editor errors.
 */
package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.InstallLocationPart;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This is the General Editor Page. It shows the status, the install location
 * and, for import-only streams, an import-only section.
 *
 */

public class SyncStreamGeneralPage extends SyncStreamAbstractPage implements InstallLocationPart.IHandleStatus{

	public static final String PAGE_ID = "com.ibm.team.connector.scm.cc.ide.ui.SyncStreamEditorPart.general"; //$NON-NLS-1$
	/**
	 * Taken from the editor input; decides whether the import-only section is shown and is handed
	 * to the InstallLocationPart.
	 */
	private final ISynchronizedStream m_syncStream;
	private Label m_statusLabel;
    private InstallLocationPart m_installLocPart;

	/**
	 * Rejects any editor input that is not a SyncStreamEditorInput with an
	 * IllegalArgumentException.
	 */
	public SyncStreamGeneralPage(FormEditor editor, SyncStreamWorkingCopy workingCopy) {
		super(editor, PAGE_ID, Messages.SyncStreamGeneralPage_GENERAL_PAGE_TITLE, workingCopy);
		IEditorInput input = editor.getEditorInput();
		// Stays null until createInstallSection runs, so setFocus and updateInstallLocation depend
		// on the form content already existing.
		m_installLocPart = null;
        if (input instanceof SyncStreamEditorInput) {
            SyncStreamEditorInput syncStreamEditorInput = (SyncStreamEditorInput) input;
            m_syncStream = syncStreamEditorInput.getSyncStream();
            return;
        }
        m_syncStream = null;
        throw new IllegalArgumentException(Messages.SyncStreamGeneralPage_BAD_EDITOR_INPUT_TYPE_EXCEPTION);
	}

	/**
	 * Copies the working copy's location into the text field only when isValidControl reports the
	 * text control as usable.
	 */
	private void updateInstallLocation(){
		if (m_installLocPart.getTextWithLabelsPart().isValidControl(TextWithLabelsPart.getTextEnum())) {
			m_installLocPart.getTextWithLabelsPart().setText(m_workingCopy.getInstallLocation());
		}
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// The body has two columns and every section spans one, so the status and install sections
		// share a row and the import-only section wraps to the next.
		Composite body = createCompositeFromForm(managedForm, 2);
		Control statusSection = createStatusSection(body);
		GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(statusSection);
		Control commonSection = createInstallSection(body);
		GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(commonSection);
		if (m_syncStream.isImportOnly()) {
			Control importOnlySection = createImportOnlySection(body);
			GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(importOnlySection);
		}
		// Depends on createInstallSection above having created m_installLocPart.
		registerControlForBusyDisablement(m_installLocPart.getTextWithLabelsPart().getTextControl());
		registerControlForBusyDisablement(m_installLocPart.getTextWithLabelsPart().getButtonControl());

		// Subscribed only after the sections exist, because the handlers write to m_statusLabel
		// and m_installLocPart.
		m_workingCopy.addListener(m_changeListener);
		// A working copy that was already busy before subscribing produced no BUSY event here, so
		// the enablement is applied once directly.
		if (m_workingCopy.isBusy())
			updateBusyEnablement();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(body,"com.ibm.team.connector.scm.cc.ide.ui.sync_stream_editor_general_page"); //$NON-NLS-1$
	}

	private Control createStatusSection(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		Section statusSection = createSection(toolkit, parent, ExpandableComposite.TITLE_BAR | ExpandableComposite.DESCRIPTION,
				Messages.SyncStreamGeneralPage_STATUS_SECTION_TITLE);
		statusSection.setDescription(Messages.SyncStreamGeneralPage_STATUS_SECTION_DESCRIPTION);
		Composite composite = createCompositeForSection(statusSection, toolkit, 2);
		// Initial text only; updateStatus refreshes it when STATUS changes.
		m_statusLabel = toolkit.createLabel(composite, m_workingCopy.getSyncStream().getStatusMsg(),SWT.WRAP);
		GridDataFactory.fillDefaults().align(4, 16777216).grab(true, false).hint(300, -1).applyTo(m_statusLabel);
		return statusSection;
	}

	private Control createInstallSection(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		Section installSection = createSection(toolkit, parent, ExpandableComposite.TITLE_BAR | ExpandableComposite.DESCRIPTION,
				Messages.SyncStreamGeneralPage_INSTALL_LOCATION_SECTION_TITLE);
		installSection.setDescription(Messages.SyncStreamGeneralPage_INSTALL_LOC_DESCRIPTION);
		Composite composite = createCompositeForSection(installSection, toolkit, 3);

		// Passing this as the status handler routes the part's validation messages to
		// handleStatusMessage.
		m_installLocPart = new InstallLocationPart(composite, toolkit, false, m_syncStream, 3, this);
		// Filled before the modify listener is attached, so the initial value is not written back
		// into the working copy.
		updateInstallLocation();

		m_installLocPart.getTextWithLabelsPart().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent modifyevent) {
				// Detached during the write so the INSTALL_LOCATION event does not run
				// updateInstallLocation, which would set the same text again and re-fire this
				// listener.
				m_workingCopy.removeListener(m_changeListener);
				m_workingCopy.setInstallLocation(m_installLocPart.getTextWithLabelsPart().getTextContents());
				m_workingCopy.addListener(m_changeListener);
			}
		});
		GridDataFactory.fillDefaults().align(4, 16777216).grab(true, false).hint(1, -1)
				.applyTo(m_installLocPart.getTextWithLabelsPart().getTextControl());

		return installSection;
	}

	/**
	 * Compares property constants by identity; each branch is checked on its own, so one event
	 * triggers only the refresh for its property.
	 */
	private IChangeListener<?, ?> m_changeListener = new IChangeListener<Object, Object>() {
		public void changed(Object source, Object property) {
			if (property == SyncStreamWorkingCopy.PROPERTY.BUSY) {
				updateBusyEnablement();
			}
			if (property == SyncStreamWorkingCopy.PROPERTY.STATUS) {
				updateStatus();
			}
			if (property == SyncStreamWorkingCopy.PROPERTY.INSTALL_LOCATION) {
				updateInstallLocation();
			}
		}
	};



	private void updateStatus() {
		m_statusLabel.setText(m_workingCopy.getSyncStream().getStatusMsg());
	}

	@Override
	public void setFocus() {
		m_installLocPart.getTextWithLabelsPart().setFocus();
	}

	/**
	 * A non-null message adds an INVALID_INSTALL_LOCATION error to the editor, and null removes
	 * it; the result is true in both cases.
	 */
	public boolean handleStatusMessage(String statusMsg) {
		if (null != statusMsg) {
			getSyncEditor().addErrorMsg(SyncStreamEditor.ERROR_CLASS.INVALID_INSTALL_LOCATION, statusMsg);
		} else {
			getSyncEditor().removeErrorMsg(SyncStreamEditor.ERROR_CLASS.INVALID_INSTALL_LOCATION);
		}
		return true;

	}

	/**
	 * Assumes the hosting editor is a SyncStreamEditor; any other editor causes a
	 * ClassCastException.
	 */
	private SyncStreamEditor getSyncEditor() {
		return (SyncStreamEditor) getEditor();
	}

	private Control createImportOnlySection(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		Section importOnlySection = createSection(toolkit, parent, ExpandableComposite.TITLE_BAR | ExpandableComposite.DESCRIPTION,
				Messages.SyncStreamGeneralPage_IMPORT_ONLY_SECTION_TITLE);
		importOnlySection.setDescription(Messages.SyncStreamGeneralPage_IMPORT_ONLY_SECTION_DESCRIPTION);
		// The one-column composite receives no children, so the section shows only its title and
		// description.
		createCompositeForSection(importOnlySection, toolkit, 1);
		return importOnlySection;

	}

}
