/*
 * Builds the wizard page for a builder language's link-edit step. It fills inherited label, item,
 * selection and text fields from an IImporterStepLnk defaults object, then lets the base page
 * create the widgets from them. Four combos hold the BinderCall, BinderLet, BinderReus and
 * BinderXref options, one text box holds other options, three text boxes hold the SYSLIN, SYSLMOD
 * and SYSPRINT resources, and a table holds the task library list. Getters read the widgets back,
 * and updateDatasets writes those readings into the defaults. backupDefaults snapshots the
 * defaults once, and reset restores that snapshot before re-selecting the widgets.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStepLnk;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterVariables;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterVariables.BinderCall;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterVariables.BinderLet;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterVariables.BinderReus;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterVariables.BinderXref;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterVariables.VariableParam;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;

/**
 * The combo, text and table fields assigned below are declared in the base page; this class fills
 * them before the widgets are built and reads them back afterwards.
 */
public class NewBuilderLanguageWizardPage01Lnk extends AbstractNewBuilderLanguageWizardPage {

	/** ***********************************************************************
	 * Page constructor for page 1.
	 */
	public NewBuilderLanguageWizardPage01Lnk(String pageName) {
		super(pageName);
	}

	@Override
	protected String getHelpContext() {
		// Returns the same id that createControl stores in helpContextId, so both help routes
		// point at one context.
		return "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_lnk";
	}
	
	/** ***********************************************************************
	 * Consolidate the map of key to message values we use for the large number of
	 * combo list controls so that they are all concentrated in one place.
	 */
	private static final Map<String, String[]> comboOptionMessagesMap = new HashMap<>();
	static {
		//                       [ 0]   [ 1]    [ 2]
		// Map<String, String[]> [label, helplbl helptxt ]
		comboOptionMessagesMap.put(IImporterVariables.BinderCall.class.getSimpleName(), new String[] {
				Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditOptionCall,
				Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionCall,
				Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionCall
		});
		// Each key is the nested class's simple name, such as "BinderLet". Each array keeps the
		// order label, help label, help text, which createDynamicComboControl reads by index 0, 1
		// and 2.
		comboOptionMessagesMap.put(IImporterVariables.BinderLet.class.getSimpleName(), new String[] {
				Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditOptionLet,
				Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionLet,
				Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionLet
		});
		comboOptionMessagesMap.put(IImporterVariables.BinderReus.class.getSimpleName(), new String[] {
				Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditOptionReus,
				Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionReus,
				Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionReus
		});
		comboOptionMessagesMap.put(IImporterVariables.BinderXref.class.getSimpleName(), new String[] {
				Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditOptionXref,
				Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionXref,
				Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionXref
		});
	}

	/** ***********************************************************************
	 * Create our specific combo list controls. In this instance they are static.
	 */
	private final void createStaticComboControl(Composite parent) {
		// Fills the four fixed combo slots. For each slot, the base page uses the label, items,
		// selected index and help strings set here.
		comboOptions00 = new DialogComboItem();
		comboOptions00_Label = Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditOptionCall;
		comboOptions00_Items = BinderCall.getLabels();
		// The initial selection is the position of the defaults' current option within the labels
		// list, so a saved option reopens already selected; LET, REUS and XREF below follow the
		// same pattern.
		comboOptions00_Select = BinderCall.getIndex(getOurDefaults().getOptionCall());
		comboOptions00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionCall;
		comboOptions00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionCall;

		comboOptions01 = new DialogComboItem();
		comboOptions01_Label = Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditOptionLet;
		comboOptions01_Items = BinderLet.getLabels();
		comboOptions01_Select = BinderLet.getIndex(getOurDefaults().getOptionLet());
		comboOptions01_HelpLbl = Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionLet;
		comboOptions01_HelpTxt = Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionLet;

		comboOptions02 = new DialogComboItem();
		comboOptions02_Label = Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditOptionReus;
		comboOptions02_Items = BinderReus.getLabels();
		comboOptions02_Select = BinderReus.getIndex(getOurDefaults().getOptionReus());
		comboOptions02_HelpLbl = Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionReus;
		comboOptions02_HelpTxt = Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionReus;

		comboOptions03 = new DialogComboItem();
		comboOptions03_Label = Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditOptionXref;
		comboOptions03_Items = BinderXref.getLabels();
		comboOptions03_Select = BinderXref.getIndex(getOurDefaults().getOptionXref());
		comboOptions03_HelpLbl = Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionXref;
		comboOptions03_HelpTxt = Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionXref;
	}


