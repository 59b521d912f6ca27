package com.ibm.team.enterprise.smpe.ui.services;

import com.ibm.team.enterprise.smpe.ui.ILanguageWizard;
import com.ibm.team.enterprise.smpe.ui.utils.PackagingPageFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;

/**
 * Assembler specific wizard, which utilizes pages for assembler
 * definitions and link data set definitions.
 */
public class LanguageWizardAsm extends AbstractLanguageWizard
{

  /**
   * (non-Javadoc)
   * @see com.ibm.team.enterprise.smpe.ui.ILanguageWizard#newInstance()
   */
  @Override
  public final ILanguageWizard newInstance() {
    // Returns a new wizard whose page list is empty, so pages from an earlier run are not carried
    // over.
    return new LanguageWizardAsm();
  }
  
  /**
   * This wizard has two pages to utilize
   * @see com.ibm.team.enterprise.smpe.ui.services.AbstractLanguageWizard#addDefaultPages(boolean)
   */
  @Override
  protected final void addDefaultPages(boolean defaults) throws Exception {
    // The assemble page is added before the link-edit page. Pages are saved as steps in list
    // order, so this is also the step order.
    this.pages.add(PackagingPageFactory.createPackagingLanguagePageAsm(getId(), defaults));
    this.pages.add(PackagingPageFactory.createPackagingLanguagePageLnk(getId(), defaults));
  }

  /**
   * (non-Javadoc)
   * @see com.ibm.team.enterprise.smpe.ui.ILanguageWizard#getId()
   */
  @Override
  public final String getId() {
    // This id goes into the page titles and fills the %s of the zFolder pattern.
    return Itemtype.ASM_LITERAL.getName();
  }

  /**
   * Set specific data set name to hold compiler sysin
   */
  @Override
  public final String getZFolderPattern() {
    // The %s is replaced by the language id when the language is built.
    return "%s.compiler.SYSIN.zFolder";
  }

  /**
   * (non-Javadoc)
   * @see com.ibm.team.enterprise.smpe.ui.ILanguageWizard#getType()
   */
  @Override
  public final Itemtype getType() {
    return Itemtype.ASM_LITERAL;
  }

}
