/*
 * Implements the assembler language wizard for the ASMSMP item type, which collects settings for
 * the compiler, link-edit, SLDLOGIC, SLDCSECT and SYSPRINT steps. It holds one shared defaults
 * object, which is filled either from built-in values or from a parsed defaults file and handed to
 * five step pages. addPages must run before getPackagingLangugage, because it stores the language
 * page and creates the step pages whose getters that method reads. The default-loading methods
 * reset whichever pages already exist, so that those pages reread the shared defaults.
 */
package com.ibm.team.enterprise.smpe.ui.services;

import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingLanguageParser;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingBuildOptions;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguageASM;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingBuildOptions;
import com.ibm.team.enterprise.smpe.ui.ILanguageWizard;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingBuildOptionsTreeNode;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizardPage00;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizard_ASM_Page01;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizard_ASM_Page02;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizard_ASM_Page03;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizard_ASM_Page04;
import com.ibm.team.enterprise.smpe.ui.wizards.NewPackagingLanguageWizard_ASM_Page05;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;

/**
 * Each DD-name group below belongs to the program constant above it and is used as a key into the
 * parser's datasets for that program. STEPLIB and TASKLIB are both looked up for every program,
 * and both feed the same tasklib list.
 */
public class LanguageWizardAsmsmp implements ILanguageWizard {
  // PROGRAM NAMES
  public static final String                     ProgramCompiler  = "ASMA90";
  public static final String                     ProgramLinkedit  = "IEWL";
  public static final String                     ProgramSldlogic  = "XSLDMOD";
  public static final String                     ProgramSysprint  = "IRXJCL";
  // PROGRAM = COMPILER
  public static final String                     CompilerSysin    = "SYSIN";
  public static final String                     CompilerSyslib   = "SYSLIB";
  public static final String                     CompilerSyslin   = "SYSLIN";
  public static final String                     CompilerSysprint = "SYSPRINT";
  public static final String                     CompilerTasklib  = "TASKLIB";
  public static final String                     CompilerSteplib  = "STEPLIB";
  // PROGRAM = LINKEDIT
  public static final String                     LinkeditSyslmod  = "SYSLMOD";
  public static final String                     LinkeditSysprint = "SYSPRINT";
  public static final String                     LinkeditTasklib  = "TASKLIB";
  public static final String                     LinkeditSteplib  = "STEPLIB";
  // PROGRAM = SLDLOGIC
  public static final String                     SldlogicSldlogic = "SLDLOGIC";
  public static final String                     SldlogicTasklib  = "TASKLIB";
  public static final String                     SldlogicSteplib  = "STEPLIB";
  // PROGRAM = SYSPRINT
  public static final String                     SysprintSysexec  = "SYSEXEC";
  public static final String                     SysprintTasklib  = "TASKLIB";
  public static final String                     SysprintSteplib  = "STEPLIB";

  /**
   * The one defaults object for this wizard instance, passed by reference to every step page in
   * addPages. Loading new values into it and then calling reset on a page is how that page picks
   * up the new values.
   */
  private final IPackagingLanguage               defaults         = PackagingFactory.createPackagingLanguageAsmsmp();
  // Language
  private NewPackagingLanguageWizardPage00       page00;
  // Compiler
  private NewPackagingLanguageWizard_ASM_Page01  page01;
  // Linkedit
  private NewPackagingLanguageWizard_ASM_Page02  page02;
  // Sldlogic
  private NewPackagingLanguageWizard_ASM_Page03  page03;
  // Sldcsect
  private NewPackagingLanguageWizard_ASM_Page04  page04;
  // Sysprint
  private NewPackagingLanguageWizard_ASM_Page05  page05;

  /**
   * The defaults are initialised here, so getDefaults returns an initialised object even if
   * addPages is never called.
   */
  public LanguageWizardAsmsmp() {
    super();
    defaults.init();
  }

  @Override
  public final ILanguageWizard newInstance() {
    return new LanguageWizardAsmsmp();
  }

