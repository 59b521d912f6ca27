package com.ibm.team.enterprise.smpe.ui.dialogs;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.utils.DatasetTools;

import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Edits a copy of a language dataset, so the caller's object is changed only if it adopts the
 * result of getDialogObject.
 */
public class LanguageDatasetDialog extends NarrowTitleAreaDialog {

	/** Original/Primary dataset */
	private final DialogTextItem dataset = new DialogTextItem();

	/** z/OS Folder button */
	private final DialogButtonItem zFolder = new DialogButtonItem();

	/** The language dataset */
	private final ILanguageDataset languageDataset;
	/**
	 * Existing datasets whose names the edited name must not repeat.
	 */
	private final List<ILanguageDataset> languageDatasets;

	/** The parent Shell. */
	private final Shell parentShell;

	/** The dialog's title */
	private final String title;

	/** The minimum width of this dialog. */
	private static final int MinimumDialogW = 320;
	/** The minimum height of this dialog. */
	private static final int MinimumDialogH = 80;

	/** Widths for various uses */
	private static final int SWG_WIDTH_FIELD = 320;
	private static final int SWG_WIDTH_LABEL = 120;

	private static final String zFolderLabel = Messages.LanguageDataset_Dialog_Label_ZFolder;
	private static final String datasetLabel = Messages.LanguageDataset_Dialog_Label_Dataset;
	private final boolean zFolderSupported;

	/**
	 * Create a dialog for editing a copy of a language dataset, with z/OS
	 * Folder support enabled.
	 * 
	 * @param parentShell
	 *            - the parent/calling shell
	 * @param original
	 *            - the language dataset
	 * @param languageds
	 *            - the language datasets (to validate dataset names aren't
	 *            duplicated)
	 * @param title
	 *            - the title for this dialog
	 */
	public LanguageDatasetDialog(Shell parentShell,
			final ILanguageDataset original,
			final List<ILanguageDataset> languageds, String title) {
		// z/OS Folder editing is enabled by default.
		this(parentShell, original, languageds, title, true);
	}

