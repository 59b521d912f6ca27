/*
 * Drives a JFace dialog that adds or edits one build result attachment, which is either a local
 * file or a URL link. Factory methods pick an add or edit constructor, and each stores "original"
 * values next to working copies. The open method may first show a native file chooser. Building
 * the widgets then wires modify and selection listeners that write user edits into the working
 * fields and enable or disable OK. Callers read the working fields through the getters and compare
 * them with the originals through isDirty once the dialog closes.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.SortedMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Dialog to add or edit a file or link as a build result attachment.
 *
 */
public class BuildResultAttachmentFileDialog extends Dialog {

	// widgets
	protected Section fAdvancedSection;
	/**
	 * Shows the current validation error, or an empty string when the input is valid; each
	 * validate method overwrites it.
	 */
	protected Label fErrorMessageLabel;
	protected Text fComponentNameText;
	protected Text fContentTypeText;
	/**
	 * Created only for files, as are the content type text and the advanced section; for links
	 * these fields stay null.
	 */
	protected Combo fCharacterEncodingDropdown;
	protected Text fFileNameText;
	protected Text fFileDescriptionText;

	// data models
	protected String fOriginalFilePath;
	protected String fOriginalFileDescription;
	protected String fOriginalComponentName;
	protected String fOriginalContentType;
	protected String fOriginalCharacterEncoding;

	/**
	 * Working copies of the original values. The listeners and validators update them while the
	 * dialog is open, and the getters return them.
	 */
	protected String fFilePath;
	protected String fFileDescription;
	protected String fComponentName;
	protected String fContentType;
	protected String fCharacterEncoding;
	/**
	 * Names of all charsets the JVM supports. It is static, so it is filled on the first file
	 * dialog and shared by every later instance. The names come out in the sorted key order of
	 * Charset.availableCharsets.
	 */
	protected static String[] fAvailableCharacterSets;
	/**
	 * Set only when a file the user picked is found to exist; isDirty uses it for files in place
	 * of comparing paths.
	 */
	protected boolean fFilePathChanged = false;

	protected boolean fIsLink;
	protected boolean fIsAdd;
	/**
	 * When true for an edited file, the content type and encoding controls start disabled. A newly
	 * picked existing file resets it to false.
	 */
	protected boolean fIsFileSaved;

	protected Button fBrowseButton;

	/**
	 * Create a dialog for adding a file to a build result.
	 *
	 * @param parentShell parent shell for this dialog.
	 * @param componentName component name for new file.
	 * @return new dialog instance.
	 */
	public static BuildResultAttachmentFileDialog createAddFileDialog(Shell parentShell, String componentName) {
		return new BuildResultAttachmentFileDialog(parentShell, componentName, false);
	}

	/**
	 * Create a dialog for adding a URL link to a build result.
	 *
	 * @param parentShell parent shell for this dialog.
	 * @param componentName component name for new link.
	 * @return new dialog instance.
	 */
	public static BuildResultAttachmentFileDialog createAddLinkDialog(Shell parentShell, String componentName) {
		return new BuildResultAttachmentFileDialog(parentShell, componentName, true);
	}

	/**
	 * Create a dialog for editing a build result file.
	 *
	 * @param parentShell parent shell for this dialog.
	 * @param itemName path of original file.
	 * @param originalDescription description of the file.
	 * @return new dialog instance.
	 */
	public static BuildResultAttachmentFileDialog createEditFileDialog(Shell parentShell, String itemName, String originalDescription, String componentName,
			String contentType, String characterEncoding, boolean isSaved) {
		return new BuildResultAttachmentFileDialog(parentShell, itemName, originalDescription, componentName, contentType, characterEncoding, false,
				isSaved);
	}
	/**
	 * Create a dialog for editing a build result URL link.
	 *
	 * @param parentShell parent shell for this dialog.
	 * @param linkURL link internet address.
	 * @param linkDescription link description.
	 * @return new dialog instance.
	 */
	public static BuildResultAttachmentFileDialog createEditLinkDialog(Shell parentShell, String linkURL, String linkDescription, String componentName) {
		// Links have no content type or encoding, so both are passed as null and become empty
		// strings. Links are always treated as saved.
		return new BuildResultAttachmentFileDialog(parentShell, linkURL, linkDescription, componentName, null, null, true, true);
	}

