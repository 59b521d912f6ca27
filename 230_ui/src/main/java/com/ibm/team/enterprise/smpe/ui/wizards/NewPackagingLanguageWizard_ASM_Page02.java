/*
 * Builds the second ASM packaging-language wizard page, which collects four link-edit option
 * choices, a free-form option string, two dataset names and a task library list. createControl
 * seeds each inherited widget field from the IPackagingLanguageASM defaults and then hands over to
 * the base page. Afterwards the getters read the live widgets back, reset pushes the defaults into
 * them again, and the two validators insist that both dataset fields hold non-blank text before
 * deferring to the inherited checks. Widget state and the task library list are shared through
 * fields inherited from AbstractNewPackagingLanguageWizardPage.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguageASM;
import com.ibm.team.enterprise.smpe.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.smpe.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.smpe.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables.BinderCall;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables.BinderLet;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables.BinderReus;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables.BinderXref;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

// =============================================================    Panel #02
@SuppressWarnings("nls")
public class NewPackagingLanguageWizard_ASM_Page02 extends AbstractNewPackagingLanguageWizardPage
{

	public NewPackagingLanguageWizard_ASM_Page02(String pageName)
	{
		super(pageName);
	}

	// ----------------------------------------------------------- createControl

	@Override
	public final void createControl(Composite parent)
	{
					
		// Packaging Options
		
		comboOptions00 = new DialogComboItem();
		// Each combo is described by a label, the full list of enum labels and the index of the
		// default value, so it opens on whatever the defaults object holds; the LET, REUS and XREF
		// combos below follow the same pattern.
		comboOptions00_Label   = Messages.NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditOptionCall;
		comboOptions00_Items   = BinderCall.getLabels();
		comboOptions00_Select  = BinderCall.getIndex(getOurDefaults().getLinkeditOptionCall());
		comboOptions00_HelpLbl = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditOptionCall;
		comboOptions00_HelpTxt = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditOptionCall;

		comboOptions01 = new DialogComboItem();
		comboOptions01_Label   = Messages.NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditOptionLet;
		comboOptions01_Items   = BinderLet.getLabels();
		comboOptions01_Select  = BinderLet.getIndex(getOurDefaults().getLinkeditOptionLet());
		comboOptions01_HelpLbl = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditOptionLet;
		comboOptions01_HelpTxt = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditOptionLet;

		comboOptions02 = new DialogComboItem();
		comboOptions02_Label   = Messages.NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditOptionReus;
		comboOptions02_Items   = BinderReus.getLabels();
		comboOptions02_Select  = BinderReus.getIndex(getOurDefaults().getLinkeditOptionReus());
		comboOptions02_HelpLbl = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditOptionReus;
		comboOptions02_HelpTxt = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditOptionReus;

		comboOptions03 = new DialogComboItem();
		comboOptions03_Label   = Messages.NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditOptionXref;
		comboOptions03_Items   = BinderXref.getLabels();
		comboOptions03_Select  = BinderXref.getIndex(getOurDefaults().getLinkeditOptionXref());
		comboOptions03_HelpLbl = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditOptionXref;
		comboOptions03_HelpTxt = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditOptionXref;

		textOptions00 = new DialogTextItem();
		textOptions00_Label   = Messages.NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditOptionOther;
		// Text items start from the raw default string, while the getters later hand back the
		// trimmed widget text.
		textOptions00_Text    = getOurDefaults().getLinkeditOptionOther();
		textOptions00_HelpLbl = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditOptionOther;
		textOptions00_HelpTxt = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditOptionOther;

		// Datasets
		
		textDataset00 = new DialogTextItem();
		textDataset00_Label   = Messages.NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditSyslmod;
		textDataset00_Text    = getOurDefaults().getLinkeditSyslmod();
		textDataset00_HelpLbl = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditSyslmod;
		textDataset00_HelpTxt = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditSyslmod;

		textDataset01 = new DialogTextItem();
		textDataset01_Label   = Messages.NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditSysprint;
		textDataset01_Text    = getOurDefaults().getLinkeditSysprint();
		textDataset01_HelpLbl = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpLbl_LinkeditSysprint;
		textDataset01_HelpTxt = Messages.NewPackagingLanguageWizard_ASM_Page02_HelpTxt_LinkeditSysprint;

		tableDataset01 = new DialogTableItem();
		tableDataset01_Label = Messages.NewPackagingLanguageWizard_ASM_Page02_Label_LinkeditTasklib;
		tableDataset01_Col00 = Messages.NewPackagingLanguageWizard_ASM_Page02_Table_Column_TasklibName;
		// The ArrayList copy keeps edits made through the page away from the list held by the
		// defaults object, which reset copies again to restore the original entries.
		tableDatasets01 = new ArrayList<ILanguageDataset>(getOurDefaults().getLinkeditTasklib());
		
		// Help Context Id.
		helpContextId = "com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewlanguagepage02asm";
		
		// Create basic wizard page ...
		super.createControl(parent);
	}

	// ------------------------------------------------------ Property Getters
	
	public final BinderCall getLinkeditOptionCall()
	{
		// Maps the combo's trimmed display text back to an index with getLabelIndex and then to
		// the enum constant; when the combo or its widget does not exist yet, for example on a
		// page that was never shown, the result is the constant at index 0.
		return comboOptions00!=null && comboOptions00.item!=null ? BinderCall.get(BinderCall.getLabelIndex(comboOptions00.item.getText().trim())) : BinderCall.get(0);
	}

	public final String getLinkeditOptionOther()
	{
		// Returns the widget text trimmed, so "  X " comes back as "X"; an empty string is
		// returned when the text widget has not been created.
		return textOptions00!=null && textOptions00.item!=null ? textOptions00.item.getText().trim() : "";
	}

	public final BinderLet getLinkeditOptionLet()
	{
		return comboOptions01!=null && comboOptions01.item!=null ? BinderLet.get(BinderLet.getLabelIndex(comboOptions01.item.getText().trim())) : BinderLet.get(0);
	}

	public final BinderReus getLinkeditOptionReus()
	{
		return comboOptions02!=null && comboOptions02.item!=null ? BinderReus.get(BinderReus.getLabelIndex(comboOptions02.item.getText().trim())) : BinderReus.get(0);
	}

	public final BinderXref getLinkeditOptionXref()
	{
		return comboOptions03!=null && comboOptions03.item!=null ? BinderXref.get(BinderXref.getLabelIndex(comboOptions03.item.getText().trim())) : BinderXref.get(0);
	}

	public final String getLinkeditSyslmod()
	{
		return textDataset00!=null && textDataset00.item!=null ? textDataset00.item.getText().trim() : "";
	}

	public final String getLinkeditSysprint()
	{
		return textDataset01!=null && textDataset01.item!=null ? textDataset01.item.getText().trim() : "";
	}

	public final List<ILanguageDataset> getLinkeditTasklib()
	{
		// Hands out the field itself, not a copy; because reset replaces the field with a new
		// list, a reference obtained before a reset keeps pointing at the old list.
		return tableDatasets01;
	}

	@Override
	public final IPackagingLanguageASM getOurDefaults()
	{
		// Narrows the inherited defaults to the ASM interface; a defaults object of any other type
		// fails here with a ClassCastException.
		return (IPackagingLanguageASM)defaults;
	}
	
	// ------------------------------------------------------------------ reset

	@Override
	public final void reset()
	{
		// Guarded by created because the item objects dereferenced below only exist once
		// createControl has run.
		if (created)
		{
			comboOptions00.item.select(BinderCall.getIndex(getOurDefaults().getLinkeditOptionCall()));
			comboOptions01.item.select(BinderLet.getIndex(getOurDefaults().getLinkeditOptionLet()));
			comboOptions02.item.select(BinderReus.getIndex(getOurDefaults().getLinkeditOptionReus()));
			comboOptions03.item.select(BinderXref.getIndex(getOurDefaults().getLinkeditOptionXref()));
			textOptions00.item.setText(getOurDefaults().getLinkeditOptionOther());
			textDataset00.item.setText(getOurDefaults().getLinkeditSyslmod());
			textDataset01.item.setText(getOurDefaults().getLinkeditSysprint());
			// A fresh copy of the default list is stored in the field before it is given to the
			// viewer, so the getter and the table share one list; refresh then redraws the rows.
			tableDatasets01 = new ArrayList<ILanguageDataset>(getOurDefaults().getLinkeditTasklib());
			tableDataset01.viewer.setInput(tableDatasets01);
			tableDataset01.viewer.refresh();
		}
	}
	
	// ------------------------------------------------------------ Validations

	@Override
	protected final boolean validateTextDataset00()
	{
		// Returns false without any message when the page's controls were never built.
		if (textDataset00 == null) return false;
		// A Syslmod value that is blank after trimming marks the field decoration, clears any
		// error text, shows the text as an ordinary page message and stops before the inherited
		// checks.
		if (Verification.isNonBlank(getLinkeditSyslmod()) == false) {
			String msg = Messages.NewPackagingLanguageWizard_ASM_Page02_Error_NonEmpty_LinkeditSyslmod;
			setItemMessage(textDataset00.decoration, msg, true);
			setErrorMessage(null);
			setMessage(msg);
			return false;
		}
		// Only a non-blank value reaches the base class validation.
		return super.validateTextDataset00();
	}

	@Override
	protected final boolean validateTextDataset01()
	{
		if (textDataset01 == null) return false;
		// Same rule as the Syslmod field, applied to the Sysprint text with its own message.
		if (Verification.isNonBlank(getLinkeditSysprint()) == false) {
			String msg = Messages.NewPackagingLanguageWizard_ASM_Page02_Error_NonEmpty_LinkeditSysprint;
			setItemMessage(textDataset01.decoration, msg, true);
			setErrorMessage(null);
			setMessage(msg);
			return false;
		}
		return super.validateTextDataset01();
	}
		
}
