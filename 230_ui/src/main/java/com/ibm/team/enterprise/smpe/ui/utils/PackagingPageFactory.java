/*
 * Builds the wizard pages that edit one packaging step each, pairing a page class with an
 * IPackagingStep as its defaults. Pages come from one of two routes: createPackagingPage
 * dispatches on the program name of a parsed step, creates a matching step, initialises it from
 * the parsed data and builds the page through reflection. The createPackagingLanguagePage* methods
 * instead build a fixed page type with a step from PackagingFactory, chosen by the builtin flag.
 * Both routes give each page a title bound from the language id and a step/program pair, a
 * description message, and the step as its defaults.
 */
package com.ibm.team.enterprise.smpe.ui.utils;

import com.ibm.team.enterprise.smpe.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.smpe.common.IPackagingParserStep;
import com.ibm.team.enterprise.smpe.common.IPackagingStep;
import com.ibm.team.enterprise.smpe.ui.ILanguageWizardPage;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizardPage01Asm;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizardPage01Irx;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizardPage01Lnk;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizardPage01Sld;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.Constructor;

public class PackagingPageFactory
{

  /**
   * Hide this constructor.
   */
  private PackagingPageFactory()
  {
  }

  /**
   * Chooses the page type by matching the parsed program name exactly and case-sensitively. A null
   * program name makes the string switch throw NullPointerException.
   */
  public static ILanguageWizardPage createPackagingPage(String languageId, IPackagingParserStep parserStepDefaults) throws Exception {
    ILanguageWizardPage result=null;
    switch (parserStepDefaults.getProgramName()) {
      case "ASMA90":
        IPackagingStep stepAsm = PackagingFactory.createPackagingStepAsm();
        // The step is initialised from the parsed step before it becomes the page's defaults, so
        // the page opens with the parsed values instead of factory values.
        stepAsm.init(parserStepDefaults);
        result = PackagingPageFactory.createPackagingLanguageStepPage(
          NewPackagingLanguageWizardPage01Asm.class, 
          Messages.NewPackagingLanguageWizardPage01Asm_Title, 
          Messages.NewPackagingLanguageWizardPage01Asm_Description,
          languageId, stepAsm, parserStepDefaults
        );
        break;
      case "IEWL":
        IPackagingStep stepLnk = PackagingFactory.createPackagingStepLnk();
        stepLnk.init(parserStepDefaults);
        result = PackagingPageFactory.createPackagingLanguageStepPage(
          NewPackagingLanguageWizardPage01Lnk.class, 
          Messages.NewPackagingLanguageWizardPage01Lnk_Title, 
          Messages.NewPackagingLanguageWizardPage01Lnk_Description,
          languageId, stepLnk, parserStepDefaults
        );
        break;
      case "IRXJCL":
        IPackagingStep stepIrx = PackagingFactory.createPackagingStepIrx();
        stepIrx.init(parserStepDefaults);
        result = PackagingPageFactory.createPackagingLanguageStepPage(
          NewPackagingLanguageWizardPage01Irx.class,
          Messages.NewPackagingLanguageWizardPage01Irx_Title,
          Messages.NewPackagingLanguageWizardPage01Irx_Description,
          languageId, stepIrx, parserStepDefaults
        );
        break;
      case "XSLDMOD":
        IPackagingStep stepSld = PackagingFactory.createPackagingStepSld();
        stepSld.init(parserStepDefaults);
        result = PackagingPageFactory.createPackagingLanguageStepPage(
          NewPackagingLanguageWizardPage01Sld.class,
          Messages.NewPackagingLanguageWizardPage01Sld_Title,
          Messages.NewPackagingLanguageWizardPage01Sld_Description,
          languageId, stepSld, parserStepDefaults
        );
        break;
    }
    // Stays null when the program name matches none of the four cases.
    return result;
  }
  
