/*
 * Builds the first page of a wizard that imports work items from a delimited text file. The page
 * collects the source file and its delimiter, the target project area, the import mode and an
 * optional custom mapping XML file. Each control starts from values restored through
 * SettingsHelper under one section and memento key. The package-level getters read the live widget
 * state back for the rest of the wizard, and updatePageComplete decides whether the page may
 * advance. Two hyperlinks write mapping XML files inside a cancelable container runnable: one
 * saves the project area's default mapping, the other derives a mapping from the values in the
 * chosen file. Both then open the written file in an editor.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.inport;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.importer.WorkItemImporterConfiguration.Mode;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaException;
import com.ibm.team.workitem.common.internal.importer.bugzilla.mappers.BugzillaMapping;
import com.ibm.team.workitem.common.internal.importer.bugzilla.mappers.BugzillaMapping.AttributeMapping;
import com.ibm.team.workitem.common.internal.importer.bugzilla.mappers.BugzillaMapping.ValueMapping;
import com.ibm.team.workitem.common.internal.importer.bugzilla.xml.ReportData;
import com.ibm.team.workitem.common.internal.importer.csv.CSVBugRetrievalStrategy;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.wizards.bugzilla.SettingsHelper;
import com.ibm.team.workitem.rcp.ui.internal.wizards.bugzilla.WizardHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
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
 * Keeps no model of its own: every value the wizard needs is read straight from the widgets, so
 * the getters may only be called after createControl has built them.
 */
public class ImportWorkItemsMainPage extends WizardPage {

	/**
	 * Settings keys; MEMENTO_WORKITEM and WORKITEM_IMPORT_SECTION go with every restore call on
	 * this page, and the others name single values inside that section. Any code that stores these
	 * settings must use the same strings for them to be restored here.
	 */
	public static final String MEMENTO_WORKITEM = "workitemimport"; //$NON-NLS-1$
	public static final String WORKITEM_IMPORT_SECTION = "workitemimportsection"; //$NON-NLS-1$
	public static final String MEMENTO_WORKITEM_CSV_READFILELIST = "importfilelistcsv"; //$NON-NLS-1$
	public static final String MEMENTO_WORKITEM_CSV_READFILE = "importfile"; //$NON-NLS-1$
	public static final String MEMENTO_WORKITEM_DELIMITER = "delimiter"; //$NON-NLS-1$
	/**
	 * Despite its name, this key holds the name of a Mode constant, such as "UPDATE_REPLACE", not
	 * a boolean.
	 */
	public static final String MEMENTO_WORKITEM_IS_UPDATE = "isupdate"; //$NON-NLS-1$
	public static final String MEMENTO_WORKITEM_USE_CUSTOM_MAPPING = "usecustommapping"; //$NON-NLS-1$
	public static final String MEMENTO_WORKITEM_CUSTOM_MAPPING_FILE = "custommappingfile"; //$NON-NLS-1$
	public static final String MEMENTO_WORKITEM_CUSTOM_MAPPING_FILE_LIST = "custommappingfilelist"; //$NON-NLS-1$
	public static final String MEMENTO_WORKITEM_PROJECT_AREA = "projectarea"; //$NON-NLS-1$
	
	/**
	 * Prefixed with "*" to build the file dialog filters, giving "*.csv", "*.*" and "*.xml";
	 * XML_SUFFIX is also appended to chosen mapping file names that lack it.
	 */
	private static final String CSV_SUFFIX = ".csv";  //$NON-NLS-1$
	private static final String ALL_SUFFIX = ".*";  //$NON-NLS-1$
	private static final String XML_SUFFIX = ".xml";  //$NON-NLS-1$
	/**
	 * TAB is also the fallback delimiter, used when no delimiter was saved and when the "other"
	 * field is left empty.
	 */
	private static final String TAB = "\t"; //$NON-NLS-1$
	private static final String COMMA = ","; //$NON-NLS-1$
	/**
	 * Proposed in the save dialogs only when no custom mapping file path has been saved.
	 */
	private static final String DEFAULT_MAPPING_FILE_NAME = "csv_mapping.xml";   //$NON-NLS-1$
	
	private Combo fCSVFileCombo;
	private Button fTabDelimiterCheck;
	private Button fCommaDelimiterCheck;
	/**
	 * Only while this radio is selected is the free-text delimiter field enabled; its listener
	 * keeps the two in step.
	 */
	private Button fOtherDelimiterCheck;
	private Text fOtherDelimiterInput;
	
	private Button fUseCustomMapping;
	private Hyperlink fSaveDefaultCustomMappingLink;
	private Hyperlink fComputeCustomMappingLink;
	private Combo fCustomMappingFile;
	private Label fCustomMappingFileLabel;
	private Button fBrowseCustomMappingFile;

	private Combo fProjectAreaCombo;
	/**
	 * These two checkboxes refine the update mode and are enabled only while fUpdateExistingCheck
	 * is selected.
	 */
	private Button fUpdateOrCreateCheck;
	private Button fUpdateExistingCheck;
	private Button fCreateNewCheck;
	private Button fReplaceCheck;
	/**
	 * getProjectArea indexes this array with the combo's selection index, so it relies on the
	 * combo listing the areas in this array's order.
	 */
	private IProjectAreaHandle[] fProjectAreas;
	