	/**
	 * Create a dialog for adding or editing a file or link. Dialog prompts for any missing information.
	 *
	 * @param isSaved whether the file has already been saved.
	 *
	 * @param isLink whether this build result item is a URL. false if it is a file.
	 */
	protected BuildResultAttachmentFileDialog(Shell parentShell, String filePath, String fileDescription, String componentName, String contentType,
			String characterEncoding, boolean isLink, boolean isSaved) {
		super(parentShell);
		ValidationHelper.validateNotNull("parentShell", parentShell); //$NON-NLS-1$
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Null arguments become empty strings, so the equals calls in isDirty and the length
		// checks in open never see null.
		fOriginalFilePath = filePath == null ? "" : filePath; //$NON-NLS-1$
		fFilePath = fOriginalFilePath;
		fOriginalFileDescription = fileDescription == null ? "" : fileDescription; //$NON-NLS-1$
		fFileDescription = fOriginalFileDescription;
		fOriginalComponentName = componentName == null ? "" : componentName; //$NON-NLS-1$
		fComponentName = fOriginalComponentName;
		fOriginalContentType = contentType == null? "" : contentType; //$NON-NLS-1$
		fContentType = fOriginalContentType;
		fOriginalCharacterEncoding = characterEncoding == null? "" : characterEncoding; //$NON-NLS-1$
		fCharacterEncoding = fOriginalCharacterEncoding;
		fIsLink = isLink;
		fIsFileSaved = isSaved;
		fIsAdd = false;

	}

	/**
	 * Add mode starts every value empty except the component name; open then prompts for a file
	 * when this is not a link.
	 */
	protected BuildResultAttachmentFileDialog(Shell parentShell, String componentName, boolean isLink) {
		super(parentShell);
		ValidationHelper.validateNotNull("parentShell", parentShell); //$NON-NLS-1$
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fFilePath = ""; //$NON-NLS-1$
		fOriginalFilePath = ""; //$NON-NLS-1$
		fFileDescription = ""; //$NON-NLS-1$
		fOriginalFileDescription = ""; //$NON-NLS-1$
		fOriginalComponentName = componentName == null ? "" : componentName;  //$NON-NLS-1$
		fComponentName = fOriginalComponentName;
		fContentType = "";  //$NON-NLS-1$
		fOriginalContentType = "";  //$NON-NLS-1$
		fCharacterEncoding = ""; //$NON-NLS-1$
		fOriginalCharacterEncoding = ""; //$NON-NLS-1$
		fIsLink = isLink;
		fIsFileSaved = false;
		fIsAdd = true;
	}

	public boolean isDirty() {
		// For a link, a changed URL string counts as a change. For a file, only a successfully
		// validated new pick counts, even if it has the same path as before.
		boolean filePathChanged = fIsLink ? !fOriginalFilePath.equals(fFilePath) : fFilePathChanged;
		if (filePathChanged || !fOriginalFileDescription.equals(fFileDescription) || !fOriginalComponentName.equals(fComponentName)
				|| !fOriginalContentType.equals(fContentType) || !fOriginalCharacterEncoding.equals(fCharacterEncoding)) {
			return true;
		}
		return false;
	}

	public boolean isFilePathChanged() {
		return fFilePathChanged;
	}
	/**
	 * @return build result file item's path.
	 */
	public String getFilePath() {
		return fFilePath;
	}

	/**
	 * @return build result file item's description.
	 */
	public String getFileDescription() {
		return fFileDescription;
	}

