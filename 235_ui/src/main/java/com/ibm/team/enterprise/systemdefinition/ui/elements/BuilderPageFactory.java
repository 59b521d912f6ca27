/*
 * Builds the wizard pages for builder language steps, each paired with a defaults step from
 * BuilderFactory. createPage starts from a parsed importer step. It maps linkage-editor aliases to
 * IEWBLINK, picks the page class and defaults from the program name, and hands off to
 * createStepPage, which builds the page by reflection and wires in the title, description,
 * defaults, dataset cache and maximum return code. The createLanguagePage methods build the same
 * page classes directly from a name and a built-in-defaults flag. They do not use a parsed step.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.client.builder.BuilderFactory;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterParserStep;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStep;
import com.ibm.team.enterprise.systemdefinition.common.util.DatasetCache;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizardPage;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewBuilderLanguageWizardPage01Asm;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewBuilderLanguageWizardPage01Cob;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewBuilderLanguageWizardPage01Def;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewBuilderLanguageWizardPage01Irx;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewBuilderLanguageWizardPage01Lnk;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewBuilderLanguageWizardPage01Sld;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

public class BuilderPageFactory {

	private BuilderPageFactory() {
		// prevent instantiation
	}

	// add additional pages as they become available
	public static ILanguageWizardPage createPage(String languageId, IImporterParserStep step, DatasetCache datasetCache) throws Exception {
		
		// Picks the page from the step's program name and returns as soon as one of the five named
		// cases matches. Any other name gets the generic default page.
		ILanguageWizardPage result = null;
		
		// map linkage editor aliases to IEWBLINK
		step.setPgmName(getPotentiallyAliasedPgmName(step.getPgmName()));	
		// The alias mapping above writes back into the caller's step, so afterwards
		// step.getPgmName() returns IEWBLINK for any alias, and the page title built later shows
		// that name. A null program name comes back unchanged from the alias lookup, and this
		// string switch then throws NullPointerException.
		switch (step.getPgmName()) {
		
		case "ASMA90":
			// Each case builds a fresh defaults step for its builder, seeds it from the parsed
			// step with init, and passes both to createStepPage. The return means the code after
			// the switch runs only when no case matched.
			IImporterStep defaultsAsm = BuilderFactory.createStepAsm();
			defaultsAsm.init(step);
			result = createStepPage(NewBuilderLanguageWizardPage01Asm.class, Messages.NewBuilderLanguageWizardPage01Asm_Title, Messages.NewBuilderLanguageWizardPage01Asm_Description, languageId, defaultsAsm, step, datasetCache);
			return result;
			
		// Reached both for IEWBLINK itself and for its aliases; for example, a step named LINKEDIT
		// is first rewritten to IEWBLINK and lands here.
		case "IEWBLINK":
			IImporterStep defaultsLnk = BuilderFactory.createStepLnk();
			defaultsLnk.init(step);
			result = createStepPage(NewBuilderLanguageWizardPage01Lnk.class, Messages.NewBuilderLanguageWizardPage01Lnk_Title, Messages.NewBuilderLanguageWizardPage01Lnk_Description, languageId, defaultsLnk, step, datasetCache);
			return result;

		case "IGYCRCTL":
			IImporterStep defaultsCob = BuilderFactory.createStepCob();
			defaultsCob.init(step);
			result = createStepPage(NewBuilderLanguageWizardPage01Cob.class, Messages.NewBuilderLanguageWizardPage01Cob_Title, Messages.NewBuilderLanguageWizardPage01Cob_Description, languageId, defaultsCob, step, datasetCache);
			return result;
			
		case "IRXJCL":
			IImporterStep defaultsIrx = BuilderFactory.createStepIrx();
			defaultsIrx.init(step);
			result = createStepPage(NewBuilderLanguageWizardPage01Irx.class, Messages.NewBuilderLanguageWizardPage01Irx_Title, Messages.NewBuilderLanguageWizardPage01Irx_Description, languageId, defaultsIrx, step, datasetCache);
			return result;
			
		case "XSLDMOD":
			IImporterStep defaultsSld = BuilderFactory.createStepSld();
			defaultsSld.init(step);
			result = createStepPage(NewBuilderLanguageWizardPage01Sld.class, Messages.NewBuilderLanguageWizardPage01Sld_Title, Messages.NewBuilderLanguageWizardPage01Sld_Description, languageId, defaultsSld, step, datasetCache);
			return result;
		}

		// default
		IImporterStep defaultsDef = BuilderFactory.createStepDefault();
		defaultsDef.init(step);
		result = createStepPage(NewBuilderLanguageWizardPage01Def.class, Messages.NewBuilderLanguageWizardPage01Def_Title, Messages.NewBuilderLanguageWizardPage01Def_Description, languageId, defaultsDef, step, datasetCache);												
		return result;
	}

	
	/**
	 * Returns IEWBLINK for the four alias names and the input unchanged for anything else. The
	 * match is exact and case-sensitive, so "linkedit" is not mapped, and the list is rebuilt on
	 * each call.
	 */
	private static String getPotentiallyAliasedPgmName(String pgmName) {
		List<String> stepPgmAliases = Arrays.asList("IEWL", "LINKEDIT", "EWL", "HEWLH096");
		if (stepPgmAliases.contains(pgmName)) {
			return "IEWBLINK";
		} else {
			return pgmName;
		}
	}

	
	/**
	 * Create a wizard step page with parameter data.
	 * 
	 * @param clazz Designated wizard page class
	 * @param titleMsg Title message from Messages.properties
	 * @param titleDsc Title description from Messages.properties
	 * @param languageId Language ID (from previous page)
	 * @param defaults Defaults builder step to use
	 * @param step Parsed importer step
	 * @param datasetCache Dataset cache (to speed up access)
	 * @return the constructed wizard step page
	 * @throws Exception
	 */
	private static ILanguageWizardPage createStepPage(Class clazz, String titleMsg, String titleDsc, String languageId, IImporterStep defaults, IImporterParserStep step, DatasetCache datasetCache) throws Exception {
		ILanguageWizardPage result;
		// The title message receives the language id plus the step's name and program name.
		// Because createPage has already run the alias mapping, an aliased step shows IEWBLINK
		// here.
		String title = NLS.bind(titleMsg, languageId, new Object[] { step.getName(), step.getPgmName()});
		@SuppressWarnings("unchecked")
		Constructor<? extends ILanguageWizardPage> constructor = (Constructor<? extends ILanguageWizardPage>)clazz.getConstructor(String.class);	
		result = constructor.newInstance(title);
		result.setTitle(title);
		result.setDescription(titleDsc);
		result.setDefaults(defaults);
		result.setCache(datasetCache);
	    // Runs after setDefaults so the page already holds a defaults step, which then receives
	    // the parsed step's maximum return code.
	    result.getDefaults().setMaxRc(step.getMaxRc());
		return result;
	}
	

	// add additional pages as they become available
	public static ILanguageWizardPage createLanguagePageAsm(String name, boolean defaultsBuiltIn, DatasetCache datasetCache) {
		// Unlike createPage, these methods have no parsed step. The defaults come from
		// BuilderFactory with only the built-in flag, the page is constructed directly, and the
		// title uses a fixed step name and program pair. No maximum return code is copied, and
		// setUsedBuiltinDefaults records the flag on the page.
		IImporterStep defaults = BuilderFactory.createStepAsm(defaultsBuiltIn);

		// create page
		ILanguageWizardPage result;
		// The Assemble/ASMA90 pair matches the case label createPage uses for this page class.
		String title = NLS.bind(Messages.NewBuilderLanguageWizardPage01Asm_Title, name, new Object[] { "Assemble", "ASMA90"});
		result = new NewBuilderLanguageWizardPage01Asm(title);
		result.setTitle(title);
		result.setDescription(Messages.NewBuilderLanguageWizardPage01Asm_Description);
		result.setDefaults(defaults);
		result.setCache(datasetCache);
		result.setUsedBuiltinDefaults(defaultsBuiltIn);
		return result;
	}

	// add additional pages as they become available
	public static ILanguageWizardPage createLanguagePageIrx(String name, boolean defaultsBuiltIn, DatasetCache datasetCache) {
		IImporterStep defaults = BuilderFactory.createStepIrx(defaultsBuiltIn);

		// create page
		ILanguageWizardPage result;
		String title = NLS.bind(Messages.NewBuilderLanguageWizardPage01Irx_Title, name, new Object[] { "RexxExec", "IRXJCL"});
		result = new NewBuilderLanguageWizardPage01Irx(title);
		result.setTitle(title);
		result.setDescription(Messages.NewBuilderLanguageWizardPage01Irx_Description);
		result.setDefaults(defaults);
		result.setCache(datasetCache);
		result.setUsedBuiltinDefaults(defaultsBuiltIn);
		return result;
	}

	// add additional pages as they become available
	public static ILanguageWizardPage createLanguagePageLnk(String name, boolean defaultsBuiltIn, DatasetCache datasetCache) {
		IImporterStep defaults = BuilderFactory.createStepLnk(defaultsBuiltIn);

		// create page
		ILanguageWizardPage result;
		// IEWBLINK is also the name the alias mapping in createPage produces, so both routes title
		// the page the same way.
		String title = NLS.bind(Messages.NewBuilderLanguageWizardPage01Lnk_Title, name, new Object[] { "Linkedit", "IEWBLINK"});
		result = new NewBuilderLanguageWizardPage01Lnk(title);
		result.setTitle(title);
		result.setDescription(Messages.NewBuilderLanguageWizardPage01Lnk_Description);
		result.setDefaults(defaults);
		result.setCache(datasetCache);
		result.setUsedBuiltinDefaults(defaultsBuiltIn);
		return result;
	}

	// add additional pages as they become available
	public static ILanguageWizardPage createLanguagePageCob(String name, boolean defaultsBuiltIn, DatasetCache datasetCache) {
		IImporterStep defaults = BuilderFactory.createStepCob(defaultsBuiltIn);

		// create page
		ILanguageWizardPage result;
		String title = NLS.bind(Messages.NewBuilderLanguageWizardPage01Cob_Title, name, new Object[] { "COBOL", "IGYCRCTL"});
		result = new NewBuilderLanguageWizardPage01Cob(title);
		result.setTitle(title);
		result.setDescription(Messages.NewBuilderLanguageWizardPage01Cob_Description);
		result.setDefaults(defaults);
		result.setCache(datasetCache);
		result.setUsedBuiltinDefaults(defaultsBuiltIn);
		return result;
	}

	// add additional pages as they become available
	public static ILanguageWizardPage createLanguagePageDefault(String name, boolean defaultsBuiltIn, DatasetCache datasetCache) {
		IImporterStep defaults = BuilderFactory.createStepDefault(defaultsBuiltIn);

		// create page
		ILanguageWizardPage result;
		// The default page has no fixed program, so an empty program name is bound into its title.
		String title = NLS.bind(Messages.NewBuilderLanguageWizardPage01Def_Title, name, new Object[] { "Default", "" });
		result = new NewBuilderLanguageWizardPage01Def(title);
		result.setTitle(title);
		result.setDescription(Messages.NewBuilderLanguageWizardPage01Def_Description);
		result.setDefaults(defaults);
		result.setCache(datasetCache);
		result.setUsedBuiltinDefaults(defaultsBuiltIn);
		return result;
	}
	
	// add additional pages as they become available
	public static ILanguageWizardPage createLanguagePageSld(String name, boolean defaultsBuiltIn, DatasetCache datasetCache) {
		IImporterStep defaults = BuilderFactory.createStepSld(defaultsBuiltIn);

		// create page
		ILanguageWizardPage result;
		// Same pattern, using the XSLDMOD name that createPage also switches on.
		String title = NLS.bind(Messages.NewBuilderLanguageWizardPage01Sld_Title, name, new Object[] { "SldLogic", "XSLDMOD" });
		result = new NewBuilderLanguageWizardPage01Sld(title);
		result.setTitle(title);
		result.setDescription(Messages.NewBuilderLanguageWizardPage01Sld_Description);
		result.setDefaults(defaults);
		result.setCache(datasetCache);
		result.setUsedBuiltinDefaults(defaultsBuiltIn);
		return result;
	}
}