  /**
   * The defaults are loaded before any step page is built, so each page receives already-filled
   * defaults through setDefaults. On a first call the page fields are still null, so the reset
   * calls inside the loaders do nothing. If both flags are true, the file is applied after the
   * built-in values, and setDefaultsFromFile calls init on the same object again before applying
   * them.
   */
  @Override
  public final void addPages(final Wizard wizard,
                             final NewPackagingLanguageWizardPage00 page00,
                             final IProject project,
                             final boolean defaultsBuiltin,
                             final boolean defaultsFromFile,
                             final String defaultsFileName,
                             final String defaultsPrefix) {
    // Page 0
    this.page00 = page00;
    // Language Defaults
    if (defaultsBuiltin) {
      setDefaults();
    }
    // Language Defaults
    if (defaultsFromFile) {
      setDefaultsFromFile(defaultsFileName,
                          defaultsPrefix);
    }

    // Reused for each page: the title is the page's message bound to this wizard's id, and it also
    // serves as the page name passed to the constructor.
    String pageTl;
    String pageDs;

    // Page 1
    pageTl = NLS.bind(Messages.NewPackagingLanguageWizard_ASM_Page01_Title,
                      getId());
    pageDs = Messages.NewPackagingLanguageWizard_ASM_Page01_Description;
    this.page01 = new NewPackagingLanguageWizard_ASM_Page01(pageTl);
    this.page01.setTitle(pageTl);
    this.page01.setDescription(pageDs);
    this.page01.setDefaults(defaults);
    wizard.addPage(this.page01);
    // Page 2
    pageTl = NLS.bind(Messages.NewPackagingLanguageWizard_ASM_Page02_Title,
                      getId());
    pageDs = Messages.NewPackagingLanguageWizard_ASM_Page02_Description;
    this.page02 = new NewPackagingLanguageWizard_ASM_Page02(pageTl);
    this.page02.setTitle(pageTl);
    this.page02.setDescription(pageDs);
    this.page02.setDefaults(defaults);
    wizard.addPage(this.page02);
    // Page 3
    pageTl = NLS.bind(Messages.NewPackagingLanguageWizard_ASM_Page03_Title,
                      getId());
    pageDs = Messages.NewPackagingLanguageWizard_ASM_Page03_Description;
    this.page03 = new NewPackagingLanguageWizard_ASM_Page03(pageTl);
    this.page03.setTitle(pageTl);
    this.page03.setDescription(pageDs);
    this.page03.setDefaults(defaults);
    wizard.addPage(this.page03);
    // Page 4
    pageTl = NLS.bind(Messages.NewPackagingLanguageWizard_ASM_Page04_Title,
                      getId());
    pageDs = Messages.NewPackagingLanguageWizard_ASM_Page04_Description;
    this.page04 = new NewPackagingLanguageWizard_ASM_Page04(pageTl);
    this.page04.setTitle(pageTl);
    this.page04.setDescription(pageDs);
    this.page04.setDefaults(defaults);
    wizard.addPage(this.page04);
    // Page 5
    pageTl = NLS.bind(Messages.NewPackagingLanguageWizard_ASM_Page05_Title,
                      getId());
    pageDs = Messages.NewPackagingLanguageWizard_ASM_Page05_Description;
    this.page05 = new NewPackagingLanguageWizard_ASM_Page05(pageTl);
    this.page05.setTitle(pageTl);
    this.page05.setDescription(pageDs);
    this.page05.setDefaults(defaults);
    wizard.addPage(this.page05);
  }

