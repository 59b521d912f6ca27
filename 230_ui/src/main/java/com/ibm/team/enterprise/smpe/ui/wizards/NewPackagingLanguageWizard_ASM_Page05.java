/*
 * Builds the assembler-language wizard page for SYSPRINT settings. createControl fills superclass
 * item fields with labels, help strings and values from the ASM defaults, then lets the superclass
 * build the page. The getters read the trimmed widget text back, or "" before the widgets exist,
 * and return the table's list. reset reloads all three items from the defaults once the page is
 * created. Validation of the SYSEXEC field also requires a non-blank name.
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

/**
 * Wizard page for SYSPRINT options for a packaging ASM language.
 *
 */
public class NewPackagingLanguageWizard_ASM_Page05 extends AbstractNewPackagingLanguageWizardPage {
   
   /**
    * Constructor
    * @param pageName - name of this wizard page
    */
   public NewPackagingLanguageWizard_ASM_Page05(String pageName) {
      super(pageName);
   }

   @Override
   public final void createControl(Composite parent) {
      
      // ID-SYSPRINT-Options
      textOptions00 = new DialogTextItem();
      textOptions00_Label  = Messages.NewPackagingLanguageWizard_ASM_Page05_Label_SysprintOptionOther;
      textOptions00_Text   = getOurDefaults().getSysprintOptionOther();
      textOptions00_HelpLbl= Messages.NewPackagingLanguageWizard_ASM_Page05_HelpLbl_SysprintOptionOther;
      textOptions00_HelpTxt= Messages.NewPackagingLanguageWizard_ASM_Page05_HelpTxt_SysprintOptionOther;
      
      // ID-SYSEXEC
      textDataset00 = new DialogTextItem();
      textDataset00_Label  = Messages.NewPackagingLanguageWizard_ASM_Page05_Label_SysprintSysexec;
      textDataset00_Text   = getOurDefaults().getSysprintSysexec();
      textDataset00_HelpLbl= Messages.NewPackagingLanguageWizard_ASM_Page05_HelpLbl_SysprintSysexec;
      textDataset00_HelpTxt= Messages.NewPackagingLanguageWizard_ASM_Page05_HelpTxt_SysprintSysexec;
      
      // ID-SYSPRINT-Tasklib
      tableDataset01= new DialogTableItem();
      tableDataset01_Label = Messages.NewPackagingLanguageWizard_ASM_Page05_Label_SysprintTasklib;
      tableDataset01_Col00 = Messages.NewPackagingLanguageWizard_ASM_Page05_Table_Column_TasklibName;
      // A new ArrayList is made, so rows added or removed in the table change this list and not
      // the defaults' own list.
      tableDatasets01= new ArrayList<ILanguageDataset>(getOurDefaults().getSysprintTasklib());
   
      // Finish initialization
      this.helpContextId = "com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewlanguagepage05asm";    //$NON-NLS-1$
      // Called last, after every item field and the help context id above have been set.
      super.createControl(parent);
   }

   /**
    * @return SYSPRINT options text value
    */
   public final String getSysprintOptionOther() {
      // Yields "" while the item or its widget is null; otherwise the text is trimmed, so " XREF "
      // comes back as "XREF".
      return textOptions00==null?"":(textOptions00.item!=null?textOptions00.item.getText().trim():"");  //$NON-NLS-1$//$NON-NLS-2$
   }
   /**
    * @return SYSEXEC dataset name text value
    */
   public final String getSysprintSysexec() {
      return textDataset00==null?"":(textDataset00.item!=null?textDataset00.item.getText().trim():"");  //$NON-NLS-1$//$NON-NLS-2$
   }
   /**
    * @return TASKLIB dataset table value
    */
   public final List<ILanguageDataset> getSysprintTasklib() {
      // Returns the live list the table edits, not a copy; it stays null until createControl has
      // run.
      return tableDatasets01;
   }
   
   // Use our specialized type of defaults within UI code
   @Override
   public final IPackagingLanguageASM getOurDefaults() {
      // The cast assumes defaults holds an IPackagingLanguageASM; any other type throws
      // ClassCastException here.
      return (IPackagingLanguageASM)defaults;
   }
   
   @Override
   public final void reset() {
      // Before creation the item widgets are null, so reset does nothing.
      if (created) {
         textOptions00.item.setText(getOurDefaults().getSysprintOptionOther());
         textDataset00.item.setText(getOurDefaults().getSysprintSysexec());
         // A fresh copy drops table edits; setInput points the viewer at the new list and refresh
         // redraws it.
         tableDatasets01= new ArrayList<ILanguageDataset>(getOurDefaults().getSysprintTasklib());
         tableDataset01.viewer.setInput(tableDatasets01);
         tableDataset01.viewer.refresh();
      }
   }
   
   @Override
   protected final boolean validateTextDataset00() {
      if (textDataset00==null)
         return false;
      
      // getSysprintSysexec trims first, so whitespace alone also fails.
      if ( !Verification.isNonBlank(getSysprintSysexec()) ) {
         setItemMessage(textDataset00.decoration, Messages.NewPackagingLanguageWizard_ASM_Page05_Error_NonEmpty_SysprintSysexec, true);
         // Any error message is cleared and the text is shown as the page's normal message
         // instead.
         this.setErrorMessage(null);
         this.setMessage(Messages.NewPackagingLanguageWizard_ASM_Page05_Error_NonEmpty_SysprintSysexec);
         return false;
      }     
      // A non-blank name still has to pass the superclass's checks.
      return super.validateTextDataset00();
   }
}
