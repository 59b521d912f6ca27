package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.DatasetTools;

import java.util.List;
import java.util.stream.Collectors;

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
 * Generates a language dataset dialog.
 * 
 */
public class LanguageDatasetDialog extends NarrowTitleAreaDialog {

	/**
	 * Minimum dialog size in dialog units, passed to NarrowTitleAreaDialog as its minimum width
	 * and height.
	 */
	private final static int MinimumDialogW = 320;
	private final static int MinimumDialogH = 80;

	private final static int SWG_WIDTH_FIELD = 320;
	private final static int SWG_WIDTH_LABEL = 140;

	/** label for the Z Folder check button */
	final private static String zFolderLabel = Messages.LanguageDataset_Dialog_Label_ZFolder;
	final private static String datasetLabel = Messages.LanguageDataset_Dialog_Label_Dataset;
	final private static String existingLabel = Messages.LanguageDataset_Dialog_Label_Existing;

	/**
	 * The language dataset object.
	 */
	final private IImporterDataset languageDataset;
	/**
	 * Other datasets to check for duplicate names. The one being edited is left out, so keeping
	 * its current name is not reported as a duplicate.
	 */
	final private List<IImporterDataset> languageDatasets;
	final private boolean zFolderSupported;
	final private Shell parentShell;

	/** title of the dialog */
	final private String title;

	private final DialogTextItem dataset = new DialogTextItem();
	private final DialogButtonItem zFolder = new DialogButtonItem();
	private final DialogButtonItem existing = new DialogButtonItem();

	/**
	 * Creates a new language dataset dialog.
	 * 
	 * @param parentShell
	 *            The parent shell to hang the dialog on.
	 * @param original
	 *            The language dataset to be displayed.
	 * @param languageDatasets
	 *            The language datasets used to detect duplicates.
	 * @param title
	 *            The title to apply to the dialog.
	 */
	public LanguageDatasetDialog(final Shell parentShell, final IImporterDataset original,
			final List<IImporterDataset> languageDatasets, final String title) {
		this(parentShell, original, languageDatasets, title, true);
	}

	/**
	 * Creates a new language dataset dialog.
	 * 
	 * @param parentShell
	 *            The parent shell to hang the dialog on.
	 * @param original
	 *            The language dataset to be displayed.
	 * @param languageDatasets
	 *            The language datasets used to detect duplicates.
	 * @param title
	 *            The title to apply to the dialog.
	 * @param zFolderSupported
	 *            Whether or not Z folder operation is supported
	 */
	public LanguageDatasetDialog(final Shell parentShell, final IImporterDataset original,
			final List<IImporterDataset> languageDatasets, final String title, final boolean zFolderSupported) {
		super(parentShell, MinimumDialogW, MinimumDialogH);
		this.parentShell = parentShell;

		// All edits go to the object returned by copy, not to original. getDialogObject hands back
		// that object, so the caller decides whether to apply it.
		this.languageDataset = original.copy(original);
		// Every entry equal to original is dropped, not just the first one.
		this.languageDatasets = languageDatasets.stream().filter(langDef -> !langDef.equals(original))//
				.collect(Collectors.toList());
		this.title = title;
		this.zFolderSupported = zFolderSupported;
	}

	/*
	 * see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);

		shell.setText(title);
	}

	/**
	 * Builds the dialog user interface.
	 * 
	 * @param parent
	 *            the parent control to hang the dialog user interface on.
	 * @return the composite containing the dialog user interface.
	 */
	/*
	 * see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		FormToolkit toolkit = new FormToolkit(Display.getDefault());
		toolkit.setBackground(null);

		/* Create a composite to contain our content */
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		setTitle(title);
		if (zFolderSupported) {
			setMessage(Messages.LanguageDataset_Dialog_Title_Message);
		} else {
			setMessage(Messages.LanguageDataset_Dialog_Title_Message_NoZ);
		}

		/* ---------------------------------------------------------------- */

		Composite itemComposite = new Composite(composite, SWT.NONE);

		final GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 5;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 8;

		itemComposite.setLayout(gridLayout);
		itemComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		dataset.create(itemComposite, datasetLabel, languageDataset.getDataset(), SWG_WIDTH_LABEL, SWG_WIDTH_FIELD);
		// Add the constraints.
		dataset.item.addVerifyListener(new VerifyListener() {
			public void verifyText(final VerifyEvent event) {
				String current = dataset.item.getText();
				// Formats the text as if the typed characters were added at the end, then keeps
				// only what lies past the current text. Any change the formatter makes to
				// characters already present is discarded. getFormattedName must return at least
				// current.length() characters, or substring throws.
				event.text = DatasetTools.getFormattedName(current + event.text).substring(current.length());
			}
		});