  /**
   * Appends five translator option entries in a fixed order (compiler, linkedit, sldlogic,
   * sldcsect, sysprint) to the given list and returns that same list, so any entries already in it
   * are kept in front. Each boolean sets one flag, as named in the trailing comments. For example,
   * only compiler and sysprint are Custom, and sysprint alone has Clean, Create and Delete false
   * but Libraries true.
   */
  public final List<IPackagingBuildOptions> addTranslatorBuildOptions(final List<IPackagingBuildOptions> pbo) {
    // Translator
    pbo.add(new PackagingBuildOptions(StringUtil.toTitle("compiler"),
                                      true, // Custom
                                      true, // Language
                                      true, // Clean
                                      true, // Create
                                      true, // Delete
                                      true, // Cache
                                      true, // File
                                      false, // Libraries
                                      false, // Options
                                      false, // Programs
                                      false, // Symbols
                                      false, // SymSearch
                                      false, // Translate
                                      false)); // Versions
    // Differs from the compiler entry only in Custom being false and Options being true.
    pbo.add(new PackagingBuildOptions(StringUtil.toTitle("linkedit"),
                                      false, // Custom
                                      true, // Language
                                      true, // Clean
                                      true, // Create
                                      true, // Delete
                                      true, // Cache
                                      true, // File
                                      false, // Libraries
                                      true, // Options
                                      false, // Programs
                                      false, // Symbols
                                      false, // SymSearch
                                      false, // Translate
                                      false)); // Versions
    // Sldlogic and sldcsect share the same flag set: every flag except Custom and Libraries is
    // true.
    pbo.add(new PackagingBuildOptions(StringUtil.toTitle("sldlogic"),
                                      false, // Custom
                                      true, // Language
                                      true, // Clean
                                      true, // Create
                                      true, // Delete
                                      true, // Cache
                                      true, // File
                                      false, // Libraries
                                      true, // Options
                                      true, // Programs
                                      true, // Symbols
                                      true, // SymSearch
                                      true, // Translate
                                      true)); // Versions
    pbo.add(new PackagingBuildOptions(StringUtil.toTitle("sldcsect"),
                                      false, // Custom
                                      true, // Language
                                      true, // Clean
                                      true, // Create
                                      true, // Delete
                                      true, // Cache
                                      true, // File
                                      false, // Libraries
                                      true, // Options
                                      true, // Programs
                                      true, // Symbols
                                      true, // SymSearch
                                      true, // Translate
                                      true)); // Versions
    // The id given here is matched without regard to case in getPackagingLangugage, whatever
    // casing toTitle produces.
    pbo.add(new PackagingBuildOptions(StringUtil.toTitle("sysprint"),
                                      true, // Custom
                                      true, // Language
                                      false, // Clean
                                      false, // Create
                                      false, // Delete
                                      true, // Cache
                                      true, // File
                                      true, // Libraries
                                      true, // Options
                                      false, // Programs
                                      false, // Symbols
                                      false, // SymSearch
                                      true, // Translate
                                      true)); // Versions
    return pbo;
  }

  /**
   * Returns the dataset name of the first entry only and ignores any later entries. A null or
   * empty list falls back to defaultValue. For example, with entries A then B the result is A's
   * dataset, and with no entries the result is the current value passed in by the caller.
   */
  private final String getDefaultDataset(final List<ILanguageDataset> datasets,
                                         final String defaultValue) {
    if (datasets != null && datasets.size() > 0) {
      return datasets.get(0).getDataset();
    }
    return defaultValue;
  }

  /**
   * Appends every entry to the given list in place and returns nothing. A null or empty source
   * leaves the list unchanged. Its effect therefore depends on the caller passing a list that the
   * language object keeps.
   */
  private final void getDefaultDatasets(final List<ILanguageDataset> datasets,
                                        final List<ILanguageDataset> defaultValue) {
    if (datasets != null && datasets.size() > 0) {
      defaultValue.addAll(datasets);
    }
  }

  /**
   * The first parameter string that the variable accepts decides the result, so earlier parameters
   * win over later ones. If no parameter is valid, null is returned, and the caller's cast and
   * setter then receive null. Raw types are suppressed because the variable's value type is only
   * known through the cast at each call site.
   */
  @SuppressWarnings({
                       "rawtypes",
                       "unchecked"
  })
  private final Object getDefaultParameter(final List<String> parms,
                                           final IPackagingVariables.Variable variable) {
    for (String parm : parms) {
      if (variable.isValid(parm)) {
        return variable.get(parm);
      }
    }
    return null;
  }

  @Override
  public final IPackagingLanguage getDefaults() {
    // Returns the live shared object, not a copy, so changes made by callers are seen by the
    // pages.
    return this.defaults;
  }

  @Override
  public final String getId() {
    // The wizard id is the ASMSMP item type name, and it is also bound into every page title.
    return Itemtype.ASMSMP_LITERAL.getName();
  }

  @Override
  public final List<IPackagingBuildOptions> getPackagingBuildTranslatorOptions() {
    // A fresh list is built on each call, so callers can change the result without affecting later
    // calls.
    return addTranslatorBuildOptions(new ArrayList<IPackagingBuildOptions>());
  }

