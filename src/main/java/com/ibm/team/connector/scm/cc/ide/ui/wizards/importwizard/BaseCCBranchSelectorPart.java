package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * GUI class for controlling base ClearCase branch selector.
 */
public class BaseCCBranchSelectorPart
{
   private final TextWithLabelsPart m_baseCCBranchSelectorPart;

   /**
    * Construct GUI objects for this ClearCase branch selector text box.
    * 
    * @param parentComposite
    *           -- Parent composite
    * @param defaultBranch
    *           -- Default branch in text box
    * @param indentInPixels
    *           -- Number pixels to indent.
    * @param ncols
    *           -- Number of columns to span.
    */
   public BaseCCBranchSelectorPart(Composite parentComposite, String defaultBranch, int indentInPixels, int ncols)
   {
      // Delegates with a null toolkit (plain SWT), labels on top and no button, so the first label
      // spans ncols columns.
      this(parentComposite, null, true, defaultBranch, null, indentInPixels, ncols);
   }

   /**
    * Construct GUI objects for this ClearCase branch selector text box.
    * 
    * @param parentComposite
    *           -- Parent composite (required)
    * @param toolkit
    *           -- Toolkit to use, can be null to use SWT.
    * @param bLabelsOnTop
    *           -- If true, labels at top with text in second line.
    * @param defaultBranch
    *           -- Default branch in text box
    * @param buttonText
    *           -- Button text, can be null.
    * @param indentInPixels
    *           -- Number pixels to indent.
    * @param ncols
    *           -- Number of columns to span.
    */
   public BaseCCBranchSelectorPart(Composite parentComposite, FormToolkit toolkit, boolean bLabelsOnTop,
         String defaultBranch, String buttonText, int indentInPixels, int ncols)
   {
      m_baseCCBranchSelectorPart = new TextWithLabelsPart(parentComposite, toolkit,
            Messages.ClearCaseInfoPage_CC_BRANCH_SELECTOR_LABEL, defaultBranch,
            Messages.ClearCaseInfoPage_CC_BRANCH_SELECTOR_TEXT_TOOLTIP, buttonText,
            Messages.ClearCaseInfoPage_BRANCH_SELECTOR_FORMAT_LABEL);

      GridData gd = new GridData();
      gd.horizontalIndent = indentInPixels;
      // With labels on top the first label spans ncols columns, pushing the text to the next row;
      // otherwise it takes one cell and the text follows on the same row.
      gd.horizontalSpan = bLabelsOnTop ? ncols : 1;
      m_baseCCBranchSelectorPart.setLayoutData(gd, TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);

      // Each control gets its own GridData, because SWT does not allow one layout data object to
      // be shared between controls.
      gd = new GridData();
      gd.horizontalIndent = indentInPixels;
      // Only the text grabs and fills the leftover width, so the labels keep their natural size.
      gd.grabExcessHorizontalSpace = true;
      gd.horizontalAlignment = GridData.FILL;
      m_baseCCBranchSelectorPart.setLayoutData(gd, TextWithLabelsPart.getTextEnum());

      gd = new GridData();
      // The second label gets the same indent but no span or fill, so it keeps its natural size.
      gd.horizontalIndent = indentInPixels;
      m_baseCCBranchSelectorPart.setLayoutData(gd, TextWithLabelsPart.ControlsEnum.SECOND_LABEL_CONTROL);
   }

   /**
    * Get the TextWithLabelsPart.
    * 
    * @return TextWithLabelsPart
    */
   public TextWithLabelsPart getTextWithLabelsPart()
   {
      return m_baseCCBranchSelectorPart;
   }
}
