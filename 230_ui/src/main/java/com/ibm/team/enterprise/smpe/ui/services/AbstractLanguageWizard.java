package com.ibm.team.enterprise.smpe.ui.services;

import com.ibm.team.enterprise.smpe.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingParser;
import com.ibm.team.enterprise.smpe.common.IPackagingBuildOptions;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingParser;
import com.ibm.team.enterprise.smpe.common.IPackagingParserStep;
import com.ibm.team.enterprise.smpe.common.IPackagingStep;
import com.ibm.team.enterprise.smpe.ui.ILanguageWizard;
import com.ibm.team.enterprise.smpe.ui.ILanguageWizardPage;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingBuildOptionsTreeNode;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.utils.PackagingPageFactory;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizardPage00;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

/**
 * The abstract language wizard is the basis for the language
 * specific wizard. The user interface is assembled from predefined
 * pages, which hold step specific data to be modified by the user.
 * Language specific wizards are responsible for initializing and
 * displaying the generic or saved pages. Pages are maintained in 
 * an ordered list. At the end, the pages store the value of the steps
 * as default values of a language definition.
 */
public abstract class AbstractLanguageWizard implements ILanguageWizard
{
  
  /**
   * General language information page.
   */
  protected NewPackagingLanguageWizardPage00 page00;
  
  /**
   * Parsed packaging defaults
   */
  protected IPackagingParser parser;

  /**
   * List of pages to display build steps
   */
  protected List<ILanguageWizardPage> pages = new ArrayList<ILanguageWizardPage>();
  
  /**
   * Subclasses must implement this method to create specific page
   * types for generic, buildtype specific values. These are the
   * basic definitions of language definitions.
   * 
   * @param builtin  true if built in definitions are used
   * @exception Exception
   */
  protected abstract void addDefaultPages(boolean builtin) throws Exception;
  
  /**
   * (non-Javadoc)
   * @see com.ibm.team.enterprise.smpe.ui.ILanguageWizard#addPages(org.eclipse.jface.wizard.Wizard, org.eclipse.jface.wizard.WizardPage, boolean, java.lang.String, java.lang.String)
   */
  @Override
  public final void addPages(Wizard wizard, WizardPage page00, boolean builtin, String defaultsFileName, String defaultsPrefix) throws Exception {
    // The caller must pass a NewPackagingLanguageWizardPage00, otherwise this cast throws
    // ClassCastException. getPackagingLangugage reads every general value from page00, so addPages
    // has to run before it.
    this.page00 = (NewPackagingLanguageWizardPage00) page00;
    // A null or empty defaults file name selects the subclass's built-in pages. Otherwise the
    // pages come only from the steps parsed out of the file.
    if (defaultsFileName == null || defaultsFileName.length() == 0) {
      addDefaultPages(builtin);
    } else {
      readDefaults(defaultsFileName, defaultsPrefix);
      // One page is created per parsed step, in parser order. That order later becomes the step
      // order of the saved language.
      for (IPackagingParserStep parserStepDefaults : parser.get()) {
        pages.add(PackagingPageFactory.createPackagingPage(getId(), parserStepDefaults));
      }
    }
    // Pages are never cleared, so each call adds to what is already in the list. Use a fresh
    // instance from newInstance for every wizard run.
    for (IWizardPage page : pages) {
      wizard.addPage(page);
    }
  }
  
  /**
   * (non-Javadoc)
   * @see com.ibm.team.enterprise.smpe.ui.ILanguageWizard#getPackagingBuildOptionsTreeNode(com.ibm.team.enterprise.smpe.common.IPackagingBuildOptions)
   */
  @Override
  public final PackagingBuildOptionsTreeNode getPackagingBuildOptionsTreeNode(IPackagingBuildOptions pbo) {
    // Wraps the single options object in a mutable one-element list so it fits the tree node
    // constructor.
    List<IPackagingBuildOptions> pbos = new ArrayList<IPackagingBuildOptions>(Arrays.asList(new IPackagingBuildOptions[]{pbo}));
    return new PackagingBuildOptionsTreeNode("translator", Messages.NewPackagingLanguageWizard_Options_Translator, pbos);
  }
  
  /**
   * (non-Javadoc)
   * @see com.ibm.team.enterprise.smpe.ui.ILanguageWizard#getPackagingBuildOptionsTreeNodes()
   */
  @Override
  public final PackagingBuildOptionsTreeNode getPackagingBuildOptionsTreeNodes() {
    ArrayList<IPackagingBuildOptions> pbos = new ArrayList<IPackagingBuildOptions>();
    // Collects one build options entry per page, in page order.
    for (ILanguageWizardPage page : this.pages) {
      pbos.add(page.getDefaults().getBuildOptions());
    }
    return new PackagingBuildOptionsTreeNode("translator", Messages.NewPackagingLanguageWizard_Options_Translator, pbos);
  }
  
  /**
   * Generates data structures, which hold language definitions,
   * based on the ui. These include general page values and the
   * step definitions stored in the pages.
   * @return packaging language data
   */
  @Override
  public final IPackagingLanguage getPackagingLangugage()  {
    IPackagingLanguage packagingLanguage = PackagingFactory.createPackagingLanguage();
    packagingLanguage.setLanguageDescription(this.page00.getLanguageDescription());
    packagingLanguage.setLanguageFolderAdditional(this.page00.getLanguageFolderAdditional());
    packagingLanguage.setLanguageFolderPrimary(this.page00.getLanguageFolderPrimary());
    packagingLanguage.setLanguageId(this.page00.getLanguageId());
    packagingLanguage.setLanguageName(this.page00.getLanguageName());
    packagingLanguage.setLanguagePatternAdditional(this.page00.getLanguagePatternAdditional());
    packagingLanguage.setLanguagePatternPrimary(this.page00.getLanguagePatternPrimary());
    packagingLanguage.setLanguagePrefix(this.page00.getLanguageDefaultsPrefix());
    packagingLanguage.setLanguageSize(this.page00.getLanguageSize());
    packagingLanguage.setLanguageType(this.page00.getLanguageType());
    // The pattern must hold exactly one %s, which receives the language id. For example,
    // "%s.compiler.SYSIN.zFolder" with id "MYLANG" gives "MYLANG.compiler.SYSIN.zFolder".
    packagingLanguage.setLanguageZFolderName(String.format(getZFolderPattern(), new Object[]{this.page00.getLanguageId()}));
    packagingLanguage.setProjectName(this.page00.getProjectName());
    packagingLanguage.setProjectProperties(this.page00.getProjectProperties());
    List<IPackagingStep> steps = packagingLanguage.getSteps();
    // Each page contributes its step defaults in list order, so the order of the steps matches the
    // order of the wizard pages.
    for (ILanguageWizardPage languageWizardPage : this.pages) {
      steps.add(languageWizardPage.getDefaults());
    }
    return packagingLanguage;
  }
  
  /**
   * Reads default language data into a parser for further use.
   * @param file defaults file name
   * @param prefix defaults prefix
   */
  @Override
  public final void readDefaults(String file, String prefix) {
    // A new parser is created on every call and replaces any parser read earlier.
    parser = new PackagingParser();
    parser.parse(file, prefix);
  }
  
}