  @Override
  public final PackagingBuildOptionsTreeNode getPackagingBuildTranslatorOptionsTreeNode() {
    // The node id "translator" must match the id that getPackagingLangugage searches for when it
    // reads the chosen build options back.
    return new PackagingBuildOptionsTreeNode("translator",
                                             Messages.NewPackagingLanguageWizard_Options_Translator,
                                             addTranslatorBuildOptions(new ArrayList<IPackagingBuildOptions>()));
  }

  @Override
  public final IPackagingLanguage getPackagingLangugage() {
    // Builds a new language object from what the pages currently show, not from the shared
    // defaults. All six page fields must be set by addPages first, or the page getters below fail
    // on null.
    final IPackagingLanguageASM packagingLanguage = PackagingFactory.createPackagingLanguageAsmsmp();
    // Language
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
    // Derived from the language id. For example, id ASM1 gives "ASM1.compiler.SYSIN.zFolder".
    packagingLanguage.setLanguageZFolderName(String.format("%s.compiler.SYSIN.zFolder",
                                                           this.page00.getLanguageId()));
    packagingLanguage.setProjectName(this.page00.getProjectName());
    packagingLanguage.setProjectProperties(this.page00.getProjectProperties());
    // Build options
    for (final PackagingBuildOptionsTreeNode node : this.page00.getOptionsTreeNodes()) {
      if (node.getId().equals("translator")) {
        for (final IPackagingBuildOptions child : node.getChildren()) {
          // The id is lowercased so that the title-cased ids from addTranslatorBuildOptions match
          // these lowercase labels.
          switch (child.getId().toLowerCase()) {
            case "compiler":
              packagingLanguage.setCompilerBuildOptions(child);
              break;
            case "linkedit":
              packagingLanguage.setLinkeditBuildOptions(child);
              break;
            case "sldlogic":
              packagingLanguage.setSldlogicBuildOptions(child);
              break;
            case "sldcsect":
              packagingLanguage.setSldcsectBuildOptions(child);
              break;
            case "sysprint":
              packagingLanguage.setSysprintBuildOptions(child);
              break;
            default:
              break;
          }
        }
        break;
      }
    }
    // Compiler
    packagingLanguage.setCompilerOptionAdata(this.page01.getCompilerOptionAdata());
    packagingLanguage.setCompilerOptionOther(this.page01.getCompilerOptionOther());
    packagingLanguage.setCompilerOptionRent(this.page01.getCompilerOptionRent());
    packagingLanguage.setCompilerOptionTerm(this.page01.getCompilerOptionTerm());
    packagingLanguage.setCompilerOptionUsing(this.page01.getCompilerOptionUsing());
    packagingLanguage.setCompilerOptionXref(this.page01.getCompilerOptionXref());
    packagingLanguage.setCompilerSysin(this.page01.getCompilerSysin());
    packagingLanguage.setCompilerSyslib(this.page01.getCompilerSyslib());
    packagingLanguage.setCompilerSyslin(this.page01.getCompilerSyslin());
    packagingLanguage.setCompilerSysprint(this.page01.getCompilerSysprint());
    packagingLanguage.setCompilerTasklib(this.page01.getCompilerTasklib());
    // Linkedit
    packagingLanguage.setLinkeditOptionCall(this.page02.getLinkeditOptionCall());
    packagingLanguage.setLinkeditOptionLet(this.page02.getLinkeditOptionLet());
    packagingLanguage.setLinkeditOptionOther(this.page02.getLinkeditOptionOther());
    packagingLanguage.setLinkeditOptionReus(this.page02.getLinkeditOptionReus());
    packagingLanguage.setLinkeditOptionXref(this.page02.getLinkeditOptionXref());
    packagingLanguage.setLinkeditSyslmod(this.page02.getLinkeditSyslmod());
    packagingLanguage.setLinkeditSysprint(this.page02.getLinkeditSysprint());
    packagingLanguage.setLinkeditTasklib(this.page02.getLinkeditTasklib());
    // Sldlogic
    packagingLanguage.setSldlogicOptionOther(this.page03.getSldlogicOptionOther());
    packagingLanguage.setSldlogicSldlogic(this.page03.getSldlogicSldlogic());
    packagingLanguage.setSldlogicTasklib(this.page03.getSldlogicTasklib());
    // Sldcsect
    packagingLanguage.setSldcsectOptionOther(this.page04.getSldcsectOptionOther());
    packagingLanguage.setSldcsectSysexec(this.page04.getSldcsectSysexec());
    packagingLanguage.setSldcsectTasklib(this.page04.getSldcsectTasklib());
    // Sysprint
    packagingLanguage.setSysprintOptionOther(this.page05.getSysprintOptionOther());
    packagingLanguage.setSysprintSysexec(this.page05.getSysprintSysexec());
    packagingLanguage.setSysprintTasklib(this.page05.getSysprintTasklib());
    return packagingLanguage;
  }

