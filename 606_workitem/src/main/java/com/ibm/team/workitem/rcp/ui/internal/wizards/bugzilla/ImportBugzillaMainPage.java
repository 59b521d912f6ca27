/*
 * Collects the settings for a Bugzilla import wizard page: where the bugs come from (a server URL
 * or a local zip file), which bugs (one id, an id range or a product), server credentials, where
 * they go (a project area or a zip file) and an optional custom mapping file. createControl builds
 * every widget, pre-fills most of them from values restored through SettingsHelper under
 * BUGZILLA_IMPORT_SECTION and MEMENTO_BUGZILLA, and finally applies the restored download method.
 * Enablement then cascades from setDownloadMethodEnablement through the range, credential and
 * save-to-file helpers down to updateUseCustomMappingEnablement. Most listeners end in
 * updatePageComplete, which runs the validators in a fixed order and sets the page-complete flag
 * and error message. The public getters read live widget state, and the compute-mapping link hands
 * this page to BugzillaImportWizard.performOperation.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.bugzilla;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.importer.bugzilla.mappers.BugzillaMapping;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.ide.IDE;

/**
 * Widgets are kept as fields so the enablement helpers, validators and getters can reach them
 * after createControl; any getter called before createControl has run would dereference a null
 * field.
 */
@SuppressWarnings("restriction")
public class ImportBugzillaMainPage extends WizardPage {

	/**
	 * Keys passed to SettingsHelper together with BUGZILLA_IMPORT_SECTION and MEMENTO_BUGZILLA;
	 * renaming one means values stored under the old key are no longer found, and the related
	 * widget falls back to its default.
	 */
	public final static String MEMENTO_BUGZILLA = "bugzillaimport";
	public final static String MEMENTO_BUGZILLA_ISBUGZILLAIMPORT = "isbugzillaimport";
	public final static String MEMENTO_BUGZILLA_READFILE = "importfile";
	public final static String MEMENTO_BUGZILLA_READFILELIST = "importfilelist";
	public final static String MEMENTO_BUGZILLA_URL = "url";
	public final static String MEMENTO_BUGZILLA_FROM = "from";
	public final static String MEMENTO_BUGZILLA_TO = "to";
	public final static String MEMENTO_BUGZILLA_USER = "user";
	public final static String MEMENTO_BUGZILLA_NEEDSAUTH = "needsauth";
	public final static String MEMENTO_BUGZILLA_AUTHMETHOD = "authmethod";
	public final static String MEMENTO_BUGZILLA_PROJECT_AREA = "projectarea";

	/**
	 * Keys for the save-to-file option, its chosen file and history list, and the remaining
	 * options; boolean settings are stored as strings and read back with Boolean.valueOf.
	 */
	public final static String MEMENTO_BUGZILLA_SAVEXML = "savexml";
	public final static String MEMENTO_BUGZILLA_SAVEXMLNAME = "savexmlfile";
	public final static String MEMENTO_BUGZILLA_SAVEXMLLIST = "savexmlfilelist";
	public final static String MEMENTO_BUGZILLA_OVERWRITE = "overwrite";
	public final static String MEMENTO_BUGZILLA_PRODUCT = "product";
	public final static String MEMENTO_BUGZILLA_USE_CUSTOM_MAPPING = "usecustommapping";
	public final static String MEMENTO_BUGZILLA_CUSTOM_MAPPING_FILE = "custommappingfile";
	public final static String MEMENTO_BUGZILLA_CUSTOM_MAPPING_FILE_LIST = "custommappingfilelist";
	public final static String MEMENTO_BUGZILLA_IMPORTMETHOD = "importmethod";


	/**
	 * Section name used with every restore call on this page.
	 */
	public final static String BUGZILLA_IMPORT_SECTION = "bugzillaimportsection";

	/**
	 * Appended to a file name picked in a browse dialog when the user did not type the extension,
	 * so "bugs" becomes "bugs.zip".
	 */
	private final static String ZIP_SUFFIX = ".zip";
	private final static String XML_SUFFIX = ".xml";
	/**
	 * A localized message string used as the initial file name in the mapping save dialogs when no
	 * mapping file has been remembered.
	 */
	private final static String DEFAULT_MAPPING_FILE_NAME = Messages.ImportBugzillaMainPage_CUSTOM_DATA_MAPPING_SAVE_AS_FILE;

	//location
	private Button fImportFromBugzilla;
	/**
	 * Paired in one composite with fImportFromBugzilla, so selecting either radio deselects the
	 * other; both listeners call setDownloadMethodEnablement with the matching flag.
	 */
	private Button fImportFromFile;
	private Button fBrowseReadFile;
	/**
	 * Editable combo whose current text, not only its selected item, is the import file path
	 * returned by getImportFile and checked by validateLocation.
	 */
	private Combo fReadFileCombo;
	private Text fBugzillaURL;

	//range
	private Group fRangeGroup;
	/**
	 * The single, range and product radios share rangeComposite and so exclude each other;
	 * getFromBugId, getToBugId and isFilterProduct read these selections.
	 */
	private Button fImportSingle;
	private Button fImportRange;
	private Text fSingleBug;
	private Text fFromBug;
	private Label fToBugLabel;
	private Text fToBug;
	/**
	 * When selected, updateFromToEnablement disables every bug number field and validateRange only
	 * requires a non-empty product name.
	 */
	private Button fImportProduct;
	private Text fProductName;

	//credentials
	private Group fAuthGroup;
	/**
	 * Drives updateCredentialEnablement; its listener does not revalidate because no credential
	 * field is validated.
	 */
	private Button fAuthCheck;
	/**
	 * Basic and cookie authentication are one radio pair; isBasicHTTPAuthentication reports only
	 * the basic button.
	 */
	private Button fAuthMethodBasic;
	private Button fAuthMethodCookies;
	private Label fUserLabel;
	private Text fUserInput;
	private Label fPassLabel;
	/**
	 * Password field created with SWT.PASSWORD and always left empty at start; it is not
	 * pre-filled from settings.
	 */
	private Text fPassInput;