	/**
	 * @return build result file item's component name.
	 */
	public String getComponentName() {
		return fComponentName;
	}

	/**
	 * @return content type for file or url
	 */
	public String getContentType() {
		return fContentType;
	}

	/**
	 * @return character encoding for file
	 */
	public String getCharacterEncoding() {
		return fCharacterEncoding;
	}

	@Override
	public int open() {
		// An empty original path for a file means nothing has been chosen yet. The native chooser
		// runs before the dialog is built, and cancelling it cancels the whole dialog without
		// showing it.
		if (!fIsLink && fOriginalFilePath.length() == 0) {
			String filePath = promptUserForFile();
			if (filePath == null) {
				return CANCEL;
			} else {
				fFilePath = filePath;
			}
		}
		return super.open();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The super call creates the OK button, which must exist before the validators below
		// enable or disable it. The dialog area, and so every widget they touch, is built earlier
		// by Dialog.
		super.createButtonsForButtonBar(parent);
		if (fIsLink) {
			// Uses the original URL because no text has been typed yet: a new link starts with OK
			// disabled, and an edited link with a non-blank URL starts enabled.
			getButton(OK).setEnabled(fOriginalFilePath.trim().length() != 0);
		} else {
			if (fIsAdd) {
				// Runs the full file check on the path picked in open. This fills the name field,
				// sets the content type from the name, and marks the path as changed.
				validateFileName(fFilePath);	// refresh content type UI for initial file name that we prompted user for in open()
			} else {
				// For an edited file, the controls are enabled only if it is not saved yet. The
				// stored content type and encoding are kept rather than recomputed.
				updateContentTypeAndCharacterEncoding(!fIsFileSaved, false); // refresh content type and character encoding UI for initial saved file or not saved yet
			}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite dialogComposite = (Composite) super.createDialogArea(parent);

		// dialog prompt
		String message = fIsLink ? BuildUIDialogMessages.BuildResultAttachmentFileDialog_ADD_LINK_MESSAGE : BuildUIDialogMessages.BuildResultAttachmentFileDialog_ADD_FILE_MESSAGE;
		Label label = new Label(dialogComposite, SWT.NONE);
		label.setText(message);

		// error message at top of dialog, under prompt
		fErrorMessageLabel = new Label(dialogComposite, SWT.NONE);
		fErrorMessageLabel.setForeground(JFaceColors.getErrorText(dialogComposite.getDisplay()));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fErrorMessageLabel);

		// main composite for main & advanced options - 3 horizontal spaces
		Composite optionsComposite = new Composite(dialogComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(optionsComposite);
		GridDataFactory.fillDefaults().applyTo(optionsComposite);
		String fileOrLinkLabel = fIsLink ? BuildUIDialogMessages.BuildResultAttachmentFileDialog_LINK_URL_LABEL : BuildUIDialogMessages.BuildResultAttachmentFileDialog_FILE_NAME_LABEL;
		// For files only the last path segment is shown; the full path lives in fFilePath.
		String fileOrLinkName = fIsLink ? fOriginalFilePath : (new File(fOriginalFilePath)).getName();
		fFileNameText = createText(optionsComposite, fileOrLinkLabel, fileOrLinkName, fIsLink ? 2 : 1);
		// Files are read-only here and change only through Browse, so the name-text listener below
		// is registered only for links.
		fFileNameText.setEditable(fIsLink);
		// browse button is only added for files, not links
		if (!fIsLink) {
			fBrowseButton = new Button(optionsComposite, SWT.NONE);
			fBrowseButton.setText(BuildUIDialogMessages.BuildResultAttachmentFileDialog_BROWSE_BUTTON_LABEL);
			fBrowseButton.addSelectionListener(getBrowseButtonSelectionListener());
		}
		fFileDescriptionText = createText(optionsComposite, BuildUIDialogMessages.DESCRIPTION_LABEL, fOriginalFileDescription, 2);
		fComponentNameText = createText(optionsComposite, BuildUIDialogMessages.BuildResultAttachmentFileDialog_COMPONENT_NAME_LABEL, fOriginalComponentName, 2);
		// advance options section is only added for files, not links
		if(!fIsLink) {
			fAdvancedSection = new Section(dialogComposite, Section.COMPACT | Section.CLIENT_INDENT | Section.TWISTIE);
			GridLayoutFactory.fillDefaults().applyTo(fAdvancedSection);
			GridDataFactory.fillDefaults().indent(0, 10).grab(true, true).applyTo(fAdvancedSection);
			fAdvancedSection.setText(BuildUIDialogMessages.BuildResultAttachmentFileDialog_ADVANCED_OPTIONS);

			Composite advancedComposite = new Composite(fAdvancedSection, SWT.NONE);
			GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 10, 0).numColumns(3).applyTo(advancedComposite);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(advancedComposite);
			fAdvancedSection.setClient(advancedComposite);
			fAdvancedSection.addExpansionListener(new ExpansionAdapter() {
				@Override
				public void expansionStateChanged(ExpansionEvent e) {
					handleExpansionStateChanged();
				}
			});

			fContentTypeText = createText(advancedComposite, BuildUIDialogMessages.BuildResultAttachmentFileDialog_CONTENT_TYPE_LABEL, fOriginalContentType, 2);
			fContentTypeText.setToolTipText(BuildUIDialogMessages.BuildResultAttachmentFileDialog_CONTENT_TYPE_TOOLTIP);
			// The charset list is built lazily the first time a file dialog creates its widgets.
			if (fAvailableCharacterSets == null) {
				SortedMap<String, Charset> availableCharsets = Charset.availableCharsets();
				fAvailableCharacterSets = availableCharsets.keySet().toArray(new String[availableCharsets.size()]);
			}
			fCharacterEncodingDropdown = createDropdown(advancedComposite, BuildUIDialogMessages.BuildResultAttachmentFileDialog_CHARACTER_ENCODING_LABEL,
					fOriginalCharacterEncoding, fAvailableCharacterSets, BuildUIDialogMessages.BuildResultAttachmentFileDialog_CHARACTER_ENCODING_TOOLTIP, 2);
			// These listeners are added after createText and createDropdown have set the initial
			// values. Filling in the original content type therefore does not reset the encoding,
			// and filling in the original encoding does not trigger validation.
			fContentTypeText.addModifyListener(getContentTypeModifiedListener());
			fCharacterEncodingDropdown.addModifyListener(getCharacterEncodingModifiedListener());
			fCharacterEncodingDropdown.addSelectionListener(getCharacterEncodingSelectionListener());
		} else {
			fFileNameText.addModifyListener(getFileNameModifiedListener());
		}
		fFileDescriptionText.addModifyListener(getDescriptionModifiedListener());
		fComponentNameText.addModifyListener(getComponentNameModifiedListener());

		applyDialogFont(dialogComposite);
		// for links, put focus on the URL text box so it's ready to be pasted in
		if (fIsLink) {
			fFileNameText.setFocus();
		} else {
			fFileDescriptionText.setFocus();
		}
		return dialogComposite;
	}

