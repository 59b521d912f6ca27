/*
 * Prepares the first page of the IRX language wizard. Before handing off to the superclass's
 * control creation, it fills the inherited label, starting-text and help fields for an options
 * text, a SYSEXEC dataset text, a tasklib table, and up to eight editable rows for the
 * non-resource DD names in the importer step. All values come from the step held in the page's
 * defaults. backupDefaults snapshots the tasklib list, the SYSEXEC name and the options once, and
 * reset puts them back into the step and then, once the controls exist, into the widgets.
 * updateDatasets writes the current text back into the step, and validateTextDataset00 checks for
 * a non-blank SYSEXEC before the inherited check.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemEdit;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStepIrx;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.ImporterDatasetDefinitionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * The first page of the IRX language wizard.
 */
public class NewBuilderLanguageWizardPage01Irx extends AbstractNewBuilderLanguageWizardPage {
	
	/*---------------------------------------------------------
	 * Constructors
	 *---------------------------------------------------------*/
	
	/**
	 * Create this page.
	 * @param pageName the name for the wizard page
	 */
	public NewBuilderLanguageWizardPage01Irx(String pageName) {
		// Only the page name is passed on; every field the page shows is set later in
		// createControl.
		super(pageName);
	}
	
	@Override
	protected String getHelpContext() {
		// The same id string is also assigned to helpContextId in createControl, so change both
		// together.
		return "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_irx"; //$NON-NLS-1$
	}
	
	
	/* (non-Javadoc)
	 * @see AbstractLanguageWizardPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public final void createControl(Composite parent) {
		// Set up the text/table labels, defaults and help texts
		
		// 00 - Options-Other Variables
		this.textOptions00       = new DialogTextItem();
		// Only the label, starting text and help strings are stored here. The widget is reached
		// later through textOptions00.item, which getOptionOther checks for null before it reads
		// it.
		this.textOptions00_Label = Messages.NewBuilderLanguageWizardPage01Irx_Label_OptionOther;
		// The starting value comes from the step, and reset sets the widget again from this same
		// getter.
		this.textOptions00_Text  = getOurDefaults().getOptionOther();
		this.textOptions00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Irx_HelpLbl_OptionOther;
		this.textOptions00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Irx_HelpTxt_OptionOther;
		 
		// 00 - SYSEXEC DSN
		this.textDataset00       = new DialogTextItem();
		this.textDataset00_Label = Messages.NewBuilderLanguageWizardPage01Irx_Label_Sysexec;
		// The starting SYSEXEC name comes from the step; validateTextDataset00 rejects it if the
		// user blanks it out.
		this.textDataset00_Text  = getOurDefaults().getDsNameSysexec();
		this.textDataset00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Irx_HelpLbl_Sysexec;
		this.textDataset00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Irx_HelpTxt_Sysexec;
		
		// 01 - Tasklib DSNs
		this.tableDataset01       = new DialogTableItem();
		this.tableDataset01_Label = Messages.NewBuilderLanguageWizardPage01Irx_Label_Tasklib;
		this.tableDataset01_Col00 = Messages.NewBuilderLanguageWizardPage01Irx_Table_Column_TasklibName;
		// This holds whatever list getResourceTasklib returns. getTasklib hands out this same
		// reference, and reset swaps it for the step's current list.
		this.tableDatasets01      = getOurDefaults().getResourceTasklib();
		
		// Step thru datasets and assign each (that is not a resource dataset); only the first eight get an editor
		if (getOurDefaults().getStep() != null) {
			// count numbers only the non-resource DD names, in the order the map iterates them.
			// For keys [R, X, Y] with R in IImporterStepIrx.resources, X fills the *00 fields and
			// Y fills the *01 fields.
			int count = 0;
			// The key is captured by each listener below, so every edit button works on its own DD
			// entry in the step.
			for (String ddName : getOurDefaults().getStep().getDatasets().keySet()) {
				// Skip the resource datasets
				if (IImporterStepIrx.resources.contains(ddName)) continue;
				// Only counts 0 to 7 match a case, so the ninth and later non-resource names get
				// no editor, although count still increases for them.
				switch (count) {
					case 0 :
						this.textDatasetEdit00 = new DialogTextItemEdit();
						// The DD name is bound into the label message, so each row shows which DD
						// it edits.
						this.textDatasetEdit00_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Irx_Label_Dataset, ddName);
						// Only the first dataset in the DD's list is shown. An empty list for this
						// name would throw IndexOutOfBoundsException here.
						this.textDatasetEdit00_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
						this.textDatasetEdit00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Irx_HelpLbl_Dataset;
						this.textDatasetEdit00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Irx_HelpTxt_Dataset;
						this.textDatasetEdit00.alignTable = true;
						// The button listener edits the definition behind the row's first dataset,
						// not the text shown in the field.
						this.textDatasetEdit00.slnrb= new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent event) {
								// Edit Dataset Visually - Popup
								IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDsdef());
								// The dialog edits an EcoreUtil copy of the definition, so a
								// cancelled dialog leaves the step's definition unchanged.
								ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(getShell(),
										Messages.ImporterDatasetDefinitionDialog_Title, dsdef, getOurWizard().getConfiguration());
								
								// Only on OK does the edited copy replace the definition in the
								// step's first dataset for this DD. Nothing else on the page is
								// refreshed.
								if (dialog.open() == Window.OK) {
									// Automatically update step if user has ok
									getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
								}
							}
						};
						break;
					// Same as case 0, for the second non-resource DD name.
					case 1 :
						this.textDatasetEdit01 = new DialogTextItemEdit();
						this.textDatasetEdit01_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Irx_Label_Dataset, ddName);
						this.textDatasetEdit01_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
						this.textDatasetEdit01_HelpLbl = Messages.NewBuilderLanguageWizardPage01Irx_HelpLbl_Dataset;
						this.textDatasetEdit01_HelpTxt = Messages.NewBuilderLanguageWizardPage01Irx_HelpTxt_Dataset;
						this.textDatasetEdit01.alignTable = true;
						this.textDatasetEdit01.slnrb= new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent event) {
								// Edit Dataset Visually - Popup
								IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDsdef());
								ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(getShell(),
										Messages.ImporterDatasetDefinitionDialog_Title, dsdef, getOurWizard().getConfiguration());
								
								if (dialog.open() == Window.OK) {
									// Automatically update step if user has ok
									getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
								}
							}
						};
						break;
					// Same as case 0, for the third non-resource DD name.
					case 2 :
						this.textDatasetEdit02 = new DialogTextItemEdit();
						this.textDatasetEdit02_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Irx_Label_Dataset, ddName);
						this.textDatasetEdit02_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
						this.textDatasetEdit02_HelpLbl = Messages.NewBuilderLanguageWizardPage01Irx_HelpLbl_Dataset;
						this.textDatasetEdit02_HelpTxt = Messages.NewBuilderLanguageWizardPage01Irx_HelpTxt_Dataset;
						this.textDatasetEdit02.alignTable = true;
						this.textDatasetEdit02.slnrb= new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent event) {
								// Edit Dataset Visually - Popup
								IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDsdef());
								ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(getShell(),
										Messages.ImporterDatasetDefinitionDialog_Title, dsdef, getOurWizard().getConfiguration());
								
								if (dialog.open() == Window.OK) {
									// Automatically update step if user has ok
									getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
								}
							}
						};
						break;
					// Same as case 0, for the fourth non-resource DD name.
					case 3 :
						this.textDatasetEdit03 = new DialogTextItemEdit();
						this.textDatasetEdit03_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Irx_Label_Dataset, ddName);
						this.textDatasetEdit03_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
						this.textDatasetEdit03_HelpLbl = Messages.NewBuilderLanguageWizardPage01Irx_HelpLbl_Dataset;
						this.textDatasetEdit03_HelpTxt = Messages.NewBuilderLanguageWizardPage01Irx_HelpTxt_Dataset;
						this.textDatasetEdit03.alignTable = true;
						this.textDatasetEdit03.slnrb= new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent event) {
								// Edit Dataset Visually - Popup
								IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDsdef());
								ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(getShell(),
										Messages.ImporterDatasetDefinitionDialog_Title, dsdef, getOurWizard().getConfiguration());
								
								if (dialog.open() == Window.OK) {
									// Automatically update step if user has ok
									getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
								}
							}
						};
						break;
					// Same as case 0, for the fifth non-resource DD name.
					case 4 :
						this.textDatasetEdit04 = new DialogTextItemEdit();
						this.textDatasetEdit04_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Irx_Label_Dataset, ddName);
						this.textDatasetEdit04_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
						this.textDatasetEdit04_HelpLbl = Messages.NewBuilderLanguageWizardPage01Irx_HelpLbl_Dataset;
						this.textDatasetEdit04_HelpTxt = Messages.NewBuilderLanguageWizardPage01Irx_HelpTxt_Dataset;
						this.textDatasetEdit04.alignTable = true;
						this.textDatasetEdit04.slnrb= new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent event) {
								// Edit Dataset Visually - Popup
								IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDsdef());
								ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(getShell(),
										Messages.ImporterDatasetDefinitionDialog_Title, dsdef, getOurWizard().getConfiguration());
								
								if (dialog.open() == Window.OK) {
									// Automatically update step if user has ok
									getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
								}
							}
						};
						break;
					// Same as case 0, for the sixth non-resource DD name.
					case 5 :
						this.textDatasetEdit05 = new DialogTextItemEdit();
						this.textDatasetEdit05_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Irx_Label_Dataset, ddName);
						this.textDatasetEdit05_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
						this.textDatasetEdit05_HelpLbl = Messages.NewBuilderLanguageWizardPage01Irx_HelpLbl_Dataset;
						this.textDatasetEdit05_HelpTxt = Messages.NewBuilderLanguageWizardPage01Irx_HelpTxt_Dataset;
						this.textDatasetEdit05.alignTable = true;
						this.textDatasetEdit05.slnrb= new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent event) {
								// Edit Dataset Visually - Popup
								IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDsdef());
								ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(getShell(),
										Messages.ImporterDatasetDefinitionDialog_Title, dsdef, getOurWizard().getConfiguration());
								
								if (dialog.open() == Window.OK) {
									// Automatically update step if user has ok
									getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
								}
							}
						};
						break;
					// Same as case 0, for the seventh non-resource DD name.
					case 6 :
						this.textDatasetEdit06 = new DialogTextItemEdit();
						this.textDatasetEdit06_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Irx_Label_Dataset, ddName);
						this.textDatasetEdit06_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
						this.textDatasetEdit06_HelpLbl = Messages.NewBuilderLanguageWizardPage01Irx_HelpLbl_Dataset;
						this.textDatasetEdit06_HelpTxt = Messages.NewBuilderLanguageWizardPage01Irx_HelpTxt_Dataset;
						this.textDatasetEdit06.alignTable = true;
						this.textDatasetEdit06.slnrb= new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent event) {
								// Edit Dataset Visually - Popup
								IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDsdef());
								ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(getShell(),
										Messages.ImporterDatasetDefinitionDialog_Title, dsdef, getOurWizard().getConfiguration());
								
								if (dialog.open() == Window.OK) {
									// Automatically update step if user has ok
									getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
								}
							}
						};
						break;
					// Same as case 0, for the eighth non-resource DD name. It is the last one that
					// gets an editor.
					case 7 :
						this.textDatasetEdit07 = new DialogTextItemEdit();
						this.textDatasetEdit07_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Irx_Label_Dataset, ddName);
						this.textDatasetEdit07_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
						this.textDatasetEdit07_HelpLbl = Messages.NewBuilderLanguageWizardPage01Irx_HelpLbl_Dataset;
						this.textDatasetEdit07_HelpTxt = Messages.NewBuilderLanguageWizardPage01Irx_HelpTxt_Dataset;
						this.textDatasetEdit07.alignTable = true;
						this.textDatasetEdit07.slnrb= new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent event) {
								// Edit Dataset Visually - Popup
								IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDsdef());
								ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(getShell(),
										Messages.ImporterDatasetDefinitionDialog_Title, dsdef, getOurWizard().getConfiguration());
								
								if (dialog.open() == Window.OK) {
									// Automatically update step if user has ok
									getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
								}
							}
						};
						break;
				}
				// Resource names never reach this line because of the continue above, so they do
				// not use up a slot.
				count++;
			}
		}
		
		// Create the HELP context id
		this.helpContextId = "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_irx"; //$NON-NLS-1$
		
		// Finally, use super
		super.createControl(parent);
	}
	
	
	/*---------------------------------------------------------
	 * Public Methods
	 *---------------------------------------------------------*/
	