  @Override
  public final Itemtype getType() {
    return Itemtype.ASMSMP_LITERAL;
  }

  @Override
  public final void initDefaults() {
    // Only init runs here, unlike setDefaults, which also calls initDefault. Pages that already
    // exist are then reset so that they show the reinitialised values. The null checks allow this
    // call before addPages.
    this.defaults.init();
    if (this.page01 != null)
      this.page01.reset();
    if (this.page02 != null)
      this.page02.reset();
    if (this.page03 != null)
      this.page03.reset();
    if (this.page04 != null)
      this.page04.reset();
    if (this.page05 != null)
      this.page05.reset();
  }

  @Override
  public final void setDefaults() {
    // init runs first and initDefault second, and the order matters because initDefault layers the
    // built-in values onto the freshly initialised object. Pages are reset last so that they
    // display the result.
    this.defaults.init();
    this.defaults.initDefault();
    if (this.page01 != null)
      this.page01.reset();
    if (this.page02 != null)
      this.page02.reset();
    if (this.page03 != null)
      this.page03.reset();
    if (this.page04 != null)
      this.page04.reset();
    if (this.page05 != null)
      this.page05.reset();
  }

  @Override
  public final void setDefaultsFromFile(final String file) {
    // Same as the two-argument form with a null prefix passed to the parser.
    setDefaultsFromFile(file,
                        null);
  }