	/** ***********************************************************************
	 * Create our specific combo list controls. In this instance they are dynamic based on label key.
	 * These will be part of the zero to many controls (hence a map).
	 */
	private final void createDynamicComboControl(Composite parent) {
		// Each call starts with three fresh insertion-ordered maps and drops any earlier entries,
		// so repeated calls do not pile up combos.
		comboOptions = new LinkedHashMap<>();
		comboOptions_Items = new LinkedHashMap<>();
		comboOptions_Select = new LinkedHashMap<>();
		
		// Splits each three-element message array into its own map keyed by nested class simple
		// name: index 0 gives the label, 1 the help label and 2 the help text. Collectors.toMap
		// builds a new map on every call.
		comboOptions_Labels = comboOptionMessagesMap.entrySet().stream().collect(
				Collectors.toMap(
						e -> e.getKey(), 
						e -> e.getValue()[0]
						)
				); 
		comboOptions_HelpLbl = comboOptionMessagesMap.entrySet().stream().collect(
				Collectors.toMap(
						e -> e.getKey(), 
						e -> e.getValue()[1]
						)
				);			
		comboOptions_HelpTxt = comboOptionMessagesMap.entrySet().stream().collect(
				Collectors.toMap(
						e -> e.getKey(), 
						e -> e.getValue()[2]
						)
				);			

		// Keep only the linkedit parameters that have a selected index.
		Map<String, Function<IImporterStepLnk, VariableParam>> filteredMap = getOurDefaults().getAllParameters().entrySet().stream()
				.filter(t -> t.getValue().apply(getOurDefaults()).getIndex() != null)
	            .collect(Collectors.toMap( 
	                                 p -> p.getKey(),
	                                 p -> p.getValue()
	                            )
	                     ); 
		
		// Only parameters whose VariableParam gave a non-null index pass the filter above. The
		// filtered map from Collectors.toMap is a hash map, so the linked maps are filled in its
		// iteration order, not in the order from getAllParameters.
		for (Entry<String, Function<IImporterStepLnk,VariableParam>> entry : filteredMap.entrySet()) {
			String paramName = entry.getKey();
			// The parameter function is applied again to the current defaults, so items and
			// selection match the defaults at this moment. The combo, items and selection maps all
			// use paramName as their key.
			VariableParam param = entry.getValue().apply(getOurDefaults());
			comboOptions.put(paramName, new DialogComboItem());
			comboOptions_Items.put(paramName, param.getLabels());
			comboOptions_Select.put(paramName, param.getIndex());
		}
	}

	/** ***********************************************************************
	 * Create the SWT controls for this wizard page.
	 */
	@Override
	public final void createControl(Composite parent) {
		// Block "1"
		createStaticComboControl(parent);

		// Block "2"
		textOptions00 = new DialogTextItem();
		// Block 2 is the free-form options text, prefilled from the defaults' other-options
		// string.
		textOptions00_Label 	= Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditOptionOther;
		textOptions00_Text 		= getOurDefaults().getOptionOther();
		textOptions00_HelpLbl 	= Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionOther;
		textOptions00_HelpTxt 	= Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionOther;

		// Block "3"
		textDataset00 = new DialogTextItem();
		textDataset00_Label 	= Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditSyslin;
		// Block 3 text boxes are prefilled with the defaults' SYSLIN, SYSLMOD and SYSPRINT
		// resource names; the matching validateTextDataset methods below also treat each one as
		// mandatory.
		textDataset00_Text 		= getOurDefaults().getResourceSyslin();
		textDataset00_HelpLbl 	= Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditSyslin;
		textDataset00_HelpTxt 	= Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditSyslin;

		textDataset01 = new DialogTextItem();
		textDataset01_Label 	= Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditSyslmod;
		textDataset01_Text 		= getOurDefaults().getResourceSyslmod();
		textDataset01_HelpLbl 	= Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditSyslmod;
		textDataset01_HelpTxt 	= Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditSyslmod;

		textDataset02 = new DialogTextItem();
		textDataset02_Label 	= Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditSysprint;
		textDataset02_Text 		= getOurDefaults().getResourceSysprint();
		textDataset02_HelpLbl 	= Messages.NewBuilderLanguageWizardPage01Lnk_HelpLbl_LinkeditSysprint;
		textDataset02_HelpTxt 	= Messages.NewBuilderLanguageWizardPage01Lnk_HelpTxt_LinkeditSysprint;

		// Block "4"
		tableDataset01 = new DialogTableItem();
		// Block 4 is the last slot filled. Every slot must be set before super.createControl runs
		// below, because that call builds the widgets from these fields.
		tableDataset01_Label	= Messages.NewBuilderLanguageWizardPage01Lnk_Label_LinkeditTasklib;
		tableDataset01_Col00	= Messages.NewBuilderLanguageWizardPage01Lnk_Table_Column_TasklibName;
		// The table gets the list that getResourceTasklib returns, with no copy made here;
		// getLinkeditTasklib later returns this same field.
		tableDatasets01 		= getOurDefaults().getResourceTasklib();

		// Used (in all pages) for wizard help systems.
		helpContextId 			= "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_lnk";

		// Let the base class build the controls.
		super.createControl(parent);
	}
	