	//options
	private Group fOptionsGroup;
	/**
	 * Paired with fSaveXMLToFileSystem as the destination choice; validateOptions and
	 * validateCustomMapping branch on this selection.
	 */
	private Button fImportToProjectArea;
	private Label fProjectAreaLabel;
	private Combo fProjectAreaCombo;
	/**
	 * When selected, updateSaveXMLEnablement enables the file widgets and disables the project
	 * area and custom mapping controls.
	 */
	private Button fSaveXMLToFileSystem;
	private Label fWriteFileLabel;
	private Combo fWriteFileCombo;
	private Button fBrowseWriteFile;
	/**
	 * Overwrite option for the zip destination; enabled only while saving to a file.
	 */
	private Button fOverwrite;

	// custom mapping
	private Group fCustomMappingGroup;
	/**
	 * Checkbox that, together with the project area destination, enables the mapping file combo
	 * and makes validateCustomMapping require a file.
	 */
	private Button fUseCustomMapping;
	private Label fCustomMappingFileLabel;
	private Combo fCustomMappingFile;
	private Button fBrowseCustomMappingFile;

	/**
	 * getProjectArea indexes this array with the project area combo's selection index, so the
	 * combo's items must be in the same order as this array.
	 */
	private IProjectAreaHandle[] fProjectAreas;
	/**
	 * Both links sit in the custom mapping group and are enabled only while importing into a
	 * project area.
	 */
	private Hyperlink fSaveCustomMappingLink;
	private Hyperlink fComputeCustomMappingLink;

