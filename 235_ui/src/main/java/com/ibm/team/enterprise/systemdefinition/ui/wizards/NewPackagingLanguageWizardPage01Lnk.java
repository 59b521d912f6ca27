/*
 * Builds the wizard page for the link-edit step of a packaging language. createControl fills the
 * inherited field groups from the IImporterStepLnk defaults and then lets the superclass build the
 * widgets: four combo options, one free-text option, two dataset text fields and one dataset
 * table. The getters read the current widget values back, or give a fallback while a widget is
 * absent. reset puts the widgets back to the defaults once the page has been created. The two
 * dataset validators require non-blank text before the superclass checks run.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStepLnk;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterVariables;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class NewPackagingLanguageWizardPage01Lnk extends AbstractNewPackagingLanguageWizardPage {

	public NewPackagingLanguageWizardPage01Lnk(String pageName) {
		super(pageName);
	}
	
	/**
	 * Returns the same context id that createControl stores in helpContextId.
	 */
	protected String getHelpContext() {
		return "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_language_lnk";
	}

	public final void createControl(Composite parent) {
		// Labels for option entry fields
		comboOptions00 = new DialogComboItem();
		comboOptions00_Label = Messages.NewPackagingLanguageWizardPage01Lnk_Label_LinkeditOptionCall;
		comboOptions00_Items = IImporterVariables.BinderCall.getLabels();
		// The combo is preselected by the position of the default enum value among the labels. If
		// the defaults change, the initial selection follows them.
		comboOptions00_Select = IImporterVariables.BinderCall.getIndex(getOurDefaults().getOptionCall());
		comboOptions00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionCall;
		comboOptions00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionCall;
		comboOptions01 = new DialogComboItem();
		comboOptions01_Label = Messages.NewPackagingLanguageWizardPage01Lnk_Label_LinkeditOptionLet;
		comboOptions01_Items = IImporterVariables.BinderLet.getLabels();
		comboOptions01_Select = IImporterVariables.BinderLet.getIndex(getOurDefaults().getOptionLet());
		comboOptions01_HelpLbl =  Messages.NewPackagingLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionLet;
		comboOptions01_HelpTxt =  Messages.NewPackagingLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionLet;
		comboOptions02 = new DialogComboItem();
		comboOptions02_Label = Messages.NewPackagingLanguageWizardPage01Lnk_Label_LinkeditOptionReus;
		comboOptions02_Items = IImporterVariables.BinderReus.getLabels();
		comboOptions02_Select = IImporterVariables.BinderReus.getIndex(getOurDefaults().getOptionReus());
		comboOptions02_HelpLbl = 	Messages.NewPackagingLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionReus;
		comboOptions02_HelpTxt = 	Messages.NewPackagingLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionReus;
		comboOptions03 = new DialogComboItem();
		comboOptions03_Label = Messages.NewPackagingLanguageWizardPage01Lnk_Label_LinkeditOptionXref;
		comboOptions03_Items = IImporterVariables.BinderXref.getLabels();
		comboOptions03_Select = IImporterVariables.BinderXref.getIndex(getOurDefaults().getOptionXref());
		comboOptions03_HelpLbl = Messages.NewPackagingLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionXref;
		comboOptions03_HelpTxt = Messages.NewPackagingLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionXref;
		textOptions00 = new DialogTextItem();
		textOptions00_Label = Messages.NewPackagingLanguageWizardPage01Lnk_Label_LinkeditOptionOther;
		// The free-text option starts from the default string as it is; it is trimmed only when
		// read back.
		textOptions00_Text = getOurDefaults().getOptionOther();
		textOptions00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Lnk_HelpLbl_LinkeditOptionOther;
		textOptions00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Lnk_HelpTxt_LinkeditOptionOther;
		
	    // Labels for dataset entry fields
		textDataset00 = new DialogTextItem();
		textDataset00_Label = Messages.NewPackagingLanguageWizardPage01Lnk_Label_LinkeditSyslmod;
		textDataset00_Text = getOurDefaults().getResourceSyslmod();
		textDataset00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Lnk_HelpLbl_LinkeditSyslmod;
		textDataset00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Lnk_HelpTxt_LinkeditSyslmod;
		textDataset01 = new DialogTextItem();
		textDataset01_Label = Messages.NewPackagingLanguageWizardPage01Lnk_Label_LinkeditSysprint;
		textDataset01_Text = getOurDefaults().getResourceSysprint();
		textDataset01_HelpLbl = Messages.NewPackagingLanguageWizardPage01Lnk_HelpLbl_LinkeditSysprint;
		textDataset01_HelpTxt = Messages.NewPackagingLanguageWizardPage01Lnk_HelpTxt_LinkeditSysprint;
		
	    // Labels for table entry fields
		tableDataset01 = new DialogTableItem();
		tableDataset01_Label = Messages.NewPackagingLanguageWizardPage01Lnk_Label_LinkeditTasklib;
		tableDataset01_Col00 = Messages.NewPackagingLanguageWizardPage01Lnk_Table_Column_TasklibName;
		// The defaults list is copied into a new ArrayList, so additions or removals in the table
		// do not change the defaults' own list. The elements themselves are shared.
		tableDatasets01 = new ArrayList<IImporterDataset>(getOurDefaults().getResourceTasklib());
		
		// Set the help context id
		this.helpContextId = "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_language_lnk";
		
		// The fields are all assigned before this call, so the inherited control creation sees
		// this page's values and not stale ones.
		super.createControl(parent); 
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Getters for option values
	//
	///////////////////////////////////////////////////////////////////////////
	
	public final IImporterVariables.BinderCall getLinkeditOptionCall()  {
		// The current combo label is trimmed, turned into an index with getLabelIndex, and that
		// index is looked up with get. Before the widget exists, the result is the entry at index
		// 0, not the configured default. A page that was never shown therefore reports the first
		// entry.
		return (comboOptions00 != null && comboOptions00.item != null ? IImporterVariables.BinderCall.get(IImporterVariables.BinderCall.getLabelIndex(comboOptions00.item.getText().trim())) : IImporterVariables.BinderCall.get(0));
	}

	public final String getLinkeditOptionOther()  {
		// Gives an empty string when the widget is absent, so callers never receive null here.
		return (textOptions00 != null && textOptions00.item != null ? textOptions00.item.getText().trim() : "");
	}
	
	public final IImporterVariables.BinderLet getLinkeditOptionLet()  {
		return (comboOptions01 != null && comboOptions01.item != null ? IImporterVariables.BinderLet.get(IImporterVariables.BinderLet.getLabelIndex(comboOptions01.item.getText().trim())) : IImporterVariables.BinderLet.get(0));
	}
	
	public final IImporterVariables.BinderReus getLinkeditOptionReus()  {
		return (comboOptions02 != null && comboOptions02.item != null ? IImporterVariables.BinderReus.get(IImporterVariables.BinderReus.getLabelIndex(comboOptions02.item.getText().trim())) : IImporterVariables.BinderReus.get(0));
	}

	public final IImporterVariables.BinderXref getLinkeditOptionXref()  {
		return (comboOptions03 != null && comboOptions03.item != null ? IImporterVariables.BinderXref.get(IImporterVariables.BinderXref.getLabelIndex(comboOptions03.item.getText().trim())) : IImporterVariables.BinderXref.get(0));
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Getters for dataset values
	//
	///////////////////////////////////////////////////////////////////////////

	public final String getLinkeditSyslmod()  {
		return (textDataset00 != null && textDataset00.item != null ? textDataset00.item.getText().trim() : "");
	}
	
	public final String getLinkeditSysprint()  {
		 return (textDataset01 != null && textDataset01.item != null ? textDataset01.item.getText().trim() : "");
	}
	
	public final List<IImporterDataset> getLinkeditTasklib()  {
		// Returns the live list field, not a copy. reset replaces the field with a new list, so a
		// reference taken earlier no longer matches the table after a reset.
		return tableDatasets01;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Abstract method implementation
	//
	///////////////////////////////////////////////////////////////////////////

	public final IImporterStepLnk getOurDefaults()  {
		// Casts the inherited defaults. A defaults object of another step type fails here with a
		// ClassCastException.
		return (IImporterStepLnk) defaults;
	}
	
	public final void reset()  {
		// Before createControl has built the widgets the items are null, so reset does nothing at
		// that point.
		if (created)  {
			comboOptions00.item.select(IImporterVariables.BinderCall.getIndex(getOurDefaults().getOptionCall()));
			comboOptions01.item.select(IImporterVariables.BinderLet.getIndex(getOurDefaults().getOptionLet()));
			comboOptions02.item.select(IImporterVariables.BinderReus.getIndex(getOurDefaults().getOptionReus()));
			comboOptions03.item.select(IImporterVariables.BinderXref.getIndex(getOurDefaults().getOptionXref()));
			textOptions00.item.setText(getOurDefaults().getOptionOther());
			textDataset00.item.setText(getOurDefaults().getResourceSyslmod());
			textDataset01.item.setText(getOurDefaults().getResourceSysprint());
			// Makes a fresh copy of the defaults and gives it to the viewer, so the table and
			// getLinkeditTasklib point to the same list again. refresh then redraws the rows.
			tableDatasets01 = new ArrayList<IImporterDataset>(getOurDefaults().getResourceTasklib());
			tableDataset01.viewer.setInput(tableDatasets01);
			tableDataset01.viewer.refresh();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Validation
	//
	///////////////////////////////////////////////////////////////////////////

	protected final boolean validateTextDataset00() {
		// A null holder means createControl has not run yet, and the field counts as invalid.
		if (textDataset00 == null) return false;
		if (!Verification.isNonBlank(getLinkeditSyslmod())) {
			// The field decoration is marked, the error slot is cleared, and the text is shown as
			// an ordinary page message. The empty field is reported that way rather than as an
			// error.
			setItemMessage(textDataset00.deco, Messages.NewPackagingLanguageWizardPage01Lnk_Error_NonEmpty_LinkeditSyslmod, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage01Lnk_Error_NonEmpty_LinkeditSyslmod);
			return false;
		}
		// The superclass checks run only once the text is non-blank.
		return super.validateTextDataset00();
	}
	
	protected final boolean validateTextDataset01() {
		if (textDataset01 == null) return false;
		// Same rule as for the first dataset: a blank value stops validation before the superclass
		// is consulted.
		if (!Verification.isNonBlank(getLinkeditSysprint())) {
			setItemMessage(textDataset01.deco, Messages.NewPackagingLanguageWizardPage01Lnk_Error_NonEmpty_LinkeditSysprint, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage01Lnk_Error_NonEmpty_LinkeditSysprint);
			return false;
		}
		return super.validateTextDataset01();
	}
}
