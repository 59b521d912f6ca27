package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * GUI class for controlling base ClearCase label selector.
 */
public class BaseCCLabelSelectorPart
{
   private final TextWithLabelsPart m_baseCCLabelSelectorPart;

   /**
    * Construct GUI objects for this ClearCase label selector text box.
    * 
    * @param parentComposite
    *           -- Parent composite
    * @param defaultLabel
    *           -- Default label in text box
    * @param indentInPixels
    *           -- Number pixels to indent.
    * @param ncols
    *           -- Number of columns to span.
    */
   public BaseCCLabelSelectorPart(Composite parentComposite, String defaultLabel, int indentInPixels, int ncols)
   {
      // The literal "LATEST" is bound into the tooltip text and marked non-translatable.
      m_baseCCLabelSelectorPart = new TextWithLabelsPart(parentComposite, Messages.ClearCaseInfoPage_CC_LABEL_SELECTOR_LABEL, defaultLabel,
            NLS.bind(Messages.ClearCaseInfoPage_CC_LABEL_SELECTOR_TEXT_TOOLTIP, "LATEST"), Messages.ClearCaseInfoPage_LABEL_SELECTOR_FORMAT_LABEL); //$NON-NLS-1$

      GridData gd = new GridData();
      gd.horizontalIndent = indentInPixels;
      // The first label always spans ncols columns; this part has no labels-beside-text mode,
      // unlike the branch selector.
      gd.horizontalSpan = ncols;
      m_baseCCLabelSelectorPart.setLayoutData(gd, TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);

      // Each control gets its own GridData, because SWT does not allow sharing layout data between
      // controls.
      gd = new GridData();
      gd.horizontalIndent = indentInPixels;
      gd.grabExcessHorizontalSpace = true;
      gd.horizontalAlignment = GridData.FILL;
      m_baseCCLabelSelectorPart.setLayoutData(gd, TextWithLabelsPart.getTextEnum());

      gd = new GridData();
      gd.horizontalIndent = indentInPixels;
      m_baseCCLabelSelectorPart.setLayoutData(gd, TextWithLabelsPart.ControlsEnum.SECOND_LABEL_CONTROL);
   }

   /**
    * Get the TextWithLabelsPart.
    * 
    * @return TextWithLabelsPart
    */
   public TextWithLabelsPart getTextWithLabelsPart()
   {
      return m_baseCCLabelSelectorPart;
   }
}
