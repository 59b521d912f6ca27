/*
 * Builds the third ASM packaging-language wizard page, which holds a free-form Sldlogic option
 * string, the Sldlogic dataset name and a task library list. createControl copies the
 * IPackagingLanguageASM defaults into the inherited widget fields before calling the base page,
 * and the getters read the trimmed text or the list back. reset restores the defaults into the
 * existing widgets, and the single validator requires a non-blank dataset name before deferring to
 * the inherited check.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguageASM;
import com.ibm.team.enterprise.smpe.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.smpe.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

// =============================================================    Panel #03
@SuppressWarnings("nls")
public class NewPackagingLanguageWizard_ASM_Page03 extends AbstractNewPackagingLanguageWizardPage
{

	public NewPackagingLanguageWizard_ASM_Page03(String pageName)
	{
		super(pageName);
	}

	// ----------------------------------------------------------- createControl

	@Override
	public final void createControl(Composite parent)
	{

		// Packaging Options
		
		textOptions00 = new DialogTextItem();
		textOptions00_Label   = Messages.NewPackagingLanguageWizard_ASM_Page03_Label_SldlogicOptionOther;
		textOptions00_Text    = getOurDefaults().getSldlogicOptionOther();
		textOptions00_HelpLbl = Messages.NewPackagingLanguageWizard_ASM_Page03_HelpLbl_SldlogicOptionOther;
		textOptions00_HelpTxt = Messages.NewPackagingLanguageWizard_ASM_Page03_HelpTxt_SldlogicOptionOther;

		// Datasets
		
		textDataset00 = new DialogTextItem();
		textDataset00_Label   = Messages.NewPackagingLanguageWizard_ASM_Page03_Label_SldlogicSldlogic;
		textDataset00_Text    = getOurDefaults().getSldlogicSldlogic();
		textDataset00_HelpLbl = Messages.NewPackagingLanguageWizard_ASM_Page03_HelpLbl_SldlogicSldlogic;
		textDataset00_HelpTxt = Messages.NewPackagingLanguageWizard_ASM_Page03_HelpTxt_SldlogicSldlogic;

		tableDataset01 = new DialogTableItem();
		tableDataset01_Label = Messages.NewPackagingLanguageWizard_ASM_Page03_Label_SldlogicTasklib;
		tableDataset01_Col00 = Messages.NewPackagingLanguageWizard_ASM_Page03_Table_Column_TasklibName;
		// Copied into a new ArrayList so that changes made through the page leave the defaults'
		// list intact for a later reset.
		tableDatasets01 = new ArrayList<ILanguageDataset>(getOurDefaults().getSldlogicTasklib());
		
		// Help Context Id.
		helpContextId = "com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewlanguagepage03asm";
		
		// Create basic wizard page ...
		super.createControl(parent);
	}

	// ------------------------------------------------------ Property Getters

	public final String getSldlogicOptionOther()
	{
		// Falls back to an empty string when the widget has not been built; otherwise leading and
		// trailing blanks are trimmed.
		return textOptions00!=null && textOptions00.item!=null ? textOptions00.item.getText().trim() : "";
	}

	public final String getSldlogicSldlogic()
	{
		return textDataset00!=null && textDataset00.item!=null ? textDataset00.item.getText().trim() : "";
	}

	public final List<ILanguageDataset> getSldlogicTasklib()
	{
		// Returns the page's own list rather than a copy; reset replaces the field, so a reference
		// taken earlier keeps the old list.
		return tableDatasets01;
	}

	@Override
	public final IPackagingLanguageASM getOurDefaults()
	{
		// Casting to the ASM interface gives access to the Sldlogic defaults; any other defaults
		// type throws ClassCastException.
		return (IPackagingLanguageASM)defaults;
	}

	// ------------------------------------------------------------------ reset

	@Override
	public final void reset()
	{
		// Does nothing until createControl has created the item objects that each line below
		// dereferences.
		if (created)
		{
			textOptions00.item.setText(getOurDefaults().getSldlogicOptionOther());
			textDataset00.item.setText(getOurDefaults().getSldlogicSldlogic());
			// The new copy goes into the field before it is bound to the viewer, so the getter and
			// the table refer to the same list.
			tableDatasets01 = new ArrayList<ILanguageDataset>(getOurDefaults().getSldlogicTasklib());
			tableDataset01.viewer.setInput(tableDatasets01);
			tableDataset01.viewer.refresh();
		}
	}

	// ------------------------------------------------------------ Validations

	@Override
	protected final boolean validateTextDataset00()
	{
		if (textDataset00 == null) return false;
		// A blank name decorates the field, clears any error text, shows the message as an
		// ordinary page message and returns false without running the inherited check.
		if (Verification.isNonBlank(getSldlogicSldlogic()) == false) {
			String msg = Messages.NewPackagingLanguageWizard_ASM_Page03_Error_NonEmpty_SldlogicSldlogic;
			setItemMessage(textDataset00.decoration, msg, true);
			setErrorMessage(null);
			setMessage(msg);
			return false;
		}
		return super.validateTextDataset00();
	}

}