  @Override
  public final void setDefaultsFromFile(final String file,
                                        final String prefix) {
    // The cast holds because the defaults come from createPackagingLanguageAsmsmp, which yields an
    // IPackagingLanguageASM, as getPackagingLangugage shows. This alias and the defaults field
    // refer to the same object.
    final IPackagingLanguageASM packagingLangugage = (IPackagingLanguageASM) this.defaults;
    final PackagingLanguageParser parser = new PackagingLanguageParser();
    // The file is parsed before init runs. The defaults are then reset and refilled only from
    // programs the file contains, so fields of a program missing from the file keep their init
    // values.
    parser.parse(file,
                 prefix);
    this.defaults.init();
    // Compiler
    if (parser.contains(LanguageWizardAsmsmp.ProgramCompiler)) {
      // Each option is taken from the first compiler parameter that its variable type accepts. An
      // option with no matching parameter is set to null rather than left at its init value.
      packagingLangugage.setCompilerOptionAdata((IPackagingVariables.HlasmAdata) getDefaultParameter(parser.getParameters(LanguageWizardAsmsmp.ProgramCompiler),
                                                                                new IPackagingVariables.VariableHlasmAdata()));
      packagingLangugage.setCompilerOptionRent((IPackagingVariables.HlasmRent) getDefaultParameter(parser.getParameters(LanguageWizardAsmsmp.ProgramCompiler),
                                                                              new IPackagingVariables.VariableHlasmRent()));
      packagingLangugage.setCompilerOptionTerm((IPackagingVariables.HlasmTerm) getDefaultParameter(parser.getParameters(LanguageWizardAsmsmp.ProgramCompiler),
                                                                               new IPackagingVariables.VariableHlasmTerm()));
      packagingLangugage.setCompilerOptionUsing((IPackagingVariables.HlasmUsing) getDefaultParameter(parser.getParameters(LanguageWizardAsmsmp.ProgramCompiler),
                                                                                new IPackagingVariables.VariableHlasmUsing()));
      packagingLangugage.setCompilerOptionXref((IPackagingVariables.HlasmXref) getDefaultParameter(parser.getParameters(LanguageWizardAsmsmp.ProgramCompiler),
                                                                               new IPackagingVariables.VariableHlasmXref()));
      // Single-dataset DDs take the file's first dataset for that DD name. If the DD is absent,
      // the getter's current value is passed back in, so it stays as init left it.
      packagingLangugage.setCompilerSysin(getDefaultDataset(parser.getDatasets(LanguageWizardAsmsmp.ProgramCompiler)
                                                                  .get(LanguageWizardAsmsmp.CompilerSysin),
                                                            packagingLangugage.getCompilerSysin()));
      packagingLangugage.setCompilerSyslin(getDefaultDataset(parser.getDatasets(LanguageWizardAsmsmp.ProgramCompiler)
                                                                   .get(LanguageWizardAsmsmp.CompilerSyslin),
                                                             packagingLangugage.getCompilerSyslin()));
      packagingLangugage.setCompilerSysprint(getDefaultDataset(parser.getDatasets(LanguageWizardAsmsmp.ProgramCompiler)
                                                                      .get(LanguageWizardAsmsmp.CompilerSysprint),
                                                               packagingLangugage.getCompilerSysprint()));
      // SYSLIB datasets are appended to the existing syslib list rather than replacing it.
      getDefaultDatasets(parser.getDatasets(LanguageWizardAsmsmp.ProgramCompiler)
                               .get(LanguageWizardAsmsmp.CompilerSyslib),
                         packagingLangugage.getCompilerSyslib());
      // STEPLIB is appended before TASKLIB into the same tasklib list. For example, STEPLIB X and
      // TASKLIB Y end up as X then Y, after any entries init left.
      getDefaultDatasets(parser.getDatasets(LanguageWizardAsmsmp.ProgramCompiler)
                               .get(LanguageWizardAsmsmp.CompilerSteplib),
                         packagingLangugage.getCompilerTasklib());
      getDefaultDatasets(parser.getDatasets(LanguageWizardAsmsmp.ProgramCompiler)
                               .get(LanguageWizardAsmsmp.CompilerTasklib),
                         packagingLangugage.getCompilerTasklib());
    }
    // Linkedit
    if (parser.contains(LanguageWizardAsmsmp.ProgramLinkedit)) {
      // Binder options follow the same first-valid-parameter rule as the compiler options, and
      // there is no "other" option loaded from the file.
      packagingLangugage.setLinkeditOptionCall((IPackagingVariables.BinderCall) getDefaultParameter(parser.getParameters(LanguageWizardAsmsmp.ProgramLinkedit),
                                                                                new IPackagingVariables.VariableBinderCall()));
      packagingLangugage.setLinkeditOptionLet((IPackagingVariables.BinderLet) getDefaultParameter(parser.getParameters(LanguageWizardAsmsmp.ProgramLinkedit),
                                                                              new IPackagingVariables.VariableBinderLet()));
      packagingLangugage.setLinkeditOptionReus((IPackagingVariables.BinderReus) getDefaultParameter(parser.getParameters(LanguageWizardAsmsmp.ProgramLinkedit),
                                                                                new IPackagingVariables.VariableBinderReus()));
      packagingLangugage.setLinkeditOptionXref((IPackagingVariables.BinderXref) getDefaultParameter(parser.getParameters(LanguageWizardAsmsmp.ProgramLinkedit),
                                                                                new IPackagingVariables.VariableBinderXref()));
      // SYSLMOD and SYSPRINT keep their current values when the file has no dataset for them.
      packagingLangugage.setLinkeditSyslmod(getDefaultDataset(parser.getDatasets(LanguageWizardAsmsmp.ProgramLinkedit)
                                                                    .get(LanguageWizardAsmsmp.LinkeditSyslmod),
                                                              packagingLangugage.getLinkeditSyslmod()));
      packagingLangugage.setLinkeditSysprint(getDefaultDataset(parser.getDatasets(LanguageWizardAsmsmp.ProgramLinkedit)
                                                                       .get(LanguageWizardAsmsmp.LinkeditSysprint),
                                                               packagingLangugage.getLinkeditSysprint()));
      // As with the compiler, STEPLIB entries are appended ahead of TASKLIB entries in one list.
      getDefaultDatasets(parser.getDatasets(LanguageWizardAsmsmp.ProgramLinkedit)
                               .get(LanguageWizardAsmsmp.LinkeditSteplib),
                         packagingLangugage.getLinkeditTasklib());
      getDefaultDatasets(parser.getDatasets(LanguageWizardAsmsmp.ProgramLinkedit)
                               .get(LanguageWizardAsmsmp.LinkeditTasklib),
                         packagingLangugage.getLinkeditTasklib());
    }
    // Sldlogic
    if (parser.contains(LanguageWizardAsmsmp.ProgramSldlogic)) {
      // Only the SLDLOGIC DD of this program is read as a single dataset. No parameters are read
      // for this program.
      packagingLangugage.setSldlogicSldlogic(getDefaultDataset(parser.getDatasets(LanguageWizardAsmsmp.ProgramSldlogic)
                                                                      .get(LanguageWizardAsmsmp.SldlogicSldlogic),
                                                               packagingLangugage.getSldlogicSldlogic()));
      // The STEPLIB and TASKLIB datasets of this one program are appended twice: first to the
      // sldlogic tasklib and then to the sldcsect tasklib. No separate program is looked up for
      // sldcsect.
      getDefaultDatasets(parser.getDatasets(LanguageWizardAsmsmp.ProgramSldlogic)
                               .get(LanguageWizardAsmsmp.SldlogicSteplib),
                         packagingLangugage.getSldlogicTasklib());
      getDefaultDatasets(parser.getDatasets(LanguageWizardAsmsmp.ProgramSldlogic)
                               .get(LanguageWizardAsmsmp.SldlogicTasklib),
                         packagingLangugage.getSldlogicTasklib());
      getDefaultDatasets(parser.getDatasets(LanguageWizardAsmsmp.ProgramSldlogic)
                               .get(LanguageWizardAsmsmp.SldlogicSteplib),
                         packagingLangugage.getSldcsectTasklib());
      getDefaultDatasets(parser.getDatasets(LanguageWizardAsmsmp.ProgramSldlogic)
                               .get(LanguageWizardAsmsmp.SldlogicTasklib),
                         packagingLangugage.getSldcsectTasklib());
    }
    // Sysprint
    if (parser.contains(LanguageWizardAsmsmp.ProgramSysprint)) {
      // The SYSEXEC dataset of this program fills both the sldcsect sysexec and the sysprint
      // sysexec, and each falls back to its own current value when absent.
      packagingLangugage.setSldcsectSysexec(getDefaultDataset(parser.getDatasets(LanguageWizardAsmsmp.ProgramSysprint)
                                                                      .get(LanguageWizardAsmsmp.SysprintSysexec),
                                                              packagingLangugage.getSldcsectSysexec()));
      packagingLangugage.setSysprintSysexec(getDefaultDataset(parser.getDatasets(LanguageWizardAsmsmp.ProgramSysprint)
                                                                      .get(LanguageWizardAsmsmp.SysprintSysexec),
                                                              packagingLangugage.getSysprintSysexec()));
      // STEPLIB then TASKLIB entries are appended to the sysprint tasklib, in that order.
      getDefaultDatasets(parser.getDatasets(LanguageWizardAsmsmp.ProgramSysprint)
                               .get(LanguageWizardAsmsmp.SysprintSteplib),
                         packagingLangugage.getSysprintTasklib());
      getDefaultDatasets(parser.getDatasets(LanguageWizardAsmsmp.ProgramSysprint)
                               .get(LanguageWizardAsmsmp.SysprintTasklib),
                         packagingLangugage.getSysprintTasklib());
    }
    // Pages are reset only after all fields are loaded, so each page reads a complete set of
    // defaults. Pages not yet created are skipped, and addPages hands them the filled defaults
    // later.
    if (this.page01 != null)
      this.page01.reset();
    if (this.page02 != null)
      this.page02.reset();
    if (this.page03 != null)
      this.page03.reset();
    if (this.page04 != null)
      this.page04.reset();
    if (this.page05 != null)
      this.page05.reset();
  }
}