	private void handleExpansionStateChanged() {
		// Runs later on the UI thread so the section's new expanded or collapsed size is in place
		// before the shell is packed to fit it.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				getContents().getParent().pack();
			}
		});
	}

	protected ModifyListener getFileNameModifiedListener() {
		return new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateUrl(fFileNameText.getText());
			}
		};
	}

	protected ModifyListener getDescriptionModifiedListener() {
		return new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				fFileDescription = fFileDescriptionText.getText();
			}
		};
	}

	protected ModifyListener getComponentNameModifiedListener() {
		return new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				fComponentName = fComponentNameText.getText();
			}
		};
	}

	protected ModifyListener getContentTypeModifiedListener() {
		return new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				fContentType = fContentTypeText.getText();
				// Any content type edit resets the encoding: to the platform default charset name
				// for text types, otherwise to empty. It also enables the dropdown only for text
				// types.
				updateCharacterEncodingEnablement(true);
			}
		};
	}

	protected SelectionListener getCharacterEncodingSelectionListener() {
		return new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validateCharacterEncoding(fCharacterEncodingDropdown.getText());

			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				validateCharacterEncoding(fCharacterEncodingDropdown.getText());
			}
		};
	}

	protected ModifyListener getCharacterEncodingModifiedListener() {
		return new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateCharacterEncoding(fCharacterEncodingDropdown.getText());
			}
		};
	}

	protected void validateCharacterEncoding(String characterEncoding) {
		String errorMessage = ""; //$NON-NLS-1$
		boolean enabled;
		try {
			// An empty encoding is accepted and leaves the file without an explicit encoding.
			// Charset.isSupported throws IllegalArgumentException, including
			// IllegalCharsetNameException, for malformed names, so for example a name with a space
			// counts as unsupported instead of failing.
			enabled = characterEncoding.length() == 0 ? true : Charset.isSupported(characterEncoding);
		} catch (IllegalArgumentException e) {
			// illegal charset names are reported as unsupported
			enabled = false;
		}
		if (enabled) {
			// An unsupported name leaves fCharacterEncoding at its last valid value while OK is
			// disabled.
			fCharacterEncoding = characterEncoding;
		} else {
			errorMessage = NLS.bind(BuildUIDialogMessages.BuildResultAttachmentFileDialog_CHARACTER_SET_NOT_SUPPORTED_ERROR_MESSAGE, characterEncoding);
		}
		// Skips enabling when no OK button has been created yet.
		if (getButton(OK) != null) {
			getButton(OK).setEnabled(enabled);
		}
		fErrorMessageLabel.setText(errorMessage);
	}

	protected void validateUrl(String url) {
		boolean enabled = true;
		String errorMessage = ""; //$NON-NLS-1$
		// A blank URL disables OK without an error message. fFilePath keeps its previous value in
		// that case and also when the text does not parse.
		if (url.trim().length() == 0) {
			enabled = false;
		} else {
			try {
				new URL(url);
				fFilePath = url;
			} catch (MalformedURLException exception) {
				enabled = false;
				errorMessage = BuildUIDialogMessages.BuildResultAttachmentFileDialog_MALFORMED_URL;
			}
		}
		getButton(OK).setEnabled(enabled);
		fErrorMessageLabel.setText(errorMessage);
	}

	protected boolean fileExists(String filePath) {
		File fileObj = new File(filePath);
		return fileObj.exists();
	}

	protected void validateFileName(String filePath) {
		boolean enabled = true;
		String errorMessage = ""; //$NON-NLS-1$
		File fileObj = new File(filePath);
		// The name is shown even when the file is missing, so the error message refers to what the
		// user picked.
		fFileNameText.setText(fileObj.getName());
		// if file doesn't exist
		if(!fileExists(filePath)) {
			enabled = false;
			errorMessage = BuildUIDialogMessages.BuildResultAttachmentFileDialog_FILE_NOT_EXIST;
		} else {
			// Only an existing file replaces the working path. A missing file keeps the previous
			// fFilePath and changed flag, but OK is disabled until a valid pick.
			fFilePathChanged = true;
 			fFilePath = filePath;
 			fIsFileSaved = false;
 		}
		// A missing file disables both advanced controls. An existing file, now unsaved, enables
		// them and has its content type derived from its name.
		updateContentTypeAndCharacterEncoding(enabled && !fIsFileSaved, true);
		fErrorMessageLabel.setText(errorMessage);
		getButton(OK).setEnabled(enabled);
	}

	protected void updateContentTypeAndCharacterEncoding(boolean enabled, boolean updateContentType) {
		if (enabled) {
			fContentTypeText.setEnabled(true);
			if (updateContentType) {
				// The content type is guessed from the working path's file name, and a null result
				// becomes empty. Setting the text fires the content type listener, which then
				// resets the encoding and its enablement.
				fContentType = ContentUtil.getContentTypeFromFileName(fFilePath);
				if (fContentType == null) {
					fContentType = ""; //$NON-NLS-1$
				}
				fContentTypeText.setText(fContentType);
			} else {
				// Keeps the current encoding and only enables or disables the dropdown from the
				// stored content type. This is the edit case, where recomputing would overwrite
				// the saved values.
				updateCharacterEncodingEnablement(false);
			}
		} else {
			// Disabled controls are not reset, so their values are still returned by the getters
			// and compared in isDirty.
			fContentTypeText.setEnabled(false);
			fCharacterEncodingDropdown.setEnabled(false);
		}
	}

	protected void updateCharacterEncodingEnablement(boolean updateEncoding) {
		boolean isTextContent = ContentUtil.isTextContentType(fContentType);
		if (updateEncoding) {
			// Setting the dropdown text fires its modify listener, so the value is checked again
			// through validateCharacterEncoding.
			fCharacterEncoding = isTextContent? Charset.defaultCharset().name() : ""; //$NON-NLS-1$
			fCharacterEncodingDropdown.setText(fCharacterEncoding);
		}
		fCharacterEncodingDropdown.setEnabled(isTextContent);
	}

	protected SelectionListener getBrowseButtonSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String filePath = promptUserForFile();
				// A cancelled chooser returns null and leaves every field unchanged.
				if ( filePath != null) {
					validateFileName(filePath);
				}
			}
		};
	}

	protected String promptUserForFile() {
		// The chooser is parented on the dialog's parent shell, because in open it runs before
		// this dialog's own shell exists.
		FileDialog fileDialog = new FileDialog(getParentShell(), SWT.OPEN);
		fileDialog.setText(BuildUIDialogMessages.BuildResultAttachmentFileDialog_ADD_FILE_SELECTION_DIALOG_TITLE);
		return fileDialog.open();
	}

	protected Label createLabel(Composite composite, String labelText, Color textColor) {
		Label nameLabel = new Label(composite, SWT.WRAP);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		nameLabel.setLayoutData(gridData);
		nameLabel.setText(labelText);
		nameLabel.setForeground(textColor);
		return nameLabel;
	}

	protected Combo createDropdown(Composite parent, String labelText, String comboText, String[] comboItems, String tooltip, int hSpan) {
		Label textLabel = new Label(parent, SWT.NONE);
		textLabel.setText(labelText);
		textLabel.setLayoutData(new GridData());
		Combo dropdown = new Combo(parent, SWT.BORDER);
		// Shows at most 20 rows at once; with fewer items, for example 5, the list is only that
		// tall.
		dropdown.setVisibleItemCount(Math.min(20, comboItems.length));
		dropdown.setItems(comboItems);
		dropdown.setText(comboText);
		dropdown.setToolTipText(tooltip);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = hSpan;
		dropdown.setLayoutData(gridData);
		return dropdown;
	}

	protected Text createText(Composite parent, String labelText, String fieldText, int hSpan) {
		Label textLabel = new Label(parent, SWT.NONE);
		textLabel.setText(labelText);
		textLabel.setLayoutData(new GridData());
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		text.setText(fieldText);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = hSpan;
		text.setLayoutData(gridData);
		return text;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Links and files get different shell titles; add and edit modes share the same title.
		if (fIsLink) {
			newShell.setText(BuildUIDialogMessages.BuildResultAttachmentFileDialog_LINK_TITLE);
		} else {
			newShell.setText(BuildUIDialogMessages.BuildResultAttachmentFileDialog_FILE_TITLE);
		}
	}
}
