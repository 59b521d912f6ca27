/*
 * Shared base for language wizards that turn a set of wizard pages into an importer language.
 * addPages fills the page list either from the steps parsed out of a defaults file or from the
 * subclass's default pages, then registers each page with the JFace wizard. getLangugage later
 * reads the general settings from the first page and appends one step per page, in list order. The
 * page list, the parse result and the dataset cache are shared across these calls, so addPages
 * must run before getLangugage or the tree-node methods.
 */
package com.ibm.team.enterprise.systemdefinition.ui.services;

import com.ibm.team.enterprise.common.common.parser.ParserException;
import com.ibm.team.enterprise.internal.systemdefinition.client.importer.ImporterJclParser;
import com.ibm.team.enterprise.internal.systemdefinition.client.importer.ImporterParser;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterBuildOptions;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterParser;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterParserResult;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterParserStep;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStep;
import com.ibm.team.enterprise.systemdefinition.common.util.DatasetCache;
import com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode;
import com.ibm.team.enterprise.systemdefinition.ui.IImporterLanguageWizardPage00;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizardPage;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderBuildOptionsTreeNode;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderPageFactory;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Common wizard logic
 */
public abstract class AbstractLanguageWizard implements ILanguageWizard {

	protected IImporterLanguageWizardPage00 page00 = null;
	/**
	 * Holds the result of the latest readDefaults call; addPages reads its steps.
	 */
	protected IImporterParserResult parserResult = null;
	/**
	 * Pages in wizard order; this order also sets the step order in the built language and the
	 * order of options in the tree node.
	 */
	protected List<ILanguageWizardPage> pages = new ArrayList<ILanguageWizardPage>();
	/**
	 * Passed to the page factories; it stays null unless a constructor or setCache sets it.
	 */
	protected DatasetCache datasetCache = null;

	
	/**
	 * Subclasses append their built-in pages to pages here.
	 */
	@Override
	public abstract void addDefaultPages(boolean defaultsBuiltin) throws Exception;
	
	/**
	 * Returns a new language of the subclass's kind; getLangugage fills it.
	 */
	public abstract IImporterLanguage createLanguage();
	
	@Override
	public final void addPages(Wizard wizard, WizardPage page00, boolean defaultsBuiltin, String defaultsFileName, String defaultsPrefix) throws Exception {
		
		// The cast requires the given first page to implement IImporterLanguageWizardPage00.
		this.page00 = (IImporterLanguageWizardPage00)page00;
		
		// A non-empty file name takes precedence over defaultsBuiltin and gives one page per
		// parsed step, in parser order, so three steps give three pages. A null or empty name
		// falls back to the subclass defaults.
		if (defaultsFileName != null && defaultsFileName.length() > 0 ) {
			readDefaults(defaultsFileName, defaultsPrefix);
			for (IImporterParserStep step : parserResult.getSteps()) {
				pages.add(BuilderPageFactory.createPage(getId(), step, datasetCache));
			}
		} else {
			addDefaultPages(defaultsBuiltin);
		}
		
		// add the new pages and reset the options
		for (ILanguageWizardPage page : pages) {
			if (page != null) {
				// pages is never cleared, so a second addPages call on the same instance appends
				// to the earlier pages.
				wizard.addPage(page);
			}
			// Each page's options are reset after the page is registered.
			page.resetOptions(true);
		}
	}
	
	@Override
	public final IImporterBuildOptionsTreeNode getBuildOptionsTreeNode(IImporterBuildOptions pbo) {
		// Wraps the single options object in a mutable one-element list for the tree node.
		List<IImporterBuildOptions> pbos = new ArrayList<IImporterBuildOptions>(Arrays.asList(pbo));
		return new BuilderBuildOptionsTreeNode(
				"translator", //$NON-NLS-1$
				Messages.NewBuilderLanguageWizard_Options_Translator, 
				pbos);
	}
	
	@Override
	public final BuilderBuildOptionsTreeNode getBuildOptionsTreeNode() {
		// Same as the boolean overload, without resetting the pages first.
		return getBuildOptionsTreeNode(false);
	}
	
	@Override
	public final BuilderBuildOptionsTreeNode getBuildOptionsTreeNode(boolean reset) {
		List<IImporterBuildOptions> pbos = new ArrayList<IImporterBuildOptions>();
		for (ILanguageWizardPage page : pages) {
			// With reset true, each page is reset before its options are read.
			if (reset) {
				page.resetOptions(true);
			}
			// One options entry per page, in page order.
			pbos.add(page.getDefaults().getBuildOptions());
		}
		return new BuilderBuildOptionsTreeNode(
				"translator", //$NON-NLS-1$
				Messages.NewBuilderLanguageWizard_Options_Translator, 
				pbos);
	}
	
	@Override
	public final IImporterLanguage getLangugage() {
		
		// The general fields are copied from the first page onto the new language.
		IImporterLanguage language = createLanguage();
		language.setDescription(page00.GetDescription());
		language.setFolderAdditional(page00.getFolderAdditional());
		language.setFolderPrimary(page00.getFolderPrimary());
		language.setId(page00.getId());
		language.setName(page00.GetName());
		language.setPatternAdditional(page00.getPatternAdditional());
		language.setPatternPrimary(page00.getPatternPrimary());
		language.setPrefix(page00.getDefaultsPrefix());
		language.setProjectName(page00.getProjectName());
		language.setProperties(page00.getProperties());
		language.setSize(page00.getSize());
		language.setType(page00.getType());
		// The folder name comes from the subclass pattern: with "%s.SYSIN" and an id of ABC, the
		// result is ABC.SYSIN.
		language.setZFolderName(String.format(getZFolderPattern(), page00.getId()));
		
		List<IImporterStep> steps = language.getSteps();
		
		// Each non-null page's step is appended after any steps the new language already holds.
		for (ILanguageWizardPage page : pages) {
			if (page != null) {
				steps.add(page.getDefaults());
			}
		}
		
		return language;
	}
	
	/**
	 * The JCL parser is the default. The older parser is used only when the system property equals
	 * "true", compared without regard to case by Boolean.getBoolean. Both paths wrap a
	 * ParserException in a plain Exception that keeps it as the cause, and a failed parse leaves
	 * parserResult at its earlier value.
	 */
	@Override
	public final void readDefaults(String file, String prefix) throws Exception {
		// using new parser by default
		if (Boolean.getBoolean("com.ibm.team.enterprise.systemdefinition.importer.UseOldParser")) { //$NON-NLS-1$
			IImporterParser parser = new ImporterParser();
			try {
				parserResult = parser.parse(file, prefix);
			} catch (ParserException e) {
				throw new Exception(e);
			}
		} else {
			IImporterParser parser = new ImporterJclParser();
			try {
				parserResult = parser.parse(file, prefix);
			} catch (ParserException e) {
				throw new Exception(e);
			}
		}
	}
	
	@Override
	public void setCache(DatasetCache cache) {
		// Pages created before this call keep the cache they were given.
		datasetCache = cache;
	}

	@Override
	public DatasetCache getCache() {
		return datasetCache;
	}
}
