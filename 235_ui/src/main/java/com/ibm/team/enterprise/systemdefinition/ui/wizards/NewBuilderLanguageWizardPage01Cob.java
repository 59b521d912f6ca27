package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStepCob;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterVariables;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;

/**
 * Defines a wizard page for defining COBOL compiler options and datasets.
 */
public class NewBuilderLanguageWizardPage01Cob extends AbstractNewBuilderLanguageWizardPage {

	/**
	 * Constructor
	 * 
	 * @param pageName
	 */
	public NewBuilderLanguageWizardPage01Cob(final String pageName) {
		super(pageName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractNewBuilderLanguageWizardPage#getHelpContext()
	 */
	@Override
	protected String getHelpContext() {
		return "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_cob"; //$NON-NLS-1$
	}
	
	/**
	 * Labels, help labels and help texts for combo items, keyed by the simple name of the option class.
	 */
	private static final Map<String, String[]> comboOptionMessagesMap = new HashMap<>();
	static {
		// The key is the option class's simple name. Each array must hold exactly label, help
		// label and help text, in that order.
		comboOptionMessagesMap.put(IImporterVariables.CobDynam.class.getSimpleName(),
				new String[] {
				Messages.NewBuilderLanguageWizardPage01Cob_Label_CompilerOption_CobDynam,
				Messages.NewBuilderLanguageWizardPage01Cob_HelpLbl_CompilerOption_CobDynam,
				Messages.NewBuilderLanguageWizardPage01Cob_HelpTxt_CompilerOption_CobDynam,
				});
		
		comboOptionMessagesMap.put(IImporterVariables.CobSql.class.getSimpleName(),
				new String[] {
				Messages.NewBuilderLanguageWizardPage01Cob_Label_CompilerOption_CobSql,
				Messages.NewBuilderLanguageWizardPage01Cob_HelpLbl_CompilerOption_CobSql,
				Messages.NewBuilderLanguageWizardPage01Cob_HelpTxt_CompilerOption_CobSql,
				});
		
		comboOptionMessagesMap.put(IImporterVariables.CobRent.class.getSimpleName(),
				new String[] {
				Messages.NewBuilderLanguageWizardPage01Cob_Label_CompilerOption_CobRent,
				Messages.NewBuilderLanguageWizardPage01Cob_HelpLbl_CompilerOption_CobRent,
				Messages.NewBuilderLanguageWizardPage01Cob_HelpTxt_CompilerOption_CobRent,
				});
	};

	/**
	 * The field suffixes fix the mapping used throughout the class: 00 is Dynam, 01 is Rent and 02
	 * is Sql. The getters, reset and backup all rely on it.
	 */
	private final void createStaticComboControl( final Composite parent ) {
		// ========== Combo Items ==========
		{
			// Create combo options container
			comboOptions00 = new DialogComboItem();
			// Fill combo labels
			comboOptions00_Label = Messages.NewBuilderLanguageWizardPage01Cob_Label_CompilerOption_CobDynam;
			// Fill combo items
			comboOptions00_Items = IImporterVariables.CobDynam.getProps().getLabels();
			// Select combo item
			comboOptions00_Select = IImporterVariables.CobDynam.getProps().getIndex(getOurDefaults().getOptionDynam());
			// Fill combo help labels and help texts
			comboOptions00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Cob_HelpLbl_CompilerOption_CobDynam;
			comboOptions00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Cob_HelpTxt_CompilerOption_CobDynam;
		}
		{
			// Create combo options container
			comboOptions01 = new DialogComboItem();
			// Fill combo labels
			comboOptions01_Label = Messages.NewBuilderLanguageWizardPage01Cob_Label_CompilerOption_CobRent;
			// Fill combo items
			comboOptions01_Items = IImporterVariables.CobRent.getProps().getLabels();
			// Select combo item
			comboOptions01_Select = IImporterVariables.CobRent.getProps().getIndex(getOurDefaults().getOptionRent());
			// Fill combo help labels and help texts
			comboOptions01_HelpLbl = Messages.NewBuilderLanguageWizardPage01Cob_HelpLbl_CompilerOption_CobRent;
			comboOptions01_HelpTxt = Messages.NewBuilderLanguageWizardPage01Cob_HelpTxt_CompilerOption_CobRent;
		}
		{
			// Create combo options container
			comboOptions02 = new DialogComboItem();
			// Fill combo labels
			comboOptions02_Label = Messages.NewBuilderLanguageWizardPage01Cob_Label_CompilerOption_CobSql;
			// Fill combo items
			comboOptions02_Items = IImporterVariables.CobSql.getProps().getLabels();
			// Select combo item
			comboOptions02_Select = IImporterVariables.CobSql.getProps().getIndex(getOurDefaults().getOptionSql());
			// Fill combo help labels and help texts
			comboOptions02_HelpLbl = Messages.NewBuilderLanguageWizardPage01Cob_HelpLbl_CompilerOption_CobSql;
			comboOptions02_HelpTxt = Messages.NewBuilderLanguageWizardPage01Cob_HelpTxt_CompilerOption_CobSql;
		}
	}
	
	private final void createDynamicComboControl( final Composite parent ) {
		comboOptions = new LinkedHashMap<>();
		comboOptions_Items = new LinkedHashMap<>();
		comboOptions_Select = new LinkedHashMap<>();
		// Splits each three-element message array into its own map: index 0 is the label, 1 the
		// help label and 2 the help text, matching the order filled in the static block. Keys are
		// unique class names, so toMap never meets a duplicate.
		comboOptions_Labels = comboOptionMessagesMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue()[0]));
		comboOptions_HelpLbl = comboOptionMessagesMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue()[1]));
		comboOptions_HelpTxt = comboOptionMessagesMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue()[2]));
		
		// The filtered map below will now contain only those parameters with a non-null getIndex() (index) value
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Map<String, Function<IImporterStepCob, IImporterVariables.VariableParam>> filteredMap = (Map)getOurDefaults()
				.getAllParameters().entrySet().stream()
				.filter(entry -> ((IImporterVariables.VariableParam) entry.getValue().apply(getOurDefaults())).getIndex() != null)
				.collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));

		// Enumerate compile options and build combo for each one.
		for (Map.Entry<String, Function<IImporterStepCob, IImporterVariables.VariableParam>> entry : filteredMap.entrySet()) {
			String paramName = entry.getKey();
			// The function is applied again here, so it must give the same value it gave during
			// filtering.
			IImporterVariables.VariableParam param = entry.getValue().apply(getOurDefaults());
			
			// The same parameter name keys the item, its labels and its selection, so the three
			// maps stay in step. Entries are added in the iteration order of the filtered map.
			comboOptions.put(paramName, new DialogComboItem());
			comboOptions_Items.put(paramName, param.getLabels());
			comboOptions_Select.put(paramName, param.getIndex());
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	public final void createControl( final Composite parent ) {

		// Create combo options
		createStaticComboControl(parent);
		// ========== Text Items ==========
		{
			// Create text options container
			textOptions00 = new DialogTextItem();
			// Fill Text label
			textOptions00_Label = Messages.NewBuilderLanguageWizardPage01Cob_Label_CompilerOptionOther;
			// Fill Text items
			textOptions00_Text = getOurDefaults().getOptionOther();
			// Fill Text help labels and messages
			textOptions00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Cob_HelpLbl_CompilerOptionOther;
			textOptions00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Cob_HelpTxt_CompilerOptionOther;
		}
		// ========== Dataset Items ==========
		{
			// Create text options container
			textDataset00 = new DialogTextItem();
			// Fill Text label
			textDataset00_Label = Messages.NewBuilderLanguageWizardPage01_Label_CompilerSysin_NoReq;
			// Fill Text item
			textDataset00_Text = getOurDefaults().getDsNameSysin();
			// Fill Text help label and message
			textDataset00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerSysin;
			textDataset00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Cob_HelpTxt_CompilerSysin;
		}
		{
			// Create text options container
			textDataset01 = new DialogTextItem();
			// Fill Text label
			textDataset01_Label = Messages.NewBuilderLanguageWizardPage01_Label_CompilerSyslin_NoReq;
			// Fill Text item
			textDataset01_Text = getOurDefaults().getDsNameSyslin();
			// Fill Text help label and message
			textDataset01_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerSyslin;
			textDataset01_HelpTxt = Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerSyslin;
		}
		{
			// Create text options container
			textDataset02 = new DialogTextItem();
			// Fill Text label
			textDataset02_Label = Messages.NewBuilderLanguageWizardPage01_Label_CompilerSysprint_NoReq;
			// Fill Text item
			textDataset02_Text = getOurDefaults().getDsNameSysprint();
			// Fill Text help label and message
			textDataset02_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerSysprint;
			textDataset02_HelpTxt = Messages.NewBuilderLanguageWizardPage01Cob_HelpTxt_CompilerSysprint;
		}
		// ========== Table Items ==========
		{
			// Create table dataset container
			tableDataset00 = new DialogTableItem();
			// Fill Table label
			tableDataset00_Label = Messages.NewBuilderLanguageWizardPage01_Label_CompilerSyslib_NoReq;
			// Fill Table column labels
			tableDataset00_Col00 = Messages.NewBuilderLanguageWizardPage01Asm_Table_Column_SyslibName;
			tableDataset00_Col01 = Messages.NewBuilderLanguageWizardPage01Asm_Table_Column_SyslibFolder;
			tableDataset00_Col02 = Messages.NewBuilderLanguageWizardPage01Asm_Table_Column_SyslibExisting;
			// Fill Table datasets
			tableDatasets00 = getOurDefaults().getResourceSyslib();
		}
		{
			// Create table dataset container
			tableDataset01 = new DialogTableItem();
			// Fill Table label
			tableDataset01_Label = Messages.NewBuilderLanguageWizardPage01_Label_CompilerTasklib_NoReq;
			// Fill Table column labels
			tableDataset01_Col00 = Messages.NewBuilderLanguageWizardPage01Asm_Table_Column_TasklibName;
			// Fill Table datasets
			tableDatasets01 = getOurDefaults().getResourceTasklib();
		}
		// This must be the same identifier that getHelpContext returns, and it is set before the
		// superclass builds the page.
		helpContextId = "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_cob"; //$NON-NLS-1$
		// Build the page controls from the values set above
		super.createControl(parent);
	}

	/**
	 * Retrieves the first combo value for general compile options.
	 * 
	 * @return An element from the IImporterVariables.CobDynam enumeration.
	 */
	public final IImporterVariables.CobDynam getCompilerOptionDynam() {
		if ( comboOptions00 != null && comboOptions00.item != null ) {
			// Maps the trimmed combo text back to its enumeration element through its label index,
			// so the combo labels must match getProps().getLabels().
			return (IImporterVariables.CobDynam) IImporterVariables.CobDynam.getProps().get( IImporterVariables.CobDynam.getProps().getLabelIndex(comboOptions00.item.getText().trim()) );
		} else {
			// Before the combo exists, the first element is returned, not the value held in the
			// defaults.
			return (IImporterVariables.CobDynam) IImporterVariables.CobDynam.getProps().get(0);
		}
	}

	/**
	 * Retrieves the value for other compile options.
	 * 
	 * @return String
	 */
	public final String getCompilerOptionOther() {
		if ( textOptions00 != null && textOptions00.item != null ) {
			return textOptions00.item.getText().trim();
		} else {
			// Returns an empty string, never null, when the text control has not been built.
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Retrieves the second combo value for general compile options.
	 * 
	 * @return An element from the IImporterVariables.CobRent enumeration.
	 */
	public final IImporterVariables.CobRent getCompilerOptionRent() {
		if ( comboOptions01 != null && comboOptions01.item != null ) {
			return (IImporterVariables.CobRent) IImporterVariables.CobRent.getProps().get( IImporterVariables.CobRent.getProps().getLabelIndex(comboOptions01.item.getText().trim()) );
		} else {
			return (IImporterVariables.CobRent) IImporterVariables.CobRent.getProps().get(0);
		}
	}

	/**
	 * Retrieves the third combo value for general compile options.
	 * 
	 * @return An element from the IImporterVariables.CobSql enumeration.
	 */
	public final IImporterVariables.CobSql getCompilerOptionSql() {
		if ( comboOptions02 != null && comboOptions02.item != null ) {
			return (IImporterVariables.CobSql) IImporterVariables.CobSql.getProps().get( IImporterVariables.CobSql.getProps().getLabelIndex(comboOptions02.item.getText().trim()) );
		} else {
			return (IImporterVariables.CobSql) IImporterVariables.CobSql.getProps().get(0);
		}
	}

	/**
	 * Retrieves the value for the sysin dataset.
	 * 
	 * @return String
	 */
	public final String getCompilerSysin() {
		if ( textDataset00 != null && textDataset00.item != null ) {
			return textDataset00.item.getText().trim();
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Retrieves the value for the syslib dataset.
	 * 
	 * @return List<IImporterDataset>
	 */
	public final List<IImporterDataset> getCompilerSyslib() {
		// Returns the list field itself; reset replaces this field with the list held by the
		// defaults.
		return tableDatasets00;
	}

	/**
	 * Retrieves the value for the syslin dataset.
	 * 
	 * @return String
	 */
	public final String getCompilerSyslin() {
		if ( textDataset01 != null && textDataset01.item != null ) {
			return textDataset01.item.getText().trim();
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Retrieves the value for the sysprint dataset.
	 * 
	 * @return String
	 */
	public final String getCompilerSysprint() {
		if ( textDataset02 != null && textDataset02.item != null ) {
			return textDataset02.item.getText().trim();
		} else {
			return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Retrieves the value for the tasklib dataset.
	 * 
	 * @return List<IImporterDataset>
	 */
	public final List<IImporterDataset> getCompilerTasklib() {
		return tableDatasets01;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractNewBuilderLanguageWizardPage#getOurDefaults()
	 */
	@Override
	public IImporterStepCob getOurDefaults() {
		// Assumes the defaults object is an IImporterStepCob; any other type fails this cast.
		return (IImporterStepCob) this.defaults;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractNewBuilderLanguageWizardPage#reset()
	 */
	@Override
	public final void reset() {

		// Restoring from the backup first means the widgets below are refilled with the backed-up
		// values, not with edits the user has already made. This is skipped when backupDefaults
		// has never run.
		if ( datasetResetMap != null ) {
			resetDatasets();
		}
		startReset();

		// Widgets exist only once the page has been created; before that, only the defaults are
		// restored.
		if ( this.created ) {
			comboOptions00.item.select(IImporterVariables.CobDynam.getProps().getIndex(getOurDefaults().getOptionDynam()));
			comboOptions01.item.select(IImporterVariables.CobRent.getProps().getIndex(getOurDefaults().getOptionRent()));
			comboOptions02.item.select(IImporterVariables.CobSql.getProps().getIndex(getOurDefaults().getOptionSql()));
			textOptions00.item.setText(getOurDefaults().getOptionOther());
			textDataset00.item.setText(getOurDefaults().getDsNameSysin());
			textDataset01.item.setText(getOurDefaults().getDsNameSyslin());
			textDataset02.item.setText(getOurDefaults().getDsNameSysprint());
			// The list fields are reassigned, so the viewers must be given the new input. A
			// refresh alone would still show the old lists.
			tableDatasets00 = getOurDefaults().getResourceSyslib();
			tableDatasets01 = getOurDefaults().getResourceTasklib();
			tableDataset00.viewer.setInput(tableDatasets00);
			tableDataset00.viewer.refresh();
			tableDataset01.viewer.setInput(tableDatasets01);
			tableDataset01.viewer.refresh();
		}

		endReset();
	}

	private void resetDatasets() {
		Map<IDialogItem, Integer> comboOptions = datasetResetMap.getCombos();
		Map<IDialogItem, List<IImporterDataset>> tableDatasets = datasetResetMap.getTables();
		Map<IDialogItem, String> datasets = datasetResetMap.getDatasets();

		// Each stored combo index is mapped back to its enumeration element, so it must be a valid
		// index for getProps().get.
		getOurDefaults().setOptionDynam( (IImporterVariables.CobDynam) IImporterVariables.CobDynam.getProps().get( comboOptions.get( comboOptions00 ).intValue()) );
		getOurDefaults().setOptionRent(  (IImporterVariables.CobRent) IImporterVariables.CobRent.getProps().get(  comboOptions.get( comboOptions01 ).intValue()) );
		getOurDefaults().setOptionSql(   (IImporterVariables.CobSql) IImporterVariables.CobSql.getProps().get(   comboOptions.get( comboOptions02 ).intValue()) );
		
		// A fresh list is built from copy() of each backed-up entry, so adding or removing rows
		// after a reset leaves the backup list unchanged and later resets still work.
		getOurDefaults().setResourceSyslib(  tableDatasets.get(tableDataset00).stream().map(d -> d.copy(d)).collect(Collectors.toList()) );
		getOurDefaults().setResourceTasklib( tableDatasets.get(tableDataset01).stream().map(d -> d.copy(d)).collect(Collectors.toList()) );

		// Text values are looked up by the same item objects used as keys in backupDefaults. A
		// lookup finds them only while these fields still hold those objects.
		getOurDefaults().setOptionOther( datasets.get(textOptions00) );
		getOurDefaults().setDsNameSysprint( datasets.get(textDataset02) );
		getOurDefaults().setDsNameSyslin(   datasets.get(textDataset01) );
		getOurDefaults().setDsNameSysin(    datasets.get(textDataset00) );
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractNewBuilderLanguageWizardPage#validateTextDataset00()
	 */
	@Override
	protected final boolean validateTextDataset00() {
		// A null container means the controls were never built, so validation fails without
		// reaching the superclass.
		if (textDataset00 == null )  {
			return false;
		} else {
			return super.validateTextDataset00();
		}
	}
	
	/**
	 * @see com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractNewBuilderLanguageWizardPage#validateTextDataset01()
	 */
	@Override
	protected final boolean validateTextDataset01() {
		if ( textDataset01 == null )  {
			return false;
		} else {
			return super.validateTextDataset01();
		}
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractNewBuilderLanguageWizardPage#validateTextDataset02()
	 */
	@Override
	protected final boolean validateTextDataset02() {
		if ( textDataset02 == null )  {
			return false;
		} else {
			return super.validateTextDataset02();
		}
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractNewBuilderLanguageWizardPage#validateTableDataset00()
	 */
	@Override
	protected final boolean validateTableDataset00() {
		// Checks run in order: missing list, empty list, no zFolder entry. Only a list that passes
		// all three reaches the superclass check.
		if ( tableDatasets00 == null ) {
			return false;
			
		} else if ( !Verification.isNonEmpty(tableDatasets00) ) {
			// An empty list clears the error and shows a plain page message, while a missing
			// zFolder below sets an error and clears the message.
			setItemMessage(tableDataset00.deco, Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslib, true);
			setErrorMessage(null);
			setMessage(Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslib);
			return false;
			
		}  else {
			// Make sure there's at least one zFolder dataset
			boolean zFolderFound = false;
			// One zFolder entry anywhere in the list is enough. The loop stops at the first one
			// found.
			for ( IImporterDataset dataset : tableDatasets00 ) {
				if ( dataset.iszFolder() ) {
					zFolderFound = true;
					break;
				}
			}
			if (!zFolderFound) {
				setItemMessage(tableDataset00.deco, Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_Syslib_zFolder);
				setErrorMessage(Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_Syslib_zFolder);
				setMessage(null);
				return false;
			}
			return super.validateTableDataset00();
		}
	}

	/**
	 * Copies dataset values from dialog fields to the IImporterStepCob.
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractLanguageWizardPage#updateDatasets()
	 */
	@Override
	protected void updateDatasets() {
		// Only combo and text values are written back here. The table lists are not touched.
		getOurDefaults().setOptionDynam( getCompilerOptionDynam() );
		getOurDefaults().setOptionRent( getCompilerOptionRent() );
		getOurDefaults().setOptionSql( getCompilerOptionSql() );
		getOurDefaults().setOptionOther( getCompilerOptionOther() );

		getOurDefaults().setDsNameSysprint( getCompilerSysprint() );
		getOurDefaults().setDsNameSyslin( getCompilerSyslin() );
		getOurDefaults().setDsNameSysin( getCompilerSysin() );
	}

	@Override
	protected void backupDefaults() {
		// The snapshot is taken only once. Later calls keep the first backup, so reset always
		// returns to the same state.
		if ( datasetResetMap == null ) {
			datasetResetMap = new AbstractLanguageWizardPage.DatasetResetMap();
			// The lists stored in the backup are new lists of copies, separate from the lists held
			// by the defaults.
			datasetResetMap.put(tableDataset00, getOurDefaults().getResourceSyslib().stream().map(d -> d.copy(d)).collect(Collectors.toList()));
			datasetResetMap.put(tableDataset01, getOurDefaults().getResourceTasklib().stream().map(d -> d.copy(d)).collect(Collectors.toList()));
			
			datasetResetMap.put(textDataset00, getOurDefaults().getDsNameSysin());
			datasetResetMap.put(textDataset01, getOurDefaults().getDsNameSyslin());
			datasetResetMap.put(textDataset02, getOurDefaults().getDsNameSysprint());
			
			IImporterVariables.CobDynam dynam = getOurDefaults().getOptionDynam();
			IImporterVariables.CobRent rent = getOurDefaults().getOptionRent();
			IImporterVariables.CobSql sql = getOurDefaults().getOptionSql();
			// -1 is recorded when an option has no value, instead of calling getIndex with null.
			datasetResetMap.put(comboOptions00, dynam != null ? IImporterVariables.CobDynam.getProps().getIndex(dynam) : -1);
			datasetResetMap.put(comboOptions01, rent != null ? IImporterVariables.CobRent.getProps().getIndex(rent) : -1);
			datasetResetMap.put(comboOptions02, sql != null ? IImporterVariables.CobSql.getProps().getIndex(sql) : -1);
			datasetResetMap.put(textOptions00, getOurDefaults().getOptionOther());
		}
	}
}
