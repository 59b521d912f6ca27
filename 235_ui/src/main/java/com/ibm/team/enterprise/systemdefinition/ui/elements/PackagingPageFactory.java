/*
 * Builds packaging language wizard pages, one kind each for assemble, link-edit, REXX exec and SLD
 * steps. For an imported step, the program name selects the page class and the PackagingFactory
 * defaults. Those defaults are initialised from the step, and the page is built through reflection
 * with a title that names the language, the step and its program. The four per-language methods
 * build the same kinds of pages without an imported step, using factory defaults chosen by a
 * built-in flag and fixed step and program names in the title.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterParserStep;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStep;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizardPage;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewPackagingLanguageWizardPage01Asm;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewPackagingLanguageWizardPage01Irx;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewPackagingLanguageWizardPage01Lnk;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewPackagingLanguageWizardPage01Sld;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.Constructor;

public class PackagingPageFactory {
	
	/**
	 * Only static factory methods are offered; the private constructor prevents instances.
	 */
	private PackagingPageFactory() {
	}
	
	/**
	 * Returns null when the step's program name is not one of the four handled here, so callers
	 * must check the result.
	 */
	public static ILanguageWizardPage createPackagingPage(
			String languageId,
			IImporterParserStep step) throws Exception {
		ILanguageWizardPage result = null;
		// Switching on a String throws NullPointerException if the program name is null.
		switch (step.getPgmName()) {
		case "ASMA90":
			{
				final IImporterStep defaults = PackagingFactory.createStepAsm();
				// The defaults are initialised from the parsed step before the page receives them,
				// so the page starts from the imported values.
				defaults.init(step);
				result = createPackagingLanguageStepPage(
						NewPackagingLanguageWizardPage01Asm.class,
						Messages.NewPackagingLanguageWizardPage01Asm_Title,
						Messages.NewPackagingLanguageWizardPage01Asm_Description,
						languageId,
						defaults,
						step);
			}
			break;

		case "IEWBLINK":
			{
				final IImporterStep defaults = PackagingFactory.createStepLnk();
				defaults.init(step);
				result = createPackagingLanguageStepPage(
						NewPackagingLanguageWizardPage01Lnk.class,
						Messages.NewPackagingLanguageWizardPage01Lnk_Title,
						Messages.NewPackagingLanguageWizardPage01Lnk_Description,
						languageId,
						defaults,
						step);
			}
			break;

		case "IRXJCL":
			{
				final IImporterStep defaults = PackagingFactory.createStepIrx();
				defaults.init(step);
				result = createPackagingLanguageStepPage(
						NewPackagingLanguageWizardPage01Irx.class,
						Messages.NewPackagingLanguageWizardPage01Irx_Title,
						Messages.NewPackagingLanguageWizardPage01Irx_Description,
						languageId,
						defaults,
						step);
			}
			break;

		case "XSLDMOD":
			{
				final IImporterStep defaults = PackagingFactory.createStepSld();
				defaults.init(step);
				result = createPackagingLanguageStepPage(
						NewPackagingLanguageWizardPage01Sld.class,
						Messages.NewPackagingLanguageWizardPage01Sld_Title,
						Messages.NewPackagingLanguageWizardPage01Sld_Description,
						languageId,
						defaults,
						step);
			}
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * The page class must have a public constructor that takes a single String. Otherwise
	 * getConstructor throws NoSuchMethodException, and this, like any exception from the
	 * constructor call, is passed on to the caller.
	 */
	private static ILanguageWizardPage createPackagingLanguageStepPage(
			Class clazz,
			String titleMsg,
			String titleDsc,
			String languageId,
			IImporterStep defaults,
			IImporterParserStep step) throws Exception {
		// The title message is bound with the language id and with the step's name and program
		// name, and it is passed both to the page constructor and to setTitle.
		String title = NLS.bind(titleMsg, languageId, new Object[] { step.getName(), step.getPgmName() });
		final Constructor constructor = clazz.getConstructor(String.class);
		ILanguageWizardPage result = (ILanguageWizardPage) constructor.newInstance(title);
		result.setTitle(title);
		result.setDescription(titleDsc);
		result.setDefaults(defaults);
		return result;
	}

	public static ILanguageWizardPage createPackagingLanguagePageAsm(
			String languageId,
			boolean defaultsBuiltin) {
		// Defaults come from PackagingFactory according to the defaultsBuiltin flag rather than
		// from an imported step.
		final IImporterStep defaults = PackagingFactory.createStepAsm(defaultsBuiltin);
		// The fixed program name matches the one createPackagingPage uses to pick this page, so
		// both routes give titles of the same form.
		String title = NLS.bind(Messages.NewPackagingLanguageWizardPage01Asm_Title, languageId, new Object[] { "Assemble", "ASMA90" });
		ILanguageWizardPage result = new NewPackagingLanguageWizardPage01Asm(title);
		result.setTitle(title);
		result.setDescription(Messages.NewPackagingLanguageWizardPage01Asm_Description);
		result.setDefaults(defaults);
		return result;
	}
	
	public static ILanguageWizardPage createPackagingLanguagePageIrx(
			String languageId,
			boolean defaultsBuiltin) {
		final IImporterStep defaults = PackagingFactory.createStepIrx(defaultsBuiltin);
		// This follows the assemble builder, using REXX exec defaults and the IRXJCL program name.
		String title = NLS.bind(Messages.NewPackagingLanguageWizardPage01Irx_Title, languageId, new Object[] { "RexxExec", "IRXJCL" });
		ILanguageWizardPage result = new NewPackagingLanguageWizardPage01Irx(title);
		result.setTitle(title);
		result.setDescription(Messages.NewPackagingLanguageWizardPage01Irx_Description);
		result.setDefaults(defaults);
		return result;
	}
	
	public static ILanguageWizardPage createPackagingLanguagePageLnk(
			String languageId,
			boolean defaultsBuiltin) {
		final IImporterStep defaults = PackagingFactory.createStepLnk(defaultsBuiltin);
		// This follows the same pattern for link-edit, using IEWBLINK as the program name.
		String title = NLS.bind(Messages.NewPackagingLanguageWizardPage01Lnk_Title, languageId, new Object[] { "Linkedit", "IEWBLINK" });
		ILanguageWizardPage result = new NewPackagingLanguageWizardPage01Lnk(title);
		result.setTitle(title);
		result.setDescription(Messages.NewPackagingLanguageWizardPage01Lnk_Description);
		result.setDefaults(defaults);
		return result;
	}

	public static ILanguageWizardPage createPackagingLanguagePageSld(
			String languageId,
			boolean defaultsBuiltin) {
		final IImporterStep defaults = PackagingFactory.createStepSld(defaultsBuiltin);
		// This follows the same pattern for SLD, using XSLDMOD as the program name.
		String title = NLS.bind(Messages.NewPackagingLanguageWizardPage01Sld_Title, languageId, new Object[] { "SldLogic", "XSLDMOD" });
		ILanguageWizardPage result = new NewPackagingLanguageWizardPage01Sld(title);
		result.setTitle(title);
		result.setDescription(Messages.NewPackagingLanguageWizardPage01Sld_Description);
		result.setDefaults(defaults);
		return result;
	}

}
