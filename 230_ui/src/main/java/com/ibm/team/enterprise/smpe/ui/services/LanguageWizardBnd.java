package com.ibm.team.enterprise.smpe.ui.services;

import com.ibm.team.enterprise.smpe.ui.ILanguageWizard;
import com.ibm.team.enterprise.smpe.ui.utils.PackagingPageFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;

/**
 * Utility binder specific wizard, which utilizes a link data set
 * page only.
 */
public class LanguageWizardBnd extends AbstractLanguageWizard
{
  
  /**
   * (non-Javadoc)
   * @see com.ibm.team.enterprise.smpe.ui.ILanguageWizard#newInstance()
   */
  @Override
  public final ILanguageWizard newInstance() {
    // Returns a new wizard whose page list is empty, so pages from an earlier run are not carried
    // over.
    return new LanguageWizardBnd();
  }

  /**
   * (non-Javadoc)
   * @see com.ibm.team.enterprise.smpe.ui.services.AbstractLanguageWizard#addDefaultPages(boolean)
   */
  @Override
  protected final void addDefaultPages(boolean defaults) throws Exception {
    // This wizard has no compile step. The link-edit page is the only step that gets saved.
    this.pages.add(PackagingPageFactory.createPackagingLanguagePageLnk(getId(), defaults));
  }

  /**
   * (non-Javadoc)
   * @see com.ibm.team.enterprise.smpe.ui.ILanguageWizard#getId()
   */
  @Override
  public final String getId() {
    return Itemtype.BND_LITERAL.getName();
  }

  /**
   * Set specific data set name to hold binder sysin
   */
  @Override
  public final String getZFolderPattern() {
    // The %s is replaced by the language id. For example, "MYLANG" gives
    // "MYLANG.binder.SYSIN.zFolder".
    return "%s.binder.SYSIN.zFolder";
  }

  /**
   * (non-Javadoc)
   * @see com.ibm.team.enterprise.smpe.ui.ILanguageWizard#getType()
   */
  @Override
  public final Itemtype getType() {
    return Itemtype.BND_LITERAL;
  }

}