	/**
	 * Sets the description shown in the wizard header; widgets are not built until createControl.
	 */
	public ImportBugzillaMainPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription(Messages.ImportBugzillaMainPage_SPECIFY_SOURCE_LOCATION);
	}

	/**
	 * Builds the location, range, credentials, options and custom mapping groups top to bottom,
	 * restoring stored values as each widget is made. The download method is applied last because
	 * setDownloadMethodEnablement touches widgets from every group; calling it earlier would reach
	 * fields that are still null.
	 */
	public void createControl(Composite parent) {
		Composite composite = WizardHelper.createComposite(parent, 1, true);

		// Must run before any layout sizes are computed from dialog units on this composite.
		initializeDialogUnits(composite);

		Group locationGroup = new Group(composite, SWT.NONE);
		locationGroup.setLayout(new GridLayout());
		locationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		locationGroup.setText(Messages.ImportBugzillaMainPage_LOCATION);
		Composite locationComposite = WizardHelper.createComposite(locationGroup, 3, true);
		fImportFromBugzilla = new Button(locationComposite, SWT.RADIO);
		fImportFromBugzilla.setText(Messages.ImportBugzillaMainPage_BUGZILLA_URL);
		fImportFromBugzilla.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		// Selecting the server radio enables the URL, range, credential and destination controls
		// and disables the file chooser, then revalidates.
		fImportFromBugzilla.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setDownloadMethodEnablement(true);
				ImportBugzillaMainPage.this.updatePageComplete();
			}
			// Default selection is forwarded so keyboard activation behaves like a click.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		fBugzillaURL = new Text(locationComposite, SWT.BORDER);
		// Null when no URL was stored before, in which case the field stays empty and
		// validateLocation will report an invalid URL.
		String servername=SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_URL, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		if (servername != null) {
			fBugzillaURL.setText(servername);
		}
		fBugzillaURL.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Every keystroke in the URL field revalidates with errors shown.
		fBugzillaURL.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e){
				ImportBugzillaMainPage.this.updatePageComplete();
			}
		});
		fImportFromFile = new Button(locationComposite, SWT.RADIO);
		fImportFromFile.setText(Messages.ImportBugzillaMainPage_IMPORT_FROM_ZIP_FILE);
		fImportFromFile.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		fImportFromFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setDownloadMethodEnablement(false);
				ImportBugzillaMainPage.this.updatePageComplete();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Filled from the stored history list, then the stored current file is selected if it
		// appears in that list.
		fReadFileCombo = new Combo(locationComposite, SWT.DROP_DOWN|SWT.BORDER);
		fReadFileCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		String[] readFiles = SettingsHelper.restoreListSettings(MEMENTO_BUGZILLA_READFILELIST, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		String readFile = SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_READFILE, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		restoreValuesForCombo(readFiles, readFile, fReadFileCombo);
		fReadFileCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e){
				ImportBugzillaMainPage.this.updatePageComplete();
			}
		});
		
		// Captured as a final local so the anonymous browse and link listeners below can parent
		// their dialogs on it.
		final Shell shell = super.getShell();
		fBrowseReadFile = new Button(locationComposite, SWT.PUSH);
		fBrowseReadFile.setText(Messages.ImportBugzillaMainPage_BROWSE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalIndent = 5;
		fBrowseReadFile.setLayoutData(gridData);
		fBrowseReadFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Opens in the default open mode, so only an existing file is meant to be picked.
				FileDialog dialog= new FileDialog(shell);
				
				// The last stored import file seeds the dialog: a stored path such as
				// /data/bugs.zip gives the filter folder /data and the file name bugs.zip.
				String fileString = SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_READFILE, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
				if (fileString != null) {
					IPath restorePath = new Path(fileString);
					
					dialog.setFilterPath(restorePath.removeLastSegments(1).toOSString());
					dialog.setFileName(restorePath.lastSegment());
				}
				// Only zip archives are listed.
				dialog.setFilterExtensions(new String[]{"*"+ZIP_SUFFIX});//$NON-NLS-1$
				
				// A null result means the user cancelled, and the combo is left unchanged.
				String res = dialog.open();
				if (res != null) {
					// The path is rebuilt from the dialog's folder and file name, adding the
					// suffix when missing: picking "export" in /tmp yields /tmp/export.zip.
					IPath path = new Path(dialog.getFilterPath());
					path= path.addTrailingSeparator();
					String fileName = dialog.getFileName();
					if (!fileName.endsWith(ZIP_SUFFIX)) {
						fileName = fileName.concat(ZIP_SUFFIX);
					}
					// The new path is appended and selected, and updatePageComplete is then called
					// explicitly so validation sees the new text.
					fReadFileCombo.add(path.toOSString()+fileName);
					int pos = fReadFileCombo.getItems().length-1;
					if (pos >=0)
						fReadFileCombo.select(pos);
					
					ImportBugzillaMainPage.this.updatePageComplete();
				}
			}
		});

		// Range controls are laid out in four columns: radio, from field, "to" label, to field;
		// the single bug field and product field each span the last three.
		fRangeGroup = new Group(composite, SWT.NONE);
		fRangeGroup.setLayout(new GridLayout());
		fRangeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fRangeGroup.setText(Messages.ImportBugzillaMainPage_RANGE);
		Composite rangeComposite = WizardHelper.createComposite(fRangeGroup, 4, false);
		fImportSingle = new Button(rangeComposite, SWT.RADIO);
		fImportSingle.setText(Messages.ImportBugzillaMainPage_IMPORT_SINGLE_BUG);
		fImportSingle.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
		fImportSingle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateFromToEnablement();
				ImportBugzillaMainPage.this.updatePageComplete();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		// Field for the single bug id, spanning the three columns after its radio.
		fSingleBug = WizardHelper.createTextFieldWithSpan(rangeComposite,3);
		fSingleBug.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e){
				ImportBugzillaMainPage.this.updatePageComplete();
			}
		});
		fImportRange = new Button(rangeComposite, SWT.RADIO);
		fImportRange.setText(Messages.ImportBugzillaMainPage_IMPORT_MULTIPLE_BUGS_FROM);
		fImportRange.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
		fImportRange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateFromToEnablement();
				ImportBugzillaMainPage.this.updatePageComplete();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		fFromBug = WizardHelper.createTextField(rangeComposite);
		fFromBug.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e){
				ImportBugzillaMainPage.this.updatePageComplete();
			}
		});
		fToBugLabel = WizardHelper.createLabel(rangeComposite, Messages.ImportBugzillaMainPage_IMPORT_MULTIPLE_BUGS_TO);
		fToBug = WizardHelper.createTextField(rangeComposite);
		fToBug.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e){
				ImportBugzillaMainPage.this.updatePageComplete();
			}
		});
		// Filter by product
		fImportProduct = new Button(rangeComposite, SWT.RADIO);
		fImportProduct.setText(Messages.ImportBugzillaMainPage_IMPORT_BUGS_WITH_PRODUCT);
		fImportProduct.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fImportProduct.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateFromToEnablement();
				ImportBugzillaMainPage.this.updatePageComplete();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// The product name is restored even though the product radio is not, so the text is ready
		// if the user switches to it.
		fProductName = new Text(rangeComposite, SWT.BORDER);
		fProductName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		String productname=SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_PRODUCT, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		if (productname != null) {
			fProductName.setText(productname);
		}
		fProductName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e){
				ImportBugzillaMainPage.this.updatePageComplete();
			}
		});

		// Missing values become empty strings so the equality check below cannot hit null.
		String from=SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_FROM, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		from = from == null ? "" : from;
		String to=SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_TO, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		to = to == null ? "" : to;

		// Equal restored ends mean a single bug; on first use both are empty, so single mode is
		// chosen with an empty field. The enablement set here is recomputed later by
		// setDownloadMethodEnablement at the end of createControl.
		if (from.equals(to)) {
			fSingleBug.setText(from);
			fImportSingle.setSelection(true);
			fSingleBug.setEnabled(true);
			fFromBug.setEnabled(false);
			fToBugLabel.setEnabled(false);
			fToBug.setEnabled(false);
		} else {
			fFromBug.setText(from);
			fToBug.setText(to);
			fImportRange.setSelection(true);
			fSingleBug.setEnabled(false);
			fFromBug.setEnabled(true);
			fToBugLabel.setEnabled(true);
			fToBug.setEnabled(true);
		}

		// Credentials group: a required-authentication checkbox followed by an indented block with
		// the method radios and user and password fields.
		fAuthGroup = new Group(composite, SWT.NONE);
		fAuthGroup.setLayout(new GridLayout());
		fAuthGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fAuthGroup.setText(Messages.ImportBugzillaMainPage_SERVER_AUTH);

		fAuthCheck = new Button(fAuthGroup, SWT.CHECK);
		fAuthCheck.setText(Messages.ImportBugzillaMainPage_SERVER_AUTH_REQUIRED);
		fAuthCheck.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// Boolean.valueOf returns false for a missing value, so authentication starts unchecked on
		// first use.
		boolean auth=Boolean.valueOf(SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_NEEDSAUTH, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA)).booleanValue();
		fAuthCheck.setSelection(auth);
		fAuthCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateCredentialEnablement();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// The indented composite is one column with a 15 pixel indent, holding the two method
		// radios and a two-column user and password grid.
		Composite indentComposite = WizardHelper.createIndentedComposite(fAuthGroup, 1, 15);
		fAuthMethodBasic = new Button(indentComposite, SWT.RADIO);
		fAuthMethodBasic.setText(Messages.ImportBugzillaMainPage_SERVER_AUTH_BASIC);
		fAuthMethodBasic.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// With no stored value basic authentication is chosen; otherwise the stored string says
		// whether basic was selected.
		String method = SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_AUTHMETHOD, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		if (method == null)
			fAuthMethodBasic.setSelection(true);
		else
			fAuthMethodBasic.setSelection(Boolean.valueOf(method).booleanValue());

		fAuthMethodCookies = new Button(indentComposite, SWT.RADIO);
		fAuthMethodCookies.setText(Messages.ImportBugzillaMainPage_SERVER_AUTH_COOKIES);
		fAuthMethodCookies.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Cookies is always set to the complement of basic so exactly one method starts selected.
		fAuthMethodCookies.setSelection(!fAuthMethodBasic.getSelection());

		Composite fCredentialsComposite = WizardHelper.createComposite(indentComposite, 2, false);
		fUserLabel = WizardHelper.createLabel(fCredentialsComposite, Messages.ImportBugzillaMainPage_SERVER_AUTH_USER);
		fUserInput = WizardHelper.createTextField(fCredentialsComposite);
		fUserInput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		String user = SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_USER, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		fUserInput.setText(user == null ? "" : user);

		fPassLabel = WizardHelper.createLabel(fCredentialsComposite, Messages.ImportBugzillaMainPage_SERVER_AUTH_PASSWORD);
		fPassInput = new Text(fCredentialsComposite, SWT.BORDER | SWT.PASSWORD);
		fPassInput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The password is never restored, so it has to be retyped each time the page is created.
		fPassInput.setText("");//$NON-NLS-1$

		fOptionsGroup = new Group(composite, SWT.NONE);
		fOptionsGroup.setLayout(new GridLayout());
		fOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fOptionsGroup.setText(Messages.ImportBugzillaMainPage_OPTIONS);
		fImportToProjectArea = new Button(fOptionsGroup, SWT.RADIO);
		fImportToProjectArea.setText(Messages.ImportBugzillaMainPage_IMPORT_TO_PROJECT);

		fImportToProjectArea.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// An empty array here makes validateOptions block completion whenever the project area
		// destination is chosen.
		fProjectAreas=WizardHelper.getLoggedInProjectAreas();
		String selectedProjectArea=SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_PROJECT_AREA, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);

		// Indented three-column row holding the project area label and the combo built from
		// fProjectAreas, preselecting the restored project area.
		Composite indentOptionsComposite1 = WizardHelper.createIndentedComposite(fOptionsGroup, 3, 15);
		fProjectAreaLabel = WizardHelper.createLabel(indentOptionsComposite1, Messages.ImportBugzillaMainPage_IMPORT_TO_PROJECT_AREA);
		fProjectAreaCombo = WizardHelper.createProjectAreaCombo(indentOptionsComposite1, fProjectAreas, selectedProjectArea);

		fSaveXMLToFileSystem = new Button(fOptionsGroup, SWT.RADIO);
		fSaveXMLToFileSystem.setText(Messages.ImportBugzillaMainPage_IMPORT_TO_ZIP);
		fSaveXMLToFileSystem.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// The save flag defaults to false, so on first use the project area destination is
		// selected.
		boolean save=Boolean.valueOf(SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_SAVEXML, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA)).booleanValue();
		fSaveXMLToFileSystem.setSelection(save);
		fImportToProjectArea.setSelection(!save);
		// Only the save radio has a listener; SWT radios also send a selection event to the button
		// being deselected, so choosing the project area radio still runs this listener.
		fSaveXMLToFileSystem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSaveXMLEnablement();
				ImportBugzillaMainPage.this.updatePageComplete();
			}
		});

		// Indented block under the save radio with a three-column file row followed by the
		// overwrite checkbox.
		Composite indentOptionsComposite = WizardHelper.createIndentedComposite(fOptionsGroup, 1, 15);
		Composite optionsComposite = WizardHelper.createComposite(indentOptionsComposite, 3, true);
		fWriteFileLabel = WizardHelper.createLabel(optionsComposite, Messages.ImportBugzillaMainPage_IMPORT_TO_ZIP_FILE);
		fWriteFileCombo = new Combo(optionsComposite, SWT.DROP_DOWN | SWT.BORDER);
		fWriteFileCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fWriteFileCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e){
				ImportBugzillaMainPage.this.updatePageComplete();
			}
		});
		// Zip destination history and current file, restored the same way as the import file
		// combo.
		String[] files = SettingsHelper.restoreListSettings(MEMENTO_BUGZILLA_SAVEXMLLIST, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		String file = SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_SAVEXMLNAME, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		restoreValuesForCombo(files, file, fWriteFileCombo);

		fBrowseWriteFile = new Button(optionsComposite, SWT.PUSH);
		fBrowseWriteFile.setText(Messages.ImportBugzillaMainPage_BROWSE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalIndent = 5;
		fBrowseWriteFile.setLayoutData(gridData);
		fBrowseWriteFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Save-mode dialog, so a file that does not exist yet can be named.
				FileDialog dialog= new FileDialog(shell, SWT.SAVE);

				// Only the stored folder is reused; the file name is replaced by one suggested
				// from the current range and time.
				String fileString = SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_SAVEXMLNAME, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
				if (fileString != null) {
					IPath restorePath = new Path(fileString);
					dialog.setFilterPath(restorePath.removeLastSegments(1).toOSString());
					
				}
				String suggested = createSuggestedFilename();
				dialog.setFileName(suggested);
				dialog.setFilterExtensions(new String[]{"*"+ZIP_SUFFIX});//$NON-NLS-1$

				String res = dialog.open();
				if (res != null) {
					IPath path = new Path(dialog.getFilterPath());
					path= path.addTrailingSeparator();
					String fileName = dialog.getFileName();
					// A name without the suffix gets ".zip" appended before it is added to the
					// combo and selected.
					if (!fileName.endsWith(ZIP_SUFFIX)) {
						fileName = fileName.concat(ZIP_SUFFIX);
					}
					fWriteFileCombo.add(path.toOSString()+fileName);
					int pos = fWriteFileCombo.getItems().length-1;
					if (pos >=0)
						fWriteFileCombo.select(pos);

					ImportBugzillaMainPage.this.updatePageComplete();
				}
			}
		});

		// Restored as a boolean string; missing means unchecked.
		fOverwrite = new Button(indentOptionsComposite, SWT.CHECK);
		fOverwrite.setText(Messages.ImportBugzillaMainPage_OVERWRITE_EXISTING_RESOURCES);
		fOverwrite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		boolean overwrite=Boolean.valueOf(SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_OVERWRITE, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA)).booleanValue();
		fOverwrite.setSelection(overwrite);

		// Three columns: the enable checkbox, the save-default link and the compute link, with the
		// file row beneath spanning all three.
		fCustomMappingGroup = new Group(composite, SWT.NONE);
		fCustomMappingGroup.setLayout(new GridLayout(3, false));
		fCustomMappingGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fCustomMappingGroup.setText(Messages.ImportBugzillaMainPage_CUSTOM_DATA_MAPPING);

		fUseCustomMapping = new Button(fCustomMappingGroup, SWT.CHECK);
		fUseCustomMapping.setText(Messages.ImportBugzillaMainPage_CUSTOM_DATA_MAPPING_ENABLED);
		fUseCustomMapping.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Missing setting reads as false, so custom mapping starts disabled on first use.
		boolean useCustomMapping = Boolean.valueOf(SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_USE_CUSTOM_MAPPING, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA)).booleanValue();
		fUseCustomMapping.setSelection(useCustomMapping);
		// Toggling the checkbox changes which mapping widgets are enabled and whether
		// validateCustomMapping can fail.
		fUseCustomMapping.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateUseCustomMappingEnablement();
				ImportBugzillaMainPage.this.updatePageComplete();
			}
		});

		// Writes a copy of the default mapping bundled with BugzillaMapping to a file the user
		// picks, then opens it.
		fSaveCustomMappingLink = new Hyperlink(fCustomMappingGroup, SWT.NONE);
		fSaveCustomMappingLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		fSaveCustomMappingLink.setText(Messages.ImportBugzillaMainPage_CUSTOM_DATA_MAPPING_SAVE_AS);
		fSaveCustomMappingLink.setToolTipText(Messages.ImportBugzillaMainPage_CUSTOM_DATA_MAPPING_SAVE_AS_TOOLTIP);
		fSaveCustomMappingLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				FileDialog dialog = new FileDialog(shell, SWT.SAVE);

				// The remembered mapping file seeds the dialog folder and name; without one the
				// default mapping file name is suggested.
				String fileString = SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_CUSTOM_MAPPING_FILE, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
				if (fileString != null) {
					IPath restorePath = new Path(fileString);
					dialog.setFilterPath(restorePath.removeLastSegments(1).toOSString());
					dialog.setFileName(restorePath.lastSegment());
				} else {
					dialog.setFileName(DEFAULT_MAPPING_FILE_NAME);
				}
				dialog.setFilterExtensions(new String[]{"*" + XML_SUFFIX});

				String res = dialog.open();
				// The name is also checked to be non-empty, because only a null result marks
				// cancel.
				String fileName = dialog.getFileName();
				if (res != null && fileName.length() > 0) {
					IPath path = new Path(dialog.getFilterPath());
					path = path.addTrailingSeparator();
					if (!fileName.endsWith(XML_SUFFIX))
						fileName = fileName.concat(XML_SUFFIX);
					String filePath = path.toOSString() + fileName;

					File file = new File(filePath);
					// Asks before replacing an existing file; the default button is No (index 1),
					// and any result other than Yes (index 0), including closing the dialog,
					// abandons the save.
					if (file.exists()) {
						String message = NLS.bind(Messages.ImportBugzillaMainPage_FILE_EXISTS_OVERWRITE, fileName);
						MessageDialog md = new MessageDialog(
								shell,
								Messages.ImportBugzillaMainPage_CUSTOM_DATA_MAPPING_SAVE_AS_DIALOG_TITLE,
								null /* default to window image */,
								message,
								MessageDialog.WARNING,
								new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
						if (md.open() != 0)
							return;
					}

					// Copy the default mapping file.
					InputStream in = null;
					OutputStream out = null;
					// Holds the copy failure so the error dialog is shown only after both streams
					// are closed; failures while closing are ignored.
					IOException x = null;
					try {
						in = new BufferedInputStream(BugzillaMapping.getDefaultMappingURL().openStream());
						out = new BufferedOutputStream(new FileOutputStream(file));

						for (int b = in.read(); b != -1; b = in.read()) {
							out.write(b);
						}
					} catch (IOException y) {
						x = y;
					} finally {
						if (in != null)
							try { in.close(); } catch (IOException y) {}
						if (out != null)
							try { out.close(); } catch (IOException y) {}
					}

					// On failure an error dialog shows the exception, and only a successful copy
					// is opened in an editor.
					if (x != null) {
						ErrorDialog.openError(shell, Messages.ImportBugzillaMainPage_ERROR_SAVING_FILE_DIALOG_TITLE, null,
								new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.ImportBugzillaMainPage_ERROR_SAVING_FILE, x));
					} else {
						openFile(file);
					}
				}
			}
		});
		// Adds both links to one group so they share the group's hyperlink appearance settings.
		HyperlinkGroup hyperlinkGroup = new HyperlinkGroup(Display.getCurrent());
		hyperlinkGroup.add(fSaveCustomMappingLink);

		// Builds a mapping file from the data selected on this page and then opens it in an
		// editor.
		fComputeCustomMappingLink = new Hyperlink(fCustomMappingGroup, SWT.NONE);
		fComputeCustomMappingLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		fComputeCustomMappingLink.setText(Messages.ImportBugzillaMainPage_COMPUTE_FROM_DATA);
		fComputeCustomMappingLink.setToolTipText(Messages.ImportBugzillaMainPage_COMPUTE_FROM_DATA_TOOLTIP);
		fComputeCustomMappingLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Computing runs the wizard operation against this page's current input, so the
				// page must pass validation first; otherwise only an information dialog is shown.
				if (!isPageComplete()) {
					MessageDialog.openInformation(
							shell,
							Messages.ImportBugzillaMainPage_INFORMATION_INCOMPLETE_TITLE,
							Messages.ImportBugzillaMainPage_INFORMATION_INCOMPLETE_MESSAGE);
					return;
				}

				FileDialog dialog = new FileDialog(shell, SWT.SAVE);

				// Same seeding as the save link: the remembered mapping file if any, else the
				// default file name.
				String fileString = SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_CUSTOM_MAPPING_FILE, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
				if (fileString != null) {
					IPath restorePath = new Path(fileString);
					dialog.setFilterPath(restorePath.removeLastSegments(1).toOSString());
					dialog.setFileName(restorePath.lastSegment());
				} else {
					dialog.setFileName(DEFAULT_MAPPING_FILE_NAME);
				}
				dialog.setFilterExtensions(new String[]{"*" + XML_SUFFIX});

				String res = dialog.open();
				String fileName = dialog.getFileName();
				if (res != null && fileName.length() > 0) {
					IPath path = new Path(dialog.getFilterPath());
					path = path.addTrailingSeparator();
					if (!fileName.endsWith(XML_SUFFIX))
						fileName = fileName.concat(XML_SUFFIX);
					String filePath = path.toOSString() + fileName;

					File file = new File(filePath);
					// Same overwrite confirmation as the save link, titled for the compute action.
					if (file.exists()) {
						String message = NLS.bind(Messages.ImportBugzillaMainPage_FILE_EXISTS_OVERWRITE, fileName);
						MessageDialog md = new MessageDialog(
								shell,
								Messages.ImportBugzillaMainPage_COMPUTE_FROM_DATA_TITLE,
								null /* default to window image */,
								message,
								MessageDialog.WARNING,
								new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
						if (md.open() != 0)
							return;
					}

					// Compute the mapping file from the current page input.
					BugzillaImportWizard.performOperation(getContainer(), ImportBugzillaMainPage.this, filePath);
					// openFile does nothing when the file does not exist, so nothing opens if the
					// operation did not produce the file.
					openFile(file);
				}
			}
		});
		hyperlinkGroup.add(fComputeCustomMappingLink);

		// The indented row spans all three group columns and grabs the extra width so the file
		// combo can stretch.
		Composite indentOptionsComposite2 = WizardHelper.createIndentedComposite(fCustomMappingGroup, 3, 15);
		((GridData) indentOptionsComposite2.getLayoutData()).horizontalSpan = 3;
		((GridData) indentOptionsComposite2.getLayoutData()).grabExcessHorizontalSpace = true;
		fCustomMappingFileLabel = WizardHelper.createLabel(indentOptionsComposite2, Messages.ImportBugzillaMainPage_CUSTOM_DATA_MAPPING_FILE);
		fCustomMappingFile = new Combo(indentOptionsComposite2, SWT.DROP_DOWN | SWT.BORDER);
		fCustomMappingFile.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		String[] customMappingFiles = SettingsHelper.restoreListSettings(MEMENTO_BUGZILLA_CUSTOM_MAPPING_FILE_LIST, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		String customMappingFile = SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_CUSTOM_MAPPING_FILE, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		// Mapping file history and current file restored like the other file combos.
		restoreValuesForCombo(customMappingFiles, customMappingFile, fCustomMappingFile);
		fCustomMappingFile.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e){
				ImportBugzillaMainPage.this.updatePageComplete();
			}
		});
		fBrowseCustomMappingFile = new Button(indentOptionsComposite2, SWT.PUSH);
		fBrowseCustomMappingFile.setText(Messages.ImportBugzillaMainPage_BROWSE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalIndent = 5;
		fBrowseCustomMappingFile.setLayoutData(gridData);
		fBrowseCustomMappingFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Open-mode dialog filtered to XML, seeded from the remembered mapping file;
				// ".xml" is appended to a bare name before it is added and selected.
				FileDialog dialog= new FileDialog(shell);

				String fileString = SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_CUSTOM_MAPPING_FILE, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
				if (fileString != null) {
					IPath restorePath = new Path(fileString);
					dialog.setFilterPath(restorePath.removeLastSegments(1).toOSString());
					dialog.setFileName(restorePath.lastSegment());
				}
				dialog.setFilterExtensions(new String[]{"*" + XML_SUFFIX});//$NON-NLS-1$

				String res = dialog.open();
				if (res != null) {
					IPath path = new Path(dialog.getFilterPath());
					path = path.addTrailingSeparator();
					String fileName = dialog.getFileName();
					if (!fileName.endsWith(XML_SUFFIX)) {
						fileName = fileName.concat(XML_SUFFIX);
					}
					fCustomMappingFile.add(path.toOSString() + fileName);
					int pos = fCustomMappingFile.getItems().length - 1;
					if (pos >= 0)
						fCustomMappingFile.select(pos);

					ImportBugzillaMainPage.this.updatePageComplete();
				}
			}
		});

		// A missing value defaults to "true", so the server download is the initial source.
		String downloadMethod=SettingsHelper.restoreSettings(MEMENTO_BUGZILLA_ISBUGZILLAIMPORT, BUGZILLA_IMPORT_SECTION, MEMENTO_BUGZILLA);
		downloadMethod=downloadMethod == null? Boolean.TRUE.toString() : downloadMethod;
		boolean isBugzilla = Boolean.valueOf(downloadMethod).booleanValue();
		fImportFromBugzilla.setSelection(isBugzilla);
		// Applies the whole enablement cascade, overriding the range and destination enablement
		// set earlier during construction.
		setDownloadMethodEnablement(isBugzilla);
		fImportFromFile.setSelection(!isBugzilla);

		// setControl marks the control as created, after which updatePageComplete stops returning
		// early.
		setControl(composite);
		Dialog.applyDialogFont(composite);
		// Hooks context help for the page using its help context id.
		HelpContextIds.hookHelpListener(composite, "com.ibm.team.workitem.rcp.ui.bugzilla_import_wizard_main_page");
		// Computes completeness without showing an error message, so a fresh page does not open
		// with an error.
		updatePageComplete(false);
	}

	/**
	 * Adds each non-null history entry, then selects the entry equal to the stored current file;
	 * if several match the last one wins, and if none match the combo is left with no selection.
	 */
	private void restoreValuesForCombo(String[] files, String file, Combo combo) {
		if (files != null) {
			for (int i=0; i<files.length;i++) {
				if (files[i] != null)
					combo.add(files[i]);
			}
		}
		if (file != null) {
			String[] fileItems = combo.getItems();
			for (int i=0; i<fileItems.length;i++) {
				if (fileItems[i].equals(file))
					combo.select(i);
			}
		}
	}

	/**
	 * Enables or disables every range control; on enable it lets updateFromToEnablement narrow the
	 * fields to the selected mode.
	 */
	private void setRangeEnablement(boolean value) {
		fRangeGroup.setEnabled(value);
		fImportRange.setEnabled(value);
		fImportSingle.setEnabled(value);
		fSingleBug.setEnabled(value);
		fFromBug.setEnabled(value);
		fToBugLabel.setEnabled(value);
		fToBug.setEnabled(value);
		fImportProduct.setEnabled(value);
		fProductName.setEnabled(value);
		if (value)
			updateFromToEnablement();
	}

	/**
	 * Product mode enables only the product name; otherwise the single field is enabled in single
	 * mode and the from, label and to controls in range mode, and the product name is disabled.
	 */
	private void updateFromToEnablement() {
		if (isFilterProduct()) {
			fSingleBug.setEnabled(false);
			fFromBug.setEnabled(false);
			fToBugLabel.setEnabled(false);
			fToBug.setEnabled(false);
			fProductName.setEnabled(true);
		} else {
			fSingleBug.setEnabled(fImportSingle.getSelection());
			fFromBug.setEnabled(!fImportSingle.getSelection());
			fToBugLabel.setEnabled(!fImportSingle.getSelection());
			fToBug.setEnabled(!fImportSingle.getSelection());
			fProductName.setEnabled(false);
		}
	}

	/**
	 * Enables or disables the whole credential block; on enable the checkbox state decides which
	 * inner fields become active.
	 */
	private void setCredentialEnablement(boolean value){
		fAuthGroup.setEnabled(value);
		fUserLabel.setEnabled(value);
		fUserInput.setEnabled(value);
		fPassLabel.setEnabled(value);
		fPassInput.setEnabled(value);
		fAuthCheck.setEnabled(value);
		fAuthMethodBasic.setEnabled(value);
		fAuthMethodCookies.setEnabled(value);
		if (value)
			updateCredentialEnablement();
	}

	/**
	 * Every credential input follows the checkbox, so an unchecked box leaves only the checkbox
	 * itself enabled.
	 */
	private void updateCredentialEnablement() {
		fUserLabel.setEnabled(fAuthCheck.getSelection());
		fUserInput.setEnabled(fAuthCheck.getSelection());
		fPassLabel.setEnabled(fAuthCheck.getSelection());
		fPassInput.setEnabled(fAuthCheck.getSelection());
		fAuthMethodBasic.setEnabled(fAuthCheck.getSelection());
		fAuthMethodCookies.setEnabled(fAuthCheck.getSelection());
	}

	/**
	 * Toggles the save radio's own enablement, then lets updateSaveXMLEnablement recompute the
	 * file and mapping widgets from the radio's selection.
	 */
	private void setSaveXMLEnablement(boolean value) {
		fSaveXMLToFileSystem.setEnabled(value);
		if (!value) {
			fWriteFileLabel.setEnabled(value);
			fWriteFileCombo.setEnabled(value);
			fBrowseWriteFile.setEnabled(value);
			fOverwrite.setEnabled(value);
		}

		updateSaveXMLEnablement();
	}

	/**
	 * Destination widgets follow the save radio: file widgets on and project area widgets off when
	 * saving, and the reverse otherwise.
	 */
	private void updateSaveXMLEnablement() {
		boolean saveXML = fSaveXMLToFileSystem.getSelection();
		fWriteFileLabel.setEnabled(saveXML);
		fWriteFileCombo.setEnabled(saveXML);
		fBrowseWriteFile.setEnabled(saveXML);
		fOverwrite.setEnabled(saveXML);
		fProjectAreaLabel.setEnabled(!saveXML);
		fProjectAreaCombo.setEnabled(!saveXML);

		// custom mapping is not applied for importing into files
		fCustomMappingGroup.setEnabled(!saveXML);
		fSaveCustomMappingLink.setEnabled(!saveXML);
		fComputeCustomMappingLink.setEnabled(!saveXML);
		fUseCustomMapping.setEnabled(!saveXML);
		// Called last so the mapping file row reflects both the destination and the checkbox just
		// updated.
		updateUseCustomMappingEnablement();
	}

	/**
	 * The mapping file row is enabled only when importing into a project area with custom mapping
	 * checked.
	 */
	private void updateUseCustomMappingEnablement() {
		boolean enabled = !fSaveXMLToFileSystem.getSelection() && fUseCustomMapping.getSelection();
		fCustomMappingFileLabel.setEnabled(enabled);
		fCustomMappingFile.setEnabled(enabled);
		fBrowseCustomMappingFile.setEnabled(enabled);
	}

	/**
	 * The file chooser is enabled exactly when the server controls are disabled. When reading from
	 * a file the range, credential and save-to-file controls are off and the project area
	 * destination is forced.
	 */
	private void setDownloadMethodEnablement(boolean value) {
		fReadFileCombo.setEnabled(!value);
		fBrowseReadFile.setEnabled(!value);
		fBugzillaURL.setEnabled(value);
		setRangeEnablement(value);
		setCredentialEnablement(value);
		setSaveXMLEnablement(value);
		// when importing from a file, always import into the project area
		if (!value) {
			fImportToProjectArea.setSelection(true);
			fSaveXMLToFileSystem.setSelection(false);
			// Rerun after forcing the radios, because the earlier setSaveXMLEnablement call saw
			// the old selection.
			updateSaveXMLEnablement();
		}
	}

	/**
	 * Builds a default zip name from a timestamp (year, month, day, underscore, hour, minute) plus
	 * the filter. Product mode uses the product name; a non-empty to id different from the from id
	 * uses both ids; otherwise, as always in single mode where both getters return the same text,
	 * only the from id is used.
	 */
	private String createSuggestedFilename() {
		DateFormat format = new SimpleDateFormat("yyyyMMdd_HHmm"); //$NON-NLS-1$
		String now = format.format(new Date());

		if (isFilterProduct())
			return NLS.bind(Messages.ImportBugzillaMainPage_IMPORT_TO_ZIP_FILE__TIME_IMPORTED_PRODUCT_ZIP, now, getProductName(), ZIP_SUFFIX);
		else if (!"".equals(getToBugId()) && !getToBugId().equals(getFromBugId()))
			return NLS.bind(Messages.ImportBugzillaMainPage_IMPORT_TO_ZIP_FILE__TIME_IMPORTED_FROM_TO_ZIP, now, getFromBugId(), getToBugId(), ZIP_SUFFIX);
		else
			return NLS.bind(Messages.ImportBugzillaMainPage_IMPORT_TO_ZIP_FILE__TIME_IMPORTED_BUGID_ZIP, now, getFromBugId(), ZIP_SUFFIX );
	}

	/**
	 * Opens the file in an editor, falling back to the first workbench window and its first page
	 * when none is active; an editor that fails to open is logged rather than reported to the
	 * user.
	 */
	private void openFile(File file) {
		// Open the saved file in an editor.
		if (file.exists()) {
			try {
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window == null && workbench.getWorkbenchWindows().length > 0)
					window = workbench.getWorkbenchWindows()[0];
				if (window != null) {
					IWorkbenchPage page = window.getActivePage();
					if (page == null && window.getPages().length > 0)
						page = window.getPages()[0];
					if (page != null)
						IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(new Path(file.getAbsolutePath())));
				}
			} catch (PartInitException x) {
				WorkItemRCPUIPlugin.getDefault().log(x.getLocalizedMessage(), x);
			}
		}
	}

	/**
	 * Variant used by listeners, so errors are shown as the user edits.
	 */
	private void updatePageComplete() {
		updatePageComplete(true);
	}

	/**
	 * Stops at the first failing validator. When importing into a project area, validateOptions
	 * runs first, so an empty project area list is reported before any location or range problem;
	 * the page is complete only when every check returns null.
	 */
	private void updatePageComplete(boolean showErrors) {
		// Modify events fire while createControl is still setting field texts, before setControl
		// runs; validating then would read widgets that do not exist yet.
		if(!isControlCreated()) {
			return;
		}

		String error = null;
		if (fImportToProjectArea.getSelection())
			error = validateOptions();
		if (error == null)
			error = validateLocation();
		if (error == null)
			error = validateRange();
		if (error == null)
			error = validateOptions();
		if (error == null)
			error = validateCustomMapping();
		setPageComplete(error == null);
		setErrorMessage(showErrors ? error : null);

	}

	private String validateLocation() {
		if (fImportFromBugzilla.getSelection()) {
			try {
				new URL(fBugzillaURL.getText());
			} catch (MalformedURLException x) {
				return Messages.ImportBugzillaMainPage_ENTER_VALID_URL;
			}
		}
		else if (fReadFileCombo.getText().length() == 0)
			return Messages.ImportBugzillaMainPage_ENTER_VALID_SOURCE_FILE;
		return null;
	}

	/**
	 * Only checked when importing from the server, since the range controls are disabled for file
	 * imports.
	 */
	private String validateRange(){
		if (!fImportFromBugzilla.getSelection())
			// Ignore non-Bugzilla import selections
			return null;
		if (fImportSingle.getSelection()) {
			if (!isPositiveInteger(fSingleBug.getText()))
				return Messages.ImportBugzillaMainPage_ENTER_VALID_BUG_NUMBER;
		} else if (fImportRange.getSelection()) {
			if (!isPositiveInteger(fFromBug.getText()) || !isPositiveInteger(fToBug.getText())) {
				return Messages.ImportBugzillaMainPage_ENTER_VALID_BUG_NUMBERS;
			} else if (Integer.parseInt(fFromBug.getText()) > Integer.parseInt(fToBug.getText())) {
				return Messages.ImportBugzillaMainPage_ENTER_VALID_BUG_RANGE;
			}
		} else {
			// Product mode only requires some text; the name itself is not checked.
			if (fProductName.getText().length() == 0)
				return Messages.ImportBugzillaMainPage_ENTER_VALID_PRODUCT;
		}
		return null;
	}

	/**
	 * The project area destination needs at least one logged-in project area; the file destination
	 * needs non-empty file text.
	 */
	private String validateOptions() {
		if (fImportToProjectArea.getSelection()) {
			if (fProjectAreas.length == 0)
				return Messages.ImportBugzillaMainPage_ENTER_VALID_PROJECT_AREA;
		}
		else if (fWriteFileCombo.getText().length() == 0)
			return Messages.ImportBugzillaMainPage_ENTER_VALID_DESTINATION_FILE;
		return null;
	}

	/**
	 * A mapping file name is required only when importing into a project area with custom mapping
	 * on; its existence is not checked.
	 */
	private String validateCustomMapping(){
		if (fImportToProjectArea.getSelection() && fUseCustomMapping.getSelection() &&
				fCustomMappingFile.getText().length() == 0)
			return Messages.ImportBugzillaMainPage_ENTER_VALID_MAPPING_FILE;
		return null;
	}

	/**
	 * Returns true only for a string parsing to an int above zero: "0", "-3", "12a", "" and
	 * "2147483648" (past the int range) all return false.
	 */
	private boolean isPositiveInteger(String string) {
		try {
			if (Integer.parseInt(string) > 0) {
				return true;
			}
		} catch (NumberFormatException x) {
			return false;
		}
		return false;
	}

	/**
	 * True when the server radio is selected; false means the zip file in getImportFile is the
	 * source.
	 */
	public boolean isBugzillaImport() {
		return fImportFromBugzilla.getSelection();
	}

	public String getImportFile() {
		return fReadFileCombo.getText();
	}

	public String getBugzillaURL() {
		return fBugzillaURL.getText();
	}

	public String getUserName() {
		return fUserInput.getText();
	}

	/**
	 * Returns the password as typed; it is never pre-filled.
	 */
	public String getPassword() {
		return fPassInput.getText();
	}

	public boolean isBasicHTTPAuthentication() {
		return fAuthMethodBasic.getSelection();
	}

	public boolean isSaveXML() {
		return fSaveXMLToFileSystem.getSelection();
	}

	/**
	 * Returns null when nothing is selected in the project area combo; otherwise the handle at the
	 * same index in fProjectAreas.
	 */
	public IProjectAreaHandle getProjectArea() {
		int index=fProjectAreaCombo.getSelectionIndex();
		if (index == -1)
			return null;
		return fProjectAreas[index];
	}

	public String getSaveFileName() {
		return fWriteFileCombo.getText();
	}

	/**
	 * Returns the full destination history, including paths added through the browse button.
	 */
	public String[] getSaveFileList() {
		return fWriteFileCombo.getItems();
	}

	public String[] getImportFileList() {
		return fReadFileCombo.getItems();
	}

	public boolean isOverWrite() {
		return fOverwrite.getSelection();
	}

	public boolean isUseCustomMapping() {
		return fUseCustomMapping.getSelection();
	}

	/**
	 * Returns the mapping file text, which may be typed rather than picked.
	 */
	public String getCustomMappingFile() {
		return fCustomMappingFile.getText();
	}

	public String[] getCustomMappingFileList() {
		return fCustomMappingFile.getItems();
	}

	public boolean needsAuthentication() {
		return fAuthCheck.getSelection();
	}

	/**
	 * Single mode returns the single bug field; range and product modes both return the from
	 * field.
	 */
	public String getFromBugId(){
		if (fImportSingle.getSelection()) {
			return fSingleBug.getText();
		} else {
			return fFromBug.getText();
		}
	}

	/**
	 * Mirrors getFromBugId, so single mode yields the same id for both ends of the range.
	 */
	public String getToBugId(){
		if (fImportSingle.getSelection()) {
			return fSingleBug.getText();
		} else {
			return fToBug.getText();
		}
	}

	/**
	 * True when the product radio is selected, which makes the bug id getters irrelevant to the
	 * range.
	 */
	public boolean isFilterProduct() {
		return fImportProduct.getSelection();
	}

	public String getProductName() {
		return fProductName.getText();
	}

	/**
	 * Each time the page becomes visible, focus moves to the server URL field.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			fBugzillaURL.setFocus();
		}
	}
}