	/**
	 * Only sets the texts; no widget exists until the wizard calls createControl.
	 */
	protected ImportWorkItemsMainPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription(Messages.ImportWorkItemsMainPage_SPECIFY_CSV_FILE); 
	}
	
	/* package */ IProjectAreaHandle getProjectArea() {
		// A selection index of -1 means no area is selected, and callers get null.
		// onSaveDefaultMapping then does nothing.
		int index= fProjectAreaCombo.getSelectionIndex();
		if (index == -1) {
			return null;
		}
		return fProjectAreas[index];
	}

	/* package */ Mode getImportMode() {
		// The Create radio wins first. Update with both boxes checked gives UPDATE_CREATE_REPLACE,
		// with neither gives UPDATE. If neither radio is selected, the result falls through to
		// CREATE.
		if (fCreateNewCheck.getSelection()) {
			return Mode.CREATE;
		}
		// The two checkboxes keep their checked state while disabled, but they are only consulted
		// here when the Update radio is selected.
		if (fUpdateExistingCheck.getSelection()) {
			if (fUpdateOrCreateCheck.getSelection() && !fReplaceCheck.getSelection())
				return Mode.UPDATE_OR_CREATE;
			if (!fUpdateOrCreateCheck.getSelection() && fReplaceCheck.getSelection())
				return Mode.UPDATE_REPLACE;
			if (fUpdateOrCreateCheck.getSelection() && fReplaceCheck.getSelection())
				return Mode.UPDATE_CREATE_REPLACE;
			return Mode.UPDATE;
		}
		return Mode.CREATE;
	}
	
	/* package */ String getCSVFile() {
		// Trimmed, as in updatePageComplete, so a path of only spaces counts as empty.
		return fCSVFileCombo.getText().trim();
	}
	
	/* package */ String[] getCSVFileList() {
		// Returns every entry of the combo, including paths added through the Browse button, so
		// the caller sees the full history list.
		return fCSVFileCombo.getItems();
	}
	
	/* package */ String getDelimiter() {
		// Tab, then comma, then the free-text field is tried in that order. With Other selected
		// and ";" typed the result is ";", and with the field empty it is "\t". The text is not
		// trimmed, so a single space is a usable delimiter.
		if (fTabDelimiterCheck.getSelection()) {
			return TAB;
		}
		if (fCommaDelimiterCheck.getSelection()) {
			return COMMA;
		}
		String otherDelimiter= fOtherDelimiterInput.getText();
		return otherDelimiter.length() > 0 ? otherDelimiter : TAB;
	}
	
	/* package */ boolean useCustomMapping() {
		return fUseCustomMapping.getSelection();
	}
	
	/* package */ String getCustomMappingFile() {
		// Unlike getCSVFile, this value is not trimmed.
		return fCustomMappingFile.getText();
	}
	
	/* package */ String[] getCustomMappingFileList() {
		return fCustomMappingFile.getItems();
	}
	
	/**
	 * The three groups must exist before updatePageComplete runs, because it reads the file combo,
	 * the project area array and both mapping controls.
	 */
	public void createControl(Composite parent) {
		Composite composite= WizardHelper.createComposite(parent, 1, true);
		// Must run before createDestinationGroup, which calls convertWidthInCharsToPixels and
		// needs the dialog font metrics set up here.
		initializeDialogUnits(composite);
		
		createFileGroup(composite);
		createDestinationGroup(composite);		
		createCustomDataMappingGroup(composite);

		setControl(composite);
		// Applied after every child exists so that the dialog font reaches all of them.
		Dialog.applyDialogFont(composite);
		HelpContextIds.hookHelpListener(composite, "com.ibm.team.workitem.rcp.ui.workitem_import_wizard_main_page"); //$NON-NLS-1$
		// updatePageComplete returns early until setControl has run. This call with false sets the
		// page's completeness without showing an error on a freshly opened page.
		updatePageComplete(false);
	}

	private void createFileGroup(Composite composite) {
		Group locationGroup = new Group(composite, SWT.NONE);
		locationGroup.setLayout(new GridLayout());
		locationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		locationGroup.setText(Messages.ImportWorkItemsMainPage_GROUP_FILE); 
		
		Composite fileComposite = WizardHelper.createComposite(locationGroup, 2, true);

		fCSVFileCombo= new Combo(fileComposite, SWT.BORDER | SWT.DROP_DOWN);
		fCSVFileCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
	    // The saved history fills the combo's list, and the last used file is selected only if it
	    // appears in that list.
	    String[] readFiles = SettingsHelper.restoreListSettings(MEMENTO_WORKITEM_CSV_READFILELIST,
	            WORKITEM_IMPORT_SECTION, MEMENTO_WORKITEM);
	    String readFile = SettingsHelper.restoreSettings(MEMENTO_WORKITEM_CSV_READFILE,
	            WORKITEM_IMPORT_SECTION, MEMENTO_WORKITEM);
	    restoreValuesForCombo(readFiles, readFile, fCSVFileCombo);
		// The listener is added after the combo is filled, so the restore itself triggers no
		// completeness check.
		fCSVFileCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});

		Button browseReadFile = new Button(fileComposite, SWT.PUSH);
		browseReadFile.setText(Messages.ImportWorkItemsMainPage_BROWSE); 
		GridData gridData= new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent= 5;
		browseReadFile.setLayoutData(gridData);
	    browseReadFile.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent event) {
	        	onBrowseCSVFile();
	        }
	    });

	    // Five columns hold the label, the three radios and the text field on one row. Zero
	    // margins align the row with the combo above.
	    Composite delimContainer = new Composite(fileComposite, SWT.NONE);
    	delimContainer.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
	    delimContainer.setLayout(new GridLayout(5, false));
    	((GridLayout) delimContainer.getLayout()).marginWidth= 0;
    	((GridLayout) delimContainer.getLayout()).marginHeight= 0;

    	Label delimLabel = new Label(delimContainer, SWT.NONE);
    	delimLabel.setText(Messages.ImportWorkItemsMainPage_DELIMITER); 
    	delimLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

	    fTabDelimiterCheck = new Button(delimContainer, SWT.RADIO);
	    fTabDelimiterCheck.setText(Messages.ImportWorkItemsMainPage_TAB); 
	    fTabDelimiterCheck.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
	    fCommaDelimiterCheck = new Button(delimContainer, SWT.RADIO);
	    fCommaDelimiterCheck.setText(Messages.ImportWorkItemsMainPage_COMMA); 
	    fCommaDelimiterCheck.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
	    fOtherDelimiterCheck = new Button(delimContainer, SWT.RADIO);
	    fOtherDelimiterCheck.setText(Messages.ImportWorkItemsMainPage_OTHER); 
	    fOtherDelimiterCheck.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
	    fOtherDelimiterInput = new Text(delimContainer, SWT.BORDER | SWT.SINGLE);
	    fOtherDelimiterInput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	    ((GridData) fOtherDelimiterInput.getLayoutData()).widthHint= 64;
	    // SWT sends a selection event to a radio both when it is selected and when it is
	    // deselected. Choosing Tab or Comma therefore also runs this listener and disables the
	    // text field.
	    fOtherDelimiterCheck.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		fOtherDelimiterInput.setEnabled(fOtherDelimiterCheck.getSelection());
	    		if (fOtherDelimiterCheck.getSelection()) {
	    			fOtherDelimiterInput.setFocus();
	    		}
	    	}
	    });

	    String delimiterSetting = SettingsHelper.restoreSettings(MEMENTO_WORKITEM_DELIMITER,
	            WORKITEM_IMPORT_SECTION, MEMENTO_WORKITEM);
	    // A missing setting selects Tab. Any saved string other than tab or comma, for example
	    // ";", selects Other and fills the field with it.
	    if (delimiterSetting == null) {
	    	delimiterSetting= TAB;
	    }
	    if (TAB.equals(delimiterSetting)) {
			fTabDelimiterCheck.setSelection(true);
		} else if (COMMA.equals(delimiterSetting)) {
			fCommaDelimiterCheck.setSelection(true);
		} else {
			fOtherDelimiterCheck.setSelection(true);
			fOtherDelimiterInput.setText(delimiterSetting);
		}
	    // Needed because setSelection fires no selection event, so the listener above has not yet
	    // run for the restored state.
	    fOtherDelimiterInput.setEnabled(fOtherDelimiterCheck.getSelection());
	}
	
	private void createDestinationGroup(Composite composite) {
		Group destinationGroup = new Group(composite, SWT.NONE);
		destinationGroup.setLayout(new GridLayout(2, false));
		destinationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		destinationGroup.setText(Messages.ImportWorkItemsMainPage_DESTINATION); 

	    // The array may be empty; updatePageComplete then reports that a project area connection
	    // is needed.
	    fProjectAreas= WizardHelper.getLoggedInProjectAreas();
	    String selectedProjectArea = SettingsHelper.restoreSettings(
	            MEMENTO_WORKITEM_PROJECT_AREA, WORKITEM_IMPORT_SECTION, MEMENTO_WORKITEM);
	    
	    WizardHelper.createLabel(destinationGroup, Messages.ImportWorkItemsMainPage_PROJECT_AREA); 
	    fProjectAreaCombo= WizardHelper.createProjectAreaCombo(destinationGroup, fProjectAreas, selectedProjectArea);
	    
	    Label infoLabel= new Label(destinationGroup, SWT.WRAP);
	    infoLabel.setText(Messages.ImportWorkItemsMainPage_DESTINATION_INFO_MSG); 
	    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
	    gridData.verticalIndent = 5;
	    gridData.horizontalSpan = 2;
	    // A width hint of 60 characters lets the wrapping label break lines instead of widening
	    // the dialog to its full text.
	    gridData.widthHint= convertWidthInCharsToPixels(60);
	    infoLabel.setLayoutData(gridData);

	    fCreateNewCheck= new Button(destinationGroup, SWT.RADIO);
	    fCreateNewCheck.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
	    fCreateNewCheck.setText(Messages.ImportWorkItemsMainPage_CREATE_NEW_WORKITEMS); 
	    
	    fUpdateExistingCheck= new Button(destinationGroup, SWT.RADIO);
	    fUpdateExistingCheck.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
	    fUpdateExistingCheck.setText(Messages.ImportWorkItemsMainPage_UPDATE_EXISTING_WORKITEMS); 
	    // The Create and Update radios share this group. Choosing Create deselects Update, so both
	    // listeners fire with false and disable the checkboxes while leaving their checked state
	    // alone.
	    fUpdateExistingCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fUpdateOrCreateCheck.setEnabled(fUpdateExistingCheck.getSelection());
			}
	    });
	    fUpdateExistingCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fReplaceCheck.setEnabled(fUpdateExistingCheck.getSelection());
			}
	    });
	    
	    fUpdateOrCreateCheck= new Button(destinationGroup, SWT.CHECK);
	    fUpdateOrCreateCheck.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
	    ((GridData) fUpdateOrCreateCheck.getLayoutData()).horizontalIndent = 15;
	    fUpdateOrCreateCheck.setText(Messages.ImportWorkItemsMainPage_ImportWorkItemsMainPage_UPDATE_OR_CREATE_WORKITEMS); 
	    
	    fReplaceCheck= new Button(destinationGroup, SWT.CHECK);
	    fReplaceCheck.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
	    ((GridData) fReplaceCheck.getLayoutData()).horizontalIndent = 15;
	    fReplaceCheck.setText(Messages.ImportWorkItemsMainPage_ImportWorkItemsMainPage_UPDATE_REPLACE_LIST_VALUES); 
	    
	    // The saved mode name is spread over the widgets. For example, "UPDATE_CREATE_REPLACE"
	    // selects Update and checks both boxes. A name matching no Mode constant selects no radio,
	    // and getImportMode then returns CREATE.
	    String importMode = SettingsHelper.restoreSettings(ImportWorkItemsMainPage.MEMENTO_WORKITEM_IS_UPDATE,
	            WORKITEM_IMPORT_SECTION, MEMENTO_WORKITEM);
	    if (importMode == null || Mode.CREATE.name().equals(importMode)) {
	    	fCreateNewCheck.setSelection(true);
	    } else if (Mode.UPDATE.name().equals(importMode) || Mode.UPDATE_OR_CREATE.name().equals(importMode)
	    		|| Mode.UPDATE_REPLACE.name().equals(importMode) || Mode.UPDATE_CREATE_REPLACE.name().equals(importMode)) {
	    	fUpdateExistingCheck.setSelection(true);
	    }
  		if (Mode.UPDATE_OR_CREATE.name().equals(importMode) || Mode.UPDATE_CREATE_REPLACE.name().equals(importMode))
  			fUpdateOrCreateCheck.setSelection(true);
  		if (Mode.UPDATE_REPLACE.name().equals(importMode) || Mode.UPDATE_CREATE_REPLACE.name().equals(importMode))
  			fReplaceCheck.setSelection(true);
	    // setSelection fires no events, so enablement is synced here by hand from the restored
	    // radio.
	    fUpdateOrCreateCheck.setEnabled(fUpdateExistingCheck.getSelection());
	    fReplaceCheck.setEnabled(fUpdateExistingCheck.getSelection());
	    
	    // The small width hint keeps the wrapping legend from sizing the group, and FILL then
	    // stretches it to the width the other rows give.
	    Label legendLabel= new Label(destinationGroup, SWT.WRAP);
	    legendLabel.setText(Messages.ImportWorkItemsMainPage_UPDATE_LEGEND); 
	    legendLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
	    ((GridData) legendLabel.getLayoutData()).horizontalSpan= 2;
	    ((GridData) legendLabel.getLayoutData()).widthHint= 64;
	    ((GridData) legendLabel.getLayoutData()).verticalIndent = 5;
	}
	
	private void createCustomDataMappingGroup(Composite composite) {
		Group mappingGroup = new Group(composite, SWT.NONE);
		// Three columns: the checkbox, then the two links on the same row; the file row below
		// spans all three.
		mappingGroup.setLayout(new GridLayout(3, false));
		mappingGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		mappingGroup.setText(Messages.ImportWorkItemsMainPage_CUSTOM_DATA_MAPPING); 

		fUseCustomMapping= new Button(mappingGroup, SWT.CHECK);
		fUseCustomMapping.setText(Messages.ImportWorkItemsMainPage_USE_CUSTOM_MAPPING); 
		fUseCustomMapping.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		String useCustomMapping = SettingsHelper.restoreSettings(
				ImportWorkItemsMainPage.MEMENTO_WORKITEM_USE_CUSTOM_MAPPING,
				WORKITEM_IMPORT_SECTION, MEMENTO_WORKITEM);
		// Boolean.valueOf gives false for null or any text other than "true" ignoring case, so a
		// missing setting leaves custom mapping off.
		boolean b = Boolean.valueOf(useCustomMapping);
		fUseCustomMapping.setSelection(b);
		// The mapping file is required only while this box is checked, so completeness is
		// rechecked after the enablement changes.
		fUseCustomMapping.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateUseCustomMappingEnablement();
				updatePageComplete();
			}
		});
		
		fSaveDefaultCustomMappingLink= new Hyperlink(mappingGroup, SWT.NONE);
		// Grabbing the spare width with END alignment pushes both links to the right edge of the
		// group.
		fSaveDefaultCustomMappingLink.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));		
		fSaveDefaultCustomMappingLink.setText(Messages.ImportWorkItemsMainPage_SAVE_DEFAULT_AS_TITLE); 
		fSaveDefaultCustomMappingLink.setToolTipText(Messages.ImportWorkItemsMainPage_SAVE_DEFAULT_AS_MESSAGE); 
		fSaveDefaultCustomMappingLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				onSaveDefaultMapping();
			}
		});


		// Registers the two links with one hyperlink group so they share that group's settings.
		HyperlinkGroup hyperlinkGroup = new HyperlinkGroup(Display.getCurrent());
		hyperlinkGroup.add(fSaveDefaultCustomMappingLink);
		
		fComputeCustomMappingLink= new Hyperlink(mappingGroup, SWT.NONE);
		fComputeCustomMappingLink.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));		
		fComputeCustomMappingLink.setText(Messages.ImportWorkItemsMainPage_COMPUTE_FROM_DATA); 
		fComputeCustomMappingLink.setToolTipText(Messages.ImportWorkItemsMainPage_COMPUTE_FROM_DATA_DETAIL); 
		fComputeCustomMappingLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				onComputeMapping();
			}
		});
		hyperlinkGroup.add(fComputeCustomMappingLink);
		
	    // An indented three-column row for the label, the file combo and the Browse button,
	    // spanning the whole group.
	    Composite indentOptionsComposite2= WizardHelper.createIndentedComposite(mappingGroup, 3, 15);
	    ((GridData) indentOptionsComposite2.getLayoutData()).horizontalSpan= 3;
	    ((GridData) indentOptionsComposite2.getLayoutData()).grabExcessHorizontalSpace= true;
	    
	    fCustomMappingFileLabel= WizardHelper.createLabel(indentOptionsComposite2, Messages.ImportWorkItemsMainPage_XML_FILE); 
	    fCustomMappingFile = new Combo(indentOptionsComposite2, SWT.BORDER | SWT.DROP_DOWN);
	    fCustomMappingFile.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	    String[] customMappingFiles = SettingsHelper.restoreListSettings(
	            ImportWorkItemsMainPage.MEMENTO_WORKITEM_CUSTOM_MAPPING_FILE_LIST,
	            WORKITEM_IMPORT_SECTION, MEMENTO_WORKITEM);
	    String customMappingFile = SettingsHelper.restoreSettings(
	            ImportWorkItemsMainPage.MEMENTO_WORKITEM_CUSTOM_MAPPING_FILE,
	            WORKITEM_IMPORT_SECTION, MEMENTO_WORKITEM);
	    restoreValuesForCombo(customMappingFiles, customMappingFile, fCustomMappingFile);
		fCustomMappingFile.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});
	    
	    fBrowseCustomMappingFile= new Button(indentOptionsComposite2, SWT.PUSH);
	    fBrowseCustomMappingFile.setText(Messages.ImportWorkItemsMainPage_BROWSE_LABEL); 
	    GridData gridData= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	    gridData.horizontalIndent= 5;
	    fBrowseCustomMappingFile.setLayoutData(gridData);
	    fBrowseCustomMappingFile.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent event) {
	        	onBrowseCustomMapping();
	        }
	    });
	    
	    // Brings the file controls in line with the restored checkbox, since setSelection sent no
	    // event.
	    updateUseCustomMappingEnablement();
	}
	
	/**
	 * Fills the combo from the saved list, skipping null entries, then selects the entry equal to
	 * file. If file is not in the list, nothing is selected and the text stays empty. The loop
	 * does not stop at the first match, so with duplicates the last one is selected.
	 */
	private void restoreValuesForCombo(String[] files, String file, Combo combo) {
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					combo.add(files[i]);
				}
			}
		}
		if (file != null) {
			String[] fileItems = combo.getItems();
			for (int i = 0; i < fileItems.length; i++) {
				if (fileItems[i].equals(file)) {
					combo.select(i);
				}
			}
		}
	}
	
	/**
	 * User edits show the error message, unlike the silent initial check in createControl.
	 */
	private void updatePageComplete() {
		updatePageComplete(true); 
	}
	
	/**
	 * The first failing check wins. With an empty file name and no project areas, only the file
	 * error is reported. For the project area, the check only needs at least one area to exist,
	 * not one selected.
	 */
	private void updatePageComplete(boolean showErrors) {
		if (!isControlCreated())
			return;
		String error = null;
		if (fCSVFileCombo.getText().trim().length() == 0) {
			error = Messages.ImportWorkItemsMainPage_ERROR_ENTER_CSV_FILE; 
		} else if (fProjectAreas.length == 0) {
			error = Messages.ImportWorkItemsMainPage_ERROR_CONNECT_PA; 
		} else if (fUseCustomMapping.getSelection() && fCustomMappingFile.getText().length() == 0) {
			error = Messages.ImportWorkItemsMainPage_ERROR_ENTER_CUSTOM_MAPPING_FILE; 
		}
		setPageComplete(error == null);
		// Completeness is set even when errors are hidden, so Next and Finish stay accurate on a
		// fresh page.
		setErrorMessage(showErrors ? error : null);
	}
	
	/**
	 * Only the file label, combo and Browse button follow the checkbox; both hyperlinks stay
	 * enabled either way.
	 */
	private void updateUseCustomMappingEnablement() {
		boolean enabled= fUseCustomMapping.getSelection();
		fCustomMappingFileLabel.setEnabled(enabled);
		fCustomMappingFile.setEnabled(enabled);
		fBrowseCustomMappingFile.setEnabled(enabled);
	}
	
	private void openFile(File file) {
		// A missing file is ignored without a message.
		if (file.exists()) {
			try {
				IWorkbench workbench= PlatformUI.getWorkbench();
				IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();
				// The active workbench window can be null while a dialog shell has focus, so the
				// first open window and its first page are used as a fallback.
				if (window == null && workbench.getWorkbenchWindows().length > 0) {
					window= workbench.getWorkbenchWindows()[0];
				}
				if (window != null) {
					IWorkbenchPage page= window.getActivePage();
					if (page == null && window.getPages().length > 0) {
						page= window.getPages()[0];
					}
					if (page != null) {
						// Opening through the local file system store lets a file outside the
						// workspace open in an editor.
						IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(new Path(file.getAbsolutePath())));
					}
				}
			} catch (PartInitException x) {
				// Failure to open the editor is only logged; the written file remains on disk.
				WorkItemRCPUIPlugin.getDefault().log(x.getLocalizedMessage(), x);
			}
		}
	}
	
	private void onBrowseCSVFile() {
		FileDialog dialog = new FileDialog(getShell());
	    // The dialog starts from the saved file setting, not from the path currently in the combo.
	    // The saved path is split into folder and name.
	    String fileString = SettingsHelper.restoreSettings(
	            ImportWorkItemsMainPage.MEMENTO_WORKITEM_CSV_READFILE, WORKITEM_IMPORT_SECTION,
	            MEMENTO_WORKITEM);
	    if (fileString != null) {
			IPath restorePath = new Path(fileString);
			dialog.setFilterPath(restorePath.removeLastSegments(1).toOSString());
			dialog.setFileName(restorePath.lastSegment());
	    }
		dialog.setFilterExtensions(new String[] { "*" + CSV_SUFFIX, "*" + ALL_SUFFIX }); //$NON-NLS-1$ //$NON-NLS-2$
		String res = dialog.open();
		if (res != null) {
			// The full path is rebuilt from the dialog's folder and file name. The trailing
			// separator keeps "dir" and "a.csv" from joining into "dira.csv".
			IPath path = new Path(dialog.getFilterPath());
			path = path.addTrailingSeparator();
			String fileName = dialog.getFileName();
			// The path is appended without checking the list, so choosing the same file twice adds
			// a second entry. The new last item is then selected.
			fCSVFileCombo.add(path.toOSString() + fileName);			
			int pos = fCSVFileCombo.getItems().length - 1;
			if (pos >= 0) {
				fCSVFileCombo.select(pos);
			}			
			// Selecting an item programmatically may not raise a modify event, so completeness is
			// checked explicitly.
			updatePageComplete();
		}
	}
	
	private void onBrowseCustomMapping() {
		FileDialog dialog = new FileDialog(getShell());
	    String fileString = SettingsHelper.restoreSettings(
	            ImportWorkItemsMainPage.MEMENTO_WORKITEM_CUSTOM_MAPPING_FILE,
	            WORKITEM_IMPORT_SECTION, MEMENTO_WORKITEM);
	    if (fileString != null) {
			IPath restorePath = new Path(fileString);
			dialog.setFilterPath(restorePath.removeLastSegments(1).toOSString());
			dialog.setFileName(restorePath.lastSegment());
	    }
		// Only "*.xml" is offered, and a chosen name without that suffix has it appended, so
		// "mymap" becomes "mymap.xml".
		dialog.setFilterExtensions(new String[] { "*" + XML_SUFFIX }); //$NON-NLS-1$
		String res = dialog.open();
		if (res != null) {
			IPath path = new Path(dialog.getFilterPath());
			path = path.addTrailingSeparator();
			String fileName = dialog.getFileName();
			if (!fileName.endsWith(XML_SUFFIX)) {
				fileName= fileName.concat(XML_SUFFIX);
			}
			fCustomMappingFile.add(path.toOSString() + fileName);			
			int pos = fCustomMappingFile.getItems().length - 1;
			if (pos >= 0) {
				fCustomMappingFile.select(pos);
			}			
			updatePageComplete();
		}
	}
	
	/**
	 * Does nothing when no project area is selected, because the default mapping is read for the
	 * selected area.
	 */
	private void onSaveDefaultMapping() {
		if (getProjectArea() == null) {
			return;
		}
		
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
	    String fileString = SettingsHelper.restoreSettings(ImportWorkItemsMainPage.MEMENTO_WORKITEM_CUSTOM_MAPPING_FILE,
	            WORKITEM_IMPORT_SECTION, MEMENTO_WORKITEM);
	    if (fileString != null) {
			IPath restorePath = new Path(fileString);
			dialog.setFilterPath(restorePath.removeLastSegments(1).toOSString());
			dialog.setFileName(restorePath.lastSegment());
	    } else {
	    	dialog.setFileName(DEFAULT_MAPPING_FILE_NAME);
	    }
		dialog.setFilterExtensions(new String[] { "*" + XML_SUFFIX }); //$NON-NLS-1$
		String res = dialog.open();
		String fileName = dialog.getFileName();
		// A cancelled dialog gives a null result, and an empty name is skipped as well.
		if (res != null && fileName.length() > 0) {
			IPath path = new Path(dialog.getFilterPath());
			path = path.addTrailingSeparator();
			if (!fileName.endsWith(XML_SUFFIX)) {
				fileName= fileName.concat(XML_SUFFIX);
			}
			String filePath= path.toOSString() + fileName;
			final File file= new File(filePath);
			// Overwriting an existing file must be confirmed. No is the default button (index 1),
			// and any result other than Yes, including closing the dialog, aborts.
			if (file.exists()) {
				String message = NLS.bind(Messages.ImportWorkItemsMainPage_FILE_EXISTS, fileName);
				MessageDialog md = new MessageDialog(getShell(), Messages.ImportWorkItemsMainPage_SAVE_DEFAULT_MAPPING, null, message,
						MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
				if (md.open() != 0) {
					return;
				}
			}
			// Built on the UI thread before forking, because getProjectArea reads the combo and
			// SWT widgets must not be touched from the background thread.
			final BugzillaConfiguration configuration= new BugzillaConfiguration(getProjectArea());
			try {
				// Runs forked and cancelable under the wizard's progress monitor. Checked failures
				// inside must be wrapped in InvocationTargetException to reach the catch blocks
				// below.
				getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.ImportWorkItemsMainPage_DEFAULT_MAPPING_PROGRESS_MSG, IProgressMonitor.UNKNOWN);
						InputStream in= null;
						try {
							BugzillaMapping mapping;
							try {
								// A repository failure is wrapped so that the outer handler
								// reports it in the error dialog.
								mapping= BugzillaMapping.readDefaultMapping(configuration, monitor);
							} catch (TeamRepositoryException e1) {
								throw new InvocationTargetException(e1, e1.getMessage());
							}
							// If the user cancels while the default mapping is being read, nothing
							// is written.
							if (!monitor.isCanceled()) {
								OutputStreamWriter writer= null;
								try {
									// UTF-8 is given explicitly so the XML content does not depend
									// on the platform's default encoding.
									writer= new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
									try {
										mapping.write(writer, true, monitor);
									} catch (TeamRepositoryException e) {
										throw new InvocationTargetException(e, e.getMessage());
									}
									writer.close();
								} finally {
									// The finally block closes the writer also when writing
									// throws.
									if (writer != null) {
										writer.close();
									}
								}
							}
						} catch (IOException y) {
							throw new InvocationTargetException(y, y.getMessage());
						} finally {
							monitor.done();
							if (in != null) {
								try {
									in.close();
								} catch (IOException y) {
									throw new InvocationTargetException(y, y.getMessage());
								}
							}
						}
					}
				});
			} catch (InvocationTargetException e) {
				// The wrapped cause is shown when there is one, so the dialog reports the real I/O
				// or repository error.
				ErrorDialog.openError(getShell(), Messages.ImportWorkItemsMainPage_ERROR_SAVING_FILE, null,
						new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.ImportWorkItemsMainPage_ERROR_SAVING_FILE_DETAIL, //$NON-NLS-1$
								e.getCause() != null ? e.getCause() : e));
				return;
			} catch (InterruptedException e) {
				ErrorDialog.openError(getShell(), Messages.ImportWorkItemsMainPage_ERROR_SAVING_FILE, null,
						new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.ImportWorkItemsMainPage_ERROR_SAVING_FILE_DETAIL, e)); //$NON-NLS-1$
				return;
			}
			// Reached only when the runnable finished without an exception; both error paths
			// return first.
			openFile(file);
		}
	}
	
	private void onComputeMapping() {
		// The derived mapping needs the file, the delimiter and a project area, so an incomplete
		// page only shows an information dialog. Completeness also requires a mapping file name
		// when custom mapping is checked.
		if (!isPageComplete()) {
			MessageDialog.openInformation(getShell(), 
					Messages.ImportWorkItemsMainPage_INFORMATION_INCOMPLETE, 
					Messages.ImportWorkItemsMainPage_INFORMATION_INCOMPLETE_DETAIL); 
			return;
		}
		
		FileDialog dialog= new FileDialog(getShell(), SWT.SAVE);
	    String fileString = SettingsHelper.restoreSettings(ImportWorkItemsMainPage.MEMENTO_WORKITEM_CUSTOM_MAPPING_FILE,
	            WORKITEM_IMPORT_SECTION, MEMENTO_WORKITEM);
	    if (fileString != null) {
			IPath restorePath = new Path(fileString);
			dialog.setFilterPath(restorePath.removeLastSegments(1).toOSString());
			dialog.setFileName(restorePath.lastSegment());
	    } else {
	    	dialog.setFileName(DEFAULT_MAPPING_FILE_NAME);
	    }
		dialog.setFilterExtensions(new String[] { "*" + XML_SUFFIX }); //$NON-NLS-1$
		final String res= dialog.open();
		String fileName= dialog.getFileName();
		if (res != null && fileName.length() > 0) {
			IPath path= new Path(dialog.getFilterPath());
			path= path.addTrailingSeparator();
			if (!fileName.endsWith(XML_SUFFIX)) {
				fileName= fileName.concat(XML_SUFFIX);
			}
			final String filePath= path.toOSString() + fileName;
			final File file= new File(filePath);
			if (file.exists()) {
				String message = NLS.bind(Messages.ImportWorkItemsMainPage_FILE_EXISTS, fileName);
				MessageDialog md = new MessageDialog(getShell(), Messages.ImportWorkItemsMainPage_COMPUTE_MAPPING_FROM_DATA, null, message,
						MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
				if (md.open() != 0) {
					return;
				}
			}
			try {
				// Widget values are copied into final locals on the UI thread, because the forked
				// runnable must not read SWT controls.
				final String csvFile= getCSVFile();
				final String delimiter= getDelimiter();
				final IProjectAreaHandle projectArea= getProjectArea();
				getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.ImportWorkItemsMainPage_COMPUTE_MAPPING_FROM_DATA, IProgressMonitor.UNKNOWN); 
						BugzillaMapping defaultMapping= null;
						try {
							// A failure to read the default mapping is only logged. The
							// computation then goes on with every target equal to its source.
							defaultMapping= BugzillaMapping.readDefaultMapping(new BugzillaConfiguration(projectArea), monitor);
						} catch (TeamRepositoryException e) {
							WorkItemRCPUIPlugin.getDefault().log(e.getMessage(), e);
						}
						OutputStreamWriter writer= null;
						try {
							BugzillaMapping mapping= BugzillaMapping.createCustomMapping();
							CSVBugRetrievalStrategy strategy= new CSVBugRetrievalStrategy(csvFile, delimiter);
							Iterator<String> iterator= strategy.getIterator();
							// Collects every value seen per column key across all rows, keeping
							// duplicates. Rows with status "Open", "Closed", "Open" give the list
							// [Open, Closed, Open].
							Map<String, List<String>> handledAttributes= new HashMap<>();
							while (iterator.hasNext()) {
								ReportData data= strategy.getData(iterator.next());
								Map<String, String> values= data.getValues();
								Set<Map.Entry<String, String>> entries= values.entrySet();
								for (Map.Entry<String, String> entry : entries) {
									String sourceId= entry.getKey();
									// The "bug_id" column is left out of the derived mapping.
									if ("bug_id".equals(sourceId)) { //$NON-NLS-1$
										continue;
									}
									List<String> attributeValues= handledAttributes.get(sourceId);
									if (attributeValues == null) {
										attributeValues= new ArrayList<>();
										handledAttributes.put(sourceId, attributeValues);
									}
									attributeValues.add(entry.getValue());
								}
							}
							
							// Attributes are processed in HashMap iteration order, not in the
							// file's column order.
							Set<Map.Entry<String, List<String>>> entries= handledAttributes.entrySet();
							Map<String, AttributeMapping> defaultAttributeMappingsBySourceId;
							if (defaultMapping != null) {
								defaultAttributeMappingsBySourceId= defaultMapping.getAttributeMappingsBySourceId();
							} else {
								defaultAttributeMappingsBySourceId= Collections.emptyMap();
							}
							for (Map.Entry<String, List<String>> entry : entries) {
								String sourceId= entry.getKey();
								// The target ID defaults to the source ID. It is replaced only
								// when the default mapping has an entry for that key with a
								// non-null target. A column "Severity" with no default entry maps
								// to "Severity".
								String targetId= entry.getKey();
								AttributeMapping defaultAttributeMapping= defaultAttributeMappingsBySourceId.get(sourceId);
								if (defaultAttributeMapping != null && defaultAttributeMapping.getTargetId() != null) {
									targetId= defaultAttributeMapping.getTargetId();
								}
								AttributeMapping attrMapping= new AttributeMapping(mapping, sourceId, targetId);
								List<String> attributeValues= entry.getValue();
								for (String value : attributeValues) {
									// Empty cells add no value mapping. Each other value maps to
									// itself unless the default attribute mapping gives a target
									// for that value.
									if (value.length() > 0) {
										String valueSourceId= value;
										String valueTargetId= value;
										if (defaultAttributeMapping != null) {
											ValueMapping valueMapping= defaultAttributeMapping.getValueMapping(valueSourceId);
											if (valueMapping != null && valueMapping.getTargetId() != null) {
												valueTargetId= valueMapping.getTargetId();
											}
										}
										ValueMapping valueMapping= new ValueMapping(valueSourceId, valueTargetId, true);
										valueMapping.setInUse(true);
										attrMapping.addValueMapping(valueMapping);
									}
								}
							}
							
							// The file is opened for writing only after every row has been read,
							// so a failure while parsing does not replace an existing file.
							writer= new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"); //$NON-NLS-1$
							mapping.write(writer, true, monitor);
						} catch (IOException e) {
							// Each checked failure is wrapped so that the UI thread shows it in
							// the error dialog below.
							throw new InvocationTargetException(e);
						} catch (BugzillaException e) {
							throw new InvocationTargetException(e);
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						} finally {
							// The writer is closed in finally, and a failing close is reported the
							// same way as a failing write. The monitor is marked done only
							// afterwards.
							if (writer != null) {
								try {
									writer.close();
								} catch (IOException e) {
									throw new InvocationTargetException(e);
								}
							}
							monitor.done();
						}
					}
				});
			} catch (InvocationTargetException e) {
				// Same handling as in onSaveDefaultMapping: the cause is shown when present, and
				// the method returns without opening the file.
				ErrorDialog.openError(getShell(), Messages.ImportWorkItemsMainPage_ERROR_SAVING_FILE, null,
						new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.ImportWorkItemsMainPage_ERROR_SAVING_FILE_DETAIL, //$NON-NLS-1$
								e.getCause() != null ? e.getCause() : e));
				return;
			} catch (InterruptedException e) {
				ErrorDialog.openError(getShell(), Messages.ImportWorkItemsMainPage_ERROR_SAVING_FILE, null,
						new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.ImportWorkItemsMainPage_ERROR_SAVING_FILE_DETAIL, //$NON-NLS-1$
								e.getCause() != null ? e.getCause() : e));
				return;
			}
			// The derived mapping is opened in an editor only after a successful write.
			openFile(file);
		}
	}
	
}