	/**
	 * @return the Options-Other
	 */
	public final String getOptionOther() {
		// It yields the trimmed widget text, or "" when either the item or its widget does not
		// exist yet, for example before createControl runs.
		return (this.textOptions00 != null ? this.textOptions00.item != null ? this.textOptions00.item.getText().trim() : "" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * @return the defined Sysexec Dataset
	 */
	public final String getSysexec() {
		// It is trimmed the same way. validateTextDataset00 uses this value for its non-blank
		// test, so whitespace-only input counts as blank.
		return (this.textDataset00 != null ? this.textDataset00.item != null ? this.textDataset00.item.getText().trim() : "" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * @return the Tasklib datasets
	 */
	public final List<IImporterDataset> getTasklib() {
		// The same list reference that fills the table is returned. After a reset it is the list
		// the step returned at that time.
		return this.tableDatasets01; 
	}
	
	@Override
	public final IImporterStepIrx getOurDefaults() {
		// The page only works with an IImporterStepIrx as its defaults. Any other type makes this
		// cast throw ClassCastException.
		return (IImporterStepIrx) defaults;
	}
	
	@Override
	public final void reset() {
		// The step is restored from the backup first, so the getters read below return the
		// backed-up values. With no backup, the step's current values are shown instead.
		if (datasetResetMap != null) resetDatasets();
		startReset();
		// Widgets are updated only after the controls exist, because before that the item and
		// viewer fields they use are not set.
		if (created) {
			// Options Other
			this.textOptions00.item.setText(getOurDefaults().getOptionOther());
			// Sysexec DS
			this.textDataset00.item.setText(getOurDefaults().getDsNameSysexec());
			// Tasklibs
			this.tableDatasets01 = getOurDefaults().getResourceTasklib();
			// The viewer gets the new list as input and is refreshed so the table shows it and not
			// the old reference.
			this.tableDataset01.viewer.setInput(this.tableDatasets01);
			this.tableDataset01.viewer.refresh();
		}
		endReset();
	}
	
	/**
	 * Reset the Importer datasets to the original step defaults
	 */
	private void resetDatasets() {
		// Both maps are keyed by the dialog item objects that backupDefaults used as keys.
		final Map<IDialogItem, List<IImporterDataset>> tableDatasets = datasetResetMap.getTables();
		final Map<IDialogItem, String> datasets = datasetResetMap.getDatasets();
		// Reset the options
		getOurDefaults().setResourceTasklib(tableDatasets.get(tableDataset01).stream().map(d -> d.copy(d)).collect(Collectors.toList()));
		// If no entry was stored under textOptions00, get returns null and that null is set into
		// the step.
		getOurDefaults().setOptionOther(datasets.get(textOptions00));
		// Reset the importer defaults
		getOurDefaults().setDsNameSysexec(datasets.get(textDataset00));
	}
	
	
	/*---------------------------------------------------------
	 * Methods
	 *---------------------------------------------------------*/
	
	@Override
	protected final boolean validateTextDataset00() {
		// Before the controls are created there is nothing to check, so the page counts as
		// invalid.
		if (this.textDataset00 == null) return false;
		// Validate that the DSN is nonblank 
        if (!Verification.isNonBlank(getSysexec())) {
        	// The item decoration shows the error, while the page clears its error line and shows
        	// the same text as a normal message.
        	setItemMessage(this.textDataset00.deco, Messages.NewBuilderLanguageWizardPage01Irx_Error_NonEmpty_Sysexec, true);
            setErrorMessage(null);
            setMessage(Messages.NewBuilderLanguageWizardPage01Irx_Error_NonEmpty_Sysexec);
            return false;
        }
        // Then call super to validate the DSN
        return super.validateTextDataset00();
	}
	
	/**
	 * Only the options and the SYSEXEC text are copied into the step here. The row definitions are
	 * written straight into the step by their dialogs, and the tasklib list is held by reference.
	 */
	@Override
	protected void updateDatasets() {
		// Options Other
		getOurDefaults().setOptionOther(getOptionOther());
		// Sysexec DS
		getOurDefaults().setDsNameSysexec(getSysexec());
	}
	
	@Override
	protected void backupDefaults() {
		// Only the first call takes a snapshot, so every later reset goes back to the values first
		// captured, not to later edits.
		if (datasetResetMap == null) {
			datasetResetMap = new DatasetResetMap();
			// The tasklib entries are copied on the way in as well, so later edits to the step's
			// list do not change the backup.
			datasetResetMap.put(tableDataset01, getOurDefaults().getResourceTasklib().stream().map(d -> d.copy(d)).collect(Collectors.toList()));
			// The key is textDataset00, the same item object that resetDatasets later uses to look
			// the value up.
			datasetResetMap.put(textDataset00,  getOurDefaults().getDsNameSysexec());
			datasetResetMap.put(textOptions00,  getOurDefaults().getOptionOther());
		}
	}
	
}