	/** ***********************************************************************
	 * Get the methods for retrieving the values. This is the way users can 
	 * extract our fields values.
	 */
	public final BinderCall getLinkeditOptionCall() {
		// Before the combo exists, this returns the first BinderCall value. Once it exists,
		// getLabelIndex turns the trimmed displayed label into an index, and get turns that index
		// into the value; the LET, REUS and XREF getters below use the same two steps.
		return (	comboOptions00 == null || comboOptions00.item == null ? 
					BinderCall.get(0) : 
					BinderCall.get(BinderCall.getLabelIndex(comboOptions00.item.getText().trim()))
				);
	}
	public final String getLinkeditOptionOther() {
		// Returns an empty string rather than null when the widget is missing, and trims the text,
		// so "  X  " comes back as "X"; the three dataset getters below behave the same way.
		return (textOptions00 == null || textOptions00.item == null ? "" : textOptions00.item.getText().trim());
	}
	public final BinderLet getLinkeditOptionLet() {
		return (	comboOptions01 == null || comboOptions01.item == null ? 
				BinderLet.get(0) : 
				BinderLet.get(BinderLet.getLabelIndex(comboOptions01.item.getText().trim()))
			);
	}
	public final BinderReus getLinkeditOptionReus() {
		return (	comboOptions02 == null || comboOptions02.item == null ? 
					BinderReus.get(0) : 
					BinderReus.get(BinderReus.getLabelIndex(comboOptions02.item.getText().trim()))
				);
	}
	public final BinderXref getLinkeditOptionXref() {
		return (	comboOptions03 == null || comboOptions03.item == null ? 
					BinderXref.get(0) : 
					BinderXref.get(BinderXref.getLabelIndex(comboOptions03.item.getText().trim()))
				);
	}
	public final String getLinkeditSyslin() {
		return (textDataset00 == null || textDataset00.item == null ? "" : textDataset00.item.getText().trim());
	}
	public final String getLinkeditSyslmod() {
		return (textDataset01 == null || textDataset01.item == null ? "" : textDataset01.item.getText().trim());
	}
	public final String getLinkeditSysprint() {
		return (textDataset02 == null || textDataset02.item == null ? "" : textDataset02.item.getText().trim());
	}
	/**
	 * Returns the field rather than reading the table widget. reset swaps this field for the
	 * defaults' list, so a list fetched before a reset may not be the one returned after it.
	 */
	public final List<IImporterDataset> getLinkeditTasklib() {
		return tableDatasets01;
	}

	/** ***********************************************************************
	 * Retrieve the default object pojo.
	 */
	@Override
	public final IImporterStepLnk getOurDefaults() {
		// Casts the base page's defaults; this throws ClassCastException if defaults holds an
		// object that is not an IImporterStepLnk.
		return (IImporterStepLnk) defaults;
	}

