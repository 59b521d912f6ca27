/*
 * Collects a local file to attach and a path to store it under. Both fields are checked on every
 * edit, and a collapsible advanced section offers content type and character encoding. Browsing
 * for a file copies its last segment into the path field until the user types a path of their own;
 * a focus listener on the path field tracks that. validateInput stores the path and file path only
 * when both are valid, then derives a content type from the file name. Setting that text fires the
 * content type listener, which chooses the encoding. Callers read the getters after the dialog
 * closes.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.jface.JazzResources;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.SortedMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;

class ProcessAttachmentPropertiesDialog extends Dialog {

	private LocalResourceManager fResourceManager;
	protected  Section fAdvancedSection;

	private Text fPathField;
	private Text fFilePathField;
	private Button fFileButton;
		
	private Text fErrorMessageLabel;
	protected Text fComponentNameText;
	
	protected Label fContentTypeLabel;
	protected Text fContentTypeText;
	
	protected Label fCharacterEncodingLabel;
	protected Combo fCharacterEncodingDropdown;	
	/**
	 * Shared by all instances and filled when the first dialog is built, from the JVM's charset
	 * names in sorted order.
	 */
	protected static String[] fAvailableCharacterSets;
	
	private String fTitle;
	private String fMessage;
	private String fPath;
	private String fFilePath;
	protected String fContentType;
	protected String fCharacterEncoding;
	/**
	 * True once the user picks from the encoding dropdown; while false,
	 * updateCharacterEncodingEnablement fills in a default. Browsing for a new file resets it.
	 */
	protected boolean fUserSelectedEncoding;
	/**
	 * A null path hint means a new attachment rather than an edit of an existing one; fixed at
	 * construction.
	 */
	private final boolean fAddingAttachment;
	/**
	 * Set once the user types a non-blank path of their own; while false, browsing for a file may
	 * overwrite the path.
	 */
	private boolean fUserModifiedPath;

	public ProcessAttachmentPropertiesDialog(Shell parentShell, String title, String pathHint) {
		super(parentShell);
		this.fTitle= title;
		this.fAddingAttachment = (pathHint == null);
		// The path falls back to empty, so a new attachment starts with a blank path that
		// validation reports as a silent error.
		this.fPath = (pathHint == null) ? "" : pathHint;
		this.fFilePath = "";
	}
	
	/**
	 * Has effect only if called before createDialogArea, which reads fMessage once.
	 */
	public void showMessage(String message) {
		this.fMessage= message;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea= new Composite(parent, SWT.NONE);
		dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridLayout layout= new GridLayout();
		// Three columns: label, field and browse button on the file row, while the path field
		// spans the last two.
		layout.numColumns= 3;
		layout.makeColumnsEqualWidth= false;
		layout.marginHeight= convertVerticalDLUsToPixels(7);
		layout.marginWidth= convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing= convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing= convertHorizontalDLUsToPixels(4);
		dialogArea.setLayout(layout);
				
		if (fMessage != null) {
			Label label= new Label(dialogArea, SWT.WRAP);
			GridData data= new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
			data.widthHint= convertHorizontalDLUsToPixels(300);
			label.setLayoutData(data);
			label.setText(this.fMessage);
		}
		
		Label label= new Label(dialogArea, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label.setText(Messages.ProcessAttachmentPropertiesDialog_2);
		fFilePathField= new Text(dialogArea, SWT.BORDER | SWT.SINGLE);
		GridData data= new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		data.minimumWidth= convertHorizontalDLUsToPixels(200);
		fFilePathField.setLayoutData(data);
	
		// Filled before the modify listener is added, because validateInput reads fPathField,
		// which does not exist yet.
		setFilePathText(fFilePath);
		fFilePathField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});
		ControlDecoration decoration= new ControlDecoration(fFilePathField, SWT.LEFT | SWT.TOP);
		decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		decoration.show();

		
		fFileButton= new Button(dialogArea, SWT.PUSH);
		fFileButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		fFileButton.setText(Messages.ProcessAttachmentPropertiesDialog_3);
		fFileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog= new FileDialog(getShell());
				dialog.setText(Messages.ProcessAttachmentPropertiesDialog_4);
				String filePath= dialog.open();
				if (filePath != null) {
					setFilePathText(filePath);
					
					String path= fPathField.getText();
					// The path is filled in from the file only if the user has not typed one, and
					// only for a new attachment or when the path is blank. For example, choosing
					// dir/notes.txt sets the path to notes.txt.
					if (!fUserModifiedPath && (fAddingAttachment || path == null || path.trim().length() == 0)) {
						IPath iPath= new Path(filePath);
						// Reset before setText, because that text change runs validation and then
						// the content type listener, which should pick a fresh default encoding
						// for the new file.
						fUserSelectedEncoding = false;
						fPathField.setText(iPath.lastSegment());
					}
				}
			}
		});
		
		label= new Label(dialogArea, SWT.NONE);
		label.setText(Messages.ProcessAttachmentPropertiesDialog_5);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		fPathField= new Text(dialogArea, SWT.BORDER | SWT.SINGLE);
		fPathField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fPathField.setText(fPath);
		fPathField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});
		fPathField.addFocusListener(new FocusListener() {
			private String textBeforeModified;

			public void focusGained(FocusEvent e) {
				// Snapshot taken when focus arrives, so focusLost can tell a real edit from a
				// visit that left the text unchanged.
				textBeforeModified = fPathField.getText();
			}

			public void focusLost(FocusEvent e) {
				// If the user has not entered something before, the path field will
				// track the selected file name as long as the user hasn't made his own change.
				String path= fPathField.getText();
				// A changed non-blank path becomes the user's own; clearing it hands the path back
				// to file browsing.
				if (path != null && path.trim().length() != 0) {
					if (!fUserModifiedPath && !path.equals(textBeforeModified)) {
						fUserModifiedPath= true;
					}
				} else {
					fUserModifiedPath= false;
				}
			}
		});
		decoration= new ControlDecoration(fPathField, SWT.LEFT | SWT.TOP);
		decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		decoration.show();

		// Created without the EXPANDED style, so it starts collapsed; each toggle repacks the
		// shell through handleExpansionStateChanged.
		fAdvancedSection = new Section(dialogArea, ExpandableComposite.TWISTIE | ExpandableComposite.COMPACT |
									   ExpandableComposite.CLIENT_INDENT);
		GridLayoutFactory.fillDefaults().applyTo(fAdvancedSection);
		GridDataFactory.fillDefaults().indent(0, 10).grab(true, true).span(3,1).applyTo(fAdvancedSection);
		fAdvancedSection.setText(Messages.ProcessAttachmentPropertiesDialog_1);
		
		Composite advancedComposite= new Composite(fAdvancedSection, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 10, 0).numColumns(3).applyTo(advancedComposite);
		GridDataFactory.fillDefaults().grab(true,  true).applyTo(advancedComposite);
		
		fAdvancedSection.setClient(advancedComposite);

		fAdvancedSection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent event) {
				handleExpansionStateChanged();
			}
		});

		fContentTypeLabel= new Label(advancedComposite, SWT.NONE);
		fContentTypeLabel.setText(Messages.ProcessAttachmentPropertiesDialog_0);
		fContentTypeLabel.setLayoutData(new GridData());
	
		fContentTypeText= new Text(advancedComposite, SWT.BORDER | SWT.SINGLE);
		GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan= 2;
		fContentTypeText.setLayoutData(gridData);
		fContentTypeText.setToolTipText(Messages.ProcessAttachmentPropertiesDialog_13);
		
		// Computed once per JVM and reused by later dialogs.
		if (fAvailableCharacterSets == null) {
			SortedMap availableCharsets= Charset.availableCharsets();
			fAvailableCharacterSets= (String[]) availableCharsets.keySet().toArray(new String[availableCharsets.size()]);
		}
		
		fCharacterEncodingLabel= new Label(advancedComposite, SWT.NONE);
		fCharacterEncodingLabel.setText(Messages.ProcessAttachmentPropertiesDialog_14);
		fCharacterEncodingLabel.setLayoutData(new GridData());
		
		fCharacterEncodingDropdown= new Combo(advancedComposite, SWT.BORDER | SWT.READ_ONLY);
		// Shows at most 20 items at a time, or fewer when the JVM offers fewer charsets.
		fCharacterEncodingDropdown.setVisibleItemCount(Math.min(20, fAvailableCharacterSets.length));
		fCharacterEncodingDropdown.setItems(fAvailableCharacterSets);
		// Starts with no encoding; one is filled in once a text content type appears and the user
		// has made no choice.
		fCharacterEncodingDropdown.setText(""); //$NON-NLS-1$
		fCharacterEncodingDropdown.setToolTipText(Messages.ProcessAttachmentPropertiesDialog_16);
		
		gridData= new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan= 2;
		fCharacterEncodingDropdown.setLayoutData(gridData);
		
		fCharacterEncodingDropdown.addSelectionListener(getCharacterEncodingSelectionListener());

		// Added after the dropdown exists, because the listener's encoding update writes to the
		// dropdown.
		fContentTypeText.addModifyListener(getContentTypeModifiedListener());
		
		fErrorMessageLabel= new Text(dialogArea, SWT.READ_ONLY | SWT.WRAP);
		fErrorMessageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		fErrorMessageLabel.setForeground(JFaceColors.getErrorText(dialogArea.getDisplay()));
		fErrorMessageLabel.setBackground(fErrorMessageLabel.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		applyDialogFont(dialogArea);
		
		fFileButton.setFocus();
		fFilePathField.selectAll();

		return dialogArea;
	}

	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// Runs after the button bar exists so setErrorMessage can disable OK at once; calls made
		// earlier by the field listeners find no OK button and skip that step.
		validateInput();
		return control;
	}
	
	/**
	 * Checks the path first and the file second, keeping the first error found. An empty-string
	 * error means a required field is blank: OK is disabled but no text is shown. For example, a
	 * valid path with a file that exists but cannot be read yields message 11 and clears both
	 * stored values.
	 */
	private void validateInput() {
		String errorMessage= null;
		String path= fPathField.getText();
		// deprocess strips the bidi markers that setFilePathText added for display.
		String filePath= TextProcessor.deprocess(fFilePathField.getText());
		
		if (path == null || path.trim().length() == 0) {
			errorMessage= ""; //$NON-NLS-1$
		} else {
			// The empty Path serves only as a receiver for isValidPath, which checks the given
			// string.
			IPath iPath= new Path(""); //$NON-NLS-1$
			if (!iPath.isValidPath(path))
				errorMessage= Messages.ProcessAttachmentPropertiesDialog_8;
		}

		if (errorMessage == null) {
			if (filePath == null || filePath.trim().length() == 0) {
				errorMessage= ""; //$NON-NLS-1$
			} else {
				File file= new File(filePath);
				if (!file.exists()) {
					errorMessage= Messages.ProcessAttachmentPropertiesDialog_10;
				} else if (!file.canRead()) {
					errorMessage= Messages.ProcessAttachmentPropertiesDialog_11;
				}
			}
		}
		
		// Values are cleared on failure, so getPath and getFilePath return null unless the last
		// check passed.
		if (errorMessage == null) {
			fPath= path;
			fFilePath= filePath;
		} else {
			fPath= null;
			fFilePath= null;
		}
		
		updateContentTypeAndCharacterEncoding(errorMessage == null);
		
		setErrorMessage(errorMessage);
	}
	
	private void setErrorMessage(String errorMessage) {
		// With no error, two blank lines are shown and the label is hidden.
		fErrorMessageLabel.setText(errorMessage == null ? " \n " : errorMessage); //$NON-NLS-1$
		boolean hasError= errorMessage != null && errorMessage.trim().length() > 0;
		fErrorMessageLabel.setEnabled(hasError);
		fErrorMessageLabel.setVisible(hasError);
		fErrorMessageLabel.getParent().update();
		Control button= getButton(IDialogConstants.OK_ID);
		if (button != null) {
			// OK is enabled only for a null message; empty-string errors disable it as well.
			button.setEnabled(errorMessage == null);
		}
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The manager is owned by the shell, so the image it allocates is freed when the shell is
		// disposed.
		fResourceManager= new LocalResourceManager(JFaceResources.getResources(), shell);
		ImageDescriptor descriptor= PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE);
		shell.setImage(JazzResources.getImageWithDefault(fResourceManager, descriptor));
		if (fTitle != null) {
			shell.setText(fTitle);
		}
	}

	/**
	 * Null when the last validation failed.
	 */
	public String getPath() {
		return fPath;
	}
	
	public String getFilePath() {
		return fFilePath;
	}
	
	public String getContentType() {
		return fContentType;
	}
	
	public String getCharacterEncoding() {
		return fCharacterEncoding;
	}

	private void handleExpansionStateChanged() {
		// Redraw is switched off while the shell is packed to its new preferred size after the
		// section expands or collapses.
		getContents().getParent().setRedraw(false);
		getContents().getParent().pack();
		getContents().getParent().setRedraw(true);
	}
	
	protected ModifyListener getContentTypeModifiedListener() {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fContentType = fContentTypeText.getText();
				updateCharacterEncodingEnablement();
			}
		};
	}
	
	protected SelectionListener getCharacterEncodingSelectionListener() {
		return new SelectionListener() {		
			public void widgetSelected(SelectionEvent e) {
				// Values have changed on the fly - tell the dialog
				fUserSelectedEncoding = true;
				fCharacterEncoding = fCharacterEncodingDropdown.getText();
			}		
			public void widgetDefaultSelected(SelectionEvent e) {
				// Values have changed on the fly - tell the dialog
				fUserSelectedEncoding = true;
				fCharacterEncoding = fCharacterEncodingDropdown.getText();
			}
		};
	}

	/**
	 * On valid input the content type is guessed from the file name through the JDK file name map;
	 * a name the map does not know gets text/plain if it ends in .messages, otherwise an empty
	 * string. For example, strings.messages becomes text/plain. Setting the text fires the content
	 * type listener, which decides whether encoding is enabled. On invalid input both advanced
	 * fields are disabled.
	 */
	protected void updateContentTypeAndCharacterEncoding(boolean alterEnablement) {
		if (alterEnablement) {
			setContentTypeEnablement(true);
			fContentType= URLConnection.getFileNameMap().getContentTypeFor(fFilePath);
			if (fContentType == null) {
				// fFilePath is non-null here, because this branch runs only after validation
				// stored it.
				if (fFilePath.toLowerCase().endsWith(".messages")) { //$NON-NLS-1$
					fContentType = "text/plain"; //$NON-NLS-1$
				} else {
					fContentType = ""; //$NON-NLS-1$
				}
			}
			fContentTypeText.setText(fContentType);
		} else {
			setContentTypeEnablement(false);
			setCharacterEncodingEnablement(false);
		}
	}

	protected void setContentTypeEnablement(boolean isEnabled) {
		fContentTypeText.setEnabled(isEnabled);
		fContentTypeLabel.setEnabled(isEnabled);
	}

	protected void setCharacterEncodingEnablement(boolean isEnabled) {
		fCharacterEncodingDropdown.setEnabled(isEnabled);
		fCharacterEncodingLabel.setEnabled(isEnabled);
	}

	protected void updateCharacterEncodingEnablement() {
		// Only types that begin with "text" get an encoding. For example, "text/html" enables the
		// dropdown, while "image/png" clears fCharacterEncoding and disables it.
		boolean isTextContent =  (fContentType != null)	&& fContentType.trim().toLowerCase().startsWith("text"); //$NON-NLS-1$

		if (isTextContent) {
			if (fUserSelectedEncoding) {
				fCharacterEncoding = fCharacterEncodingDropdown.getText();
			} else {
				// Without a user choice, a path such as "template/x.messages" gets UTF-8 and any
				// other path gets the JVM default charset.
				if ((fPath != null) && fPath.startsWith("template") && fPath.endsWith(".messages")) //$NON-NLS-1$ //$NON-NLS-2$
					fCharacterEncoding = "UTF-8"; //$NON-NLS-1$
				else fCharacterEncoding = Charset.defaultCharset().name();
				fCharacterEncodingDropdown.setText(fCharacterEncoding);
			}
		} else {
			fCharacterEncoding = null;
		}
		setCharacterEncodingEnablement(isTextContent);
	}

	private void setFilePathText(String filePath) {
		// TextProcessor.process adds directional markers so the path displays correctly in bidi
		// locales; validateInput removes them again with deprocess.
		fFilePathField.setText(TextProcessor.process(filePath));
	}

}
