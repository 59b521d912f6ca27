/*
 * Builds the wizard page for the single-dataset step of a packaging language. createControl fills
 * the inherited fields for one free-text option, one dataset text field and one dataset table from
 * the IImporterStepSld defaults, then calls the superclass to build the widgets. The getters read
 * the current widget values back. reset restores the defaults once the page exists. Only the first
 * dataset field has its own non-blank check here.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStepSld;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class NewPackagingLanguageWizardPage01Sld  extends AbstractNewPackagingLanguageWizardPage  {

	public NewPackagingLanguageWizardPage01Sld(String pageName) {
		super(pageName);
	}
	
	protected String getHelpContext() {
		return "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_language_sld";
	}

	public final void createControl(Composite parent) {
		// Labels for option entry fields
		textOptions00 = new DialogTextItem();
		textOptions00_Label = Messages.NewPackagingLanguageWizardPage01Sld_Label_SldlogicOptionOther;
		// The option text starts from the default string; it is trimmed only by the getter.
		textOptions00_Text = getOurDefaults().getOptionOther();
		textOptions00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Sld_HelpLbl_SldlogicOptionOther;
		textOptions00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Sld_HelpTxt_SldlogicOptionOther;
		
	    // Labels for dataset entry fields
		textDataset00 = new DialogTextItem();
		textDataset00_Label = Messages.NewPackagingLanguageWizardPage01Sld_Label_SldlogicSldlogic;
		textDataset00_Text = getOurDefaults().getResourceSldlogic();
		textDataset00_HelpLbl = Messages.NewPackagingLanguageWizardPage01Sld_HelpLbl_SldlogicSldlogic;
		textDataset00_HelpTxt = Messages.NewPackagingLanguageWizardPage01Sld_HelpTxt_SldlogicSldlogic;
		
	    // Labels for table entry fields
		tableDataset01 = new DialogTableItem();
		tableDataset01_Label = Messages.NewPackagingLanguageWizardPage01Sld_Label_SldlogicTasklib;
		tableDataset01_Col00 = Messages.NewPackagingLanguageWizardPage01Sld_Table_Column_TasklibName;
		// Copies the defaults list so edits in the table leave the defaults' own list unchanged.
		// The elements are shared.
		tableDatasets01 = new ArrayList<IImporterDataset>(getOurDefaults().getResourceTasklib());
		
		// Set the help context id
		this.helpContextId = "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_language_sld";
		
		// Every field is set before this call, so the inherited widget construction uses this
		// page's values.
		super.createControl(parent); 
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Getters for option values
	//
	///////////////////////////////////////////////////////////////////////////

	public final String getSldlogicOptionOther()  {
		// An empty string stands in for an absent widget, so callers never see null.
		return (textOptions00 != null && textOptions00.item != null ? textOptions00.item.getText().trim() : "");
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Getters for dataset values
	//
	///////////////////////////////////////////////////////////////////////////

	public final String getSldlogicSldlogic()   {
		return (textDataset00 != null && textDataset00.item != null ? textDataset00.item.getText().trim() : "");
	}
	
	public final List<IImporterDataset> getSldlogicTasklib()  {
		// Returns the live list. reset swaps in a new list, so a reference kept from before a
		// reset goes stale.
		return tableDatasets01;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Abstract method implementation
	//
	///////////////////////////////////////////////////////////////////////////
	
	public final IImporterStepSld getOurDefaults()  {
		// Casts the inherited defaults. A defaults object of another step type throws a
		// ClassCastException here.
		return (IImporterStepSld) defaults;
	}
	
	public final void reset()  {
		// Without created the widget items are null, so the reset is skipped.
		if (created)  {
			textOptions00.item.setText(getOurDefaults().getOptionOther());
			textDataset00.item.setText(getOurDefaults().getResourceSldlogic());
			// A fresh copy of the defaults becomes both the field and the viewer input, keeping
			// the table and getSldlogicTasklib in step.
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
		// A holder that is still null, before createControl, counts as invalid.
		if (textDataset00 == null) return false;
		if (!Verification.isNonBlank(getSldlogicSldlogic())) {
			// The field is decorated and the page error is cleared, so the blank value shows as a
			// plain message and not an error.
			setItemMessage(textDataset00.deco, Messages.NewPackagingLanguageWizardPage01Sld_Error_NonEmpty_SldlogicSldlogic, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage01Sld_Error_NonEmpty_SldlogicSldlogic);
			return false;
		}
		// Only a non-blank value reaches the superclass checks.
		return super.validateTextDataset00();
	}
}