	/** ***********************************************************************
	 * Reset the user interface items to the default values, restoring any
	 * backed up values first.
	 */
	@Override
	public final void reset() {
		// The snapshot must be restored first: it writes the backed-up values into the defaults,
		// and the widget updates below read those restored defaults. With no snapshot from
		// backupDefaults, the widgets simply show the current defaults.
		if (datasetResetMap != null) {
			resetDatasets();
		}
		
		// Widget changes are bracketed by startReset and endReset, and the widgets are touched
		// only when created is true.
		startReset();
		if (created) {					

			// RESET block "1"
			comboOptions00.item.select(BinderCall.getIndex(getOurDefaults().getOptionCall()));
			comboOptions01.item.select(BinderLet.getIndex(getOurDefaults().getOptionLet()));
			comboOptions02.item.select(BinderReus.getIndex(getOurDefaults().getOptionReus()));
			comboOptions03.item.select(BinderXref.getIndex(getOurDefaults().getOptionXref()));

			// RESET block "2"
			textOptions00.item.setText(getOurDefaults().getOptionOther());

			// RESET block "3"
			textDataset00.item.setText(getOurDefaults().getResourceSyslin());
			textDataset01.item.setText(getOurDefaults().getResourceSyslmod());
			textDataset02.item.setText(getOurDefaults().getResourceSysprint());

			// RESET block "4"
			tableDatasets01 = getOurDefaults().getResourceTasklib();
			// The new list is given to the viewer and refreshed, so the table shows the defaults'
			// task library instead of the list it held before.
			tableDataset01.viewer.setInput(tableDatasets01);
			tableDataset01.viewer.refresh(); 
		}
		endReset();
	}
	/** ***********************************************************************
	 * Reset all dataset items as part of getOurDefaults().
	 */
	private void resetDatasets() {
		// Takes the three kinds of saved values out of the snapshot; each is keyed by the dialog
		// item field that backupDefaults used.
		Map<IDialogItem,Integer>				comboOptions		= datasetResetMap.getCombos();
		Map<IDialogItem,List<IImporterDataset>>	tableDatasets		= datasetResetMap.getTables();
		Map<IDialogItem,String>					datasets			= datasetResetMap.getDatasets();
		
		// Reset the actual datasets back to the original values
		getOurDefaults().setOptionCall(BinderCall.get(comboOptions.get(comboOptions00)));
		// Saved combo positions become enum values again through get. Each stored integer is
		// either an index or -1 for an option that was null at backup time.
		getOurDefaults().setOptionLet(BinderLet.get(comboOptions.get(comboOptions01)));
		getOurDefaults().setOptionReus(BinderReus.get(comboOptions.get(comboOptions02)));
		getOurDefaults().setOptionXref(BinderXref.get(comboOptions.get(comboOptions03)));
		getOurDefaults().setOptionOther(datasets.get(textOptions00));

		getOurDefaults().setResourceSysprint(datasets.get(textDataset02));
		getOurDefaults().setResourceSyslin(datasets.get(textDataset00));
		getOurDefaults().setResourceSyslmod(datasets.get(textDataset01));
		// The saved task library is passed through copy again into a new list, so the snapshot's
		// own list stays unchanged for a later reset.
		getOurDefaults().setResourceTasklib(tableDatasets.get(tableDataset01).stream().map(d -> d.copy(d)).collect(Collectors.toList()));
	}

	/**
	 * Returns false while the SYSLIN item is missing. A blank value decorates the field, clears
	 * the error line, shows the text as a normal page message and returns false without the base
	 * checks; only a non-blank value reaches super.validateTextDataset00.
	 */
	@Override
	protected final boolean validateTextDataset00() {
		// Validate block "3"
		if (textDataset00 == null)
	    {
	        return false;
	    }

	    // Syslin is mandatory.
	    if (!Verification.isNonBlank(getLinkeditSyslin()))
        {
	    	setItemMessage(textDataset00.deco, Messages.NewBuilderLanguageWizardPage01Lnk_Error_NonEmpty_LinkeditSyslin, true);
        	// The error line is cleared, so the problem shows only through the field decoration
        	// and setMessage.
        	setErrorMessage(null);
        	setMessage(Messages.NewBuilderLanguageWizardPage01Lnk_Error_NonEmpty_LinkeditSyslin);
        	return false;
        }
	    
	    // Perform the default validation for this input.
	    return super.validateTextDataset00();
	}
	