	/**
	 * Create a dialog for editing a copy of a language dataset.
	 * 
	 * @param parentShell
	 *            - the parent/calling shell
	 * @param original
	 *            - the language dataset
	 * @param languageds
	 *            - the language datasets (to validate dataset names aren't
	 *            duplicated)
	 * @param dialogTitle
	 *            - the title for this dialog
	 * @param supportsZFolder
	 *            - flag whether z/OS Folder is supported
	 */
	public LanguageDatasetDialog(Shell parentShell,
			final ILanguageDataset original,
			final List<ILanguageDataset> languageds, String dialogTitle,
			boolean supportsZFolder) {
		super(parentShell, MinimumDialogW, MinimumDialogH);
		this.parentShell = parentShell;
		// A copy is edited so that cancelling leaves the original dataset unchanged.
		this.languageDataset = original.copy(original);
		this.languageDatasets = languageds;
		this.title = dialogTitle;
		this.zFolderSupported = supportsZFolder;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final FormToolkit toolkit = new FormToolkit(Display.getDefault());
		toolkit.setBackground(null);
		// Set up the Object dialog widgets
		final Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		setTitle(title);
		setMessage(Messages.LanguageDataset_Dialog_Title_Message);
		final Composite itemComposite = new Composite(composite, SWT.NONE);
		final GridLayout itemLayout = new GridLayout(2, false);
		itemLayout.marginTop = 5;
		itemLayout.marginHeight = 0;
		itemLayout.horizontalSpacing = 8;
		itemComposite.setLayout(itemLayout);
		itemComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Dataset name
		dataset.create(itemComposite, datasetLabel,
				languageDataset.getDataset(), SWG_WIDTH_LABEL, SWG_WIDTH_FIELD);
		// Each keystroke is run through DatasetTools.getFormattedName on the whole text, and only
		// the part beyond the current text is inserted. This relies on the formatted name being at
		// least as long as the current text.
		dataset.item.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				final String current = dataset.item.getText();
				event.text = DatasetTools.getFormattedName(current + event.text).substring(
						current.length());
			}
		});
		dataset.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// Stored trimmed, so validation and the duplicate check see the name without
				// surrounding blanks.
				languageDataset.setDataset(dataset.item.getText().trim());
				// Any earlier error marker is cleared as soon as the name is edited.
				setItemMessage(dataset.deco, null);
			}
		});
		dataset.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				final MessageBox helpDialog = new MessageBox(parentShell,
						SWT.ICON_QUESTION | SWT.OK);
				helpDialog.setText(Messages.LanguageDataset_Dialog_HelpLbl_Dataset);
				helpDialog.setMessage(Messages.LanguageDataset_Dialog_HelpTxt_Dataset);
				helpDialog.open();
			}
		});

		// Without support the checkbox is never created, and the copy keeps whatever zFolder flag
		// it had.
		if (zFolderSupported) {
			// z/OS Folder
			zFolder.create(itemComposite, zFolderLabel,
					Boolean.valueOf(languageDataset.iszFolder()),
					SWG_WIDTH_LABEL, SWG_WIDTH_FIELD);
			zFolder.item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					languageDataset.setzFolder(zFolder.item.getSelection());
					setItemMessage(zFolder.deco, null);
				}
			});
			zFolder.item.addHelpListener(new HelpListener() {
				public void helpRequested(HelpEvent event) {
					final MessageBox helpDialog = new MessageBox(parentShell,
							SWT.ICON_QUESTION | SWT.OK);
					helpDialog.setText(Messages.LanguageDataset_Dialog_HelpLbl_ZFolder);
					helpDialog.setMessage(Messages.LanguageDataset_Dialog_HelpTxt_ZFolder);
					helpDialog.open();
				}
			});
		}

		applyDialogFont(itemComposite);
		return composite;
	}

	/**
	 * Exact, case-sensitive match against every dataset in the list.
	 */
	private boolean isDuplicateDataset(String dataset) {
		for (ILanguageDataset languageDataset : languageDatasets) {
			if (languageDataset.getDataset().equals(dataset)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void okPressed() {
		// Validate
		boolean ok = true;
		// The checks run in order: required, then name format, then duplicate. Only the first
		// failure is shown.
		if (!Verification.isNonBlank(languageDataset.getDataset())) {
			setItemMessage(dataset.deco, Messages.LanguageDataset_Dialog_Error_Required_Dataset);
			ok = false;
		} else if (!Verification.isDatasetName(languageDataset.getDataset())) {
			setItemMessage(dataset.deco, Messages.LanguageDataset_Dialog_Error_ZDataset_Dataset);
			ok = false;
		} else if (isDuplicateDataset(languageDataset.getDataset())) {
			setItemMessage(dataset.deco, Messages.LanguageDataset_Dialog_Error_Original_Dataset);
			ok = false;
		} else {
			setItemMessage(dataset.deco, null);
		}

		// On any failure the dialog stays open with the error marker shown.
		if (ok) {
			super.okPressed();
		}
	}

	/**
	 * Set a decorative control for the specified item with the specified
	 * message.
	 * 
	 * @param controlDecoration
	 *            : The decoration for which the message should be set.
	 * @param message
	 *            : The message or null to show no message with this control.
	 */
	private void setItemMessage(ControlDecoration controlDecoration,
			final String message) {
		// A null decoration is ignored, so callers need not check whether the field exists.
		if (controlDecoration == null) {
			return;
		}
		if (message != null) {
			// Show the error image with the message
			controlDecoration.setImage(FieldDecorationRegistry.getDefault()
					.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
					.getImage());

			controlDecoration.setDescriptionText(message);
		} else {
			// Clear the decoration image
			controlDecoration.hide();
			controlDecoration.setImage(null);
			controlDecoration.show();
		}

	}

	/**
	 * Get the dialog object
	 * 
	 * @return the edited language dataset
	 */
	public final ILanguageDataset getDialogObject() {
		// Returns the edited copy even after Cancel; callers decide from the dialog's return code
		// whether to use it.
		return this.languageDataset;
	}
}