		dataset.item.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent event) {
				// The model follows every keystroke, trimmed. An edit clears any error shown by a
				// previous OK press.
				languageDataset.setDataset(dataset.item.getText().trim());
				setItemMessage(dataset.deco, null);
			}
		});

		dataset.item.addHelpListener(new HelpListener() {
			public void helpRequested(final HelpEvent event) {
				MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION | SWT.OK);
				helpDialog.setText(Messages.LanguageDataset_Dialog_HelpLbl_Dataset);
				helpDialog.setMessage(Messages.LanguageDataset_Dialog_HelpTxt_Dataset);
				helpDialog.open();
			}
		});

		if (zFolderSupported) {
			// zFolder and existing are exclusive. Selecting either one sets the two model flags to
			// opposite values and mirrors the other button. SWT does not fire a selection event
			// for setSelection, so the two listeners do not call each other.
			zFolder.create(itemComposite, zFolderLabel, languageDataset.iszFolder(), SWG_WIDTH_LABEL, 1);
			zFolder.item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					languageDataset.setzFolder(zFolder.item.getSelection());
					languageDataset.setExisting(!zFolder.item.getSelection());

					existing.item.setSelection(languageDataset.isExisting());

					setItemMessage(zFolder.deco, null);
				}
			});

			zFolder.item.addHelpListener(new HelpListener() {
				public void helpRequested(final HelpEvent event) {
					MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION | SWT.OK);
					helpDialog.setText(Messages.LanguageDataset_Dialog_HelpLbl_ZFolder);
					helpDialog.setMessage(Messages.LanguageDataset_Dialog_HelpTxt_ZFolder);
					helpDialog.open();
				}
			});

			GridTools.createPlaceholder(itemComposite);

			// Same exclusivity as the zFolder listener, seen from the other button.
			existing.create(itemComposite, existingLabel, languageDataset.isExisting(), SWG_WIDTH_LABEL, 1);
			existing.item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					languageDataset.setzFolder(!existing.item.getSelection());
					languageDataset.setExisting(existing.item.getSelection());

					zFolder.item.setSelection(languageDataset.iszFolder());

					setItemMessage(existing.deco, null);
				}
			});

			existing.item.addHelpListener(new HelpListener() {
				public void helpRequested(final HelpEvent event) {
					MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION | SWT.OK);
					helpDialog.setText(Messages.LanguageDataset_Dialog_HelpLbl_Existing);
					helpDialog.setMessage(Messages.LanguageDataset_Dialog_HelpTxt_Existing);
					helpDialog.open();
				}
			});
		}

		applyDialogFont(itemComposite);

		return composite;
	}

	/**
	 * Exact, case-sensitive match against the other datasets' names. The dataset being edited is
	 * never in this list.
	 */
	private boolean isDuplicateDataset(String dataset) {
		for (IImporterDataset languageDataset : languageDatasets) {
			if (languageDataset.getDataset().equals(dataset)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		/* Validate the input data. */
		boolean ok = true;

		// Checks run in order and only the first failure is shown. The dialog stays open until all
		// checks pass. The value checked is the trimmed model value, not the raw field text.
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

		if (ok) {
			super.okPressed();
		}
	}

	/**
	 * Provides a consistent way to set messages for our dialog's control
	 * decorations.
	 * 
	 * @param controlDecoration
	 *            is the control decoration.
	 * @param message
	 *            is the next message. The message can be null to clear the
	 *            current decoration.
	 */
	private void setItemMessage(final ControlDecoration controlDecoration, final String message) {
		// Does nothing when the decoration is null.
		if (controlDecoration != null) {
			if (message != null) {
				controlDecoration
						.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_ERROR").getImage()); //$NON-NLS-1$
				controlDecoration.setDescriptionText(message);
			} else {
				// The image is cleared between hide and show, so the decoration ends up shown with
				// no image.
				controlDecoration.hide();

				controlDecoration.setImage(null);

				controlDecoration.show();
			}
		}
	}

	/**
	 * Returns the modified language dataset.
	 * 
	 * @return The dialog object.
	 */
	public final IImporterDataset getDialogObject() {
		return languageDataset;
	}
}