  /**
   * The page class arrives as a raw Class, so the constructor lookup and newInstance are
   * unchecked; this annotation silences those warnings.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static ILanguageWizardPage createPackagingLanguageStepPage(
    Class clazz, String titleMsg, String titleDsc, 
    String languageId, IPackagingStep defaults, IPackagingParserStep parserStepDefaults
    ) throws Exception {
    // The title is taken from the parsed step, so for an ASMA90 step the step name comes from the
    // parsed data rather than the fixed "Assemble" used by createPackagingLanguagePageAsm.
    String title = NLS.bind(titleMsg, languageId, new Object[]{parserStepDefaults.getStepName(),parserStepDefaults.getProgramName()});
    // Each page class must have a public constructor taking exactly one String. Otherwise
    // getConstructor throws NoSuchMethodException, which the throws clause passes to the caller.
    Constructor<? extends ILanguageWizardPage> constructor = clazz.getConstructor(new Class[]{String.class});
    // The title string is passed to the constructor and also set as the visible title on the next
    // line.
    ILanguageWizardPage result = constructor.newInstance(new Object[]{title});
    result.setTitle(title);
    result.setDescription(titleDsc);
    result.setDefaults(defaults);
    return result;
  }
  
  /**
   * This is the fixed counterpart of the ASMA90 case, with step name "Assemble". The builtin flag
   * only selects how PackagingFactory builds the default step.
   */
  public static ILanguageWizardPage createPackagingLanguagePageAsm(String languageId, boolean builtin) {
    IPackagingStep defaults = PackagingFactory.createPackagingStepAsm(builtin);
    String title = NLS.bind(Messages.NewPackagingLanguageWizardPage01Asm_Title, languageId, new Object[]{"Assemble","ASMA90"});
    ILanguageWizardPage result = new NewPackagingLanguageWizardPage01Asm(title);
    result.setTitle(title);
    result.setDescription(Messages.NewPackagingLanguageWizardPage01Asm_Description);
    result.setDefaults(defaults);
    return result;
  }
  
  /**
   * Rexx variant of the fixed route, using step name "Rexx" and program "IRXJCL".
   */
  public static ILanguageWizardPage createPackagingLanguagePageIrx(String languageId, boolean builtin) {
    IPackagingStep defaults = PackagingFactory.createPackagingStepIrx(builtin);
    String title = NLS.bind(Messages.NewPackagingLanguageWizardPage01Irx_Title, languageId, new Object[] {"Rexx","IRXJCL"});
    ILanguageWizardPage result = new NewPackagingLanguageWizardPage01Irx(title);
    result.setTitle(title);
    result.setDescription(Messages.NewPackagingLanguageWizardPage01Irx_Description);
    result.setDefaults(defaults);
    return result;
  }

  /**
   * Link-edit variant of the fixed route, using step name "Linkedit" and program "IEWL".
   */
  public static ILanguageWizardPage createPackagingLanguagePageLnk(String languageId, boolean builtin) {
    IPackagingStep defaults = PackagingFactory.createPackagingStepLnk(builtin);
    String title = NLS.bind(Messages.NewPackagingLanguageWizardPage01Lnk_Title, languageId, new Object[]{"Linkedit","IEWL"});
    ILanguageWizardPage result = new NewPackagingLanguageWizardPage01Lnk(title);
    result.setTitle(title);
    result.setDescription(Messages.NewPackagingLanguageWizardPage01Lnk_Description);
    result.setDefaults(defaults);
    return result;
  }
  
  /**
   * Variant for program "XSLDMOD" with step name "SldLogic".
   */
  public static ILanguageWizardPage createPackagingLanguagePageSld(String languageId, boolean builtin) {
    IPackagingStep defaults = PackagingFactory.createPackagingStepSld(builtin);
    String title = NLS.bind(Messages.NewPackagingLanguageWizardPage01Sld_Title, languageId, new Object[]{"SldLogic","XSLDMOD"});
    ILanguageWizardPage result = new NewPackagingLanguageWizardPage01Sld(title);
    result.setTitle(title);
    result.setDescription(Messages.NewPackagingLanguageWizardPage01Sld_Description);
    result.setDefaults(defaults);
    return result;
  }
  
}