	/**
	 * Same flow as the SYSLIN check, applied to SYSLMOD in textDataset01.
	 */
	@Override
	protected final boolean validateTextDataset01() {
		// Validate block "3"
		if (textDataset01 == null)
	    {
	        return false;
	    }

	    // Syslmod is mandatory.
	    if (!Verification.isNonBlank(getLinkeditSyslmod()))
        {
	    	setItemMessage(textDataset01.deco, Messages.NewBuilderLanguageWizardPage01Lnk_Error_NonEmpty_LinkeditSyslmod, true);
        	setErrorMessage(null);
        	setMessage(Messages.NewBuilderLanguageWizardPage01Lnk_Error_NonEmpty_LinkeditSyslmod);
        	return false;
        }
	    
	    // Perform the default validation for this input.
	    return super.validateTextDataset01();
	}
	
	/**
	 * Same flow as the SYSLIN check, applied to SYSPRINT in textDataset02.
	 */
	@Override
	protected final boolean validateTextDataset02() {
		// Validate block "3"
		if (textDataset02 == null)
	    {
	        return false;
	    }

	    // Sysprint is mandatory.
	    if (!Verification.isNonBlank(getLinkeditSysprint()))
        {
	    	setItemMessage(textDataset02.deco, Messages.NewBuilderLanguageWizardPage01Lnk_Error_NonEmpty_LinkeditSysprint, true);
        	setErrorMessage(null);
        	setMessage(Messages.NewBuilderLanguageWizardPage01Lnk_Error_NonEmpty_LinkeditSysprint);
        	return false;
        }
	    
	    // Perform the default validation for this input.
	    return super.validateTextDataset02();
	}
	
	/** ***********************************************************************
	 * Update the default input parameters so they reflect the current input
	 * from the user.
	 */
	@Override
	protected void updateDatasets() {
		// Writes each getter's reading into the defaults. A missing widget falls back to the
		// getter default, for example the first BinderCall value or an empty SYSLIN string.
		getOurDefaults().setOptionCall(getLinkeditOptionCall());
		getOurDefaults().setOptionLet(getLinkeditOptionLet());
		getOurDefaults().setOptionReus(getLinkeditOptionReus());
		getOurDefaults().setOptionXref(getLinkeditOptionXref());
		getOurDefaults().setOptionOther(getLinkeditOptionOther());

		getOurDefaults().setResourceSysprint(getLinkeditSysprint());
		getOurDefaults().setResourceSyslin(getLinkeditSyslin());
		getOurDefaults().setResourceSyslmod(getLinkeditSyslmod());
	}
	
	/** ***********************************************************************
	 * Backup any current dataset values in case undo is clicked.
	 */
	@Override
	protected void backupDefaults() {		
		// The snapshot is taken only once. While datasetResetMap is non-null, later calls keep the
		// first saved values, so reset always goes back to the first backup.
		if (datasetResetMap == null) {
			// Save the page values (in case user hits undo).
			datasetResetMap = new AbstractLanguageWizardPage.DatasetResetMap();		

			// Stores a new list built from copies of each task library entry, so later changes to
			// the live list's membership do not change what reset restores.
			datasetResetMap.put(tableDataset01,	getOurDefaults().getResourceTasklib().stream().map(d -> d.copy(d)).collect(Collectors.toList()));

			datasetResetMap.put(textDataset00, getOurDefaults().getResourceSyslin());
			datasetResetMap.put(textDataset01, getOurDefaults().getResourceSyslmod());
			datasetResetMap.put(textDataset02, getOurDefaults().getResourceSysprint());
			
			BinderCall call	= getOurDefaults().getOptionCall();
			BinderLet  let	= getOurDefaults().getOptionLet();
			BinderReus reus	= getOurDefaults().getOptionReus();
			BinderXref xref	= getOurDefaults().getOptionXref();
			// Options are saved as combo positions, and a null option is saved as -1; for example,
			// defaults with no XREF value store -1 under comboOptions03.
			datasetResetMap.put(comboOptions00, (call != null ? BinderCall.getIndex(call) : -1));
			datasetResetMap.put(comboOptions01, (let  != null ? BinderLet.getIndex(let)   : -1));
			datasetResetMap.put(comboOptions02, (reus != null ? BinderReus.getIndex(reus) : -1));
			datasetResetMap.put(comboOptions03, (xref != null ? BinderXref.getIndex(xref) : -1));

			// resetDatasets looks values up by these same field objects, so the fields must hold
			// the same items at backup time and at reset time.
			datasetResetMap.put(textOptions00, getOurDefaults().getOptionOther());
		}
	}
}
